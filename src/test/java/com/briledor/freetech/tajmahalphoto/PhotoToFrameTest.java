/*
 * Follows a photo from the main menu through the gallery or the camera, the crop screen, and into
 * FramePickerActivity, all under Robolectric. fromMenu plays each outside app by feeding results
 * back to the menu with the shadow's receiveResult. crop builds the real crop activity from the
 * menu's request and taps its Crop button. picture writes black pictures with a white middle band
 * whose position shows which part survived cropping, and fit checks the app's subsampling decoder
 * on such files.
 */
package com.briledor.freetech.tajmahalphoto;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briledor.freetech.tajmahalphoto.activity.FramePickerActivity;
import com.briledor.freetech.tajmahalphoto.activity.MainMenuActivity;
import com.briledor.freetech.tajmahalphoto.activity.SecondEditorActivity;
import com.briledor.freetech.tajmahalphoto.app.AppUtils;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A photo from the gallery or the camera, the crop screen, the frame picker. */
@RunWith(RobolectricTestRunner.class)
public class PhotoToFrameTest {

    /**
     * The app's cache directory, where the gallery and decoder test pictures are written.
     */
    private final File cache = RuntimeEnvironment.getApplication().getCacheDir();

    @Test
    public void galleryPhotoIsCroppedToACentredSquare() throws Exception {
        // picked.jpg is 1200 x 800, with white from x 200 to 1000.
        Bitmap cropped = decode(fromMenu(R.id.iv_gallery).getParcelableExtra("uri"));
        // A centred square of the 800-high picture spans x 200 to 1000, so it is 800 wide.
        assertEquals(800, cropped.getWidth());
        assertEquals(800, cropped.getHeight());
        // white only from x 200 to 1000 of the picture: its centre
        assertTrue(Color.red(cropped.getPixel(3, 400)) > 200);
        assertTrue(Color.red(cropped.getPixel(796, 400)) > 200);
    }

    @Test
    public void cameraPhotoReachesTheFramePicker() throws Exception {
        // The camera path writes the same 1200 x 800 picture, so the cropped square is again 800
        // wide.
        assertEquals(800, decode(fromMenu(R.id.iv_camera).getParcelableExtra("uri")).getWidth());
    }

    @Test
    public void framePickerShowsTheTappedFrameAndOpensTheEditor() throws Exception {
        Intent started = fromMenu(R.id.iv_gallery);
        // The picker is built from the exact intent the menu started.
        Activity picker = Robolectric.buildActivity(FramePickerActivity.class, started).setup().get();
        ViewGroup list = picker.findViewById(R.id.ll_frame_list);
        ImageView frame = picker.findViewById(R.id.imgFrame);
        String[] frames = picker.getAssets().list("frames");
        // One thumbnail for each file in the frames asset folder.
        assertEquals(frames.length, list.getChildCount());
        // The large frame and the thumbnails load asynchronously, so the test waits for the last
        // thumbnail too.
        Host.waitFor(() -> frame.getDrawable() != null
                && ((ImageView) list.getChildAt(frames.length - 1)).getDrawable() != null);
        // The picker opens on frame_1.jpg.
        assertTrue(shown(frame).sameAs(frame("frame_1.jpg")));
        Bitmap third = frame(frames[2]);
        // Tapping the third thumbnail swaps the large frame to that file.
        list.getChildAt(2).performClick();
        Host.waitFor(() -> frame.getDrawable() != null && shown(frame).sameAs(third));
        picker.findViewById(R.id.tv_next).performClick();
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(SecondEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the tapped frame's file name and the same photo uri.
        assertEquals(frames[2], editor.getStringExtra("master_frame"));
        assertEquals(started.getParcelableExtra("uri"), editor.getParcelableExtra("uri"));

        // pick mode, started as the editors start it: Select returns the tapped frame's name
        Activity pick = Robolectric.buildActivity(FramePickerActivity.class,
                new Intent(picker, FramePickerActivity.class).putExtra("MODE", "pick")).setup().get();
        ((ViewGroup) pick.findViewById(R.id.ll_frame_list)).getChildAt(3).performClick();
        // In pick mode, Next finishes with RESULT_OK and returns the fourth thumbnail's name under
        // frameName.
        pick.findViewById(R.id.tv_next).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals(frames[3], shadowOf(pick).getResultIntent().getStringExtra("frameName"));
    }

    @Test
    public void decodeSubsamplesToFitTheBounds() throws Exception {
        // A 1200 x 800 picture against bounds of 500 x 300 comes back 600 wide. That is half size,
        // still no smaller than the bounds, rather than scaled exactly to them.
        assertEquals(600, fit(picture(new File(cache, "big.png"), 1200, 800)).getWidth());
        // A picture already inside the bounds, 100 x 50, keeps its width.
        assertEquals(100, fit(picture(new File(cache, "small.png"), 100, 50)).getWidth());
    }

    private static Bitmap fit(File file) throws Exception {
        // The decoder takes two separate streams over the same file, plus the width and height
        // bounds.
        return AppUtils.decodeSampledBitmap(new FileInputStream(file), new FileInputStream(file), 500, 300);
    }

    /** Taps a photo source on the menu, plays that app and the crop; the frame picker's intent. */
    private Intent fromMenu(int source) throws Exception {
        // All permissions are granted first so the menu does not stop to ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(source).performClick();
        IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();
        Intent picked = null;
        // Gallery path: request code 2, answered with an intent whose data is the file uri of a
        // freshly written picture.
        if (source == R.id.iv_gallery) {
            assertEquals(Intent.ACTION_PICK, request.intent.getAction());
            assertEquals(2, request.requestCode);
            picked = new Intent().setData(Uri.fromFile(picture(new File(cache, "picked.jpg"), 1200, 800)));
        } else {
            // Camera path: request code 1. The menu names the output file, so the test writes the
            // picture there and returns no data.
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
            assertEquals(1, request.requestCode);
            Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            assertEquals("/sdcard/photo.jpg", output.getPath());
            picture(new File(Environment.getExternalStorageDirectory(), "photo.jpg"), 1200, 800);
        }
        // On the camera path picked is still null, so the result carries no intent.
        shadowOf(menu).receiveResult(request.intent, Activity.RESULT_OK, picked);
        IntentForResult crop = shadowOf(menu).getNextStartedActivityForResult();
        // The menu then starts the crop screen with request code 203.
        assertEquals(203, crop.requestCode);
        shadowOf(menu).receiveResult(crop.intent, Activity.RESULT_OK, crop(crop.intent));
        // The crop result makes the menu start the frame picker, whose "uri" extra points to the
        // cropped image.
        Intent picker = shadowOf(menu).getNextStartedActivity();
        assertEquals(FramePickerActivity.class.getName(), picker.getComponent().getClassName());
        return picker;
    }

    /** Plays the user on the crop screen: taps Crop; the screen's result. */
    private static Intent crop(Intent request) {
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
        ArrayList<View> found = new ArrayList<>();
        // Finds the button by its visible text and taps the first match.
        cropper.getWindow().getDecorView().findViewsWithText(found, "Crop", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        return shadowOf(cropper).getResultIntent();
    }

    /** A black picture, white from x = width / 6 to width * 5 / 6. */
    private static File picture(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        // width / 6 and width * 5 / 6 use integer division. For 1200 the band runs from 200 to
        // 1000; for 100 it runs from 16 to 83.
        new Canvas(bitmap).drawRect(width / 6, 0, width * 5 / 6, height, white);
        // Creates the parent directory if it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The format follows the extension: PNG for .png names, JPEG otherwise. PNG is
            // lossless, so it ignores the quality of 95.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private static Bitmap decode(Uri uri) throws Exception {
        // Reads through the content resolver, so both file and content uris work.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static Bitmap shown(ImageView view) {
        // Expects the view to hold a BitmapDrawable; any other drawable throws ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static Bitmap frame(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("frames/" + name)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
