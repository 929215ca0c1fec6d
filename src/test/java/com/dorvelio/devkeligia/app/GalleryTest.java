/*
 * Checks each of the three galleries under Robolectric: one thumbnail per entry of the gallery's
 * index file list, each showing the decoded asset's pixels, and a tap that opens that photo on the
 * gallery's _Content screen with the same title, Up shown only there and finishing it. Native
 * graphics mode makes BitmapFactory decode real pixels, so sameAs compares actual images.
 */
package com.dorvelio.devkeligia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.ActionBar;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    private static final String[] GALLERIES = {"Gallery131627", "Gallery131629", "Gallery131636"};

    @Test
    public void eachGalleryShowsOneLoadedThumbnailPerPhoto() throws Exception {
        for (String name : GALLERIES) {
            AndromoActivity gallery = GalleryDriver.launch(name);
            String[] files = gallery.getResources().getStringArray(
                    gallery.getResources().getIdentifier(name + "_photo_index_files", "array", gallery.getPackageName()));
            // The title with its spaces removed must equal the gallery's name.
            assertEquals(name, gallery.getSupportActionBar().getTitle().toString().replace(" ", ""));
            assertEquals(files.length, GalleryDriver.grid(gallery).getAdapter().getItemCount());
            for (int i = 0; i < files.length; i++) {
                // substring(7) drops "Gallery": Gallery131627 gives 131627, so the path is
                // Gallery131627/gallery_387851_306266_131627/ followed by the file.
                assertPhoto(name + "/gallery_387851_306266_" + name.substring(7) + "/" + files[i],
                        GalleryDriver.thumbnail(gallery, i));
            }
        }
    }

    @Test
    public void tapOpensThatPhotoOnADetailScreenWithUp() throws Exception {
        for (String name : GALLERIES) {
            AndromoActivity gallery = GalleryDriver.launch(name);
            // Position 2 needs at least three photos in each gallery.
            AndromoActivity photo = GalleryDriver.tap(gallery, 2);
            String[] files = photo.getResources().getStringArray(
                    photo.getResources().getIdentifier(name + "_photo_files", "array", photo.getPackageName()));

            assertEquals(name + "_Content", photo.getClass().getSimpleName());
            assertEquals(gallery.getSupportActionBar().getTitle(), photo.getSupportActionBar().getTitle());
            assertPhoto(name + "/gallery_387851_306266_" + name.substring(7) + "/" + files[2],
                    (ImageView) photo.findViewById(R.id.photo));
            assertFalse(upShown(gallery.getSupportActionBar()));
            assertTrue(upShown(photo.getSupportActionBar()));
            // Up is handled, returning true, and finishes the photo screen.
            assertTrue(photo.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
            assertTrue(photo.isFinishing());
        }
    }

    private static boolean upShown(ActionBar actionBar) {
        return (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    private static void assertPhoto(String assetPath, ImageView view) throws Exception {
        Bitmap expected;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(assetPath)) {
            expected = BitmapFactory.decodeStream(in);
        }
        // Compares against a fresh decode of the same asset, so the check doesn't depend on the
        // loader's cache.
        assertTrue(assetPath, ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(expected));
    }
}
