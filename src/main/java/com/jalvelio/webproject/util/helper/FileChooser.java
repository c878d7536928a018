/*
 * Runs one web-page upload request. The caller stores a single-Uri callback in uploadCallback or a
 * Uri-array callback in uploadCallbacks, sets acceptType, then calls showChooser, startCapture or
 * tryVideoCapture. These may show a camera/file dialog or an upload hint, ask for CAMERA with a
 * hint banner, and start the picker, camera or video recorder under request code 1025, 1026 or
 * 1027. The host must pass its onActivityResult here, and handleActivityResult hands the Uris to
 * whichever callback is set. Refusals, cancels, denied permissions and non-OK results go through
 * resetCallbacks, which sends null. cameraPath links createIntent to the photo result.
 */
package com.jalvelio.webproject.util.helper;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.jalvelio.libztoolandroidsup.permission.PermissionCallback;
import com.jalvelio.libztoolandroidsup.permission.PermissionRequester;
import com.jalvelio.libztoolandroidsup.permission.PermissionResult;
import com.jalvelio.webproject.util.FilePaths;
import com.jalvelio.webproject.util.UriUtils;
import com.evdetra.core.AppLog;

import java.io.File;

public final class FileChooser {
    /**
     * Single-Uri callback, set by the caller before a request. It gets the chosen Uri, or null
     * through resetCallbacks. The file-picker result clears it after delivery.
     */
    ValueCallback<Uri> uploadCallback;
    /**
     * Uri-array callback. It is filled from either the result's data string or its ClipData, and
     * gets null when nothing was chosen.
     */
    ValueCallback<Uri[]> uploadCallbacks;
    String acceptType;
    /**
     * Absolute path of the file the camera is told to write. createIntent sets it and the 1026
     * result reads it, so it must not change between the two.
     */
    private String cameraPath;
    private PermissionRequester permissionRequester;
    private Boolean pendingFlag =null;
    /**
     * When true, showChooser lets the user pick camera or file and ignores its isCap argument.
     */
    public boolean useChooser = false;
    /**
     * Shared by the click and dismiss listeners of the dialog currently shown.
     */
    boolean itemPicked = false;

    public FileChooser(PermissionRequester permissionRequester) {
        this.permissionRequester = permissionRequester;
    }

    /**
     * Routes a result by request code: 1025 is the file picker, 1026 the photo and 1027 the video.
     * Any other code is ignored, so unrelated results from the same host pass through untouched.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        Uri result = null;

        switch (requestCode) {
            case 1025:
                // A cancelled or failed activity still answers: both callbacks receive null and
                // are cleared.
                if (resultCode != Activity.RESULT_OK) {
                    resetCallbacks();
                    return;
                }
                AppLog.log("result.ok");
                // The picker's Uri goes to the single callback, which is then cleared so a later
                // result cannot reach it.
                if (uploadCallback != null){
                    AppLog.log("upload..url:" + data.getData());
                    uploadCallback.onReceiveValue(data.getData());
                    uploadCallback = null;
                }
                if(uploadCallbacks!= null){
                    AppLog.log("data:"+ data);
                    // A single selection arrives as the data string and is wrapped in a
                    // one-element array. A multi-item result arrives as ClipData; for example,
                    // three items give an array of three Uris.
                    String dataString =  data.getDataString();
                    ClipData clipData = data.getClipData();
                    if(dataString != null){
                        AppLog.log("upload..url:" + dataString);
                        Uri[] uris= new Uri[1];
                        uris[0] = Uri.parse(dataString);
                        uploadCallbacks.onReceiveValue(uris);
                        uploadCallbacks = null;
                        // Returning is required here: uploadCallbacks is now null, and falling
                        // into the ClipData branch would call it.
                        return;
                    }
                    if(clipData != null){
                        Uri[] uris= new Uri[clipData.getItemCount()];
                        for(int i = 0; i< clipData.getItemCount(); i++){
                            uris[i] = clipData.getItemAt(i).getUri();
                            AppLog.log("upload..url..index:" + uris[i]);
                        }
                        uploadCallbacks.onReceiveValue(uris);
                        uploadCallbacks = null;
                    }
                }
                break;
            case 1026:
                if (resultCode != Activity.RESULT_OK) {
                    resetCallbacks();
                    return;
                }
                // The camera wrote the photo to the file chosen in createIntent rather than
                // returning it in data, so the Uri is rebuilt from cameraPath.
                Uri imgUri = UriUtils.getUriForFile(new File(cameraPath) ,activity);
                AppLog.log("path:" + cameraPath);
                if(uploadCallback != null){
                    uploadCallback.onReceiveValue(imgUri);
                }
                if (uploadCallbacks != null) {
                    Uri[] uris= new Uri[1];
                    uris[0] = imgUri;
                    uploadCallbacks.onReceiveValue(uris);
                }
                break;
            case 1027:
                if (resultCode != Activity.RESULT_OK) {
                    resetCallbacks();
                    return;
                }
                // The recorder returns the video's Uri in data. It goes to the single callback
                // and, wrapped in a one-element array, to the array callback.
                result = data.getData();
                if(uploadCallback != null){
                    uploadCallback.onReceiveValue(result);
                }
                if (uploadCallbacks != null) {
                    Uri[] uris= new Uri[1];
                    uris[0] = result;
                    uploadCallbacks.onReceiveValue(uris);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the intent for one request. For a photo it names a new file image_<current
     * millis>.jpeg in FilePaths.imageDir, stores its path in cameraPath and passes its Uri as
     * EXTRA_OUTPUT. Otherwise it asks for openable content of type acceptType and wraps that in
     * the system chooser with an empty title.
     */
    final Intent createIntent(Context context, boolean isCap){
        if (isCap)
        {
            Intent captureIntent = new Intent();
            captureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            String fileName = "image_" + System.currentTimeMillis() + ".jpeg";
            File dest = new File(FilePaths.imageDir, fileName);
            cameraPath = dest.getAbsolutePath();
            Uri uri = UriUtils.getUriForFile(dest, context);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            return captureIntent;
        }
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        String mimeType = TextUtils.isEmpty(acceptType)?"*/*": acceptType;
        pickIntent.setType(mimeType);
        return Intent.createChooser(pickIntent, "");
    }

    final boolean tryVideoCapture(Object host){
        AppLog.log("acceptType:"+ acceptType);
        if (TextUtils.isEmpty(acceptType)){
            return false;
        }
        if(!acceptType.contains("mp4")){
            return false;
        }
        startVideoCapture(host);
        return true;
    }
    /**
     * 调用相机或文件选择
     */
    final void startCapture(final Activity activity ,final boolean isCap){
        // Photo mode shows the camera hint, asks for CAMERA and opens the camera only once every
        // requested permission is granted. File mode opens the picker, optionally after a
        // confirmation dialog.
        AppLog.log("take..pic..." + "isCap:" + isCap);
        if(isCap){
            AppLog.log("reqeust.......");
            // The hint is shown before the request and hidden in the callback on both the grant
            // and the denial path.
            PermissionHints.instance.showPermissionHint(Manifest.permission.CAMERA);
            permissionRequester.request(new PermissionCallback() {
                @Override
                public void onPermissionsRequestDone( PermissionResult result) {
                    PermissionHints.instance.hidePermissionHint();
                    if(result.allGranted()){
                        Intent i = createIntent(activity, isCap);
                        // isCap is true throughout this branch, so the request code sent is always
                        // 1026.
                        int requestCode = 1025;
                        if(isCap){
                            requestCode = 1026;
                        }
                        activity.startActivityForResult(i, requestCode);
                    }
                    else{
                        resetCallbacks();
                        Toast.makeText(activity, "请允许摄像头使用", Toast.LENGTH_SHORT).show();
                    }
                }
            },Manifest.permission.CAMERA);
        }
        else {
            // With no registered upLoadFileHint the picker opens at once. With one, a dialog shows
            // it: only the positive button opens the picker, while the negative button or a cancel
            // sends null to the callbacks.
            String hint = PermissionHints.instance.hints.get("upLoadFileHint");
            if(hint == null){
                // isCap is false in this branch, so the code is 1025.
                activity.startActivityForResult(createIntent(activity, isCap),
                        isCap?1026:1025);
                return;
            }
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setTitle("提示");
            b.setMessage(hint);
            b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    resetCallbacks();
                }
            });
            b.setPositiveButton("允许", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivityForResult(createIntent(activity, isCap),
                            isCap?1026:1025);

                }
            });
            b.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resetCallbacks();
                }
            });
            b.create().show();
        }
    }

    /**
     * Same flow as the Activity overload, but activities start from the fragment so their results
     * reach the fragment. fragment.getActivity() supplies the Context for intents, dialogs and
     * toasts.
     */
    final void startCapture(Fragment fragment, boolean isCap){
        if (isCap)
        {
            PermissionHints.instance.showPermissionHint(Manifest.permission.CAMERA);
            permissionRequester.request(new PermissionCallback() {
                @Override
                public void onPermissionsRequestDone(PermissionResult result) {
                    PermissionHints.instance.hidePermissionHint();
                    if(result.allGranted()){
                        Intent i = createIntent(fragment.getActivity(), isCap);
                        int requestCode = 1025;
                        if(isCap){
                            requestCode = 1026;
                        }
                        fragment.startActivityForResult(i,requestCode);
                    }
                    else{
                        resetCallbacks();
                        Toast.makeText(fragment.getActivity(), "请允许摄像头使用", Toast.LENGTH_SHORT).show();
                    }
                }
            },Manifest.permission.CAMERA);
        }
        else {
            String upHint = PermissionHints.instance.hints.get("upLoadFileHint");
            if(upHint == null){
                fragment.startActivityForResult(createIntent(fragment.getActivity(), isCap),
                        isCap?1026:1025);
                return;
            }
            AlertDialog.Builder b = new AlertDialog.Builder(fragment.getActivity());
            b.setTitle("提示");
            b.setMessage(upHint);
            b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    resetCallbacks();
                }
            });
            b.setPositiveButton("允许", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fragment.startActivityForResult(createIntent(fragment.getActivity(), isCap),
                            isCap?1026:1025);
                }
            });
            b.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resetCallbacks();
                }
            });
            b.create().show();
        }
    }

    /**
     * Records up to 180 seconds or 20 MB (20 * 1024 * 1024 bytes) at high quality. A host that is
     * neither an Activity nor a Fragment starts nothing, and a denied permission clears the
     * callbacks.
     */
    final void startVideoCapture(final Object host){
        // Video uses the same hint-and-permission steps as photo capture, and its result returns
        // under 1027.
        PermissionHints.instance.showPermissionHint(Manifest.permission.CAMERA);
        permissionRequester.request(new PermissionCallback() {
            @Override
            public void onPermissionsRequestDone(PermissionResult result) {
                PermissionHints.instance.hidePermissionHint();
                if(result.allGranted()){
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 20 * 1024 * 1024);
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 180);
                    // The result lands in the host's onActivityResult, so an Activity or Fragment
                    // host must forward code 1027 here.
                    if (host instanceof Activity){
                        ((Activity)host).startActivityForResult(intent, 1027);
                    }
                    else if(host instanceof Fragment){
                        ((Fragment)host).startActivityForResult(intent, 1027);
                    }
                }
                else{
                    resetCallbacks();
                }
            }
        }, Manifest.permission.CAMERA);

    }

    /**
     * 显示选择相机还是文件
     */
    final void showChooser(final Activity activity, final boolean isCap){
        // itemPicked tells a dismiss caused by picking an item apart from a back press or
        // outside tap; only the latter clears the callbacks.
        if(useChooser){
            itemPicked = false;
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            // Item 0 (camera) maps to isCap true and item 1 (file) to false.
            b.setItems(new String[]{"相机", "文件"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Set before dismiss() so the dismiss listener, which runs on every close,
                    // knows an item was chosen.
                    itemPicked = true;
                    dialog.dismiss();
                    startCapture(activity, which == 0);
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // A cancel also dismisses, so both listeners may call resetCallbacks. The
                    // second call finds both fields null and does nothing.
                    resetCallbacks();
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!itemPicked){
                        resetCallbacks();
                    }
                }
            }).show();
            return;
        }
        // Without the chooser, the caller's isCap decides between camera and file.
        startCapture(activity, isCap);
    }
    /**
     * Fragment overload of the chooser dialog. The camera/file pick starts through
     * startCapture(fragment, ...).
     */
    final void showChooser(final Fragment fragment, final boolean isCap){
        if(useChooser){
            itemPicked = false;
            AlertDialog.Builder b = new AlertDialog.Builder(fragment.getActivity());
            b.setItems(new String[]{"相机", "文件"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    itemPicked = true;
                    dialog.dismiss();
                    startCapture(fragment, which == 0);
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    resetCallbacks();
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!itemPicked){
                        resetCallbacks();
                    }
                }
            }).show();
            return;
        }
        startCapture(fragment, isCap);
    }

    /**
     * Answers each pending callback with null and clears it. Calling it twice is harmless because
     * the second call finds both fields null.
     */
    final void resetCallbacks(){
        if (uploadCallbacks != null){
            uploadCallbacks.onReceiveValue(null);
            uploadCallbacks = null;
        }
        if(uploadCallback != null){
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        }
    }

    /**
     * A Fragment host routes its results here, and the fragment's Activity is used for Uri creation.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data, Fragment fragment){
        handleActivityResult(requestCode, resultCode, data, fragment.getActivity());
    }

    /**
     * An Activity host, which showChooser and startCapture also serve, routes its results here.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity){
        handleActivityResult(requestCode, resultCode, data, activity);
    }

}
