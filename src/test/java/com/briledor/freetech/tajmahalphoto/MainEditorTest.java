/*
 * Each test starts MainActivity on a one-colour PNG written to external storage, then drives the
 * editor through its tool bar, RecyclerView panels and dialogs. Results are checked on the photo
 * layer's bitmap, the sticker layers and the activities the editor starts. Selection is read by
 * rendering each layer and looking at its top-right pixel, and through the activity's private
 * currentView field. Work finished on other threads, such as thumbnail and frame loading, is
 * awaited with Host.waitFor.
 */
package com.briledor.freetech.tajmahalphoto;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.briledor.freetech.tajmahalphoto.activity.FramePickerActivity;
import com.briledor.freetech.tajmahalphoto.activity.MainActivity;
import com.briledor.freetech.tajmahalphoto.activity.SavedActivity;
import com.briledor.freetech.tajmahalphoto.ui.FrameView;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubfilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The MainActivity editor, started as the frame picker starts an editor (master_frame and uri),
 * with its layers' selection; and the decode width that the memory flags pick.
 */
@RunWith(RobolectricTestRunner.class)
public class MainEditorTest {

    /**
     * Holds the source bitmap of the last start call, so tests can compare against the exact
     * input.
     */
    private Bitmap picture;

    private MainActivity start(int width, int height) throws Exception {
        picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // One colour everywhere, so any interior pixel of a scaled copy must equal
        // picture.getPixel(0, 0).
        picture.eraseColor(Color.rgb(200, 150, 100));
        // Rewritten on each start call; photoIsShownInFrameAtScreenWidth opens it again by plain
        // path.
        File file = new File(Environment.getExternalStorageDirectory(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // frame_1.jpg is resolved under the frames asset folder, as shows reads it.
        intent.putExtra("master_frame", "frame_1.jpg");
        intent.putExtra("uri", Uri.fromFile(file));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // setup runs the activity through resume; idling then runs the layout and decoding it
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(View view) {
        // Idling after the click lets its posted handlers run before the caller asserts.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tool(MainActivity activity, int id) {
        // The lookup is scoped to tab_toggle_bar because ids such as imgSticker also appear inside
        // the panel items.
        click(activity.findViewById(R.id.tab_toggle_bar).findViewById(id));
    }

    private static void tapItem(MainActivity activity, int panel, int position, int image) {
        RecyclerView list = activity.findViewById(panel);
        // findViewHolderForAdapterPosition returns null for rows not laid out, so only positions
        // already on screen are usable.
        click(list.findViewHolderForAdapterPosition(position).itemView.findViewById(image));
    }

    private static FrameView photo(MainActivity activity) {
        // The photo layer is the first child of tagframe.
        return (FrameView) ((ViewGroup) activity.findViewById(R.id.tagframe)).getChildAt(0);
    }

    private static void tap(View layer, float across, float down) {
        // Fractions of the layer's size: (.5, .5) is the centre and (.02, .98) is near the
        // bottom-left corner.
        float x = layer.getWidth() * across;
        float y = layer.getHeight() * down;
        // A down and an up with no move, so the layer is selected but not dragged.
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** "1" for each layer that draws the highlight (the red remove box in its top right corner). */
    private static String highlights(View... layers) {
        StringBuilder result = new StringBuilder();
        for (View layer : layers) {
            // Draws the layer into a bitmap of its own size. The point (w-2, 2) lies in both the
            // yellow stroke and the red box, and the red box is drawn last, so it is red only
            // while highlighted.
            Bitmap drawn = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
            layer.draw(new Canvas(drawn));
            result.append(drawn.getPixel(layer.getWidth() - 2, 2) == Color.RED ? "1" : "0");
        }
        return result.toString();
    }

    private static void assertSaved(MainActivity activity) throws Exception {
        // Saving must start SavedActivity with the path of the written file.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SavedActivity.class.getName(), next.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(next.getStringExtra("path")));
        View master = activity.findViewById(R.id.master_frame);
        // The saved picture must be the size of master_frame, so the whole frame is flattened.
        assertEquals(master.getWidth() + "x" + master.getHeight(), saved.getWidth() + "x" + saved.getHeight());
        // The corner pixel must not be the remove box's red.
        assertNotEquals(Color.RED, saved.getPixel(photo(activity).getWidth() - 2, 2));
        // SavedActivity must be able to start from the intent it was given.
        Robolectric.buildActivity(SavedActivity.class, next).setup();
    }

    @Test
    public void photoIsShownInFrameAtScreenWidth() throws Exception {
        // A 4:3 source.
        MainActivity activity = start(1200, 900);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        Bitmap shown = photo(activity).getPhoto();
        // The photo is scaled to the screen width and keeps 4:3: on a 320 px wide screen it is
        // 320x240.
        assertEquals(width + "x" + width * 3 / 4, shown.getWidth() + "x" + shown.getHeight());
        // An interior point; since the source is one colour, the scaled pixel must match it
        // exactly.
        assertEquals(picture.getPixel(0, 0), shown.getPixel(width / 2, width / 4));
        assertEquals(width, activity.findViewById(R.id.tagframe).getWidth());
        // With realPath set, uri is a plain file path string instead of a Uri, and the same bitmap
        // must come out.
        Intent byPath = new Intent(activity.getIntent()).putExtra("realPath", true)
                .putExtra("uri", new File(Environment.getExternalStorageDirectory(), "picked.png").getPath());
        assertTrue(photo(Robolectric.buildActivity(MainActivity.class, byPath).setup().get()).getPhoto().sameAs(shown));
    }

    @Test
    public void stickerTapAddsLayer() throws Exception {
        MainActivity activity = start(1200, 900);
        tool(activity, R.id.imgSticker);
        ImageView thumbnail = ((RecyclerView) activity.findViewById(R.id.recycler_view))
                .findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.imgSticker);
        // The thumbnail loads on another thread, so the test waits for its drawable before reading
        // it.
        Host.waitFor(() -> thumbnail.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        // The tap adds a SelectableFrameSticker as child 0 of frame_stickers, with the thumbnail's
        // picture, and hides the panel.
        tapItem(activity, R.id.recycler_view, 3, R.id.imgSticker);
        ViewGroup stickers = activity.findViewById(R.id.frame_stickers);
        assertEquals("SelectableFrameSticker", stickers.getChildAt(0).getClass().getSimpleName());
        Bitmap added = ((FrameView) stickers.getChildAt(0)).getPhoto();
        assertEquals(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2),
                added.getPixel(added.getWidth() / 2, added.getHeight() / 2));
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void effectAndBrightnessFilterThePhoto() throws Exception {
        MainActivity activity = start(1200, 900);
        Filter filter = new Filter();
        // The expected result of effect 1 comes from the same library filter run on a mutable
        // copy, so picture itself stays unchanged for the next compare.
        filter.addSubFilter(new ColorOverlaySubfilter(100, .3f, .1f, .6f));
        Bitmap filtered = filter.processFilter(picture.copy(Bitmap.Config.ARGB_8888, true));
        tool(activity, R.id.imgEffect);
        tapItem(activity, R.id.recycler_Effect, 1, R.id.img_effect);
        assertTrue(photo(activity).getPhoto().sameAs(filtered));
        tapItem(activity, R.id.recycler_Effect, 0, R.id.img_effect);
        // Effect 0 restores the unfiltered photo exactly.
        assertTrue(photo(activity).getPhoto().sameAs(picture));
        tool(activity, R.id.imgBrightness);
        SeekBar bar = activity.findViewById(R.id.seek_brighness);
        bar.setProgress(40);
        // From (200, 150, 100), a progress of 80 gives (255, 230, 180): each channel gains 80 and
        // red is clamped at 255. Had the earlier 40 been kept as well, green would be 255, so the
        // last value applies to the unbrightened photo.
        bar.setProgress(80);
        assertEquals(Color.rgb(255, 230, 180), photo(activity).getPhoto().getPixel(0, 0));
    }

    @Test
    public void quoteBecomesTextLayer() throws Exception {
        MainActivity activity = start(1200, 900);
        tool(activity, R.id.imgQuotes);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ListView) shadowOf(dialog).getView()).performItemClick(null, 0, 0);
        ViewGroup stickers = activity.findViewById(R.id.frame_stickers);
        assertEquals("SelectableFrameSticker", stickers.getChildAt(0).getClass().getSimpleName());
        // The quote layer's width is four fifths of the screen width: 256 px on a 320 px screen.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels * 4 / 5,
                ((FrameView) stickers.getChildAt(0)).getPhoto().getWidth());
    }

    @Test
    public void textToolSavesOnYesOnly() throws Exception {
        MainActivity activity = start(1200, 900);
        tool(activity, R.id.imgText);
        // No starts nothing; Yes saves and starts SavedActivity.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertNull(shadowOf(activity).getNextStartedActivity());
        tool(activity, R.id.imgText);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertSaved(activity);
    }

    @Test
    public void pickedFrameIsShown() throws Exception {
        MainActivity activity = start(1200, 900);
        ImageView frame = activity.findViewById(R.id.iv_frame);
        // The frame image loads on another thread, so the test waits until the ImageView holds the
        // same bitmap as the asset.
        Host.waitFor(() -> shows(frame, "frame_1.jpg"));
        tool(activity, R.id.imgFrame);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The frame picker is started for result with request code 3.
        assertEquals(3, pick.requestCode);
        FramePickerActivity picker = Robolectric.buildActivity(FramePickerActivity.class, pick.intent).setup().get();
        ((ViewGroup) picker.findViewById(R.id.ll_frame_list)).getChildAt(1).performClick();
        picker.findViewById(R.id.tv_next).performClick();
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Host.waitFor(() -> shows(frame, "frame_2.jpg"));
    }

    private static boolean shows(ImageView view, String frame) {
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap()
                .sameAs(MainActivity.loadAsset(view.getContext(), "frames/" + frame));
    }

    /**
     * Opens the image tool and taps the given source row, returning the intent started for result,
     * or null if none was started.
     */
    private static ShadowActivity.IntentForResult pickSource(MainActivity activity, int source) {
        tool(activity, R.id.imgImage);
        click(ShadowDialog.getLatestDialog().findViewById(source));
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void imageSourceReplacesThePhotoFromGalleryOrCamera() throws Exception {
        MainActivity activity = start(1200, 900);
        ShadowActivity.IntentForResult gallery = pickSource(activity, R.id.ll_gallery);
        assertEquals(0, gallery.requestCode);
        Intent content = gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());
        // With no camera app installed, choosing the camera starts nothing.
        assertNull(pickSource(activity, R.id.ll_camera));
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers an activity that handles IMAGE_CAPTURE in the DEFAULT category, so the capture
        // intent resolves and starts with request code 1.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);
        ShadowActivity.IntentForResult capture = pickSource(activity, R.id.ll_camera);
        assertEquals(1, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());

        FrameView photo = photo(activity);
        // A portrait 600x900 replacement. The photo bitmap must still match the layer's size, so
        // the new picture is fitted to the existing layer.
        Bitmap picked = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.BLUE);
        File file = new File(Environment.getExternalStorageDirectory(), "other.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(photo.getWidth() + "x" + photo.getHeight(), photo.getPhoto().getWidth() + "x" + photo.getPhoto().getHeight());
        assertEquals(Color.BLUE, photo.getPhoto().getPixel(0, 0));
        // The gallery photo was decoded from the file, so erasing picked to green proves that the
        // camera result came from the "data" extra.
        picked.eraseColor(Color.GREEN);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        assertEquals(Color.GREEN, photo.getPhoto().getPixel(0, 0));
    }

    @Test
    public void nextSaves() throws Exception {
        MainActivity activity = start(1200, 900);
        // Next saves with no dialog.
        activity.findViewById(R.id.tv_next).performClick();
        assertSaved(activity);
    }

    @Test
    public void backAsksCancelDontSaveOrSave() throws Exception {
        MainActivity activity = start(1200, 900);
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and keeps the editor open.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.iv_back).performClick();
        // iv_back opens the same dialog as the back key, and Save writes the picture before
        // leaving.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
        assertSaved(activity);
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dont_save).performClick();
        // Don't save finishes the editor without starting another activity.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tapSelectsOneLayerAndBackgroundClearsAll() throws Exception {
        MainActivity activity = start(1200, 900);
        for (int sticker = 0; sticker < 2; sticker++) {
            tool(activity, R.id.imgSticker);
            tapItem(activity, R.id.recycler_view, sticker, R.id.imgSticker);
        }
        ViewGroup stickers = activity.findViewById(R.id.frame_stickers);
        View first = stickers.getChildAt(0);
        View second = stickers.getChildAt(1);
        FrameView photo = photo(activity);
        // currentView is private, so it is read by reflection.
        Field current = MainActivity.class.getDeclaredField("currentView");
        current.setAccessible(true);
        tap(first, .5f, .5f);
        assertSame(first, current.get(activity));
        // The digits are in the order first, second, photo.
        assertEquals("100", highlights(first, second, photo));
        tap(second, .5f, .5f);
        assertSame(second, current.get(activity));
        assertEquals("010", highlights(first, second, photo));
        // The result shows this point of the second sticker is transparent, so the tap deselects
        // every layer.
        tap(second, .02f, .98f);
        assertEquals("000", highlights(first, second, photo));
        tap(photo, .5f, .5f);
        assertSame(photo, current.get(activity));
        assertEquals("001", highlights(first, second, photo));
        // Each of the three background views must clear the selection, whether a sticker or the
        // photo was selected before.
        for (int background : new int[]{R.id.mainFrame, R.id.master_frame, R.id.rl_blank_space}) {
            for (View layer : new View[]{first, photo}) {
                tap(layer, .5f, .5f);
                activity.findViewById(background).performClick();
                assertEquals("000", highlights(first, second, photo));
            }
        }
    }

    @Test
    public void memoryClassPicksDecodeWidth() throws Exception {
        // Rows of memory class, square source size and expected decoded width: class 32 halves a
        // 1700 source while 33 keeps it, and class 63 halves a 2200 source while 64 keeps it.
        int[][] cases = {{32, 1700, 850}, {33, 1700, 1700}, {63, 2200, 1100}, {64, 2200, 2200}};
        for (int[] memoryCase : cases) {
            android.app.Application app = RuntimeEnvironment.getApplication();
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(memoryCase[0]);
            // Running onCreate again lets the app pick its memory flags from the new class.
            app.onCreate();
            MainActivity activity = start(memoryCase[1], memoryCase[1]);
            tool(activity, R.id.imgEffect);
            // Effect 0 puts back the unfiltered decode, whose width is the one the flags chose,
            // rather than the screen-width copy shown at start.
            tapItem(activity, R.id.recycler_Effect, 0, R.id.img_effect);
            assertEquals(memoryCase[2], photo(activity).getPhoto().getWidth());
        }
    }
}
