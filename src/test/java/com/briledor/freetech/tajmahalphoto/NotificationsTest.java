/*
 * Checks the notifications that the app's two alarms post. Each test starts the local ad-settings
 * server on the stub.port property, or 18089 when that is unset, and stops it afterwards. The
 * first test feeds a settings response to ServerResponseReceiver, fires every alarm it scheduled
 * and reads the posted notifications by id from the shadow NotificationManager. The second sends
 * the cross-notification broadcast with nothing stored and expects no notification 102.
 */
package com.briledor.freetech.tajmahalphoto;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.briledor.freetech.tajmahalphoto.activity.MainMenuActivity;
import com.briledor.freetech.tajmahalphoto.ads.ServerResponseReceiver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void startStandIn() throws Exception {
        server = adsettings.AdSettingsServer.start(Integer.getInteger("stub.port", 18089));
    }

    @After
    public void stopStandIn() {
        server.stop(0);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The settings response as the main menu hands it on; its receiver schedules both alarms. */
    private void receiveSettings() throws Exception {
        // The action and the "response" extra match the broadcast the main menu sends. The JSON is
        // read from a file relative to the working directory.
        Intent response = new Intent(app.getPackageName() + ".settings.broadcast");
        response.putExtra("response", new String(Files.readAllBytes(Paths.get("stubs/adsettings/settings.json"))));
        new ServerResponseReceiver().onReceive(app, response);
    }

    @Test
    public void bothScheduledAlarmsPostTheirNotifications() throws Exception {
        receiveSettings();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Sends each scheduled PendingIntent now instead of waiting out its interval.
            alarm.operation.send();
        }
        // Runs the broadcasts queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Notification 102 needs further asynchronous work after its broadcast, so the test waits
        // for it before reading either notification.
        Host.waitFor(() -> notifications().getNotification(102) != null);

        Notification alarm = notifications().getNotification(101);
        assertEquals(app.getString(R.string.app_name), alarm.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Both the expanded and the collapsed views use the app's custom layouts.
        assertEquals(R.layout.custom_notification, alarm.bigContentView.getLayoutId());
        assertEquals(R.layout.custom_notification_small, alarm.contentView.getLayoutId());
        Intent opens = shadowOf(alarm.contentIntent).getSavedIntent();
        assertEquals(MainMenuActivity.class.getName(), opens.getComponent().getClassName());

        Notification cross = notifications().getNotification(102);
        String title = cross.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
        Intent store = shadowOf(cross.contentIntent).getSavedIntent();
        // The notification opens the market page of one of the promoted apps, whose packages start
        // with com.example.app.
        assertEquals(true, store.getData().toString().startsWith("market://details?id=com.example.app"));
        assertEquals(true, title.startsWith("App "));
        // Inflates the expanded view into a throwaway parent so the banner image can be read; the
        // test expects a bitmap 512 pixels wide.
        ImageView banner = cross.bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.iv_large_preview);
        assertEquals(512, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void crossNotificationWithNoPromotedAppsPostsNothing() throws Exception {
        // An explicit broadcast to the receiver while the ad database is empty.
        app.sendBroadcast(new Intent(app, com.briledor.freetech.tajmahalphoto.broadcasting.CrossNotification.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications().getNotification(102));
    }
}
