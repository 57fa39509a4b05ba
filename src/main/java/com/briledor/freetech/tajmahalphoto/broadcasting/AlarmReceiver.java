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
import android.support.v4.app.w;
import android.support.v4.app.x;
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

        String message = "<font color='" + context.getResources().getColor(R.color.app_theme_color) + "' size=1>" + "Beautiful " + context.getString(R.string.app_name) + " with " + "<br><b>Stickers, Effects, Quotes, Text, Shapes,... </b></font>";
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        w dBuilder = new w(this.context);
        x bigText = new x();
        Intent notificationIntent = new Intent(this.context, MainMenuActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        bigText.a(Html.fromHtml(message));
        RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.custom_notification);
        RemoteViews remoteSmallViews = new RemoteViews(this.context.getPackageName(), R.layout.custom_notification_small);
        remoteViews.setTextColor(R.id.tv_message, Color.BLACK);
        remoteViews.setTextViewText(R.id.tv_message, Html.fromHtml(message));
        remoteSmallViews.setTextColor(R.id.tv_small_message, Color.BLACK);
        remoteSmallViews.setTextViewText(R.id.tv_small_message, Html.fromHtml("<font color='" + this.context.getResources().getColor(R.color.app_theme_color) + "' size=1>" + "Beautiful " + this.context.getString(R.string.app_name) + " with " + "<b>Stickers, Effects, Quotes, Text, Shapes,... </b></font>"));

        Notification notification = dBuilder.a(R.mipmap.ic_launcher).b(this.context.getString(R.string.app_name)).a(0L).a(true).a(remoteSmallViews).b(remoteViews).a(this.context.getString(R.string.app_name)).a(contentIntent).a(soundUri).a(bigText).a(parseTimestamp(String.valueOf(System.currentTimeMillis()))).a(R.drawable.menu_frame_icon).a();

        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(101, notification);
    }

    private static long parseTimestamp(String s) {
        try {
            return new Date(Long.parseLong(s)).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
