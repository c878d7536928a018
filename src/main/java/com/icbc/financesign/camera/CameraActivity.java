/*
 * Opens the camera app as soon as it is created and uploads the photo when the camera returns OK.
 * The target file's path is saved with the instance state, so a screen rebuilt while the camera is
 * open resumes with the same file instead of launching the camera again.
 */
package com.icbc.financesign.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.icbc.financesign.activity.BaseActivity;
import com.icbc.financesign.utils.IdCardUtlis;

import java.io.File;

/**
 * Takes the photo the signing page asks for with the device's camera app and uploads it; it
 * closes after the upload's reply, or at once when the photo is cancelled.
 */
public class CameraActivity extends BaseActivity {
    private static final String KEY_PHOTO_FILE = "photoFile";
    private File photoFile;

    public static void startActivity(Activity activity, String type, String serialNo, String loanId, String applyType) {
        activity.startActivity(uploadIntent(activity, CameraActivity.class, type, serialNo, loanId, applyType));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen made anew while the camera app is open keeps waiting for that photo.
        String path = savedInstanceState == null ? null : savedInstanceState.getString(KEY_PHOTO_FILE);
        // Only a first creation, or one with no saved path, starts the camera; the returned file
        // is the one uploaded later.
        photoFile = path != null ? new File(path) : IdCardUtlis.getPicFromCamera(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString(KEY_PHOTO_FILE, photoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored and the screen stays open.
        if (requestCode != IdCardUtlis.CAMERA_REQUEST_CODE) {
            return;
        }
        if (resultCode == RESULT_OK) {
            uploadImg(photoFile);
            // The photo is kept only while the camera app is open.
            photoFile = null;
        } else {
            // Any result other than OK, such as a cancelled photo, closes the screen without an
            // upload.
            finish();
        }
    }
}
