package cn.jarlen.photoedit.operate;

/**
 * Stand-in for the photo editor library's placed object (cn.jarlen.photoedit, not served): a
 * thing drawn at a point over the image.
 */
public class ImageObject {

    protected float mX;

    protected float mY;

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
