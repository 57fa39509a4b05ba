// Stand-in for the Google Mobile Ads SDK's ad request (c_2) and its builder (c_2.a_2), written
// for this app.
package com.google.android.gms.ads;

public class c_2 {

    public static class a_2 {
        public c_2 a() {
            return new c_2();
        }
    }
}
