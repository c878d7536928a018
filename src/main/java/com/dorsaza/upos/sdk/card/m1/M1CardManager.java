/*
 * Sends M1 card authentication, wallet, read and write requests to action objects once the shared
 * main action is logged in. Each method applies the same gate, then requires a reader, then checks
 * its own arguments. It then builds one action, runs it with execute(null) and returns the result
 * cast to Integer. Failures log a reason and throw a bare SdkException, so only the log
 * distinguishes them. The class holds no state, and nothing here enforces that authority runs
 * before the block operations.
 */
package com.dorsaza.upos.sdk.card.m1;

import android.util.Log;

import com.dorsaza.upos.sdk.SDKInterface;
import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.action.card.m1.AuthorityAction;
import com.dorsaza.upos.sdk.action.card.m1.OperateBlockAction;
import com.dorsaza.upos.sdk.action.card.m1.ReadBlockAction;
import com.dorsaza.upos.sdk.action.card.m1.WriteBlockAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.exception.SdkException;

public class M1CardManager implements SDKInterface {
    private static final String TAG = "M1CardManager";

    /**
     * 认证
     */
    public int authority(AuthEntity aEntity) throws SdkException, CallServiceException {
        // Passes only when MainAction.getAction() is non-null and reports LOGINED. Any other case
        // falls through to the logging and throw at the end of the method.
        if (MainAction.getAction() != null && (MainAction.getAction() == null ||
                (MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED))) {
            // Checked before the arguments, so a missing reader is reported first even if aEntity
            // is also invalid.
            if (MainAction.getAction().getReader() == null) {
                Log.e(TAG, "failed to get reader when auth m1 card");
                throw new SdkException();
            }
            // Block 0 is accepted; keyType and serialNo are passed on without checks.
            if (aEntity == null || aEntity.getBlkNo() < 0 || aEntity.getPwd() == null) {
                Log.e(TAG, "params in authority error");
                throw new SdkException();
            }

            Action action = new AuthorityAction(aEntity);
            action.execute(null);
            // Returns the action's stored result unboxed to int.
            return (Integer) action.getRet();
        }

        // Logs the main action reference and, when it exists, its status, showing which part of
        // the gate failed.
        Log.e(TAG, "main action is " + MainAction.getAction() + " in M1CardManager authority");
        if (MainAction.getAction() != null) {
            Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
        }
        throw new SdkException();
    }

    /**
     * 钱包类操作
     */
    public int operateBlock(OperateTypeEnum aType, int appSerial, int operateMoney, byte[] key)
            throws SdkException, CallServiceException {
        if (MainAction.getAction() != null && (MainAction.getAction() == null ||
                (MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED))) {
            if (MainAction.getAction().getReader() == null) {
                Log.e(TAG, "failed to get reader when auth m1 card");
                throw new SdkException();
            }

            // Zero values pass; only negative values and a null key are rejected, and aType goes
            // through as given.
            if (appSerial < 0 || operateMoney < 0 || key == null) {
                Log.e(TAG, "params in operateBlock error");
                throw new SdkException();
            }

            Action action = new OperateBlockAction(aType, appSerial, operateMoney, key);
            action.execute(null);
            return (Integer) action.getRet();
        }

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

            // The same entity instance goes to the action, so its buffer array is shared with the
            // caller. The buffer length is not checked.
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
