/*
 * Sends M0 card wallet, read and write requests to action objects once the shared main action is
 * logged in. Each public method applies the same gate, then requires a reader, then checks its own
 * arguments. It then builds one action, runs it with execute(null) and returns the action's result
 * cast to Integer. Any failed check logs a reason and throws a bare SdkException, so only the log
 * tells failures apart. The class keeps no state between calls.
 */
package com.dorsaza.upos.sdk.card.m0;

import android.util.Log;

import com.dorsaza.upos.sdk.SDKInterface;
import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.action.card.m0.OperateBlockAction;
import com.dorsaza.upos.sdk.action.card.m0.ReadBlockAction;
import com.dorsaza.upos.sdk.action.card.m0.WriteBlockAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.exception.SdkException;

public class M0CardManager implements SDKInterface {

    private static final String TAG = "M0CardManager";

    /**
     * 钱包类操作
     */
    public int operateBlock(OperateTypeEnum aType, int appSerial, int operateMoney, byte[] key)
            throws SdkException, CallServiceException {
        // Passes only when MainAction.getAction() is non-null and its status is LOGINED. Every
        // other case falls through to the logging and throw at the end of the method.
        if (MainAction.getAction() != null && (MainAction.getAction() == null ||
                (MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED))) {
            // The reader is checked before the arguments, so a missing reader is reported first
            // even when the arguments are also invalid.
            if (MainAction.getAction().getReader() == null) {
                Log.e(TAG, "failed to get reader when auth m1 card");
                throw new SdkException();
            }
            // Zero is accepted for appSerial and operateMoney; only negative values and a null key
            // are rejected, and aType is passed on as given.
            if (appSerial < 0 || operateMoney < 0 || key == null) {
                Log.e(TAG, "params in operateBlock error");
                throw new SdkException();
            }

            Action action = new OperateBlockAction(aType, appSerial, operateMoney, key);
            action.execute(null);
            // Returns whatever result the action stored, unboxed to int.
            return (Integer) action.getRet();
        }

        // Logs the main action reference and, if it exists, its status, which shows which half of
        // the gate failed.
        Log.e(TAG, "main action is " + MainAction.getAction() + " in M1CardManager operateBlock");
        if (MainAction.getAction() != null) {
            Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
        }
        throw new SdkException();
    }

    /**
     * 读块操作
     */
    public int readBlock(BlockEntity aEntity) throws SdkException, CallServiceException {
        if (MainAction.getAction() != null && (MainAction.getAction() == null ||
                (MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED))) {
            if (MainAction.getAction().getReader() == null) {
                Log.e(TAG, "failed to get reader when auth m1 card");
                throw new SdkException();
            }

            // Block number 0 is allowed and the buffer length is not checked. The entity itself,
            // not a copy, goes to the action.
            if (aEntity == null || aEntity.getBlkNo() < 0 || aEntity.getBlkData() == null) {
                Log.e(TAG, "params in readBlock error");
                throw new SdkException();
            }

            Action action = new ReadBlockAction(aEntity);
            action.execute(null);
            return (Integer) action.getRet();
        }

        Log.e(TAG, "main action is " + MainAction.getAction() + " in M1CardManager readBlock");
        if (MainAction.getAction() != null) {
            Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
        }
        throw new SdkException();
    }

    /**
     * 写块
     */
    public int writeBlock(BlockEntity aEntity) throws SdkException, CallServiceException {
        if (MainAction.getAction() != null && (MainAction.getAction() == null ||
                (MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED))) {
            if (MainAction.getAction().getReader() == null) {
                Log.e(TAG, "failed to get reader when auth m1 card");
                throw new SdkException();
            }

            // Same rules as readBlock: the entity must be non-null, the block number non-negative
            // and the buffer non-null.
            if (aEntity == null || aEntity.getBlkNo() < 0 || aEntity.getBlkData() == null) {
                Log.e(TAG, "params in writeBlock error");
                throw new SdkException();
            }

            Action action = new WriteBlockAction(aEntity);
            action.execute(null);
            return (Integer) action.getRet();
        }

        Log.e(TAG, "main action is " + MainAction.getAction() + " in M1CardManager writeBlock");
        if (MainAction.getAction() != null) {
            Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
        }
        throw new SdkException();
    }
}
