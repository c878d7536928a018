/*
 * Writes one M0 card block through the handler of MainAction's current reader, using the block
 * number and data held by a BlockEntity, and stores the handler's result in mRet.
 */
package com.dorsaza.upos.sdk.action.card.m0;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.card.m0.BlockEntity;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;

public class WriteBlockAction extends Action{

	private static final String TAG = "ReadBlockAction";
	private BlockEntity mEntity;
	
	public WriteBlockAction(BlockEntity entity){
		mEntity  = entity;
	}
	
	@Override
	public void execute(String message) throws CallServiceException {
		try{
			IccCardReader reader = MainAction.getAction().getReader();
			mRet = MainAction.getAction().getService().getM0CardHandler(reader)
					.writeBlock(mEntity.getBlkNo(), mEntity.getBlkData());
		}catch(RemoteException re){
			// Remote failures are logged at debug level and rethrown as CallServiceException, the
			// exception each action here raises.
			Log.d(TAG, "writeblock with remote exception", re);
			throw new CallServiceException();
		}
	}

}
