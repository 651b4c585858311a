/*
 * Stand-in for the ad service's SDK: an ad request carries nothing, as no ad service is here.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** The code an ad service gives when it has no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
