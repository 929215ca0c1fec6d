package com.dorvelio.devkeligia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Drives the app under Robolectric as a user would, for the tests and the start command. */
final class GalleryDriver {

    private GalleryDriver() {
    }

    /** Starts the gallery whose launcher entry names the class with that simple name. */
    static AndromoActivity launch(String gallery) throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            if (entry.activityInfo.name.endsWith("." + gallery)) {
                Intent intent = new Intent(main).setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
                return start(intent);
            }
        }
        throw new IllegalArgumentException("no launcher entry for " + gallery);
    }

    /** Starts the screen that an intent names, and lets it load its images. */
    @SuppressWarnings("unchecked")
    static AndromoActivity start(Intent intent) throws ClassNotFoundException {
        Class<? extends AndromoActivity> screen =
                (Class<? extends AndromoActivity>) Class.forName(intent.getComponent().getClassName());
        AndromoActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs the main thread until the background image loads have been handed to it. */
    static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    static RecyclerView grid(Activity gallery) {
        return gallery.findViewById(R.id.recycler);
    }

    static ImageView thumbnail(Activity gallery, int position) {
        return grid(gallery).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    /** Taps a thumbnail and starts the screen that the tap asked for. */
    static AndromoActivity tap(Activity gallery, int position) throws ClassNotFoundException {
        grid(gallery).findViewHolderForAdapterPosition(position).itemView.performClick();
        return start(shadowOf(gallery).getNextStartedActivity());
    }

    /** Long-presses a thumbnail and returns the context menu that the window shows. */
    static AlertDialog longPress(Activity gallery, int position) {
        grid(gallery).findViewHolderForAdapterPosition(position).itemView.performLongClick();
        settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks a row of a context menu by its text. */
    static void choose(AlertDialog menu, int textId) {
        String text = menu.getContext().getString(textId);
        for (int row = 0; row < menu.getListView().getCount(); row++) {
            if (text.equals(String.valueOf(menu.getListView().getItemAtPosition(row)))) {
                shadowOf(menu).clickOnItem(row);
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("no menu row " + text);
    }
}
