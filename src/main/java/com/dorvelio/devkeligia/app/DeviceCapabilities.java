package com.dorvelio.devkeligia.app;

import android.os.Build;

/** What the device allows, as android.os.Build tells it. */
public final class DeviceCapabilities {

    private DeviceCapabilities() {
    }

    /** The first Kindle Fire lets no app set the wallpaper. */
    public static boolean isWallpaperDisabled() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) && "Kindle Fire".equals(Build.MODEL);
    }
}
