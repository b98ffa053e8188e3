package lib.core.base.image;

/**
 * Options for {@link ImageLoader#load(android.content.Context, String, android.widget.ImageView, ImageOption)}:
 * the size the image is decoded at.
 */
public class ImageOption {

    public int width;
    public int height;

    public ImageOption size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }
}
