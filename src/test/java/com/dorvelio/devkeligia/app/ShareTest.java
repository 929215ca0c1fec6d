/*
 * Checks the long-press menu and the share path under Robolectric: the menu's two rows and the ids
 * they carry, that Share starts a chooser whose stream URI reads back the asset's exact bytes
 * through FileAssetProvider, that a replaced file entry starts nothing, and that a URI naming no
 * asset fails with FileNotFoundException.
 */
package com.dorvelio.devkeligia.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The authority is the provider's class name; appending an asset path gives its URI, so the
     * URI's path is the asset path with a leading slash.
     */
    private static final String PROVIDER = "content://com.dorvelio.devkeligia.app.provider.FileAssetProvider/";

    @Test
    public void longPressOffersWallpaperAndShareForThatPosition() throws Exception {
        for (String name : new String[]{"Gallery131627", "Gallery131629", "Gallery131636"}) {
            AlertDialog menu = GalleryDriver.longPress(GalleryDriver.launch(name), 2);

            // Exactly two rows: wallpaper, then share.
            assertEquals(2, menu.getListView().getCount());
            MenuItem wallpaper = (MenuItem) menu.getListView().getItemAtPosition(0);
            MenuItem share = (MenuItem) menu.getListView().getItemAtPosition(1);
            assertEquals("Set as wallpaper", wallpaper.getTitle().toString());
            // Each row's item id is the long-pressed position, 2, and its group id tells the
            // action: 1 for wallpaper, 3 for share.
            assertEquals(1, wallpaper.getGroupId());
            assertEquals(2, wallpaper.getItemId());
            assertEquals("Share", share.getTitle().toString());
            assertEquals(3, share.getGroupId());
            assertEquals(2, share.getItemId());
        }
    }

    @Test
    public void shareSendsTheLastPhotosBytesThroughTheProvider() throws Exception {
        AndromoActivity gallery = GalleryDriver.launch("Gallery131636");
        GalleryDriver.choose(GalleryDriver.longPress(gallery, 2), R.string.photo_context_menu_share);

        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        String asset = "Gallery131636/gallery_387851_306266_131636/navy.jpg";
        assertEquals(Uri.parse(PROVIDER + asset), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Reading the URI through the content resolver reaches the provider's openAssetFile, so
        // equal bytes show the provider serves that asset unchanged.
        assertArrayEquals(read(gallery.getAssets().open(asset)),
                read(gallery.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))));
    }

    @Test
    public void anEmptyPhotoEntryIsNotShared() throws Exception {
        AndromoActivity gallery = GalleryDriver.launch("Gallery131636");
        // Sets the activity's mResources to Resources over the same assets whose getStringArray
        // puts a new String() instance at entry 2 of Gallery131636_photo_files and returns every
        // other array as the real one does.
        Resources real = gallery.getResources();
        // The entry is empty as the resource table hands it over: equal to "", not the literal.
        ReflectionHelpers.setField(AppCompatActivity.class, gallery, "mResources",
                new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public String[] getStringArray(int id) {
                        String[] entries = real.getStringArray(id);
                        if (id == R.array.Gallery131636_photo_files) {
                            entries[2] = new String();
                        }
                        return entries;
                    }
                });
        GalleryDriver.choose(GalleryDriver.longPress(gallery, 2), R.string.photo_context_menu_share);

        // Choosing Share on that entry must start no activity at all.
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void aUriNamingNoAssetIsFileNotFound() throws Exception {
        ContentResolver resolver = GalleryDriver.launch("Gallery131627").getContentResolver();
        // Opening the missing asset fails, and the provider rethrows that as
        // FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(
                Uri.parse(PROVIDER + "Gallery131627/gallery_387851_306266_131627/missing.jpg")));
    }

    private static byte[] read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
