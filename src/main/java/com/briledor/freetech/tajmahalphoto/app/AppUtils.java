package com.briledor.freetech.tajmahalphoto.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * The app's own helpers: the screen transitions and the subsampled decode of a picture.
 */
public final class AppUtils {

    /**
     * Plays the transition after startActivity or finish: 1 opens a screen, 2 goes back, 3 closes
     * the gallery; any other type, or a context that is no activity, plays none.
     */
    public static void playTransition(Context context, int type) {
        // Only an activity can override its pending transition.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        if (type == 1) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (type == 2) {
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else if (type == 3) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
        }
    }

    /**
     * Reads the picture's size from the first stream and decodes the second, subsampled by the
     * largest power of two that still leaves it at least width x height. Both streams are closed.
     */
    public static Bitmap decodeSampledBitmap(InputStream boundsStream, InputStream pictureStream, int width, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(boundsStream, null, options);
        // The bounds pass uses up the first stream, so the pixels need a second stream.
        boundsStream.close();
        int sampleSize = 1;
        // Example: a 4000x3000 picture and a 1000x750 target give 2, then 4 (1000x750 still fits),
        // and stop before 8 (500 < 1000). If the bounds read fails, the sizes are -1 and the
        // sample size stays 1.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        // These are fresh options, so inJustDecodeBounds is off and this decode returns pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeStream(pictureStream, null, options);
        pictureStream.close();
        return bitmap;
    }
}
