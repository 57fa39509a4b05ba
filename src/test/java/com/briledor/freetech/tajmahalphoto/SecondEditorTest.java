/*
 * Exercises SecondEditorActivity's layers and tool panels under Robolectric, starting it the way
 * the frame picker does. It is given frame_1.jpg and a 1000 x 1000 picture of the single colour
 * PHOTO, which becomes layer 0 in the tagframe container. The helpers click views or panel items
 * and then drain the main looper. tap dispatches real touch events so that selection goes through
 * the editor's own handling, and shot renders a layer to a bitmap to look for the red remove box.
 * saved and crop check the hand-offs to SavedActivity and the crop screen; the crop screen and the
 * frame picker are real activities built from the editor's requests, with their results fed back
 * through receiveResult.
 */
package com.briledor.freetech.tajmahalphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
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

import com.briledor.freetech.tajmahalphoto.activity.FramePickerActivity;
import com.briledor.freetech.tajmahalphoto.activity.SavedActivity;
import com.briledor.freetech.tajmahalphoto.activity.SecondEditorActivity;
import com.briledor.freetech.tajmahalphoto.ui.SelectableItem;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The second editor as the frame picker starts it, on a picture of one colour; the ad step calls
 * back at once.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondEditorTest {

    /**
     * A single flat colour, so any pixel of an unchanged layer must equal it exactly.
     */
    private static final int PHOTO = Color.rgb(100, 150, 200);
    private SecondEditorActivity editor;

    /**
     * Writes a PNG of PHOTO, width x 1000, to external storage. PNG is lossless, so the colour
     * stays exact.
     */
    private static File picture(String name, int width) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, 1000, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondEditorActivity.class);
        intent.putExtra("master_frame", "frame_1.jpg");
        intent.putExtra("uri", Uri.fromFile(picture("in.png", 1000)));
        // setup runs create, start and resume, and the idle that follows lets posted layout and
        // loading work finish.
        editor = Robolectric.buildActivity(SecondEditorActivity.class, intent).setup().get();
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so work posted by a click is done before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    private ViewGroup layers() {
        return editor.findViewById(R.id.tagframe);
    }

    private SelectableItem layer(int index) {
        // tagframe's children are the layers in stacking order, and index 0 is the photo.
        return (SelectableItem) layers().getChildAt(index);
    }

    /** The user taps the item at this position of an open panel. */
    private void pick(int listId, int position) {
        RecyclerView list = editor.findViewById(listId);
        // A RecyclerView creates holders only for visible rows, so the list is scrolled first;
        // otherwise findViewHolderForAdapterPosition could return null.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static Bitmap shot(View view) {
        // Draws the view at its laid-out size, so the view must already be measured and laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Highlighted: the red remove box shows in the top right corner. */
    private static boolean lit(View layer) {
        // Tests the pixel 2 in from the top right corner.
        return shot(layer).getPixel(layer.getWidth() - 2, 2) == Color.RED;
    }

    /** A finger goes down and up at (x, y) of the view, dispatched to its window. */
    private static void tap(View view, int x, int y) {
        int[] at = new int[2];
        // The event goes to the root view, so the coordinates are offset by the view's position in
        // the window.
        view.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // downTime, eventTime and metaState are all 0; only the action and the coordinates
            // vary.
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + x, at[1] + y, 0));
        }
        idle();
    }

    /** SavedActivity was started with a readable PNG under external storage/directory_name. */
    private Bitmap saved() throws Exception {
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(SavedActivity.class.getName(), next.getComponent().getClassName());
        // The editor passes the saved file's absolute path in "path".
        File file = new File(next.getStringExtra("path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.directory_name)),
                file.getParentFile());
        try (FileInputStream in = new FileInputStream(file)) {
            Bitmap picture = BitmapFactory.decodeStream(in);
            assertNotNull(picture);
            return picture;
        }
    }

    /** The crop screen the editor started crops and hands its result back. */
    private void crop() {
        IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(203, request.requestCode);
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        // The crop screen's button is reached by position: the second child of the second child of
        // the content root.
        ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
        // The crop screen's result code and data go back to the editor unchanged.
        shadowOf(editor).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
        Bitmap added = layer(layers().getChildCount() - 1).getPhoto();
        // The newest layer's longer side is 150 pixels for both sources used here, 1000 x 1000 and
        // 600 x 1000.
        assertEquals(150, Math.max(added.getWidth(), added.getHeight()));
    }

    @Test
    public void stickerTapAddsItAsALayerAndClosesThePanel() throws Exception {
        open();
        click(R.id.imgSticker);
        // Picks sticker 3; the new layer's bitmap must match stickers/3.png.
        pick(R.id.recycler_view, 3);
        assertEquals(2, layers().getChildCount());
        assertTrue(layer(1).getPhoto().sameAs(BitmapFactory.decodeStream(editor.getAssets().open("stickers/3.png"))));
        // Picking a sticker also closes the panel.
        assertEquals(View.GONE, editor.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void effectGoesToTheSelectedLayerAndWithoutOneToAToast() throws Exception {
        open();
        SelectableItem photo = layer(0);
        Bitmap original = photo.getPhoto();
        click(R.id.imgEffect);
        // Runs from 16 down to 0 and resets the photo before each pick, so every effect starts
        // from the original; only effect 0 leaves it unchanged.
        for (int i = 16; i >= 0; i--) {
            photo.setPhoto(original);
            pick(R.id.recycler_Effect, i);
            assertEquals("effect " + i, i == 0, photo.getPhoto().sameAs(original));
        }
        pick(R.id.recycler_Effect, 2);
        // Effect 2 turns PHOTO, (100, 150, 200), into (72, 172, 255).
        assertEquals(Color.rgb(72, 172, 255), layer(0).getPhoto().getPixel(5, 5));
        // Tapping the master frame leaves no layer selected, so the next effect only shows a toast
        // and layer 0 keeps its colour.
        click(R.id.master_frame);
        click(R.id.imgEffect);
        pick(R.id.recycler_Effect, 5);
        assertEquals("Select any sticker to apply effect", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.rgb(72, 172, 255), layer(0).getPhoto().getPixel(5, 5));
    }

    @Test
    public void maskLetsTheSelectedLayerShowOnlyThroughTheShape() throws Exception {
        open();
        SelectableItem photo = layer(0);
        // A point a tenth of the way in from the top left corner.
        int edge = photo.getWidth() / 10;
        assertEquals(PHOTO, shot(photo).getPixel(edge, edge));
        click(R.id.imgMask);
        pick(R.id.recycler_masks, 1);
        Bitmap masked = shot(photo);
        // After mask 1 that point is fully transparent, while the centre still shows PHOTO.
        assertEquals(0, Color.alpha(masked.getPixel(edge, edge)));
        assertEquals(PHOTO, masked.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
    }

    @Test
    public void tappedQuoteBecomesALayer() throws Exception {
        open();
        click(R.id.imgQuotes);
        AlertDialog quotes = ShadowAlertDialog.getLatestAlertDialog();
        ((ListView) shadowOf(quotes).getView()).performItemClick(null, 2, 2);
        idle();
        // Clicking the third quote closes the dialog and adds one layer.
        assertFalse(quotes.isShowing());
        assertEquals(2, layers().getChildCount());
    }

    @Test
    public void textToolsYesSavesNoDoesNot() throws Exception {
        open();
        click(R.id.imgText);
        // Answering no starts nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(editor).getNextStartedActivity());
        click(R.id.imgText);
        // Answering yes saves and starts SavedActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        saved();
    }

    @Test
    public void pickedFrameShows() throws Exception {
        open();
        click(R.id.imgFrame);
        IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        // The editor asks the picker for a frame in pick mode, with request code 3.
        assertEquals(3, request.requestCode);
        assertEquals("pick", request.intent.getStringExtra("MODE"));
        FramePickerActivity picker = Robolectric.buildActivity(FramePickerActivity.class, request.intent).setup().get();
        View thumb = ((ViewGroup) picker.findViewById(R.id.ll_frame_list)).getChildAt(2);
        thumb.performClick();
        picker.findViewById(R.id.tv_next).performClick();
        shadowOf(editor).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The thumbnail's tag holds the frame's file name under frames.
        Bitmap frame = BitmapFactory.decodeStream(editor.getAssets().open("frames/" + thumb.getTag()));
        ImageView shown = editor.findViewById(R.id.iv_frame);
        // The frame loads asynchronously.
        Host.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(frame));
    }

    @Test
    public void galleryOrCameraPictureBecomesACroppedLayer() throws Exception {
        open();
        click(R.id.imgImage);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_gallery).performClick();
        IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(2, gallery.requestCode);
        // The gallery request is a chooser wrapping GET_CONTENT, with request code 2.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("g.png", 1000))));
        crop();

        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // Registers an activity that answers IMAGE_CAPTURE with the DEFAULT category, so the
        // capture intent resolves on the shadow package manager.
        shadowOf(editor.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(editor.getPackageManager()).addIntentFilterForActivity(camera, filter);
        click(R.id.imgImage);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_camera).performClick();
        IntentForResult capture = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(1, capture.requestCode);
        // The editor names /sdcard/photo.jpg as the output file, and the test writes a 600-wide
        // picture there before answering.
        assertEquals("/sdcard/photo.jpg", ((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        picture("photo.jpg", 600);
        // The camera returns no data, so the editor must take the picture from the file it named.
        shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_OK, null);
        crop();
        // The photo plus one layer from each source.
        assertEquals(3, layers().getChildCount());
    }

    @Test
    public void tapSelectsOneLayerBackgroundClearsRemoveBoxRemoves() throws Exception {
        open();
        SelectableItem photo = layer(0);
        // The point (300, 100) lies inside the photo layer and away from its top right corner.
        tap(photo, 300, 100);
        assertTrue(lit(photo));
        click(R.id.imgSticker);
        pick(R.id.recycler_view, 0);
        SelectableItem sticker = layer(1);
        // Adding a sticker leaves no layer lit.
        assertFalse(lit(photo) || lit(sticker));
        tap(photo, 300, 100);
        assertTrue(lit(photo) && !lit(sticker));
        tap(sticker, 100, 100);
        assertTrue(!lit(photo) && lit(sticker));
        // A tap at the sticker's very corner selects nothing and clears the highlight.
        tap(sticker, 1, 1);
        assertTrue(!lit(photo) && !lit(sticker));

        tap(photo, 300, 100);
        // Tapping the top right corner of the lit layer hits its remove box and deletes the layer,
        // so the sticker moves to index 0.
        tap(photo, photo.getWidth() - 5, 5);
        assertEquals(1, layers().getChildCount());
        assertSame(sticker, layer(0));
        // Reads the editor's private layers list by reflection, to check the removed layer is gone
        // from it as well as from the view.
        Field layers = SecondEditorActivity.class.getDeclaredField("layers");
        layers.setAccessible(true);
        assertFalse(((List<?>) layers.get(editor)).contains(photo));
        // The selected layer was removed, so no layer is selected and the filter only shows the
        // toast.
        editor.applyFilter(2, null, true);
        assertEquals("Select any sticker to apply effect", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextSavesWithoutTheHighlight() throws Exception {
        open();
        SelectableItem photo = layer(0);
        tap(photo, 300, 100);
        click(R.id.tv_next);
        // The photo is lit before Next, yet the saved picture shows PHOTO where the red box would
        // be.
        assertEquals(PHOTO, saved().getPixel(photo.getWidth() - 12, 12));
    }

    @Test
    public void backAsksCancelKeepsDontSaveFinishesSaveSaves() throws Exception {
        open();
        // Back opens a dialog; Cancel closes it and keeps the editor open.
        editor.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btn_cancel).performClick();
        assertFalse(ask.isShowing() || editor.isFinishing());
        editor.onBackPressed();
        // Don't save finishes the editor without starting anything.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dont_save).performClick();
        assertTrue(editor.isFinishing());
        assertNull(shadowOf(editor).getNextStartedActivity());

        // A second editor covers the Save path, which saves and starts SavedActivity.
        open();
        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
        idle();
        saved();
    }
}
