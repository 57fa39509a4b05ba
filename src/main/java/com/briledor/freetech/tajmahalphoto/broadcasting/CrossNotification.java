package com.briledor.freetech.tajmahalphoto.broadcasting;

import android.app.Notification;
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
import com.briledor.freetech.tajmahalphoto.ads.AdDatabase;
import com.briledor.freetech.tajmahalphoto.model.AdItem;
import com.squareup.picasso.Picasso;

import java.util.Date;

public class CrossNotification extends BroadcastReceiver {

    private Context context;
    private AdItem ad;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        ad = new AdDatabase(context).getRandomAd();
        if (ad != null) {
            String message = "<font color='" + context.getResources().getColor(R.color.app_theme_color) + "' size=1>" + "Beautiful " + ad.name + " with " + "<br><b>HD wallpapers, Stickers, Effects, Quotes, Text, Shapes,... </b></font>";
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder dBuilder = new NotificationCompat.Builder(this.context);
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ad.packageName));
            // FLAG_CANCEL_CURRENT cancels the tap intent of any earlier cross notification and
            // creates a new one for this package.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
            bigText.bigText(Html.fromHtml(message));
            RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.custom_cross_notification_large);
            remoteViews.setTextColor(R.id.tv_message, Color.BLACK);
            remoteViews.setTextViewText(R.id.tv_message, Html.fromHtml(ad.name + " with " + "<b>HD wallpapers, Cool Stickers, Image Effects, Quotes, Stylish Text, Shapes</b>"));

            // Built but not posted here; Picasso posts it under id 102 after loading the image
            // into iv_large_preview.
            Notification notification = dBuilder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(ad.name).setWhen(0L).setAutoCancel(true).setCustomBigContentView(remoteViews).setContentText(ad.name).setContentIntent(contentIntent).setSound(soundUri).setStyle(bigText).setWhen(parseTimestamp(String.valueOf(System.currentTimeMillis()))).setSmallIcon(R.drawable.menu_frame_icon).build();
            // String.replace swaps every "png" in the icon name, so "logo.png" becomes "logo.jpg",
            // and "png" elsewhere in the name changes too.
            String url = "http://banners.example/apps/api/icons/banners/" + ad.icon.replace("png", "jpg");
            Picasso.get().load(url).into(remoteViews, R.id.iv_large_preview, 102, notification, null, null);
        }
    }

    /**
     * Same helper as in AlarmReceiver: parses the current-time string back to a long, or 0 if it
     * cannot be parsed.
     */
    private static long parseTimestamp(String s) {
        try {
            return new Date(Long.parseLong(s)).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
