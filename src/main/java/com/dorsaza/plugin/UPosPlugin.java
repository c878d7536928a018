package com.dorsaza.plugin;

import com.dorsaza.AppHelper;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova bridge that routes JavaScript calls to AppHelper. Constructing it registers this
 * instance on UmsWebActivity.
 */
public class UPosPlugin extends CordovaPlugin{
    private final static String TAG = "UPosPlugin";
    public static CallbackContext ctx;
    public UPosPlugin() {
        super();
        UmsWebActivity.uposPlugIn = this;
    }

    /**
     * Executes the request.
     *
     * @param action          The action to execute.
     * @param args            JSONArry of arguments for the plugin.
     * @param ctx CallbackContext used when calling back into JavaScript.
     * @return True if the action was valid, or false if not.
     * @throws JSONException
     */
    public boolean execute(String action, JSONArray args, CallbackContext ctx) throws JSONException
    {
        // Stored statically so a later asynchronous result can be sent back to JavaScript; each
        // call overwrites the previous context, so only the latest caller gets it.
        UPosPlugin.ctx = ctx;
        String msg = "";
        if (args.length() >0){
            // Only the first argument is read; it must be a JSON object or getJSONObject throws
            // JSONException to Cordova.
            JSONObject jsonObject = args.getJSONObject(0);
            if("CallTrans".equals(action)){
                String appName = jsonObject.getString("AppName");
                String bizName = jsonObject.getString("BizName");
                JSONObject transData = jsonObject.getJSONObject("TransData");
                // Returns true without calling success or error here; the reply must come later
                // through the stored ctx.
                AppHelper.callTrans(cordova.getActivity(),appName,bizName,transData);
                return true;
            }else if ("CallPrint".equals(action)){
                String filePath = jsonObject.getString("FilePath");
                AppHelper.callPrint(cordova.getActivity(),filePath);
                return  true;
            }else if ("GetBaseSysInfo".equals(action)){
                ctx.success(AppHelper.getBaseSysInfo(cordova.getActivity()));
                return true;
            }else if ("CallCashBox".equals(action)) {
                AppHelper.callCashBox(cordova.getActivity());
                return true;
            } else {
                msg = "不支持的调用功能";
            }
        }else {
            msg = "需要传入至少1个参数!";
        }
        // Reached for an unknown action or an empty argument list; the error message is sent
        // before returning false.
        ctx.error(msg);
        return false;
    }

}
