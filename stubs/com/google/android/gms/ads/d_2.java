// Stand-in for the Google Mobile Ads SDK's ad size (d_2), written for this app: e is the large
// rectangle, g the small banner.
package com.google.android.gms.ads;

public class d_2 {
    public static final d_2 e = new d_2(250);
    public static final d_2 g = new d_2(50);

    final int height;

    private d_2(int height) {
        this.height = height;
    }
}
