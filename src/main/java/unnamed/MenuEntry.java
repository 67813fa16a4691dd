/*
 * Builds one menu entry from a semicolon-separated record, then wraps its text into centered lines
 * and draws them. The constructor reads tokens in a fixed order through one shared cursor (offset,
 * exhausted): id, type and text, then range values for types 0 and 10, or choice data for types 2
 * and 12. layout fills lines and lineCounts through wrapText, and paint draws from them, so layout
 * must run after reset and before paint. changeSelection moves either the single ChoiceData
 * selection or one per-item entry in selections, and the shown option text only changes after
 * layout runs again.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuEntry{
 
	public int id, type;
	public String text;
	/**
	 * The constructor sets this for types 10, 11 and 12; it switches layout and changeSelection to
	 * work per item.
	 */
	public boolean multiline = false; 
	/**
	 * The constructor never fills itemCount, items or selections, yet multiline layout and
	 * changeSelection read them, so they must be set before those calls.
	 */
	public int itemCount;
	public String[] items  = null;
	public int[] selections;
	public String label;
	public String[][]  lines;
	public int[] lineCounts;
	/**
	 * A value of -1 paints non-type-3 lines in grey 0x555566 instead of the caller's textColor.
	 */
	public byte colorIndex = 1;
	private FontManager measure;
	public RangeData rangeData;
	public ChoiceData choiceData;
	private boolean exhausted = false;
	/**
	 * Holds the index of the last ';' consumed; starting at -1 makes the first search begin at
	 * character 0.
	 */
	private int offset = -1;

	public MenuEntry(final String data, Menu menu){		
		// Every read advances the same cursor, so the record must start with id, type and text, in
		// that order.
		this.id = readInt(data);
		this.type = readInt(data);
		this.text = readToken(data);
		this.measure = FontManager.getInstance();
		
		if( (this.type == 10) || (this.type == 12) || (this.type == 11) )
			this.multiline = true;
		
		if( (this.type == 0) || (this.type == 10) )
			this.rangeData  = new RangeData(){
		        {
		            base = MenuEntry.readInt(MenuEntry.this, data);
		            size = MenuEntry.readInt(MenuEntry.this, data);
		            values = new int[size];
		            for(int i=0; i<size; ++i) values[i] = MenuEntry.readInt(MenuEntry.this, data);
		        }
			};
			
		if( (this.type == 2) || (this.type == 12) )
			this.choiceData = new ChoiceData(){
		        {   // instance initializer
		            this.mode = MenuEntry.readInt(MenuEntry.this, data);
		            this.nil = MenuEntry.readInt(MenuEntry.this, data);
		            // An empty field also gives -1, because readInt maps a null token to -1; in
		            // either case optionCount and that many option strings follow.
		            if( this.nil == -1 )
		            {
			            this.optionCount = MenuEntry.readInt(MenuEntry.this, data);
			            this.options = new String[this.optionCount];
			            for(int i=0; i<this.optionCount; ++i) this.options[i] = MenuEntry.readToken(MenuEntry.this, data);
		            }
		        }
				
				// dir 0 shifts by toShift with wraparound, and dir 1 takes toShift as an absolute
				// index modulo optionCount; any other dir returns selected unchanged.
				public final int select( int dir, int toShift){					
					if( dir == 0 ) 	{
						// entry 21 wraps within Mission.missionIndex instead of the option count
						if( id == 21 ){
							selected += toShift;
							
							if( selected > Mission.missionIndex - 1 )
								selected = 0;
							if( (selected < 0) && (Mission.missionIndex > 0) )
								selected = Mission.missionIndex - 1;
							if( selected < 0)
								selected = 0;
						} else
						{
							// Java's % keeps the sign of the dividend: with optionCount 4, 0 - 1
							// gives -1, which becomes 3.
							selected = (selected + toShift) % optionCount;
							if( selected < 0 )
								selected += optionCount;
						}
					}
					
					if( dir == 1 ) 
					{
						selected = toShift % optionCount;
						if( selected < 0 ) 
							selected += optionCount;
					}
		            
		            return selected;
				}												
			};
	}
	
	public final void reset(){  
        this.items = null; this.selections = null;
        this.lines = null; this.lineCounts = null;
	}

	public final int paint(Graphics g, int y, int row, int lineHeight, int textColor ){
		// Type 3 is scrolling text: lines start at index row, each is centered using a width from
		// its character count, and each steps down lineHeight - 1 pixels.
		if( this.type == 3 ){
			g.setColor(textColor);
			// row is the first line shown; at most 250/(lineHeight-1) lines are drawn from it.
			for( int i = row; (i < this.lineCounts[0]) && (i < row + 250 / (lineHeight -1)); i++)			
				this.measure.drawText(g, (MainCanvas.screenWidth >> 1) - (3 - 1) - (measure.textWidth(this.lines[0][i].length()) >> 1), 
						(lineHeight - 1) * (i - row) + y, new StringBuffer(this.lines[0][i]));
			
			// Returns the total line count, not the number drawn.
			return this.lineCounts[0];
		}
		
		g.setColor(this.colorIndex == -1 ? 0x555566 : textColor );
		
		// For other types, row selects which wrapped sub-item to draw.
		for( int i = 0; i < this.lineCounts[row]; i++)
			this.measure.drawText(g, (MainCanvas.screenWidth >> 1) - (3 - 1) - (measure.textWidth(this.lines[row][i].length()) >> 1), 
					(lineHeight - 1) * i + y, new StringBuffer(this.lines[row][i]));			
			
		return this.lineCounts[row];
	}
	
	public final void layout(int frameWidth, Font font){
		// Type 3 ignores the given width and wraps to 204.
		if( this.type == 3 ) 
			frameWidth = 204;
		
		String tex = "";        
        if( this.multiline ){
        	this.lines = new String[this.itemCount][];
        	this.lineCounts = new int[this.itemCount];
        	
        	for( int i = 0; i < this.itemCount ; i++ ){
        		String conv = this.items[i];
        		// Type 12 adds to each item the option named by that item's own selection.
        		if(this.type == 12) conv += " " + this.choiceData.options[ this.selections[i] ];
        		this.lines[i] = this.wrapText(conv, frameWidth, font);
        		this.lineCounts[i] = this.lines[i].length;
        	}
        		 
        } else {
        	this.lines = new String[1][];
        	this.lineCounts = new int[1];
	        
        	if( this.type == 2 )
        	{ 
        		// Mode 0 shows the numeric index and mode 1 the option text; any other mode leaves
        		// tex empty.
        		if( this.choiceData.mode == 0 ) 
        			tex = this.text + " " + this.choiceData.selected;
        		if( this.choiceData.mode == 1 ) 
        			tex = this.text + " " + this.choiceData.options[this.choiceData.selected];        		
        	} else 
        	{                    	
        		tex = this.type == 3 ? this.label : this.text;
        	}

	        this.lines[0] = this.wrapText(tex, frameWidth, font);
	        this.lineCounts[0] = this.lines[0].length;
        }
	}
	
	public final int changeSelection(int dir, int toShift, int submenuItemIndex){
		if(!this.multiline)
			return choiceData.select(dir, toShift);
		
		if( dir == 0 ) 
		{
			// With optionCount 3, selection 2 shifted by +1 wraps to 0; the id 21 rule in select
			// does not apply here.
			this.selections[submenuItemIndex] = (this.selections[submenuItemIndex] + toShift) % this.choiceData.optionCount;
			if( this.selections[submenuItemIndex] < 0 ) 
				this.selections[submenuItemIndex] += this.choiceData.optionCount;
		}
		if( dir == 1 ) 
		{	            		
			this.selections[submenuItemIndex] = toShift % this.choiceData.optionCount;
			if( this.selections[submenuItemIndex] < 0 ) 
				this.selections[submenuItemIndex] += this.choiceData.optionCount;	            		
		}
		return this.selections[submenuItemIndex];
	}
	
	/**
	 * An empty or missing token gives -1.
	 */
	private int readInt( final String data){
		final String token = this.readToken(data);
		if( token == null )
			return -1;
		
			return Integer.parseInt(token);		
	}    
	
	/**
	 * For "5;2;Hi", calls return "5" (offset 1), then "2" (offset 3), then "Hi", which sets
	 * exhausted; an empty field such as in ";;" returns null.
	 */
	private String readToken( final String data ){
		if( this.exhausted ) 
			return null;
		
		String s = "";
		try{
			final int x = data.indexOf(';', this.offset + 1);
			if( x == -1 )
			{
				s = data.substring( this.offset + 1 );
				this.exhausted = true; 
				
				if( s.length() == 0) return null; 
				// Surrounding spaces are trimmed, so they do not reach Integer.parseInt.
				s = s.trim();
				return s;
			}

			s = data.substring( this.offset + 1, x );
			this.offset = x;

			if( s.length() == 0) return null; 
			s = s.trim();
		} catch(Exception e){ Util.log(e, "GNV");}
		
		return s;
	}
	
	public static String[] wrapText(String text, final int fitWidth, Font font){
		try {

			int xx = 0;
			// Splits on the first newline and recurses into both halves, so later newlines are
			// handled deeper in the recursion.
			int i = text.indexOf( '\n' );
			if( i != -1 ) 
			{
				// When the only newline is the last character, only the newline is cut.
				if( i == text.length() - 1 ) 
					text = text.substring(0, text.length() - 1 );
				else
				{
			            String[] a = wrapText( text.substring( 0, i ), fitWidth, font);
			            String[] b = wrapText( text.substring( i + 1 ), fitWidth, font);
			            String[] ret = new String[a.length + b.length];
			            System.arraycopy( a, 0, ret, 0, a.length);
			            System.arraycopy( b, 0, ret, a.length, b.length);
			            return ret;
				}
			}       
	 
	        // Width is measured from the character count only, not from the actual glyphs.
	        int width = FontManager.getInstance().textWidth(text.length());
	        if( width <= fitWidth ) 
	        {
	                final String[] ret = new String[1];
	                ret[0] = text.trim();
	                return ret;
	        }

	        // The estimate needs fitWidth above 10, and the buffer gets twice the estimate as
	        // margin.
	        final int estimatedLineCount = width / (fitWidth - 10) + 1;            
	        final String[] lineBuffers = new String[estimatedLineCount << 1];
	        int actualLineCount = 1;        

	        String rest = text;
			// Counts the gaps between words; substring(i) keeps the space, which the next trim
			// removes.
			while (true) {
			        rest = rest.trim();
			
			        if( ((i = rest.indexOf( ' ' )) == -1) || (i >= rest.length() - 1) )
			                break;
			        rest = rest.substring( i );
			        ++xx;
			}
			final String[] parts = new String[xx + 1];
	        final int[] partWidths = new int[xx + 1];
	

	        rest = text;
	        // The last part takes the whole remainder, including any trailing single character
	        // after a space.
	        for( i = 0; i < parts.length; ++i ) 
	        {
	                rest = rest.trim();
	                if( ((xx = rest.indexOf( ' ' )) == -1) || (xx >= rest.length() - 1) )
	                        parts[i] = rest;
	                else {
	                        parts[i] = rest.substring(0, xx);                                
	                        rest = rest.substring( xx + 1);
	                }
	                partWidths[i] = FontManager.getInstance().textWidth(parts[i].length());
	        }
	        
	        // Greedy fill; with 6 pixels per character and fitWidth 40, "ab cd efgh" becomes " ab
	        // cd" (18, then 36) and "efgh", because 36 + 6 + 24 exceeds 40.
	        String line = "";
	        int lineWidth = 0;
	        int spaceWidth = FontManager.getInstance().textWidth(1);
	        for( i = 0; i < parts.length; i++ )
	        {
	                if( (lineWidth + spaceWidth + partWidths[i]) > fitWidth )
	                {
	                        lineBuffers[actualLineCount - 1] = line;
	                        ++actualLineCount;
	                        line = parts[i];
	                        lineWidth = partWidths[i];
	                }
	                else {
	                        line = line + " " + parts[i];
	                        lineWidth = lineWidth + spaceWidth + partWidths[i];
	                }          
	        }
	        
	        // The first line always starts with a space because the first word is joined after "
	        // "; a single-line result gets one more leading space.
	        if( actualLineCount == 1 )
	                lineBuffers[actualLineCount-1] = " " + line;
	        else
	                lineBuffers[actualLineCount-1] = line;
	        
	        final String[] result = new String[actualLineCount];
	        System.arraycopy( lineBuffers, 0, result, 0, actualLineCount);
        return result;
		} catch(Exception e) { Util.log(e, "zawinTekst"); }
		
		// Any exception inside is logged and null is returned.
		return null;
	}

	/**
	 * Static wrappers that let the anonymous data classes advance this entry's private token
	 * cursor.
	 */
	public static int readInt(MenuEntry entry, String data){
		return entry.readInt(data);
	}

	public static String readToken(MenuEntry entry, String data){
		return entry.readToken(data);
	}
	
	/**
	 * mode chooses how layout shows the selection, and options exist only when nil was -1.
	 */
	public static abstract class ChoiceData{
		public int mode, nil, optionCount;
		public String[] options = null;
		public int selected = 0;

		public abstract int select(int dir, int toShift);        		        	
	}; 
	
	/**
	 * Filled only for types 0 and 10: base, then size, then size integers.
	 */
	public static abstract class RangeData{
		public int base, size;
		public int[] values = null;
	}
}
