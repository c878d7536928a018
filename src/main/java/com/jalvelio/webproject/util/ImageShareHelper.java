/*
 * Moves images out of the app in two ways, each as a TaskDispatcher chain: a background AsyncTask2
 * sets a success flag and a File result, and a following SyncTask reads them. shareTo decodes a
 * Base64 image into the external cache and sends a share intent, either to a fixed component or
 * through a system chooser. downloadImage streams a URL into the internal cache and then passes
 * the file to saveImageToGallery, which inserts a MediaStore row and copies the bytes into it.
 */
package com.jalvelio.webproject.util;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;

import com.evdetra.core.AppLog;
import com.evdetra.task.AsyncTask2;
import com.evdetra.task.SyncTask;
import com.evdetra.task.TaskDispatcher;
import com.evdetra.ztool.CopyJob;
import com.evdetra.ztool.FileTask;
import com.evdetra.ztool.TextUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * 工具助手类。
 * <p>
 * 发送图片到指定的app。
 * <p>
 * 保存图片到系统相册。
 */

public final class ImageShareHelper {

    /**
     * Integer codes for shareTo's target argument. Any int other than 1 to 3 takes the chooser
     * branch, not only OTHER.
     */
    public static final class ShareTarget {
        public static final int WECHAT = 1;
        public static final int WECHAT_MOMENTS = 2;
        public static final int QQ = 3;
        public static final int OTHER = 4;
        private static final int[] ALL = new int[]{WECHAT, WECHAT_MOMENTS, QQ, OTHER};

        public static int[] values() {
            // Returns a copy, so callers cannot change the shared ALL array.
            return ALL.clone();
        }

        protected ShareTarget() {
        }
    }

    /**
     * 分享图片到指定软件。先清空外部缓存目录中的文件
     */
    public static void shareTo(final String base64, final Context context, final int target) {
        // runChain runs the AsyncTask2 first; the SyncTask after it relies on isSuccess() and
        // getResult() carrying what the first step set.
        TaskDispatcher.instance.runChain(new AsyncTask2() {
            @Override
            public void process(HashMap<String, Object> params) {
                try {
                    File fd = context.getExternalCacheDir();
                    // ImageFileFilter passes every regular file, so all files directly in the
                    // external cache are deleted, while subdirectories are kept.
                    File[] caches = fd.listFiles(new ImageFileFilter());
                    for (File file : caches) {
                        file.delete();
                    }
                    // Any exception from here on, including one from a malformed Base64 string, is
                    // caught below, and setSuccess and setResult are then skipped.
                    byte[] arr = Base64.decode(base64, Base64.NO_WRAP);

                    String fileName = "sharePic" + System.currentTimeMillis() + ".png";
                    File file = new File(context.getExternalCacheDir(), fileName);
                    // Success mirrors the return of writeBytes, and the file is set as the result
                    // even if the write failed. The second step checks success before it uses the
                    // file.
                    setSuccess(FileTask.writeBytes(arr, file));
                    setResult(file);
                    AppLog.log("..share");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new SyncTask() {
            @Override
            public void process(HashMap<String, Object> params) {
                if (!isSuccess()) {
                    return;
                }
                File file = (File) getResult();
                Intent intent = new Intent("android.intent.action.SEND");
                // UriUtils gives a FileProvider content URI on API 24 and later, and a file URI
                // before that.
                intent.putExtra(Intent.EXTRA_STREAM, UriUtils.getUriForFile(file, context));
                intent.setType("image/*");
                // The grant flags let the receiving activity open the content URI without holding
                // a storage permission of its own.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Targets 1 to 3 set an explicit component and start it only when the package
                // check passes; otherwise nothing is started. Every other value opens a chooser.
                switch (target) {
                    case ShareTarget.WECHAT:
                        // 微信朋友
                        if (isPackageInstalled(context, "com.tencent.mm")) {
                            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                            intent.setComponent(comp);
                            context.startActivity(intent);
                        }
                        return;
                    case ShareTarget.WECHAT_MOMENTS:
                        // 微信朋友圈
                        if (isPackageInstalled(context, "com.tencent.mm")) {
                            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                            intent.setComponent(comp);
                            context.startActivity(intent);
                        }
                        return;
                    case ShareTarget.QQ:
                        if (isPackageInstalled(context, "com.tencent.mobileqq")) {
                            ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                            intent.setComponent(comp);
                            context.startActivity(intent);
                        }
                        return;
                    default: {
                        Intent chooser = Intent.createChooser(intent, "分享到");
                        // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a Context that is not
                        // an Activity.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(chooser);
                        return;
                    }
                }

            }
        });
    }

    /**
     * 保存图片到相册。
     */
    public static void downloadImage(final String imgUrl, final String fileName,
                                     final String mimeType, final Context context) {

        TaskDispatcher.instance.runChain(new AsyncTask2() {
            @Override
            public void process(HashMap<String, Object> params) {
                File cacheDir = context.getCacheDir();
                File file = new File(cacheDir, fileName);
                // fileName comes from the caller, so a name such as ../x would resolve outside
                // cacheDir. Such names end the task with success unset, and the gallery step does
                // nothing.
                if (!isInsideDir(cacheDir, file)) {
                    return;
                }

                TextUtils2 textUtils2 = new TextUtils2(imgUrl);
                InputStream in = textUtils2.openStream();

                // When openStream returns null, success and result stay unset, so the gallery step
                // returns early.
                if (in != null) {
                    setSuccess(FileTask.writeStream(in, file, -1, false));
                    setResult(file);
                }

            }

        }, new SyncTask() {
            @Override
            public void process(HashMap<String, Object> params) {
                if (!isSuccess()) {
                    return;
                }
                File file = (File) getResult();
                if (file == null) {
                    return;
                }
                saveImageToGallery(file, mimeType, context);
            }
        });
    }

    /**
     * Compares canonical paths, which resolves .. segments and symlinks, so a file that climbs out
     * of dir fails the check. Returns false when either path cannot be resolved.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The trailing separator stops a sibling such as /data/cache2/x from passing as inside
            // /data/cache. It also means dir itself is not counted as inside.
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Scans every installed package for an exact name match. Returns false when the list is null
     * or holds no match.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                if (packageName.equals(
                        packageInfos.get(i).packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean saveImageToGallery(File srcFile, String mimeType, Context context) {
        AppLog.log("update.System.image");
        boolean success = true;
        ContentValues values = new ContentValues();
        // 指定文件名key
        String displayName = "IMG_" + System.currentTimeMillis();
        // The extension follows the MIME type. For example, image/gif gives IMG_<millis>.gif, and
        // every type other than gif, jpg and jpeg gets .png.
        switch (mimeType) {
            case "image/gif":
                displayName += ".gif";
                break;
            case "image/jpg":
            case "image/jpeg":
                displayName += ".jpg";
                break;
            default:
                displayName += ".png";
                break;
        }
        //保存的文件名
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        //保存文件类型
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.TITLE, displayName);
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // 注意，android 10以上存放的位置是不一样，
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //在 Android 10系统，插入完成后，必须把相应的 IS_PENDING 重新置为 0，这样才算真正完成这个条目的数据插入。
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            //保存的路径 图片存储的路径。
            // 图片存储的地址：android 10 以上存放在dcim目录
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera");
        }
        ContentResolver resolver = context.getContentResolver();

        Uri saveUri = resolver.insert(uri, values);
        AppLog.log("readySaveUri:" + saveUri);
        // A null URI means no row was created, and the method returns false before any copy or
        // broadcast.
        if (saveUri == null) {
            return false;
        }
        // Only FileNotFoundException, from either open, is caught. It sets the result to false,
        // and execution still continues to the scan broadcast.
        try {
            OutputStream out = resolver.openOutputStream(saveUri);
            FileInputStream in = new FileInputStream(srcFile);
            CopyJob copyJob = new CopyJob(in, out);
            copyJob.setPosition(0L);
            copyJob.copy();
            copyJob.close();
            AppLog.log("save..pic..in..system..." + "mimeType:" + mimeType + ",name:" + srcFile.getName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            }
            // values still holds the name, type and path from the insert, so the update writes
            // them again together with IS_PENDING 0 on Q and later. The row leaves the pending
            // state only here, after the copy.
            resolver.update(saveUri, values, null, null);
            values.clear();
        } catch (FileNotFoundException e) {
            success = false;
            e.printStackTrace();
        }

        // Sent for every non-null saveUri, whether or not the copy succeeded.
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, saveUri);
        context.sendBroadcast(scannerIntent);
        return success;
    }

}
