// Ad stand-in: the ad network is not rebuilt here; this serves no ad.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
