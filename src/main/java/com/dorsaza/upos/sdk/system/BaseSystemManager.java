/*
 * Offers device-level operations through one process-wide instance that is created lazily, and
 * each operation runs an action object. bindDeviceService and deviceServiceLogin check their
 * inputs, create the shared main action with a listener wrapped for main-thread delivery, and
 * execute it with "login". The other methods reach that shared main action through
 * MainAction.getAction. The guards differ: beep, readSN and deviceServiceLogout need LOGINED
 * status, getDeviceInfo needs a non-null service, and the rest only need the main action to exist.
 * A failed guard throws SdkException, except the parameter check in getFinancialCardNo, which
 * returns -2.
 */
package com.dorsaza.upos.sdk.system;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dorsaza.upos.sdk.SDKInterface;
import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.BeepAction;
import com.dorsaza.upos.sdk.action.base.GetDeviceDetailAction;
import com.dorsaza.upos.sdk.action.base.GetDeviceInfoAction;
import com.dorsaza.upos.sdk.action.base.GetFinancialCardNoAction;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.action.base.ReadSNAction;
import com.dorsaza.upos.sdk.action.base.ResetSystemSecretAction;
import com.dorsaza.upos.sdk.action.base.SetChargeDisplayModeAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.exception.SdkException;
import com.dorsaza.upos.sdk.utils.common.StringUtils;
import com.dorsaza.upos.uapi.engine.DeathRecipientListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * 基础系统接口
 */
@SuppressWarnings("unused")
public class BaseSystemManager implements SDKInterface {

    private static final String TAG = "BaseSystemManager";

    /**
     * 单例模式
     */
    private BaseSystemManager() { }

    /**
     * Created on the first getInstance call and never reset by this class. The private constructor
     * leaves getInstance as the only way to get an instance.
     */
    private static BaseSystemManager sInstance;

    /**
     * 获得BaseSystemManager单例.
     *
     * @return single instance of SystemManager 单例的BaseSystemManager对象
     */
    public synchronized static BaseSystemManager getInstance() {
        // getInstance is synchronized, so two threads that call it at the same time on first use
        // still share a single instance.
        if (sInstance == null) {
            sInstance = new BaseSystemManager();
        }
        return sInstance;
    }

    /**
     * Beep.
     *
     * @param mode 蜂鸣器模式参数
     * @throws SdkException the sdk exception
     * @throws CallServiceException the call service exception
     */
    public void beep(BeeperModeEnum mode) throws SdkException, CallServiceException {

        // Beeping needs a logged-in service. The mode is handed to BeepAction as given.
        if(MainAction.getAction()!=null && MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED) {

            Action beepAction = new BeepAction(mode);
            beepAction.execute(null);

        }else{
            Log.e(TAG,"main action is "+MainAction.getAction()+" in beep");
            if(MainAction.getAction()!=null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }
            throw new SdkException();
        }

    }

    /**
     * 绑定设备服务
     * <pre>
     * stationId须为8位数字
     * <pre/>
     * @param context 应用上下文 the context
     * @param stationId 设备交易ID stationId
     * @param bundle input parameter
     * @param listener 服务登陆状态监听 the listener
     * @throws SdkException the sdk exception
     */
    public void bindDeviceService(Context context,Bundle bundle, String stationId, OnServiceStatusListener listener) throws SdkException {
        // stationId must be exactly 8 characters that pass StringUtils.isDecStr, so "12345678" is
        // accepted while "1234567" fails the length test. A null listener or context also throws.
        if (listener==null || context==null || stationId.length()!=8 || !StringUtils.isDecStr(stationId)) {
            Log.e(TAG,"listener & context can not be null:"+listener+", "+context+", "+stationId);
            throw new SdkException();
        }else{
            // Creates the shared main action and starts login at once. The trailing false is the
            // only difference from deviceServiceLogin, which calls the newAction overload without
            // it. Status updates reach the caller's listener on the main thread through the
            // wrapper.
            MainAction.newAction(context, bundle, stationId, new OnServiceStatusListenerWrapper(listener), false);
            MainAction.getAction().execute("login");
        }
    }

    /**
     * 登录设备服务
     * @param context 应用上下文 the context
     * @param stationId 设备交易ID stationId
     * @param bundle input parameter
     * @param listener 服务登陆状态监听 the listener
     * @throws SdkException the sdk exception
     */
    public void deviceServiceLogin(Context context,Bundle bundle, String stationId, OnServiceStatusListener listener) throws SdkException {

        if (listener==null || context==null || stationId.length()!=8 || !StringUtils.isDecStr(stationId)) {
            Log.e(TAG,"listener & context can not be null:"+listener+", "+context+", "+stationId);
            throw new SdkException();
        }else{
            // Same checks and login sequence as bindDeviceService, but it uses the newAction
            // overload that has no boolean argument.
            MainAction.newAction(context, bundle, stationId, new OnServiceStatusListenerWrapper(listener));
            MainAction.getAction().execute("login");
        }

    }

    /**
     * 注销服务
     * @throws SdkException the sdk exception
     */
    public void unBindDeviceService() throws SdkException {
        // Only requires that the main action exists, so logout is tried whatever the status is.
        // deviceServiceLogout below requires LOGINED instead.
        if (MainAction.getAction()==null) {
            Log.e(TAG,"main action is "+MainAction.getAction()+" in device logout");
            throw new SdkException();
        }else{
            MainAction.getAction().execute("logout");
        }
    }

    /**
     * 注销服务
     * @throws SdkException the sdk exception
     */
    public void deviceServiceLogout() throws SdkException {
        if(MainAction.getAction()!=null && MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED) {
            MainAction.getAction().execute("logout");
        }else{
            Log.e(TAG,"main action is "+MainAction.getAction()+" in device logout");
            if(MainAction.getAction()!=null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }
            throw new SdkException();
        }
    }

    /**
     * 获取设备SN号
     * @return				返回SN号字符串
     */
    public String readSN() throws SdkException, CallServiceException {

        if(MainAction.getAction()!=null && MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED) {

            Action action=new ReadSNAction();
            action.execute(null);

            // The action's result is cast to String and returned as the serial number.
            return (String)action.getRet();
        }else{
            Log.e(TAG,"main action is "+MainAction.getAction()+" in readSN");
            if(MainAction.getAction()!=null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }
            throw new SdkException();
        }
    }

    /**
     * Reset system secret.
     * 重置系统密钥
     *
     * @throws SdkException the sdk exception
     */
    public void resetSystemSecret() throws SdkException, CallServiceException {
        // Needs only an existing main action, not a logged-in one. setChargeDisplayMode and
        // getDeviceDetail use the same looser guard.
        if (MainAction.getAction()==null) {
            Log.e(TAG,"main action is "+MainAction.getAction()+" in getDeviceInfo");
            if(MainAction.getAction()!=null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }
            throw new SdkException();
        }else{
            Action action=new ResetSystemSecretAction();
            action.execute(null);
        }
    }

    /**
     * 设置充电显示模式
     *
     * @param enable 是否启用
     * @throws SdkException the sdk exception
     */
    public void setChargeDisplayMode(boolean enable) throws SdkException, CallServiceException {
        if (MainAction.getAction()==null) {
            Log.e(TAG,"main action is "+MainAction.getAction()+" in getDeviceInfo");
            if(MainAction.getAction()!=null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }
            throw new SdkException();
        }else{
            Action action=new SetChargeDisplayModeAction(enable);
            action.execute(null);
        }
    }


    /**
     * 设置服务死亡监听
     * @param listener				服务死亡监听
     * @throws SdkException the sdk exception
     */
    public void setDeathRecipientListener(DeathRecipientListener listener) throws SdkException {
        // Needs both a main action and a non-null listener. The listener is handed to the main
        // action through updateBinderDiedListener.
        if (MainAction.getAction()==null || listener==null) {
            Log.e(TAG,"main action is "+MainAction.getAction()+" .listener can not be null");
            throw new SdkException();
        }else{
            MainAction.getAction().updateBinderDiedListener(listener);
        }
    }

    /**
     * 获得设备详细信息
     * @return 				设备详细信息
     * @throws SdkException the sdk exception
     */
    public JSONObject getDeviceDetail() throws SdkException, CallServiceException {
        if (MainAction.getAction()==null) {
            Log.e(TAG,"main action is "+MainAction.getAction()+" in getDeviceInfo");
            if(MainAction.getAction()!=null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }
            throw new SdkException();
        }else{
            Action action=new GetDeviceDetailAction();
            action.execute(null);
            // The action's result is returned cast to JSONObject.
            return (JSONObject)action.getRet();
        }
    }

    /**
     * 获得设备基础信息
     * @return 				模块信息
     * @throws SdkException the sdk exception
     */
    public Map<ModuleEnum,String>getDeviceInfo()throws SdkException, CallServiceException{

        // This guard alone checks the service object instead of the login status, so it passes
        // whenever a service is present, whatever status is reported.
        if(MainAction.getAction()==null || MainAction.getAction().getService()==null){
            Log.e(TAG,"main action is "+MainAction.getAction()+" Service is null in getDeviceInfo");
            throw new SdkException();
        }else{
            Action action=new GetDeviceInfoAction();
            action.execute(null);
            // The cast to Map<ModuleEnum, String> is unchecked, so a result of the wrong type
            // would fail only later, when its entries are read.
            return (Map<ModuleEnum, String>) action.getRet();
        }

    }


    /**
     * 启动刷卡读卡号,插入卡片信息等
     * @param listener				返回信息监听
     * @param bundle                输入参数
     * @throws SdkException the sdk exception
     * @return 参数有误时返回-2
     */
    public int getFinancialCardNo(OnFinancialCardNoListener listener,Bundle bundle) throws SdkException, CallServiceException {

        if(MainAction.getAction()==null){
            Log.e(TAG,"main action is "+MainAction.getAction()+" in getFinancialCardNo");
            throw new SdkException();
        }else{
            // Bad arguments return -2 instead of throwing, so callers must check the return value.
            // A Bundle with no entries counts as bad.
            if(listener==null || bundle==null || bundle.isEmpty()){
                Log.e(TAG,"传入的参数有误");
                return -2;
            }else{
                // Wrapping the listener posts the card-number result to the main thread. The int
                // returned comes from the action's result.
                Action action=new GetFinancialCardNoAction(new OnFinancialCradNoListenerWrapper(listener), bundle);
                action.execute(null);
                return (int)action.getRet();
            }
        }

    }
}
