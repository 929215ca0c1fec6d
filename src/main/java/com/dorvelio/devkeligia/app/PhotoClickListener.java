package com.dorvelio.devkeligia.app;

/** Told which grid position was tapped. */
public interface PhotoClickListener {

    void onPhotoSelected(int index);
}
