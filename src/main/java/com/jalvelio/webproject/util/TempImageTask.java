/*
 * Decodes a Base64 image and writes it to a fixed temp file in the internal cache. It sets the
 * result of the write as success and the File as the result for a chained task.
 */
package com.jalvelio.webproject.util;

import android.content.Context;
import android.util.Base64;

import com.evdetra.task.AsyncTask2;
import com.evdetra.ztool.FileTask;

import java.io.File;
import java.util.HashMap;

final class TempImageTask extends AsyncTask2 {

    final String base64;
    final Context context;
    final String type;

    TempImageTask(String base64, Context context, String type) {
        this.base64 = base64;
        this.context = context;
        this.type = type;
    }

    @Override
    public void process(HashMap<String, Object> params) {
        byte[] arr = Base64.decode(base64, Base64.NO_WRAP);
        // type is "jpg" or a file name such as "a.jpg" (what saveToPhoneBase64 passes)
        File file = new File(context.getCacheDir(), type != null && type.toLowerCase().endsWith("jpg") ? "temp.jpg" : "temp.png");
        setSuccess(FileTask.writeBytes(arr, file));
        setResult(file);
    }
}
