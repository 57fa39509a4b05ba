/*
 * Posts a fixed promotional notification for this app each time its repeating alarm fires. It has
 * a short and an expanded custom layout, both carrying HTML-styled text, and a tap opens
 * MainMenuActivity.
 */
package com.briledor.freetech.tajmahalphoto.broadcasting;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.widget.RemoteViews;

import com.briledor.freetech.tajmahalphoto.R;
import com.briledor.freetech.tajmahalphoto.activity.MainMenuActivity;

import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {

    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        // The expanded text breaks the line before the feature list; the collapsed text built
        // below keeps it on one line.
        String message = "<font color='" + context.getResources().getColor(R.color.app_theme_color) + "' size=1>" + "Beautiful " + context.getString(R.string.app_name) + " with " + "<br><b>Stickers, Effects, Quotes, Text, Shapes,... </b></font>";
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder dBuilder = new NotificationCompat.Builder(this.context);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        Intent notificationIntent = new Intent(this.context, MainMenuActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT swaps in a fresh PendingIntent on every alarm. CLEAR_TOP with
        // SINGLE_TOP clears activities above an existing MainMenuActivity and reuses that
        // instance.
        PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        bigText.bigText(Html.fromHtml(message));
        RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.custom_notification);
        RemoteViews remoteSmallViews = new RemoteViews(this.context.getPackageName(), R.layout.custom_notification_small);
        remoteViews.setTextColor(R.id.tv_message, Color.BLACK);
        remoteViews.setTextViewText(R.id.tv_message, Html.fromHtml(message));
        remoteSmallViews.setTextColor(R.id.tv_small_message, Color.BLACK);
        remoteSmallViews.setTextViewText(R.id.tv_small_message, Html.fromHtml("<font color='" + this.context.getResources().getColor(R.color.app_theme_color) + "' size=1>" + "Beautiful " + this.context.getString(R.string.app_name) + " with " + "<b>Stickers, Effects, Quotes, Text, Shapes,... </b></font>"));

        // Builder setters overwrite earlier calls, so the later setWhen (current time) and
        // setSmallIcon (menu_frame_icon) are the ones that take effect.
        Notification notification = dBuilder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(this.context.getString(R.string.app_name)).setWhen(0L).setAutoCancel(true).setContent(remoteSmallViews).setCustomBigContentView(remoteViews).setContentText(this.context.getString(R.string.app_name)).setContentIntent(contentIntent).setSound(soundUri).setStyle(bigText).setWhen(parseTimestamp(String.valueOf(System.currentTimeMillis()))).setSmallIcon(R.drawable.menu_frame_icon).build();

        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id makes each alarm replace the previous notification rather than add another.
        notificationManager.notify(101, notification);
    }

    /**
     * Turns a decimal millisecond string into a long, yielding 0 for text that is not a number;
     * here it always receives the current time.
     */
    private static long parseTimestamp(String s) {
        try {
            return new Date(Long.parseLong(s)).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
