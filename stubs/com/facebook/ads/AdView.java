// Ad stand-in: the ad network is not rebuilt here; this serves no ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** An empty view in the banner's place: it serves no ad, so it takes no height. */
public class AdView extends View {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }
}
