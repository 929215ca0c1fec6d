/*
 * Configures the shared photo screen with this gallery's title, photo file list and asset folder.
 */
package com.dorvelio.devkeligia.app;

/** The photo screen of Gallery131629. */
public class Gallery131629_Content extends PhotoContentActivity {

    public Gallery131629_Content() {
        super(R.string.Gallery131629_activity_title, R.array.Gallery131629_photo_files,
                "Gallery131629/gallery_387851_306266_131629");
    }
}
