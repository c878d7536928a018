package com.dorsaza.upos.sdk.action.card.ic;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.card.cpu.CPUCardHandler;
import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;

/**
 * Halts the CPU card, powers it off and releases the IC reader.
 */
public class IcQuitAction extends Action {

	private final String TAG = "IcQuitAction";
	
	@Override
	public void execute(String message) throws CallServiceException {
		try{
			// This action expects an IC reader to be current.
			IccCardReader reader = MainAction.getAction().getReader();
			CPUCardHandler cpuCardHandler = MainAction.getAction().getService().getCPUCardHandler(reader);
			cpuCardHandler.halt();
			cpuCardHandler.setPowerOff();
			
			// The reader is cleared only after both halt and power-off return. If the remote call
			// throws, the reader stays set.
			MainAction.getAction().updateIcReader(null);
		}catch(RemoteException re){
			Log.d(TAG, "ic quit with remote exception", re);
			throw new CallServiceException();
		}
	}

}
