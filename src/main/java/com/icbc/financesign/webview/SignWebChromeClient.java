/*
 * Customizes the WebView's chrome client. It grants every geolocation request, shows JavaScript
 * alerts as a native dialog, and turns JavaScript prompts into a second route into
 * NativeWebViewCommonProxy besides the JavaScript interface.
 */
package com.icbc.financesign.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.icbc.financesign.utils.LogUtil;

public class SignWebChromeClient extends WebChromeClient {

    /**
     * Builds the alert dialogs; setActivity can replace it.
     */
    private Activity mContext;
    private NativeWebViewCommonProxy  nativeWebViewCommonProxy;

    public SignWebChromeClient(Activity context, NativeWebViewCommonProxy nativeWebViewCommonProxy) {
        mContext = context;
        this.nativeWebViewCommonProxy = nativeWebViewCommonProxy;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Granted with retain false, so the grant is not remembered and each request is answered
        // here again.
        callback.invoke(origin, true, false);
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        try {
            // The dialog cannot be cancelled, so the page waits until the button is pressed and
            // the alert is confirmed.
            AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle("温馨提示").setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setCancelable(false).create();
            alertDialog.show();
        } catch (Exception e) {
            // If the dialog cannot be built or shown, the alert is cancelled so the page stops
            // waiting.
            e.printStackTrace();
            result.cancel();
        }
        // Returning true tells the WebView this client handled the alert, so no default dialog
        // appears.
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        try {
            LogUtil.d("onJsPrompt: message = " + message + " defaultValue = " + defaultValue);
            if (nativeWebViewCommonProxy == null) {
                return true;
            }

            // the prompt message names the native method, the default value carries its argument
            String apiName = message.trim();
            if (apiName.equals("personSign")) {
                nativeWebViewCommonProxy.personSign(defaultValue);
            } else if (apiName.equals("closeLoanPage")) {
                nativeWebViewCommonProxy.closeLoanPage(defaultValue);
            } else if (apiName.equals("loanDigitalSign")) {
                nativeWebViewCommonProxy.loanDigitalSign(defaultValue);
            } else if (apiName.equals("closeLoanProtocolPage")) {
                nativeWebViewCommonProxy.closeLoanProtocolPage(defaultValue);
            } else if (apiName.equals("uploadImage")) {
                nativeWebViewCommonProxy.uploadImage(defaultValue);
            } else if (apiName.equals("getSignSDKVersionFlag")) {
                nativeWebViewCommonProxy.getSignSDKVersionFlag();
            } else if (apiName.equals("loanDigitalSignWap")) {
                nativeWebViewCommonProxy.loanDigitalSignWap(defaultValue);
            } else if (apiName.equals("companySignWapc")) {
                nativeWebViewCommonProxy.companySignWapc(defaultValue);
            }

            // Confirmed after the proxy method returns, for known and unknown names alike; an
            // unknown name calls nothing.
            result.confirm();
        } catch (Exception e) {
            // A proxy exception, or a null message failing at trim, cancels the prompt instead.
            e.printStackTrace();
            result.cancel();
        }
        return true;
    }

    public void setActivity(Activity mContext) {
        this.mContext = mContext;
    }

}
