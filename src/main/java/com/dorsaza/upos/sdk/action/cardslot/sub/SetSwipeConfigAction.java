/*
 * Turns the mag card reader's LRC check on or off from the lrc_check entry of an option Bundle.
 */
package com.dorsaza.upos.sdk.action.cardslot.sub;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.reader.mag.MagCardReader;

public class SetSwipeConfigAction extends Action {
	private final static String TAG = "SetSwipeConfigAction";
	private Bundle mOption;

	public SetSwipeConfigAction(Bundle option) {
		this.mOption = option;
	}

	@Override
	public void execute(String data) throws CallServiceException {
		MagCardReader mReader;
		Boolean bLrcCheck;
		// Fetching the reader and changing its setting sit in separate try blocks, so the log
		// names the failing step; both rethrow as CallServiceException.
		try {
			mReader = MainAction.getAction().getService().getMagCardReader();
		} catch (RemoteException e) {
			Log.e(TAG, "getmagcardread with remote exception", e);
			throw new CallServiceException();
		}

		// An absent lrc_check entry leaves the reader setting unchanged, and a value that is not a
		// Boolean makes this cast throw ClassCastException.
		bLrcCheck = (Boolean)mOption.get("lrc_check");
		if (null != bLrcCheck) {
			try {
				mReader.setIsCheckLrc(bLrcCheck);
			} catch (RemoteException e) {
				Log.e(TAG, "setischecklrc with remote exception", e);
				throw new CallServiceException();
			}
		}
	}
}
