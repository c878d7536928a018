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
    private File photoFile;

    public static void startActivity(Activity activity, String type, String serialNo, String loanId, String applyType) {
        activity.startActivity(uploadIntent(activity, CameraActivity.class, type, serialNo, loanId, applyType));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoFile = IdCardUtlis.getPicFromCamera(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != IdCardUtlis.CAMERA_REQUEST_CODE) {
            return;
        }
        if (resultCode == RESULT_OK) {
            uploadImg(photoFile);
        } else {
            finish();
        }
    }
}
