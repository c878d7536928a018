/*
 * Decodes QR codes from live camera frames and returns the first text read to the caller. A frame
 * processor passes each frame's bytes and size to QrCodeDecoder. When the result is not empty, the
 * UI thread shows it, sets it as the activity result under the "text" extra and finishes.
 */
package com.jalvelio.webproject;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvelio.webproject.util.ActivityHelper;
import com.jalvelio.webproject.util.helper.QrCodeDecoder;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.frame.FrameProcessor;
import com.otaliastudios.cameraview.size.Size;
import com.xfd365.nongshop.R;

public class QrcodeActivity extends AppCompatActivity {

    private QrCodeDecoder decoder;
    @BindView(R.id.cameraView)
    CameraView cameraView;
    @BindView(R.id.imageView_scan)
    ImageView imageScan;
    @BindView(R.id.textView)
    TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.apply(this);
        setContentView(R.layout.activity_qrcode);
        decoder = new QrCodeDecoder();
        ButterKnife.bind(this);
        // Ties opening and closing the camera to this activity's lifecycle, so no onResume or
        // onPause code is needed.
        cameraView.setLifecycleOwner(this);
        cameraView.addFrameProcessor(new FrameProcessor() {
            @Override
            public void process(Frame event) {



                // The data goes in as a byte array together with the frame's width and height,
                // which the decoder needs to read the image.
                Size size = event.getSize();

                final String decoded = decoder.decode(
                        QrcodeActivity.this,
                        (byte[]) event.getData(),
                        size.getWidth(),
                        size.getHeight()
                );

                // View changes and finish are posted to the UI thread. Several frames may decode
                // before finish takes effect, and isFinishing lets only the first of them set the
                // result.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (!TextUtils.isEmpty(decoded) && !isFinishing()) {
                            textView.setText(decoded + "");
                            // The code read goes back to the screen that asked for it.
                            setResult(RESULT_OK, new Intent().putExtra("text", decoded));
                            finish();
                        }
                    }
                });


            }
        });
    }
}
