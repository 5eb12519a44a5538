/*
 * Stand-in for the ads library, which no registry here serves: no ad service is reached, so a
 * request loads nothing. Only the members that MainActivity calls are here.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    /** Called when a shown ad is closed; never, here, since no ad loads. */
    public void onAdClosed() {
    }
}
