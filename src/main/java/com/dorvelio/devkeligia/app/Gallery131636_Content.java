/*
 * Configures the shared photo screen with this gallery's title, photo file list and asset folder.
 */
package com.dorvelio.devkeligia.app;

/** The photo screen of Gallery131636. */
public class Gallery131636_Content extends PhotoContentActivity {

    public Gallery131636_Content() {
        super(R.string.Gallery131636_activity_title, R.array.Gallery131636_photo_files,
                "Gallery131636/gallery_387851_306266_131636");
    }
}
