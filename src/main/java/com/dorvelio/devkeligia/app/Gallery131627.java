/*
 * Shows the photos bundled as app assets in a scrolling grid and offers two actions on each one,
 * set as wallpaper and share. The adapter reads photo file names from a string-array resource, and
 * each cell reports taps and long-presses to the activity by adapter position. A tap opens a
 * detail activity for that index. The wallpaper action may first ask for storage permission,
 * keeping the photo index in selectedPosition until the answer arrives in
 * onRequestPermissionsResult; it then copies the asset to the public Pictures folder, gets a
 * MediaStore URI for the copy and offers it to a "set as" chooser, falling back to
 * WallpaperManager. The wallpaperPending flag is shared with a broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, which shows a success toast only for wallpaper changes
 * this activity started.
 */
package com.dorvelio.devkeligia.app;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
 * Index screen for one photo gallery; it acts as its own PhotoClickListener, so the adapter calls
 * back into onPhotoSelected.
 */
public class Gallery131627 extends AndromoActivity implements PhotoClickListener {

    /**
     * -1 means no column count has been read yet; onCreate fills it from ConfigReader only while
     * it still holds -1.
     */
    int layoutColumns = -1;
    private int pendingIndex = -1;
    /**
     * Set just before this activity writes the wallpaper directly. It is cleared on an
     * IOException, or by WallpaperChangeReceiver after it shows the success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Both flags are static so the static nested view holder can read them; they are set once in
     * the static initializer below.
     */
    private static boolean canSetWallpaper;
    private static boolean canShare;

    /**
     * Kept in a field so that onDestroy unregisters the same instance that onCreate registered.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    private static AndromoActivity.NavigationHelper parentChecker;

    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    PhotoAdapter photoAdapter;
    /**
     * layoutMode value that selects the grid layout and the spacing decoration; any other value
     * gives a single-column list.
     */
    private static final int PHOTO_ALBUM_LAYOUT_TYPE = 1;
    /**
     * Pixel size of each square cell and the number of grid columns, both computed from the
     * display size in onCreate.
     */
    private int itemSize = 0;
    private int spanCount = 0;
    private int layoutMode = PHOTO_ALBUM_LAYOUT_TYPE;

    /**
     * Photo index for a wallpaper action; it is kept here because the permission answer arrives
     * later in a separate callback.
     */
    private int selectedPosition;
    int permissionRequestCode;

    /**
     * Runs once when the class loads, so every instance and view holder sees the same action
     * flags.
     */
    static
    {
        parentChecker = new AndromoActivity.NavigationHelper();
        canSetWallpaper = !DeviceCapabilities.isWallpaperDisabled();
        canShare = true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Binds one square thumbnail cell per entry of a string-array resource, loading each image
     * through ImageLoader by its asset path.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        /**
         * This array differs from the one assetPath() reads, yet a position from this adapter is
         * used to index that array, so both must list photos in the same order and length.
         */
        int photoFilesArrayId = R.array.Gallery131627_photo_index_files;
        String[] photoFiles;
        Resources resources;
        private final LayoutInflater inflater;
        private ImageLoader imageLoader = null;

        private int itemSize;
        private PhotoClickListener listener;

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder)viewHolder;
            if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
                // Asset path of the thumbnail, for example a file name "a.jpg" becomes the gallery
                // folder prefix followed by "a.jpg"; assetPath() uses the same prefix.
                String photoPath = "Gallery131627/gallery_387851_306266_131627/" + photoFiles[i];
                ImageLoadCallback imageLoadCallback = new ImageLoadCallback(photoViewHolder.thumbnail, photoPath);
                // The tag records which path this view has asked for. When loadDrawable returns a
                // drawable at once, it is shown and the tag is cleared. A null return leaves the
                // tag and the callback in place.
                photoViewHolder.thumbnail.setTag(photoPath);
                BitmapDrawable bitmapDrawable = imageLoader.loadDrawable(photoPath, imageLoadCallback);
                if (bitmapDrawable != null) {
                    photoViewHolder.thumbnail.setImageDrawable(bitmapDrawable);
                    photoViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
            return new PhotoViewHolder(view, itemSize, listener);
        }

        /**
         * File names are read once here, so getItemCount and binding always work on this snapshot
         * of the array.
         */
        public PhotoAdapter(Context context, int itemSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            this.photoFiles = resources.getStringArray(photoFilesArrayId);
            this.itemSize = itemSize;
            this.listener = listener;
        }

        /**
         * Holds one cell's thumbnail and turns clicks and long-presses into actions on its current
         * adapter position.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener,
                View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private PhotoClickListener listener;

            @Override
            public final void onClick(View view) {
                if(listener != null) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the
                    // adapter is changing; the value is passed on unchanged.
                    int position = this.getAdapterPosition();
                    listener.onPhotoSelected(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view,
                                                  ContextMenu.ContextMenuInfo contextMenuInfo) {
                // The position becomes the menu item id and the group id is the action code that
                // onContextItemSelected switches on: group 1 sets the wallpaper, group 3 shares.
                int position = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if(canSetWallpaper) {
                    contextMenu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if(canShare) {
                    contextMenu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }

            public PhotoViewHolder(View itemView, int itemSize, PhotoClickListener listener)
            {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);

                // The menu listener is attached only when at least one action is enabled, so a
                // long-press never opens a menu with just a header.
                if(canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square cell of itemSize pixels per side, the width onCreate
                    // computed for one grid column.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
                    thumbnail.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Opens the detail screen for the tapped photo, passing its index as the extra
     * "index_position".
     */
    @Override
    public final void onPhotoSelected(int index) {
        try {
            // The detail class is looked up by name at run time, so a missing class lands in the
            // catch block instead of failing to compile.
            Class<?> detailClass = Class.forName("com.dorvelio.devkeligia.app.Gallery131627_Content");

            Intent detailIntent = new Intent(this, detailClass);
            // If the detail activity is already in the task, the activities above it are cleared
            // instead of a second copy being stacked on top.
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            detailIntent.putExtra("index_position", index);

            ActivityLauncher.start(this, detailIntent);
        }
        catch (ClassNotFoundException clnf) {
            // No detail activity available; ignore the click.
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery131627_activity_title);
    }

    /**
     * Returns true for every handled group. For example, a long-press on position 4 with storage
     * permission already granted sets selectedPosition to 4 and calls setAsWallpaper(4) straight
     * away.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the adapter position set in PhotoViewHolder.onCreateContextMenu.
        // NO_POSITION means no bound position and goes to super.
        int photoIndex = item.getItemId();
        if(photoIndex != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (canSetWallpaper) {
                        // Request code 2 is the value onRequestPermissionsResult checks to resume
                        // the wallpaper action.
                        permissionRequestCode = 2;
                        selectedPosition = photoIndex;
                        int hasWriteExternalStoragePermission =
                                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if(hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                            // True when the user has denied the permission before without blocking
                            // further requests, so an explanation dialog comes first and the
                            // request is made only from its OK button.
                            if(ActivityCompat.shouldShowRequestPermissionRationale(this,
                                                                                   Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = this.getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener dialogClickListener =
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public final void onClick(DialogInterface dialog, int which) {
                                                // Only the positive button starts the request.
                                                // Cancel just closes the dialog, leaving the
                                                // wallpaper action dropped.
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        ActivityCompat.requestPermissions(Gallery131627.this,
                                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                Gallery131627.this.permissionRequestCode);
                                                        break;

                                                    default:
                                                        return;
                                                }
                                            }
                                        };

                                AlertDialog permissionDialog = new AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, dialogClickListener)
                                        .setNegativeButton(android.R.string.cancel, dialogClickListener)
                                        .create();

                                permissionDialog.show();
                            }
                            else {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }
                            // The wallpaper is not set here; once permission is granted,
                            // onRequestPermissionsResult calls setAsWallpaper with
                            // selectedPosition.
                            return true;
                        }
                        setAsWallpaper(selectedPosition);
                        return true;
                    } else {
                        return true;
                    }

                // Group 2 is consumed with no action.
                case 2:
                    return true;

                case 3:
                    if (canShare) {
                        Intent sendIntent = null;
                        if(canShare) {
                            // Shares the photo as a JPEG stream whose URI is the asset path
                            // appended to the FileAssetProvider authority, shown through a titled
                            // app chooser.
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String assetPhotoPath = assetPath(photoIndex);
                            // A blank entry in the photo array gives an empty path. No chooser is
                            // built, and the switch breaks to the final return true, so the event
                            // is still consumed.
                            if(assetPhotoPath != "") {
                                String fileProviderPath = "content://com.dorvelio.devkeligia.app.provider.FileAssetProvider/" + assetPhotoPath;
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(fileProviderPath));
                                sendIntent = Intent.createChooser(shareIntent,
                                                                  this.getString(R.string.share_using));
                            }
                            else {
                                sendIntent = null;
                            }
                        }
                        if(sendIntent != null) {
                            startActivity(sendIntent);
                            return true;
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
        }
        else {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Registers the wallpaper receiver first so it stays active for the activity's whole life,
     * then sizes and fills the grid and finally loads the ad.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        if (layoutColumns == -1) {
            layoutColumns = ConfigReader.readConfigValue(this);
        }

        setToolbarTitle(R.string.Gallery131627_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {

            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Cells start at a third of the shorter side. On a 1000x1800 display that is min(333,
            // 600) = 333, and 1000 / 333 gives 3 columns.
            this.itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            this.spanCount = display.getWidth() / this.itemSize;
            // Rounds the column count up when the width is not an exact multiple. In the example,
            // 3 < 3.003, so spanCount becomes 4.
            if (this.spanCount < (double) display.getWidth() / this.itemSize) {
                this.spanCount++;
            }

            // Shrinks the cells so the columns fill the width exactly: 1000 / 4 = 250 px. On
            // 1080x1920 there is no remainder, so there are 3 columns of 360 px.
            this.itemSize = display.getWidth() / this.spanCount;
            // Tells RecyclerView that adapter changes never change its own size, so it can skip a
            // full relayout when items change.
            recyclerView.setHasFixedSize(true);
            // layoutMode starts at the grid type, which gives spanCount columns; 0 or any other
            // value gives a vertical list.
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case PHOTO_ALBUM_LAYOUT_TYPE:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            // Every view holder receives this recalculated itemSize, so the cells match the grid
            // columns.
            photoAdapter = new PhotoAdapter(this, this.itemSize, this);

            if (layoutMode == PHOTO_ALBUM_LAYOUT_TYPE) {
                // The spacing decoration is added only for the grid, where gaps between columns
                // are needed.
                recyclerView.addItemDecoration(new SpaceItemDecoration(this, 4.0f));
            }

            recyclerView.setAdapter(photoAdapter);
        }

        LinearLayout adLayout = this.findViewById(R.id.contentAdLayout);
        // Ad loading runs after the grid is set up; onDelayedAdLoad repeats the same call with the
        // same layout.
        AdManager.loadAd(this, adLayout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps a photo index to its asset path. For example, entry "b.jpg" at index 2 gives the
     * gallery folder prefix plus "b.jpg", and a blank entry gives an empty string, which callers
     * treat as no photo. An index outside the array throws.
     */
    private String assetPath(int photoIndex) {
        String assetPath = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery131627_photo_files);
        if(!"".equals(photoFiles[photoIndex])) {
            assetPath = "Gallery131627/gallery_387851_306266_131627/" + photoFiles[photoIndex];
        }
        return assetPath;
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1. Streams are closed in finally. An
     * IOException is logged and rethrown so the caller can delete the partial file.
     */
    private static void copyStream(AssetFileDescriptor input, File output)
            throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new BufferedInputStream(input.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(output));
            byte[] arrayBuffer = new byte[8192];
            int bytesRead = 0;
            while ((bytesRead = in.read(arrayBuffer)) != -1) {
                out.write(arrayBuffer, 0, bytesRead);
            }
        }
        catch (IOException io) {
            io.printStackTrace();
            throw io;
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException io) {
                io.printStackTrace();
                throw io;
            }
        }
    }

    /**
     * Returns a file URL for the first free name: base plus extension, then base1, base2 and so
     * on. If wallpaper.jpg and wallpaper1.jpg exist, the result ends in wallpaper2.jpg.
     */
    private static String uniqueFileUrl(final String dirPath, String filenameBase, String filenameExtension) {
        String filename = filenameBase + filenameExtension;
        File existingFile = new File(dirPath, filename);
        int index = 0;
        while (existingFile.exists()) {
            filename = filenameBase + String.valueOf(++index) + filenameExtension;
            existingFile = new File(dirPath, filename);
        }
        return "file://" + dirPath + File.separator + filename;
    }

    /**
     * Copies one asset photo into a subfolder of the public Pictures directory and asks the media
     * scanner to index it. It returns the file URI of the copy, or null when the photo's array
     * entry is blank.
     */
    private Uri exportPhotoToPictures(int photoIndex, boolean isWallpaper) {

        File newFile = null;
        File destDir = null;
        Uri targetFileUri = null;
        String assetPath = assetPath(photoIndex);
        String targetFilenameBase = "image";
        String targetFilenameExtension = ".jpg";

        if(assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if(assetUri != null) {
                String assetFileName = assetUri.getLastPathSegment();
                // The extension runs from the last dot, so "beach.png" gives ".png".
                String assetFileExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
                // Wallpaper exports are named "wallpaper" plus the asset's extension and get
                // numbered by uniqueFileUrl; other exports take the asset file name as their base.
                if(isWallpaper) {
                    if(assetFileName != null && !"".equals(assetFileName)) {
                        targetFilenameBase = "wallpaper";
                        targetFilenameExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
                    } else {
                        targetFilenameBase = "wallpaper";
                        targetFilenameExtension = ".jpg";
                    }
                } else {
                    if(assetFileName != null && !"".equals(assetFileName)) {
                        targetFilenameBase  = assetFileName;
                        targetFilenameExtension = assetFileExtension;
                    }
                }
                // From API 8 the public Pictures folder comes from the platform. Older versions
                // build the same "Pictures" path under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "DIY Projects");
                } else {
                    File externalStorage=Environment.getExternalStorageDirectory();
                    destDir= new File(externalStorage + File.separator + "Pictures" + File.separator + "DIY Projects");
                }
                if (!destDir.exists()) {
                    // mkdirs also creates any missing parent folders.
                    destDir.mkdirs();
                }
                final String absPath = destDir.getAbsolutePath();
                if (absPath != null) {
                    String targetFileUrl = uniqueFileUrl(absPath, targetFilenameBase, targetFilenameExtension);
                    targetFileUri = Uri.parse(targetFileUrl);
                    if (targetFileUri != null) {
                        newFile = new File(targetFileUri.getPath());
                    }
                }

                if (newFile != null) {
                    try {
                        AssetManager assetManager = getResources().getAssets();
                        AssetFileDescriptor assetFileDescriptor = assetManager.openFd(assetPath);
                        copyStream(assetFileDescriptor, newFile);
                        // Tells the media scanner about the new file so that MediaStore, which
                        // setAsWallpaper queries next, can index it.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetFileUri);
                        sendBroadcast(mediaScanIntent);
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                        // Removes the partially written copy when the copy fails.
                        newFile.delete();
                    }
                }
            }
        }
        return targetFileUri;
    }

    /**
     * Newer platforms, or those where WallpaperHelper reports a chooser, export the photo and
     * offer it to a "set as" chooser. Older ones write the asset straight to WallpaperManager.
     * Both paths use the wallpaperPending protocol when they write directly.
     */
    private void setAsWallpaper(int photoIndex) {
        if(canSetWallpaper) {
            String message;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserAvailable()) {
                if(canSetWallpaper) {
                    String assetPath = assetPath(photoIndex);
                    Uri targetUri = null;
                    if(assetPath != "") {
                        targetUri = exportPhotoToPictures(photoIndex, canSetWallpaper);
                        File photo = new File(targetUri.getPath());

                        String absPath = photo.getAbsolutePath();
                        ContentResolver contentResolver = getContentResolver();
                        String[] columns = new String[]{MediaStore.Images.Media._ID};
                        String selection = MediaStore.Images.Media.DATA + "=? ";
                        String[] dataArguments = new String[]{absPath};
                        // Looks up the exported copy in MediaStore by its absolute path. The
                        // scanner broadcast is asynchronous, so the row may not exist yet; that
                        // case falls through to the insert below.
                        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, dataArguments, null);
                        Uri contentUri = null;
                        if(cursor != null && cursor.moveToFirst()) {
                            int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                            int idValue = cursor.getInt(idIndex);
                            // Builds the content URI from the row id, for example id 57 gives
                            // EXTERNAL_CONTENT_URI followed by /57.
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(idValue));
                        }
                        else if(photo.exists()) {
                            // Not yet in the media store: register the exported file.
                            ContentValues resolverValues = new ContentValues();
                            resolverValues.put(MediaStore.Images.Media.DATA, absPath);
                            contentUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolverValues);
                        }
                        if(cursor != null) {
                            cursor.close();
                        }

                        if(contentUri != null) {
                            Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            attachIntent.setDataAndType(contentUri, "image/*");
                            attachIntent.putExtra("mimeType", "image/*");
                            // Lets the app picked in the chooser open the MediaStore URI even
                            // without its own storage permission.
                            attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                                  Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent =
                                    Intent.createChooser(attachIntent,
                                                         this.getString(R.string.set_as_chooser_title));
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            this.getActivityTitleForAnalytics();
                            try {
                                startActivity(chooserIntent);
                            }
                            catch (ActivityNotFoundException ex) {
                                // No app handles "set as": set the wallpaper directly.
                                if (!WallpaperHelper.hasFallbackHandler()) {
                                    try {
                                        if (assetPath != "") {
                                            // Set before setStream because the wallpaper-changed
                                            // broadcast can arrive once the stream is applied, and
                                            // the receiver only shows its toast while this flag is
                                            // true.
                                            wallpaperPending = true;
                                            InputStream stream =
                                                    getResources().getAssets().open(assetPath);
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                            try {
                                                wallpaperManager.setStream(stream);
                                            } finally {
                                                // Closing in finally releases the asset stream even
                                                // if setStream throws.
                                                stream.close();
                                            }
                                            this.getActivityTitleForAnalytics();
                                        }
                                    } catch (IOException ex2) {
                                        // Cleared on failure so that a later, unrelated wallpaper
                                        // change does not show the success toast.
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    } catch (NullPointerException npe) {

                                    }
                                } else {
                                    WallpaperHelper.launchFallbackHandler(this);
                                }
                            }
                        }
                    }
                }
            } else {
                // Direct path for older platforms with no chooser, using the same flag, stream and
                // error handling as the fallback above.
                try {
                    String assetPath = this.assetPath(photoIndex);
                    if(assetPath != "") {
                        this.wallpaperPending = true;
                        InputStream stream = this.getResources().getAssets().open(assetPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            wallpaperManager.setStream(stream);
                        } finally {
                            stream.close();
                        }
                        this.getActivityTitleForAnalytics();
                    }
                } catch (IOException ex) {
                    this.wallpaperPending = false;
                    message = this.getString(R.string.failed_to_set_wallpaper);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2, set in onContextItemSelected, resumes the wallpaper action. A denial or an
        // empty result does nothing.
        if(requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        else if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(selectedPosition);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate; unregistering a receiver that is not
        // registered would throw IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Inner class so it can read and clear the activity's wallpaperPending flag. Clearing it after
     * the toast means each direct wallpaper change produces at most one success message.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if(wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Reloads the ad into the same container onCreate used.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout adLayout = this.findViewById(R.id.contentAdLayout);
        AdManager.loadAd(this, adLayout);
    }
}
