// Stand-in for the StartApp ad SDK, which no registry here serves: a banner view that layouts
// inflate. With no ad network, loading tells the listener that no ad came.
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Banner extends View {
    private BannerListener listener;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) listener.onFailedToReceiveAd(this);
    }
}
