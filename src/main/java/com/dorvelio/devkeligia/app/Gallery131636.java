/*
 * Shows the bundled gallery photos as a grid or list and lets the user open one, share it, or set
 * it as wallpaper from a long-press context menu. onCreate sizes the thumbnails from the display
 * and attaches a PhotoIndexAdapter. Its view holders send taps to onPhotoSelected and build
 * context menus in which the group id picks the action and the item id carries the adapter
 * position. The wallpaper action stores that position in pendingPosition, may wait for the storage
 * permission result, then runs setAsWallpaper. wallpaperPending is shared with WallpaperReceiver,
 * which is registered in onCreate and unregistered in onDestroy, so a success toast appears only
 * after this activity writes the wallpaper itself.
 */
package com.dorvelio.devkeligia.app;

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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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
 * Photo index view for Gallery131636.
 */
public class Gallery131636 extends AndromoActivity implements PhotoClickListener { 

    /**
     * Created in onCreate only when the layout has a recycler view; otherwise it stays null.
     */
    Gallery131636.PhotoIndexAdapter adapter;

    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;

    /**
     * -1 means not yet read; onCreate fills it from ConfigReader only while it still holds -1.
     */
    int configValue = -1;

    /**
     * Set to 2 before a permission request so the rationale dialog's OK button asks with the same
     * code that onRequestPermissionsResult handles.
     */
    int permissionRequestCode;

    /**
     * Flags indicating if sharing/wallpaper settings are allowed.
     * Depends on the App and Device settings.
     */
    private static boolean canShare = true;
    /**
     * Evaluated once when the class loads. Being static, it is also read by the static nested view
     * holder when it decides whether to attach a context menu.
     */
    private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperDisabled();

    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    /**
     * Adapter position kept while a permission request is outstanding, so setAsWallpaper can run
     * for the right photo once the result arrives.
     */
    private int pendingPosition;
    private int selectedIndex = -1;

    /**
     * True only while a direct WallpaperManager write waits for its WALLPAPER_CHANGED broadcast,
     * so wallpaper changes made elsewhere show no toast.
     */
    private boolean wallpaperPending = false;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Both values are computed in onCreate from the display size; the adapter receives
     * thumbnailSize and the grid layout receives columnCount.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value selects a vertical list.
     */
    private int layoutType = 1;

    private Uri copyAssetToStorage(int index, boolean isWallpaper) {
        String assetPath = getPhotoPath(index);
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                String baseName = fileName;
                // The extension keeps its dot: "flower.png" gives ".png".
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (isWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        baseName = "wallpaper";
                        extension = fileName.substring(fileName.lastIndexOf("."));
                    } else {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        baseName = "image";
                        extension = ".jpg";
                    }
                }
                File publicPath;
                // FROYO added getExternalStoragePublicDirectory; older builds build a Pictures
                // path under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    publicPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        , File.separator + "DIY Projects");
                } else {
                    publicPath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                        File.separator + "DIY Projects");
                }
                // The mkdirs result is not checked; if the folder cannot be made, the
                // FileOutputStream in copyStream throws and the catch below handles it.
                if (!publicPath.exists()) {
                    publicPath.mkdirs();
                }
                String absolutePath = publicPath.getAbsolutePath();
                String uniqueFileName = absolutePath != null ? uniqueFileUri(absolutePath, baseName, extension) : null;
                Uri newFileUri = uniqueFileName != null? Uri.parse(uniqueFileName) : null;
                File outputFile = newFileUri != null? new File(newFileUri.getPath()) : null;
                if (outputFile != null) {
                    try {
                        // AssetManager.openFd throws an IOException for assets stored compressed,
                        // which also ends in the catch below.
                        copyStream(getResources().getAssets().openFd(assetPath), outputFile);
                        // The scan lets the MediaStore index the new file, which setAsWallpaper
                        // then queries by path.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newFileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes any partial copy so that file.exists() in setAsWallpaper is
                        // false after a failure.
                        outputFile.delete();
                    }
                }
                // The URI is returned even when the copy threw, with a partial copy deleted.
                // setAsWallpaper only inserts a MediaStore row when the file actually exists.
                return newFileUri;
            }
        }
        return null;
    }

    private static String uniqueFileUri(final String path, String name, String extension) {
        String fileName = name + extension;
        File file = new File(path, fileName);
        int attempt = 0;
        while (file.exists()) {
            attempt++;
            fileName = name + attempt + extension;
            file = new File(path, fileName);
        }
        return "file://" + path + File.separator + fileName;
    }

    /**
     * Streams the descriptor's bytes into targetLocation in 8 KB chunks through buffered streams,
     * closes both in finally and rethrows failures so the caller can delete the output file.
     */
    private static void copyStream(AssetFileDescriptor afd, File targetLocation) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8 * 1024];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetLocation));

            int count;
            // read returns -1 at the end; a short read is possible, so only count bytes are
            // written.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Maps a position to an asset path using the photo_files array, prefixed with this gallery's
     * asset folder; a blank entry yields "" and callers then do nothing. An index outside the
     * array throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int index) {
        String[] filenames = getResources().getStringArray(R.array.Gallery131636_photo_files);
        String fileName = filenames[index];
        String activityImagesPath = "Gallery131636/gallery_387851_306266_131636";
        return !"".equals(fileName) ? activityImagesPath + "/" + fileName : "";
    }

    /**
     * Takes one of two routes. Before GINGERBREAD, and with no chooser available, the asset is
     * streamed straight into WallpaperManager. Otherwise the asset is copied to shared storage,
     * given a MediaStore content URI and offered through an ACTION_ATTACH_DATA chooser. If no
     * activity can take the chooser, WallpaperHelper's fallback handler runs, or else the direct
     * stream route.
     */
    private void setAsWallpaper(int index) {
        InputStream in;
        if (canSetWallpaper && Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserAvailable()) {
            String assetPath = getPhotoPath(index);
            if (assetPath != "") {
                try {
                    // Set before setStream so that the WALLPAPER_CHANGED broadcast caused by this
                    // write finds the flag and shows the success toast.
                    wallpaperPending = true;
                    AssetManager mgr = getResources().getAssets();
                    in = mgr.open(assetPath);
                    WallpaperManager wpMgr = WallpaperManager.getInstance(this);
                    try {
                        wpMgr.setStream(in);
                    } finally {
                        // Closing in finally releases the asset stream even when setStream throws.
                        in.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    // Cleared on failure so a later wallpaper change made elsewhere does not show
                    // the success toast.
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            if (!canSetWallpaper) {
                return;
            }
            String assetPath = getPhotoPath(index);
            if (assetPath != "") {
                // canSetWallpaper is true here because the false case returned above, so the copy
                // is named "wallpaper" plus the asset's extension.
                Uri newFileUri = copyAssetToStorage(index, canSetWallpaper);
                File file = new File(newFileUri.getPath());
                String absPath = file.getAbsolutePath();
                Uri imageUri = null;

                Cursor cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.Media._ID },
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[] { absPath }, null);

                // The first matching row's id is appended to the images URI to form the content
                // URI.
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, absPath);
                    imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (cursor != null) {
                    cursor.close();
                }

                if (imageUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The grant flags let whichever app is picked open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException ex) {
                        // Reached only when no activity accepts the chooser; the fallback handler
                        // is preferred over writing the wallpaper directly.
                        if (WallpaperHelper.hasFallbackHandler()) {
                            WallpaperHelper.launchFallbackHandler(this);
                        } else {
                            try {
                                if (assetPath != "") {
                                    try {
                                        // Same direct route as on older platforms: the flag is set
                                        // first so the receiver's toast fires after the write.
                                        wallpaperPending = true;
                                        AssetManager mgr = getResources().getAssets();
                                        in = mgr.open(assetPath);
                                        WallpaperManager wpMgr = WallpaperManager.getInstance(this);
                                        try {
                                            wpMgr.setStream(in);
                                        } finally {
                                            in.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e2) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException ex2) {}
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens Gallery131636_Content, looked up by class name, with the tapped position in the
     * "index_position" extra. CLEAR_TOP brings an existing instance in the task to the front
     * instead of stacking a new one. If the class cannot be found, the tap does nothing.
     */
    @Override
    @SuppressWarnings("unchecked")
    public final void onPhotoSelected(int position) {
        try {
            Class activityClass = Class.forName("com.dorvelio.devkeligia.app.Gallery131636_Content");
            Intent intent = new Intent(this, activityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.start(this, intent);
        } catch (ClassNotFoundException e) {
            // NO-OP
        }
    }

    /**
     * Returns this gallery's title string; setAsWallpaper also calls it on each wallpaper attempt.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery131636_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Delegates to the shared static navigationHelper with the "material" style.
     */
    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The item id is the adapter position set by the view holder and the group id is the action: 1
     * sets the wallpaper, 3 shares, and 2 is consumed with no action. Any other group goes to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int menuItemIndex = item.getItemId();
        // RecyclerView.NO_POSITION is what the holder records when it is no longer bound. It is
        // left to the superclass.
        if (menuItemIndex == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                // Returning true consumes the item even when the wallpaper action is disabled.
                if (!canSetWallpaper) {
                    return true;
                }
                // Code and position are stored first because the permission result arrives later,
                // in onRequestPermissionsResult, which reads pendingPosition.
                permissionRequestCode = 2;
                pendingPosition = menuItemIndex;
                int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    // When a rationale is due, a dialog explains the need first; OK requests the
                    // permission and Cancel leaves pendingPosition unused.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        ActivityCompat.requestPermissions(Gallery131636.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Gallery131636.this.permissionRequestCode);
                                        break;
                                    }
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        // Do nothing
                                        break;
                                    }
                                }
                            }
                        };
                        String message = getString(R.string.file_save_permission_request);
                        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
                        return true;
                    } else {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
                        return true;
                    }
                } else {
                    // Permission granted
                    setAsWallpaper(pendingPosition);
                }
                return true;
            case 2:
                return true;
            case 3:
                // Builds an ACTION_SEND intent with a fixed image/jpeg type whose EXTRA_STREAM is
                // the FileAssetProvider content URI followed by the asset path. It is wrapped in a
                // chooser; a blank photo entry leaves the intent null, so nothing starts.
                if (canShare) {
                    Intent sendIntent = null;
                    if (canShare) {
                        sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("image/jpeg");
                        String photoPath = getPhotoPath(menuItemIndex);
                        if (photoPath != "") {
                            sendIntent.putExtra(
                                    Intent.EXTRA_STREAM, Uri.parse("content://com.dorvelio.devkeligia.app.provider.FileAssetProvider/" + photoPath));
                            sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                        } else {
                            sendIntent = null;
                        }
                    }
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Registers the wallpaper receiver, reads the config value once, sizes thumbnails and columns
     * from the display, then attaches the layout manager, adapter and ad.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver is active for the
        // activity's whole life.
        registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

        if (configValue == -1) {
            configValue =  ConfigReader.readConfigValue(this);
        }

        setToolbarTitle(R.string.Gallery131636_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Spread columns evenly using screen dimensions
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // A 1080x1920 portrait display gives min(360, 640) = 360, so there are 1080/360 = 3
            // columns of 360 pixels each.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Rounds the column count up when the width is not an exact multiple. On a 1920x1080
            // landscape display: size 360, 1920/360 = 5 but 5.33 as a double, so there are 6
            // columns.
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                columnCount++;
            }
            // Recomputed so the rounded-up column count fills the width: 1920/6 gives 320-pixel
            // thumbnails.
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            // use a linear or grid layout manager
            switch(layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // specify an adapter
            adapter = new Gallery131636.PhotoIndexAdapter(this, thumbnailSize, this);
            // The 4.0F spacing decoration is added only in grid mode.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new SpaceItemDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // Load ads
        LinearLayout adView = findViewById(R.id.contentAdLayout);
        // Loads an ad into contentAdLayout; onDelayedAdLoad repeats the same call.
        AdManager.loadAd(this, adView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adView = findViewById(R.id.contentAdLayout);
        AdManager.loadAd(this, adView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Code 2 resumes the wallpaper action for pendingPosition when the first grant succeeded and
     * returns without calling the superclass. A cancelled request arrives with empty arrays and
     * does nothing. Other codes fall through to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted
                    setAsWallpaper(pendingPosition);
                }
                return;
            }

            default:
                break;
        }

        // Call the superclass, to avoid unhandled request codes
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // Supplies photo_index_main, whose recycler and contentAdLayout views onCreate looks up.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Non-static so it can read and clear the activity's wallpaperPending flag.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only a wallpaper write started by this activity gets the toast; the flag is then
            // cleared so one write gives one toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }


    /**
     * Adapter for photo preview grid/list
     */
    public static final class PhotoIndexAdapter extends RecyclerView.Adapter {

        /**
         * View holder for a single thumbnail. Opens the photo on click and offers
         * a context menu for wallpaper and share actions.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener listener;

            /**
             * Initialize the views in the view holder.
             *
             * @param view The view in which to pass the layout.
             */
            public PhotoViewHolder(final View view, int thumbnailSize, PhotoClickListener clickListener) {
                super(view);

                listener = clickListener;

                // cache and attach click listener
                view.setOnClickListener(this);
                // A context menu is attached only when at least one of its two actions is enabled;
                // the static flags are read when the holder is built.
                if (canSetWallpaper || canShare) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square thumbnail of the computed size so the columns span the
                    // display width.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            /**
             * Passes the clicked position on to the click listener.
             */
            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    // The position is passed on unchanged, even when the holder is no longer bound
                    // and reports RecyclerView.NO_POSITION.
                    int position = getAdapterPosition();
                    listener.onPhotoSelected(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each menu item's id, and group ids 1 and 3 match the cases
                // in onContextItemSelected. A NO_POSITION id is handed to the superclass there.
                int selectedIndex = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, selectedIndex, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, selectedIndex, 0, R.string.photo_context_menu_share);
                }
            }
        }

        /** Loader for the thumbnail images */
        private ImageLoader imageLoader = null;

        /**
         * The Strings that are to be dynamically loaded and displayed.
         */
        int photoArrayId = R.array.Gallery131636_photo_index_files;
        /**
         * A position shown here is later passed to getPhotoPath, which reads the photo_files array
         * at the same index, so the two arrays are paired by position.
         */
        String[] photoFiles;

        Resources resources;

        private final LayoutInflater inflater;

        private PhotoClickListener clickListener;
        private int thumbnailSize;

        /**
         * Constructor for the PhotoIndexAdapter. Loads the photo file names
         * and the image loader.
         */
         public PhotoIndexAdapter(final Context context, int thumbnailSize, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            // One item per entry in the index array.
            return photoFiles.length;
        }

        /**
         * Callback invoked by the RecyclerView to update the contents of the ViewHolder.
         *
         * This function re-uses the ViewHolder, makes a call to update it with the new data.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            PhotoViewHolder vh = (PhotoViewHolder)holder;
            if (vh != null && vh.thumbnail != null) {
                // Uses the same folder prefix as getPhotoPath, so a thumbnail and its full photo
                // share a folder.
                String imageUrl = "Gallery131636/gallery_387851_306266_131636" + "/" + photoFiles[i];
                ImageLoadCallback imageLoadCallback = new ImageLoadCallback(vh.thumbnail, imageUrl);
                // The tag holds the URL while a load is outstanding and is cleared when
                // loadDrawable returns a drawable at once.
                vh.thumbnail.setTag(imageUrl);
                BitmapDrawable bmp = imageLoader.loadDrawable(imageUrl, imageLoadCallback);
                if (bmp != null) {
                    vh.thumbnail.setImageDrawable(bmp);
                    vh.thumbnail.setTag(null);
                }
            }
        }

        /**
         * Callback invoked by the RecyclerView to create a ViewHolder, using the
         * defined layout style.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        /*
	         * Inflate the layout for a grid entry.
	         */
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            // Each holder gets the adapter's thumbnail size and the activity as its click
            // listener.
            return new PhotoViewHolder(v, thumbnailSize, clickListener);
        }
    }

}
