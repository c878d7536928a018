/*
 * Starts a payment in the bank's mobile client and turns the client's reply intent back into
 * callbacks. A caller passes a request to sendReq, and a background task checks the order and gets
 * launch parameters from the merchant address. If those parameters carry return code "0" and the
 * client is installed, the task opens the client through a custom URI carrying URL-encoded
 * parameters. Failures along the way surface as toasts, not callbacks. The single shared instance
 * keeps the last context and merchant address in fields, so tasks read whatever sendReq stored
 * last.
 */
package com.icbc.signpaysdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.icbc.signpaysdk.constants.Constants;
import com.icbc.signpaysdk.model.PayReq;
import com.icbc.signpaysdk.model.PayResp;
import com.icbc.signpaysdk.model.ReqErr;
import com.icbc.signpaysdk.model.StartActParam;
import com.icbc.signpaysdk.services.ICBCLaunchAppServices;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Description: <ICBCSIGNAPI>  工行NPI
 */
public class ICBCSIGNAPI {

    private static ICBCSIGNAPI api;

    /**
     * Prefixed to every transaction code handed to onResp.
     */
    public static final String MARKCODE = "2";

    String interfaceName;
    String interfaceVersion;
    ArrayList<Integer> payList = null;
    ArrayList<Integer> packagelList = null;
    String payPackageName = null;

    /**
     * Set by each sendReq; the task, the toasts and the client launch all use it.
     */
    Context context = null;

    /**
     * Merchant endpoint the task passes to the launch service. It stays empty unless the
     * four-argument sendReq has stored one.
     */
    String address = "";

    private ICBCSIGNAPI() {

    }

    /**
     * 启动指定包名应用的启动页
     *
     * @param packageName
     */
    @TargetApi(4)
    private void doStartApplicationWithPackageName(String packageName) {
        // Returns quietly when the package is not installed. Otherwise it starts the first
        // launcher activity the package manager lists for the package, and does nothing if it
        // lists none. It relies on the context field set by sendReq.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return;
        }
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageInfo.packageName);
        Iterator<ResolveInfo> iterator = context.getPackageManager().queryIntentActivities(resolveIntent, 0).iterator();
        ResolveInfo resolveInfo = iterator.hasNext() ? iterator.next() : null;
        if (resolveInfo != null) {
            String launchPackageName = resolveInfo.activityInfo.packageName;
            String className = resolveInfo.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(launchPackageName, className));
            context.startActivity(intent);
        }
    }

    /**
     * The first call creates the instance; later calls return the same one.
     */
    public static ICBCSIGNAPI getInstance() {
        if (api == null) {
            api = new ICBCSIGNAPI();
        }
        return api;
    }

    public void showToast(final String content) {
        // Posts to the main looper because callers include the background task, and uses the
        // context field.
        new Handler(Looper.getMainLooper()) {

        }.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showMessage(final Context ctx, final String msg) {
        // Runs the toast on a new thread that prepares its own looper, so it can be called from
        // any thread. It uses the passed context, not the field.
        new Thread() {
            public void run() {
                Looper.prepare();
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        }.start();
    }

    /**
     * 跳转请求支付
     *
     * @param context
     * @param payReq
     */
    private void startWapbB2CNew(Context context, PayReq payReq, StartActParam param) {
        Log.i("paySDK", "startWapbB2CNew()  ...");
        // Interface name and version and the app and message ids come from the request; the other
        // fields are fixed values.
        HashMap<String, String> paramsTmp = new HashMap();
        PayReq req = payReq;
        paramsTmp.put("interfaceName", req.getInterfaceName());
        paramsTmp.put("interfaceVersion", req.getInterfaceVersion());
        paramsTmp.put("netType", "18");
        paramsTmp.put("token", "NewB2C");
        paramsTmp.put("clientType", "2");
        paramsTmp.put("isFromSDK", "1");
        paramsTmp.put("app_id", req.getApp_id());
        paramsTmp.put("msg_id", req.getMsg_id());

        if (param != null) {
            StartActParam.ContentBean response_biz_content = param.getResponse_biz_content();
            if (response_biz_content != null) {
                String tranDataClient = response_biz_content.getTranDataClient();
                // Missing data or signature in the merchant response become empty strings in the
                // URI.
                paramsTmp.put("biz_content", tranDataClient == null ? "" : tranDataClient);
                String merSignMsgClient = response_biz_content.getMerSignMsgClient();
                paramsTmp.put("sign", merSignMsgClient == null ? "" : merSignMsgClient);
            }
        }
        paramsTmp.put("currentVersion", Constants.Version);
        paramsTmp.put("isFromThird", "1");

        Intent intent = new Intent();
        // The encoded parameters are joined with '&' inside startB2CParams, and '|' separates that
        // block from the launch type and the calling package name.
        Uri uri = Uri.parse("com.icbc.androidclient://startType=B2CINJECT&"
                + "startB2CParams="
                + makeParamsStringForPortal(paramsTmp)

                + "|startB2CType=normal"
                + "|merchantPackageName=" + context.getPackageName());
        intent.setData(uri);
        // Lets the launch work from a non-activity context and opens the client in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * 处理返回的结果
     *
     * @param intent
     * @param handler
     */
    public void handleIntent(Intent intent, IPayEventHandler handler) {
        // Reads the reply from the extras bundle when there is one, else from the intent; both
        // branches map the same keys. A type of "onErr" yields a ReqErr and "onResp" yields a
        // PayResp. Any other or missing type calls nothing, so handler must be non-null only when
        // a known type arrives.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String type = bundle.getString("type");
            Log.i("paySDK", "type = " + type);
            if ("onErr".equals(type)) {
                String errorType = bundle.getString("errorType");
                Log.i("paySDK", "handlerIntent : errorType = " + errorType);
                ReqErr requestErr = new ReqErr();
                requestErr.setErrorType(errorType);
                handler.onErr(requestErr);
            }
            if ("onResp".equals(type)) {
                String tranCodeStr = bundle.getString("tranCode");
                Log.i("paySDK", "handlerIntent : tranCode = " + tranCodeStr);
                String tranMsg = bundle.getString("tranMsg");
                Log.i("paySDK", "handlerIntent : tranMsg = " + tranMsg);
                String orderNo = bundle.getString("orderNo");
                Log.i("paySDK", "handlerIntent : orderNo = " + orderNo);

                PayResp payResp = new PayResp();
                // Example: tranCode "0" reaches the handler as "20", and a missing tranCode
                // becomes "2null" through string concatenation.
                payResp.setTranCode(MARKCODE + tranCodeStr);
                payResp.setTranMsg(tranMsg);
                payResp.setOrderNo(orderNo);
                handler.onResp(payResp);
            }
        } else {
            Log.i("paySDK", "bundle ==null");
            String type = intent.getStringExtra("type");
            Log.i("paySDK", "type = " + type);
            if ("onErr".equals(type)) {
                String errorType = intent.getStringExtra("errorType");
                Log.i("paySDK", "handlerIntent : errorType = " + errorType);
                ReqErr requestErr = new ReqErr();
                requestErr.setErrorType(errorType);
                handler.onErr(requestErr);
            }
            if ("onResp".equals(type)) {
                String tranCodeStr = intent.getStringExtra("tranCode");
                Log.i("paySDK", "handlerIntent : tranCode = " + tranCodeStr);
                String tranMsg = intent.getStringExtra("tranMsg");
                Log.i("paySDK", "handlerIntent : tranMsg = " + tranMsg);
                String orderNo = intent.getStringExtra("orderNo");
                Log.i("paySDK", "handlerIntent : orderNo = " + orderNo);

                PayResp payResp = new PayResp();
                payResp.setTranCode(MARKCODE + tranCodeStr);
                payResp.setTranMsg(tranMsg);
                payResp.setOrderNo(orderNo);
                handler.onResp(payResp);
            }
        }


    }

    /**
     * 给到工行URL的拼接方法
     *
     * @param params
     * @return
     */
    public String makeParamsStringForPortal(HashMap<String, String> params) {
        // Pairs follow the map's iteration order, which HashMap does not fix. The counter adds '&'
        // between pairs but not after the last, and an empty map gives "". Example: {a=1, b=x y}
        // gives a=1&b=x+y, in some order.
        String paramsString = "";
        int i = 0;
        for (String key : params.keySet()) {
            try {
                paramsString += key + "=" + URLEncoder.encode(params.get(key), "UTF-8");
            } catch (Exception e) {
                // If encoding throws, the raw value is appended unencoded.
                paramsString += key + "=" + params.get(key);
            }
            i++;
            if (i != params.size()) {
                paramsString += "&";
            }
        }

        return paramsString;
    }

    /**
     * 指定用工行支付
     *
     * @param payReq
     */
    public void sendReq(Context ctx, PayReq payReq) {
        // Uses whatever merchant address the field already holds, which is empty unless the
        // four-argument overload set it earlier.
        context = ctx;
        new payAsyncTask().execute(payReq);
    }


    /**
     * 商家提供接口完成支付 回调
     *
     * @param address
     * @param ctx
     * @param payReq
     * @param back
     */
    public void sendReq(String address, Context ctx, PayReq payReq, thirdPartyPayCallBack back) {
        context = ctx;
        // Stores the merchant address for the task. The parameter is then reassigned, so the
        // callback receives the fixed constant URL rather than this address.
        this.address = address;

        Constants constants = new Constants();
        address = constants.PAY_B2C_URL;
        HashMap<String, String> paramsTmp = new HashMap<String, String>();

        String tmpInterfacName = payReq.getInterfaceName();
        String tmpInterfaceVersion = payReq.getInterfaceVersion();
        String interfaceName;
        String interfaceVersion;
        // Empty or null interface name and version fall back to fixed defaults. These defaults go
        // only into the callback map; the task still reads the request as given.
        if (TextUtils.isEmpty(tmpInterfacName)) {
            interfaceName = "ICBC_WAPB_VERIFYSIGN";
        } else {
            interfaceName = tmpInterfacName;
        }
        if (TextUtils.isEmpty(tmpInterfaceVersion)) {
            interfaceVersion = "1.0.0.6";
        } else {
            interfaceVersion = tmpInterfaceVersion;
        }
        paramsTmp.put("interfaceName", interfaceName);
        paramsTmp.put("interfaceVersion", interfaceVersion);
        paramsTmp.put("netType", "15");
        paramsTmp.put("token", "NewB2C");
        paramsTmp.put("clientType", "2");
        paramsTmp.put("isFromSDK", "1");
        paramsTmp.put("currentVersion", Constants.Version);

        // The callback runs synchronously on the calling thread, before the task starts.
        back.result(address, paramsTmp);

        new payAsyncTask().execute(payReq);
    }

    /**
     * 商户提供URL+参数完成支付
     * 支付订单数据校验
     * 异步任务
     */
    class payAsyncTask extends AsyncTask<PayReq, String, String> {

        @Override
        protected String doInBackground(PayReq... params) {

            // Only the first request is used. Every path returns null, so outcomes reach the user
            // as toasts or the client launch.
            PayReq payReq = params[0];
            ICBCLaunchAppServices launchAppApi = new ICBCLaunchAppServices();
            Boolean isTrue = launchAppApi.checkOrderData(payReq);//初步校验订单数据
            if (!isTrue) {
                Log.e("Order_Error", "订单数据不完整");
                showMessage(context, "订单数据不完整");
                return null;
            }

            StartActParam startActParam = launchAppApi.getStartActParams(address, payReq, context);//校验商户接口 获取跳转工行的参数
            // Requires a response body with return code "0". Any other outcome, including a null
            // result from the launch service, stops here with a toast.
            if (startActParam == null || startActParam.getResponse_biz_content() == null || !"0".equals(startActParam.getResponse_biz_content().getReturn_code())) {
                showToast("接口报请求异常");
                return null;
            }
            StartActParam.ContentBean bean = startActParam.getResponse_biz_content();
            String return_code = bean.getReturn_code();

            if (TextUtils.isEmpty(return_code) || !return_code.equals("0")) {
                String return_msg = bean.getReturn_msg();
                String msg = "工行接口报错:  " + "错误码" + return_code + " ，错误信息: " + return_msg;
                showToast(msg);
                return null;
            }
            // The client is opened only when the package check passes; otherwise the user is told
            // to install it.
            boolean isInstall = launchAppApi.checkIsInstall(context, "com.icbc");
            if (isInstall) {
                startWapbB2CNew(context, payReq, startActParam);
            } else {
                showToast("请您前往应用市场下载中国工商银行APP");
            }
            return null;
        }

    }

    /**
     * Receives the fixed payment URL and the parameter map built by the four-argument sendReq.
     */
    public interface thirdPartyPayCallBack {
        void result(String address, HashMap paramsTmp);
    }

}
