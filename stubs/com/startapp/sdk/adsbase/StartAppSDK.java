// Stand-in for the StartApp ad SDK, which no registry here serves: no ad network is reached.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    public static void initParams(Context context, String appId) {
    }
}
