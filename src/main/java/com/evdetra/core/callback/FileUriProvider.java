/*
 * Maps a downloaded file to a content Uri that another app can open, using the given Context.
 */
package com.evdetra.core.callback;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Gives the content Uri under which another app may open a downloaded file.
 */
public interface FileUriProvider {
    Uri getUriForFile(File file, Context context);
}
