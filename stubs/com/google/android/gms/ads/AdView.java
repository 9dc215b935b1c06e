/*
 * Stand-in for the ad SDK's AdView (no registry here serves the ad SDK, and an ad service is not
 * rebuilt): an empty view that a layout can hold; loadAd shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
