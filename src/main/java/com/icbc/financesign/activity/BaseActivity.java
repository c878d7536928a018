/*
 * Base screen for image uploads in the signing flow. onCreate reads the four upload fields
 * (fileType, serialNo, loanId, applyType) from the launching intent, which uploadIntent builds
 * with the same keys. It also registers the screen with FinanceActivityManager. uploadImg decodes
 * and compresses an image file and sends it with UploadAsyncTask. On a status of "1" it passes the
 * result to the page in FinanceManager's WebView through javascript:uploadImageNotify. onDestroy
 * cancels any running upload, closes the progress dialog and unregisters the screen.
 */
package com.icbc.financesign.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.icbc.financesign.FinanceManager;
import com.icbc.financesign.R;
import com.icbc.financesign.camera.CameraActivity;
import com.icbc.financesign.net.UploadAsyncTask;
import com.icbc.financesign.net.UploadImgListener;
import com.icbc.financesign.utils.FileUtils;
import com.icbc.financesign.utils.FinanceActivityManager;
import com.icbc.financesign.utils.ImageUtils;
import com.icbc.financesign.utils.LogUtil;
import com.icbc.financesign.widget.CustomDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity {
    public Context mContext;
    private UploadAsyncTask uploadAsyncTask;
    private CustomDialog dialog;

    public String fileType;
    public String serialNo;
    public String loanId;
    public String applyType;

    /**
     * The fields are checked in this order. The first one that is null or empty is logged and null
     * is returned, which uploadImg treats as "do not upload".
     */
    protected Map<String, String> getUploadParams(String fileType, String serialNo, String loanId, String applyType) {
        String msg;
        if (TextUtils.isEmpty(fileType)) {
            msg = "上传文件类型为空！";
        } else if (TextUtils.isEmpty(serialNo)) {
            msg = "流水号为空！";
        } else if (TextUtils.isEmpty(loanId)) {
            msg = "融资编号为空！";
        } else if (TextUtils.isEmpty(applyType)) {
            msg = "applyType为空！";
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("fileType", fileType);
            map.put("serialNo", serialNo);
            map.put("loanId", loanId);
            map.put("applyType", applyType);
            return map;
        }
        LogUtil.d(msg);
        return null;
    }

    /**
     * The intent that starts an upload screen with the fields of its upload.
     */
    protected static Intent uploadIntent(Activity activity, Class<?> screen, String fileType, String serialNo,
                                         String loanId, String applyType) {
        // These keys must match the ones onCreate reads, or the receiving screen's upload fields
        // stay null.
        return new Intent(activity, screen).putExtra("fileType", fileType).putExtra("serialNo", serialNo)
                .putExtra("loanId", loanId).putExtra("applyType", applyType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Intent intent = getIntent();
        // The four fields are read only when fileType is present. Any other missing extra becomes
        // null and later fails getUploadParams.
        if (intent != null && intent.hasExtra("fileType")) {
            fileType = intent.getStringExtra("fileType");
            serialNo = intent.getStringExtra("serialNo");
            loanId = intent.getStringExtra("loanId");
            applyType = intent.getStringExtra("applyType");
        }
        FinanceActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // cancel(true) asks the upload to stop, and may interrupt it, so that it does not keep
        // working for a screen that is going away.
        if (uploadAsyncTask != null) {
            uploadAsyncTask.cancel(true);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
        FinanceActivityManager.getInstance().removeActivityFromStack(this);
    }

    @SuppressWarnings("deprecation")
    protected void uploadImg(final File file) {
        if (file == null) {
            return;
        }
        final Map<String, String> param = getUploadParams(fileType, serialNo, loanId, applyType);
        if (param == null) {
            return;
        }

        // The image is decoded before the file may be deleted below. After that point only
        // file.getName() is used, not the file's contents.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (TextUtils.equals(fileType, "11") || TextUtils.equals(fileType, "14")) {
            // 抓拍上传的照片获取压缩信息后删除本地照片
            FileUtils.deleteFile(file);
        }

        // An undecodable file stops the upload before any dialog appears. For types "11" and "14"
        // the file is already deleted by then.
        if (bitmap == null) {
            return;
        }
        LogUtil.d("bitmap size = " + bitmap.getByteCount());
        // Only the compressed bitmap is uploaded; the original is used only for the size log.
        Bitmap newBtp = ImageUtils.compressImage(bitmap);

        uploadAsyncTask = new UploadAsyncTask(param, file.getName(), new UploadImgListener() {

            @Override
            public void onStart() {
                LogUtil.d("图片开始上传！");
                // The dialog field is replaced on each upload start, and onDestroy and every
                // callback dismiss whichever dialog is current.
                dialog = CustomDialog.createDialog(BaseActivity.this);
                dialog.show();
            }

            @Override
            public void success(String resJson) {
                LogUtil.d("图片上传成功：" + resJson);
                try {
                    JSONObject jsonObject = new JSONObject(resJson);
                    String status = jsonObject.getString("status");
                    // imageKey is optional and defaults to "". A missing status or msg throws
                    // JSONException, which skips both the notice and the toast. The dismiss and
                    // finish steps below still run.
                    String imageKey = jsonObject.has("imageKey") ? jsonObject.getString("imageKey") : "";
                    String msg = jsonObject.getString("msg");
                    if (TextUtils.equals(status, "1")) {
                        if (FinanceManager.getInstance().webView != null) {
                            // Example result with fileType "11":
                            // {"type":"11","imageKey":"k1","serialNo":"s1","loanId":"l1","applyType":"a1"}.
                            String json = "{\"type\":\"" + fileType + "\"," +
                                    "\"imageKey\":" + "\"" + imageKey + "\"," +
                                    "\"serialNo\":\"" + serialNo + "\",\"" +
                                    "loanId\":\"" + loanId + "\"," +
                                    "\"applyType\":\"" + applyType + "\"}";
                            LogUtil.d("图片上传成功：json = " + json);
                            // escape for the single-quoted JavaScript string literal
                            String jsArg = json.replace("\\", "\\\\").replace("'", "\\'");
                            FinanceManager.getInstance().webView.loadUrl("javascript:uploadImageNotify('" + jsArg + "')");
                        }
                    } else {
                        // For a status other than "1", the server's msg is shown if it has one,
                        // otherwise the bundled upload_img_err text.
                        if (TextUtils.isEmpty(msg)) {
                            Toast.makeText(getApplicationContext(), R.string.upload_img_err, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (dialog != null) {
                    dialog.dismiss();
                }

                // mContext is this activity. Signature and camera screens close after any parsed
                // or unparsed server reply, not only after status "1".
                if (mContext instanceof SignatureActivity
                        || mContext instanceof CameraActivity) {
                    BaseActivity.this.finish();
                }

            }

            @Override
            public void fail(String errMsg) {
                // A failure only closes the dialog. The screen stays open, so the user can try
                // again.
                LogUtil.d("图片上传失败！");
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancled() {
                LogUtil.d("图片上传取消！");
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

        });

        // The request parameters and file name go in through the constructor, and the compressed
        // bitmap is the task's only execute argument.
        uploadAsyncTask.execute(newBtp);
    }
}
