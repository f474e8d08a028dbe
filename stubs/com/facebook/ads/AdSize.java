// Ad stand-in: the ad network is not rebuilt here; this serves no ad.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
