package com.jalvelio.webproject.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.CameraView$1;
import com.otaliastudios.cameraview.CameraView$2;
import com.otaliastudios.cameraview.h_2;
import com.xfd365.nongshop.R;

import java.io.File;

/**
 * Uses a single output file, so each recording overwrites the previous one.
 */
public class VideoTakeActivity extends AppCompatActivity {
    @BindView(R.id.button_video)
    AppCompatButton buttonVideo;
    @BindView(R.id.cameraView)
    CameraView cameraView;
    private File outputFile;

    /**
     * The label depends on whether the camera reports that it is recording. It is refreshed from
     * the recording start and end callbacks.
     */
    private void updateRecordButton() {
        AppCompatButton appCompatButton = this.buttonVideo;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("");
        stringBuilder.append(this.cameraView.c_3.Z() ? "\u505c\u6b62\u5f55\u5236" : "\u5f00\u59cb\u5f55\u5236");
        appCompatButton.setText(stringBuilder.toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_take);
        ButterKnife.bind(this);
        this.cameraView.setLifecycleOwner(this);
        updateRecordButton();
        // getExternalCacheDir() can return null, in which case the file is resolved relative to
        // the working directory.
        this.outputFile = new File(getExternalCacheDir(), "v.mp4");
        this.cameraView.a(new com.otaliastudios.cameraview.b_2() {
            @Override
            public void a() {
                super.a();
                VideoTakeActivity.this.updateRecordButton();
            }

            @Override
            public void b() {
                super.b();
                VideoTakeActivity.this.updateRecordButton();
            }

            @Override
            public void a(h_2 video) {
                super.a(video);
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("filePath:");
                // Throws when the result holds no file. That can only happen if the recording was
                // started without a target file.
                if (video.a == null) {
                    throw new RuntimeException("File is only available when takeVideo(File) is used.");
                }
                stringBuilder.append(video.a.getPath());
                Toast.makeText(VideoTakeActivity.this, stringBuilder.toString(), 0).show();
            }
        });
    }

    @OnClick(2131165325)
    public void click() {
        Handler handler;
        Runnable runnable;
        if (this.cameraView.c_3.Z()) {
            CameraView cameraView = this.cameraView;
            cameraView.c_3.aa();
            handler = cameraView.a;
            runnable = new CameraView$2(cameraView);
        } else {
            CameraView cameraView2 = this.cameraView;
            File outVideo = this.outputFile;
            h_2.a_2 option = new h_2.a_2();
            cameraView2.c_3.a(option, outVideo);
            handler = cameraView2.a;
            runnable = new CameraView$1(cameraView2);
        }
        handler.post(runnable);
    }
}
