/*
 * Drives the gallery under Robolectric with native graphics, starting each test from the launcher
 * activity through Launch.startApp. It checks the thumbnail grid, opening a photo and going Up,
 * exporting a wallpaper and offering it through a chooser, the storage permission rationale,
 * setting the wallpaper directly when no app takes the chooser, a failed export, and sharing
 * through the asset provider. Shown images are compared by pixels with the decoded assets, after
 * waiting for the asynchronous loader.
 */
package com.garvalio.trill.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Gallery158264Test {

    /**
     * Asset names in grid order: position i must show PHOTOS[i], so position 2 is blue.png.
     */
    private static final String[] PHOTOS = {"red.png", "green.png", "blue.png", "yellow.png"};

    /**
     * Each test sets this first, because every helper below reads it.
     */
    private Activity grid;

    private byte[] asset(String name) throws IOException {
        try (InputStream in = grid.getAssets().open("Gallery158264/gallery_0/" + name)) {
            return in.readAllBytes();
        }
    }

    private Bitmap decoded(String name) throws IOException {
        byte[] bytes = asset(name);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Comparing pixels lets a differently encoded copy of the same image match. If the view is
     * still empty after awaitImage's roughly five seconds, this throws instead of returning false.
     */
    private boolean shows(ImageView view, String name) throws Exception {
        Bitmap shown = ((BitmapDrawable) Launch.awaitImage(view).getDrawable()).getBitmap();
        return decoded(name).sameAs(shown);
    }

    private RecyclerView recycler() {
        return grid.findViewById(R.id.recycler);
    }

    /** Long-presses the thumbnail at the position and picks an entry of its context menu. */
    private void choose(int position, int entry) {
        // getChildAt counts attached children, which matches the adapter position because all four
        // thumbnails are laid out. Idling afterwards runs whatever the chosen entry posted.
        recycler().getChildAt(position).performLongClick();
        // Entry 0 sets the wallpaper and entry 1 shares, as the tests below use them.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickRationale(int button) {
        // The rationale is a support-library dialog, unlike the framework menu dialog in choose,
        // so its message and buttons are read through its own API.
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(grid.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File exported(String name) {
        // exported("") is the Trill Wallpapers folder itself under the public Pictures directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Trill Wallpapers/" + name);
    }

    @Test
    public void startsOnTheGridOfPhotos() throws Exception {
        grid = Launch.startApp();
        assertTrue(grid instanceof Gallery158264);
        assertEquals("Gallery", ((AppCompatActivity) grid).getSupportActionBar().getTitle());
        assertEquals(PHOTOS.length, recycler().getChildCount());
        for (int i = 0; i < PHOTOS.length; i++) {
            assertTrue(shows(recycler().getChildAt(i).findViewById(R.id.thumbnail), PHOTOS[i]));
        }
    }

    @Test
    public void tapOpensThePhotoAndUpReturnsToTheGrid() throws Exception {
        grid = Launch.startApp();
        recycler().getChildAt(1).performClick();
        Intent open = shadowOf(grid).getNextStartedActivity();
        assertEquals(Gallery158264_Content.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("index_position", -1));

        // Robolectric only records started intents, so the content activity is built by hand from
        // the captured one.
        Activity content = Robolectric.buildActivity(Gallery158264_Content.class, open).setup().get();
        assertTrue(shows(content.findViewById(R.id.photo), PHOTOS[1]));
        // Up resolves Gallery158264 from getParentClassNamesArray, starts it and finishes the
        // content activity.
        assertTrue(shadowOf(content).clickMenuItem(android.R.id.home));
        assertEquals(Gallery158264.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
        assertTrue(content.isFinishing());
    }

    @Test
    public void setAsWallpaperExportsThePhotoAndOffersIt() throws Exception {
        grid = Launch.startApp();
        shadowOf(grid.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final boolean[] mediaCursorClosed = {false};
        // moveToFirst reports no rows for the media lookup, and the close flag lets the test check
        // that the cursor is released.
        shadowOf(grid.getContentResolver()).setCursor(new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return false;
            }

            @Override
            public void close() {
                mediaCursorClosed[0] = true;
            }
        });
        // The third thumbnail's blue.png must be copied byte for byte to wallpaper.png, then
        // offered as ATTACH_DATA on a MediaStore images uri inside a chooser.
        choose(2, 0);
        assertArrayEquals(asset(PHOTOS[2]), Files.readAllBytes(exported("wallpaper.png").toPath()));
        assertTrue(mediaCursorClosed[0]);
        Intent chooser = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertTrue(attach.getData().toString().startsWith("content://media/external/images/media/"));
    }

    @Test
    public void permissionIsAskedForAndOnlyAGrantSetsTheLongPressedPhoto() throws Exception {
        grid = Launch.startApp();
        // With the rationale forced on, Negative must request nothing, while Positive requests
        // with code 2.
        shadowOf(grid.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        choose(1, 0);
        clickRationale(Dialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(grid).getLastRequestedPermission());
        choose(1, 0);
        clickRationale(Dialog.BUTTON_POSITIVE);
        assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denial must leave no file; only the later grant exports green.png, so the long-pressed
        // position survives the dialog round trip.
        grid.onRequestPermissionsResult(2, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(exported("wallpaper.png").exists());
        // Granting in the shadow as well keeps any permission check in line with the GRANTED
        // result passed in.
        shadowOf(grid.getApplication()).grantPermissions(permissions);
        grid.onRequestPermissionsResult(2, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(asset(PHOTOS[1]), Files.readAllBytes(exported("wallpaper.png").toPath()));
    }

    @Test
    public void withNoAppForTheChooserTheWallpaperIsSetOnceWithAToast() throws Exception {
        grid = Launch.startApp();
        shadowOf(grid.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities makes startActivity throw when no activity resolves the chooser, which
        // sends the flow to WallpaperManager.
        shadowOf(grid.getApplication()).checkActivities(true);
        // Waiting for every thumbnail lets their background asset reads finish before the
        // reference count is taken.
        for (int i = 0; i < PHOTOS.length; i++) {
            Launch.awaitImage(recycler().getChildAt(i).findViewById(R.id.thumbnail));
        }
        recycler().getChildAt(3).performLongClick();
        AssetManager assets = grid.getAssets();
        // mNumRefs counts the AssetManager's live references, open asset streams included; an
        // equal count afterwards shows that setting the wallpaper left no stream open.
        int openAssets = ReflectionHelpers.getField(assets, "mNumRefs");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(openAssets, (int) ReflectionHelpers.getField(assets, "mNumRefs"));
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(grid)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertTrue(decoded(PHOTOS[3]).sameAs(wallpaper));

        // Two change broadcasts must still yield exactly one success toast.
        grid.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        grid.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(grid.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoThatCannotBeExportedShowsTheFailureToast() throws Exception {
        grid = Launch.startApp();
        shadowOf(grid.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A plain file in place of the export folder keeps the folder from being created, so no
        // chooser may start and the failure toast must show.
        exported("").getParentFile().mkdirs();
        assertTrue(exported("").createNewFile());
        choose(0, 0);
        assertNull(shadowOf(grid).getNextStartedActivity());
        assertEquals(grid.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheAssetThroughTheProvider() throws Exception {
        grid = Launch.startApp();
        choose(0, 1);
        Intent send = shadowOf(grid).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = grid.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(asset(PHOTOS[0]), in.readAllBytes());
        }
        try {
            // The appended segment names no asset, so openFd fails and the provider throws
            // FileNotFoundException.
            grid.getContentResolver().openInputStream(Uri.withAppendedPath(stream, "missing"));
            throw new AssertionError("a uri that names no asset was served");
        } catch (FileNotFoundException expected) {
        }
    }
}
