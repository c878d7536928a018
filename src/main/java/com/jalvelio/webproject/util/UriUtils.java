/*
 * Builds a URI for a local file that can be given to another app: a FileProvider content URI under
 * a fixed authority from API 24, and a plain file URI before that.
 */
package com.jalvelio.webproject.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public final class UriUtils {

    public static Uri getUriForFile(File file, Context context) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider
                    .getUriForFile(context, "com.xfd365.nongshop.download", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }
}
