/*
 * Stand-in for the ads library, which no registry here serves: no ad service is reached, so a
 * request loads nothing. Only the members that MainActivity calls are here.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
