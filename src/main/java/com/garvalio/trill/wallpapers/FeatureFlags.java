package com.garvalio.trill.wallpapers;

/**
 * The features that this build of the app turns off.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    public static boolean isWallpaperDisabled() {
        return false;
    }
}
