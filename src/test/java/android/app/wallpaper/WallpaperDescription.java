/*
 * An empty stand-in for an Android 16 class that Robolectric 4.18.1's ShadowWallpaperManager names
 * and the SDK 35 runtime lacks: without it WallpaperManager.getInstance throws
 * NoClassDefFoundError under the tests.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
