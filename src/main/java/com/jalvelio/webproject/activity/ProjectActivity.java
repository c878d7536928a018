/*
 * Collects field data into a chosen work directory: GPS fixes, soil readings from a serial device
 * and photos, each written as files. Location fixes go from LocationTracker2 to EventBus under
 * "onKeepLocationGet" and come back to onLoc, which keeps the latest fix in locationRecord. Soil
 * results arrive on "onGetSoilTestResult" and are kept in soilResult until saved. Each saved soil
 * file and photo gets a sidecar ".txt" file holding the latest location record, so a fix should
 * arrive before saving for it to hold data.
 */
package com.jalvelio.webproject.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvelio.libztoolandroidsup.location.LocationTracker2;
import com.jalvelio.libztoolandroidsup.message.LifeCycleBinder;
import com.jalvelio.libztoolandroidsup.permission.PermissionCallback;
import com.jalvelio.libztoolandroidsup.permission.PermissionRequester;
import com.jalvelio.libztoolandroidsup.permission.PermissionResult;
import com.jalvelio.webproject.dialog.DirNameClickListener;
import com.jalvelio.webproject.model.SoilTestResult;
import com.jalvelio.webproject.service.BackServer;
import com.jalvelio.webproject.util.EventBus;
import com.jalvelio.webproject.util.FilePaths;
import com.jalvelio.webproject.util.UriUtils;
import com.jalvelio.webproject.util.loc.KeepLocConfig;
import com.jalvelio.webproject.util.serial.SoilChecker;
import com.jalvelio.webproject.util.serial.SoilListener;
import com.jalvelio.webproject.util.tools.DirUtils;
import com.evdetra.core.AppLog;
import com.evdetra.ztool.FileTask;
import com.evdetra.ztool.JsonCodecFacade;
import com.evdetra.ztool.callback.Callback;
import com.evdetra.ztool.h.store.Defaults;
import com.evdetra.ztool.h.store.json.JsonPoint;
import com.evdetra.ztool.d.messaging.scan.TopicHandler;
import com.xfd365.nongshop.R;

import java.io.File;
import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

public class ProjectActivity extends AppCompatActivity {

    @BindView(R.id.text_loc)
    TextView textLoc;
    @BindView(R.id.text_soil)
    TextView textSoil;
    @BindView(R.id.text_dir)
    TextView textDir;
    private File photoFile;

    /**
     * Starts as an empty object, so files saved before any fix get an empty location record.
     */
    private JsonPoint locationRecord = JsonPoint.ofObject();
    private SoilTestResult soilResult;

    /**
     * Folder name under FilePaths.baseDir; "temp" is used until the user sets another name.
     */
    private String dirName = "temp";

    private File getWorkDir() {
        return new File(FilePaths.baseDir, dirName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project);
        ButterKnife.bind(this);

        permissionHelper = new PermissionRequester(this);

        // Connects this activity to EventBus so the methods marked with TopicHandler get matching
        // posts.
        LifeCycleBinder.bind(EventBus.instance, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the serial checker and stops any running location tracker when the screen goes
        // away.
        stopUsb();
        stopLoc();
    }

    @OnClick(R.id.btn_set_dir)
    public void btnSetDir() {
        Callback<String> listenerText = new Callback<String>() {
            @Override
            public void accept(String s) {
                // The name is stored even if mkdirs fails; later writes then target that folder as
                // is.
                dirName = s;
                File file = new File(FilePaths.baseDir, dirName);
                if (!file.isDirectory()) {
                    file.mkdirs();
                }
                textDir.setText("工作目录：" + s);
            }
        };
        EditText editText = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("输入目录名").setView(editText);
        builder.setPositiveButton("确定", new DirNameClickListener(editText, listenerText));
        builder.setNegativeButton("取消", null);
        builder.show();
    }


    @TopicHandler(name = "onKeepLocationGet")
    public void onLoc(Location location) {
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        long time = location.getTime();
        locationRecord = JsonPoint.ofObject().putDouble("lat", lat).
                putDouble("lon", lon).
                putLong("time", time).build();
        // Shows the fix as encoded JSON with lat, lon and time keys.
        textLoc.setText(Defaults.codec.encode(locationRecord));
    }

    @OnClick(R.id.btn_start_loc)
    public void startLoc() {
        // Starts the background location module only when BackServer exists and the module is not
        // already running.
        if (BackServer.instance != null && !BackServer.instance.isModuleRunning(KeepLocConfig.defaultConfig)) {
            BackServer.instance.startModule(KeepLocConfig.defaultConfig);
        }
        String[] per;
        // Background location can be requested together with foreground location only on API 29,
        // so it is requested only there.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            per = new String[]{
                    Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION
            };
        } else {
            per = new String[]{
                    Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION
            };
        }

        permissionHelper.request(new PermissionCallback() {
            @Override
            public void onPermissionsRequestDone(PermissionResult result) {
                AppLog.log("per:" + result.allGranted() + ",notPass:" + Arrays.toString(result.getDeniedPermissions()));
                if (result.allGranted()) {
                    // Stops any tracker from an earlier press before a new one replaces it in
                    // locationTracker.
                    stopLoc();
                    locationTracker = new LocationTracker2(ProjectActivity.this);
                    LocationTracker2 tracker = locationTracker;
                    // Asks for a fix at most every 5000 with zero distance filter, from GPS only.
                    LocationTracker2.RunArgs runArgs = locationTracker.createRunArgs()
                            .setMinTime(5000L)
                            .zeroDistance()
                            .gpsOnly();
                    runArgs.listener = new LocationTracker2.Listener() {
                        @Override
                        public void onLocation(Location loc) {
                            // Fixes go through EventBus rather than straight to onLoc, so onLoc
                            // runs only through the TopicHandler binding.
                            EventBus.instance.post("onKeepLocationGet", loc, false);
                        }

                        @Override
                        public void onMessage(String str) {
                        }
                    };
                    tracker.start(runArgs);
                } else {
                    Toast.makeText(ProjectActivity.this, "请允许定位权限", Toast.LENGTH_SHORT).show();
                }
            }
        }, per);
    }


    @TopicHandler(name = "onGetSoilTestResult")
    public void onSoil(SoilTestResult result) {
        // Shows the reading and keeps it for commitUsb.
        textSoil.setText(result.toStr());
        this.soilResult = result;
    }

    @OnClick(R.id.btn_start_usb)
    public void startUsb() {
        // Sets a listener before init2 so the checker has one when it starts; its log messages are
        // dropped.
        SoilChecker.INSTANCE.listener = new SoilListener() {
            @Override
            public void onLog(String msg) {
            }
        };
        SoilChecker.INSTANCE.init2();
    }

    @OnClick(R.id.btn_stop_usb)
    public void stopUsb() {
        SoilChecker.INSTANCE.release();
    }

    @OnClick(R.id.btn_stop_loc)
    public void stopLoc() {
        // Does nothing when no tracker was started.
        if (locationTracker != null) {
            locationTracker.stop();
        }
    }

    private LocationTracker2 locationTracker;

    //权限请求
    private PermissionRequester permissionHelper;


    @OnClick(R.id.btn_commit_usb)
    public void commitUsb() {
        String showText;
        // Nothing is written until a soil result has arrived.
        if (soilResult != null) {
            File parent = getWorkDir();
            File out = new File(parent, "soil_" + System.currentTimeMillis() + ".txt");
            // The sidecar name appends ".txt" to the full name, so "soil_123.txt" gets
            // "soil_123.txt.txt".
            File record = new File(out.getAbsolutePath() + ".txt");
            FileTask.writeBytes(JsonCodecFacade.encode(soilResult).getBytes(), out);
            FileTask.writeBytes(Defaults.codec.encode(locationRecord).getBytes(), record);

            showText = "存入成功：" + out.getAbsolutePath();
        } else {
            showText = "未找到检测结果";
        }

        Toast.makeText(this, showText, Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.btn_take_pic)
    public void btnTakPic() {

        permissionHelper.request(new PermissionCallback() {
            @Override
            public void onPermissionsRequestDone(PermissionResult result) {
                if (result.allGranted()) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        // The photo name is chosen only when a camera app exists; when none
                        // resolves, nothing happens and no toast is shown.
                        photoFile = new File(getWorkDir(), "img_" + System.currentTimeMillis() + ".jpg");
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.getUriForFile(photoFile, ProjectActivity.this));
                        // Request code 101 is what onActivityResult checks to know the result is
                        // this photo.
                        startActivityForResult(intent, 101);
                    }
                } else {
                    Toast.makeText(ProjectActivity.this, "请允许摄像头权限", Toast.LENGTH_SHORT).show();
                }
            }
        }, Manifest.permission.CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                // The location sidecar is written only if the camera app actually created the
                // file.
                if (photoFile != null && photoFile.isFile()) {
                    File record = new File(photoFile.getAbsolutePath() + ".txt");
                    FileTask.writeBytes(Defaults.codec.encode(locationRecord).getBytes(), record);
                    Toast.makeText(this, "拍摄完毕", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "拍摄失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results to permissionHelper, the only path in this class by which its request
        // callbacks can be reached.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @OnClick(R.id.btn_clear_dir)
    public void clearDir() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the folder's content and then makes sure the folder exists again for
                // later writes.
                DirUtils.clearDirectory(getWorkDir());
                File file = new File(FilePaths.baseDir, dirName);
                if (!file.isDirectory()) {
                    file.mkdirs();
                }
                Toast.makeText(ProjectActivity.this, "清除完成", Toast.LENGTH_SHORT).show();
            }
        };
        new AlertDialog.Builder(this).setTitle(R.string.hint).setMessage("是否需要删除工作目录内容").setCancelable(true).setPositiveButton(R.string.ok, listener).setNegativeButton(R.string.cancel, null).show();

    }
}
