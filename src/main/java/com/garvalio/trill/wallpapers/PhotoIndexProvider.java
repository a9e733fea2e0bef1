package com.garvalio.trill.wallpapers;

import android.content.Context;

public final class PhotoIndexProvider {

    private PhotoIndexProvider() {
    }

    /**
     * Returns the id of the array resource that lists the photo index of the given activity,
     * named after its class, or 0 when it has none.
     */
    public static int getPhotoIndexId(Context context) {
        return context.getResources().getIdentifier(context.getClass().getSimpleName() + "_photo_index_files",
                "array", context.getPackageName());
    }
}
