package com.garvalio.trill.wallpapers;

import android.app.Activity;

/**
 * How this build sets a wallpaper: through the exported file and a chooser from API 9 on, and
 * directly through WallpaperManager when no app takes the chooser; it has no other fallback.
 */
public final class WallpaperSupport {

    private WallpaperSupport() {
    }

    public static boolean prefersChooser() {
        return false;
    }

    public static boolean hasFallback() {
        return false;
    }

    public static void runFallback(Activity activity) {
        throw new UnsupportedOperationException("This build has no wallpaper fallback");
    }
}
