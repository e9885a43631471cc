package net.sourceforge.zbar;

/**
 * Stand-in for ZBar's Image (not app code): one camera frame of the given size and fourcc format
 * ("Y800" is a plain grayscale plane, the luminance plane at the start of a preview frame), held
 * for ImageScanner.
 */
public class Image {

    final int width;
    final int height;
    final String format;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
