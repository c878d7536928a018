/*
 * Sets up process-wide state when the app starts and keeps it in static fields that other code
 * reads. onCreate builds the directory layout under the app's external files dir and publishes it
 * through FilePaths. It then creates the crash log and app log, applies a forceUpdate constant,
 * and starts the cache, TOTP store and push SDK. It configures the shared Downloader and records
 * the version code. Last, it installs an uncaught-exception handler that writes each crash to the
 * crash log and ends the process.
 */
package com.jalvelio.webproject;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.auth.totp.store.TotpStore;
import com.jalvelio.libztoolandroidsup.download.listener.NotificationDownloadListener;
import com.jalvelio.webproject.util.UpdateChecker;
import com.jalvelio.webproject.util.AppInitializer;
import com.jalvelio.webproject.util.FilePaths;
import com.jalvelio.webproject.util.cache.CacheManager;
import com.jalvelio.webproject.util.watchdog.EventLog;
import com.xfd365.nongshop.R;
import com.igexin.sdk.PushManager;
import com.evdetra.core.AppLog;
import com.evdetra.core.FileLogger;
import com.evdetra.core.callback.FileUriProvider;
import com.evdetra.core.download.manager.DownloadListener;
import com.evdetra.core.download.manager.Downloader;
import com.evdetra.ztool.FileUtils;
import com.evdetra.ztool.util.Reflect;
import com.jalvelio.webproject.util.UriUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class WebApplication extends Application {
    /**
     * Stays -1 if the package lookup in onCreate fails.
     */
    public static int versionCode = -1;
    /**
     * Created in onCreate once tempDir exists; the crash handler checks it for null before
     * writing.
     */
    public static FileLogger crashLogger;
    public static WebApplication instance;

    /**
     * Notification channels exist only on API 26 and later, so older devices skip this entirely.
     * The channel id is the same string passed to the download notification listener in onCreate,
     * and a null sound makes the channel silent.
     */
    public final void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "com.xfd365.nongshop";
            NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String channelName = getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName,
                NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("通知");
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        EventLog.INSTANCE.record(this, "应用启动");
        // App-specific external storage under a fixed folder name, which every other path below is
        // built from.
        FilePaths.rootDir = getExternalFilesDir("XfdCashProject");
        FilePaths.tempDir = new File(FilePaths.rootDir, "temp");
        FilePaths.httpErrorDir = new File(FilePaths.rootDir, "httpError");
        FilePaths.logsDir = new File(FilePaths.rootDir, "logs");
        FilePaths.downloadDir = new File(FilePaths.rootDir, "download");
        FilePaths.appsDir = new File(FilePaths.rootDir, "apps");
        FilePaths.phonesDir = new File(FilePaths.rootDir, "phones");
        FilePaths.splashDir = new File(FilePaths.rootDir, "splash");
        // The names the rest of the code reads: web app versions live in "apps" (as in the assets),
        // web nodes and work dirs directly under rootDir, camera photos in "phones".
        FilePaths.webAppDir = FilePaths.fileG = FilePaths.appsDir;
        // These names are aliases for the same File objects, not copies, so changing one
        // assignment later changes only that name.
        FilePaths.webAppRootDir = FilePaths.baseDir = FilePaths.rootDir;
        FilePaths.imageDir = FilePaths.phonesDir;
        // mkdir creates one level only, so rootDir must be created before any of the
        // subdirectories beneath it.
        if (!FilePaths.rootDir.exists() || FilePaths.rootDir.isFile()) {
            FilePaths.rootDir.mkdir();
        }
        if (!FilePaths.tempDir.exists() || FilePaths.tempDir.isFile()) {
            FilePaths.tempDir.mkdir();
        }
        if (!FilePaths.httpErrorDir.exists() || FilePaths.httpErrorDir.isFile()) {
            FilePaths.httpErrorDir.mkdir();
        }
        if (!FilePaths.logsDir.exists() || FilePaths.logsDir.isFile()) {
            FilePaths.logsDir.mkdir();
        }
        if (!FilePaths.downloadDir.exists() || FilePaths.downloadDir.isFile()) {
            FilePaths.downloadDir.mkdir();
        }
        if (!FilePaths.appsDir.exists() || FilePaths.appsDir.isFile()) {
            FilePaths.appsDir.mkdir();
        }
        if (!FilePaths.phonesDir.exists() || FilePaths.phonesDir.isFile()) {
            FilePaths.phonesDir.mkdir();
        }
        if (!FilePaths.splashDir.exists() || FilePaths.splashDir.isFile()) {
            FilePaths.splashDir.mkdir();
        }

        // The crash log lives in tempDir, which the steps above have just created.
        crashLogger = new FileLogger(new File(FilePaths.tempDir, "crash.txt"));
        AppLog.getInstance().init();
        AppLog.getInstance().attach(this);
        AppLog.log("Application.create:" + this);
        // The flag is read reflectively; if the field is absent or not a Boolean, the update
        // checker keeps its default.
        Object forceUpdate = Reflect.getStaticField(Constants.class, "forceUpdate");
        if (forceUpdate instanceof Boolean) {
            UpdateChecker.getInstance().shouldShowDialog = (Boolean) forceUpdate;
        }
        CacheManager.INSTANCE.init();
        // The static context is assigned before the store is constructed; the new store instance
        // itself is not kept here.
        TotpStore.context = getApplicationContext();
        new TotpStore("com_auth_totp");

        MultiDex.install(this);

        PushManager.getInstance().preInit(getApplicationContext());

        // Configure where updates are downloaded and the notification shown when a download finishes
        Downloader downloader = Downloader.INSTANCE;
        File downloadDir = FilePaths.downloadDir;
        FileUriProvider uriProvider = UriUtils::getUriForFile;
        DownloadListener[] listeners = {
            new NotificationDownloadListener(
                "com.xfd365.nongshop",
                "下载完成",
                "下载完成",
                "点击安装最新版本！")
        };
        downloader.downloadDir = downloadDir;
        // The listener list is cleared before adding, so the configured listeners replace any
        // already registered instead of piling up.
        downloader.listeners.clear();
        downloader.listeners.addAll(Arrays.asList(listeners));
        downloader.uriProvider = uriProvider;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppInitializer.init(getApplicationContext());
        // Installed last, so crashes during the setup above fall to the previously installed
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                long nowTime = System.currentTimeMillis();
                SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                // A report looks like "yyyy/MM/dd HH:mm:ss:", then a newline, the exception
                // message (which may be "null"), another newline, and the full stack trace.
                StringBuilder sb = new StringBuilder(sf.format(new Date(nowTime)));
                sb.append(":\n");
                sb.append(e.getMessage());
                sb.append("\n");
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                sb.append(sw.toString());
                String crashMessage = sb.toString();
                if (crashLogger != null) {
                    // Append the crash report to the crash log file
                    FileLogger logger = crashLogger;
                    StringBuffer buffer = new StringBuffer();
                    // With showTime on, a written entry reads "time:<date>,<prefix>", then CRLF,
                    // the report, and CRLF.
                    if (logger.showTime) {
                        buffer.append("time:" + logger.dateFormat.format(new Date()) + ",");
                    }
                    String line = buffer.append(logger.prefix).append("\r\n").append(crashMessage).append("\r\n")
                            .toString();
                    try {
                        // The final true appends to the crash file, so earlier crash reports are
                        // kept.
                        FileUtils.write(line.getBytes("UTF-8"), logger.file, line.length(), true);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                }
                AppLog.log(crashMessage);
                // Exits with status 1 so the process stops, rather than returning to a thread
                // whose exception was never handled.
                System.exit(1);
            }
        });

    }
}
