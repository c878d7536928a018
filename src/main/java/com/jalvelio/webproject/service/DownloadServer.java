/*
 * Service that downloads files through the system DownloadManager and opens them once complete.
 * onStartCommand turns the intent extras into a DownloadTask and places the target file inside the
 * app's external downloads folder, rejecting names that escape it. It then enqueues the request
 * and keeps the task in memory. The completion receiver matches the broadcast id against those
 * tasks and checks the final status. An APK goes to the package installer, asking for the
 * unknown-sources permission first on API 26+, and any other file goes to an open-with chooser.
 * The task is then dropped.
 */
package com.jalvelio.webproject.service;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import com.jalvelio.webproject.RequestActivity;
import com.jalvelio.webproject.util.UriUtils;
import com.evdetra.core.AppLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DownloadServer extends Service {

    /**
     * 调用startService执行下载
     * @param context 上下文
     * @param downloadUrl 下载的地址
     * @param fileName 保存的文件名，为空时自动生成
     * @param mimeType 文件的类型 例如:“text/html”、“video/3gp”、“image/jpeg”，为null时按text/plain打开
     */
    public static void startDownload(Context context,String downloadUrl,String fileName,String mimeType){
        Intent intent = new Intent(context,DownloadServer.class);
        // Hard-coded to other, so this entry point always ends in the open-with chooser and never
        // in the APK install path.
        intent.putExtra("downloadType","other");
        intent.putExtra("url",downloadUrl);
        intent.putExtra("name",fileName);
        intent.putExtra("fileType",mimeType);
        context.startService(intent);
    }
    public static void makeExecutable(String path) {
        // Runs chmod 777 as a separate process without waiting for it or reading its result; only
        // a failure to launch it is caught, and it is printed.
        String command = "chmod 777 " + path;
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Receives every download-complete broadcast, but only ids held in tasks are handled; the rest
     * are ignored.
     */
    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the default returned when the broadcast carries no id.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if(id == -1){
                return;
            }
            AppLog.log("complete:"+id);
            DownloadTask task = null;
            for(DownloadTask t:tasks){
                if(t.downloadId == id){
                    task = t;
                    break;
                }
            }
            if(task == null){
                return;
            }
            // A failed or unknown download is dropped from tasks and nothing is opened.
            if(!isDownloadSuccessful(id)){
                tasks.remove(task);
                return;
            }
            AppLog.log("downloadComplate:"+task.file.getPath());
            makeExecutable(task.file.getPath());
            // Both branches below hand this one uri to other apps.
            Uri uri = UriUtils.getUriForFile(task.file,context);
            switch (task.type){
                case DownloadTask.DownloadKind.APK:
                    Intent installIntent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        //兼容android 8.0
                        if (!getPackageManager().canRequestPackageInstalls()) {
                            RequestActivity.start(DownloadServer.this, new RequestActivity.CreateCallback() {
                                @Override
                                public void onCreated(Activity activity) {
                                    Intent startSettingsIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                    activity.startActivityForResult(startSettingsIntent, 100);
                                }
                            }, new RequestActivity.ResultCallback() {
                                @Override
                                public void onResult(Activity activity, int requestCode) {
                                    // 请求安装未知应用来源的返回
                                    if (requestCode == 100) {
                                        if (!activity.getPackageManager().canRequestPackageInstalls()) {
                                            activity.finish();
                                            return;
                                        }
                                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        }
                                        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                                        activity.startActivity(installIntent);
                                        activity.finish();
                                    }
                                }
                            });
                            // Leaves the switch so that the install below is skipped and the
                            // callback performs it. The task is still removed after the switch;
                            // the callback needs only the captured uri.
                            break;
                        } else {
                            installIntent = new Intent(Intent.ACTION_VIEW);
                            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                        }
                    } else {
                        installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }
                    // All the immediate APK paths meet here; each added
                    // FLAG_GRANT_READ_URI_PERMISSION only on API 24+.
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivity(installIntent);
                    break;
                case DownloadTask.DownloadKind.OTHER:
                default:
                    // OTHER and any unknown type both open the file through a chooser.
                    Intent viewIntent = new Intent();
                    // 设置intent的Action属性
                    viewIntent.setAction(Intent.ACTION_VIEW);
                    // 文件的MIME类型，未指定时使用text/plain
                    String type = task.mimeType!=null?task.mimeType:"text/plain";
                    // 设置intent的data和Type属性。
                    viewIntent.setDataAndType(uri, type);
                    // setFlags replaces any earlier flags. It sets both NEW_TASK, which an
                    // activity started from a service context needs, and the read grant for the
                    // uri.
                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // 跳转
                    Intent chooser = Intent.createChooser(viewIntent,"请选择打开方式");
                    // The chooser is started from the service too, so it needs its own NEW_TASK
                    // flag.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(chooser);
                    break;
            }
            // contains and remove compare by downloadId and downloadUrl, so this removes the task
            // matched above.
            if(tasks.contains(task)){
                tasks.remove(task);
            }
        }
    };
    /**
     * In-memory record of pending downloads, created in onCreate and cleared in onDestroy, when
     * the receiver is also unregistered.
     */
    private ArrayList<DownloadTask> tasks;
    private DownloadManager downloadManager;//下载管理器

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        tasks = new ArrayList<>();
        // Registered for the whole life of the service and unregistered in onDestroy.
        registerReceiver(completeReceiver,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tasks.clear();
        unregisterReceiver(completeReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent must be non-null, and downloadType must be too, because a switch on a null
        // String throws NullPointerException.
        String downloadType = intent.getStringExtra("downloadType");
        String url = intent.getStringExtra("url");
        String name = intent.getStringExtra("name");
        String fileType = intent.getStringExtra("fileType");
        // A missing or empty name becomes file_ followed by System.currentTimeMillis().
        if(TextUtils.isEmpty(name)){
            name = "file_"+System.currentTimeMillis();
        }
        DownloadTask task = new DownloadTask();
        task.downloadUrl = url;
        // Only "other" maps to OTHER; "apk" and every other non-null value become APK.
        switch (downloadType){
            case "other":
                task.type = DownloadTask.DownloadKind.OTHER;
                break;
            case "apk":
            default:
                task.type = DownloadTask.DownloadKind.APK;
                break;
        }
        task.fileName = name;
        task.mimeType = fileType;
        File downloadDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        task.file = new File(downloadDir, name);
        // The target must resolve inside the app's external downloads folder. A name such as ../x
        // that escapes it is logged and refused before anything is enqueued.
        if(!isInsideDir(downloadDir != null ? downloadDir : new File(""), task.file)){
            AppLog.log("download file name rejected:"+name);
            return START_NOT_STICKY;
        }
        // DownloadManager writes straight to task.file, and the returned id is what the completion
        // receiver matches on.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationUri(Uri.fromFile(task.file));
        task.downloadId = downloadManager.enqueue(request);
        AppLog.log("downloadTask:"+task);
        tasks.add(task);
        // START_NOT_STICKY means the system does not restart the service with the null intent this
        // method cannot handle.
        return START_NOT_STICKY;
    }

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved first. A separator is
     * appended to the base so that a sibling such as /a/dl2/f does not pass for /a/dl. With base
     * /a/dl, name f gives /a/dl/f and is accepted, while ../x gives /a/x and is rejected. An
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Queries DownloadManager by id. It returns true only when a row exists whose status is
     * STATUS_SUCCESSFUL, so a removed or missing download counts as failed. The cursor is closed
     * in every case.
     */
    private boolean isDownloadSuccessful(long id) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        } finally {
            cursor.close();
        }
    }

    /**
     * Per-download record. equals and hashCode use only downloadId and downloadUrl, so type, file,
     * name and mimeType do not affect lookups in tasks.
     */
    public static final class DownloadTask {
        /**
         * APK unless onStartCommand maps the request to OTHER.
         */
        int type = DownloadKind.APK;
        long downloadId;
        String downloadUrl;
        File file;
        String fileName;
        String mimeType;
        static final class DownloadKind{
            protected DownloadKind(){}
            public static final int APK = 1;
            public static final int OTHER = 2;
            private static final int allValues[] ={
                APK,
                OTHER
            };

            public static int[] values(){
                // Returns a copy, so callers cannot change allValues.
                return allValues.clone();
            }
        }
        @Override
        public boolean equals(Object obj) {
            if(this == obj){
                return true;
            }
            if(obj == null || this.getClass() != obj.getClass()){
                return false;
            }
            DownloadTask other = (DownloadTask)obj;
            if(downloadId != other.downloadId){
                return false;
            }
            return downloadUrl != null ? downloadUrl.equals(other.downloadUrl) : other.downloadUrl == null;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id into 32 bits by xoring its two halves, so id 5 gives 5. The url
            // hash is then mixed in with the factor 31, and a null url adds 0.
            int result = (int) (downloadId ^ (downloadId >>> 32));
            result = 31 * result + (downloadUrl != null ? downloadUrl.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            // type and mimeType are left out of the logged text.
            return "DownloadTask{" +
                    "downloadId=" + downloadId +
                    ", downloadUrl='" + downloadUrl + '\'' +
                    ", file=" + file +
                    ", fileName='" + fileName + '\'' +
                    '}';
        }
    }
}
