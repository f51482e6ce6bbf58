/*
 * Builds content Uris for the app's own files by delegating to the support library FileProvider;
 * the file must lie under a path that the provider with that authority shares, or FileProvider
 * rejects it.
 */
package com.mivorio.dev894599.app1026377;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/** Content Uris for the app's private files, through the support library's FileProvider. */
public final class FileProviderWrapper {

    private FileProviderWrapper() {
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }
}
