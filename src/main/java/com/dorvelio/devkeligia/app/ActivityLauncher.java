/*
 * Starts the given intent from the given activity, adding no flags and catching nothing.
 */
package com.dorvelio.devkeligia.app;

import android.app.Activity;
import android.content.Intent;

/** Starts the app's screens. */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
