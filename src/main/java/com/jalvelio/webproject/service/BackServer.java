/*
 * Foreground service that keeps the device awake and, when preferences allow, tracks GPS location
 * at a fixed interval and reports each fix or message to WatchdogReport. onCreate takes a partial
 * wake lock, builds the tracker, registers with EventBus, initialises CacheManager and starts the
 * WatchDog once. Each onStartCommand posts the foreground notification, may add one ServiceModule,
 * then calls startLocationKeep. That call either starts tracking or stops the service when nothing
 * is left to keep it running. onDestroy undoes the onCreate setup.
 */
package com.jalvelio.webproject.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.jalvelio.libztoolandroidsup.location.LocationTracker2;
import com.jalvelio.webproject.Constants;
import com.jalvelio.webproject.MainActivity;
import com.jalvelio.webproject.service.base.BaseServer;
import com.jalvelio.webproject.service.base.ServiceModule;
import com.jalvelio.webproject.util.EventBus;
import com.jalvelio.webproject.util.cache.CacheManager;
import com.jalvelio.webproject.util.watchdog.WatchdogReport;
import com.jalvelio.webproject.util.watchdog.WatchdogTask;
import com.evdetra.core.AppLog;
import com.evdetra.core.prefs.PrefsUtil;
import com.evdetra.watchdog.WatchDog;
import com.evdetra.ztool.util.Reflect;

import java.io.Serializable;

public class BackServer extends BaseServer {
    private static String notificationText = "持续定位中...";
    private static String channelId = "com.xfd365.nongshop"; //这里随自己的包名定义
    /**
     * A fixed id, so every onStartCommand replaces the same foreground notification instead of
     * adding another.
     */
    private static int notificationId = 102;

    /**
     * 启动后台服务
     * @param context 上下文对象
     */
    public static void start(Context context) {
        // On API 26+ startForegroundService obliges the service to call startForeground promptly;
        // onStartCommand does that first.
        Intent intent = new Intent(context, BackServer.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            context.startForegroundService(intent);
        }else {
            context.startService(intent);
        }
    }

    /**
     * 启动后台服务并完成指定操作
     *
     * @param context 上下文对象
     * @param module 后台服务需要完成的操作配置
     */
    public static void startWithModule(Context context, Serializable module) {
        Intent intent = new Intent(context, BackServer.class);
        // The module travels as a Serializable extra under onStartRun. onStartCommand acts on it
        // only when it is a ServiceModule and ignores any other value.
        intent.putExtra("onStartRun", module);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            context.startForegroundService(intent);
        }else {
            context.startService(intent);
        }
    }

    /**
     * 停止后台服务
     * @param context 上下文对象
     */
    public static void stop(Context context) {
        // Stopping the service leads to onDestroy, which releases the wake lock and stops the
        // watchdog and the tracker.
        context.stopService(new Intent(context, BackServer.class));
    }
    /**
     * Static handle, set in onCreate and cleared in onDestroy, so it is null whenever no service
     * is alive.
     */
    public static BackServer instance;

    /**
     * Created in onCreate and stopped in onDestroy. startLocationKeep starts it only when it is
     * not already running.
     */
    public LocationTracker2 locationHelper;

    private PowerManager.WakeLock wakeLock;
    // The watchdog started in onCreate may check in before the first start command has brought its module in:
    // the service stops itself only after that command.
    private volatile boolean commanded;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppLog.log("backServer.create");

        //保持设备CPU的开启，使APP在后台不被停止
        if (wakeLock == null) {
            //获取PowerManager.WakeLock对象
            wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK,
                    "myapp:PostLocationService"
            );
            // newWakeLock is null-checked before acquire. acquire has no timeout, so the lock
            // stays held until onDestroy releases it.
            if(wakeLock!=null){
                wakeLock.acquire();
            }
        }
        locationHelper = new LocationTracker2(this);
        EventBus.instance.register(this);
        CacheManager.instance.init();
        // Holding the WatchDog class lock stops concurrent callers that use the same lock from
        // both seeing STOPPED and starting it twice. The report interval, 5*60*1000 = 300000 ms,
        // is set before the task is posted and the watchdog started.
        synchronized (WatchDog.class) {
            if (WatchDog.instance.state == WatchDog.State.STOPPED) {
                WatchdogReport.instance.reportInterval = 5*60*1000;
                WatchDog.instance.post(WatchdogTask.instance);
                WatchDog.instance.start2();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        AppLog.log("backServer.destroy");

        // Passing true also removes the foreground notification.
        stopForeground(true);
        if(wakeLock!=null){
            wakeLock.release();
            wakeLock = null;
        }

        // Stops the watchdog unconditionally, even though onCreate started it only when it found
        // it STOPPED.
        WatchDog.instance.stop();
        locationHelper.stop();
        EventBus.instance.unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent notificationIntent = new Intent(this, MainActivity.class); //点击后回到主屏
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setContentTitle(getString(com.xfd365.nongshop.R.string.app_name));
        builder.setContentText(notificationText);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), com.xfd365.nongshop.R.drawable.icon));
        builder.setSmallIcon(com.xfd365.nongshop.R.drawable.push_small);
        builder.setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE));
        // Runs on every start command, before the module handling and the possible stopSelf in
        // startLocationKeep, so each startForegroundService call is answered.
        startForeground(notificationId, builder.build());

        // A sticky restart passes no intent. The module starts first, so that startLocationKeep
        // keeps the service for it.
        Serializable s = intent == null ? null : intent.getSerializableExtra("onStartRun");
        if (s instanceof ServiceModule) {
            ServiceModule m = (ServiceModule) s;
            // contains relies on ServiceModule equality; an equal module already in modules is not
            // started again and only logs.
            if (!modules.contains(m)) {
                modules.add(m);
                m.start(this);
            } else {
                AppLog.log("module is running");
            }
        }
        // Set after the module is in modules, so a startLocationKeep reached through this command
        // sees the module and does not stop the service.
        commanded = true;
        startLocationKeep();
        AppLog.log("back.server.onStartCommand...after..checklock");
        // Calls the static hook onBackServerStart on Constants through Reflect, passing this
        // service.
        Reflect.instance.invokeStaticTracked(Constants.class,"onBackServerStart",null,this);
        // START_STICKY lets the system recreate the service after it is killed; that restart
        // carries no module and rebuilds tracking from the saved preferences.
        return START_STICKY;
    }

    /**
     * synchronized, so two calls cannot both find the tracker idle and start it twice.
     */
    public final synchronized void startLocationKeep(){
        //配置齐全时按keepTime间隔持续定位并上报；否则没有模块在运行且isKeepBack不为true时停止服务
        boolean isNeedKeep = PrefsUtil.getBoolean(this,"isNeedKeepLoc");
        String token = PrefsUtil.getString(this,"token");
        // -1 is the missing-value default and counts as unconfigured. Any other value, including
        // 0, is passed on as the tracker's minimum time.
        long keepTime = PrefsUtil.getLong(this,"keepTime",-1L);
        if(!isNeedKeep || TextUtils.isEmpty(token) || keepTime == -1){
            // isKeepBack is read by reflection, and any value that is not Boolean true counts as
            // false.
            Object isKeepBack = Reflect.instance.getStaticField(Constants.class,"isKeepBack");
            // For example, with the preferences unset, isKeepBack false, no modules and a command
            // already received, the service stops. Before the first command, or while any module
            // runs, it stays up.
            if((!(isKeepBack instanceof Boolean) || !((Boolean) isKeepBack)) && modules.isEmpty() && commanded) {
                stopSelf();
            }
            return;
        }
        // A repeated call, made on every start command, leaves a running tracker untouched, so a
        // changed keepTime applies only after the tracker is stopped.
        if(locationHelper.isRunning()){
            return;
        }

        LocationTracker2 helper = locationHelper;
        LocationTracker2.RunArgs runArgs = locationHelper.createRunArgs().setMinTime(keepTime).zeroDistance().gpsOnly();
        // Every fix is reported as a success with its Location. Every tracker message is reported
        // as a failure with no location.
        runArgs.listener = new LocationTracker2.Listener() {
            @Override
            public void onLocation(Location location) {
                WatchdogReport.instance.report(true,"success",location);
            }

            @Override
            public void onMessage(String msg) {
                WatchdogReport.instance.report(false,msg,null);
            }
        };
        helper.start(runArgs);
        AppLog.log("keepHelper..start...");
    }
}
