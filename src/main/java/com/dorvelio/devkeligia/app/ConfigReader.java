package com.dorvelio.devkeligia.app;

import android.content.Context;
import android.content.res.Configuration;

/** Reads the screen's configuration. */
public final class ConfigReader {

    private ConfigReader() {
    }

    /** The screen size class, from Configuration.SCREENLAYOUT_SIZE_SMALL (1) to _XLARGE (4). */
    public static int readConfigValue(Context context) {
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }
}
