/*
 * Starts the system camera so that it writes a photo into a new timestamped JPEG at the external
 * storage root. The File is returned so the caller can read it when the result for
 * CAMERA_REQUEST_CODE arrives.
 */
package com.icbc.financesign.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

public class IdCardUtlis {

    public static final int CAMERA_REQUEST_CODE = 101;

    public static final int ALBUM_REQUEST_CODE = 102;

    public static File getPicFromCamera(Activity activity) {

        File file = new File(
                Environment.getExternalStorageDirectory().getPath(), System.currentTimeMillis() + ".jpg");
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoUri = null;
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            i.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            photoUri = FileProvider.getUriForFile(activity, "com.icbc.financesign", file);
        }else{
            photoUri = Uri.fromFile(file);
        }
        i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        activity.startActivityForResult(i, CAMERA_REQUEST_CODE);
        return file;

    }
}
