// Stand-in for the StartApp ad SDK, which no registry here serves: the splash ad's settings.
package com.startapp.sdk.ads.splash;

public class SplashConfig {
    public enum Theme { ASHEN_SKY }

    /**
     * The theme is ignored here; the SDK's SplashConfig keeps it for its splash.
     */
    public SplashConfig setTheme(Theme theme) {
        return this;
    }
}
