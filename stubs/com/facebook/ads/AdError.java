// Stand-in for the Facebook Audience Network SDK's AdError, written for this app.
package com.facebook.ads;

public class AdError {
}
