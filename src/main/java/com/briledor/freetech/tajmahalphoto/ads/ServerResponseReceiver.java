/*
 * Handles a broadcast carrying a JSON server response in the "response" extra and spreads it over
 * local state. The ad network choice, per-screen intervals and ad unit ids go to Prefs. Two
 * repeating alarms are scheduled for AlarmReceiver and CrossNotification. The "ads" list replaces
 * the AdDatabase table. Each part is optional, except that a present "type" requires all the
 * interval keys alongside it. Any JSONException stops processing at that point, keeps whatever was
 * already written and sets "appCode" to 0.
 */
package com.briledor.freetech.tajmahalphoto.ads;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.briledor.freetech.tajmahalphoto.broadcasting.AlarmReceiver;
import com.briledor.freetech.tajmahalphoto.broadcasting.CrossNotification;
import com.briledor.freetech.tajmahalphoto.model.AdItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerResponseReceiver extends BroadcastReceiver {
    private AdDatabase database;

    @Override
    public final void onReceive(Context context, Intent intent) {
        Prefs prefs = new Prefs(context);
        database = new AdDatabase(context);
        if (intent.hasExtra("response")) {
            try {
                JSONObject jsonObject = new JSONObject(intent.getStringExtra("response"));
                if (jsonObject.has("type")) {
                    prefs.putString("type", jsonObject.getString("type"));
                    // getInt throws if a key is absent, so a partial object stops here with
                    // earlier values already saved.
                    prefs.putInt("menu", jsonObject.getInt("menu"));
                    prefs.putInt("frame", jsonObject.getInt("frame"));
                    prefs.putInt("tools", jsonObject.getInt("tools"));
                    prefs.putInt("save", jsonObject.getInt("save"));
                    prefs.putInt("share", jsonObject.getInt("share"));
                    prefs.putInt("exit", jsonObject.getInt("exit"));
                    prefs.putInt("notification", jsonObject.getInt("notification"));
                    prefs.putInt("cross_notification", jsonObject.getInt("cross_notification"));
                    if (jsonObject.has("appCode")) {
                        prefs.putInt("appCode", jsonObject.getInt("appCode"));
                    }
                    // Minutes between reminder notifications: a missing key reads as 1 through
                    // Prefs, and 0 or less falls back to 180. Example: 60 gives a first alarm one
                    // hour from now and then one every 3,600,000 ms.
                    int notificaionduration = prefs.getInt("notification") > 0 ? prefs.getInt("notification") : 180;
                    // Re-registering the same PendingIntent replaces the earlier alarm, so each
                    // response reschedules instead of adding alarms. The two PendingIntents share
                    // request code 2002 but differ in target class, so they stay separate.
                    PendingIntent broadcast = PendingIntent.getBroadcast(context, 2002, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000 * 60 * notificaionduration, 1000 * 60 * notificaionduration, broadcast);
                    // The cross-promotion interval works the same way, with a fallback of 120
                    // minutes.
                    int crossduration = prefs.getInt("cross_notification") > 0 ? prefs.getInt("cross_notification") : 120;
                    PendingIntent crossbroadcast = PendingIntent.getBroadcast(context, 2002, new Intent(context, CrossNotification.class), PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000 * 60 * crossduration, 1000 * 60 * crossduration, crossbroadcast);
                }
                if (jsonObject.has("fb_inter")) {
                    prefs.putString("fb_inter", jsonObject.getString("fb_inter"));
                }
                if (jsonObject.has("fb_banner")) {
                    prefs.putString("fb_banner", jsonObject.getString("fb_banner"));
                }
                if (jsonObject.has("fb_square")) {
                    prefs.putString("fb_square", jsonObject.getString("fb_square"));
                }
                if (jsonObject.has("mob_inter")) {
                    prefs.putString("mob_inter", jsonObject.getString("mob_inter"));
                }
                if (jsonObject.has("mob_banner")) {
                    prefs.putString("mob_banner", jsonObject.getString("mob_banner"));
                }
                String packageName = context.getPackageName();
                if (jsonObject.has("ads")) {

                    List<AdItem> adItems = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("ads");
                    // Every entry needs name, packageName and icon strings; one missing field
                    // aborts before saveAds and leaves the stored table unchanged. Entries for
                    // this app are dropped here, before saving.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        AdItem adItem = new AdItem();
                        adItem.name = jsonArray.getJSONObject(i).getString("name");
                        adItem.packageName = jsonArray.getJSONObject(i).getString("packageName");
                        adItem.icon = jsonArray.getJSONObject(i).getString("icon");
                        if (!packageName.equalsIgnoreCase(adItem.packageName))
                            adItems.add(adItem);
                    }
                    database.saveAds(adItems);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                prefs.putInt("appCode", 0);
            }
        }
    }
}
