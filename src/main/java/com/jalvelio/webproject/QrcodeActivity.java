package com.jalvelio.webproject;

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
        cameraView.setLifecycleOwner(this);
        cameraView.a(new com.otaliastudios.cameraview.d.d() {
            @Override
            public void a(com.otaliastudios.cameraview.d.b_2 event) {



                com.otaliastudios.cameraview.l.b_2 size = event.e();

                final String decoded = decoder.decode(
                        QrcodeActivity.this,
                        (byte[]) event.c(),
                        size.a,
                        size.b
                );

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (!TextUtils.isEmpty(decoded)) {
                            textView.setText(decoded + "");
                        }
                    }
                });


            }
        });
    }
}
