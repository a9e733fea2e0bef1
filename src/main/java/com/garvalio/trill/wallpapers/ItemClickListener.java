/*
 * Lets a caller be told to open the photo at a position.
 */
package com.garvalio.trill.wallpapers;

public interface ItemClickListener {

    void openPhoto(int position);
}
