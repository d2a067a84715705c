/*
 * Stand-in for the ads service's ad request (the ads service is not rebuilt here).
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
