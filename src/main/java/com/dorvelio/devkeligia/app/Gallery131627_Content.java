/*
 * Configures the shared photo screen with this gallery's title, photo file list and asset folder.
 */
package com.dorvelio.devkeligia.app;

/** The photo screen of Gallery131627. */
public class Gallery131627_Content extends PhotoContentActivity {

    public Gallery131627_Content() {
        super(R.string.Gallery131627_activity_title, R.array.Gallery131627_photo_files,
                "Gallery131627/gallery_387851_306266_131627");
    }
}
