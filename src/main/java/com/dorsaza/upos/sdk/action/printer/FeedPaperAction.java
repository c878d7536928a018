/*
 * Feeds printer paper by an amount held in a FeedCount. The count and its unit are turned into the
 * two integers that the service's feedPaper takes.
 */
package com.dorsaza.upos.sdk.action.printer;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.printer.FeedCount;

public class FeedPaperAction extends Action {
	private static final String TAG = "FeedPaperAction";
	private FeedCount mCount;
	public FeedPaperAction(FeedCount count) {
		mCount = count;
	}
	
    @Override
    public void execute(String tag) throws CallServiceException {
		try {
			// The amount comes from getNum, and the unit enum is converted with toInt before the
			// remote call.
			MainAction.getAction().getService().getPrinter().feedPaper(mCount.getNum(), mCount.getUnit().toInt());
		} catch (RemoteException e) {
			Log.e(TAG, "feedpaper with remote exception", e);
			throw new CallServiceException();
		}
	}
}
