package com.briledor.freetech.tajmahalphoto;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.briledor.freetech.tajmahalphoto.app.Application;
import com.squareup.picasso.Picasso;

import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;

/**
 * The host's part of a device's start, which Robolectric leaves out: the manifest's providers are
 * created before the app's onCreate, and Picasso's singleton starts anew with each app.
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        try {
            // Picasso keeps its instance in a private static field. Clearing it makes each test's
            // app build a fresh one instead of reusing one tied to an earlier app.
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers) {
                // Each provider needs a public no-arg constructor. attachInfo runs the provider's
                // onCreate.
                ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
                provider.attachInfo(this, info);
                // Registered under its authority, so the content resolver in tests reaches it.
                ShadowContentResolver.registerProviderInternal(info.authority, provider);
            }
        } catch (Exception e) {
            // Any failure stops the app start, so a test cannot run with providers missing.
            throw new IllegalStateException(e);
        }
        // Runs after the providers exist, in the same order as on a device.
        super.onCreate();
    }
}
