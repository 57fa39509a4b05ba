/*
 * Robolectric tests that reach the gallery and share screens by clicking through from the main
 * menu. Before each test, the local ad-settings HTTP server starts, camera and storage permissions
 * are granted, and the main menu is built; setup then waits for its ad data. The server stops
 * after each test. Pictures are written as PNG files into the folder the gallery lists. Each
 * started intent is read back from the shadow activity and used to build the next screen.
 */
package com.briledor.freetech.tajmahalphoto;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briledor.freetech.tajmahalphoto.activity.MainMenuActivity;
import com.briledor.freetech.tajmahalphoto.activity.MyGalleryActivity;
import com.briledor.freetech.tajmahalphoto.activity.SavedActivity;
import com.briledor.freetech.tajmahalphoto.ads.AdDatabase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My gallery and the share screen, from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndGalleryTest {

    /**
     * Started before each test and stopped after it, which frees the port for the next test's
     * server.
     */
    private HttpServer server;
    private Activity menu;

    @Before
    public void startMenu() throws Exception {
        server = adsettings.AdSettingsServer.start(Integer.getInteger("stub.port"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // The screens under test show ads read from AdDatabase, so setup goes on only once it
        // holds at least one ad.
        Host.waitFor(() -> new AdDatabase(menu).countAds() > 0);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void myGalleryListsSavedPicturesAndOpensOne() throws Exception {
        // With no saved pictures the grid has zero items, and the back button finishes the screen.
        Activity empty = openGallery();
        assertEquals(0, ((GridView) empty.findViewById(R.id.grid_images)).getCount());
        empty.findViewById(R.id.iv_back).performClick();
        assertTrue(empty.isFinishing());

        save("one.png");
        save("two.png");
        Activity gallery = openGallery();
        GridView grid = gallery.findViewById(R.id.grid_images);
        // The cells and their images appear only after layout, so the test waits until both cells
        // exist and the second one has a drawable.
        Host.waitFor(() -> grid.getChildCount() == 2
                && ((ImageView) grid.getChildAt(1).findViewById(R.id.img_image)).getDrawable() != null);
        // Each cell is 100 dp tall: at density 1.0 that is 100 px, and at 1.5 it is 150 px.
        int row = Math.round(100 * gallery.getResources().getDisplayMetrics().density);
        assertEquals(row, grid.getChildAt(0).getHeight());
        assertEquals(row, grid.getChildAt(1).getHeight());
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(SavedActivity.class.getName(), share.getComponent().getClassName());
        // Grid items are File objects, and the share screen gets the tapped file's absolute path
        // as the "path" extra.
        assertEquals(((File) grid.getItemAtPosition(1)).getAbsolutePath(), share.getStringExtra("path"));
    }

    @Test
    public void shareScreenSendsThePictureToTheApps() throws Exception {
        File saved = save("saved.png");
        GridView grid = openGallery().findViewById(R.id.grid_images);
        // The position alone picks the file, so no cell view is passed.
        grid.performItemClick(null, 0, 0);
        Activity share = Robolectric.buildActivity(SavedActivity.class,
                shadowOf((Activity) grid.getContext()).getNextStartedActivity()).setup().get();
        ImageView preview = share.findViewById(R.id.iv_preview);
        Host.waitFor(() -> preview.getDrawable() != null);
        // The preview keeps the full 120 px width of the bitmap written by save().
        assertEquals(120, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        assertEquals("Share Photo", ((TextView) share.findViewById(R.id.tv_title)).getText().toString());
        LinearLayout ads = share.findViewById(R.id.ll_ads);
        assertEquals(3, ads.getChildCount());
        assertEquals("App One", ((TextView) ads.getChildAt(0).findViewById(R.id.tv_app_name)).getText().toString());
        // The banner is an AdView whose loadAd sets its text to "Ad " plus its placement id, here
        // fb-square-1.
        assertEquals("Ad fb-square-1", ((TextView) ((LinearLayout) share.findViewById(R.id.ll_banner)).getChildAt(0)).getText().toString());

        share.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, and that intent's EXTRA_STREAM is the file Uri of the
        // saved picture.
        assertEquals(Uri.fromFile(saved), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getParcelableExtra(Intent.EXTRA_STREAM));
        // a device finds no app unless one is installed: WhatsApp is
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(share.getPackageManager()).addActivityIfNotPresent(whatsapp);
        shadowOf(share.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
        share.findViewById(R.id.iv_facebook).performClick();
        // No registered activity matches this button's intent, so the screen shows a toast instead
        // of starting one.
        assertEquals("Facebook app not found", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.iv_whatsapp).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(Uri.fromFile(saved), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        share.findViewById(R.id.iv_back).performClick();
        assertTrue(share.isFinishing());
    }

    /**
     * Clicks the menu's gallery button, checks that the started intent targets MyGalleryActivity,
     * and builds that activity from the same intent through create, start and resume.
     */
    private Activity openGallery() {
        menu.findViewById(R.id.iv_my_galley).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(MyGalleryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MyGalleryActivity.class, intent).setup().get();
    }

    private File save(String name) throws Exception {
        // The gallery lists this folder under external storage, as the counts of zero and then two
        // show.
        File file = new File(Environment.getExternalStorageDirectory(), "TajMahalPhotoFrames/" + name);
        // The folder may not exist yet, and FileOutputStream would fail without it.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 120 by 90 PNG; the share test checks that 120 width in the preview.
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
