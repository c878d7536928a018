/*
 * Serves as a manual test screen where most buttons, bound through ButterKnife's @OnClick,
 * exercise one app feature: the location cache, watchdog, QR decoding, payments, Bluetooth
 * printer, local HTTP server, USB serial device, NFC ID-card reading, dialogs and the capture
 * screen. Most handlers call a shared singleton (CacheManager, WatchDog, PrinterManager2,
 * HttpServer, SoilChecker) and then log or show the outcome. Network work goes through
 * TaskDispatcher.runChain. In each chain an AsyncTask2 stores a result or success flag, and the
 * SyncTask after it reads that value and acts on it. Request code 123 brings back a Bluetooth MAC
 * used to connect the printer, and 124 brings back an image path shown in imagePic; onDestroy
 * drops the printer link.
 */
package com.jalvelio.webproject;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.idocr.sdk.bean.IdentityBean;
import com.veltefen.idocr.sdk.listener.OnGetResultListener;
import com.jalvelio.libztoolandroidsup.location.LocationCallback;
import com.jalvelio.libztoolandroidsup.location.LocationRequest;
import com.jalvelio.libztoolandroidsup.location.LocationTracker;
import com.jalvelio.webproject.activity.BtDeviceActivity;
import com.jalvelio.webproject.activity.FaceActivity;
import com.jalvelio.webproject.activity.VideoTakeActivity;
import com.jalvelio.webproject.model.LocCacheModel;
import com.jalvelio.webproject.service.BackServer;
import com.jalvelio.webproject.util.AppInitializer;
import com.jalvelio.webproject.util.DateFormats;
import com.jalvelio.webproject.util.FilePaths;
import com.jalvelio.webproject.util.UuidProvider;
import com.jalvelio.webproject.util.cache.CacheManager;
import com.jalvelio.webproject.util.http.HttpServer;
import com.jalvelio.webproject.util.nfc.IdCardReader;
import com.jalvelio.webproject.util.nfc.NfcCallback;
import com.jalvelio.webproject.util.pay.AliPayHelper;
import com.jalvelio.webproject.util.pay.WxPayHelper;
import com.jalvelio.webproject.util.helper.QrCodeDecoder;
import com.jalvelio.webproject.util.serial.SoilChecker;
import com.jalvelio.webproject.util.serial.SoilListener;
import com.jalvelio.webproject.util.printer.PrinterManager2;
import com.evdetra.core.AppLog;
import com.evdetra.core.prefs.PrefsUtil;
import com.evdetra.signature.SignatureUtils;
import com.evdetra.task.AsyncTask2;
import com.evdetra.task.SyncTask;
import com.evdetra.task.TaskDispatcher;
import com.evdetra.watchdog.WatchDog;
import com.evdetra.watchdog.WatchDogTask;
import com.evdetra.ztool.CopyJob;
import com.evdetra.ztool.http.HttpRequest;
import com.evdetra.ztool.callback.Callback;
import com.evdetra.ztool.h.store.Defaults;
import com.evdetra.ztool.h.store.json.JsonPoint;
import com.xfd365.nongshop.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;

public class TestActivity extends AppCompatActivity {


    /**
     * These views are injected by ButterKnife.bind in onCreate and stay null until that call, so
     * any handler touching them relies on onCreate having run.
     */
    @BindView(R.id.textView)
    TextView textView;
    @BindView(R.id.textView_log_usb)
    TextView textLogUsb;
    @BindView(R.id.imageView_pic)
    ImageView imagePic;

    /**
     * Replaces the main text view's content rather than appending to it; the cache buttons use it
     * to show the list.
     */
    private void showText(String txt) {
        textView.setText(txt);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before ButterKnife.bind, because binding looks up the annotated
        // ids in the inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        ButterKnife.bind(this);
        // debug is set through the class, so it applies to every LocationTracker, not only the one
        // created next.
        LocationTracker.debug = true;
        // One tracker per activity; testNLoc reads its context, locationManager and diffTime for
        // each request it builds.
        locationTracker = new LocationTracker(this);
        // testNLoc passes this diffTime unchanged into every LocationRequest, so those requests
        // use 5000.
        locationTracker.diffTime = 5000;
    }

    @OnClick(R.id.button_main_activity)
    public void main(){
        startActivity(new Intent(this,MainActivity.class));
    }

    @OnClick(R.id.button_add_cache_view)
    public void addCaches(){
        // Builds an entry with fixed coordinates (flng 11.0, flat 22.0) and the current time
        // formatted by DateFormats.DATE_TIME. Nothing is shown until loadCaches or viewCaches is
        // pressed.
        LocCacheModel model = new LocCacheModel();
        model.flng = 11.0;
        model.flat = 22.0;
        model.add_time = DateFormats.DATE_TIME.format(new Date());
        CacheManager.instance.add(model);
    }

    @OnClick(R.id.button_load_cache)
    public void loadCaches(){
        // Reloads the shared cache before showing it. Concatenating with "" goes through
        // String.valueOf, so a null cacheModels shows as "null".
        CacheManager.instance.load();
        showText(""+CacheManager.instance.cacheModels);
    }

    @OnClick(R.id.button_view_cache)
    public void viewCaches(){
        // Shows the in-memory list without reloading; calling toString directly requires
        // cacheModels to be non-null here.
        showText(CacheManager.instance.cacheModels.toString());
    }

    @OnClick(R.id.button_cache_upload)
    public void uploadCache(){
        // Hands the upload of cached entries to CacheManager; this screen receives no result back.
        CacheManager.instance.upload();
    }






    @OnClick(R.id.button_back_server_stop)
    public void stopBackServer(){
        BackServer.stop(this);
    }

    @OnClick(R.id.button_adbd)
    public void adbd(){
        try {
            // Starts a root shell and writes a single command to its stdin. Closing the stream
            // after flush ends the shell's input, so the process can finish and its stdout can
            // reach end of stream.
            Process process = Runtime.getRuntime().exec("su");
            OutputStream os = process.getOutputStream();
            DataOutputStream dos = new DataOutputStream(os);
            String command = "start adbd";
            AppLog.log("command:"+command);
            dos.writeBytes(command);
            dos.flush();
            dos.close();

            InputStream in = process.getInputStream();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // CopyJob drains the shell's stdout into memory, and the bytes are decoded with the
            // platform default charset and logged. An IOException from exec or any of the streams
            // is only printed.
            CopyJob copyJob = new CopyJob(in,byteArrayOutputStream);
            copyJob.run(0L);
            String bk = new String(byteArrayOutputStream.toByteArray());
            AppLog.log("command-back:"+bk);
            copyJob.close();
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }












    @OnClick(R.id.button_task_start)
    public void startTask(){
        // start2 and stop act on the shared WatchDog singleton, so these buttons and
        // startDog/stopDog control the same watchdog.
        WatchDog.instance.start2();
    }

    @OnClick(R.id.button_task_stop)
    public void stopTask(){
        WatchDog.instance.stop();
    }



    @OnClick(R.id.button_test_bt)
    public void testBt(){
        // Request code 123 routes the chosen device back to onActivityResult, which connects the
        // printer to its MAC.
        startActivityForResult(new Intent(this, BtDeviceActivity.class),123);
    }




    /**
     * Static, so the counter outlives recreation of this activity within the process; it is both
     * the notification id and the number in the text.
     */
    public static int badgeCount = 1;
    @OnClick(R.id.button_test_shortcut)
    public void testShortCutNum(){
        AppLog.log("build:"+ Build.MANUFACTURER);
        // Branches on the manufacturer string. The matching brand gets a real notification with id
        // badgeCount; every other device gets a launcher badge of 5 through ShortcutBadger.
        if ("Xiaomi".equals(Build.MANUFACTURER)){
            Intent intent= new Intent(this, MainActivity.class);
            // The app package name serves as the channel id; on Android 8 and later the
            // notification is only shown if a channel with that id exists.
            NotificationCompat.Builder mBuilder =
                    new     NotificationCompat.Builder(this, "com.xfd365.nongshop");
            //利用链式编程配置Builder
            mBuilder.setContentTitle("测试角标")
                    .setContentText("测试角标"+"·"+badgeCount)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
                    .setSmallIcon(R.drawable.push_small);
            // The notification opens MainActivity when tapped; request code 0 means every badge
            // notification shares one PendingIntent for that Intent (immutable, as API 31+ requires).
            mBuilder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE));
            // Auto-cancel removes the notification once it is tapped.
            mBuilder.setAutoCancel(true);
            Notification notification = mBuilder.build();
            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            // badgeCount rises after each post, so every press adds a new notification instead of
            // replacing the last: the first press uses id 1, the next id 2.
            notificationManager.notify(badgeCount, notification);
            badgeCount++;
        }else {
            // The count here is fixed at 5 and ignores badgeCount.
            me.leolin.shortcutbadger.ShortcutBadger.applyCount(this,5);
        }
    }



    /****************************二维码****************************/
    @OnClick(R.id.button_test_qrcode)
    public void testQrcode(){
        startActivity(new Intent(this, QrcodeActivity.class));
    }

    @OnClick(R.id.button_test_qrcode2)
    public void testQrcode2(){
        startActivity(new Intent(this, Qrcode2Activity.class));
    }

    @OnClick(R.id.button_test_qrcode_http)
    public void testHttpQrcode(){
        // The AsyncTask2 downloads an image, decodes it to a Bitmap and stores the decoded QR text
        // with setResult. The SyncTask then reads that result and toasts it.
        TaskDispatcher.instance.runChain(new AsyncTask2(){
            @Override
            public void process(HashMap<String, Object> state) {
                byte[] bs = new HttpRequest("http://download.files.example/test/qq.jpg").getBytes();
                Bitmap bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length);
                setResult(new QrCodeDecoder().decode(bitmap));
            }
        }
        ,new SyncTask(){
            @Override
            public void process(HashMap<String, Object> state) {
                // The cast expects the String stored by the first step; String.valueOf shows
                // "null" when no text was stored.
                String str = (String) getResult();
                Toast.makeText(TestActivity.this,String.valueOf(str),Toast.LENGTH_SHORT).show();
            }
        });
    }


    LocationTracker locationTracker;

    @OnClick(R.id.button_n_loc_1)
    public void testNLoc(){
        // Each press builds a fresh NETWORK-mode LocationRequest from the shared tracker's
        // context, location manager and diffTime. The outcome is only logged.
        LocationTracker tracker = locationTracker;
        LocationCallback callback = new LocationCallback() {
            @Override
            public void onResult(boolean isSuc, String s, Location loc) {
                AppLog.log("isSuc:"+isSuc+",s:"+s+",loc:"+loc);
            }
        };
        new LocationRequest(LocationRequest.Mode.NETWORK, tracker.context, callback, tracker.diffTime, tracker.locationManager)
                .start(3);
    }

    @OnClick(R.id.button_n_loc_2)
    public void testNLoc2(){
    }




    @OnClick(R.id.button_test_video)
    public void capVideo() {
        startActivity(new Intent(this, VideoTakeActivity.class));
    }



    /****************************pay****************************/
    @OnClick(R.id.button_pay_test)
    public void testPay(){
        // Asks the wallet endpoint for payment parameters with pay_type 6 and reads the string at
        // data.body of the JSON reply. Success is set only when that body is non-null. If the HTTP
        // call returns null, neither setSuccess nor setResult runs, and the SyncTask takes the
        // toast branch unless AsyncTask2 defaults to success.
        TaskDispatcher.instance.runChain(new AsyncTask2(){

            @Override
            public void process(HashMap<String, Object> state) {
                String token = "YOUR_ACCESS_TOKEN";
                String bk = new HttpRequest("http://203.0.113.50/api/user/user_wallet_pay/token/"+token+"/pay_type/6/pay_money/0.01")
                        .getString("UTF-8");
                if (bk!= null){
                    String body =
                            Defaults.codec.parse(bk).node.get("data", "body").node.getString();
                    setSuccess(body != null);
                    setResult(body);
                }
            }
        }
        ,new SyncTask(){
            @Override
            public void process(HashMap<String, Object> state) {
                // On success the body string goes to AliPayHelper; otherwise a toast reports that
                // no parameters were obtained.
                if (isSuccess()){
                    String str = (String) getResult();
                    AliPayHelper.instance.pay(TestActivity.this,str);
                }else {
                    Toast.makeText(TestActivity.this,"没有取得参数",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @OnClick(R.id.button_pay_test_wx)
    public void testWxPay(){
        // Same flow with pay_type 5, except that the whole data node is kept as a JsonPoint and
        // success depends on node.exists().
        TaskDispatcher.instance.runChain(new AsyncTask2(){
            @Override
            public void process(HashMap<String, Object> state) {
                String token = "YOUR_ACCESS_TOKEN";
                String bk = new HttpRequest("http://203.0.113.50/api/user/user_wallet_pay/token/"+token+"/pay_type/5/pay_money/0.01")
                        .getString("UTF-8");
                if (bk!= null){
                    JsonPoint point =
                    Defaults.codec.parse(bk).node.get("data");
                    setSuccess(point.node.exists());
                    setResult(point);
                }
            }
        }
        ,new SyncTask(){
            @Override
            public void process(HashMap<String, Object> state) {
                if (isSuccess()){
                    JsonPoint point = (JsonPoint) getResult();
                    // WxPayHelper receives the JSON node itself rather than a string.
                    WxPayHelper.pay(point,TestActivity.this);
                }else {
                    Toast.makeText(TestActivity.this,"没有取得参数",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }






    /****************************PRINT****************************/
    @OnClick(R.id.button_test_bt_print_state)
    public void testState(){
        // queryStatus delivers the printer state through the lambda, which only logs it.
        PrinterManager2.instance.queryStatus(state->{
            AppLog.log("printerState:"+state);
        });
    }
    @OnClick(R.id.button_test_bt_print_close)
    public void testClosePrinter(){
        PrinterManager2.instance.disconnect();
    }
    @OnClick(R.id.button_test_bt_print_task)
    public void testPrintTask(){
        // The whole job is one JSON array string handed to PrinterManager2. The callback must
        // receive an Integer, because the cast below fails on anything else.
        PrinterManager2.instance.print("[{\"command\":\"doubleSize\"},{\"command\":\"center\"},{\"text\":\"标题\"},{\"newLine\":0},{\"command\":\"normalSize\"},{\"command\":\"left\"},{\"text\":\"左对齐，内容\"},{\"newLine\":0},{\"command\":\"right\"},{\"text\":\"右对齐内容\"},{\"newLine\":3},{\"barCode\":\"0123456\",\"position\":\"below\",\"width\":1,\"height\":60},{\"newLine\":0},{\"qrCode\":\"http://www.baidu.com\",\"errorLevel\":30,\"size\":4},{\"newLine\":0}]"
                , new Callback() {
            @Override
            public void accept(Object o) {
                Integer state = (Integer) o;
                Toast.makeText(TestActivity.this,"结果："+state,Toast.LENGTH_SHORT).show();
            }
        });
    }





    /****************************CALLBACK****************************/
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the printer link opened through onActivityResult when this screen is destroyed.
        PrinterManager2.instance.disconnect();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes match the ones passed to startActivityForResult: 123 from testBt, and 124
        // from mulText and oneText. Any other code does nothing.
        switch (requestCode){
            case 123:{
                if (resultCode == RESULT_OK){
                    // data is read only when resultCode is RESULT_OK; the picker puts the selected
                    // device address under "mac".
                    String mac = data.getStringExtra("mac");
                    AppLog.log("getMacAddress:" + mac);
                    PrinterManager2.instance
                            .connect(mac,this, new Callback() {
                        @Override
                        public void accept(Object o) {
                            AppLog.log("connResult:" + (String) o);
                        }
                    });
                }
                break;
            }
            case 124:{
                if (resultCode == RESULT_OK){
                    // A missing "file" extra leaves the current image as it is; decodeFile loads
                    // the image at full size with no sampling.
                    String path = data.getStringExtra("file");
                    if (path != null){
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        imagePic.setImageBitmap(bitmap);
                    }
                }
                break;
            }
        }
    }


    /****************************http****************************/
    @OnClick(R.id.button_start_netty_http)
    public void startHttp(){
        HttpServer httpServer = HttpServer.instance;
        // The server is checked and started by a CheckHttpServer chain step, using a path built
        // from FilePaths.fileG and a fixed directory name.
        String path = new File(FilePaths.fileG,"com.xfd365.cooperativeapp-1621403170556").getPath();
        TaskDispatcher.instance.runChain(httpServer.new CheckHttpServer(path));
    }

    @OnClick(R.id.button_stop_netty_http)
    public void stopHttp(){
        HttpServer httpServer = HttpServer.instance;
        // Closes the shared server and clears the field, so pressing stop a second time does
        // nothing.
        if (httpServer.server != null){
            httpServer.server.close();
            httpServer.server = null;
        }
    }


    /****************************USB****************************/
    @OnClick(R.id.button_start_usb)
    public void startUsb(){
        // The listener is set before init2, so any messages init2 emits already reach the text
        // view. It replaces any listener set earlier on the shared SoilChecker.
        SoilChecker.INSTANCE.listener = new SoilListener() {
            @Override
            public void onLog(String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Appends to what is already shown, so the USB log grows for as long as
                        // this screen lives. Runs on the UI thread because onLog may arrive
                        // from another thread.
                        StringBuilder sb = new StringBuilder(textLogUsb.getText().toString());
                        sb.append("\r\n").append(msg);
                        textLogUsb.setText(sb.toString());
                    }
                });
            }
        };
        SoilChecker.INSTANCE.init2();
    }

    @OnClick(R.id.button_send_usb)
    public void sendUsb(){
        // Sends one fixed eight-byte frame; this screen sees output only through the onLog
        // listener set in startUsb.
        SoilChecker.INSTANCE.send(new byte[]{0x01,0x03,0x00,0x00,0x00,0x08
                ,(byte) 0x44,0x0C});
    }

    @OnClick(R.id.button_end_usb)
    public void endUsb(){
        SoilChecker.INSTANCE.release();
    }


    /**
     * Holds the adapter returned by IdCardReader.startRead so endReadNfc can pass it back to
     * stopRead; it stays null until startReadNfc runs.
     */
    private NfcAdapter nfcAdapter;

    @OnClick(R.id.button_start_read_nfc)
    public void startReadNfc(){
        nfcAdapter = IdCardReader.startRead(this, new NfcCallback() {
            @Override
            public void onTag(Tag tag) {
                // Reading needs the SDK object created by AppInitializer; while that is null, each
                // tag is ignored with a toast.
                if (AppInitializer.velteFen == null){
                    Toast.makeText(TestActivity.this,"未初始化！",Toast.LENGTH_SHORT).show();
                    return;
                }
                AppInitializer.velteFen.readIDCard(tag, new OnGetResultListener() {
                    @Override
                    public void onFailed(int code, String msg, String detail) {
                        Toast.makeText(TestActivity.this,code+","+msg+","+detail,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(VeltefenResult result) {
                        IdentityBean identity = result.getIdentity();
                        Toast.makeText(TestActivity.this,String.valueOf(identity),Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onNfcUnavailable(boolean supported) {
                // supported true means the device has NFC but it is switched off; false means it
                // has no NFC support.
                String msg = supported ? "未开启nfc" : "不支持nfc设备";
                Toast.makeText(TestActivity.this,msg,Toast.LENGTH_SHORT).show();
            }
        });
    }

    @OnClick(R.id.button_stop_read_nfc)
    public void endReadNfc(){
        IdCardReader.stopRead(this, nfcAdapter);
    }


    @OnClick(R.id.button_start_dog)
    public void startDog(){
        // Posts a task that logs the current time whenever the watchdog runs it, then starts the
        // watchdog; each press posts another task object.
        WatchDog.instance.post(new WatchDogTask() {
            @Override
            public void doWork() {
                AppLog.log("dogTask.:"+System.currentTimeMillis());
            }
        });
        WatchDog.instance.start2();
    }

    @OnClick(R.id.button_stop_dog)
    public void stopDog(){
        WatchDog.instance.stop();
    }


    /****************************DIALOG****************************/
    @OnClick(R.id.button_pay_test_dialog)
    public void testDialog(){
        // Framework dialog whose two button listeners are empty, so either button only closes it.
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("123");
        builder.setMessage("123");
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog alertDialog=builder.create();
        alertDialog.show();
    }
    @OnClick(R.id.button_single_dialog)
    public void onSingleDialog(){
        // AppCompat list dialog. Picking an item dismisses it and logs the index (0 or 1); back or
        // an outside touch runs onCancel instead.
        androidx.appcompat.app.AlertDialog.Builder builder= new androidx.appcompat.app.AlertDialog.Builder(this);
        String items[] = {"文件", "相机"};
        builder.setItems(items,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                AppLog.log("choose:"+i);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                AppLog.log("onCancel...");
            }
        });
        builder.show();
    }


    /****************************MD5****************************/
    @OnClick(R.id.button_get_sign_info)
    public void getSignInfo(){
        // Logs the hex form of the app's signing certificate digest, computed with MD5 and then
        // with SHA1.
        AppLog.log("md5:"+SignatureUtils.toHex(SignatureUtils.getSignatureDigest(this,"MD5")));
        AppLog.log("sha1:"+SignatureUtils.toHex(SignatureUtils.getSignatureDigest(this,"SHA1")));

    }


    @OnClick(R.id.button_stop_location)
    public void stopLoc(){

    }
    @OnClick(R.id.button_start_location)
    public void startLoc(){
        try {
            // Throws and immediately catches a RuntimeException so that a real exception with a
            // stack trace reaches AppLog's error logger.
            throw new RuntimeException("xxxx");
        } catch (Exception e) {
            AppLog.getInstance().logError(e);
        }
    }

    @OnClick(R.id.button_is_start_location)
    public void isStart(){
    }

    @OnClick(R.id.button_make_token)
    public void token(){
    }

    @OnClick(R.id.button_is_need_keep)
    public void isNeedTest(){
        // The stored value is concatenated with "", so a missing preference shows as "null" if get
        // returns null.
        Toast.makeText(TestActivity.this,""+ PrefsUtil.get(this,"isNeedKeepLoc")
                ,Toast.LENGTH_SHORT).show();
    }



    @OnClick(R.id.button_test_face)
    public void testFace(){
        startActivity(new Intent(this, FaceActivity.class));
    }




    @OnClick(R.id.button_test_mulwater)
    public void mulText(){
        // Request code 124 brings the captured image's path back to onActivityResult. key_mul_text
        // carries the String array, color is a hex string, and key_need_cut is true.
        Intent intent = new Intent(this, CaptureActivity.class);
        String[] arr = {"test1","test2","test3"};
        /*must be string[]*/
        intent.putExtra("key_mul_text",arr);
        intent.putExtra("color","#ffffff");
        intent.putExtra("key_need_cut",true);
        startActivityForResult(intent, 124);
    }
    @OnClick(R.id.button_test_onewater)
    public void oneText(){
        // Same capture flow, but with a single string under "text" instead of an array.
        Intent intent = new Intent(this, CaptureActivity.class);
        String txt = "test1";
        /*must be string*/
        intent.putExtra("text",txt);
        intent.putExtra("color","#ffffff");
        intent.putExtra("key_need_cut",true);
        startActivityForResult(intent, 124);
    }



    @OnClick(R.id.button_test_uuid)
    public void testUuid(){
        // Concatenating with "" shows a null id as "null" rather than throwing.
        Toast.makeText(TestActivity.this,""+ UuidProvider.INSTANCE.getUuid(this),Toast.LENGTH_SHORT).show();
    }

}
