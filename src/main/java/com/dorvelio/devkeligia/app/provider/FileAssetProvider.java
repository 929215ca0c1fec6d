/*
 * Serves files from the app's assets for content URIs: the URI's path without its leading slash is
 * the asset path, and every file is reported as JPEG. Queries, inserts, deletes and updates change
 * nothing and return no data.
 */
package com.dorvelio.devkeligia.app.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/** Lets other apps read the asset that a URI's path names, such as a shared photo. */
public class FileAssetProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String assetPath = uri.getPath().substring(1);
        try {
            return getContext().getAssets().openFd(assetPath);
        } catch (IOException e) {
            // Any open failure, a missing asset included, reaches the caller as
            // FileNotFoundException, which ContentResolver.openInputStream passes on.
            throw new FileNotFoundException(assetPath + ": " + e.getMessage());
        }
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
