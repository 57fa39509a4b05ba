/*
 * Wraps the app's private SharedPreferences file, named after the app_name string, with writes
 * applied asynchronously.
 */
package com.briledor.freetech.tajmahalphoto.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.briledor.freetech.tajmahalphoto.R;

public final class Prefs {
    private SharedPreferences prefs;

    public Prefs(Context context) {
        prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    public final void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public final void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public final String getString(String name) {
        return prefs.getString(name, "");
    }

    /**
     * Missing ints read as 1 and missing strings as empty; AdManager's counters and network checks
     * start from these defaults.
     */
    public final int getInt(String name) {
        return prefs.getInt(name, 1);
    }

}
