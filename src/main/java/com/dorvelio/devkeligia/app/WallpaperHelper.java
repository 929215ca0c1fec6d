package com.dorvelio.devkeligia.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;

/**
 * How a photo becomes the wallpaper where the "Set as" chooser can't be used, as android.os.Build
 * tells it.
 */
public final class WallpaperHelper {

    private WallpaperHelper() {
    }

    /** Fire OS ships no app that takes a photo "Set as" wallpaper. */
    public static boolean isChooserAvailable() {
        return !"Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Where no app takes the chooser on Fire OS, its launcher's wallpaper picker shows the copy the
     * screen saved in Pictures.
     */
    public static boolean hasFallbackHandler() {
        return !isChooserAvailable();
    }

    public static void launchFallbackHandler(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
        } catch (ActivityNotFoundException e) {
            // No wallpaper picker either: the copy stays in Pictures.
        }
    }
}
