/*
 * Reads one M0 card block through the handler of MainAction's current reader, taking the block
 * number and data array from a caller-supplied BlockEntity; the handler's return value goes to
 * mRet.
 */
package com.dorsaza.upos.sdk.action.card.m0;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.card.m0.BlockEntity;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;

public class ReadBlockAction extends Action{
	private static final String TAG = "ReadBlockAction";
	private BlockEntity mEntity;
	
	public ReadBlockAction(BlockEntity entity){
		mEntity  = entity;
	}
	
	@Override
	public void execute(String message) throws CallServiceException {
		try{
			IccCardReader reader = MainAction.getAction().getReader();
			// The entity's fields are read when execute runs, not at construction, so changes made
			// to it before execution take effect.
			mRet = MainAction.getAction().getService().getM0CardHandler(reader)
					.readBlock(mEntity.getBlkNo(), mEntity.getBlkData());
		}catch(RemoteException re){
			Log.e(TAG, "readBlock with remote exception", re);
			throw new CallServiceException();
		}
	}

}
