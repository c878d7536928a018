/*
 * Holds process-wide state for the signing flow as a lazily created singleton: the result
 * callbacks, the WebView that receives upload notices, a face flag and the last launched URL.
 * openFinanceSignActivity stores the callback and checks the URL. It then either starts
 * SignWebActivity with the URL as an extra or reports an error code through the callback. Other
 * screens read webView and the callbacks back through getInstance.
 */
package com.icbc.financesign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.icbc.financesign.activity.SignWebActivity;
import com.icbc.financesign.bean.SignResultVO;
import com.icbc.financesign.callback.FinanceResultCallBack;
import com.icbc.financesign.callback.SignResultCallBack;
import com.icbc.financesign.constants.UrlConstans;
import com.icbc.financesign.utils.CookieUtlis;
import com.icbc.financesign.utils.LogUtil;

public class FinanceManager {
    private static FinanceManager instance;

    private FinanceResultCallBack callBack;
    private SignResultCallBack signCallBack;

    /**
     * BaseActivity reads this after a successful upload and calls JavaScript in it. While it is
     * null, no notice is sent.
     */
    public WebView webView;
    public boolean isFace = false;
    /** The page this app last opened; SignWebActivity loads no other. */
    public String url;

    private FinanceManager() {
    }

    /**
     * The synchronized lazy init gives one instance per process until clear() runs.
     */
    public synchronized static FinanceManager getInstance() {
        if (instance == null) {
            instance = new FinanceManager();
        }
        return instance;
    }

    /**
     * 清理Cookies信息
     */
    public void cleanFinanceSignCookies(Context context){
        CookieUtlis.clearCookieByUrl(UrlConstans.URL_SERVICE,context);
    }

    /**
     * The next getInstance builds a fresh object with no callbacks, WebView or url. Code that
     * still holds the old reference keeps seeing the old state.
     */
    public void clear() {
        instance = null;
    }

    public FinanceResultCallBack getCallBack() {
        return callBack;
    }

    public SignResultCallBack getSignCallBack(){
        return signCallBack;
    }

    /**
     * 打开签约页面
     *
     * @param url      启动url
     * @param callBack 回调接口
     */
    public void openFinanceSignActivity(Activity activity, String url, FinanceResultCallBack callBack) {
        // With no callback there is no way to report the result, so the method only logs and
        // launches nothing.
        if (callBack == null) {
            LogUtil.d("回调接口实现为空!");
            return;
        }
        // The callback is stored before the URL is checked, so getCallBack returns it even when
        // the launch is rejected below.
        setCallBack(callBack);
        Intent intent = new Intent(activity, SignWebActivity.class);
        if (url != null) {
            if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
                intent.putExtra("url", url);
                this.url = url;
                activity.startActivity(intent);
            } else {
                SignResultVO resultVO = new SignResultVO();
                resultVO.tranCode = "88888888";
                resultVO.tranMsg = "URL不合法";
                callBack.onError(resultVO);
            }
        } else {
            // A null URL gets its own code, 77777777, which is distinct from an invalid one.
            SignResultVO resultVO = new SignResultVO();
            resultVO.tranCode = "77777777";
            resultVO.tranMsg = "URL为空";
            callBack.onError(resultVO);
        }


    }

    public void setCallBack(FinanceResultCallBack callBack) {
        this.callBack = callBack;
    }

    public void setSignCallBack(SignResultCallBack signCallBack){
        this.signCallBack = signCallBack;
    }
}
