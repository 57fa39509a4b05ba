// Stand-in for the Google Mobile Ads SDK's banner view, written for this app: a plain
// labelled box of the size's height that shows once its request is loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize size) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (size.height * getResources().getDisplayMetrics().density)));
    }

    /**
     * The SDK throws unless the size and unit ID were set first.
     */
    public void loadAd(AdRequest request) {
        setText("Ad " + adUnitId);
    }
}
