/*
 * Converts any drawable to lossless PNG bytes. Bitmap-backed drawables are compressed as they are,
 * and any other drawable is first painted onto a new bitmap at its intrinsic size. fromResource
 * and fromIcon only load a drawable and pass it to fromAppIcon.
 */
package informer.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;

import java.io.ByteArrayOutputStream;

/**
 * Drawables and icons as PNG bytes, the form in which icons travel to the watch.
 */
public class ImageUtils {

    public static byte[] fromAppIcon(Context context, Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // A drawable without a size reports -1, and createBitmap rejects sides below 1, so
            // each side is raised to at least 1 pixel.
            int width = Math.max(drawable.getIntrinsicWidth(), 1);
            int height = Math.max(drawable.getIntrinsicHeight(), 1);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must match the bitmap, otherwise draw paints into an empty or wrong-sized
            // area.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static byte[] fromResource(Context context, int resId) {
        return fromAppIcon(context, context.getResources().getDrawable(resId));
    }

    public static byte[] fromIcon(Context context, Icon icon) {
        return fromAppIcon(context, icon.loadDrawable(context));
    }
}
