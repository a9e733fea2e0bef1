/*
 * Stand-in for the ad network, which can't be had here: it loads and shows no ad, and leaves the
 * ad area empty.
 */
package com.garvalio.trill.wallpapers;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {

    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout) {
    }
}
