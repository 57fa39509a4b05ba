/*
 * Enables multidex and, at startup, sorts the device into memory classes from the ActivityManager
 * memory class, storing the result in static flags that other code can query. The instance also
 * holds a mutable count and a color for the lifetime of the app.
 */
package com.briledor.freetech.tajmahalphoto.app;

import android.app.ActivityManager;
import android.graphics.Color;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

public class Application extends MultiDexApplication {
    private static boolean isLargeHeap = false;
    private static boolean isLowMemoryDevice = false;

    private int count = 0;
    private int color = Color.RED;

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        // Memory class is in megabytes. 32 or less marks a low memory device and 64 or more a
        // large heap, so 48 sets neither flag; both flags stay false until onCreate runs.
        isLowMemoryDevice = am.getMemoryClass() <= 32;
        isLargeHeap = am.getMemoryClass() >= 64;
    }

    public static boolean isLowMemoryDevice() {
        return isLowMemoryDevice;
    }

    public static boolean isLargeHeap() {
        return isLargeHeap;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final int getCount() {
        return this.count;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final int getColor() {
        return this.color;
    }
}
