// Stand-in for the image-cropper library, written for this app.
// Entry point: a_3.a(uri) builds a crop request, a_3.a(intent) reads its result.
package com.theartofdev.edmodo.cropper.a_2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

public final class a_3 {

    /** Request code used for startActivityForResult. */
    public static final int REQUEST_CODE = 203;

    public static final String EXTRA_SOURCE = "com.theartofdev.edmodo.cropper.SOURCE";
    public static final String EXTRA_ASPECT_X = "com.theartofdev.edmodo.cropper.ASPECT_X";
    public static final String EXTRA_ASPECT_Y = "com.theartofdev.edmodo.cropper.ASPECT_Y";
    public static final String EXTRA_FIX_ASPECT = "com.theartofdev.edmodo.cropper.FIX_ASPECT";
    public static final String EXTRA_RESULT_URI = "com.theartofdev.edmodo.cropper.RESULT_URI";

    private a_3() {
    }

    public static Builder a(Uri source) {
        return new Builder(source);
    }

    public static Result a(Intent data) {
        return new Result(data);
    }

    /** Collects the crop settings and starts the crop screen. */
    public static final class Builder {
        private final Uri source;
        private int aspectX;
        private int aspectY;
        private boolean fixAspectRatio;

        Builder(Uri source) {
            this.source = source;
        }

        /** Guidelines are not drawn by this stand-in's crop screen. */
        public Builder a(CropImageView.c guidelines) {
            return this;
        }

        public Builder a(int aspectX, int aspectY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            return this;
        }

        public Builder a(boolean fixAspectRatio) {
            this.fixAspectRatio = fixAspectRatio;
            return this;
        }

        public void a(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, source);
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            intent.putExtra(EXTRA_FIX_ASPECT, fixAspectRatio);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /** Wraps the intent returned by the crop screen. */
    public static final class Result {
        private final Intent data;

        Result(Intent data) {
            this.data = data;
        }

        /** The cropped picture's Uri. */
        public Uri b() {
            return data == null ? null : (Uri) data.getParcelableExtra(EXTRA_RESULT_URI);
        }
    }
}
