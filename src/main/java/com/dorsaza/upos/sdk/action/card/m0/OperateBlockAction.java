/*
 * Performs one block operation on an M0 card through the handler of MainAction's current reader.
 * The operation kind, source block, data and destination block are fixed at construction, and the
 * handler's result lands in mRet.
 */
package com.dorsaza.upos.sdk.action.card.m0;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.card.m0.OperateTypeEnum;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;

public class OperateBlockAction extends Action{
	private static final String TAG = "OperateBlockAction";
	private OperateTypeEnum mOperate;
	private int mSrcBlkNo;
	private int mDesBlkNo;
	private byte[] mData;
	
	public OperateBlockAction(OperateTypeEnum operate, int srcBlkNo, int desBlkNo, byte[] data){
		mOperate = operate;
		mSrcBlkNo = srcBlkNo;
		mDesBlkNo = desBlkNo;
		mData = data;
	}
	
	@Override
	public void execute(String message) throws CallServiceException {
		try{
			IccCardReader reader = MainAction.getAction().getReader();
			// The enum is passed as its toInt value, and the data array comes before the
			// destination block in this call, unlike the constructor's order.
			mRet = MainAction.getAction().getService().getM0CardHandler(reader)
					.operateBlock(mOperate.toInt(), mSrcBlkNo, mData, mDesBlkNo);
		}catch(RemoteException re){
			Log.e(TAG, "operateBlock with remote exception", re);
			throw new CallServiceException();
		}
	}

}
