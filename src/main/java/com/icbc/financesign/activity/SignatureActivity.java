/*
 * Shows the signer's name over a drawing pad with clear and submit buttons, and a hint dialog on
 * every creation. Submit saves the drawing as a full-quality JPEG in the cache and hands it to the
 * inherited upload. An empty pad or a failed save stops with a toast and keeps the screen open for
 * another try.
 */
package com.icbc.financesign.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.icbc.financesign.R;
import com.icbc.financesign.utils.LogUtil;
import com.icbc.financesign.widget.SignatureHintDialog;
import com.ixlafen.androidsignature.SignatureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Captures the customer's handwritten signature on a signature pad, saves it as a picture and
 * uploads it; it closes after the upload's reply.
 */
public class SignatureActivity extends BaseActivity {
    private SignatureView signatureView;

    public static void startActivity(Activity activity, String type, String serialNo, String loanId,
                                     String applyType, String perName) {
        // Builds the same upload intent CameraActivity uses and adds the name to display.
        activity.startActivity(uploadIntent(activity, SignatureActivity.class, type, serialNo, loanId, applyType)
                .putExtra("perName", perName));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finance_activity_signature);
        ((TextView) findViewById(R.id.finance_signature_name)).setText(getIntent().getStringExtra("perName"));
        signatureView = findViewById(R.id.finance_signature_view);
        findViewById(R.id.finance_signature_clear).setOnClickListener(v -> signatureView.clear());
        findViewById(R.id.finance_signature_submit).setOnClickListener(v -> submit());
        SignatureHintDialog.createDialog(this).show();
    }

    private void submit() {
        if (signatureView.isEmpty()) {
            Toast.makeText(this, R.string.finance_signature_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The millisecond in the name gives each submit its own file.
        File file = new File(getCacheDir(), "signature_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            signatureView.getSignatureBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            LogUtil.e("signature not saved: " + e);
            Toast.makeText(this, R.string.upload_img_err, Toast.LENGTH_SHORT).show();
            return;
        }
        uploadImg(file);
    }
}
