/*
 * Runs a camera screen that captures a photo or takes one from the gallery, optionally crops it,
 * draws caption text onto it, and returns the saved file path to the caller. Launch extras read in
 * onCreate set the caption, colour, size, side, cropping and card-frame options. A one-shot frame
 * processor sizes the on-screen card frame and stores its ratios, which cropCard later applies to
 * the captured bitmap. A capture is decoded, scaled to 1000 px wide, rotated and saved in a
 * background task, then handed to the cropper activity or straight to stampPicture, which saves a
 * second JPEG, sets the "file" result and closes the screen.
 */
package com.jalvelio.webproject;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvelio.webproject.util.ActivityHelper;
import com.jalvelio.webproject.util.JpegUtils;
import com.evdetra.core.AppLog;
import com.evdetra.task.AsyncTask2;
import com.evdetra.task.SyncTask;
import com.evdetra.task.TaskDispatcher;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.frame.FrameProcessor;
import com.otaliastudios.cameraview.size.Size;
import com.theartofdev.edmodo.cropper.CropImage;
import com.xfd365.nongshop.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;

public class CaptureActivity extends AppCompatActivity
        implements View.OnClickListener {

    @BindView(R.id.imageView_cap)
    ImageView imageCap;

    @BindView(R.id.imageView_rota)
    ImageView imageRota;

    @BindView(R.id.cameraView)
    CameraView cameraView;

    /**
     * Left edge of the card frame as a fraction of the preview width; written by the frame
     * processor and read by cropCard.
     */
    float xRatio;
    @BindView(R.id.layout_card_cut)
    ConstraintLayout layoutCardCut;
    /**
     * Top edge of the card frame as a fraction of the preview height.
     */
    float yRatio;
    /**
     * Card frame width and height as fractions of the preview width and height respectively.
     */
    float widthScale;
    float heightScale;
    @BindView(R.id.text_card_hint)
    TextView textCardHint;
    @BindView(R.id.view_card)
    View viewCard;
    @BindView(R.id.imageView_pic)
    ImageView imagePic;
    @BindView(R.id.imageView_actor_line)
    View viewFaceActor;
    @BindView(R.id.text_actor_hint)
    TextView textViewActorHint;
    private Handler uiHandler;
    private ProgressDialog progressDialog;

    private File capturedFile;
    private File croppedFile;
    /**
     * Caption size in pixels, passed to Paint.setTextSize.
     */
    private int textSize = 26;
    private String stampText = "text";
    /**
     * When non-null, these lines are drawn instead of stampText, stacked from the bottom up.
     */
    private String[] stampTexts = null;
    private String stampColor = "#000000";
    /**
     * Whether the picture goes through the cropper activity before stamping; card mode forces it
     * to false once the first preview frame arrives.
     */
    boolean needCut = true;
    private boolean showPic = false;
    boolean isCardCut = false;
    /**
     * Card frame width as a fraction of the preview width.
     */
    float widthRatio = 0.95f;
    /**
     * Card frame height as a fraction of the frame's own width.
     */
    float heightByWidthRatio = 0.7f;
    /**
     * Only affects the multi-line stamp; the single stampText is always right-aligned.
     */
    private boolean stampOnLeft = true;

    /**
     * Toggles between the back and front camera; any other facing value is left unchanged.
     */
    @OnClick(R.id.imageView_rota)
    public void capRota() {
        CameraView cameraView = this.cameraView;
        Facing facing = cameraView.getFacing();
        switch (facing) {
            case BACK:
                cameraView.setFacing(Facing.FRONT);
                break;
            case FRONT:
                cameraView.setFacing(Facing.BACK);
                break;
            default:
                break;
        }
    }

    /**
     * Opens a system chooser for any image type; the pick comes back to onActivityResult under
     * request code 2004.
     */
    @OnClick(R.id.imageView_pic)
    public void choosePic() {
        Intent intent;
        intent = new Intent(
                Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "选择打开方式"),
                2004);
    }


    /**
     * Dispatches on request code: a cropper result is stamped, a gallery pick is cropped or
     * stamped depending on needCut, and any other code closes the screen. A cancelled crop
     * finishes the activity, while a cancelled gallery pick leaves the camera screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.log("getResult....");
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = null;
            if (null != data) {
                result = data.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);
            }
            if (resultCode == Activity.RESULT_OK) {
                stampPicture(result.getUri());
            } else {
                finish();
            }
        } else if (requestCode == 2004) {
            if (resultCode == Activity.RESULT_OK) {
                // The non-cancellable dialog stays up until the last step of stampPicture
                // dismisses it.
                progressDialog.show();
                if (needCut) {
                    CropImage.activity(data.getData())
                            .start(this);
                } else {
                    stampPicture(data.getData());
                }
                return;
            }
        } else {
            finish();
        }
    }

    /**
     * Shows the progress dialog and starts a capture; card mode takes a preview snapshot, whose
     * framing follows the on-screen preview the card ratios were measured on, otherwise a full
     * picture is taken.
     */
    @OnClick({R.id.imageView_cap})
    @Override
    public void onClick(final View v) {
        progressDialog.show();
        if (isCardCut) {
            cameraView.takePictureSnapshot();
        } else {
            cameraView.takePicture();
        }
    }

    // Cuts the card frame out of the picture; ratios are swapped for landscape pictures.
    static Bitmap cropCard(CaptureActivity context, Bitmap raw) {
        // Returns the input bitmap itself when card mode is off.
        if (context.isCardCut) {
            Bitmap resultBitmap;
            int w = raw.getWidth();
            int h = raw.getHeight();
            int x, y, cw, ch;
            // Portrait example with widthRatio 0.95 and heightByWidthRatio 0.7 on a 1080x1920
            // preview: the frame is 1026x718, so xRatio is 0.025, yRatio about 0.313, widthScale
            // 0.95 and heightScale about 0.374; a 1000x1778 bitmap then gives roughly x=25, y=556,
            // cw=950, ch=664.
            if (h > w) {
                x = (int) (context.xRatio * w);
                y = (int) (context.yRatio * h);
                cw = (int) (w * context.widthScale);
                ch = (int) (h * context.heightScale);
            } else {
                // For a landscape bitmap the horizontal and vertical ratios trade places, treating
                // the image as the portrait preview turned a quarter turn.
                x = (int) (context.yRatio * w);
                y = (int) (context.xRatio * h);
                cw = (int) (w * context.heightScale);
                ch = (int) (h * context.widthScale);
            }

            resultBitmap = Bitmap.createBitmap(raw, x, y, cw, ch);
            return resultBitmap;
        }
        return raw;
    }

    /**
     * Reads launch extras, binds views, ties the camera to this activity's lifecycle, then
     * registers the frame processor and the picture listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.init(this);
        uiHandler = new Handler(Looper.getMainLooper());

        setContentView(R.layout.activity_capture);


        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("正在处理图像...");

        // Binding has to come before the first use of any BindView field below, such as cameraView
        // and textCardHint.
        ButterKnife.bind(this);
        // The camera opens and closes with this activity's lifecycle.
        cameraView.setLifecycleOwner(this);

        // Each extra only overrides its field default when it is present in the launch intent.
        if (getIntent().hasExtra("text")) {
            stampText = getIntent().getStringExtra("text");
        }
        if (getIntent().hasExtra("color")) {
            stampColor = getIntent().getStringExtra("color");
        }

        if (getIntent().hasExtra("key_mul_text")) {
            stampTexts = getIntent().getStringArrayExtra("key_mul_text");
        }
        if (getIntent().hasExtra("key_need_cut")) {
            needCut = getIntent().getBooleanExtra("key_need_cut", true);
        }
        if (getIntent().hasExtra("key_show_pic")) {
            showPic = getIntent().getBooleanExtra("key_show_pic", false);
        }
        if (getIntent().hasExtra("key_is_card_cut")) {
            isCardCut = getIntent().getBooleanExtra("key_is_card_cut", false);
        }
        if (getIntent().hasExtra("widthRatio")) {
            widthRatio = getIntent().getFloatExtra("widthRatio", 0.95f);
        }
        if (getIntent().hasExtra("heightByWidthRatio")) {
            heightByWidthRatio = getIntent().getFloatExtra("heightByWidthRatio", 0.7f);
        }
        if (getIntent().hasExtra("cardHintText")) {
            textCardHint.setText(getIntent().getStringExtra("cardHintText"));
        }
        if (getIntent().hasExtra("key_is_use_front")) {
            boolean useFront = getIntent().getBooleanExtra("key_is_use_front", false);
            cameraView.setFacing(useFront ? Facing.FRONT : Facing.BACK);
        }
        if (getIntent().hasExtra("key_text_size")) {
            textSize = getIntent().getIntExtra("key_text_size", 26);
        }
        // The face guide line and its hint are shown only when the extra is present and true;
        // otherwise they keep their layout visibility.
        if (getIntent().hasExtra("key_is_use_actor") && getIntent().getBooleanExtra("key_is_use_actor", false)) {
            viewFaceActor.setVisibility(View.VISIBLE);
            textViewActorHint.setVisibility(View.VISIBLE);
        }

        if (getIntent().hasExtra("key_on_left")) {
            stampOnLeft = getIntent().getBooleanExtra("key_on_left", true);
        }

        imagePic.setVisibility(showPic ? View.VISIBLE : View.GONE);


        // Handles only the first preview frame: the size is logged, the layout work is posted to
        // the main thread because it changes views, and the processor then removes itself.
        cameraView.addFrameProcessor(new FrameProcessor() {
            @Override
            public void process(Frame frame) {
                Size size = frame.getSize();
                AppLog.log("getSize:" + size + ",width:" + size.getWidth() + ",height:" + size.getHeight());

                CaptureActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isCardCut) {
                            if (needCut) {
                                // Card mode skips the cropper, so the card-cut picture goes
                                // straight to stamping.
                                needCut = false;
                            }
                            imageRota.setVisibility(View.GONE);
                            layoutCardCut.setVisibility(View.VISIBLE);
                            int width = cameraView.getWidth();
                            int height = cameraView.getHeight();
                            AppLog.log("imageView.w:" + width + ",h:" + height);
                            // The frame is centred in the preview: its width is widthRatio of the
                            // view width and its height is heightByWidthRatio of that width.
                            int w = (int) (width * widthRatio);
                            int h = (int) (w * heightByWidthRatio);
                            // xRatio can come straight from widthRatio because the frame is
                            // centred horizontally, leaving equal margins on both sides.
                            xRatio = (1 - widthRatio) / 2f;
                            yRatio = (height - h) / 2f / height;
                            widthScale = w / (float) width;
                            heightScale = h / (float) height;
                            AppLog.log("xratio:" + xRatio + ",yratio:" + yRatio + ",w:" + widthScale + ",h:" + heightScale);
                            // The card view is resized in pixels so the overlay matches the area
                            // cropCard will cut.
                            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) viewCard.getLayoutParams();
                            lp.width = w;
                            lp.height = h;
                            viewCard.setLayoutParams(lp);
                        } else {
                            layoutCardCut.setVisibility(View.INVISIBLE);
                            imageRota.setVisibility(View.VISIBLE);
                        }
                    }
                });

                // Removing the processor after the first frame keeps the layout from being
                // recomputed for every later frame.
                cameraView.clearFrameProcessors();
            }
        });
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult pictureResult) {
                // Only JPEG data is handled; other formats return without any result.
                if (pictureResult.getFormat() != PictureFormat.JPEG) return;
                final byte[] jpeg = pictureResult.getData();

                // The first task decodes and saves the picture; the second reads the Uri stored
                // with setResult and chooses between cropping and stamping.
                TaskDispatcher.instance.runChain(new AsyncTask2() {
                    @Override
                    public void process(HashMap<String, Object> objs) {
                        AppLog.log("jpeg.length:" + jpeg.length);
                        // EXIF orientation is read from the raw bytes because decodeByteArray does
                        // not apply it.
                        int orientation = JpegUtils.getOrientation(jpeg);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                        AppLog.log("raw.image.width:" + bitmap.getWidth() + ",height:" + bitmap.getHeight());
                        // Scaling sets the width to 1000 px before rotating, e.g. a 4000x3000 JPEG
                        // with orientation 90 becomes 1000x750, then 750x1000 after rotation.
                        float scale = 1000f / bitmap.getWidth();
                        Matrix matrix = new Matrix();
                        matrix.postScale(scale, scale);
                        matrix.postRotate(orientation);
                        Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        // Cropping runs after rotation so the card ratios apply to the upright
                        // image.
                        resultBitmap = cropCard(CaptureActivity.this, resultBitmap);

                        bitmap.recycle();
                        // Timestamped file in the external cache directory; stampPicture deletes
                        // it once the stamped copy is saved.
                        capturedFile = new File(getExternalCacheDir(), "pic_" + System.currentTimeMillis() + ".jpeg");
                        try {
                            FileOutputStream fos = new FileOutputStream(capturedFile);
                            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            // This Uri is what the following SyncTask reads through getResult.
                            setResult(Uri.fromFile(capturedFile));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        resultBitmap.recycle();
                    }
                }, new SyncTask() {
                    @Override
                    public void process(HashMap<String, Object> objs) {
                        Uri uri = (Uri) getResult();
                        if (uri != null) {
                            if (needCut) {
                                CropImage.activity(uri)
                                        .start(CaptureActivity.this);
                            } else {
                                stampPicture(uri);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes the image at uri, shrinks it to at most 1000 px wide, draws the caption and saves it
     * to croppedFile in a background task, then a second task returns the path, dismisses the
     * dialog and closes the screen.
     */
    private void stampPicture(final Uri uri) {
        TaskDispatcher.instance.runChain(new AsyncTask2() {
            @Override
            public void process(HashMap<String, Object> objs) {
                try {
                    // The RGB_565 copy is made mutable because a Canvas can only draw into a
                    // mutable bitmap.
                    Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri)).copy(Bitmap.Config.RGB_565, true);
                    // Only wider images are scaled down; narrower ones keep their size.
                    if (bitmap.getWidth() > 1000) {
                        float scale = 1000f / bitmap.getWidth();
                        Matrix matrix = new Matrix();
                        matrix.postScale(scale, scale);
                        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        bitmap.recycle();
                        bitmap = result;
                    }
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint();
                    paint.setColor(Color.parseColor(stampColor));
                    paint.setAntiAlias(true);
                    paint.setTextSize(textSize);
                    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                    Rect bounds = new Rect();
                    // Line height is descent plus ascent plus leading, used as the step between
                    // stacked lines.
                    float textHeight = fontMetrics.descent + Math.abs(fontMetrics.ascent) + fontMetrics.leading;
                    // The first entry sits 10 px above the bottom edge and each later entry is
                    // drawn one line higher, so the last array entry ends up on top.
                    if (stampTexts != null) {
                        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
                        float baseline = canvas.getHeight() - 10;
                        for (int i = 0; i < stampTexts.length; i++) {
                            String text = stampTexts[i];
                            paint.getTextBounds(text, 0, text.length(), bounds);
                            float len = paint.measureText(text);
                            // X is 10 px from the left edge, or the measured text width plus 10 px
                            // in from the right edge.
                            canvas.drawText(text, stampOnLeft ? 10 : canvas.getWidth() - len - 10, baseline, paint);
                            baseline -= textHeight;
                        }
                    } else {
                        paint.getTextBounds(stampText, 0, stampText.length(), bounds);
                        // The baseline is raised by the font's bottom metric so descenders stay 10
                        // px inside the lower edge; the text is right-aligned using its bounds
                        // width.
                        float baseline = canvas.getHeight() - fontMetrics.bottom - 10;
                        float baselineX = canvas.getWidth() - bounds.width() - 10;
                        canvas.drawText(stampText, baselineX, baseline, paint);
                    }
                    croppedFile = new File(getExternalCacheDir(), "pic_f_" + System.currentTimeMillis() + ".jpeg");
                    try {
                        FileOutputStream fos = new FileOutputStream(croppedFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        // Success is set only once the output file opens, and it decides whether a
                        // result is returned.
                        setSuccess(true);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    bitmap.recycle();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }, new SyncTask() {
            @Override
            public void process(HashMap<String, Object> objs) {
                // Without success no result is set, so the caller receives the activity's default
                // cancelled result.
                if (isSuccess()) {
                    Intent intent = new Intent();
                    intent.putExtra("file", croppedFile.getPath());
                    CaptureActivity.this.setResult(Activity.RESULT_OK, intent);
                }
                progressDialog.dismiss();
                finish();
                // Only the stamped file is kept for the caller; the intermediate capture is
                // removed.
                if (capturedFile != null && capturedFile.exists()) {
                    capturedFile.delete();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the camera view's resources along with the activity.
        cameraView.destroy();
    }

    /**
     * When the camera permission is denied, disables the preview and shows a non-cancellable
     * dialog offering the settings page or closing the screen; dismissing it re-enables the view.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            if (Manifest.permission.CAMERA.equals(permissions[i])) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    cameraView.setEnabled(false);
                    AlertDialog dialog = new AlertDialog.Builder(CaptureActivity.this).setTitle("提示")
                            .setMessage("请赋予摄像头使用权限，否则无法进行拍照！")
                            .setCancelable(false)
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Opens the app's system settings page
                                    Activity activity = CaptureActivity.this;
                                    Intent intent = new Intent();
                                    // API 9 and later open the app details screen by package Uri;
                                    // older releases use the legacy settings activity with a
                                    // package-name extra.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                        intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
                                    }
                                    activity.startActivity(intent);
                                }
                            })
                            .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            })
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    cameraView.setEnabled(true);

                                }
                            })
                            .show();
                }
            }
        }
    }
}
