/*
 * Entry point of the application. The constructor reads application properties for the code,
 * number and price lists, the link and the default language. It then loads the font resource,
 * hands the character table to FontManager, binds the display and shows a MainCanvas. Lifecycle
 * calls pause and shut down that canvas, and openUrl ends the MIDlet before asking the platform to
 * open a link.
 */
package root;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.AppInitializer;
import unnamed.FontManager;
import unnamed.MainCanvas;
import unnamed.ResourceLoader2;
import unnamed.Util;

public class MyMidlet extends MIDlet implements CommandListener, Runnable {
	
	public MainCanvas pokiCanvas;
	public static String wapString = "null";
	public static String defaultLangString = null; 	
	public static String[] priceString;
	public static String[] codeString;
	public static String[] numberString;
	
	public byte langSelected;	
	/**
	 * Character table handed unchanged to FontManager.init in the constructor, so adding or
	 * reordering entries changes what FontManager receives.
	 */
	public static final char[] language = {
		' ',',','.','=','0','1','2','3','4','5','6',
		'7','8','9','a','b','c','d','e','f','g','h',
		'i','j','k','l','m','n','o','p','q','r','s',
		't','u','v','w','x','y','z','+','-','!','?',
		'(',')','\'',':','/','#','ą','ć','ę','ł','ń',
		'ó','ś','ź','ż','ç','ô','ö','}','é','$','ß',
		'%','ü','ú','â','^','ä','á','*','î','[','í',
		']','{','@'};
		
	public MyMidlet() {      	
		AppInitializer.init(this);
		
		// Language 1 stays in force when Default-Lang is missing or unmatched, because
		// loadProperties overwrites it only for the six codes it checks.
		langSelected = 1; 		
		loadProperties();		 
		try {
						
			// The font resource is loaded before FontManager.init, and the display is bound before
			// the canvas is shown. Any exception on this path is logged and leaves pokiCanvas
			// null, which pauseApp and destroyApp check for.
			ResourceLoader2.getInstance().load(this, "/font.res", (short)-1);
			
			FontManager.init(language);	
			Util.bindDisplay(this, Display.getDisplay(this));
			pokiCanvas = createGameCanvas();
			Util.showCanvas(pokiCanvas);
			Thread t = new Thread(this);
			t.start();
						
		}
		catch (Exception me) {    
			Util.logError(me, "MIDletGame.<init>");
		}
	}
			
	/**
	 * Each list property is split only when present, so a missing one leaves its array null. If
	 * Default-Lang is missing, toLowerCase throws and the catch prints a message. langSelected
	 * then keeps its earlier value, while wapString and defaultLangString have already been
	 * assigned.
	 */
	public void loadProperties() {
		try
		{
			if(getAppProperty("Code-String") !=null)
			codeString=splitList(getAppProperty("Code-String"));
			if(getAppProperty("Number-String") !=null)
			  numberString=splitList( getAppProperty("Number-String"));
			if(getAppProperty("Price-String") !=null)
			priceString=splitList(getAppProperty("Price-String"));
							

			wapString = getAppProperty("Wap-String");
			defaultLangString = getAppProperty("Default-Lang");
			
			if (defaultLangString.toLowerCase().compareTo("en") == 0)
				langSelected = 1;
			if (defaultLangString.toLowerCase().compareTo("fr") == 0)
				langSelected = 2;
			if (defaultLangString.toLowerCase().compareTo("it") == 0)
				langSelected = 3;
			if (defaultLangString.toLowerCase().compareTo("de") == 0)
				langSelected = 4;
			if (defaultLangString.toLowerCase().compareTo("es") == 0)
				langSelected = 5;	
			if (defaultLangString.toLowerCase().compareTo("pl") == 0)
				langSelected = 6;	
		
			
		}
		catch (Exception e) {
			System.out.println("Blad ladowania properties");
		}
	}
	
	
	// =========================================
	// Metoda dzielaca napis na czesci wedlug separatora ';'
	// =========================================	
	private static String[] splitList(String src){
		// Counts the separators first to size the array, then cuts the pieces. For example "a;b;c"
		// gives a count of 3 and the pieces a, b and c, while a string without ';' gives a single
		// element.
		String regex=";";
	    int regexlen = regex.length();

	    // first interate to count
	    int count = 0;
	    int pos = 0;
	    do {
	        pos = src.indexOf( regex, pos + regexlen );
	        count++;
	    } while( pos >= 0 );

	    // second iterate to fill array
	    String[] list = new String[ count ];
	    int i = 0, p, q;
	    for( p = 0; ( q = src.indexOf( regex, p ) ) != -1; i++ ) {
	        list[i] = src.substring( p, q );
	        p = q + 1;
	    }
	    if( q == -1 )
	        list[i] = src.substring( p );

	    return list;	    	    
	}

	public void startApp() {		
	}

	public final void commandAction(Command command, Displayable displayable) {
	}

	/**
	 * Puts the game canvas back on the display after another screen has finished.
	 */
	public final void screenCompleted() {			
	 	Util.showCanvas(pokiCanvas);		
	}

	public void pauseApp() {
		if (pokiCanvas != null) pokiCanvas.pause();
	}

	public void destroyApp(boolean unconditional) {
		if (pokiCanvas != null) pokiCanvas.shutdown();
	}	

	public final MainCanvas createGameCanvas() throws Exception {
		return new MainCanvas(this);
	}	
	
	public final void run() {
	}
	
	/**
	 * destroyApp and notifyDestroyed run before platformRequest. Any exception is printed together
	 * with the URL.
	 */
	public void openUrl(String url) {
		try {			
			destroyApp(true);
			notifyDestroyed();
	        platformRequest(url);
		} catch (Exception e) {			
			e.printStackTrace();
			System.out.println("Blad w open url " + url);            
		}
	}

	/**
	 * Prints each resource name. Only a report of 100 percent passes the id on to
	 * FontManager.onLoaded.
	 */
	public void onResourcesLoadingProgress(short id, short percent, String name) {
		System.out.println(name);
		if (percent==100) {
			FontManager.onLoaded(id);
			System.out.println("zaladowany");
		}
	}

	public Object loadUnknownResource(short id, String type, String name, String path, String baseUrl) {
		return null;
	}


	
}
