package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

/**
 * Stand-in for android-gif-drawable's GifDrawable (the served one needs Android-only native code):
 * shows the GIF's first frame.
 */
public class GifDrawable extends BitmapDrawable {

    public GifDrawable(String filePath) throws IOException {
        super(null, decode(filePath));
    }

    private static Bitmap decode(String filePath) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (null == bitmap) {
            throw new IOException("not an image: " + filePath);
        }
        return bitmap;
    }

    /** The frame shown now, as a copy the caller may recycle. */
    public Bitmap getCurrentFrame() {
        return getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    /** Frees the frame. */
    public void recycle() {
        getBitmap().recycle();
    }
}
