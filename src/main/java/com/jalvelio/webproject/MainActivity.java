/*
 * Every native result ends in callJs, which passes a function name and string arguments to the
 * current page's jsEventBridge and drops them when no page or bridge is ready. Results come from
 * permission requesters, NFC, the scan broadcast, activities started for a result, and the
 * @DispatchId and @TopicHandler methods. The created flag records whether onCreate got past the
 * consent check, so onDestroy undoes only what was set up. Payments handed to partner apps are
 * held in payInfo and reported once on the next onResume.
 */
package com.jalvelio.webproject;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.jalvelio.libztoolandroidsup.location.LocationHelper;
import com.jalvelio.libztoolandroidsup.location.LocationRequest;
import com.jalvelio.libztoolandroidsup.message.LifeCycleBinder;
import com.jalvelio.libztoolandroidsup.message.LifeCycleListenerAnnaResume;
import com.jalvelio.libztoolandroidsup.permission.PermissionCallback;
import com.jalvelio.libztoolandroidsup.permission.PermissionRequester;
import com.jalvelio.libztoolandroidsup.permission.PermissionResult;
import com.jalvelio.webproject.activity.TestReadActivity;
import com.jalvelio.webproject.activity.UserAgreeActivity;
import com.jalvelio.webproject.dialog.CancelClickListener;
import com.jalvelio.webproject.dialog.HintDialogs;
import com.jalvelio.webproject.dialog.UpdateClickListener;
import com.jalvelio.webproject.fragment.BaseWebFragment;
import com.jalvelio.webproject.fragment.OffLineWebFragment;
import com.jalvelio.webproject.model.LocInfo;
import com.jalvelio.webproject.model.LocationInfo;
import com.jalvelio.webproject.model.SoilTestResult;
import com.jalvelio.webproject.model.UpdateInfo;
import com.jalvelio.webproject.activity.BtDeviceActivity;
import com.jalvelio.webproject.util.AppInitializer;
import com.jalvelio.webproject.util.AppStarter;
import com.jalvelio.webproject.util.EventBus;
import com.jalvelio.webproject.util.PushState;
import com.jalvelio.webproject.util.SplashResult;
import com.jalvelio.webproject.util.UpdateChecker;
import com.jalvelio.webproject.util.helper.FragmentContainer;
import com.jalvelio.webproject.util.pay.PayInfo;
import com.jalvelio.webproject.util.pay.UnionPayHolder;
import com.jalvelio.webproject.util.printer.PrinterManager2;
import com.jalvelio.webproject.util.nfc.IdCardReader;
import com.jalvelio.webproject.util.nfc.NfcCallback;
import com.jalvelio.webproject.util.scanner.ScanReceiver;
import com.jalvelio.webproject.util.scanner.ScannerHelper;
import com.evdetra.core.AppLog;
import com.evdetra.core.prefs.PrefsUtil;
import com.evdetra.task.AsyncTask2;
import com.evdetra.task.SyncTask;
import com.evdetra.task.TaskDispatcher;
import com.evdetra.ztool.FileTask;
import com.evdetra.ztool.d.dispatch.DispatchId;
import com.evdetra.ztool.d.messaging.scan.TopicHandler;
import com.evdetra.ztool.util.Reflect;
import com.veltefen.idocr.sdk.bean.IdentityBean;
import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.idocr.sdk.listener.OnGetResultListener;
import com.unionpay.UPPayAssistEx;
import com.xfd365.nongshop.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * The launcher: routes to the consent screen until the user agreed, then hosts the web page in R.id.root,
 * shows the splash until the page is ready, and hands the page the results of the jobs it started.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Used for READ_PHONE_STATE; onRequestPermissionsResult forwards every result to it.
     */
    public PermissionRequester permissionHelper;
    /**
     * releaseNfc stops reading and nulls it, so a second releaseNfc call does nothing.
     */
    public NfcAdapter nfcAdapter;
    /**
     * Registered for the SCANRESULT broadcast in onCreate and unregistered in onDestroy.
     */
    public ScanReceiver scanReceiver;
    Button ImageTest;
    ImageView imageWebBack;
    /**
     * Shown and hidden by the showPHint and hidePHint topics.
     */
    TextView textHint;
    Button buttonTestRead;
    private ImageView imageSplash;
    /**
     * One Runnable instance, so hideSplash removes exactly the callback showSplash posted; a new
     * method reference would not match it.
     */
    private final Runnable splashHideTask = this::hideSplash;
    private FragmentContainer container;
    /**
     * Always the fragment last passed to showPage; callJs and the back key go to it.
     */
    private BaseWebFragment webFragment;
    /**
     * False when onCreate left for the consent screen; onDestroy then skips unregistering a
     * receiver that was never registered, which would throw.
     */
    private boolean created;
    /**
     * Has its own request code, separate from permissionHelper.
     */
    private LocationHelper locationHelper;
    /** A payment handed to a partner app whose end the page has not heard yet. */
    private PayInfo payInfo;

    /** Reads the contacts once READ_CONTACTS is granted and hands them to the page. */
    public class ContactReadPermissionCallback implements PermissionCallback {
        @Override
        public void onPermissionsRequestDone(PermissionResult result) {
            // On denial the page hears nothing.
            if (!result.allGranted()) {
                return;
            }
            JSONArray contacts = new JSONArray();
            // Reads the phone-number table, one row per number, so a contact with two numbers
            // appears twice; columns 0 and 1 follow the projection's order.
            try (Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null)) {
                // query may return null, in which case the page gets an empty array.
                while (cursor != null && cursor.moveToNext()) {
                    contacts.put(new JSONObject().put("name", cursor.getString(0)).put("phone", cursor.getString(1)));
                }
            } catch (JSONException e) {
                AppLog.getInstance().report(e);
            }
            callJs("onGetContacts", contacts.toString());
        }
    }

    /** Reads each ID card presented to the NFC reader and hands the result to the page. */
    public class IdCardListener implements NfcCallback {
        @Override
        public void onTag(Tag tag) {
            // velteFen is null until the reader is set up; the page gets the setup error text, or
            // notReady when there is none.
            if (AppInitializer.velteFen == null) {
                callJs("onIdCardError", AppInitializer.initError != null ? AppInitializer.initError : "notReady");
                return;
            }
            AppInitializer.velteFen.readIDCard(tag, new OnGetResultListener() {
                @Override
                public void onFailed(int code, String msg, String detail) {
                    // Code and message joined by a comma, e.g. 3 and busy give "3,busy"; detail is
                    // dropped.
                    callJs("onIdCardError", code + "," + msg);
                }

                @Override
                public void onSuccess(VeltefenResult result) {
                    IdentityBean identity = result.getIdentity();
                    try {
                        // "sign" carries the signing organization and "icon" whatever getPicture
                        // returns; a null value leaves its key out, since JSONObject.put with null
                        // removes the key.
                        callJs("onIdCardInfo", new JSONObject().put("name", identity.getName()).put("sex", identity.getSex())
                                .put("nation", identity.getNation()).put("birth", identity.getBirthDate())
                                .put("address", identity.getAddress()).put("idNum", identity.getIdnum())
                                .put("sign", identity.getSigningOrganization()).put("beginTime", identity.getBeginTime())
                                .put("endTime", identity.getEndTime()).put("icon", identity.getPicture()).toString());
                    } catch (JSONException e) {
                        AppLog.getInstance().report(e);
                    }
                }
            });
        }

        @Override
        public void onNfcUnavailable(boolean supported) {
            // true means the device has NFC but it is switched off.
            callJs("onIdCardError", supported ? "nfcOff" : "noNfc");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning right after finish skips the layout, receiver and bindings, and created stays
        // false.
        if (Constants.useUserRight && !PrefsUtil.getBoolean(this, "IS_USER_AGREE")) {
            startActivity(new Intent(this, UserAgreeActivity.class));
            finish();
            return;
        }
        created = true;
        setContentView(R.layout.activity_main);
        // Bound after setContentView, since it binds views of that layout.
        ButterKnife.bind(this);
        imageSplash = findViewById(R.id.imageSplash);
        // Needs imageSplash found above; shows nothing unless Constants.enabled.
        showSplash();
        permissionHelper = new PermissionRequester(this);
        locationHelper = new LocationHelper(this);
        // In milliseconds: requestGps passes 10000 / 1000 = 10 seconds to LocationRequest.
        locationHelper.timeout = 10000;
        AppStarter.start(this);
        Reflect.invokeStaticTracked(Constants.class, "onMainActivityCreate", null, this);

        container = new FragmentContainer(getSupportFragmentManager());
        // showPage commits at once, so webFragment is attached before the receiver and bindings
        // below can lead to callJs.
        showPage(new BaseWebFragment());

        ScannerHelper scannerHelper = new ScannerHelper(this);
        scanReceiver = new ScanReceiver(scannerHelper, this);
        registerReceiver(scanReceiver, new IntentFilter("android.intent.action.SCANRESULT"));

        // Binds this activity to EventBus.instance; onActivityResult posts onPrintStateChange
        // there, the name of a handler below.
        LifeCycleBinder.bind(EventBus.instance, this);
        getLifecycle().addObserver(new LifeCycleListenerAnnaResume(EventBus.messageCenter, this, this));
    }

    private void showPage(BaseWebFragment fragment) {
        webFragment = fragment;
        // replace drops the previous page; commitNow finishes the transaction before returning
        // instead of later on the main thread.
        container.fragmentManager.beginTransaction().replace(container.containerId, fragment).commitNow();
    }

    private void showSplash() {
        if (!Constants.enabled) {
            return;
        }
        SplashResult splash = Constants.imageLoader().getResult();
        // resultType 1 means an image file; anything else means a resource id.
        if (splash.resultType == 1) {
            imageSplash.setImageURI(Uri.fromFile(splash.file));
        } else {
            imageSplash.setImageResource(splash.resId);
        }
        imageSplash.setVisibility(View.VISIBLE);
        // Posted on the view so hideSplash can remove it from the same queue; the splash goes
        // after Constants.delayMs, or earlier if hideSplash runs first.
        imageSplash.postDelayed(splashHideTask, Constants.delayMs);
    }

    /** Called when the splash time is over or the page said it is ready. */
    public void hideSplash() {
        // Null when onCreate returned early; a second call only hides it again.
        if (imageSplash != null) {
            imageSplash.removeCallbacks(splashHideTask);
            imageSplash.setVisibility(View.GONE);
        }
    }

    /** Calls the page's function with string arguments. */
    public void callJs(String function, String... args) {
        // A call made before the page and its bridge exist is dropped, not queued.
        if (webFragment != null && webFragment.jsObject != null && webFragment.jsObject.jsEventBridge != null) {
            webFragment.jsObject.jsEventBridge.send(function, args);
        }
    }

    void test() {
        startActivity(new Intent(this, TestActivity.class));
    }

    void webBack() {
        webFragment.goBack();
    }

    void jumpTestRead() {
        startActivity(new Intent(this, TestReadActivity.class));
    }

    public void releaseNfc() {
        if (nfcAdapter != null) {
            IdCardReader.stopRead(this, nfcAdapter);
            nfcAdapter = null;
        }
    }

    private void dispatchPendingMessage() {
        // The flag is cleared even if callJs dropped the call, so several pushes before a dispatch
        // give one onNewMsg.
        if (PushState.getInstance().hasNewMsg) {
            callJs("onNewMsg");
            PushState.getInstance().hasNewMsg = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchPendingMessage();
        // notified makes each payment report once: onPayStart stores it, and the first resume
        // afterwards, on return from the partner app, sends its channel and paid.
        if (payInfo != null && !payInfo.notified) {
            payInfo.notified = true;
            callJs("onPayResult", payInfo.channel, String.valueOf(payInfo.paid));
        }
        // Checked on every resume, not only at start.
        UpdateChecker.getInstance().checkUpdate(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!created) {
            return;
        }
        hideSplash();
        releaseNfc();
        unregisterReceiver(scanReceiver);
        Reflect.invokeStaticTracked(Constants.class, "onMainActivityDestroy", null, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both requesters see every result; each acts only on its own request code, so the order
        // of these calls does not matter.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        locationHelper.permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is the code requestConnPrinter uses; the chosen device's address comes in the mac
        // extra, and once connected the printer status is posted as onPrintStateChange.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK && data != null) {
            PrinterManager2.instance.connect(data.getStringExtra("mac"), this,
                    result -> PrinterManager2.instance.queryStatus(state -> EventBus.instance.post("onPrintStateChange", state, false)));
        } else if (requestCode == 127) {
            // Any result other than RESULT_OK, the back button included, gives fail.
            callJs("onFaceLogin", resultCode == Activity.RESULT_OK ? "success" : "fail");
        } else if (requestCode == UPPayAssistEx.REQUEST_CODE && data != null && UnionPayHolder.instance.payInfo != null) {
            // The UnionPay plug-in answers "success", "fail" or "cancel".
            String payResult = data.getStringExtra("pay_result");
            // Decided by pay_result alone: "SUCCESS" in any case gives paid true, while a missing
            // extra gives paid false and the page gets "null".
            UnionPayHolder.instance.payInfo.paid = "success".equalsIgnoreCase(payResult);
            UnionPayHolder.instance.payInfo.notified = true;
            callJs("onUnionPayResult", String.valueOf(payResult));
        } else if (requestCode == 125 && resultCode == Activity.RESULT_OK && data != null) {
            callJs("onScanResult", data.getStringExtra("text"));
        } else if (requestCode == 124 && resultCode == Activity.RESULT_OK && data != null) {
            String fileName = data.getStringExtra("file");
            // Only a path to an existing file is passed on.
            if (fileName != null && new File(fileName).exists()) {
                sendPicture(new File(fileName));
            }
        }
    }

    /** The taken picture goes to the page as Base64 and is then deleted. */
    private void sendPicture(final File file) {
        // The first task stores the encoded text with setResult; the second sends getResult() only
        // when it is set.
        TaskDispatcher.instance.runChain(new AsyncTask2() {
            @Override
            public void process(HashMap<String, Object> map) {
                byte[] bytes = FileTask.readBytes(file);
                if (bytes != null) {
                    // NO_WRAP gives one line with no line breaks, passed as a single string
                    // argument.
                    setResult(Base64.encodeToString(bytes, Base64.NO_WRAP));
                }
                // Deleted whether or not reading worked.
                file.delete();
            }
        }, new SyncTask() {
            @Override
            public void process(HashMap<String, Object> map) {
                if (getResult() != null) {
                    callJs("onGetPic", (String) getResult());
                }
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current for later reads.
        setIntent(intent);
        // Only intents with method=pay carry a result for the page.
        if ("pay".equals(intent.getStringExtra("method"))) {
            callJs("onNongPayResult", intent.getStringExtra("result"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The page gets the back key first; the activity's default runs only when the page does
        // not consume it.
        if (keyCode == KeyEvent.KEYCODE_BACK && webFragment != null && webFragment.onBackKey(event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @DispatchId(id = 100)
    public void onGetLocationInfo(LocationInfo info) {
        if (info.isSuccess) {
            // Coordinates as decimal text, e.g. 30.25 becomes "30.25"; a failure calls
            // locationError with no arguments.
            callJs("onGetLocation", "" + info.lat, "" + info.lon);
        } else {
            callJs("locationError");
        }
    }

    @DispatchId(id = 104)
    public void onGetLocInfo(LocInfo info) {
        try {
            // A null field leaves its key out; a NaN or infinite coordinate makes put throw, and
            // then nothing is sent.
            JSONObject json = new JSONObject().put("latitude", info.getLatitude()).put("longitude", info.getLongitude())
                    .put("province", info.getProvince()).put("city", info.getCity()).put("district", info.getDistrict())
                    .put("address", info.getAddress()).put("poiName", info.getPoiName()).put("street", info.getStreet())
                    .put("streetNum", info.getStreetNum()).put("aoiName", info.getAoiName())
                    .put("description", info.getDescription());
            callJs("locationGDAll", json.toString());
        } catch (JSONException e) {
            AppLog.getInstance().report(e);
        }
    }

    @DispatchId(id = 1027)
    public void onPayStart(PayInfo info) {
        // Replaces any earlier payment not yet reported; onResume sends it once.
        payInfo = info;
    }

    @DispatchId(id = 101)
    public void onGetPushMsg() {
        dispatchPendingMessage();
    }

    @TopicHandler(name = "onGetUpdateInfo")
    public void onGetUpdateInfo(final UpdateInfo updateInfo) {
        // runOnUiThread runs at once on the main thread and posts from any other thread, as
        // dialogs need the main thread.
        runOnUiThread(() -> {
            if (updateInfo.isShouldUpdate()) {
                // Not cancelable by back or outside taps when shouldShowDialog is set.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.update_title)
                        .setMessage(getString(R.string.update_message))
                        .setCancelable(!UpdateChecker.getInstance().shouldShowDialog)
                        .setPositiveButton(R.string.update, new UpdateClickListener(this, updateInfo))
                        .setNegativeButton(R.string.cancel, new CancelClickListener())
                        .show();
            } else if (updateInfo.isFromMenu()) {
                // The up-to-date hint appears only when isFromMenu; other checks with no update
                // show nothing.
                HintDialogs.show(this, getString(R.string.no_need_update));
            }
        });
    }

    @TopicHandler(name = "RequestImei")
    public void requestImei() {
        // The IMEI reaches the page only when the permission is granted and a page with a jsObject
        // exists; it may be null.
        runOnUiThread(() -> permissionHelper.request(result -> {
            if (result.allGranted() && webFragment != null && webFragment.jsObject != null) {
                webFragment.jsObject.notifyImei(readImei());
            }
        }, Manifest.permission.READ_PHONE_STATE));
    }

    private String readImei() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        try {
            // getImei from Android 8 on, getDeviceId before; on Android 10 and later ordinary apps
            // get a SecurityException here, caught below as null.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephony.getImei() : telephony.getDeviceId();
        } catch (SecurityException e) {
            AppLog.getInstance().report(e);
            return null;
        }
    }

    @TopicHandler(name = "showPHint")
    public void showPermissionHint(final String hint) {
        runOnUiThread(() -> {
            textHint.setText(hint);
            textHint.setVisibility(View.VISIBLE);
        });
    }

    @TopicHandler(name = "hidePHint")
    public void hidePermissionHint() {
        runOnUiThread(() -> textHint.setVisibility(View.GONE));
    }

    @TopicHandler(name = "shortVibrate")
    public void shortVibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) {
            // A single 100 ms pulse; without a vibrator service nothing happens.
            vibrator.vibrate(100);
        }
    }

    @TopicHandler(name = "goLocalUrl")
    public void goLocalUrl(final String url) {
        runOnUiThread(() -> {
            OffLineWebFragment fragment = new OffLineWebFragment();
            // startUrl is set before showPage so the new fragment has it when it is attached.
            fragment.startUrl = url;
            showPage(fragment);
        });
    }

    @TopicHandler(name = "onPrintStateChange")
    public void onPrintStateChange(Integer state) {
        // A null state reaches the page as "null".
        callJs("onPrintStateChange", String.valueOf(state));
    }

    @TopicHandler(name = "requestConnPrinter")
    public void requestConnPrinter() {
        // The result comes back in onActivityResult under 123.
        runOnUiThread(() -> startActivityForResult(new Intent(this, BtDeviceActivity.class), 123));
    }

    @TopicHandler(name = "requestScanQrcode")
    public void requestScanQrcode() {
        // Answered in onActivityResult under 125.
        runOnUiThread(() -> startActivityForResult(new Intent(this, QrcodeActivity.class), 125));
    }

    /**
     * This and the other one-line topics pass their value, if any, to the page function of the
     * same name.
     */
    @TopicHandler(name = "onDeviceScanResult")
    public void onDeviceScanResult(String code) {
        callJs("onDeviceScanResult", code);
    }

    @TopicHandler(name = "onWxShareFail")
    public void onWxShareFail() {
        callJs("onWxShareFail");
    }

    @TopicHandler(name = "sharePicSizeZero")
    public void sharePicSizeZero() {
        callJs("sharePicSizeZero");
    }

    @TopicHandler(name = "onIcbcBankResult")
    public void onIcbcBankResult(String result) {
        callJs("onIcbcBankResult", result);
    }

    @TopicHandler(name = "REQUEST_GPS")
    public void requestGps() {
        // Asks for ACCESS_FINE_LOCATION through the location requester; denial gives
        // locPermissionError.
        runOnUiThread(() -> locationHelper.permissionRequester.request(result -> {
            if (!result.allGranted()) {
                callJs("locPermissionError");
                return;
            }
            // A GPS location under 60000 ms old is taken from the cache; otherwise the request
            // waits up to 10 seconds. Coordinates are read only on success, where loc is set, and
            // the answer reaches the page through onGetLocationInfo.
            new LocationRequest(LocationRequest.Mode.GPS, this, (isSuc, msg, loc) -> {
                LocationInfo info = new LocationInfo();
                info.isSuccess = isSuc;
                if (isSuc) {
                    info.lat = loc.getLatitude();
                    info.lon = loc.getLongitude();
                }
                onGetLocationInfo(info);
            }, 60000, (LocationManager) getSystemService(LOCATION_SERVICE)).start(locationHelper.timeout / 1000);
        }, Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @TopicHandler(name = "onKeepLocationGet")
    public void onKeepLocationGet(Location location) {
        callJs("onKeepLocationGet", "" + location.getLatitude(), "" + location.getLongitude());
    }

    @TopicHandler(name = "onGetSoilTestResult")
    public void onGetSoilTestResult(SoilTestResult result) {
        try {
            // Nothing is sent if a value makes put throw.
            callJs("onGetSoilTestResult", new JSONObject().put("temperature", (Float) result.temperature)
                    .put("humidity", (Float) result.humidity).put("ec", result.ec).put("salt", result.salt).put("n", result.n)
                    .put("p", result.p).put("k", result.k).put("ph", (Float) result.ph).toString());
        } catch (JSONException e) {
            AppLog.getInstance().report(e);
        }
    }

    @TopicHandler(name = "onWxLogin")
    public void onWxLogin(String code) {
        callJs("onWxLogin", code);
    }

    @TopicHandler(name = "onAliPayResult")
    public void onAliPayResult(String resultStatus) {
        callJs("onAliPayResult", resultStatus);
    }

    @TopicHandler(name = "onWxPayResult")
    public void onWxPayResult(String code) {
        callJs("onWxPayResult", code);
    }
}
