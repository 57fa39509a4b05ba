// Stand-in for the image-cropper library, written for this app.
// A minimal crop screen: shows the picture, crops a centred rectangle
// (fixed ratio) or the whole picture, and returns the JPEG file's Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the picture with Cancel and Crop buttons. On Crop, it writes the preset rectangle from
 * cropRect to a JPEG in the cache directory and returns that file's Uri. Unlike the library's crop
 * screen, the user cannot move or resize the crop window here, and the result is a bare Uri rather
 * than a CropImage.ActivityResult.
 */
public class CropImageActivity extends Activity {

    private Bitmap source;
    private Rect crop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        source = decode(uri);
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        boolean fixed = intent.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT, false);
        int ax = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
        int ay = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
        crop = cropRect(source.getWidth(), source.getHeight(), fixed, ax, ay);
        setContentView(buildLayout());
    }

    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private View buildLayout() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setAdjustViewBounds(true);
        image.setImageBitmap(source);
        root.addView(image, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);

        addButton(row, "Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        addButton(row, "Crop", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });

        root.addView(row, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private void addButton(LinearLayout row, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        row.addView(button, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    private void crop() {
        Bitmap out = Bitmap.createBitmap(source, crop.left, crop.top, crop.width(), crop.height());
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.JPEG, 95, os);
        } catch (IOException e) {
            cancel();
            return;
        }
        Intent result = new Intent();
        result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file));
        setResult(RESULT_OK, result);
        finish();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    /**
     * The crop rectangle for a width x height picture. Not fixed: the whole
     * picture. Fixed: the largest ax:ay rectangle (1:1 if no ratio was given)
     * centred in the picture.
     */
    static Rect cropRect(int width, int height, boolean fixed, int ax, int ay) {
        if (!fixed) {
            return new Rect(0, 0, width, height);
        }
        if (ax <= 0 || ay <= 0) {
            ax = 1;
            ay = 1;
        }
        int w;
        int h;
        // Compare width/height with ax/ay without floating point.
        if ((long) width * ay >= (long) height * ax) {
            // Picture is wider than the ratio: full height.
            h = height;
            w = (int) ((long) height * ax / ay);
        } else {
            // Picture is taller than the ratio: full width.
            w = width;
            h = (int) ((long) width * ay / ax);
        }
        w = Math.max(1, Math.min(w, width));
        h = Math.max(1, Math.min(h, height));
        int x = (width - w) / 2;
        int y = (height - h) / 2;
        return new Rect(x, y, x + w, y + h);
    }
}
