/*
 * Drives the main menu activity under Robolectric and checks what it leaves behind: values in
 * Prefs, rows in AdDatabase, repeating alarms in the shadow AlarmManager, toasts, and the intents
 * it starts. Tests that need fetched ad settings start a local HTTP server on the port from the
 * stub.port system property and stop it in stopStandIn; the others run with no server, so the
 * menu's fetch cannot reach one. startMenu grants every permission first so the menu never stops
 * to ask, while the first-launch test builds the activity without granting. Prefs and AdDatabase
 * wrap the same Robolectric application, so they read what the activity and receiver wrote.
 */
package com.briledor.freetech.tajmahalphoto;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.briledor.freetech.tajmahalphoto.activity.ExitActivity;
import com.briledor.freetech.tajmahalphoto.activity.MainMenuActivity;
import com.briledor.freetech.tajmahalphoto.ads.AdDatabase;
import com.briledor.freetech.tajmahalphoto.ads.Prefs;
import com.briledor.freetech.tajmahalphoto.ads.ServerResponseReceiver;
import com.briledor.freetech.tajmahalphoto.model.AdItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main menu from the app's start: first launch, the ad-settings fetch through the stand-in and
 * ServerResponseReceiver, More apps / Share app / Rate app, Gallery, and Back to the exit screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * The three permissions the menu requests on first launch, in the order the test expects them
     * in the request.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Prefix of a store page link; the app's own package or a promoted app's package is appended.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    /**
     * Expected toString of alarms(): each receiver's short class name mapped to its repeat
     * interval in minutes, in TreeMap key order.
     */
    private static final String ALARMS = "{.broadcasting.AlarmReceiver=180, .broadcasting.CrossNotification=120}";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Prefs prefs = new Prefs(app);
    private final AdDatabase database = new AdDatabase(app);
    /**
     * Set only by tests that start the ad-settings server; it stays null otherwise, which is why
     * the teardown checks it.
     */
    private HttpServer server;

    @After
    public void stopStandIn() {
        if (server != null) {
            // Stops with no delay, so the port is free for the next test.
            server.stop(0);
        }
    }

    private MainMenuActivity startMenu() {
        // Granting before setup means the menu sees every permission held and goes straight on
        // rather than asking.
        shadowOf(app).grantPermissions(PERMISSIONS);
        return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
    }

    private static Intent next(android.app.Activity activity) {
        // Pops the oldest activity intent the shadow recorded, so successive calls read successive
        // launches.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Scheduled repeating alarms: receiver class name to interval in minutes. */
    private Map<String, Long> alarms() {
        // Keys are short class names such as ".broadcasting.AlarmReceiver". Dividing the interval
        // by 60000 turns milliseconds into minutes, so 10800000 becomes 180. Duplicate names keep
        // the first alarm, and TreeMap sorts the keys so the toString comparison does not depend
        // on scheduling order.
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream().collect(Collectors.toMap(
                alarm -> shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName(),
                alarm -> alarm.interval / 60000, (a, b) -> a, TreeMap::new));
    }

    @Test
    public void firstLaunchWritesDefaultsAndClosesWhenPermissionIsDenied() {
        // Built without granting, so the menu writes its default settings and asks for the
        // permissions.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        assertEquals("F", prefs.getString("type"));
        assertEquals(15, prefs.getInt("tools"));
        ShadowActivity.PermissionsRequest asked = shadowOf(menu).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);
        // A single denial among the three results is enough for the toast and for the menu to
        // finish.
        menu.onRequestPermissionsResult(asked.requestCode, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Please grant permission to use this app.", ShadowToast.getTextOfLatestToast());
        assertTrue(menu.isFinishing());
        // A second menu gets empty arrays, as when the permission request is interrupted, and must
        // also finish.
        MainMenuActivity interrupted = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        interrupted.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        assertTrue(interrupted.isFinishing());
    }

    @Test
    public void grantShowsBothBannersAndStoresTheFetchedSettings() throws Exception {
        server = adsettings.AdSettingsServer.start(Integer.getInteger("stub.port"));
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        shadowOf(app).grantPermissions(PERMISSIONS);
        // new int[3] holds three zeros, and PERMISSION_GRANTED is 0, so this reports every
        // permission granted.
        menu.onRequestPermissionsResult(shadowOf(menu).getLastRequestedPermission().requestCode, PERMISSIONS, new int[3]);
        // Each banner container holds exactly one ad view once the permissions are granted.
        assertEquals(1, ((ViewGroup) menu.findViewById(R.id.llBannerLarge)).getChildCount());
        assertEquals(1, ((ViewGroup) menu.findViewById(R.id.ll_banner)).getChildCount());
        // The fetch completes off the test thread, so the test waits until the database has rows
        // before checking the stored settings.
        Host.waitFor(() -> database.countAds() > 0);
        // These values come from the server's response and replace the first-launch default of 15
        // for tools.
        assertEquals(3, prefs.getInt("tools"));
        assertEquals(7, prefs.getInt("appCode"));
        assertEquals("mob-banner-1", prefs.getString("mob_banner"));
        assertEquals(3, database.countAds());
        assertEquals(Arrays.asList("App One", "App Two", "App Three"),
                database.getAllAds().stream().map(ad -> ad.name).collect(Collectors.toList()));
        // The response schedules one AlarmReceiver alarm and one CrossNotification alarm at the
        // intervals in ALARMS.
        assertEquals(ALARMS, alarms().toString());
    }

    @Test
    public void standInDownStoresTheFallbackAndMissingIdsOrAppsResetAppCode() throws Exception {
        // One saved promoted app and a full set of settings, so nothing on the first start should
        // reset appCode.
        AdItem item = new AdItem();
        item.name = "App One";
        item.packageName = "com.example.appone";
        database.saveAds(Collections.singletonList(item));
        prefs.putString("type", "A");
        prefs.putInt("appCode", 7);
        prefs.putString("fb_banner", "fb");
        prefs.putString("mob_banner", "mb");
        startMenu();
        // appCode survives because a promoted app and a non-empty mob_banner are both present.
        assertEquals(7, prefs.getInt("appCode"));
        // With no server running, the fetch falls back: tools becomes 20, type returns to F and
        // menu to 2. The test waits because this happens asynchronously.
        Host.waitFor(() -> prefs.getInt("tools") == 20);
        assertEquals("F", prefs.getString("type"));
        assertEquals(2, prefs.getInt("menu"));

        // An empty mob_banner on its own resets appCode to 0.
        prefs.putString("mob_banner", "");
        startMenu();
        assertEquals(0, prefs.getInt("appCode"));
        prefs.putString("mob_banner", "mb");
        prefs.putInt("appCode", 7);
        // With mob_banner restored and appCode back at 7, an empty ad table also resets appCode to
        // 0.
        database.saveAds(Collections.emptyList());
        startMenu();
        assertEquals(0, prefs.getInt("appCode"));
    }

    @Test
    public void receiverWithoutTypeWithZeroDurationsAndWithBadJson() {
        // Calls the receiver directly with a prepared "response" extra, without starting the menu.
        ServerResponseReceiver receiver = new ServerResponseReceiver();
        prefs.putInt("appCode", 7);
        // A response with no type key stores its other keys, leaves type empty and schedules no
        // alarms.
        receiver.onReceive(app, new Intent().putExtra("response", "{\"fb_inter\": \"fi\"}"));
        assertEquals("", prefs.getString("type"));
        assertEquals("fi", prefs.getString("fb_inter"));
        assertTrue(alarms().isEmpty());
        // With a type present, zero notification and cross_notification durations still schedule
        // both alarms at the intervals in ALARMS, and appCode is left alone.
        receiver.onReceive(app, new Intent().putExtra("response", "{\"type\": \"A\", \"menu\": 1, \"frame\": 1, \"tools\": 1,"
                + " \"save\": 1, \"share\": 1, \"exit\": 1, \"notification\": 0, \"cross_notification\": 0}"));
        assertEquals("A", prefs.getString("type"));
        assertEquals(7, prefs.getInt("appCode"));
        assertEquals(ALARMS, alarms().toString());
        // Unparseable JSON resets appCode to 0.
        receiver.onReceive(app, new Intent().putExtra("response", "not json"));
        assertEquals(0, prefs.getInt("appCode"));
    }

    @Test
    public void moreAppsShareAppAndRateAppSendTheirIntents() {
        MainMenuActivity menu = startMenu();
        menu.findViewById(R.id.iv_more_apps).performClick();
        // Robolectric does not check by default that an intent resolves, so the market search link
        // is recorded as started.
        assertEquals("market://search?q=pub:Sample+Studio", next(menu).getDataString());
        menu.findViewById(R.id.iv_share_app).performClick();
        // Share starts a chooser, and the SEND intent travels as its EXTRA_INTENT.
        Intent share = next(menu).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is a line of text, a newline, and the app's own store page link.
        assertEquals("Create beautiful frames \n" + STORE + app.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
        menu.findViewById(R.id.iv_rate_app).performClick();
        assertEquals(STORE + app.getPackageName(), next(menu).getDataString());

        // no store app on the device: More apps opens the store's web page
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Sample+Studio"));
        // Registers a browser that resolves only the web search link.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // market link fails and the menu falls back to the web link.
        shadowOf(app).checkActivities(true);
        menu.findViewById(R.id.iv_more_apps).performClick();
        assertEquals(web.getDataString(), next(menu).getDataString());
    }

    @Test
    public void galleryOpensThePickerOnEveryPressAroundTheInterstitial() {
        MainMenuActivity menu = startMenu();
        // Two presses in a row must each start the image picker with request code 2.
        for (int press = 0; press < 2; press++) {
            menu.findViewById(R.id.iv_gallery).performClick();
            ShadowActivity.IntentForResult picker = shadowOf(menu).getNextStartedActivityForResult();
            assertEquals(2, picker.requestCode);
            assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
            assertEquals("image/*", picker.intent.getType());
        }
        // After two presses the menu counter reads 3.
        assertEquals(3, prefs.getInt("count_menu"));
    }

    @Test
    public void backOpensTheExitScreenWithThePromotedApps() throws Exception {
        // The server supplies the promoted apps that the exit screen lists.
        server = adsettings.AdSettingsServer.start(Integer.getInteger("stub.port"));
        MainMenuActivity menu = startMenu();
        // The promoted apps must be stored before Back is pressed.
        Host.waitFor(() -> database.countAds() > 0);
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
        // The intent the menu sent on Back is replayed to build the exit screen.
        Intent exitIntent = next(menu);
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, exitIntent).setup().get();
        GridView grid = exit.findViewById(R.id.grid_view);
        // One grid cell for each of the three stored promoted apps.
        assertEquals(3, grid.getChildCount());
        // Icons load asynchronously, so the test waits until all three cells have a drawable.
        Host.waitFor(() -> Arrays.asList(0, 1, 2).stream().allMatch(i -> icon(grid, i).getDrawable() != null));
        assertEquals("App Two", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_app_name)).getText().toString());
        // Tapping the second app's icon opens that app's store page.
        icon(grid, 1).performClick();
        assertEquals(STORE + "com.example.apptwo", next(exit).getDataString());

        // Back alone does not close the exit screen.
        exit.onBackPressed();
        assertFalse(exit.isFinishing());
        // No returns to the main menu and finishes the exit screen.
        exit.findViewById(R.id.btn_no).performClick();
        assertEquals(MainMenuActivity.class.getName(), next(exit).getComponent().getClassName());
        assertTrue(exit.isFinishing());
        // A fresh exit screen is built from the same intent because the first one is finishing;
        // its Exit button finishes it.
        ExitActivity again = Robolectric.buildActivity(ExitActivity.class, exitIntent).setup().get();
        again.findViewById(R.id.btn_exit).performClick();
        assertTrue(again.isFinishing());
    }

    private static ImageView icon(GridView grid, int position) {
        // Looks up the icon view inside the grid's child at this index. All three cells are on
        // screen, so the index equals the adapter position.
        return grid.getChildAt(position).findViewById(R.id.iv_app_icon);
    }
}
