/*
 * Chained SyncTask that takes the File set by the previous task and saves it to the gallery,
 * choosing a MIME type from the end of the file name.
 */
package com.jalvelio.webproject.util;

import android.content.Context;

import com.evdetra.task.SyncTask;

import java.io.File;
import java.util.HashMap;

final class SharedFileCallback extends SyncTask {

    final Context context;

    SharedFileCallback(Context context) {
        this.context = context;
    }

    @Override
    public void process(HashMap<String, Object> params) {
        if (!isSuccess()) {
            return;
        }
        File file = (File) getResult();
        if (file == null) {
            return;
        }
        Context context = this.context;
        // The checks are case-sensitive and default to png. For example, a.gif gives image/gif and
        // a.jpg gives image/jpeg, while a.JPG or a.jpeg stay image/png.
        String mimeType = "image/png";
        if (file.getName().endsWith(".gif")) {
            mimeType = "image/gif";
        }
        if (file.getName().endsWith(".jpg")) {
            mimeType = "image/jpeg";
        }
        ImageShareHelper.saveImageToGallery(file, mimeType, context);
    }
}
