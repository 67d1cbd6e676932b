// Stand-in for the mobile ads client, which no registry here serves: no ad network is reachable,
// so initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
