/*
 * Configures AdManager only through Prefs values, then records each screen callback together with
 * whether it ran inside an interstitial's close event. afterInterstitial tells this by scanning
 * the current call stack, so the test needs no hook in AdManager.
 */
package com.briledor.freetech.tajmahalphoto;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.briledor.freetech.tajmahalphoto.ads.AdManager;
import com.briledor.freetech.tajmahalphoto.ads.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Ad pacing as the screens use it: showAdIfDue(key, intervalKey) calls the screen back, after the
 * interstitial on every N-th call; getBannerView gives the banner of the stored type.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final Prefs prefs = new Prefs(app);

    /** True when the screen is called back from the interstitial's dismissed/closed event. */
    private static boolean afterInterstitial() {
        // A fresh Throwable's trace is the current call chain. A frame named
        // onInterstitialDismissed or onAdClosed means the callback came from an ad's close
        // handler.
        return Arrays.stream(new Throwable().getStackTrace()).anyMatch(frame ->
                frame.getMethodName().equals("onInterstitialDismissed") || frame.getMethodName().equals("onAdClosed"));
    }

    @Test
    public void everyNthCallShowsTheInterstitialThenCallsBack() {
        // Interval 3 with the counter at 1: four calls raise the counter to 5, and only the third
        // call is called back after an interstitial, for both types.
        prefs.putInt("frame", 3);
        for (String type : new String[]{"F", "A"}) {
            prefs.putString("type", type);
            // The counter is reset for each type, so both runs start from the same state.
            prefs.putInt("count_frame", 1);
            List<Boolean> calls = new ArrayList<>();
            AdManager ads = new AdManager(app, () -> calls.add(afterInterstitial()));
            for (int i = 0; i < 4; i++) {
                ads.showAdIfDue("type", "frame");
            }
            // The type is the assertion message, so a failure names the type that broke.
            assertEquals(type, Arrays.asList(false, false, true, false), calls);
            assertEquals(5, prefs.getInt("count_frame"));
        }
        // 0 turns ads off, and an unknown type shows none: called back at once, nothing counted
        List<Boolean> calls = new ArrayList<>();
        prefs.putInt("tools", 0);
        prefs.putString("type", "F");
        new AdManager(app, () -> calls.add(afterInterstitial())).showAdIfDue("type", "tools");
        prefs.putString("type", "X");
        prefs.putInt("tools", 1);
        new AdManager(app, () -> calls.add(afterInterstitial())).showAdIfDue("type", "tools");
        assertEquals(Arrays.asList(false, false), calls);
        assertEquals(1, prefs.getInt("count_tools"));
    }

    @Test
    public void bannerIsLargeOrSmallByTypeAndNoneForAnUnknownType() {
        // Banner ids for the three slots. The banner's text must be "Ad " plus the stored id, and
        // size 1 must be 250 tall and size 2 50 tall.
        prefs.putString("fb_square", "fs");
        prefs.putString("fb_banner", "fb");
        prefs.putString("mob_banner", "mb");
        // A null callback is enough here, because only banners are requested.
        AdManager ads = new AdManager(app, null);
        prefs.putString("type", "F");
        assertBanner("Ad fs", 250, ads.getBannerView("type", 1));
        assertBanner("Ad fb", 50, ads.getBannerView("type", 2));
        // Type F has no banner for size 3; type A serves mob_banner for both sizes.
        assertNull(ads.getBannerView("type", 3));
        prefs.putString("type", "A");
        assertBanner("Ad mb", 250, ads.getBannerView("type", 1));
        assertBanner("Ad mb", 50, ads.getBannerView("type", 2));
        prefs.putString("type", "X");
        assertNull(ads.getBannerView("type", 1));
    }

    private static void assertBanner(String text, int height, View banner) {
        assertEquals(text, ((TextView) banner).getText().toString());
        // The raw layout-params height is compared, with no density scaling.
        assertEquals(height, banner.getLayoutParams().height);
    }
}
