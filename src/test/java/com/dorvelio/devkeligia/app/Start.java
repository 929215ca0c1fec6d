/*
 * Runs a gallery the way a user would and prints each screen's state: it launches the chosen
 * gallery, prints its title and each thumbnail's size, saves a PNG, then runs each comma-separated
 * step in order. Steps tap, menu and share drive the grid; nochooser and rationale change how the
 * Robolectric environment answers for all later steps; wallpaper, ok, cancel, allow and deny drive
 * the wallpaper flow, each ending with report, which prints what that flow left behind. Every step
 * acts on the gallery screen opened at the start.
 */
package com.dorvelio.devkeligia.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The README's start command: opens a gallery (-Dgallery) through its launcher entry under
 * Robolectric, runs the user's steps (-Dsteps), prints what the screens show and writes PNGs of
 * them to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * The Robolectric application, whose shadow controls permissions and activity lookup for the
     * steps.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        // Gallery131627 is opened unless -Dgallery names another.
        String name = System.getProperty("gallery", "Gallery131627");
        AndromoActivity gallery = GalleryDriver.launch(name);
        System.out.println("Opened " + gallery.getSupportActionBar().getTitle());
        // Thumbnails are already loaded here because launch lets the main thread run the posted
        // image loads.
        for (int i = 0; i < GalleryDriver.grid(gallery).getAdapter().getItemCount(); i++) {
            System.out.println("  thumbnail " + i + ": " + size(GalleryDriver.thumbnail(gallery, i).getDrawable()));
        }
        png(gallery, name);

        String steps = System.getProperty("steps", "");
        // An unset or empty -Dsteps runs no steps, since splitting it would give one blank step
        // that the switch rejects; with -Dsteps="tap 2,menu" the steps are tap at position 2 and
        // menu at position 0.
        for (String step : steps.isEmpty() ? new String[0] : steps.split(",")) {
            // A step is a word and an optional position; a missing position means 0, and a
            // non-numeric one throws NumberFormatException.
            String[] words = step.trim().split(" ");
            int position = words.length > 1 ? Integer.parseInt(words[1]) : 0;
            System.out.println("> " + step.trim());
            switch (words[0]) {
                case "tap": {
                    // Opens the tapped photo's screen, saves it as <gallery>-photo<position>.png
                    // and presses Up, which finishes the photo screen while the gallery stays
                    // open.
                    AndromoActivity photo = GalleryDriver.tap(gallery, position);
                    System.out.println("  " + photo.getClass().getSimpleName() + " '" + photo.getSupportActionBar().getTitle()
                            + "' shows " + size(((ImageView) photo.findViewById(R.id.photo)).getDrawable()));
                    png(photo, name + "-photo" + position);
                    photo.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
                    System.out.println("  Up: photo screen finished " + photo.isFinishing() + ", back to '"
                            + gallery.getSupportActionBar().getTitle() + "'");
                    break;
                }
                case "menu":
                    // Prints each menu row's text, then closes the menu.
                    AlertDialog menu = GalleryDriver.longPress(gallery, position);
                    for (int row = 0; row < menu.getListView().getCount(); row++) {
                        System.out.println("  " + menu.getListView().getItemAtPosition(row));
                    }
                    menu.dismiss();
                    break;
                case "share": {
                    // Reads the shared URI back through the application's content resolver, so the
                    // printed count is the bytes the provider serves.
                    GalleryDriver.choose(GalleryDriver.longPress(gallery, position), R.string.photo_context_menu_share);
                    Intent chooser = shadowOf(gallery).getNextStartedActivity();
                    Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
                    try (InputStream in = app.getContentResolver().openInputStream(stream)) {
                        System.out.println("  chooser '" + chooser.getStringExtra(Intent.EXTRA_TITLE) + "' streams " + stream
                                + ": " + in.readAllBytes().length + " bytes read through the provider");
                    }
                    break;
                }
                case "nochooser":
                    // From here on, starting an intent that no activity matches throws
                    // ActivityNotFoundException instead of being recorded.
                    shadowOf(app).checkActivities(true);
                    System.out.println("  no app takes a chooser from now on");
                    break;
                case "rationale":
                    // From here on, shouldShowRequestPermissionRationale reports true for write
                    // access to storage.
                    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                    System.out.println("  Android asks for a rationale from now on");
                    break;
                case "wallpaper":
                    GalleryDriver.choose(GalleryDriver.longPress(gallery, position), R.string.photo_context_menu_wallpaper);
                    report(gallery);
                    break;
                // Presses a button on the latest dialog, which must be a support-library
                // AlertDialog; any other dialog throws ClassCastException.
                case "ok":
                case "cancel": {
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    ((android.support.v7.app.AlertDialog) dialog).getButton(words[0].equals("ok")
                            ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                    GalleryDriver.settle();
                    report(gallery);
                    break;
                }
                case "allow":
                case "deny": {
                    // allow grants the permission before delivering the result, so later
                    // permission checks see it; deny grants nothing and leaves any earlier grant
                    // in place.
                    boolean allow = words[0].equals("allow");
                    if (allow) {
                        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    // Delivers the result straight to the gallery with request code 2 and one
                    // entry for the storage permission, in place of the system dialog.
                    gallery.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
                    report(gallery);
                    break;
                }
                default:
                    throw new IllegalArgumentException("unknown step " + step);
            }
        }
    }

    /** Prints what setting a wallpaper left: the request, dialog, copies, chooser, wallpaper and toast. */
    private void report(Activity gallery) throws Exception {
        // Null when nothing was requested, which prints as null.
        String[] asked = shadowOf(gallery).getLastRequestedPermission() == null ? null
                : shadowOf(gallery).getLastRequestedPermission().requestedPermissions;
        System.out.println("  last permission request: " + Arrays.toString(asked));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing support-library AlertDialog is printed; the context menu is an
        // android.app.AlertDialog and never matches.
        if (dialog instanceof android.support.v7.app.AlertDialog && dialog.isShowing()) {
            android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) dialog;
            System.out.println("  dialog shows '" + ((TextView) rationale.findViewById(android.R.id.message)).getText()
                    + "' [" + rationale.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
                    + rationale.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
        }
        // Lists any copies saved under Pictures/DIY Projects in name order; list() returns null
        // when the folder doesn't exist, and then nothing prints.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DIY Projects");
        String[] copies = folder.list();
        if (copies != null) {
            Arrays.sort(copies);
            for (String copy : copies) {
                System.out.println("  Pictures/DIY Projects/" + copy + ": " + new File(folder, copy).length() + " bytes");
            }
        }
        // getNextStartedActivity takes the intent off Robolectric's queue, so a started chooser is
        // reported once.
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        if (chooser != null && Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("  chooser '" + chooser.getStringExtra(Intent.EXTRA_TITLE) + "': " + inner.getAction()
                    + " " + inner.getData());
        }
        // Once a wallpaper is set, broadcasts WALLPAPER_CHANGED and runs the main thread so any
        // receiver for it runs before the toast is read.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        if (wallpaper != null) {
            System.out.println("  wallpaper manager has a " + wallpaper.getWidth() + "x" + wallpaper.getHeight() + " image");
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            GalleryDriver.settle();
        }
        // Prints the latest toast with the count of toasts shown so far in this run.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast() + " (" + ShadowToast.shownToastCount() + " shown)");
        }
    }

    private static String size(Drawable drawable) {
        // Null means the view has no image yet; otherwise the drawable's intrinsic width and
        // height.
        return drawable == null ? "no image" : drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight() + " image";
    }

    private static void png(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Captures the window at its laid-out size; createBitmap throws if the window was never
        // measured to a non-zero size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Written relative to the working directory as target/<name>.png; PNG is lossless, so the
        // quality 100 has no effect.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screen written to " + file);
    }
}
