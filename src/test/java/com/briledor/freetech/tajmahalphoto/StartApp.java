/*
 * Starts the app's main menu under Robolectric against the local ad-settings server and saves a
 * picture of its window as a PNG. The server starts first and is stopped in the finally block even
 * when a step fails. Permissions are granted before the menu is built, and the window is drawn
 * only after the ad database holds an ad.
 */
package com.briledor.freetech.tajmahalphoto;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.briledor.freetech.tajmahalphoto.activity.MainMenuActivity;
import com.briledor.freetech.tajmahalphoto.ads.AdDatabase;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README: mvn -q test -Dtest=StartApp): the ad-settings stand-in runs, the user
 * grants the permissions, the launcher screen starts and its window is written to
 * target/main_menu.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The port comes from the system property stub.port, or 18089 when it is unset.
        HttpServer server = adsettings.AdSettingsServer.start(Integer.getInteger("stub.port", 18089));
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
            AdDatabase ads = new AdDatabase(menu);
            // The menu's ads come from this database, so drawing waits until it is filled.
            Host.waitFor(() -> ads.countAds() > 0);
            View window = menu.getWindow().getDecorView();
            // The decor view's size after setup sets the bitmap size, one ARGB pixel per view
            // pixel.
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            // A relative path, so it resolves against the working directory.
            File file = new File("target/main_menu.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("main menu written to " + file.getAbsolutePath());
        } finally {
            server.stop(0);
        }
    }
}
