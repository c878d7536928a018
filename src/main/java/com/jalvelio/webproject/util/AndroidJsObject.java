/*
 * Exposes native Android features to the page running in a web view. Each @JavascriptInterface
 * method can be called from JavaScript and does one of these: starts an activity, reads or writes
 * preferences, calls a payment, printer, NFC or location helper, or posts a named event on
 * EventBus for another component to handle. Results that arrive later go back to the page through
 * jsEventBridge, or travel as EventBus messages. Every call gets its Activity from the hosting
 * fragment, so the fragment must be attached when the page calls in.
 */
package com.jalvelio.webproject.util;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.totp.lib.core.TotpGenerator;
import com.totp.lib.core.TotpPrefs;
import com.example.caller.BankABCCaller;
import com.jalvelio.libztoolandroidsup.permission.PermissionCallback;
import com.jalvelio.libztoolandroidsup.permission.PermissionRequester;
import com.jalvelio.libztoolandroidsup.permission.PermissionResult;
import com.jalvelio.webproject.CaptureActivity;
import com.jalvelio.webproject.Constants;
import com.jalvelio.webproject.MainActivity;
import com.jalvelio.webproject.activity.FaceActivity;
import com.jalvelio.webproject.dialog.ApkDownloadAction;
import com.jalvelio.webproject.dialog.ApkDownloadCallback;
import com.jalvelio.webproject.fragment.BaseWebFragment;
import com.jalvelio.webproject.fragment.BaseWebFragmentX5;
import com.jalvelio.webproject.fragment.OffLineWebFragment;
import com.jalvelio.webproject.model.LocInfo;
import com.jalvelio.webproject.model.LocationInfo;
import com.jalvelio.webproject.service.BackServer;
import com.jalvelio.webproject.service.DownloadServer;
import com.jalvelio.webproject.util.bridge.JsEventBridge;
import com.jalvelio.webproject.util.loc.KeepLocConfig;
import com.jalvelio.webproject.util.nfc.IdCardReader;
import com.jalvelio.webproject.util.pay.AliPayHelper;
import com.jalvelio.webproject.util.pay.PayInfo;
import com.jalvelio.webproject.util.pay.UnionPayHolder;
import com.jalvelio.webproject.util.pay.WxPayHelper;
import com.jalvelio.webproject.util.helper.LogUploadTask;
import com.jalvelio.webproject.util.helper.PackageUtil;
import com.jalvelio.webproject.util.helper.PermissionHints;
import com.jalvelio.webproject.util.serial.SoilChecker;
import com.jalvelio.webproject.util.serial.SoilListener;
import com.jalvelio.webproject.util.printer.PrintDeviceManager;
import com.jalvelio.webproject.util.printer.PrinterManager2;
import com.jalvelio.webproject.util.webapp.cache.WebApp;
import com.just.agentweb.AgentWeb;
import com.evdetra.core.AppLog;
import com.evdetra.core.prefs.PrefsUtil;
import com.evdetra.task.SyncTask;
import com.evdetra.task.TaskDispatcher;
import com.evdetra.ztool.callback.Callback;
import com.evdetra.ztool.holder.BooleanHolder;
import com.evdetra.ztool.h.store.Defaults;
import com.evdetra.ztool.h.store.json.JsonPoint;
import com.evdetra.ztool.util.Reflect;
import com.unionpay.UPPayAssistEx;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * One instance is tied to one fragment and one permission requester. The concrete fragment type
 * decides whether back handling, cache clearing, the home URL and launchMain do anything.
 */
public class AndroidJsObject implements Serializable {

    /**
     * Source of every Activity and Context used below. Calls that dereference getActivity() need
     * the fragment to still be attached.
     */
    private Fragment fragment;
    /**
     * Channel back to the page. It is public and assigned from outside. Most senders check it for
     * null first, so those events are dropped while it is unset.
     */
    public JsEventBridge jsEventBridge;
    /**
     * Requester used by the location methods. Its callback decides whether location work starts or
     * locPermissionError is sent.
     */
    private PermissionRequester permutil;
    /**
     * String store for the page, held only in memory for the life of this object. mapPut locks on
     * the map itself.
     */
    private final HashMap<String, String> mapStorage = new HashMap<>();

    public AndroidJsObject(Fragment fragment, PermissionRequester permissionUtil) {
        this.fragment = fragment;
        this.permutil = permissionUtil;
        mapStorage.clear();
    }

    /**
     * Runs the callback only when the fragment's activity is a MainActivity. On any other host, or
     * when getActivity() returns null, instanceof is false and the call does nothing.
     */
    private void use(Callback<MainActivity> runnable) {
        Activity activity = fragment.getActivity();
        if (activity instanceof MainActivity) {
            runnable.accept((MainActivity) activity);
        }
    }

    @JavascriptInterface
    public void requestPicWithJson(String cropArg) {
        if (TextUtils.isEmpty(cropArg)) {
            return;
        }
        JsonPoint jsonPoint = Defaults.instance.parse(cropArg);
        JsonPoint textPoint = jsonPoint.reader.get("text");
        if (!textPoint.reader.isArray() || textPoint.elements == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), CaptureActivity.class);
        // isCard picks between two modes. Card mode sends crop ratios and a hint. Otherwise only
        // the actor flag is added.
        boolean needCard = jsonPoint.reader.get("isCard").reader.getAsBoolean();
        if (needCard) {
            intent.putExtra("key_is_card_cut", true);
            // Missing ratios fall back to a width of 0.5 and a height of 1. For example,
            // {"isCard":true,"text":["a"]} yields widthRatio 0.5 and heightByWidthRatio 1.
            float widthRatio = jsonPoint.reader.get("widthRatio").reader.getAsFloat(0.5f);
            float heightRatio = jsonPoint.reader.get("heightRatio").reader.getAsFloat(1f);
            String cardHint = jsonPoint.reader.get("cardHint").reader.getAsString();
            intent.putExtra("widthRatio", widthRatio);
            intent.putExtra("heightByWidthRatio", heightRatio);
            intent.putExtra("cardHintText", cardHint + "");
        } else {
            intent.putExtra("key_is_card_cut", false);
            boolean isUseActor = jsonPoint.reader.get("isUseActor").reader.getAsBoolean();
            intent.putExtra("key_is_use_actor", isUseActor);
        }
        // Copies each element of the text array, in order, into a String array.
        // {"text":["front","back"]} becomes key_mul_text = ["front","back"].
        JsonPoint[] jsonPoints = textPoint.elements;
        String[] texts = new String[jsonPoints.length];
        for (int i = 0; i < texts.length; i++) {
            String str = jsonPoints[i].reader.getAsString();
            texts[i] = str;
        }
        intent.putExtra("key_mul_text", texts);
        boolean isShowPic = jsonPoint.reader.get("isShowPic").reader.getAsBoolean();
        boolean isUseFront = jsonPoint.reader.get("isUseFront").reader.getAsBoolean();
        String color = jsonPoint.reader.get("color").reader.getAsString();
        boolean isNeedCut = jsonPoint.reader.get("isNeedCut").reader.getAsBoolean();
        // A missing textSize falls back to 26.
        int textSize = jsonPoint.reader.get("textSize").reader.getAsInt(26);
        // onLeft defaults to true when it is missing
        boolean isOnLeft = true;
        if (!jsonPoint.reader.get("onLeft").reader.isNull()) {
            isOnLeft = jsonPoint.reader.get("onLeft").reader.getAsBoolean();
        }
        intent.putExtra("key_show_pic", isShowPic);
        intent.putExtra("key_is_use_front", isUseFront);
        // The color extra is added only when a value was read, so an absent color puts no extra on
        // the intent.
        if (color != null) {
            intent.putExtra("color", color);
        }
        intent.putExtra("key_need_cut", isNeedCut);
        intent.putExtra("key_text_size", textSize);
        intent.putExtra("key_on_left", isOnLeft);
        // The result returns to the activity's onActivityResult under request code 124, the code
        // every capture method in this class uses.
        fragment.getActivity().startActivityForResult(intent, 124);
    }

    @JavascriptInterface
    public String totpCode(String key) {
        TotpPrefs.editor.putString("userkey", key).apply();
        return TotpGenerator.generate();
    }

    @JavascriptInterface
    public void requestImei() {
        EventBus.instance.post("RequestImei");
    }

    /**
     * Forwards the value to the page as the onGetImei event. Nothing is sent while jsEventBridge
     * is unset.
     */
    public final void notifyImei(String imei) {
        if (jsEventBridge != null) {
            jsEventBridge.send("onGetImei", imei);
        }
    }

    @JavascriptInterface
    public void requestLocationGps() {
        // Only posts REQUEST_GPS. Unlike requestLocation, it checks no service state or
        // permissions here.
        EventBus.instance.post("REQUEST_GPS");
    }

    @JavascriptInterface
    public void requestCardPic(String cardHintText, String color, float widthRatio, float heightRatio, String cardHintText2, boolean isUseFront) {
        Activity activity = fragment.getActivity();
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("key_is_card_cut", true);
        intent.putExtra("text", cardHintText);
        intent.putExtra("color", color);
        intent.putExtra("widthRatio", widthRatio);
        intent.putExtra("heightByWidthRatio", heightRatio);
        intent.putExtra("cardHintText", cardHintText2);
        intent.putExtra("key_show_pic", isUseFront);
        activity.startActivityForResult(intent, 124);
    }

    //拍摄用户照片
    @JavascriptInterface
    public void requestActorPic() {
        // Fixed settings for a picture of the user: front camera, actor mode, no crop, no preview
        // flag, empty text and a white color string.
        Activity activity = fragment.getActivity();
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("key_is_card_cut", false);
        intent.putExtra("text", "");
        intent.putExtra("color", "#ffffff");
        intent.putExtra("key_need_cut", false);
        intent.putExtra("key_show_pic", false);
        intent.putExtra("key_is_use_front", true);
        intent.putExtra("key_is_use_actor", true);
        activity.startActivityForResult(intent, 124);
    }

    @JavascriptInterface
    public void requestPic(String cardHintText, String color) {
        Activity activity = fragment.getActivity();
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("text", cardHintText);
        intent.putExtra("color", color);
        activity.startActivityForResult(intent, 124);
    }

    @JavascriptInterface
    public void requestPic(String cardHintText, String color, boolean isNeedCut) {
        Activity activity = fragment.getActivity();
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("text", cardHintText);
        intent.putExtra("color", color);
        intent.putExtra("key_need_cut", isNeedCut);
        activity.startActivityForResult(intent, 124);
    }

    @JavascriptInterface
    public void requestPic(String cardHintText, String color, boolean isNeedCut, boolean isUseFront) {
        Activity activity = fragment.getActivity();
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("text", cardHintText);
        intent.putExtra("color", color);
        intent.putExtra("key_need_cut", isNeedCut);
        intent.putExtra("key_show_pic", isUseFront);
        activity.startActivityForResult(intent, 124);
    }

    @JavascriptInterface
    public void requestCardPic(String cardHintText, String color) {
        Activity activity = fragment.getActivity();
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("key_is_card_cut", true);
        intent.putExtra("text", cardHintText);
        intent.putExtra("color", color);
        activity.startActivityForResult(intent, 124);
    }

    @JavascriptInterface
    public void requestCardPic(String cardHintText, String color, float widthRatio, float heightRatio, String cardHintText2, boolean isUseFront, boolean isUseBack) {
        Activity activity = fragment.getActivity();
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("key_is_card_cut", true);
        intent.putExtra("text", cardHintText);
        intent.putExtra("color", color);
        intent.putExtra("widthRatio", widthRatio);
        intent.putExtra("heightByWidthRatio", heightRatio);
        intent.putExtra("cardHintText", cardHintText2);
        intent.putExtra("key_show_pic", isUseFront);
        intent.putExtra("key_is_use_front", isUseBack);
        activity.startActivityForResult(intent, 124);
    }

    @JavascriptInterface
    public void njtFaceLogin(String arg) {
        // Passes the page's argument unchanged to FaceActivity as inputArg. The intent is built
        // from getContext() but started from getActivity(), and the result returns under request
        // code 127.
        final Intent intent = new Intent(fragment.getContext(), FaceActivity.class);
        intent.putExtra("inputArg", arg);
        fragment.getActivity().startActivityForResult(intent, 127);
    }

    @JavascriptInterface
    public void clipSave(String text) {
        // Copies the text as plain clip data labelled "clip". If the clipboard service is null,
        // nothing is copied.
        ClipboardManager systemService = (ClipboardManager) fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        if (systemService != null) {
            ClipData clip = ClipData.newPlainText("clip", text);
            systemService.setPrimaryClip(clip);
        }
    }

    @JavascriptInterface
    public boolean hasContactPermission() {
        // Reports only the current grant state of READ_CONTACTS and never shows a prompt.
        return ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    @JavascriptInterface
    public boolean isCanAskContactAgain() {
        // Returns true once at least 300000 ms (five minutes) have passed since lastNotPassTime.
        // With nothing stored, the default of 0 makes it true. Example: a stored 1000000 and a
        // current time of 1200000 differ by 200000, which is under 300000, so the result is false.
        // contact() uses the same window.
        long lastNotPassTime = PrefsUtil.getLong(fragment.getActivity(), "lastNotPassTime", 0L);
        return System.currentTimeMillis() - lastNotPassTime >= 300000L;
    }

    @JavascriptInterface
    public void screenLandscape() {
        // Forces the orientation on the whole activity. It stays in force until screenPortrait or
        // other code changes it.
        fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @JavascriptInterface
    public void screenPortrait() {
        fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @JavascriptInterface
    public void saveToPhoneBase64(String fileName, String base64) {
        final Activity activity = fragment.getActivity();

        // The decode-and-save task and the callback holding the activity go to TaskDispatcher as
        // one chain, task first, instead of running inline in the bridge call.
        TempImageTask action = new TempImageTask(base64, activity, fileName);
        SharedFileCallback callback = new SharedFileCallback(activity);

        TaskDispatcher.instance.runChain(action, callback);
    }

    @JavascriptInterface
    public void handleBack(boolean hand) {
        // Stores the flag on whichever of the two web fragment types hosts the page. Any other
        // fragment type keeps no state, and only the log line is written.
        AppLog.log("js.back.handle:" + hand);
        if (fragment instanceof BaseWebFragment) {
            ((BaseWebFragment) (fragment)).pageHandlesBack = hand;
        } else if (fragment instanceof BaseWebFragmentX5) {
            ((BaseWebFragmentX5) (fragment)).pageHandlesBack = hand;
        }
    }

    @JavascriptInterface
    public void recordPhone(String project, String userMobile) {
        // The static recordPhone on Constants is looked up by name at run time. Renaming that
        // method therefore breaks this call only at run time, with no compile error. The null
        // holder means no result is collected.
        Reflect.invokeStaticTracked(Constants.class, "recordPhone", null, project, userMobile);
    }

    @JavascriptInterface
    public void wxShareImgToFriends(String openId, String imagePath, String title, String description) {
        // The BooleanHolder receives the boolean returned by the reflective call. Here it is only
        // logged.
        BooleanHolder ret = new BooleanHolder();
        Reflect.invokeStatic(Constants.class, "wxShareImgToFriends", ret, openId, imagePath, title, description);
        AppLog.log("toFriends:" + ret.value);
    }

    @JavascriptInterface
    public void wxShareImgToChat(String openId, String imagePath, String title, String description) {
        BooleanHolder ret = new BooleanHolder();
        Reflect.invokeStatic(Constants.class, "wxShareImgToChat", ret, openId, imagePath, title, description);
        AppLog.log("toFriends:" + ret.value);
    }

    @JavascriptInterface
    public void wxSendMiniApp(int hideShareTicket, String appId, String userName, String path, String title, String description, String preview) {
        // The arguments go, in order, to wxShareMsgUseMiniApp, whose name differs from this bridge
        // method's name.
        Reflect.invokeStaticTracked(Constants.class, "wxShareMsgUseMiniApp", null, hideShareTicket, appId, userName, path, title, description, preview);
        AppLog.log("toSendMiniApp");
    }

    @JavascriptInterface
    public void wxService() {
        // Takes no input from the page. Both arguments handed to the static wxService are fixed
        // strings.
        Reflect.invokeStaticTracked(Constants.class, "wxService", null, "YOUR_CORP_ID",
                "https://work.weixin.qq.com/kfid/YOUR_KF_ID");
    }

    @JavascriptInterface
    public void wxShareUrl(String openId, String url, String title, String description, String iconUrl) {
        // A false result posts onWxShareFail so another component can react. A true result only
        // gets a log line.
        BooleanHolder ret = new BooleanHolder();
        Reflect.invokeStatic(Constants.class, "wxShareUrl", ret, openId, url, title, description, iconUrl);
        if (!ret.value) {
            EventBus.instance.post("onWxShareFail");
        }
        AppLog.log("wxShare.result:" + ret.value);
    }

    @JavascriptInterface
    public void wxShareUrlDown(String openId, String url, String title, String description, String iconUrl) {
        // Same flow as wxShareUrl, but it first logs every argument and then calls
        // wxShareUrlWithDownload.
        AppLog.log("shareUrl,openId:" + openId + ",url:" + url + ",title:" + title + ",desc:" + description
                + ",iconUrl:" + iconUrl);
        BooleanHolder ret = new BooleanHolder();
        Reflect.invokeStatic(Constants.class, "wxShareUrlWithDownload", ret, openId, url, title, description, iconUrl);
        if (!ret.value) {
            EventBus.instance.post("onWxShareFail");
        }
        AppLog.log("wxShare.result:" + ret.value);
    }

    @JavascriptInterface
    public void wxShareUrlDownToFriends(String openId, String url, String title, String description, String iconUrl) {
        BooleanHolder ret = new BooleanHolder();
        // Calls wxShareUrlToFriends. A false result here is only logged, and no onWxShareFail
        // event is posted.
        Reflect.invokeStatic(Constants.class, "wxShareUrlToFriends", ret, openId, url, title, description, iconUrl);
        AppLog.log("toFriends:" + ret.value);
    }

    @JavascriptInterface
    public boolean isDeviceScanAlive() {
        // Returns true only when the host is a MainActivity with a non-null scanReceiver and, in
        // addition, either the package named in the code is installed or Build.BRAND equals the
        // literal in the code. Every other case returns false.
        Activity activity = fragment.getActivity();
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            if (mainActivity.scanReceiver != null) {
                return PackageUtil.isPackageInstalled(fragment.getActivity(), "com.idata.iscanv2") || "iData".equals(Build.BRAND);
            }
        }
        return false;
    }

    @JavascriptInterface
    public boolean isKeepLocWorking() {
        // Both the static BackServer instance and its locationHelper may be null. Either missing
        // counts as not running.
        if (BackServer.instance == null) return false;
        if (BackServer.instance.locationHelper == null) {
            return false;
        }
        return BackServer.instance.locationHelper.isRunning();
    }

    @JavascriptInterface
    public String webHome() {
        // Returns null, which the page receives as null, unless the fragment is an
        // OffLineWebFragment whose webAppInfo is set.
        String indexUrl = null;
        if (fragment instanceof OffLineWebFragment) {
            WebApp webApp = ((OffLineWebFragment) fragment).webAppInfo;
            if (webApp != null) {
                indexUrl = webApp.getIndexUrl();
            }
        }
        return indexUrl;
    }

    @JavascriptInterface
    public void mapClear() {
        mapStorage.clear();
    }

    @JavascriptInterface
    public String mapGet(String key) {
        String str = mapStorage.get(key);
        return TextUtils.isEmpty(str) ? "" : str;
    }

    @JavascriptInterface
    public void mapPut(String key, String value) {
        synchronized (mapStorage) {
            mapStorage.put(key, value);
        }
    }

    @JavascriptInterface
    public void startKeepLocForWeb(final int intervalInSeconds) {
        // Stops a running keep-location module first, so starting it again picks up the new
        // interval. It then asks for Wi-Fi state and fine location.
        final Activity activity = fragment.getActivity();
        if (BackServer.instance != null) {
            if (BackServer.instance.isModuleRunning(KeepLocConfig.config)) {
                BackServer.instance.stopModule(KeepLocConfig.config);
            }
        }
        final String[] pers = new String[2];
        pers[0] = Manifest.permission.ACCESS_WIFI_STATE;
        pers[1] = Manifest.permission.ACCESS_FINE_LOCATION;
        // Clamps the interval to at least 5 seconds: 2 becomes 5, and 30 stays 30.
        final int interval = Math.max(5, intervalInSeconds);
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onPermissionsRequestDone(PermissionResult result) {
                AppLog.log("per:" + result.allGranted() + ",notPass:" + Arrays.toString(result.getDeniedPermissions()));
                if (result.allGranted()) {
                    // The interval is written into the shared KeepLocConfig.config before
                    // startWithModule receives that same object.
                    KeepLocConfig.config.interval = interval;
                    BackServer.startWithModule(activity, KeepLocConfig.config);
                } else {
                    if (jsEventBridge != null) {
                        jsEventBridge.send("locPermissionError");
                    }
                }
            }
        };
        // Nothing starts until the requester calls back. If any permission is denied,
        // locPermissionError is sent while the bridge is set.
        permutil.request(callback, pers);
    }

    @JavascriptInterface
    public void stopKeepLocForWeb() {
        // Stops BackServer without touching the stored keepTime, isNeedKeepLoc or token values,
        // unlike stopKeepLoc.
        final Activity activity = fragment.getActivity();
        BackServer.stop(activity);
    }

    @JavascriptInterface
    public void biometricAuth(String title, String subTitle) {
        // The outcome reaches the page as one of three events: biometricAuthSuccess,
        // biometricAuthFail or biometricAuthCancel. Nothing is returned from this call.
        BiometricHelper.instance.doAuth(fragment.getActivity(), title, subTitle, new BiometricHelper.AuthCallback() {
            @Override
            public void onSuccess() {
                jsEventBridge.send("biometricAuthSuccess");
            }

            @Override
            public void onFail() {
                jsEventBridge.send("biometricAuthFail");
            }

            @Override
            public void onCancel() {
                jsEventBridge.send("biometricAuthCancel");
            }
        }, fragment.getFragmentManager());
    }

    @JavascriptInterface
    public String canBiometricAuth() {
        // Returns the helper's string unchanged to the page.
        return BiometricHelper.canAuth(fragment.getActivity());
    }


    @JavascriptInterface
    public void stopKeepLoc() {
        // Writes the stopped state first (keepTime -1 and isNeedKeepLoc false), then stops the
        // service.
        final Activity activity = fragment.getActivity();
        PrefsUtil.putLong(activity, "keepTime", -1);
        PrefsUtil.putBoolean(activity, "isNeedKeepLoc", false);
        BackServer.stop(activity);
    }

    @JavascriptInterface
    public void startKeepLoc(final String token, final String time) {
        final Activity activity = fragment.getActivity();
        if (!LocationServiceChecker.isEnabled(activity)) {
            if (jsEventBridge != null) {
                jsEventBridge.send("locServerOff");
            }
            return;
        }
        String[] per;
        // Only on Android 10 (Q) is background location requested in the same batch as the
        // foreground permissions, as the third array entry.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            per = new String[3];
            per[2] = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
        } else {
            per = new String[2];
        }
        per[0] = Manifest.permission.ACCESS_WIFI_STATE;
        per[1] = Manifest.permission.ACCESS_FINE_LOCATION;
        AppLog.log("request.pers");
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onPermissionsRequestDone(PermissionResult result) {
                AppLog.log("per:" + result.allGranted() + ",notPass:" + Arrays.toString(result.getDeniedPermissions()));
                if (result.allGranted()) {
                    // On Android 11 (R) and later, background location must be requested on its
                    // own once foreground access is granted. The callback passes itself to that
                    // second request, so this handler runs again with the new result and then
                    // either continues or reports locPermissionError.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        permutil.request(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                        return;
                    }
                    // Does not start a second run. If location keeping is already active, the page
                    // gets locIsWorking instead.
                    if (isKeepLocWorking()) {
                        if (jsEventBridge != null) {
                            jsEventBridge.send("locIsWorking");
                        }
                    } else {
                        // time is parsed as seconds and stored as milliseconds. "60" gives a
                        // keepTime of 60000. A non-numeric "abc" falls back to 300 and gives
                        // 300000.
                        int intTime = 300;
                        try {
                            intTime = Integer.valueOf(time);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Flag, keep time and token are all written before BackServer.start is
                        // called.
                        PrefsUtil.putBoolean(activity, "isNeedKeepLoc", true);
                        PrefsUtil.putLong(activity, "keepTime", intTime * 1000);
                        PrefsUtil.putString(activity, "token", token);
                        BackServer.start(activity);
                    }
                } else {
                    if (jsEventBridge != null) {
                        jsEventBridge.send("locPermissionError");
                    }
                }
            }
        };
        permutil.request(callback, per);
    }

    /*+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
     +
     +                   微信
     +
     +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*/
    @JavascriptInterface
    public void loginWX() {
        // Looks up loginWx on Constants by plain reflection. Any failure, including a missing
        // method, is reported through AppLog and printed, and the page gets no result.
        try {
            Method loginMethod = Constants.class.getMethod("loginWx");
            loginMethod.invoke(null);
        } catch (Exception e) {
            AppLog.getInstance().report(e);
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public boolean isOpenNfc() {
        // NfcAdapter.getDefaultAdapter returns null on devices without NFC, which yields false.
        // Otherwise the result is whether NFC is switched on.
        Activity activity = fragment.getActivity();
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        return nfcAdapter != null && nfcAdapter.isEnabled();
    }

    @JavascriptInterface
    public void icbcBankUrl(String url) {
        AppLog.log("icbc:" + url);
        // Unlike most reflective calls here, the activity is passed as the first argument ahead of
        // the page's URL.
        Reflect.invokeStaticTracked(Constants.class, "icbcBankUrl", null, fragment.getActivity(), url);
    }

    @JavascriptInterface
    public void wxPay(String json) {
        // The JSON is parsed into a JsonPoint before being handed over, while aliPay passes its
        // argument as a raw string.
        WxPayHelper.instance.pay(Defaults.instance.parse(json), fragment.getActivity());
    }

    @JavascriptInterface
    public void aliPay(String yiPayInfo) {
        AppLog.log("alipay:" + yiPayInfo);
        AliPayHelper.instance.pay(fragment.getActivity(), yiPayInfo);
    }

    //jumpWxAppTest
    @JavascriptInterface
    public void jumpWxAppTest(String appId, String arg) {
        BooleanHolder holder = new BooleanHolder();
        // Calls openWxAppTest. The boolean result is only logged.
        Reflect.invokeStatic(Constants.class, "openWxAppTest", holder, appId, arg);
        AppLog.log("jumpWxApp:call:" + holder.value);
    }

    //jumpWxAppReview
    @JavascriptInterface
    public void jumpWxAppReview(String appId, String arg) {
        BooleanHolder holder = new BooleanHolder();
        // Calls openWxAppReview. The boolean result is only logged.
        Reflect.invokeStatic(Constants.class, "openWxAppReview", holder, appId, arg);
        AppLog.log("jumpWxApp:call:" + holder.value);
    }

    @JavascriptInterface
    public void jumpWxApp(String appId, String arg) {
        BooleanHolder holder = new BooleanHolder();
        // Calls openWxApp. The three jump methods differ only in which static method they name.
        Reflect.invokeStatic(Constants.class, "openWxApp", holder, appId, arg);
        AppLog.log("jumpWxApp:call:" + holder.value);
    }

    @JavascriptInterface
    public void localUrl(String url) {
        AppLog.log("inAndroid.local.url:" + url);
        // Hands the URL to whichever EventBus subscriber handles goLocalUrl, together with a false
        // flag.
        EventBus.instance.post("goLocalUrl", url, false);
    }

    @JavascriptInterface
    public void toOpenLocServer() {
        // Opens the system location settings. No result comes back, so the page has to check again
        // on its own.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        fragment.getActivity().startActivity(intent);
    }

    @JavascriptInterface
    public void vibrate() {
        // Posts shortVibrate. Another component does the vibrating.
        EventBus.instance.post("shortVibrate");
    }

    @JavascriptInterface
    public void nongAliPay(String url) {
        // The page's URL is appended as-is after qrcode=, with no encoding step.
        String intentFullUrl = "alipays://platformapi/startapp?saId=10000007&qrcode=" + url;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentFullUrl));
        // resolveActivity checks that some installed app handles this URI before launching.
        // Otherwise the else branch shows a toast.
        if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            fragment.getActivity().startActivity(intent);

            //调起支付宝
            PayInfo payInfo = new PayInfo();
            // A PayInfo marked unpaid and unnotified, with channel nongAli, is sent under code
            // 1027 straight after the launch, before any payment result exists.
            payInfo.paid = false;
            payInfo.notified = false;
            payInfo.channel = "nongAli";

            EventBus.sender.send(1027, payInfo);
        } else {
            // The toast goes through a SyncTask on TaskDispatcher instead of being shown directly
            // from the bridge call.
            SyncTask action = new SyncTask() {

                @Override
                public void process(HashMap<String, Object> pre) {
                    Toast.makeText(fragment.getActivity(), "请安装支付宝应用", Toast.LENGTH_SHORT).show();
                }
            };
            TaskDispatcher.instance.runChain(action);
        }
    }

    @JavascriptInterface
    public void nongPay(String json) {
        // Passes a fixed package name, a fixed activity class name, the action "pay" and the
        // page's JSON. If the availability check fails, only a toast is shown.
        if (BankABCCaller.isBankABCAvaiable(fragment.getActivity())) {//当前设备安装了农行商户版
            BankABCCaller.startBankABC(fragment.getActivity(), "com.xfd365.nongshop", "com.jalvelio.webproject.MainActivity", "pay", json);
        } else {
            Toast.makeText(fragment.getActivity(), "请安装农业银行应用！", Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void nongWxPay(String appId) {
    }

    //unionPay  unionAliPay  unionWxPay
    @JavascriptInterface
    public void unionPay(String tn) {
        // Gives UnionPayHolder a new PayInfo before starting, then starts the payment with the
        // page's tn and the holder's shared listener.
        AppLog.log("unionPay:" + tn);
        UnionPayHolder util = UnionPayHolder.instance;
        Activity activity = fragment.getActivity();
        util.payInfo = new PayInfo();
        UPPayAssistEx.startPay(activity, null, null, tn, util.listener);
    }

    @JavascriptInterface
    public void unionAliPay(String tn) {
        PayInfo payInfo = new PayInfo();
        payInfo.channel = "unionAli";
        AppLog.log("unionAliPay:" + tn);
    }

    @JavascriptInterface
    public void unionWxPay(String tn) {
        AppLog.log("unionWxPay:" + tn);
        AppLog.log("unipay.wx");
    }

    //打开系统设置
    @JavascriptInterface
    public void openSetApp() {
        // On GINGERBREAD and later, the intent opens this app's details screen in system settings
        // through a package: URI built from the package name.
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", fragment.getActivity().getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", fragment.getActivity().getPackageName());
        }
        fragment.getActivity().startActivity(intent);
    }

    @JavascriptInterface
    public void ot() {
    }

    @JavascriptInterface
    public void btPrintState() {
        if (PrinterChecker.isAvailable()) {
            EventBus.instance.post("onPrintStateChange", 0);
        } else {
            Callback<Integer> callback = new Callback<Integer>() {
                @Override
                public void accept(Integer integer) {
                    EventBus.instance.post("onPrintStateChange", integer, false);
                }
            };
            PrinterManager2.instance.queryStatus(callback);
        }
    }

    @JavascriptInterface
    public void btPrintConn() {
        // Posts status 0 when PrinterChecker reports available. Otherwise it posts
        // requestConnPrinter for another component to start a connection.
        if (PrinterChecker.isAvailable()) {
            EventBus.instance.post("onPrintStateChange", 0);
        } else {
            EventBus.instance.post("requestConnPrinter");
        }
    }

    @JavascriptInterface
    public void btPrintTask(String taskJson) {
        if (PrinterChecker.isAvailable()) {
            PrintDeviceManager.instance.login(fragment.getActivity(), taskJson);
        } else {
            Callback<Integer> callback = new Callback<Integer>() {
                @Override
                public void accept(Integer integer) {
                    EventBus.instance.post("onPrintStateChange", integer, false);
                }
            };
            PrinterManager2.instance.print(taskJson, callback);
        }
    }

    @JavascriptInterface
    public boolean isSupNfc() {
        // Checks only whether the hardware feature exists. isOpenNfc checks whether NFC is
        // switched on.
        return fragment.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
    }

    @JavascriptInterface
    public void startIdCard() {
        // The adapter returned by IdCardReader is stored on MainActivity, with a listener bound to
        // that activity. stopIdCard calls releaseNfc on the same activity. On other hosts both
        // calls do nothing.
        use((MainActivity ac) -> {
            ac.nfcAdapter = IdCardReader.startRead(ac, ac.new IdCardListener());
        });
    }

    @JavascriptInterface
    public void stopIdCard() {
        use((MainActivity ac) -> {
            ac.releaseNfc();
        });
    }

    @JavascriptInterface
    public void gtEndEvent(String name, String value) {
        // Each gt method forwards its arguments, by name, to the static method of the same name on
        // Constants through Reflect.invokeStaticTracked, and discards any result.
        Reflect.invokeStaticTracked(Constants.class, "gtEndEvent", null, name, value);
    }

    @JavascriptInterface
    public void gtStartEvent(String name) {
        Reflect.invokeStaticTracked(Constants.class, "gtStartEvent", null, name);
    }

    @JavascriptInterface
    public void gtEvent(String eventName, String value) {
        Reflect.invokeStaticTracked(Constants.class, "gtEvent", null, eventName, value);
    }

    @JavascriptInterface
    public void gtSetProfile(String value) {
        Reflect.invokeStaticTracked(Constants.class, "gtSetProfile", null, value);
    }

    @JavascriptInterface
    public void ver() {
        // Reads this package's versionCode and versionName and sends them as onVer, with the code
        // turned into a string: 42 becomes "42". If the lookup fails, the stack trace is printed
        // and no event is sent.
        try {
            PackageInfo packageInfo = fragment.getActivity().getPackageManager().getPackageInfo(
                    fragment.getActivity().getPackageName(), 0);
            final int versionCode = packageInfo.versionCode;
            final String versionName = packageInfo.versionName;
            // JavascriptInterface methods run on a WebView background thread, so sending the event
            // is posted to the UI thread.
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (jsEventBridge != null) {
                        jsEventBridge.send("onVer", versionCode + "", versionName);
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String load(String key) {
        // Reads through PrefsUtil, so the page can read any key stored there, including ones this
        // class writes, such as token.
        return PrefsUtil.getString(fragment.getActivity(), key);
    }

    @JavascriptInterface
    public void del(String key) {
        // Removes the key from the SharedPreferences file named "preUtil". commit() writes
        // synchronously, on the calling bridge thread.
        final SharedPreferences preUtil = fragment.getActivity().getSharedPreferences("preUtil", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preUtil.edit();
        editor.remove(key).commit();
    }

    //保存数据
    @JavascriptInterface
    public void save(String key, String value) {
        // Logs only that a save happened, not the key or the value.
        AppLog.log("save.key...");
        PrefsUtil.putString(fragment.getActivity(), key, value);
    }

    @JavascriptInterface
    public float cacheSize() {
        Activity activity = fragment.getActivity();
        File cacheDir = activity.getCacheDir();
        BigDecimal cacheSize = CacheSizer.sizeOf(cacheDir);
        boolean isExternalMounted = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (isExternalMounted) {
            File externalCacheDir = activity.getExternalCacheDir();
            BigDecimal externalSize = CacheSizer.sizeOf(externalCacheDir);
            cacheSize = cacheSize.add(externalSize);
        }
        return cacheSize.divide(new BigDecimal(1024), 2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    @JavascriptInterface
    public void cleanCache() {
        // Clears by loading the bundled clear.html asset into the current web view, so the page
        // leaves its current URL. Other fragment types, or a null web view, do nothing.
        if (fragment instanceof BaseWebFragment) {
            AgentWeb agentWeb = ((BaseWebFragment) fragment).agentWeb;
            if (agentWeb != null) {
                agentWeb.getUrlLoader().loadUrl("file:///android_asset/clear.html");
            }
        } else if (fragment instanceof BaseWebFragmentX5) {
            BaseWebFragmentX5 fag = (BaseWebFragmentX5) fragment;
            if (fag.webView != null) {
                fag.webView.loadUrl("file:///android_asset/clear.html");
            }
        }
    }

    @JavascriptInterface
    public String cid() {
        // A missing or empty push id is returned as "" rather than null.
        String cid = PrefsUtil.getString(fragment.getActivity(), "KEY_PUSH_CID");
        if (TextUtils.isEmpty(cid)) cid = "";
        return cid;
    }

    @JavascriptInterface
    public void closeWindow() {
        // Finishes the whole hosting activity, not just this fragment.
        fragment.getActivity().finish();
    }

    @JavascriptInterface
    public boolean androidPermission(String per) {
        AppLog.log("per:" + per);
        Activity activity = fragment.getActivity();
        if (activity != null) {
            int state = ContextCompat.checkSelfPermission(activity,
                    per);
            AppLog.log("per:" + per + ",state:" + state);
            return state == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    @JavascriptInterface
    public void barColor(final String hexString) {
        AppLog.log("setColor");
        TaskDispatcher.instance.runChain(new SyncTask() {
            @Override
            public void process(HashMap<String, Object> preTaskData) {
                Activity activity = fragment.getActivity();
                try {
                    int color = Color.parseColor(hexString);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = activity.getWindow();
                        // setStatusBarColor has an effect only while
                        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set. Below LOLLIPOP nothing
                        // changes.
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(color);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void stopSoilCheck() {
        // Releases the shared SoilChecker singleton, whichever caller started it.
        SoilChecker.INSTANCE.release();
    }

    @JavascriptInterface
    public void startSoilCheck() {
        // The listener only writes messages to AppLog, and no soil result is forwarded to the
        // page.
        SoilListener listener = new SoilListener() {
            @Override
            public void onLog(String message) {
                AppLog.log(message);
            }
        };
        // The listener is assigned before init2 runs, so it is already in place during
        // initialisation.
        SoilChecker.INSTANCE.listener = listener;
        SoilChecker.INSTANCE.init2();
    }

    @JavascriptInterface
    public void launchMain() {
        // Calls onReady only when the host is a BaseWebFragment. X5 and other fragments ignore the
        // call. The call runs through TaskDispatcher, not inline.
        SyncTask action = new SyncTask() {
            @Override
            public void process(HashMap<String, Object> preTaskData) {
                if (fragment instanceof BaseWebFragment) {
                    ((BaseWebFragment) fragment).onReady();
                }
            }
        };
        TaskDispatcher.instance.runChain(action);
    }

    @JavascriptInterface
    public void contact() {
        // Acts only when IS_USER_AGREE is stored true and the same five-minute window as
        // isCanAskContactAgain has passed. It then shows the contacts hint and requests
        // READ_CONTACTS through the activity's own permissionHelper, wrapping
        // ContactReadPermissionCallback in AgreementPermissionHandler. When skipped, the page
        // hears nothing.
        use((MainActivity ac) -> {
            if (PrefsUtil.getBoolean(ac, "IS_USER_AGREE")) {
                PermissionRequester permissionHelper = ac.permissionHelper;
                PermissionCallback callback = ac.new ContactReadPermissionCallback();
                long lastNotePassTime = PrefsUtil.getLong(ac, "lastNotPassTime", 0L);
                boolean canAsk = System.currentTimeMillis() - lastNotePassTime >= 300000L;
                if (canAsk) {
                    PermissionHints.instance.showPermissionHint(Manifest.permission.READ_CONTACTS);
                    permissionHelper.request(new AgreementPermissionHandler(ac, callback), Manifest.permission.READ_CONTACTS);
                }
            }
        });
    }

    @JavascriptInterface
    public void requestLocation() {
        Activity activity = fragment.getActivity();
        if (!LocationServiceChecker.isEnabled(activity)) {
            if (jsEventBridge != null) {
                jsEventBridge.send("locServerOff");
            }
            return;
        }
        final String[] per = new String[2];
        per[0] = Manifest.permission.ACCESS_WIFI_STATE;
        per[1] = Manifest.permission.ACCESS_FINE_LOCATION;
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onPermissionsRequestDone(PermissionResult result) {
                AppLog.log("per:" + result.allGranted() + ",notPass:" + Arrays.toString(result.getDeniedPermissions()));
                if (result.allGranted()) {
                    try {
                        // The client gets the application context rather than the activity.
                        LocationClient client = new LocationClient(fragment.getActivity().getApplicationContext());
                        LocationClientOption option = new LocationClientOption();

                        // The listener keeps a reference to the client so it can unregister itself
                        // and stop the client after the first result.
                        myLocationListener listener = new myLocationListener(client);
                        client.registerLocationListener(listener);

                        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
                        // Scan span 0 together with high-accuracy mode and GPS on. Address,
                        // location description and POI list are requested so the listener can fill
                        // those fields.
                        option.setScanSpan(0);
                        option.setIsNeedAddress(true);
                        option.setIsNeedLocationDescribe(true);
                        option.setIsNeedLocationPoiList(true);
                        option.openGps = true;

                        client.setLocOption(option);

                        client.start();
                        AppLog.log("bd.start.loc..." + ",ver:" + client.getVersion());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (jsEventBridge != null) {
                        jsEventBridge.send("locPermissionError");
                    }
                }
            }
        };
        permutil.request(callback, per);
    }

    @JavascriptInterface
    public void sendSms(String phone, String body) {
        // Opens an SMS composer through a chooser, with the number and body filled in. Nothing is
        // sent until the user acts.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", body);
        fragment.getActivity().startActivity(Intent.createChooser(intent, "选择短信应用"));
    }

    @JavascriptInterface
    public void browserUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            Intent mit = Intent.createChooser(intent, "请选择浏览器");
            fragment.getActivity().startActivity(mit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void downloadFile(String url, String fileName, String fileDesc) {
        // Logs the arguments and passes them unchanged to DownloadServer. Progress and result are
        // handled there.
        AppLog.log("url:" + url + ",fileName:" + fileName + ",fileType:" + fileDesc);
        DownloadServer.startDownload(fragment.getActivity(), url, fileName, fileDesc);
    }

    @JavascriptInterface
    public void justDownloadApk() {
        // ApkDownloadAction and a callback holding the activity run as one chain on
        // TaskDispatcher.
        final Activity activity = fragment.getActivity();
        ApkDownloadAction action = new ApkDownloadAction();
        ApkDownloadCallback callback = new ApkDownloadCallback(activity);
        TaskDispatcher.instance.runChain(action, callback);
    }

    @JavascriptInterface
    public void checkUpdate() {
        // Delegates to the UpdateChecker singleton with the current activity.
        Activity activity = fragment.getActivity();
        UpdateChecker.getInstance().checkUpdateFromMenu(activity);
    }

    @JavascriptInterface
    public void sharePicBase64(final String base64) {
        final Activity activity = fragment.getActivity();
        AppLog.log("share...base64");
        ImageShareHelper.shareTo(base64, activity, ImageShareHelper.ShareTarget.OTHER);
    }


    @JavascriptInterface
    public void sharePicBase64Wx(final String base64) {
        final Activity activity = fragment.getActivity();
        AppLog.log("share...base64");
        ImageShareHelper.shareTo(base64, activity, ImageShareHelper.ShareTarget.WECHAT);
    }


    @JavascriptInterface
    public void sharePicBase64WxFriend(final String base64) {
        final Activity activity = fragment.getActivity();
        AppLog.log("share...base64");
        ImageShareHelper.shareTo(base64, activity, ImageShareHelper.ShareTarget.WECHAT_MOMENTS);
    }

    @JavascriptInterface
    public void sharePicBase64WxQQ(final String base64) {
        final Activity activity = fragment.getActivity();
        AppLog.log("share...base64");
        ImageShareHelper.shareTo(base64, activity, ImageShareHelper.ShareTarget.QQ);
    }

    @JavascriptInterface
    public void saveToPhone(final String base64) {
        final Activity activity = fragment.getActivity();
        // Chooses PNG only when the argument ends with ".png", giving temp.png and image/png.
        // Anything else gives temp.jpg and image/jpeg.
        boolean isPng = base64.endsWith(".png");
        ImageShareHelper.downloadImage(base64, isPng ? "temp.png" : "temp.jpg", isPng ? "image/png" : "image/jpeg", activity);
    }

    //保存到手机（给指定名称）
    @JavascriptInterface
    public void saveToPhone(final String base64, String fileName, String extra) {
        // fileName and extra are passed through unchanged. extra fills the argument position that
        // the one-argument overload fills with a MIME type.
        final Activity activity = fragment.getActivity();
        ImageShareHelper.downloadImage(base64, fileName, extra, activity);
    }

    @JavascriptInterface
    public void requestScan() {
        // Posts requestScanQrcode. The scan result is not returned from this call.
        EventBus.instance.post("requestScanQrcode");
    }

    /**
     * Handles one fix per client. After sending the results, it unregisters itself and stops the
     * client it was built with.
     */
    public static class myLocationListener extends BDAbstractLocationListener {

        private LocationClient client;

        myLocationListener(LocationClient client) {
            this.client = client;
        }


        @Override
        public void onReceiveLocation(BDLocation loc) {
            AppLog.log("loc.errorCode:" + loc.getLocType() + "," + loc);
            LocInfo locInfo = new LocInfo();
            locInfo.setLatitude(loc.getLatitude());
            locInfo.setLongitude(loc.getLongitude());

            LocationInfo locationInfo = new LocationInfo();
            locationInfo.lat = locInfo.getLatitude();
            locationInfo.lon = locInfo.getLongitude();
            // GPS, network, cache and offline types count as success and fill the address fields.
            // Every other type is a failure that carries the SDK's description.
            switch (loc.getLocType()) {
                case BDLocation.TypeGpsLocation:
                case BDLocation.TypeNetWorkLocation:
                case BDLocation.TypeCacheLocation:
                case BDLocation.TypeOffLineLocation:
                    locationInfo.isSuccess = true;

                    locInfo.setSuccess(true);
                    locInfo.setProvince(loc.getProvince());
                    locInfo.setCity(loc.getCity());
                    locInfo.setDistrict(loc.getDistrict());

                    locInfo.setAddress(loc.getLocationDescribe());
                    locInfo.setStreet(loc.getStreet());
                    locInfo.setStreetNum(loc.getStreetNumber());
                    locInfo.setDescription(loc.getLocationDescribe());

                    List<Poi> list = loc.getPoiList();
                    // Uses the first POI's name, or "" when the list is null or empty.
                    locInfo.setPoiName((list == null || list.isEmpty()) ? "" : list.get(0).getName());
                    break;
                default:

                    locationInfo.isSuccess = false;

                    locInfo.setSuccess(false);
                    locInfo.setResultDesc(loc.getLocTypeDescription());

                    // The failure text is URL-encoded as UTF-8 and uploaded on a new thread, so
                    // the location callback is not blocked by the upload.
                    String log = "locError:" + locInfo.getResultDesc();
                    try {
                        log = URLEncoder.encode(log, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (log != null) {
                        new Thread(new LogUploadTask(log)).start();
                    }
                    break;
            }
            // Both result objects are sent for every fix, success or failure: LocationInfo under
            // code 100 and LocInfo under code 104.
            EventBus.sender.send(100, locationInfo);
            EventBus.sender.send(104, locInfo);
            // Unregistering and stopping here make each client report only once. requestLocation
            // creates a new client for the next request.
            client.unRegisterLocationListener(this);
            client.stop();
        }
    }

}
