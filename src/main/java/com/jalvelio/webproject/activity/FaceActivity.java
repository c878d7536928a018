/*
 * Runs a face check on live camera frames and on taken pictures, and returns the outcome to the
 * caller through the activity result. Each preview frame is converted from YUV to RGB, rotated
 * upright, scaled and passed to the platform FaceDetector while status is waiting. A face with
 * confidence of at least 0.3 moves status to recognizing, shows the tag view at the face midpoint
 * and hands the bitmap to Constants' handleFaceBitmap. Its returned string either closes the
 * screen with a result or sets status back to waiting. The status field is shared by the frame
 * callback, the picture callback and the UI updates, and acts as the gate that stops new frames
 * being analysed while one is being handled.
 */
package com.jalvelio.webproject.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvelio.webproject.Constants;
import com.jalvelio.webproject.util.ActivityHelper;
import com.jalvelio.webproject.util.helper.YuvConverter;
import com.evdetra.core.AppLog;
import com.evdetra.task.AsyncTask2;
import com.evdetra.task.TaskDispatcher;
import com.evdetra.watchdog.WatchDog;
import com.evdetra.ztool.util.Reflect;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.frame.FrameProcessor;
import com.otaliastudios.cameraview.size.Size;
import com.xfd365.nongshop.R;

import java.util.HashMap;

public class FaceActivity extends AppCompatActivity {

    /**
     * Screen-to-picture fit, computed once from the first JPEG picture taken and then kept for the
     * activity's lifetime.
     */
    private ImageScale imageScale = new ImageScale();
    private YuvConverter yuvConverter;
    private WatchDog watchDog;

    @BindView(R.id.cameraView)
    CameraView cameraView;
    @BindView(R.id.view_tag)
    View viewTag;
    @BindView(R.id.textView)
    TextView textView;

    /**
     * Only waiting lets the frame processor run detection; recognizing makes it skip frames until
     * a handler result resets it.
     */
    private int status = DetectStatus.waiting;
    /**
     * Starts false and is not set anywhere in this class, so showTag leaves the tag view unchanged
     * unless this is changed.
     */
    private boolean tagEnabled = false;


    /**
     * Posts to the UI thread because it is called from the camera frame thread and from the
     * dispatched picture task as well as from onCreate.
     */
    private void updateStatusText() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status == DetectStatus.waiting) {
                    textView.setText("请将脸部至于提示框中");
                } else if (status == DetectStatus.recognizing) {
                    textView.setText("正在识别，请稍等...");
                }
            }
        });
    }
    /**
     * Places the tag view by margins measured from the right and bottom of the camera view, for
     * example a width of 1080 and x of 300 give a left margin of 780; a null point only changes
     * visibility.
     */
    private void showTag(boolean visible,PointF pointF) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tagEnabled) {
                    viewTag.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                    if (pointF != null) {
                        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) viewTag.getLayoutParams();
                        lp.leftMargin = (int) (cameraView.getWidth() - pointF.x);
                        lp.bottomMargin =(int) (cameraView.getHeight()- pointF.y);
                        viewTag.setLayoutParams(lp);
                    }
                }
            }
        });
    }

    @OnClick({R.id.imageView_back})
    public void close() {
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this);
        setContentView(R.layout.activity_face);
        ButterKnife.bind(this);
        yuvConverter = new YuvConverter(this);
        updateStatusText();

        //处理启动参数
        String inputArg;
        // The launching Intent must carry the extra "inputArg"; when present it is passed with
        // this activity to Constants' handleFaceInput, otherwise a short toast is shown and the
        // camera still starts.
        inputArg = getIntent().getStringExtra("inputArg");
        if (inputArg != null) {
            Reflect.invokeStaticTracked(Constants.class, "handleFaceInput", null, this, inputArg);
        } else {
            Toast.makeText(this, "输入参数为空！", Toast.LENGTH_SHORT).show();
        }


        // Binding to this lifecycle lets CameraView open and close the camera with the activity,
        // so no manual start or stop calls are needed.
        cameraView.setLifecycleOwner(this);
        cameraView.addFrameProcessor(new FrameProcessor() {
            @Override
            public void process(Frame frame) {
                // Frames that arrive while a face is being handled are dropped here without any
                // conversion work.
                if (status == DetectStatus.waiting) {
                    Size size = frame.getSize();
                    if (size == null) {
                        return;
                    }
                    int rotation = frame.getRotationToUser();
                    AppLog.log("rotation:" + rotation + ",size:" + size);

                    // The frame data is cast to byte[], so it relies on the camera delivering
                    // frames as byte arrays.
                    Bitmap bitmap = yuvConverter.yuv2RgbBitmap((byte[]) frame.getData(), size.getWidth(), size.getHeight());
                    Bitmap rotatedRaw;
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    // The scale uses the unrotated height, which becomes the width after a 90
                    // degree turn; a 1280x720 frame rotated 90 gives 720x1280, and 1080/720 = 1.5
                    // makes it 1080x1920.
                    float scaleV = 1080f / size.getHeight();
                    matrix.postScale(scaleV, scaleV);
                    rotatedRaw = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                    // The platform FaceDetector only accepts RGB_565 bitmaps, hence the copy.
                    Bitmap changedRaw = rotatedRaw.copy(Bitmap.Config.RGB_565, true);

                    // Limited to one face, so findFaces returns 0 or 1 and only faces[0] is read.
                    FaceDetector faceDetector = new FaceDetector(changedRaw.getWidth(), changedRaw.getHeight(), 1);
                    FaceDetector.Face[] faces = new FaceDetector.Face[1];
                    int findResult = faceDetector.findFaces(changedRaw, faces);
                    AppLog.log("findResult:" + findResult);

                    //检测到脸了
                    if (findResult > 0) {
                        FaceDetector.Face face = faces[0];
                        float confidence = face.confidence();
                        float eye = face.eyesDistance();
                        PointF pointF = new PointF();
                        face.getMidPoint(pointF);
                        AppLog.log("可信度：" + confidence + ",eye:" + eye + ",pointF:" + pointF);
                            //可信度比较好
                        if (confidence >= 0.3) {
                            showTag(true,pointF);
                            // Set before the handler call so later frames are skipped while
                            // handleFaceBitmap runs on this thread.
                            status = DetectStatus.recognizing;
                            updateStatusText();
                            //交给处理单元处理
                            String handleResult = (String) Reflect.invokeStaticTracked(Constants.class, "handleFaceBitmap", null, FaceActivity.this, changedRaw);

                            // A string other than the three listed leaves status at recognizing,
                            // so frame analysis stays paused.
                            if (handleResult != null) {
                                switch (handleResult) {
                                    case "failClose":
                                        //没登陆成功！直接关掉！
                                        setResult(RESULT_CANCELED);
                                        finish();
                                        break;
                                    case "failRetry":
                                        // Going back to waiting lets the next frame be analysed
                                        // again.
                                        status = DetectStatus.waiting;
                                        updateStatusText();
                                        break;
                                    case "success":
                                        setResult(RESULT_OK);
                                        finish();
                                        break;
                                    default:
                                        break;
                                }
                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(FaceActivity.this, "没有处理单元！", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                });
                            }

                        } else {
                            //可信度没过。不处理成功。
                            showTag(false,null);
                            status = DetectStatus.waiting;
                            updateStatusText();

                        }


                    } else {
                        //没有检测到脸
                        showTag(false,null);
                        status = DetectStatus.waiting;
                        updateStatusText();
                    }
                }
            }
        });
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult result) {
                // Only JPEG pictures are handled; any other format is ignored.
                if (result.getFormat() != PictureFormat.JPEG) {
                    return;
                }
                byte[] data = result.getData();

                AppLog.log("workThread:" + Thread.currentThread());
                // The view size is read here, before the task is queued, and the task uses these
                // values when it computes the fit.
                imageScale.screenWidth = cameraView.getWidth();
                imageScale.screenHeight = cameraView.getHeight();

                TaskDispatcher.instance.runChain(new AsyncTask2() {
                    @Override
                    public void process(HashMap<String, Object> resultCache) {

                        // Decoding happens inside the dispatched task, off this callback.
                        Bitmap raw = BitmapFactory.decodeByteArray(data, 0, data.length);
                        AppLog.log("raw.image.width:" + raw.getWidth() + ",height:" + raw.getHeight());
                        //第一次筹备缩放大小
                        imageScale.picWidth = raw.getWidth();
                        imageScale.picHeight = raw.getHeight();
                        // Example: screen 1080x1920 gives ratio 0.5625, picture 3000x4000 gives
                        // 0.75, which is wider, so fill width with scale 1080/3000 = 0.36 and
                        // emptyPixels 1920 - 1440 = 480.
                        if (!imageScale.scaled) {
                            imageScale.screenRatio = (float) imageScale.screenWidth / (float) imageScale.screenHeight;
                            imageScale.picRatio = imageScale.picWidth / imageScale.picHeight;
                            imageScale.isFillWidth = imageScale.picRatio > imageScale.screenRatio;
                            if (imageScale.isFillWidth) {
                                imageScale.scale = imageScale.screenWidth / imageScale.picWidth;
                                imageScale.emptyPixels = imageScale.screenHeight - (int) (imageScale.picHeight * imageScale.scale);

                            } else {
                                imageScale.scale = imageScale.screenHeight / imageScale.picHeight;
                                imageScale.emptyPixels = imageScale.screenWidth - (int) (imageScale.picWidth * imageScale.scale);
                            }
                            AppLog.log("isFillWidth:" + imageScale.isFillWidth + ",scalePic:" + imageScale.scale + ",emptyPixes:" + imageScale.emptyPixels +
                                    ",screenWH:" + imageScale.screenRatio + ",picWH:" + imageScale.picRatio);
                            imageScale.scaled = true;
                        }

                        // From here the picture goes through the same RGB_565 conversion,
                        // single-face detection, 0.3 threshold and result handling as a preview
                        // frame.
                        Bitmap changedRaw = raw.copy(Bitmap.Config.RGB_565, true);

                        FaceDetector faceDetector = new FaceDetector(changedRaw.getWidth(), changedRaw.getHeight(), 1);
                        FaceDetector.Face[] faces = new FaceDetector.Face[1];
                        int findResult = faceDetector.findFaces(changedRaw, faces);
                        AppLog.log("findResult:" + findResult);

                        //检测到脸了
                        if (findResult > 0) {
                            FaceDetector.Face face = faces[0];
                            float confidence = face.confidence();
                            float eye = face.eyesDistance();
                            PointF pointF = new PointF();
                            face.getMidPoint(pointF);
                            AppLog.log("可信度：" + confidence + ",eye:" + eye + ",pointF:" + pointF);
                            //可信度比较好
                            if (confidence >= 0.3) {
                                showTag(true,pointF);
                                status = DetectStatus.recognizing;
                                updateStatusText();
                                //交给处理单元处理
                                String handleResult = (String) Reflect.invokeStaticTracked(Constants.class, "handleFaceBitmap", null, FaceActivity.this, changedRaw);

                                if (handleResult != null) {
                                    switch (handleResult) {
                                        case "failClose":
                                            //没登陆成功！直接关掉！
                                            FaceActivity.this.setResult(RESULT_CANCELED);
                                            finish();
                                            break;
                                        case "failRetry":
                                            status = DetectStatus.waiting;
                                            updateStatusText();
                                            break;
                                        case "success":
                                            FaceActivity.this.setResult(RESULT_OK);
                                            finish();
                                            break;
                                        default:
                                            break;
                                    }
                                }else{
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(FaceActivity.this, "没有处理单元！", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    });
                                }

                            } else {
                                //可信度没过。不处理成功。
                                showTag(false,null);
                                status = DetectStatus.waiting;
                                updateStatusText();

                            }


                        } else {
                            //没有检测到脸
                            showTag(false,null);
                            status = DetectStatus.waiting;
                            updateStatusText();
                        }


                    }
                });
            }


        });
        AppLog.log("thread:" + Thread.currentThread());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // watchDog is only stopped here if it was set.
        if (watchDog != null) {
            watchDog.stop();
        }
    }

    /**
     * Holds the fit between the camera view size and the picture size; the scaled flag makes the
     * ratio and scale computation run only once.
     */
    public static final class ImageScale {
        public int screenWidth;
        public int screenHeight;
        public float picWidth;
        public float picHeight;
        float screenRatio;
        float picRatio;
        float scale;
        int emptyPixels;
        boolean scaled = false;
        public boolean isFillWidth = false;
    }

    /**
     * 人脸登录状态
     */
    public static final class DetectStatus {
        public static final int waiting = 1;
        public static final int recognizing = 2;

        private static final int[] valueList = new int[]{
                waiting, recognizing
        };

        /**
         * Returns a copy so callers cannot change the internal list.
         */
        public static int[] values() {
            return valueList.clone();
        }

        protected DetectStatus() {
        }

    }
}
