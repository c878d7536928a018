/*
 * Runs a runtime permission request from an Activity or a Fragment and reports the outcome through
 * a PermissionCallback. request() marks every asked permission false, marks the already granted
 * ones true and asks the system only for the rest. The host must forward its
 * onRequestPermissionsResult() here to mark the newly granted ones and fire the callback. The
 * result, callback and permission list are held in fields between those two calls, so a second
 * request() overwrites the first.
 */
package com.jalvelio.libztoolandroidsup.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public final class PermissionRequester {
    private PermissionResult result;
    private PermissionCallback callback;
    /**
     * Public so that the host can pick a code that does not clash with its other requests. Results
     * with any other code are ignored.
     */
    public int requestCode = 201;
    private String[]permissions;
    private Activity activity;
    private Fragment fragment;
    @SuppressWarnings("unused")
    public PermissionRequester(Activity activity){
        this.activity=activity;
    }
    @SuppressWarnings("unused")
    public PermissionRequester(Fragment fragment){
        this.fragment=fragment;
    }
    /**
     * Only entries reported as granted flip to true. Denied ones keep the false set in request().
     * The callback fires even when every permission was denied.
     */
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                 int[] grantResults){
        if(requestCode==this.requestCode){
            for(int i=0;i<permissions.length;i++){
                if(grantResults[i]== PackageManager.PERMISSION_GRANTED){
                    this.result.markGranted(permissions[i]);
                }
            }
            callback.onPermissionsRequestDone(result);
        }
    }
    public final void request(PermissionCallback callback,String...permissions){
        this.callback=callback;
        this.permissions=permissions;
        // A fresh result on each call, so answers from an earlier request do not carry over.
        this.result=new PermissionResult();
        {
            PermissionResult result=this.result;
            // Every asked permission starts as false. A name passed twice keeps a single map
            // entry.
            for(String p:permissions){
                result.results.put(p,false);
            }
        }
        ArrayList<String>list=new ArrayList<>();
        for(String p:permissions){
            Activity act = this.activity;
            // For a requester built from a fragment, the fragment's activity supplies the context
            // for the check.
            if(act==null)act=this.fragment.getActivity();
            if(ContextCompat.checkSelfPermission(act,p)!= PackageManager.PERMISSION_GRANTED){
                list.add(p);
            }else{
                this.result.markGranted(p);
            }
        }
        // Everything is already granted, so the callback runs at once and no system dialog is
        // shown.
        if(list.size()==0){
            callback.onPermissionsRequestDone(this.result);
            return;
        }
        String[]requestPs = new String[list.size()];
        list.toArray(requestPs);
        // Below API 23 there is no runtime request, so the callback receives the result with the
        // ungranted permissions still false.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            callback.onPermissionsRequestDone(this.result);
        }else{
            // Each constructor sets only one of activity and fragment. The activity is checked
            // first.
            if(this.activity!=null){
                this.activity.requestPermissions(requestPs,requestCode);
            }else if(this.fragment!=null){
                this.fragment.requestPermissions(requestPs,requestCode);
            }
        }
    }
}
