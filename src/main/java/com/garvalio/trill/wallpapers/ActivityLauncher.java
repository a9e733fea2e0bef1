/*
 * Wraps Activity.startActivity in one static method; the class itself is never instantiated.
 */
package com.garvalio.trill.wallpapers;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
