/*
 * Appends one bitmap to the single-app printer through the service's appendImage. The return code
 * goes in mRet, and remote failures become CallServiceException.
 */
package com.dorsaza.upos.sdk.action.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

import java.lang.ref.WeakReference;

public class SetBitmapAction  extends Action {
	private static final String TAG = "SetBitmapAction";

    private Bitmap mBitmap;
			
	public SetBitmapAction(Bitmap bitmap) {
        WeakReference<Bitmap> bit = new WeakReference<Bitmap>(bitmap);
        mBitmap = bit.get();
	}
	
    @Override
    public void execute(String tag) throws CallServiceException {
		try {
			// The bitmap stored by the constructor is passed as is, and the service's return code
			// is kept.
			mRet = MainAction.getAction().getService().getPrinter().appendImage(mBitmap);
		} catch (RemoteException e) {			
			Log.e(TAG, "appendImage with remote exception", e);
			throw new CallServiceException();
		}
	}
}
