/*
 * Wraps one payment option, holding its icon, display name, app name, business name and host
 * activity. Its pay call turns optional JSON request text into a JSONObject and hands it, with the
 * stored app and business names, to AppHelper.callTrans. When the transaction ends, the listener
 * puts the result string into an intent under the key "result" and sets RESULT_OK on the activity.
 * It then finishes the activity only when that activity is a SynthPayPluginActivity that is not
 * already finishing.
 */
package com.dorsaza.synthpayplugin.data;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.dorsaza.AppHelper;
import com.dorsaza.anypay.service.IOnTransEndListener;
import com.dorsaza.synthpayplugin.SynthPayPluginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemPayEntry implements PayEntry {
    private static final String CALL_PACKAGE_NAME = "com.dorsaza.tss.mastercontrol";

    public static final int TRANS_REQUEST_CODE = 1000;
    public static final String PAY_ACTION = "com.dorsaza.transcontroller.call";
    public static final String TRANS_DATA = "transData";
    public static final String TRANS_BIZ_ID = "transId";
    public static final String TRANS_APP_NAME = "appName";

    private static final String PAY_ACTIVITY = "com.dorsaza.anypay.AnyPay";
    private static String TAG = "ItemPayEntry";

    private String appName;
    private String bizName;
    private String name;
    private Bitmap icon;
    /**
     * Used both to start the transaction and to receive its result, so it must stay valid until
     * onEnd runs.
     */
    private Activity activity;

    public ItemPayEntry(Activity activity, Bitmap icon, String name,
                        String appName, String bizName){
        this.activity = activity;
        this.icon = icon;
        this.name = name;
        this.appName = appName;
        this.bizName = bizName;
    }


    public String getAppName() {
        return appName;
    }

    public String getBizName() {
        return bizName;
    }

    @Override
    public Bitmap getIcon() {
        return icon;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void pay(String data) {
        try {
            JSONObject reqObj = null;
            // Null data sends a null JSONObject to callTrans. Text that is not valid JSON throws
            // before callTrans runs, so no transaction starts and the error is only printed.
            if(data != null){
                reqObj = new JSONObject(data);
            }
            AppHelper.callTrans(activity,appName,bizName,reqObj,new IOnTransEndListener(){
                @Override
                public void onEnd(String resultInfo) {
                    Log.d(TAG, "onEnd result success");
                    Intent intent = new Intent();
                    intent.putExtra("result",resultInfo);
                    activity.setResult(Activity.RESULT_OK,intent);
                    // Activities of any other type get the result set but stay open. The
                    // isFinishing check skips a second finish call.
                    if(activity instanceof SynthPayPluginActivity){
                        Log.d(TAG, "activity.isFinishing() = " + activity.isFinishing());
                        if(!activity.isFinishing()){
                            activity.finish();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
