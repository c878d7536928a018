/*
 * Applies a Bundle of options to the IC or contactless reader of one slot and leaves the reader's
 * boolean answer in mRet. The slot maps to a reader number the same way as in the IC card search:
 * ICC1 to 1, ICC2 to 2, ICC3 to 3 and RF to 7.
 */
package com.dorsaza.upos.sdk.action.cardslot.sub;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;

public class SetIccConfigAction extends Action {
	private final static String TAG = "SetIccConfigAction";
	private Bundle mOption;
	private CardSlotTypeEnum mCardType;

	public SetIccConfigAction(CardSlotTypeEnum cardType, Bundle option) {
		this.mOption = option;
		this.mCardType = cardType;
	}

	@Override
	public void execute(String data) throws CallServiceException {
		int slotNo;
		IccCardReader mReader;
		try {
			// Defaults to false, so a slot with no reader or an unhandled slot type reports
			// failure; only the reader's own answer can make it true.
			mRet = Boolean.valueOf(false);

			switch (mCardType) {
			case ICC1:
				slotNo = 1;
				mReader = MainAction.getAction().getService()
						.getIccCardReader(slotNo);
				if (mReader != null) {
					// The options Bundle is passed to the reader as given; which keys it honours
					// is decided by the reader.
					mRet = Boolean.valueOf(mReader.setupReaderConfig(mOption));
				}
				break;
			case ICC2:
				slotNo = 2;
				mReader = MainAction.getAction().getService()
						.getIccCardReader(slotNo);
				if (mReader != null) {
					mRet = Boolean.valueOf(mReader.setupReaderConfig(mOption));
				}
				break;
			case ICC3:
				slotNo = 3;
				mReader = MainAction.getAction().getService()
						.getIccCardReader(slotNo);
				if (mReader != null) {
					mRet = Boolean.valueOf(mReader.setupReaderConfig(mOption));
				}
				break;
			case RF:
				slotNo = 7;
				mReader = MainAction.getAction().getService()
						.getIccCardReader(slotNo);
				if (mReader != null) {
					mRet = Boolean.valueOf(mReader.setupReaderConfig(mOption));
				}
				break;
			default:
				Log.e(TAG, "error card type in set ic config : " + mCardType);
			}
		} catch (RemoteException e) {
			Log.e(TAG, "ic setconfig with remote exception", e);
			// The RemoteException is logged and rethrown as a CallServiceException without the
			// cause.
			throw new CallServiceException();
		}
	}
}
