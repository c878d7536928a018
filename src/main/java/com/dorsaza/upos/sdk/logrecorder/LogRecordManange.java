/*
 * Controls a log recorder through four methods, each of which builds one action, runs it with a
 * null argument and returns its result. Unlike the modem and signature managers, these only
 * require that a main action exists, not that its status is LOGINED. When no main action exists
 * they log the fact and throw SdkException.
 */
package com.dorsaza.upos.sdk.logrecorder;

import android.util.Log;

import com.dorsaza.upos.sdk.SDKInterface;
import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.action.logrecorder.CloseRecordAction;
import com.dorsaza.upos.sdk.action.logrecorder.GetLogFilePathAction;
import com.dorsaza.upos.sdk.action.logrecorder.GetStatusAction;
import com.dorsaza.upos.sdk.action.logrecorder.OpenRecordAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.exception.SdkException;

public class LogRecordManange implements SDKInterface {
    private static final String TAG = "LogRecordManange";

    public int closeRecorder() throws SdkException, CallServiceException {
        if (MainAction.getAction() != null) {
            Action action = new CloseRecordAction();
            action.execute(null);
            // The integer result is unboxed here, so a null result throws NullPointerException and
            // a non-Integer one throws ClassCastException.
            return (Integer) action.getRet();
        } else {
            Log.e(TAG, "main action is null");
            throw new SdkException();
        }
    }

    public String getLogFilePath() throws SdkException, CallServiceException {
        if (MainAction.getAction() != null) {
            Action action = new GetLogFilePathAction();
            action.execute(null);
            // A cast to String keeps a null result as null instead of throwing.
            return (String) action.getRet();
        } else {
            Log.e(TAG, "main action is null");
            throw new SdkException();
        }
    }

    public int getStatus() throws SdkException, CallServiceException {
        if (MainAction.getAction() != null) {
            Action action = new GetStatusAction();
            action.execute(null);
            // Same unboxing rule as closeRecorder.
            return (Integer) action.getRet();
        } else {
            Log.e(TAG, "main action is null");
            throw new SdkException();
        }
    }

    public int openRecorder() throws SdkException, CallServiceException {
        if (MainAction.getAction() != null) {
            Action action = new OpenRecordAction();
            action.execute(null);
            // Same unboxing rule as closeRecorder.
            return (Integer) action.getRet();
        } else {
            Log.e(TAG, "main action is null");
            throw new SdkException();
        }
    }
}
