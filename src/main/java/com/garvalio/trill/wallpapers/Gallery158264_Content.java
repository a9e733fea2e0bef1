/*
 * Builds the photo's asset path from the position extra and the photo file array, tags the
 * ImageView with that path and asks ImageLoader for the drawable. A cached drawable is shown at
 * once; otherwise ImageLoadCallback sets it later on the main thread, but only if the tag still
 * matches. The base onCreate lays out the content and sets up the toolbar before this runs, so the
 * photo view already exists.
 */
package com.garvalio.trill.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the photo of the gallery at the "index_position" extra. Its parent is the grid.
 */
public class Gallery158264_Content extends AndromoActivity {

    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the extra the first photo opens; a position past the array's end throws
        // ArrayIndexOutOfBoundsException.
        int position = getIntent().getIntExtra("index_position", 0);
        // Position 1, with the array listing red.png then green.png, gives
        // Gallery158264/gallery_0/green.png.
        String assetPath = "Gallery158264/gallery_0/" + getResources().getStringArray(R.array.Gallery158264_photo_files)[position];
        ImageView photo = findViewById(R.id.photo);
        // The tag must be set before loadDrawable, because the callback compares it with the path
        // before showing the image.
        photo.setTag(assetPath);
        BitmapDrawable drawable = ImageLoader.getInstance(this).loadDrawable(assetPath, new ImageLoadCallback(photo, assetPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery158264_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[] {Gallery158264.class.getName()};
    }
}
