/*
 * Copies a source image's pixels into an int array, resamples them by bilinear interpolation into
 * a fixed 100 by 100 array, and paints the result through an off-screen buffer with a gray 3D
 * border. The constructor and setSourceImage both set the source size, allocate and grab pixels,
 * then call resample, which needs those pixels. resample then drops pixels and replaces image with
 * one built from scaledPixels, which paint draws.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

/*
    A canvas class which resamples the image it is painting so that it fits.

*/

final class ScaledImageCanvas extends Canvas {

    Image image;
    int width = 100, height = 100;
    /* The original image width and height */
    int sourceWidth, sourceHeight;

    Image buffer = null;
    /* The double buffer graphics context */
    Graphics bufferGraphics = null;
    /* Pixel arrays representing the source and scaled images */
    int[] pixels;
    /**
     * Sized once from the initial width and height, so it holds 10000 row-major entries indexed as
     * row * width + column.
     */
    int[] scaledPixels = new int[width * height];

 
    public ScaledImageCanvas(Image im, int w, int h, SimpleWebPanel panel) {
        sourceWidth = w;
        sourceHeight = h;

        image = im;
        resize(width, height);
        pixels = new int[sourceWidth * sourceHeight];
        grabPixels();

        resample();
    }

    public final void setSourceImage(Image im, int w, int h) {
        sourceWidth = w;
        sourceHeight = h;
        image = null;
        image = im;
        pixels = null;
        // Filled row by row with scan size sourceWidth, matching the row * sourceWidth + column
        // indexing of getRed, getGreen and getBlue.
        pixels = new int[sourceWidth * sourceHeight];
        grabPixels();

        resample();
    }

    /* We shall double buffer, so don't clear the canvas before painting */


    public final void update(Graphics g) {
        // Skips the default clear because paint overwrites the whole canvas area from the buffer,
        // which avoids flicker.
        paint(g);
    }

    public final int getRed(int row, int column) {
        // Masks bits 16 to 23, so 0xFF336699 yields 0x33, which is 51.
        return (pixels[row * sourceWidth + column] & 0x00ff0000) >> 16;
    }
    public final int getGreen(int row, int column) {
        return (pixels[row * sourceWidth + column] & 0x0000ff00) >> 8;
    }
    public final int getBlue(int row, int column) {
        return (pixels[row * sourceWidth + column] & 0x000000ff);
    }
    public final void setPixel(int row, int column, int r, int g, int b) {
        // Color sets alpha to 255. Each channel must stay in 0 to 255 or the constructor throws,
        // which the interpolation weights, summing to one, keep.
        scaledPixels[row * width + column] = new Color(r, g, b).getRGB();
    }
    private void grabPixels() {
        /* Grab the pixels from the image */
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, sourceWidth, sourceHeight, pixels, 0, sourceWidth);
        try {
            grabber.grabPixels();
        } catch (InterruptedException ex) {
            // On interrupt the array keeps whatever had been filled so far, and resample still
            // runs on it.
            return;
        }
    }
    private void updateImageFromPixels() {
        image = createImage(new MemoryImageSource(width, height, scaledPixels, 0, width));
    }

    public final Dimension preferredSize() {
        return new Dimension(width, height);
    }

    public final void paint(Graphics g) {
        // The buffer is created on the first paint and then reused at the fixed width and height.
        if (bufferGraphics == null) {
            buffer = createImage(width, height);
            bufferGraphics = buffer.getGraphics();
        }

        if (image != null) {
            bufferGraphics.drawImage(image, 0, 0, this);
        }

        /* Draw an incongruous border */
        bufferGraphics.setColor(Color.gray);
        for (int n = 0; n < 1; n++) {
            if (n < 2) {
                bufferGraphics.draw3DRect(n, n, width - 1 - n * 2, height - 1 - n * 2, true);
            } else {
                bufferGraphics.draw3DRect(n, n, width - 1 - n * 2, height - 1 - n * 2, false);
            }
        }
        g.drawImage(buffer, 0, 0, this);

    }

    /* Resample the image so that it fits the canvas properly */

    public final void resample() {
        int x, y;
        int sw2 = sourceWidth / 2, sh2 = sourceHeight / 2;
        int w2 = width / 2, h2 = height / 2;

        float scalex, scaley;
        float dx, dy;
        float ddx, ddy;

        /* Scale the original image to fit the canvas */
        /* We watch out for negative indices, i.e. if x < 0 or
        x > image.width - 1, etc */

        scalex = width / (float) sourceWidth;
        scaley = height / (float) sourceHeight;
        // Keeps the smaller scale for both axes so the whole image fits with its aspect ratio; a
        // 200 by 100 source gives 0.5 against 1.0, so 0.5.
        if (scalex > scaley) {
            scalex = scaley;
        }

        int red = 0, green = 0, blue = 0;


        /* Bilinear interpolation between the four neighbouring source pixels */

        for (y = 0; y < height; y++) {
            for (x = 0; x < width; x++) {
                dx = (x - w2) / scalex + sw2;
                // Maps back around both centres. With that 200 by 100 source, y = 0 gives dy = -50
                // and y = 75 gives dy = 100, both outside, so only rows near 25 to 74 get image
                // pixels.
                dy = (y - h2) / scalex + sh2;
                // The strict bounds keep the +1 neighbour indices inside the source. Anything else
                // is painted white.
                if ((dx > 0) && (dx < sourceWidth - 1)
                        && (dy > 0) && (dy < sourceHeight - 1)) {
                    /* Do linear interpolation */
                    ddx = dx - (int) dx;
                    ddy = dy - (int) dy;
                    // With ddx = 0.25 and ddy = 0, red is 0.75 of the left pixel plus 0.25 of the
                    // right.
                    red = (int) ((1.0f - ddx) * (1.0f - ddy) * getRed((int) dy, (int) dx) + (1.0f - ddx) * ddy * getRed((int) dy + 1, (int) dx) + ddx * (1.0f - ddy) * getRed((int) dy, (int) dx + 1) + ddx * ddy * getRed((int) dy + 1, (int) dx + 1));
                    green = (int) ((1.0f - ddx) * (1.0f - ddy) * getGreen((int) dy, (int) dx) + (1.0f - ddx) * ddy * getGreen((int) dy + 1, (int) dx) + ddx * (1.0f - ddy) * getGreen((int) dy, (int) dx + 1) + ddx * ddy * getGreen((int) dy + 1, (int) dx + 1));
                    blue = (int) ((1.0f - ddx) * (1.0f - ddy) * getBlue((int) dy, (int) dx) + (1.0f - ddx) * ddy * getBlue((int) dy + 1, (int) dx) + ddx * (1.0f - ddy) * getBlue((int) dy, (int) dx + 1) + ddx * ddy * getBlue((int) dy + 1, (int) dx + 1));
                    setPixel(y, x, red, green, blue);
                } else {
                    setPixel(y, x, 255, 255, 255);
                }
            }
        }
        // After this, resample can run again only once setSourceImage has reallocated and
        // regrabbed pixels.
        pixels = null;
        updateImageFromPixels();
    }
}
