// Stand-in for the Facebook Audience Network SDK's Ad, written for this app (an ad service that
// can't be had here).
package com.facebook.ads;

public interface Ad {
}
