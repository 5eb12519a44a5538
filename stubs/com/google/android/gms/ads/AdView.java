/*
 * Stand-in for the ads library, which no registry here serves: no ad service is reached, so a
 * request loads nothing. Only the members that MainActivity calls are here.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** An empty banner. */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads nothing in this stub, unlike the Google Mobile Ads AdView.
     */
    public void loadAd(AdRequest request) {
    }
}
