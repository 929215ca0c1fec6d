/*
 * Shows a grid of photos bundled as assets and lets the user open one, share it or set it as
 * wallpaper. onCreate sizes square thumbnails from the display and attaches PhotoAdapter, whose
 * view holders send taps to onPhotoSelected and build a context menu; in that menu the group id
 * picks the action and the item id carries the adapter position. Setting a wallpaper first checks
 * the storage write permission, keeping the position in pendingItemId so
 * onRequestPermissionsResult can resume under request code 2. setAsWallpaper either streams the
 * asset into WallpaperManager or copies it to Pictures and offers a "set as" chooser. The
 * wallpaperSetPending flag and the receiver registered in onCreate turn the system's
 * wallpaper-changed broadcast into a success toast.
 */
package com.dorvelio.devkeligia.app;

import android.Manifest;
import android.annotation.SuppressLint;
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

public class Gallery131629 extends AndromoActivity implements PhotoClickListener
{
    /**
     * Static flags read both here and by the static PhotoViewHolder. canSetWallpaper is computed
     * once, when the class loads, from DeviceCapabilities.
     */
    private static boolean canShare = true;
    private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperDisabled();
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    /**
     * Set just before a direct WallpaperManager write and cleared on IOException or by
     * WallpaperChangedReceiver after it shows the success toast.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Both are derived from the display size in onCreate; thumbnailWidth is passed to the adapter
     * as the square thumbnail size.
     */
    private int thumbnailWidth = 0;
    private int columnCount = 0;
    /**
     * 0 selects a vertical list, 1 a grid with columnCount columns; any other value also falls
     * back to a list.
     */
    private int layoutType = 1;

    /**
     * -1 marks the value as not yet read, so onCreate loads it from ConfigReader only once.
     */
    int thumbnailSpacing = -1;
    
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;

    /**
     * Set to 2 before asking for storage permission; onRequestPermissionsResult handles only that
     * code.
     */
    int permissionRequestCode;
    /**
     * Adapter position of the photo whose wallpaper request is waiting for the permission result.
     */
    private int pendingItemId;
    private int pendingIndex = -1;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    
    /**
     * Opens the detail screen at the tapped position. The target class is resolved by name at
     * runtime; if it can't be found, the exception is swallowed and nothing opens.
     */
    @Override
    public void onPhotoSelected(int index)
    {
        try
        {
            Class<?> contentActivity = Class.forName("com.dorvelio.devkeligia.app.Gallery131629_Content");
            
            Intent intent = new Intent(Gallery131629.this, contentActivity);
            // With CLEAR_TOP, an existing instance of the detail activity in the task is brought
            // forward and the activities above it are finished, so repeated taps don't stack
            // copies.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen reads the position from the "index_position" extra; it indexes the
            // same photo arrays used here.
            intent.putExtra("index_position", index);
            ActivityLauncher.start(this, intent);
        }
        catch (ClassNotFoundException e)
        {        
        }
    }

    
	@Override
	protected String getActivityTitleForAnalytics() 
	{
		return Gallery131629.this.getString(R.string.Gallery131629_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() 
	{
		// Fixed type label reported for analytics; it does not change with layoutType.
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() 
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		// Parent activity names come from a string array resource instead of being written in
		// code.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		// Delegates to the shared static helper, passing the "material" argument as given.
		return navigationHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

    private Uri copyAssetToPictures(int imageIndex, boolean doRename)
    {
        String path = getPhotoPath(imageIndex);
        if (path != "")
        {
            Uri assetUri = Uri.parse(path);

            if (assetUri != null)
            {
                String filename = assetUri.getLastPathSegment();

                // The extension keeps its dot: for "sunset.png", lastIndexOf gives 6 and
                // substring(6) gives ".png".
                int lastIndex = filename.lastIndexOf(".");
                String extension = filename.substring(lastIndex);
                if (doRename)
                {
                    if (filename == null || "".equals(filename))
                    {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                    else
                    {
                        extension = filename.substring(lastIndex);
                        filename = "wallpaper";
                    }
                }
                else
                {
                    if (filename == null || "".equals(filename))
                    {
                        filename = "image";
                        extension = ".jpg";
                    }
                    else
                    {
                        extension = filename.substring(lastIndex);
                    }
                }

                // Create a new File object for the output file and ensure that the directories exist.
                File outputDirectory;
                // getExternalStoragePublicDirectory exists only from API 8; older builds assemble
                // the same Pictures/"DIY Projects" path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    outputDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "DIY Projects");
                }
                else
                {
                    outputDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "DIY Projects");
                }
                if (!outputDirectory.exists())
                {
                    outputDirectory.mkdirs();
                }

                String imagePath = outputDirectory.getAbsolutePath();


                // If there is a matching file, alter the filename to ensure that it's unique. This avoids
                // overwriting an existing file with a newly copied file.
                if (imagePath != null)
                {
                    imagePath = uniqueFilePath(imagePath, filename, extension);
                }

                // Construct a Uri from the path.
                Uri imageUri = imagePath != null ? Uri.parse(imagePath) : null;

                // Get a File object for the output file.
                File outputFile = imageUri != null ? new File(imageUri.getPath()) : null;

                // Copy the asset to the output file.
                if (outputFile != null)
                {
                    try
                    {
                        // openFd works only for assets stored uncompressed in the package; for
                        // others it throws an IOException, which the catch below handles.
                        AssetFileDescriptor assetFileDescriptor = getResources().getAssets().openFd(path);
                        copyStream(assetFileDescriptor, outputFile);

                        // Request that the media scanner picks up the new image.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
                        sendBroadcast(scanIntent);
                    }
                    catch (IOException ioe)
                    {
                        ioe.printStackTrace();
                        // Removes the half-written copy so a truncated image isn't left in the
                        // user's Pictures folder.
                        outputFile.delete();
                    }
                }
                return imageUri;
            }
        }
        return null;
    }
    
    @Override
    public void onBackPressed() 
    {
    	super.onBackPressed();
    }
    
    @SuppressLint("InlinedApi")
    @SuppressWarnings("deprecation")
	@Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The item id is the adapter position and the group id is the action, both set in
        // PhotoViewHolder.onCreateContextMenu.
        int index = item.getItemId();
        // NO_POSITION (-1) arrives when the holder had no adapter position when the menu was
        // built; such items go to the base class.
        if (index != RecyclerView.NO_POSITION)
        {
            switch (item.getGroupId())
            {
            	case 1: // Set as wallpaper.
            	{
                    if (canSetWallpaper)
                    {
            	    	// Must match the code that onRequestPermissionsResult accepts, or the
            	    	// granted request would never resume.
            	    	permissionRequestCode = 2;

            	    	pendingItemId = index;

            	    	// If the permission is already granted, the wallpaper is set at once.
            	    	// Otherwise a request is made (after a rationale dialog when Android
            	    	// advises one), and the work resumes in onRequestPermissionsResult using
            	    	// pendingItemId.
            	    	if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            	    	{
            	        	// Android returns true here after an earlier denial that did not
            	        	// choose "don't ask again". The dialog explains why and asks again
            	        	// only on OK; Cancel shares the listener, but the switch ignores it.
            	        	if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery131629.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            	        	{
            	            	String message = getString(R.string.file_save_permission_request);

            	            	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
            	            	{
            	                	public final void onClick(DialogInterface dialog, int which)
            	                	{
            	                    	switch (which)
            	                    	{
            	                        	case DialogInterface.BUTTON_POSITIVE:
            	                        	{
            	                            	ActivityCompat.requestPermissions(Gallery131629.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            	                            	break;
            	                        	}
            	                    	}
            	                	}
            	            	};

            	            	AlertDialog.Builder builder = new AlertDialog.Builder(Gallery131629.this);
            	            	builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            	        	}
            	        	else
            	        	{
            	            	ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            	        	}
            	    	}
            	    	else
            	    	{
            	    		setAsWallpaper(pendingItemId);
            	    	}
                    }
                    break;
            	}
            	// onCreateContextMenu never adds group 2, so this case only breaks and reports the
            	// item as handled.
            	case 2:
            	{
            	    break;
            	}
            	case 3: // Share photo.
            	{
                    // Sends the asset through the app's FileAssetProvider as a content Uri built
                    // from the asset path, so receivers read it without a copy on external
                    // storage. The type is declared as image/jpeg whatever the file's extension.
                    if (canShare)
                    {
                        Intent shareIntent = null;

                        if (canShare)
                        {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/jpeg");

                            String imagePath = getPhotoPath(index);
                            if (imagePath != "")
                            {
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.dorvelio.devkeligia.app.provider.FileAssetProvider/" + imagePath));
                                shareIntent = Intent.createChooser(intent, getString(R.string.share_using));
                            }
                        }

                        // When the photo has no path, no chooser is built; the case breaks and
                        // still returns true.
                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                            return true;
                        }
                    }
                    break;
                }
                default:
                {
                    return super.onContextItemSelected(item);
                }
            }
            return true;
        }
        else
        {
            return super.onContextItemSelected(item);
        }
    }

	@SuppressWarnings("deprecation")
	@SuppressLint("InlinedApi")
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // Paired with the unregister call in onDestroy; the receiver shows a toast only while
        // wallpaperSetPending is set.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);


        if (thumbnailSpacing == -1)
        {
            thumbnailSpacing = ConfigReader.readConfigValue(this);
        }

        setToolbarTitle(R.string.Gallery131629_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null)
        {
            // Display.getWidth/getHeight are deprecated, which is why the method suppresses
            // deprecation warnings.
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // The start width is a third of the shorter screen side. At 1080x1920: min(360, 640) =
            // 360, then 1080 / 360 = 3 columns, each 360 wide. At 1920x1080: 360, then 1920 / 360
            // = 5 with a remainder, rounded up to 6 columns of 1920 / 6 = 320.
            thumbnailWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            columnCount = display.getWidth() / thumbnailWidth;

            // Rounds the column count up when the division leaves a remainder, so the columns fill
            // the full width instead of leaving a gap on the right.
            if (columnCount < (double) display.getWidth() / thumbnailWidth)
            {
                columnCount++;
            }

            // Splits the screen width evenly among the final columns, which may shrink each
            // thumbnail below its start width.
            thumbnailWidth = display.getWidth() / columnCount;


            // The RecyclerView's own size does not depend on its contents, so adapter changes
            // don't force a layout of the whole view.
            recyclerView.setHasFixedSize(true);
            // 0: list layout, 1: grid layout.
            switch (layoutType)
            {
                case 0:
                {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1:
                {
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                }
                default:
                {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }

            recyclerView.setLayoutManager(layoutManager);
            // The activity is passed as the PhotoClickListener, so a tap on any cell ends up in
            // onPhotoSelected.
            adapter = new PhotoAdapter(this, thumbnailWidth, this);
    
            if (layoutType == 1)
            {
                // Spacing decoration is added only in grid mode; a list layout has no gutters.
                recyclerView.addItemDecoration(new SpaceItemDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }
        // The ad container is loaded here and again in onDelayedAdLoad, when the base class
        // triggers it.
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdManager.loadAd(this, contentAdLayout);
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        return super.onCreateOptionsMenu(menu);
    }
    
    
    @Override
    public void onDelayedAdLoad() 
    {
    	super.onDelayedAdLoad();
    	
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdManager.loadAd(this, contentAdLayout);
    }

    @Override
    public void onDestroy() 
    {
        super.onDestroy();

        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
    	// Codes other than 2 belong to the base class and are passed on unchanged.
    	if (requestCode != 2)
    	{
    		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    		return;
    	}
        // grantResults is empty when the permission dialog is dismissed without an answer; a
        // denial or empty result leaves the pending wallpaper request unused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
        	setAsWallpaper(pendingItemId);
        }
        // Else ignore the event.
    }

    @Override
    protected void onResume() 
    {
        super.onResume();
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

    @Override
    protected void setContentView()
    {
    	// The layout supplies R.id.recycler and R.id.contentAdLayout, which onCreate looks up; a
    	// missing recycler view only skips grid setup.
    	setContentView(R.layout.photo_index_main);
    }

    /**
     * Uses one of two paths. Before Gingerbread, and only when WallpaperHelper reports no chooser,
     * the asset is streamed straight into WallpaperManager. Otherwise the asset is copied to
     * Pictures, a MediaStore content Uri is found or created, and a "set as" chooser is started.
     * If no activity handles it, a fallback handler or the direct stream is used.
     */
    private void setAsWallpaper(int photoIndex)
    {
        if (canSetWallpaper)
        {
            // Only this branch and the last-resort stream below set wallpaperSetPending, so only
            // they lead to the success toast.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserAvailable())
            {
                String path = getPhotoPath(photoIndex);

                if (path != "")
                {
                    try
                    {
                        // Set before the write because setStream triggers the wallpaper-changed
                        // broadcast that the receiver turns into a toast; the catch resets it.
                        wallpaperSetPending = true;

                        InputStream inputStream = getResources().getAssets().open(path);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try
                        {
                            wallpaperManager.setStream(inputStream);
                        }
                        finally
                        {
                            // The asset stream is closed in finally, even if setStream throws.
                            inputStream.close();
                        }

                        // Analytics.
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException ioe)
                    {
                        wallpaperSetPending = false;
                        Toast.makeText(Gallery131629.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (canSetWallpaper)
            {
                // Launch a picker activity to select a set-as-wallpaper intent handler.
                String path = getPhotoPath(photoIndex);

                if (path != "")
                {
                    // Copy the drawable asset to a file that can be opened by the launched activity.
                    Uri imageUri = copyAssetToPictures(photoIndex, canSetWallpaper /* rename */);
                    File outputFile = new File(imageUri.getPath());
                    final String absolutePath = outputFile.getAbsolutePath();

                    // Get a content URI for the file.
                    Uri contentUri;
                    // Looks up an existing MediaStore image row whose DATA column equals the
                    // copied file's absolute path; a match yields EXTERNAL_CONTENT_URI/<id>.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absolutePath}, null);
                    if (cursor != null && cursor.moveToFirst())
                    {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }
                    else
                    {
                        // No row yet, usually because the media scan is still running: a row
                        // pointing at the file is inserted. If the copy left no file, contentUri
                        // stays null and the method ends without doing anything.
                        if (outputFile.exists())
                        {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, absolutePath);
                            contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        else
                        {
                            contentUri = null;
                        }

                    }
                    // Closed after both branches, because the cursor may exist even when it had no
                    // rows.
                    if (cursor != null)
                    {
                        cursor.close();
                    }

                    if (contentUri != null)
                    {
                        // ACTION_ATTACH_DATA is the platform's "use as" action; the grant flags
                        // let the chosen app open the MediaStore Uri.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(contentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // Needed because the chooser is started with NEW_TASK; the wallpaper flag
                        // is not set on this path, so no success toast follows.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try
                        {
                            // A successful launch ends the method; the chosen app applies the
                            // wallpaper itself.
                            startActivity(chooserIntent);
                            return;
                        }
                        catch (ActivityNotFoundException anfe)
                        {
                            // When no activity handles the chooser, WallpaperHelper's fallback is
                            // tried first; without one, control falls through to writing the asset
                            // directly.
                            if (WallpaperHelper.hasFallbackHandler())
                            {
                                WallpaperHelper.launchFallbackHandler(Gallery131629.this);
                                return;
                            }
                        }
                        try
                        {
                            if (path != "")
                            {
                                try
                                {
                                    wallpaperSetPending = true;

                                    InputStream inputStream = getResources().getAssets().open(path);
                                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                    try
                                    {
                                        wallpaperManager.setStream(inputStream);
                                    }
                                    finally
                                    {
                                        inputStream.close();
                                    }

                                    // Analytics.
                                    getActivityTitleForAnalytics();
                                }
                                catch (IOException ioe)
                                {
                                    wallpaperSetPending = false;
                                    Toast.makeText(Gallery131629.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        catch (NullPointerException npe)
                        {
                        }
                    }
                }
            }
        }
    }

    private static String uniqueFilePath(String directory, String filenamePrefix, String filenameSuffix)
    {
        String fileName = filenamePrefix + filenameSuffix;
        File file = new File(directory, fileName);
        int index = 0;
        while (file.exists())
        {
            ++index;
            fileName = filenamePrefix + index + filenameSuffix;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Copies the asset's bytes into outputFile in 8 KB chunks until read returns -1. Both streams
     * are closed in finally, and IOExceptions are printed and rethrown so copyAssetToPictures can
     * delete the partial file.
     */
    private static void copyStream(AssetFileDescriptor assetFileDescriptor, File outputFile) throws IOException
    {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try
        {
            byte[] buffer = new byte[8192];
            int bytes;
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            while ((bytes = inputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, bytes);
            }
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            throw ioe;
        }
        finally
        {
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }
                if (outputStream != null)
                {
                    outputStream.close();
                }
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * Binds thumbnails for each entry of the photo_index_files array, while getPhotoPath reads
     * full images from photo_files. The two arrays are matched by position, and both sit under the
     * same asset folder.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter
    {
        private final LayoutInflater inflater;
        private ImageLoader imageLoader = null;
        String[] photoFiles;
        Resources resources;
        int photoArrayId = R.array.Gallery131629_photo_index_files;
        private int thumbnailSize;
        private PhotoClickListener clickListener;

        public PhotoAdapter(Context context, int thumbSize, PhotoClickListener listener)
        {
            inflater = LayoutInflater.from(context);

            this.imageLoader = ImageLoader.getInstance(context);

            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayId);

            thumbnailSize = thumbSize;
            clickListener = listener;
        }

        @Override
        public final int getItemCount()
        {
            // One cell per entry in the thumbnail array; an empty array gives an empty grid.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            PhotoViewHolder pvh = (PhotoViewHolder) holder;
            if (pvh != null)
            {
                if (pvh.thumbnail != null)
                {
                    // The view is tagged with the file it is being asked to show. If loadDrawable
                    // returns a cached drawable, it is shown at once and the tag is cleared
                    // because nothing is left pending.
                    final String filenameToLoad = "Gallery131629/gallery_387851_306266_131629/" + photoFiles[position];

                    final ImageLoadCallback imageLoadCallback = new ImageLoadCallback(pvh.thumbnail, filenameToLoad);
                    pvh.thumbnail.setTag(filenameToLoad);

                    BitmapDrawable cachedDrawable = imageLoader.loadDrawable(filenameToLoad, imageLoadCallback);
                    if (cachedDrawable != null)
                    {
                        pvh.thumbnail.setImageDrawable(cachedDrawable);
                        pvh.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflated with the parent for layout params but not attached, as RecyclerView
            // requires.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(v, thumbnailSize, clickListener);
        }


        /**
         * Sizes its thumbnail to a thumbSize square, forwards taps to the listener and builds the
         * long-press menu.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public PhotoViewHolder(View itemView, int thumbSize, PhotoClickListener listener)
            {
                super(itemView);
                clickListener = listener;
                itemView.setOnClickListener(this);
                // The context menu listener is registered only when at least one menu action
                // exists, so a long press on a device with neither action opens nothing.
                if (canSetWallpaper || canShare)
                {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }


            /**
             * A view has been clicked. Call the registered PhotoClickListener, specifying the ID of
             * the item clicked.
             *
             * @param v View that was clicked.
             */
            @Override
            public final void onClick(View v)
            {
                if (clickListener != null)
                {
                    // Passes the adapter position as is, which is NO_POSITION if the holder is no
                    // longer bound.
                    int index = getAdapterPosition();
                    clickListener.onPhotoSelected(index);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                // The position becomes the menu item id and the group id encodes the action: 1 for
                // wallpaper, 3 for share. onContextItemSelected switches on these values.
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (canSetWallpaper)
                {
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare)
                {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
    
    /**
     * Any wallpaper-changed broadcast arriving while the flag is set produces one success toast;
     * the flag is then cleared so later changes stay silent.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent) 
        {
            if (wallpaperSetPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
    
    /**
     * Maps a position to its full-size asset path, for example "sunset.jpg" to
     * "Gallery131629/gallery_387851_306266_131629/sunset.jpg". An empty array entry yields "",
     * which callers treat as "no photo".
     */
    private String getPhotoPath(int photoIndex)
    {
        String path = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery131629_photo_files);

        if (!"".equals(photoFiles[photoIndex]))
        {
            path = "Gallery131629/gallery_387851_306266_131629/" + photoFiles[photoIndex];
        }

        return path;
    }
}
