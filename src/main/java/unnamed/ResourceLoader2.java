package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import root.MyMidlet;

/**
 * Loads resources from the jar and keeps each under its id. Images (png, jpg, and the res glyph
 * sheets, which are PNG data) are decoded here; any other type is handed to the MIDlet's
 * loadUnknownResource. Progress goes to the MIDlet's onResourcesLoadingProgress, 100 when done.
 */
public final class ResourceLoader2 {

    private static ResourceLoader2 instance;
    private final Hashtable resources = new Hashtable();

    public static ResourceLoader2 getInstance() {
        if (instance == null) instance = new ResourceLoader2();
        return instance;
    }

    public void load(MyMidlet midlet, String path, short id) throws Exception {
        String name = path.substring(path.lastIndexOf('/') + 1);
        // The type is what follows the last dot, lower-cased, so "A.PNG" loads as png; a name
        // without a dot is its own type.
        String type = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        Object resource;
        if (type.equals("png") || type.equals("jpg") || type.equals("res")) {
            byte[] data = read(path);
            resource = Image.createImage(data, 0, data.length);
        } else {
            resource = midlet.loadUnknownResource(id, type, name, path, null);
        }
        // A null result is not stored, so get gives null for that id; progress is reported either
        // way.
        if (resource != null) resources.put(new Short(id), resource);
        midlet.onResourcesLoadingProgress(id, (short) 100, name);
    }

    public Object get(short id) {
        return resources.get(new Short(id));
    }

    private byte[] read(String path) throws Exception {
        InputStream in = getClass().getResourceAsStream(path);
        // A missing resource fails the whole load rather than yielding null.
        if (in == null) throw new Exception("missing " + path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
}
