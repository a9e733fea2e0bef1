/*
 * Shows the gallery's bundled photo assets as a scrollable grid of square thumbnails, opens a
 * detail screen on tap, and offers set-as-wallpaper and share actions from a long-press context
 * menu. PhotoAdapter binds the thumbnails, and its holders report taps to openPhoto and add menu
 * items whose item id is the adapter position and whose group id picks the action;
 * onContextItemSelected reads both back. The wallpaper action first makes sure storage write
 * permission is held, keeping the position in pendingItemPosition across the permission request.
 * It then either streams the asset straight into WallpaperManager, or copies it to public Pictures
 * storage, registers it with MediaStore and hands it to a set-as chooser. wallpaperSetPending is
 * shared with a wallpaper-changed receiver, registered in onCreate and unregistered in onDestroy,
 * so a success toast follows only a direct set started here.
 */
package com.garvalio.trill.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An activity that displays a grid of gallery photos that can be opened, set as wallpaper or shared.
 */
public class Gallery158264 extends AndromoActivity implements ItemClickListener {

    /**
     * Read once when the class is initialised; it gates the wallpaper menu item, the context menu
     * registration in ThumbnailHolder and both wallpaper paths.
     */
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();

    /**
     * Nothing shown changes this, so the share item is always offered and the context menu is
     * always registered.
     */
    private static boolean shareEnabled = true;

    /**
     * Set to 2 just before a permission request; onRequestPermissionsResult only acts on case 2,
     * so the two values must stay in step.
     */
    int permissionRequestCode;

    /**
     * Holds the photo position while the permission request or rationale dialog is pending,
     * because the result callback carries no position of its own.
     */
    private int pendingItemPosition;

    // *************** GRID SETTINGS *************** //
    private int columnWidth = 0;
    /**
     * Both grid values are worked out in onCreate from the display size; zero only until then.
     */
    private int spanCount = 0;

    // Layout to use: PhotoAdapter.LIST or PhotoAdapter.GRID.
   
    private int layoutMode = PhotoAdapter.GRID;


    // *************** END OF LAYOUT SETTINGS *************** //

    // pointers to navigational resources
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    /**
     * Set just before a direct WallpaperManager.setStream call and cleared either on failure or by
     * the receiver. The chooser path never sets it, so only a wallpaper set by this activity gets
     * the success toast.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; each happens once per activity
     * instance.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

    // Layout pointers
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;

    /**
     * -1 means not yet fetched; onCreate fills it in only while it still holds that value.
     */
    int photoIndexId = -1;

    private int lastPosition = -1;

    private Uri exportWallpaper(int itemPosition, boolean ignoreFilename) {

        String assetPath = getAssetPath(itemPosition);
        if (assetPath != "") {
            Uri src = Uri.parse(assetPath);
            // Obtain the filename
            if (src != null) {
                String fileName = null;
                String fileSuffix = null;
                File file = null;
                Uri dst = null;
                String output;

                fileName = src.getLastPathSegment();
                // The suffix keeps its dot: "sunset.png" gives ".png".
                fileSuffix = fileName.substring(fileName.lastIndexOf("."));

                if (ignoreFilename) {
                    if (fileName != null && !"".equals(fileName)) {
                        fileSuffix = fileName.substring(fileName.lastIndexOf("."));
                    } else {
                        fileSuffix = ".jpg";
                    }
                    fileName = "wallpaper";
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileSuffix = ".jpg";
                    }
                }

                File destinationDir = null;
                String destinationPath = null;
                // getExternalStoragePublicDirectory only exists from API 8, so older devices get
                // the same folder built from the storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destinationDir = new File(Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Trill Wallpapers");
                } else {
                    destinationDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "Trill Wallpapers");
                }
                // Creates the folder tree when it is missing so the copy below has somewhere to
                // write.
                if (!destinationDir.exists()) {
                    destinationDir.mkdirs();
                }
                destinationPath = destinationDir.getAbsolutePath();

                if (destinationPath != null) {
                    output = uniqueFilePath(destinationPath, fileName, fileSuffix);
                } else {
                    output = null;
                }

                if (output == null)
                    return null;

                dst = Uri.parse(output);
                if (dst != null) {
                    file = new File(dst.getPath());
                }

                if (file != null) {
                    try {
                        // Opens the asset as a file descriptor and streams it to disk. The scan
                        // broadcast makes gallery apps and the MediaStore lookup in
                        // findOrInsertMediaUri able to see the new file. Any IOException from
                        // opening or copying ends the export with null.
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), file);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dst));
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                return dst;
            }
        }
        return null;
    }

    /**
     * Turns a file on disk into a MediaStore content Uri by looking up the row whose DATA column
     * equals the file's absolute path and appending its _ID. If no row exists and the file is
     * present, it inserts a row holding only that path and returns whatever insert gives back. It
     * returns null when the file does not exist.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor mediaCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {
                    MediaStore.Images.Media._ID
                },
                MediaStore.Images.Media.DATA + "=? ", new String[] {
                    filePath
                },
                null);
        // The cursor is closed on both branches before anything is returned.
        if (mediaCursor != null && mediaCursor.moveToFirst()) {
            int idIndex = mediaCursor.getColumnIndex(MediaStore.Images.Media._ID);
            int id = mediaCursor.getInt(idIndex);
            mediaCursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        else {
            if (mediaCursor != null) {
                mediaCursor.close();
            }
            // no media entry for our file exists
            if (file.exists()) {
                // insert the entry for the file
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }

        return null;
    }

    private static String uniqueFilePath(String directory, String fileName, String fileSuffix) {
        String fileFullName = fileName + fileSuffix;
        File dst = new File(directory, fileFullName);

        int i = 0;
        while (dst.exists()) {
            ++i;
            fileFullName = fileName + i + fileSuffix;
            dst = new File(directory, fileFullName);
        }
        return "file://" + directory + File.separator + fileFullName;
    }

    /**
     * Streams the asset into the file through buffered streams using an 8 KB buffer. Any
     * IOException from the copy or from closing is printed and then rethrown to the caller. The
     * input stream is closed before the output stream.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File file) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] buf = new byte[8192];
            int bytesRead;
            is = new BufferedInputStream(assetFd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(file));
            // read returns -1 at the end of the asset, and only the bytesRead actually filled are
            // written each pass.
            while ((bytesRead = is.read(buf)) != -1) {
                os.write(buf, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Closes the stream if there is one; a failure to close is only logged.
     */
    private static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The string array is reloaded on every call, and itemPosition must be a valid index into it.
     * The positions come from the adapter, which lists a different array (photo_index_files), so
     * the two arrays need the same length and order for a thumbnail to map to its photo.
     */
    private String getAssetPath(int itemPosition) {
        // Asset path of the photo at the given position, or an empty string
        String[] photoFiles = getResources().getStringArray(R.array.Gallery158264_photo_files);
        if (photoFiles[itemPosition] != "") {
            return "Gallery158264/gallery_0/" + photoFiles[itemPosition];
        }
        return "";
    }

    /**
     * On Gingerbread and later, or when WallpaperSupport.prefersChooser() says so, this goes
     * through setAsWallpaper (export plus chooser). Otherwise the asset stream is handed straight
     * to WallpaperManager. Nothing happens when wallpaper is disabled or the asset path is empty.
     */
    private void applyWallpaper(int itemPosition) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.prefersChooser()) {
                
                setAsWallpaper(itemPosition);
            } else  {
                String assetPath = getAssetPath(itemPosition);
                if (assetPath != "") {
                    InputStream stream = null;
                    try {
                        // Raised before setStream because the wallpaper-changed broadcast can
                        // arrive once the set completes, and the receiver only toasts while the
                        // flag is up.
                        wallpaperSetPending = true;
                        stream = getResources().getAssets().open(assetPath);
                        WallpaperManager.getInstance(this).setStream(stream);
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(Gallery158264.this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    } finally {
                        // Runs whether or not setStream threw, so the asset stream is never left
                        // open here.
                        closeQuietly(stream);
                    }
                }
            }
        }
    }

    /**
     * Exports the asset to public storage and converts the file Uri into a MediaStore content Uri.
     * It then offers it through an ACTION_ATTACH_DATA chooser with read and write grants so the
     * receiving app can open it. If no app can take the intent, it runs WallpaperSupport's
     * fallback when one exists, or else sets the wallpaper directly from the asset stream.
     */
    private void setAsWallpaper(int itemPosition) {
        if (wallpaperEnabled) {
            String assetPath = getAssetPath(itemPosition);
    
            if (assetPath != "") {
                // Inside this branch wallpaperEnabled is true, so the exported file is always
                // named wallpaper<N><suffix> rather than after the asset.
                Uri wallpaperUri = exportWallpaper(itemPosition, wallpaperEnabled);
                if (wallpaperUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }

                File file = new File(wallpaperUri.getPath());
                wallpaperUri = findOrInsertMediaUri(this, file);

                // A null from the MediaStore lookup or insert ends the method with no chooser and
                // no message.
                if (wallpaperUri != null) {
                    Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA).setDataAndType(wallpaperUri, "image/*");
                    attachIntent.putExtra("mimeType", "image/*");
                    attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                    // Starting the chooser as a new task is required when the intent is launched
                    // outside a task stack, and it is harmless from an activity.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException anfe) {
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.runFallback(this);
                        } else {
                            InputStream stream = null;
                            try {
                                if (assetPath != "") {
                                    // Same pending-flag rule as in applyWallpaper: raised before
                                    // setStream and dropped again on IOException.
                                    wallpaperSetPending = true;
                                    stream = getResources().getAssets().open(assetPath);
                                    WallpaperManager.getInstance(this).setStream(stream);
                                    getActivityTitleForAnalytics();
                                }
                            } catch (IOException e) {
                                wallpaperSetPending = false;
                                Toast
                                        .makeText(Gallery158264.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                        .show();
                            } catch (NullPointerException npe) {
                                // ignore
                            } finally {
                                closeQuietly(stream);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // The returned title is unused at the calls inside the wallpaper paths, which only invoke
        // the method.
        return getString(R.string.Gallery158264_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed type label reported alongside the title.
        return "Photo Index";
    }

    /**
    * Registers the wallpaper change receiver, sets up the photo grid and loads the content ad.
    * @param savedInstanceState Will be passed to the parent constructor.
    */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before anything else so a wallpaper change during this activity's life
        // reaches the pending-flag check; onDestroy pairs it with unregisterReceiver.
        registerReceiver(wallpaperChangeReceiver, filter);

        if (photoIndexId == -1) {
            photoIndexId = PhotoIndexProvider.getPhotoIndexId(this);
        }

        setToolbarTitle(R.string.Gallery158264_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Takes a third of the shorter screen side as the target column width, then rounds the
            // column count up and spreads the width evenly. For example, a 1000x1800 display gives
            // min(333, 600) = 333 and 1000/333 = 3 columns. Since 3 < 1000/333.0 ≈ 3.003, that
            // rises to 4 columns and the width becomes 1000/4 = 250. A 1080x1920 display gives
            // 360, exactly 3 columns of 360.
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            columnWidth = Math.min(display.getWidth()/3, display.getHeight()/3);
            spanCount = display.getWidth()/columnWidth;

            if ((double)spanCount < (double)display.getWidth()/(double)columnWidth) {
                ++spanCount; // round up if necessary for proper size and spacing based on spanCount and size
            }

            // Recomputed from the final span count so the square thumbnails fill the screen width,
            // up to integer-division remainder.
            columnWidth = display.getWidth()/spanCount;

            // The grid's size does not depend on its contents, which lets RecyclerView skip
            // relayouts when items change.
            recyclerView.setHasFixedSize(true);

            // Any value other than GRID produces a single-column list.
            switch(layoutMode) {
                case PhotoAdapter.GRID:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;

                case PhotoAdapter.LIST:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);

            // columnWidth becomes the square thumbnail size, and this activity is the listener
            // that receives openPhoto calls.
            adapter = new Gallery158264.PhotoAdapter(this, columnWidth, this);

            if (layoutMode == PhotoAdapter.GRID) {
                // Spacing is only added in grid mode; list mode gets no decoration.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);

        }

        // The ad container comes from the photo_index_main layout set in setContentView.
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    protected void setContentView() {
        // This layout must provide the recycler and contentAdLayout views looked up in onCreate.
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Defers creation of the menu for this activity to the parent.
     * @param menu Menu to populate and display
     * @return If true, show this menu. If false, don't display it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Describes the behavior for when elements of the options menu are selected.
     * @param item MenuItem selected from the options menu
     * @return true if the event should be consumed
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isParentReachable() {
        // Whether the parent screen can be navigated to is delegated to the shared static helper.
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the single registration in onCreate; receiving a broadcast
        // after destruction would reference a dead activity.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean onContextItemSelected (MenuItem item) {
        // The item id is not a menu resource id but the adapter position stored by
        // ThumbnailHolder.onCreateContextMenu; the group id chooses the action.
        final int itemPosition = item.getItemId();
        // NO_POSITION is what getAdapterPosition reports for a holder no longer bound to an item,
        // so no photo is acted on.
        if (itemPosition != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                // Wallpaper Group ID
                case 1:
                    if (wallpaperEnabled) {
                        // Writing the exported wallpaper to public storage needs
                        // WRITE_EXTERNAL_STORAGE. When it is already granted the wallpaper is
                        // applied at once. Otherwise a request with code 2 is made, sometimes
                        // after a rationale dialog, and the result arrives in
                        // onRequestPermissionsResult.
                        permissionRequestCode = 2;
        
                        pendingItemPosition = itemPosition;
        
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
        
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show an explanation to the user after the permission denial
                                String explanation = getString(R.string.file_save_permission_request);
                                // One listener serves both dialog buttons; only OK goes on to
                                // request the permission, while Cancel just closes the dialog and
                                // the wallpaper is not set.
                                DialogInterface.OnClickListener okDismissListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            // prompt the user once explanation has been shown
                                            ActivityCompat.requestPermissions(Gallery158264.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                        }
                                    }
                                };
        
                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(explanation).setPositiveButton(android.R.string.ok, okDismissListener).setNegativeButton(android.R.string.cancel, okDismissListener).create().show();
        
                            } else {
        
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                // app-defined int constant. The callback method gets the
                                // result of the request.
                            }
                        } else {
                            applyWallpaper(pendingItemPosition);
                        }
                    }
                    return true;

                // No action for this group
                case 2:
                    // Group 2 is consumed with no action; ThumbnailHolder never adds items with
                    // this group.
                    return true;

                // Share Group ID
                case 3:
                    if (shareEnabled) {
                       Intent shareIntent = null;
                        if (shareEnabled) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String assetPath = getAssetPath(itemPosition);
                            if (assetPath != "") {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.garvalio.trill.wallpapers.provider.FileAssetProvider" + "/" + assetPath));
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        }
        
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;

                default:
                    return super.onContextItemSelected(item);
            }
        }
        // A NO_POSITION item, or a group this activity does not handle, falls through to the
        // parent.
        return super.onContextItemSelected(item);
    }
  
    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDelayedAdLoad() {
        // Each delayed-load signal reloads the content ad into the same container used in
        // onCreate.
        super.onDelayedAdLoad();

        // Reload the content ad
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    /**
     * Grid adapter whose file names come from the photo_index_files array read once at
     * construction; the item count is that array's length. Each item is inflated from
     * index_grid_entry, sized as a thumbWidth square, and filled through the shared image loader.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        /**
         * LIST and GRID are the values the activity's layoutMode switch selects on.
         */
        final static int LIST = 0;

        final static int GRID = 1;


        private final LayoutInflater inflater;

        String[] photoFileNames;

        int photoFilesResId = R.array.Gallery158264_photo_index_files;

        Resources resources;

        private int thumbWidth;

        private ItemClickListener clickListener;

        /**
         * Obtained from ImageLoader.getInstance in the constructor and used for every bind.
         */
        private ImageLoader imageLoader = null;

        /**
         * Holds one thumbnail view. A tap reports the holder's current adapter position to the
         * listener's openPhoto, and a long press builds a menu whose items carry that position as
         * their item id.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView photo = null;

            private ItemClickListener clickListener;

            public ThumbnailHolder(View thumbView, int thumbWidth, ItemClickListener listener) {
                super(thumbView);

                clickListener = listener;

                thumbView.setOnClickListener(this);
                // The context menu is only registered when at least one of its two actions is
                // enabled, so a long press does nothing otherwise.
                if (wallpaperEnabled || shareEnabled) {
                    thumbView.setOnCreateContextMenuListener(this);
                }

                // Obtain the thumbnail view and size it as a square
                photo = thumbView.findViewById(R.id.thumbnail);
                // The params type means the thumbnail's parent in index_grid_entry has to be a
                // LinearLayout.
                if (photo != null) photo.setLayoutParams(new LinearLayout.LayoutParams(thumbWidth, thumbWidth));
            }

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition can be NO_POSITION for a holder that is no longer bound,
                    // and it is passed on unchanged.
                    int itemPosition = getAdapterPosition();
                    clickListener.openPhoto(itemPosition);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Group ids 1 and 3 are the cases onContextItemSelected switches on; changing
                    // one side means changing the other.
                    menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }

        /**
         * Basic constructor
         */
        public PhotoAdapter(Context context, int thumbWidth, ItemClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            // Obtain the photo file names
            photoFileNames = resources.getStringArray(photoFilesResId);
            this.thumbWidth = thumbWidth;

            this.clickListener = listener;
        }

        @Override
        public int getItemCount() {
            return photoFileNames.length;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            ThumbnailHolder thumbHolder = (ThumbnailHolder)viewHolder;

            if (thumbHolder != null) {
                // Obtain thumbnail resource
                if (thumbHolder.photo != null) {
                    // Thumbnails come from the same asset folder that getAssetPath uses for the
                    // full photos.
                    String fileName = "Gallery158264/gallery_0/" + photoFileNames[position];
                    ImageLoadCallback callback = new ImageLoadCallback(thumbHolder.photo, fileName);
                    thumbHolder.photo.setTag(fileName);
                    BitmapDrawable drawable = imageLoader.loadDrawable(fileName, callback);
                        if (drawable != null) {
                            thumbHolder.photo.setImageDrawable(drawable);
                            thumbHolder.photo.setTag(null);
                        }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent and attachToRoot false, so RecyclerView adds the view
            // itself while the parent's layout params still apply.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
    
            return new ThumbnailHolder(view, thumbWidth, clickListener);
        }

    }

    /**
     * Loads the detail activity by class name, so a missing class makes the tap do nothing instead
     * of crashing. The position travels as the "index_position" extra, and CLEAR_TOP reuses an
     * existing detail instance in the task rather than stacking a new one.
     */
    @Override
    public final void openPhoto(int position) {        
        Class<?> detailActivityClass = null;
        
        try {
            detailActivityClass = Class.forName("com.garvalio.trill.wallpapers.Gallery158264_Content");
        } catch (ClassNotFoundException cnfe) {
           return;
        }

        Intent intent = new Intent(this, detailActivityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
        intent.putExtra("index_position", position); 

        ActivityLauncher.launch(this, intent);
    }

    @Override
	public String[] getParentClassNamesArray() {
		// The parent activity class names come from a string array resource rather than being
		// fixed here.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

    @Override
    protected boolean isDetailActivity() {
        // This screen is the index, not a detail screen.
        return false;
    }

    /**
     * Inner, not static, so it reads and clears the activity's wallpaperSetPending; a wallpaper
     * change made by anything else while the flag is down shows nothing.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * Case 2 answers the request made from onContextItemSelected. A cancelled request gives empty
     * arrays, and only a granted first result applies the wallpaper at the remembered position;
     * other codes go to the parent.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
    String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pendingItemPosition);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
