/*
 * Robolectric tests for the gallery's wallpaper context-menu action, driven by long-pressing a
 * photo and picking the wallpaper item through GalleryDriver. With write permission, each pick
 * saves a byte-exact copy of the asset under Pictures/DIY Projects and offers it to a set-as
 * chooser. Without permission, the activity asks with request code 2, and only a granted result
 * saves the photo it kept. A rationale dialog can come before the request. If no app handles
 * set-as, WallpaperManager receives the photo and one success toast follows.
 */
package com.dorvelio.devkeligia.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Asset path of the first photo in Gallery131627, compared byte for byte with each saved copy.
     */
    private static final String RED = "Gallery131627/gallery_387851_306266_131627/red.jpg";

    private final Application app = RuntimeEnvironment.getApplication();
    private final File folder =
            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DIY Projects");

    @Test
    public void settingAPhotoTwiceKeepsBothCopiesAndOffersEachToSetAs() throws Exception {
        // Granted before launch, so the action saves at once instead of asking.
        shadowOf(app).grantPermissions(WRITE);
        AndromoActivity gallery = GalleryDriver.launch("Gallery131627");

        // The second pick must land in wallpaper1.jpg, so an existing wallpaper.jpg gets a numeric
        // suffix rather than being overwritten.
        for (String copy : new String[]{"wallpaper.jpg", "wallpaper1.jpg"}) {
            GalleryDriver.choose(GalleryDriver.longPress(gallery, 0), R.string.photo_context_menu_wallpaper);

            assertArrayEquals(asset(RED), Files.readAllBytes(new File(folder, copy).toPath()));
            // The started intent is a chooser, and the real set-as intent rides in its
            // EXTRA_INTENT.
            Intent chooser = shadowOf(gallery).getNextStartedActivity();
            Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
            assertEquals("image/*", setAs.getType());
            // The photo is offered as a row URI under MediaStore's external images, not as a file
            // path.
            assertTrue(setAs.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
            // Without the read grant, the receiving app could not open the content URI.
            assertTrue((setAs.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
    }

    @Test
    public void withoutPermissionOnlyAGrantGoesOnWithTheKeptPhoto() throws Exception {
        AndromoActivity gallery = GalleryDriver.launch("Gallery131629");
        // Item 1 of this gallery is the teal asset checked after the grant.
        GalleryDriver.choose(GalleryDriver.longPress(gallery, 1), R.string.photo_context_menu_wallpaper);

        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);
        // The same code 2 is passed to onRequestPermissionsResult below.
        assertEquals(2, request.requestCode);
        assertFalse(folder.exists());

        // Both a denial and empty result arrays must leave nothing saved.
        gallery.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        gallery.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertFalse(folder.exists());

        // The grant is also recorded in the shadow, so any recheck of the permission passes.
        shadowOf(app).grantPermissions(WRITE);
        gallery.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(asset("Gallery131629/gallery_387851_306266_131629/teal.jpg"),
                Files.readAllBytes(new File(folder, "wallpaper.jpg").toPath()));
    }

    @Test
    public void onlyTheRationalesPositiveButtonAsksForPermission() throws Exception {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        AndromoActivity gallery = GalleryDriver.launch("Gallery131636");

        // On the second pass, the null check still holds, proving the negative button requested
        // nothing.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            GalleryDriver.choose(GalleryDriver.longPress(gallery, 0), R.string.photo_context_menu_wallpaper);
            assertNull(shadowOf(gallery).getLastRequestedPermission());
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            GalleryDriver.settle();
        }
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoAppForSetAsTheWallpaperManagerTakesThePhotoAndOneToastShows() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        // With activity checking on, starting an intent that no app resolves fails, which forces
        // the WallpaperManager path.
        shadowOf(app).checkActivities(true);
        AndromoActivity gallery = GalleryDriver.launch("Gallery131627");
        GalleryDriver.choose(GalleryDriver.longPress(gallery, 0), R.string.photo_context_menu_wallpaper);

        // The system wallpaper now holds a bitmap 64 pixels wide, decoded from the red photo.
        assertEquals(64, shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        // Two change broadcasts must still yield a single toast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        GalleryDriver.settle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads a whole asset into memory, and try-with-resources closes the stream even when reading
     * fails.
     */
    private byte[] asset(String path) throws Exception {
        try (InputStream in = app.getAssets().open(path)) {
            return in.readAllBytes();
        }
    }
}
