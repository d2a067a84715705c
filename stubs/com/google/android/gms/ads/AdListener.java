/*
 * Stand-in for the ads service's listener (the ads service is not rebuilt here): the stand-in
 * never fills, so nothing calls these.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
