/*
 * Hosts the app's web page in an AgentWeb view and passes native events into it by calling named
 * JavaScript functions. onCreate shows an optional splash, requests permissions, loads the page,
 * wires the JS bridge and the lifecycle listener, and starts push. After that, the dispatch-tagged
 * methods turn location, push and update events into page calls or dialogs. An image file returned
 * under request code 124 is read, Base64-encoded and handed to the page. A back press either
 * closes the activity on a root page or goes to the web view.
 */
package com.jalvelio.webproject;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvelio.libztoolandroidsup.location.LocationHelper;
import com.jalvelio.libztoolandroidsup.message.LifeCycleListenerAnnaResume;
import com.jalvelio.libztoolandroidsup.permission.PermissionCallback;
import com.jalvelio.libztoolandroidsup.permission.PermissionRequester;
import com.jalvelio.libztoolandroidsup.permission.PermissionResult;
import com.jalvelio.webproject.dialog.CancelClickListener;
import com.jalvelio.webproject.dialog.HintDialogs;
import com.jalvelio.webproject.dialog.UpdateClickListener;
import com.jalvelio.webproject.model.LocInfo;
import com.jalvelio.webproject.model.LocationInfo;
import com.jalvelio.webproject.model.UpdateInfo;
import com.jalvelio.webproject.util.AndroidJsObject;
import com.jalvelio.webproject.util.EventBus;
import com.jalvelio.webproject.util.PushState;
import com.jalvelio.webproject.util.UpdateChecker;
import com.jalvelio.webproject.util.bridge.JsBridgeCallback;
import com.igexin.sdk.PushManager;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebViewClient;
import com.evdetra.core.AppLog;
import com.evdetra.task.AsyncTask2;
import com.evdetra.task.SyncTask;
import com.evdetra.task.TaskDispatcher;
import com.evdetra.ztool.FileTask;
import com.evdetra.ztool.d.dispatch.DispatchId;
import com.xfd365.nongshop.R;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityOld extends AppCompatActivity {

    /**
     * Copied into the location helper's timeout in onCreate, so a new value must be set before the
     * activity is created to take effect.
     */
    public static int requestTimeout = 10000;
    /**
     * Public so other code can reach it; its results arrive through onRequestPermissionsResult,
     * which forwards them.
     */
    public PermissionRequester permissionHelper;
    private LocationHelper locationHelper;
    private AgentWeb agentWeb;
    private AndroidJsObject jsObject;
    @BindView(R.id.imageSplash)
    ImageView imageSplash;
    /**
     * Kept as a field so onDestroy can cancel it; it stays null when the splash is disabled.
     */
    private Runnable splashHideTask;

    /**
     * Notifies the page at most once per pending push: the shared flag is cleared after the call,
     * so a second call before a new push does nothing. Runs on each resume and on dispatch id 101.
     */
    private void dispatchPendingMessage() {
        if (PushState.getInstance().hasNewMsg) {
            agentWeb.getJsAccessEntrace().quickCallJs("onNewMsg");
            PushState.getInstance().hasNewMsg = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 124 with RESULT_OK and an existing file path in the "file" extra is
        // handled; every other result is ignored.
        if (requestCode == 124) {
            if (resultCode == Activity.RESULT_OK) {
                String outFileName = data.getStringExtra("file");
                if (outFileName != null) {

                    AppLog.log("file:" + outFileName);
                    File file = new File(outFileName);
                    if (file.exists()) {

                        // A two-step chain: the first task reads and encodes the file and stores
                        // the string with setResult, and the second reads it back with getResult
                        // and passes it to the page's onGetPic.
                        TaskDispatcher.instance.runChain(new AsyncTask2() {
                            @Override
                            public void process(HashMap<String, Object> hashMap) {

                                byte[] data = FileTask.readBytes(file);
                                if (data != null) {
                                    // NO_WRAP keeps the output on one line so it travels as a
                                    // single JS string argument; for example, 3 bytes encode to 4
                                    // characters with no trailing newline.
                                    String image = Base64.encodeToString(data, Base64.NO_WRAP);
                                    setResult(image);
                                }

                                // The file is deleted whether or not reading succeeded, so each
                                // returned image is used once.
                                if (file.exists()) {
                                    file.delete();
                                }

                            }
                        }, new SyncTask() {
                            @Override
                            public void process(HashMap<String, Object> hashMap) {
                                // Null when readBytes returned null, and in that case the page
                                // gets no call.
                                String value = (String) getResult();
                                if (value != null) {
                                    AppLog.log("onGetBase:" + value);
                                    agentWeb.getJsAccessEntrace().quickCallJs("onGetPic", value);
                                }
                            }
                        });


                    }
                }
            }
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // With the splash enabled, it is shown at once and hidden after Constants.delayMs;
        // otherwise it keeps its layout visibility.
        if (Constants.enabled) {
            // 延迟后关闭启动页
            splashHideTask = new Runnable() {
                @Override
                public void run() {
                    // The task can run after the activity begins finishing, and this check skips
                    // the view work then.
                    if(!isFinishing()) {
                        if (imageSplash.getVisibility() == View.VISIBLE) {
                            ObjectAnimator alpha = ObjectAnimator.ofFloat(imageSplash, View.ALPHA, 1f, 0f);
                            // A zero-length fade, so the end listener sets GONE almost at once;
                            // GONE also frees the space in the layout, which alpha 0 alone would
                            // not.
                            alpha.setDuration(0);
                            alpha.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    imageSplash.setVisibility(View.GONE);
                                }
                            });
                            alpha.start();
                        }
                    }
                }
            };
            imageSplash.setVisibility(View.VISIBLE);
            imageSplash.postDelayed(splashHideTask, Constants.delayMs);
        }

        permissionHelper = new PermissionRequester(this);


        locationHelper = new LocationHelper(this);

        locationHelper.timeout = requestTimeout;
        String[] permissions = new String[]{
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.GET_TASKS
        };
        // The callback does nothing, so loading the page never waits on the user's choices.
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onPermissionsRequestDone(PermissionResult result) {

            }
        };
        permissionHelper.request(callback, permissions);


        agentWeb = AgentWeb.with(this)
                .setAgentWebParent((LinearLayout) findViewById(R.id.root), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb的父控件
                .useDefaultIndicator(Color.argb(0, 0, 0, 0), 0)// 使用默认进度条,自定义进度条颜色和高度
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        // Runs after every page load, including in-app navigation, so the page can
                        // tell each time that it is inside the app.
                        agentWeb.getJsAccessEntrace().quickCallJs("onAndroid");

                    }
                })
                .addJavascriptInterface("android", jsObject)
                .createAgentWeb()
                .ready()
                .go("http://app.example/mobile");

        // Set after the AgentWeb instance exists, because the bridge callback needs it to reach
        // the page.
        jsObject.jsEventBridge = new JsBridgeCallback(agentWeb);

        LifeCycleListenerAnnaResume resumeListener = new LifeCycleListenerAnnaResume(EventBus.messageCenter, this, this);

        getLifecycle().addObserver(resumeListener);
        AppLog.log("msgCenterSize:" + EventBus.messageCenter);

        // The launching URI is only logged; it does not change which page loads.
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        Uri uri = intent.getData();
        AppLog.log("scheme:" + scheme);
        if (uri != null) {
            String path = uri.getPath();

            AppLog.log("host:" + uri.getHost() + ",path:" + path + "port:" + uri.getPort() + "names:" + uri.getQueryParameterNames());

        }
        PushManager.getInstance().initialize(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the delayed splash hide so it never runs against a destroyed activity.
        if(splashHideTask != null){
            imageSplash.removeCallbacks(splashHideTask);
        }
    }

    /**
     * Tagged with dispatch id 104; copies each location field into a JSON object and passes its
     * text to locationGDAll. A JSONException is only printed, and the page then gets no call.
     */
    @DispatchId(id = 104)
    public void onGetLocGD(final LocInfo info) {
        JSONObject backJson = new JSONObject();

        try {

            backJson.put("latitude", info.getLatitude());
            backJson.put("longitude", info.getLongitude());
            backJson.put("province", info.getProvince());
            backJson.put("city", info.getCity());
            backJson.put("district", info.getDistrict());
            backJson.put("address", info.getAddress());
            backJson.put("poiName", info.getPoiName());
            backJson.put("street", info.getStreet());
            backJson.put("streetNum", info.getStreetNum());
            backJson.put("aoiName", info.getAoiName());
            backJson.put("description", info.getDescription());


            AppLog.log("all.json:" + backJson.toString());
            agentWeb.getJsAccessEntrace().quickCallJs("locationGDAll", backJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Tagged with dispatch id 100; the coordinates are sent as strings by joining them to an empty
     * string, so lat 31.2 becomes "31.2". On failure, the page's locationError is called with no
     * arguments.
     */
    @DispatchId(id = 100)
    public void onGetLocationInfo(LocationInfo locationInfo) {
        if (locationInfo.isSuccess) {
            agentWeb.getJsAccessEntrace().quickCallJs("onGetLocation", "" + locationInfo.lat, "" + locationInfo.lon);
        } else {
            agentWeb.getJsAccessEntrace().quickCallJs("locationError");
        }
    }

    @DispatchId(id = 101)
    public void onGetPushMsg() {
        dispatchPendingMessage();
    }

    /**
     * Tagged with dispatch id 103. A needed update shows a dialog that back or an outside tap
     * cannot dismiss, so the user must choose update or cancel. With no update, a hint shows only
     * for checks started from the menu; other checks stay silent.
     */
    @DispatchId(id = 103)
    public void onGetUpdate(UpdateInfo updateInfo) {

        AppLog.log("from.activity.getUpdate:" + updateInfo);

        if (updateInfo.isShouldUpdate()) {
            String message = getResources().getString(R.string.update_message);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AlertDialog.Builder result = builder.setTitle(R.string.update_title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.update, new UpdateClickListener(this,updateInfo))
                    .setNegativeButton(R.string.cancel, new CancelClickListener());
            result.show();

        } else {
            if (updateInfo.isFromMenu()) {

                HintDialogs.show(this, getResources().getString(R.string.no_need_update));

            }
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(( ("Kehu".equals("nongShop") && keyCode == KeyEvent.KEYCODE_BACK)
                || ("KehuC".equals("nongShop") && keyCode == KeyEvent.KEYCODE_BACK) )
          )
        {
            agentWeb.getJsAccessEntrace().quickCallJs("leftBack");
            return true;

        }else {


            // Back on one of the three root URLs finishes the activity instead of going back in
            // web history. The match is exact, so a URL with a trailing slash or an extra query
            // goes on to the web view.
            String url = agentWeb.getWebCreator().getWebView().getUrl();
            if (keyCode == KeyEvent.KEYCODE_BACK && ("http://app.example/mobile/#/workbench".equals(url) ||
                    "http://app.example/mobile/#/login".equals(url) ||
                    "http://app.example/mobile".equals(url))) {
                finish();
                return true;
            }
            // AgentWeb gets the key next, for example to step back in web history; if it does not
            // use the key, the default handling runs.
            if (agentWeb.handleKeyEvent(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }




    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both requesters get every result, since either may have made the request.
        permissionHelper.onRequestPermissionsResult(requestCode,permissions,grantResults);
        locationHelper.permissionRequester.onRequestPermissionsResult(requestCode,permissions,grantResults);

    }

    @Override
    public void onResume() {
        super.onResume();
        // A push flagged while the activity was away reaches the page here, and the update check
        // runs on every resume.
        dispatchPendingMessage();
        UpdateChecker.getInstance().checkUpdate(this);
    }
}
