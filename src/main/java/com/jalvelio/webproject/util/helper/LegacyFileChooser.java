/*
 * Starts camera or file selection for a web page's upload request, holding the imported SDK's
 * ValueCallback type rather than android.webkit's. showChooser optionally asks camera or file.
 * startCapture requests CAMERA for photos and starts the camera (code 1026) or the document picker
 * (code 1025), and createIntent builds those intents. This class shows no hint, records no video
 * and handles no activity result; the callbacks and cameraPath are public fields. Every cancel,
 * dismiss without a pick, or denied permission answers each set callback with null and clears it.
 */
package com.jalvelio.webproject.util.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.jalvelio.libztoolandroidsup.permission.PermissionCallback;
import com.jalvelio.libztoolandroidsup.permission.PermissionRequester;
import com.jalvelio.libztoolandroidsup.permission.PermissionResult;
import com.jalvelio.webproject.util.FilePaths;
import com.jalvelio.webproject.util.UriUtils;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;

public final class LegacyFileChooser {
    /**
     * Single-Uri callback, set from outside. It receives null on cancel or denial.
     */
    public ValueCallback<Uri> uploadCallback;
    /**
     * Uri-array callback, treated like uploadCallback on cancel or denial.
     */
    public ValueCallback<Uri[]> uploadCallbacks;
    private PermissionRequester permissionRequester;
    private Boolean pendingFlag =null;
    /**
     * When true, showChooser asks camera or file and ignores isCap.
     */
    public boolean useChooser = false;
    /**
     * True once a dialog item was clicked, which lets onDismiss tell a pick from a back press or
     * an outside tap.
     */
    boolean itemPicked = false;
    /**
     * Path of the file the camera writes the photo to. Each photo request overwrites it.
     */
    public String cameraPath;
    private String acceptType;
    public LegacyFileChooser(PermissionRequester permissionRequester) {
        this.permissionRequester = permissionRequester;
    }

    /**
     * Photo mode names a new file image_<current millis>.jpeg in FilePaths.imageDir, stores its
     * path in cameraPath and passes its Uri as EXTRA_OUTPUT. Otherwise an openable-content request
     * filtered by acceptType is wrapped in the system chooser with an empty title.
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
    /**
     * 显示选择相机还是文件
     */
    final void showChooser(final Activity activity, final boolean isCap){
        // Item 0 (camera) starts a photo and item 1 (file) the picker. isCap is used only when
        // useChooser is false.
        if(useChooser){
            itemPicked = false;
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setItems(new String[]{"相机", "文件"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Set before dismiss() so onDismiss can tell a pick from a back press or an
                    // outside tap.
                    itemPicked = true;
                    dialog.dismiss();
                    startCapture(activity, which == 0);
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // A cancel also triggers onDismiss. Because this clears both fields, that
                    // second pass finds nothing to answer.
                    if (uploadCallbacks != null){
                        uploadCallbacks.onReceiveValue(null);
                        uploadCallbacks = null;
                    }
                    if(uploadCallback != null){
                        uploadCallback.onReceiveValue(null);
                        uploadCallback = null;
                    }
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // A close without a pick answers both callbacks with null, the same as a
                    // cancel.
                    if (!itemPicked){
                        if (uploadCallbacks != null){
                            uploadCallbacks.onReceiveValue(null);
                            uploadCallbacks = null;
                        }
                        if(uploadCallback != null){
                            uploadCallback.onReceiveValue(null);
                            uploadCallback = null;
                        }
                    }
                }
            }).show();
            return;
        }
        startCapture(activity, isCap);
    }
    /**
     * Fragment overload. The chosen item starts through startCapture(fragment, ...), so the
     * results reach the fragment.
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
                    if (uploadCallbacks != null){
                        uploadCallbacks.onReceiveValue(null);
                        uploadCallbacks = null;
                    }
                    if(uploadCallback != null){
                        uploadCallback.onReceiveValue(null);
                        uploadCallback = null;
                    }
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!itemPicked){
                        if (uploadCallbacks != null){
                            uploadCallbacks.onReceiveValue(null);
                            uploadCallbacks = null;
                        }
                        if(uploadCallback != null){
                            uploadCallback.onReceiveValue(null);
                            uploadCallback = null;
                        }
                    }
                }
            }).show();
            return;
        }
        startCapture(fragment, isCap);
    }

    final void startCapture(final Activity activity ,final boolean isCap){
        if(isCap){
            // The camera opens only after CAMERA is granted. A denial answers both callbacks with
            // null and shows a toast.
            permissionRequester.request(new PermissionCallback() {
                @Override
                public void onPermissionsRequestDone( PermissionResult result) {
                    if(result.allGranted()){
                        Intent i = createIntent(activity, isCap);
                        // isCap is true here, so the code is always 1026.
                        int requestCode = 1025;
                        if(isCap){
                            requestCode = 1026;
                        }
                        activity.startActivityForResult(i, requestCode);
                    }
                    else{
                        if (uploadCallbacks != null){
                            uploadCallbacks.onReceiveValue(null);
                            uploadCallbacks = null;
                        }
                        if(uploadCallback != null){
                            uploadCallback.onReceiveValue(null);
                            uploadCallback = null;
                        }
                        Toast.makeText(activity, "请允许摄像头使用", Toast.LENGTH_SHORT).show();
                    }
                }
            },Manifest.permission.CAMERA);
        }
        else {
            // No permission is requested for the picker; isCap is false, so the code is 1025.
            activity.startActivityForResult(createIntent(activity, isCap),
                    isCap?1026:1025);
        }
    }

    /**
     * Same as the Activity overload, but started from the fragment, with fragment.getActivity() as
     * the Context.
     */
    final void startCapture(Fragment fragment, boolean isCap){
        if (isCap)
        {
            permissionRequester.request(new PermissionCallback() {
                @Override
                public void onPermissionsRequestDone(PermissionResult result) {
                    if(result.allGranted()){
                        Intent i = createIntent(fragment.getActivity(), isCap);
                        int requestCode = 1025;
                        if(isCap){
                            requestCode = 1026;
                        }
                        fragment.startActivityForResult(i,requestCode);
                    }
                    else{
                        if (uploadCallbacks != null){
                            uploadCallbacks.onReceiveValue(null);
                            uploadCallbacks = null;
                        }
                        if(uploadCallback != null){
                            uploadCallback.onReceiveValue(null);
                            uploadCallback = null;
                        }
                        Toast.makeText(fragment.getActivity(), "请允许摄像头使用", Toast.LENGTH_SHORT).show();
                    }
                }
            },Manifest.permission.CAMERA);
        }
        else {
            fragment.startActivityForResult(createIntent(fragment.getActivity(), isCap),
                    isCap?1026:1025);
        }
    }
}
