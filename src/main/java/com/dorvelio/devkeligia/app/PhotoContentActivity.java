/*
 * Shows the photo at the grid position passed in the intent, taken from the asset folder and file
 * list each subclass supplies, with the toolbar titled and Up enabled unless the subclass is
 * listed among the top-level screens. The photo view's tag holds the pending asset path until the
 * image is set.
 */
package com.dorvelio.devkeligia.app;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/** Shows one photo of a gallery full size, the one at the grid position in "index_position". */
public abstract class PhotoContentActivity extends AndromoActivity {

    private static final AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    private final int titleId;
    private final int photoFilesArrayId;
    private final String assetFolder;

    protected PhotoContentActivity(int titleId, int photoFilesArrayId, String assetFolder) {
        this.titleId = titleId;
        this.photoFilesArrayId = photoFilesArrayId;
        this.assetFolder = assetFolder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate sets the layout and the toolbar, which findViewById and the title need.
        super.onCreate(savedInstanceState);
        setToolbarTitle(titleId);

        // A missing extra shows the first photo; an index past the array's end throws
        // ArrayIndexOutOfBoundsException.
        int index = getIntent().getIntExtra("index_position", 0);
        // With assetFolder Gallery131627/gallery_387851_306266_131627 and entry a.jpg, the path is
        // that folder followed by /a.jpg.
        String path = assetFolder + "/" + getResources().getStringArray(photoFilesArrayId)[index];
        ImageView photo = findViewById(R.id.photo);
        // The tag is set before loading so a later callback can check the view still wants this
        // path; the cache-hit branch and the callback each clear it once the image is set.
        photo.setTag(path);
        BitmapDrawable drawable = ImageLoader.getInstance(this).loadDrawable(path, new ImageLoadCallback(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(titleId);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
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
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }
}
