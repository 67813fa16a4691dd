package unnamed;

import javax.microedition.lcdui.Image;

/** The sky image, 360 pixels a row (one a degree of heading), offset rows high; mode 3 fills above the terrain. */
public final class BackdropImage {

    public int[] pixels;
    public int offset;
    public int mode = 3;

    public BackdropImage(String path) throws Exception {
        Image image = Image.createImage(path);
        offset = image.getHeight();
        pixels = new int[image.getWidth() * offset];
        // The scan length is the image width, so pixels holds offset rows of that width back to
        // back.
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), offset);
    }
}
