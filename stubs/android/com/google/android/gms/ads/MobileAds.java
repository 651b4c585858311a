/*
 * Stand-in for the ad service's SDK (not served by the registries here, and no ad service is
 * reachable): initialize() only accepts the call, so the app's code runs unchanged.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
