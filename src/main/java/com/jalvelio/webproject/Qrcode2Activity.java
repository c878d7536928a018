/*
 * Scans QR codes with a QRCodeReaderView that has decoding on, autofocus every 2000 ms and the
 * torch on from creation. The camera runs only between onResume and onPause, and each decoded text
 * is only written to the log.
 */
package com.jalvelio.webproject;

import android.graphics.PointF;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.evdetra.core.AppLog;
import com.xfd365.nongshop.R;

public class Qrcode2Activity extends AppCompatActivity implements QRCodeReaderView.OnQRCodeReadListener{

    @BindView(R.id.qrdecoderview)
    QRCodeReaderView readerView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode2);
        ButterKnife.bind(this);

        readerView.setOnQRCodeReadListener(this);

// Use this function to enable/disable decoding
        readerView.setQRDecodingEnabled(true);

// Use this function to change the autofocus interval
        readerView.setAutofocusInterval(2000L);


// Use this function to enable/disable Torch
        readerView.setTorchEnabled(true);

// Use this function to set back camera preview
        readerView.setPreviewCameraId(0);
    }

    @Override
    public void onQRCodeRead(final String text, PointF[] points) {
        // Called for each decoded code; nothing closes the screen, so repeated reads keep logging.
        AppLog.log("qrCode:"+text);
    }


    @Override
    public void onPause() {
        super.onPause();

        // Stopping here frees the camera while another screen is in front; onResume starts it
        // again.
        readerView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        readerView.startCamera();
    }
}
