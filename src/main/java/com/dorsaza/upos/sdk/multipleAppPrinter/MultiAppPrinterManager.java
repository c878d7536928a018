/*
 * Submits print jobs to a multi-application printer service: a bitmap, a print script string, or a
 * list of text entities. Each public method first requires that MainAction holds a current action,
 * and throws SdkException otherwise. It then validates its own inputs, wraps the caller's listener
 * and builds the matching Action, which it runs synchronously. The int returned is what the action
 * reports from getRet after execute; the print outcome arrives later through the listener's
 * onPrintResult.
 */
package com.dorsaza.upos.sdk.multipleAppPrinter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.dorsaza.upos.sdk.SDKInterface;
import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.action.multipleAppPrinter.SetBitmapAction;
import com.dorsaza.upos.sdk.action.multipleAppPrinter.SetPrnScriptAction;
import com.dorsaza.upos.sdk.action.multipleAppPrinter.SetPrnTextAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.exception.SdkException;
import com.dorsaza.upos.uapi.device.printer.MulPrintStrEntity;

import java.lang.ref.WeakReference;
import java.util.List;

public class MultiAppPrinterManager implements SDKInterface {
    private static final String TAG = "MultipleAppPrinter";

    /**
     * Rejects a null bitmap or a null listener with SdkException before any action is built;
     * extParams may be null and is forwarded unchanged.
     */
    public int setBitmap(final Bitmap bitmap, OnMultiAppPrintResultListener listener, Bundle extParams) throws SdkException, CallServiceException {
        Action action = null;
        // All three entry points share this guard: without a current MainAction no printer action
        // is started and SdkException is thrown.
        if (MainAction.getAction() == null) {
            Log.e(TAG, "main action is " + MainAction.getAction() + " in MultipleAppPrinter setBitmap");
            if (MainAction.getAction() != null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }
            throw new SdkException();
        }
        WeakReference<Bitmap> bitmapWeakReference = new WeakReference<>(bitmap);
        if (bitmapWeakReference.get() == null || listener == null) {
            Log.e(TAG, "bitmap is null in setBitmap");
            throw new SdkException();
        }
        // The wrapper reposts results to the main looper, so the caller's listener runs on the UI
        // thread whichever thread the action reports on.
        OnMultiAppPrintResultListener listenerWrapper = new OnMultiAppPrintResultListenerWrapper(listener);
        action = new SetBitmapAction(bitmap, listenerWrapper, extParams);
        Object[] objects = null;
        // execute receives a null argument array; the job's data travels in the action's
        // constructor arguments instead.
        action.execute(objects);
        return (int) action.getRet();
    }

    public int setPrnScript(String text, OnMultiAppPrintResultListener listener, Bundle extParams) throws CallServiceException, SdkException {
        Action action = null;
        if (MainAction.getAction() == null) {
            Log.e(TAG, "main action is " + MainAction.getAction() + " in MultipleAppPrinter setPrnScript");
            if (MainAction.getAction() != null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }
            throw new SdkException();
        }
        // An empty script string is rejected the same way as a null one.
        if (listener == null || text == null || text.isEmpty()) {
            Log.e(TAG, "text is null in setPrnScript");
            throw new SdkException();
        }
        OnMultiAppPrintResultListener listenerWrapper = new OnMultiAppPrintResultListenerWrapper(listener);
        action = new SetPrnScriptAction(text, listenerWrapper, extParams);
        Object[] objects = null;
        action.execute(objects);
        return (int) action.getRet();
    }

    public int setPrnText(List<MulPrintStrEntity> textList, OnMultiAppPrintResultListener listener, Bundle extParams) throws CallServiceException, SdkException {
        Action action = null;
        if (MainAction.getAction() == null) {
            Log.e(TAG, "main action is " + MainAction.getAction() + " in MultipleAppPrinter setPrnText");
            if (MainAction.getAction() != null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }
            throw new SdkException();
        }
        // An empty list counts as missing input, the same as null.
        if (textList == null || textList.size() <= 0 || listener == null) {
            Log.e(TAG, "text is null in setPrnText");
            throw new SdkException();
        }
        // Unlike the other two methods, setPrnText never forwards a null extParams; it substitutes
        // an empty Bundle.
        if (extParams == null) {
            extParams = new Bundle();
        }
        OnMultiAppPrintResultListener listenerWrapper = new OnMultiAppPrintResultListenerWrapper(listener);
        action = new SetPrnTextAction(textList, listenerWrapper, extParams);
        Object[] objects = null;
        action.execute(objects);
        return (int) action.getRet();
    }
}
