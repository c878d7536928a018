/*
 * Hosts a web signing page in a WebView and bridges it to native code. onCreate gives one
 * NativeWebViewCommonProxy to both the JavaScript interface and the chrome client, publishes the
 * WebView on the FinanceManager singleton, and loads the intent's URL only when it matches the URL
 * stored there. A bridge call to uploadIdCard opens a permission dialog, then a camera or album
 * choice, and onActivityResult turns the picked picture into a File for uploadImg. Replies
 * delivered through onNewIntent are parsed by ICBCSIGNAPI, which calls onResp or onErr, and both
 * hand a status string to the signing callback held by FinanceManager.
 */
package com.icbc.financesign.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.icbc.financesign.FinanceManager;
import com.icbc.financesign.callback.SignResultCallBack;
import com.icbc.financesign.utils.IdCardUtlis;
import com.icbc.financesign.utils.LogUtil;
import com.icbc.financesign.webview.NativeWebViewCommonProxy;
import com.icbc.financesign.webview.SignWebChromeClient;
import com.icbc.financesign.widget.PermissionDialog;
import com.icbc.financesign.widget.PhotoSelectDialog;
import com.icbc.signpaysdk.ICBCSIGNAPI;
import com.icbc.signpaysdk.IPayEventHandler;
import com.icbc.signpaysdk.model.PayResp;
import com.icbc.signpaysdk.model.ReqErr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The bank's signing page in a WebView, with NativeWebViewCommonProxy as its bridge. It takes the
 * ID photos the page asks for and receives the bank app's reply to a signing hand-off.
 */
public class SignWebActivity extends BaseActivity
        implements NativeWebViewCommonProxy.CommonProxyCallBack, IPayEventHandler {
    /**
     * Page JavaScript reaches the proxy under this name, and tests look the interface up by it.
     */
    public static final String JS_INTERFACE_NAME = "NativeWebViewCommonProxy";

    private WebView webView;
    /**
     * Set when the camera is chosen and read back when the camera result arrives in
     * onActivityResult, so it must survive between those two calls.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        // The activity is passed as the CommonProxyCallBack, so upload requests from the page land
        // in uploadIdCard here.
        NativeWebViewCommonProxy proxy = new NativeWebViewCommonProxy(this, webView, this);
        webView.addJavascriptInterface(proxy, JS_INTERFACE_NAME);
        webView.setWebChromeClient(new SignWebChromeClient(this, proxy));
        // Published for code outside this activity; onDestroy clears it only while it still points
        // at this WebView.
        FinanceManager.getInstance().webView = webView;
        // Other apps may start this screen too (the bank app's answer), so only the page this app opened loads.
        String url = getIntent().getStringExtra("url");
        if (url != null && url.equals(FinanceManager.getInstance().url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void uploadIdCard(String type, String serialNo, String loanId, String applyType) {
        // Dialogs must be built on the UI thread. The four values are stored first so the later
        // upload can send them along with the picture.
        runOnUiThread(() -> {
            fileType = type;
            this.serialNo = serialNo;
            this.loanId = loanId;
            this.applyType = applyType;
            // The camera or album choice opens only once the permission dialog calls its listener.
            PermissionDialog.createDialog(this).setOnDialogCancelListener(this::showPhotoSelectDialog).show();
        });
    }

    private void showPhotoSelectDialog() {
        PhotoSelectDialog dialog = new PhotoSelectDialog(this);
        dialog.setonClickPhotoSelectListener(new PhotoSelectDialog.onClickPhotoSelectListener() {
            @Override
            public void onSelectPhotograph() {
                dialog.dismiss();
                // The returned file is kept so onActivityResult can upload it when the camera
                // answers with CAMERA_REQUEST_CODE.
                photoFile = IdCardUtlis.getPicFromCamera(SignWebActivity.this);
            }

            @Override
            public void onSelectPhotoAlbum() {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, IdCardUtlis.ALBUM_REQUEST_CODE);
            }

            @Override
            public void onClose() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker leaves nothing to upload.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == IdCardUtlis.CAMERA_REQUEST_CODE) {
            uploadImg(photoFile);
        } else if (requestCode == IdCardUtlis.ALBUM_REQUEST_CODE && data != null && data.getData() != null) {
            uploadImg(copyToCache(data.getData()));
        }
    }

    private File copyToCache(Uri uri) {
        // The file is named by the current time in milliseconds, so two picks in the same
        // millisecond write to the same file.
        File file = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
        // A content Uri from the album is not a file path, so its stream is copied into the app
        // cache in 8192-byte chunks.
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException | RuntimeException e) {
            LogUtil.e("album read failed: " + e);
            return null;
        }
        return file;
    }

    /**
     * The bank app answers a signing hand-off by starting this activity again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleIntent reads the reply and calls onResp or onErr on this activity.
        ICBCSIGNAPI.getInstance().handleIntent(intent, this);
    }

    @Override
    public void onResp(PayResp payResp) {
        // Both routes report through onSuccess with a string: the transaction code here, the error
        // type in onErr.
        notifySign(payResp.getTranCode());
    }

    @Override
    public void onErr(ReqErr requestErr) {
        notifySign(requestErr.getErrorType());
    }

    private void notifySign(String status) {
        SignResultCallBack callBack = FinanceManager.getInstance().getSignCallBack();
        // With no callback registered, the result is dropped.
        if (callBack != null) {
            callBack.onSuccess(status);
        }
    }

    @Override
    protected void onDestroy() {
        // A later SignWebActivity may already have published its own WebView; the comparison keeps
        // that one in place.
        if (FinanceManager.getInstance().webView == webView) {
            FinanceManager.getInstance().webView = null;
        }
        webView.destroy();
        super.onDestroy();
    }
}
