/*
 * Bridges the signing web pages to native code. Each @JavascriptInterface method takes a string
 * from the page, usually JSON, and then reports a result through the callback held by
 * FinanceManager, launches another app or screen through an Intent, or calls back into JavaScript
 * on the WebView. SignWebChromeClient also calls these methods when a page sends a prompt, so they
 * can run on the JavaBridge thread or on the UI thread. The close methods finish the host Activity
 * after reporting, and ID card capture for types 12 and 13 goes to CommonProxyCallBack.
 */
package com.icbc.financesign.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.icbc.financesign.FinanceManager;
import com.icbc.financesign.activity.SignatureActivity;
import com.icbc.financesign.application.FinanceApplication;
import com.icbc.financesign.bean.SignResultVO;
import com.icbc.financesign.callback.SignResultCallBack;
import com.icbc.financesign.camera.CameraActivity;
import com.icbc.financesign.utils.LogUtil;
import com.icbc.signpaysdk.ICBCSIGNAPI;
import com.icbc.signpaysdk.model.PayReq;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeWebViewCommonProxy {

    private Context context;
    private WebView mWebView;

    /**
     * May be null, in which case upload types 12 and 13 are dropped.
     */
    private CommonProxyCallBack commonProxyCallBack;
    /**
     * Used to start activities, show toasts and be finished.
     */
    private Activity mActivity;

    public NativeWebViewCommonProxy(Activity context, WebView mWebView, CommonProxyCallBack commonProxyCallBack) {
        this.context = context;
        this.mActivity = context;
        this.mWebView = mWebView;
        this.commonProxyCallBack = commonProxyCallBack;
    }

    /**
     * Maps the page's status to a loan-application result. "1" calls onSuccess with 00000001, "2"
     * and "4" call onError with 00000002 and 00000004, and anything else calls onError with
     * 99999999. The host Activity is then finished.
     */
    @JavascriptInterface
    public void closeLoanPage(String response) {

        LogUtil.d("closeLoanPage ---start--- status=" + response);
        // falls back to the raw argument when it is not a JSON object with "status"
        String status = response;
        try {
            JSONObject json = new JSONObject(response);
            status = json.getString("status");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Returning here also leaves the page open, because the finish below is never reached.
        if (FinanceManager.getInstance().getCallBack() == null) {
            LogUtil.d("closeLoanPage error 回调实现为空！");
            return;
        }

        SignResultVO signResultVO = new SignResultVO();
        if ("1".equals(status)) {
            signResultVO.tranCode = "00000001";
            signResultVO.tranMsg = "贷款申请受理成功";
            FinanceManager.getInstance().getCallBack().onSuccess(signResultVO);
        } else if ("2".equals(status)) {
            signResultVO.tranCode = "00000002";
            signResultVO.tranMsg = "贷款申请受理失败";
            FinanceManager.getInstance().getCallBack().onError(signResultVO);
        } else if ("4".equals(status)) {
            signResultVO.tranCode = "00000004";
            signResultVO.tranMsg = "贷款申请受理取消";
            FinanceManager.getInstance().getCallBack().onError(signResultVO);
        } else {
            signResultVO.tranCode = "99999999";
            signResultVO.tranMsg = "处理异常";
            FinanceManager.getInstance().getCallBack().onError(signResultVO);
        }
        // The Activity is finished after the callback has run, so the result is delivered before
        // the page closes.
        if (mActivity != null) {
            mActivity.finish();
        }

    }


    /**
     * Follows the same flow as closeLoanPage, with codes 00000003 for "1", 00000005 for "2",
     * 00000006 for "4" and 99999999 otherwise.
     */
    @JavascriptInterface
    public void closeLoanProtocolPage(String response) {

        LogUtil.d("closeLoanProtocolPage status" + response);
        String status = response;
        try {
            JSONObject json = new JSONObject(response);
            status = json.getString("status");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        if (FinanceManager.getInstance().getCallBack() == null) {
            LogUtil.d("closeLoanProtocolPage error 回调实现为空！");
            return;
        }

        SignResultVO signResultVO = new SignResultVO();
        if ("1".equals(status)) {
            signResultVO.tranCode = "00000003";
            signResultVO.tranMsg = "独立协议受理成功";
            FinanceManager.getInstance().getCallBack().onSuccess(signResultVO);
        } else if ("2".equals(status)) {
            signResultVO.tranCode = "00000005";
            signResultVO.tranMsg = "独立协议受理失败";
            FinanceManager.getInstance().getCallBack().onError(signResultVO);
        } else if ("4".equals(status)) {
            signResultVO.tranCode = "00000006";
            signResultVO.tranMsg = "独立协议受理取消";
            FinanceManager.getInstance().getCallBack().onError(signResultVO);

        } else {
            signResultVO.tranCode = "99999999";
            signResultVO.tranMsg = "处理异常";
            FinanceManager.getInstance().getCallBack().onError(signResultVO);
        }
        if (mActivity != null) {
            mActivity.finish();
        }
    }


    /**
     * Opens the given URL in whichever app handles it, in a new task; an empty argument does
     * nothing.
     */
    @JavascriptInterface
    public void companySignWapc(String param) {

        LogUtil.d("companySignWapc url = " + param);
        if (TextUtils.isEmpty(param))
            return;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(param));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (mActivity != null) {
                mActivity.startActivity(intent);
            }
        } catch (Exception e) {
            // Reached when startActivity throws because no app handles the URL.
            Toast.makeText(mActivity, "请先安装企业手机银行App客户端！", Toast.LENGTH_LONG)
                    .show();
            e.printStackTrace();
        }
    }

    /**
     * Answers the page by calling its callBackSignSDKVersionFlag function with the fixed value
     * "1".
     */
    @JavascriptInterface
    public void getSignSDKVersionFlag() {
        LogUtil.d("getSignSDKVersionFlag");

        String callBackParams = "1";
        String javascript = "javascript:callBackSignSDKVersionFlag('" + callBackParams + "')";
        // a bridge call runs on the JavaBridge thread, and the WebView takes calls on its own thread only
        mWebView.post(() -> mWebView.loadUrl(javascript));

    }


    /**
     * Appends the host package name as jftCustName, URL-encodes the whole string and opens it as
     * the pushUrl of a com.icbc.im link. FinanceManager.isFace records whether the launch threw.
     */
    @JavascriptInterface
    public void loanDigitalSign(String param) {

        LogUtil.d("loanDigitalSign url" + param);

        if (TextUtils.isEmpty(param))
            return;

        String url = "";
        try {
            url = param + "&jftCustName=" + FinanceApplication.getInstance().getmAppPackageName();
            LogUtil.d("loanDigitalSign url = " + url);
            // Encoding keeps the inner URL as one value of the outer link; for example & becomes
            // %26 and = becomes %3D.
            url = URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing url makes the empty check below end the call.
            url = "";
        }

        if (TextUtils.isEmpty(url))
            return;
        String imBase = "com.icbc.im://type=NATIVE&pushMessageType=Url&pushUrl=" + url;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(imBase));
            if (mActivity != null) {
                mActivity.startActivity(intent);
            }
            FinanceManager.getInstance().isFace = true;
        } catch (Exception e) {
            Toast.makeText(mActivity, "请先安装融联客户端！", Toast.LENGTH_LONG)
                    .show();
            FinanceManager.getInstance().isFace = false;
            e.printStackTrace();
        }
    }

    /**
     * Builds "token=…&channel=0&appIdentifier=…&appId=…" from the JSON token plus the host package
     * name and app id, Base64-encodes it, and opens a com.icbc.androidclient link carrying menuId
     * and that text as injectParams. A missing token or menuId, or invalid JSON, means nothing is
     * launched.
     */
    @JavascriptInterface
    public void loanDigitalSignWap(String param) {
        LogUtil.d("loanDigitalSignWap url" + param);
        String token = "";
        String tk = "";
        String menuId = "";
        String injectParams = "";
        if (TextUtils.isEmpty(param)) return;

        try {
            final JSONObject userInfos = new JSONObject(param);

            menuId = userInfos.optString("menuId");
            token = userInfos.optString("token");
            if (TextUtils.isEmpty(token)) return;

            tk = "token=" + token
                    + "&channel=0&appIdentifier=" + FinanceApplication.getInstance().getmAppPackageName()
                    + "&appId=" + FinanceApplication.getInstance().getAppId();

            // Base64.DEFAULT puts a line break after every 76 output characters and at the end.
            tk = Base64.encodeToString(tk.getBytes(), Base64.DEFAULT);

            if (TextUtils.isEmpty(menuId)) return;
            if (TextUtils.isEmpty(tk)) return;

            injectParams = tk;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Checked again because a JSON error skips the checks inside the try and leaves these
        // fields empty.
        if (TextUtils.isEmpty(menuId) || TextUtils.isEmpty(injectParams)) return;

        String imBase = "com.icbc.androidclient://startType=PORTALINJECT&menuId=" + menuId
                + "&injectParams=" + injectParams;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(imBase));
            if (mActivity != null) {
                mActivity.startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(mActivity, "请先安装中国工商银行App客户端！", Toast.LENGTH_LONG)
                    .show();
            e.printStackTrace();
        }
    }

    /**
     * Copies the request fields from the JSON argument into a PayReq for ICBC_WAPB_VERIFYSIGN and
     * sends it to urlListMain through ICBCSIGNAPI. Missing keys become empty strings via
     * optString; only unparseable JSON stops the call.
     */
    @JavascriptInterface
    public void personSign(String json) {
        LogUtil.d("personSign ---start---" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);
            String app_id = jsonObject.optString("app_id");
            String msg_id = jsonObject.optString("msg_id");
            String charset = jsonObject.optString("charset");
            String format = jsonObject.optString("format");
            String sign_type = jsonObject.optString("sign_type");
            String sign = jsonObject.optString("sign");
            String urlListMain = jsonObject.optString("urlListMain");
            String biz_content = jsonObject.optString("biz_content");
            String timestamp = jsonObject.optString("timestamp");

            PayReq payReq = new PayReq();
            payReq.setInterfaceName("ICBC_WAPB_VERIFYSIGN");
            payReq.setInterfaceVersion("1.0.0.6");
            payReq.setApp_id(app_id);
            payReq.setMsg_id(msg_id);
            payReq.setBiz_commont(biz_content);
            payReq.setCharset(charset);
            payReq.setFormat(format);
            payReq.setSign(sign);
            payReq.setSign_type(sign_type);
            payReq.setTimestamp(timestamp);

            // Set before sendReq runs, so it is already registered if a result comes back during
            // that call.
            FinanceManager.getInstance().setSignCallBack(new SignResultCallBack() {
                @Override
                public void onSuccess(String status) {

                    LogUtil.d("personSign ---onSuccess---" + status);
                    // Example: status 1 loads javascript:personSignNotify('{"status":"1"}').
                    mWebView.loadUrl("javascript:personSignNotify('{\"status\":\"" + status + "\"}')");
                }
            });

            ICBCSIGNAPI.getInstance().sendReq(urlListMain, mActivity, payReq, new ICBCSIGNAPI.thirdPartyPayCallBack() {

                @Override
                public void result(String address, HashMap paramsTmp) {
                }
            });

        } catch (JSONException e) {
            LogUtil.d("personSign ---Exception---" + e.toString());
            e.printStackTrace();
        }

        LogUtil.d("personSign ---end---");
    }


    /**
     * Routes a capture request by type: "11" opens CameraActivity, "12" and "13" go to
     * CommonProxyCallBack, "14" opens SignatureActivity with perName, and other types are ignored.
     * A missing type, serialNo, loanId or applyType throws JSONException and nothing starts; a
     * missing perName becomes empty.
     */
    @JavascriptInterface
    public void uploadImage(String response) {
        LogUtil.d("uploadImage json" + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            String type = jsonObject.getString("type");
            String serialNo = jsonObject.getString("serialNo");
            String loanId = jsonObject.getString("loanId");
            String applyType = jsonObject.getString("applyType");
            String perName = jsonObject.optString("perName");
            switch (type) {
                case "11":
                    // Types 11 and 14 also need a non-empty serialNo and loanId; 12 and 13 pass
                    // them on unchecked.
                    if (!TextUtils.isEmpty(serialNo) && !TextUtils.isEmpty(loanId)) {
                        CameraActivity.startActivity(mActivity, type, serialNo, loanId, applyType);

                    }
                    break;
                case "12":
                case "13":
                    if (commonProxyCallBack != null)
                        commonProxyCallBack.uploadIdCard(type,serialNo,loanId,applyType);
                    break;

                case "14":
                    if (!TextUtils.isEmpty(serialNo) && !TextUtils.isEmpty(loanId)) {
                        SignatureActivity.startActivity(mActivity, type, serialNo, loanId, applyType, perName);

                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host to capture ID card images for upload types 12 and 13, taking the
     * request fields as received.
     */
    public interface CommonProxyCallBack{
        void uploadIdCard(String type,String serialNo,String loanId,String applyType);
    }
}
