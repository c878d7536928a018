/*
 * Records video with a CameraView. One button toggles between starting a recording into a fixed
 * file in the external cache directory and stopping it. The button's label tracks the recording
 * state through camera listener callbacks. When a video is finished, a toast shows its file path.
 */
package com.jalvelio.webproject.activity;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.VideoResult;
import com.xfd365.nongshop.R;

import java.io.File;

public class VideoTakeActivity extends AppCompatActivity {
    @BindView(R.id.button_video)
    AppCompatButton buttonVideo;
    @BindView(R.id.cameraView)
    CameraView cameraView;
    private File outputFile;

    /**
     * The label is one of two fixed strings chosen by isTakingVideo; the empty string appended
     * first has no effect on it.
     */
    private void updateRecordButton() {
        AppCompatButton appCompatButton = this.buttonVideo;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("");
        stringBuilder.append(this.cameraView.isTakingVideo() ? "\u505c\u6b62\u5f55\u5236" : "\u5f00\u59cb\u5f55\u5236");
        appCompatButton.setText(stringBuilder.toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_take);
        ButterKnife.bind(this);
        // Ties the camera's opening and closing to this activity's lifecycle.
        this.cameraView.setLifecycleOwner(this);
        updateRecordButton();
        // click passes this same file to every takeVideo call.
        this.outputFile = new File(getExternalCacheDir(), "v.mp4");
        this.cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onVideoRecordingStart() {
                super.onVideoRecordingStart();
                VideoTakeActivity.this.updateRecordButton();
            }

            @Override
            public void onVideoRecordingEnd() {
                super.onVideoRecordingEnd();
                VideoTakeActivity.this.updateRecordButton();
            }

            @Override
            public void onVideoTaken(VideoResult video) {
                super.onVideoTaken(video);
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("filePath:");
                // getFile is null only when takeVideo was called without a file. Here click always
                // passes outputFile.
                if (video.getFile() == null) {
                    throw new RuntimeException("File is only available when takeVideo(File) is used.");
                }
                stringBuilder.append(video.getFile().getPath());
                Toast.makeText(VideoTakeActivity.this, stringBuilder.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @OnClick(R.id.button_video)
    public void click() {
        // Toggles recording: while recording, a click stops; otherwise it starts writing to
        // outputFile.
        if (this.cameraView.isTakingVideo()) {
            this.cameraView.stopVideo();
        } else {
            this.cameraView.takeVideo(this.outputFile);
        }
    }
}
