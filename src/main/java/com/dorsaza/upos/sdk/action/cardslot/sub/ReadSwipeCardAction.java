/*
 * Starts a magnetic stripe search on the service's mag card reader and reports the swiped tracks
 * to the caller's OnCardInfoListener. execute chooses between a plain search and an extended one
 * that carries values from the data map in a Bundle, then sets mRet to SWIPE. The inner wrapper
 * receives the result and uses the shared ReadCardAction's monitor and status the same way as the
 * IC search, so only a callback finding START_LISTENER is reported. It copies each track with its
 * check result into a CardInfoEntity.
 */
package com.dorsaza.upos.sdk.action.cardslot.sub;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.action.cardslot.ReadCardAction;
import com.dorsaza.upos.sdk.cardslot.CardInfoEntity;
import com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum;
import com.dorsaza.upos.sdk.cardslot.CardTypeEnum;
import com.dorsaza.upos.sdk.cardslot.LrcEnum;
import com.dorsaza.upos.sdk.cardslot.OnCardInfoListener;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.reader.mag.MagCardInfoEntity;
import com.dorsaza.upos.uapi.device.reader.mag.MagCardReader;
import com.dorsaza.upos.uapi.device.reader.mag.OnSearchMagCardListener;

import java.util.Map;

public class ReadSwipeCardAction extends Action {
	private OnCardInfoListener mListener;
	private int mTimeout;
	/**
	 * Optional extra values; when the map is non-empty, it is read for rnd_Val, order_no and
	 * mkey_idx for the extended search.
	 */
	private Map<String, String> mData;
	private ReadCardAction mAction;
	private final String TAG = "ReadSwipeCardAction";

	class OnSearchMagCardListenerWrapper extends OnSearchMagCardListener.Stub {

		private OnSearchMagCardListenerWrapper() {
		}

		/**
		 * Maps the reader's per-track check code: 0 gives PASS, 1 gives NOT_PASS, 2 gives
		 * NOT_VERIFY, and any other value gives null.
		 */
		private LrcEnum getLrc(int trackValid) {
			LrcEnum trackResult = null;
			switch (trackValid) {
			case 0:
				trackResult = LrcEnum.PASS;
				break;
			case 1:
				trackResult = LrcEnum.NOT_PASS;
				break;
			case 2:
				trackResult = LrcEnum.NOT_VERIFY;
				break;
			default:
				break;
			}
			return trackResult;
		}

		@Override
		public void onSearchResult(int retCode,
				MagCardInfoEntity magCardInfoEntity) throws RemoteException {
			Log.d(TAG, "sync wait init done");
			// Waits for any holder of the ReadCardAction's monitor to release it before status is
			// read.
			synchronized (mAction) {
				Log.d(TAG, "sync init done");
			}

			Log.d(TAG, "status is " + mAction.status);
			if (mAction.status != ReadCardAction.ReadCardStatus.START_LISTENER) {
				Log.d(TAG, "callback not inited or called");
				return;
			}

			mAction.status = ReadCardAction.ReadCardStatus.LISTENED;

			CardInfoEntity cardInfo = new CardInfoEntity();
			cardInfo.setActuralEnterType(CardTypeEnum.MAG_CARD);
			// Track data is copied only on retCode 0; on any other code the listener gets an
			// entity holding just the MAG_CARD type and the SWIPE slot.
			if (retCode == 0) {
				cardInfo.setTk1(magCardInfoEntity.getTk1());
				cardInfo.setTk1ValidResult(getLrc(magCardInfoEntity
						.getTk1ValidResult()));
				cardInfo.setTk2(magCardInfoEntity.getTk2());
				cardInfo.setTk2ValidResult(getLrc(magCardInfoEntity
						.getTk2ValidResult()));
				cardInfo.setTk3(magCardInfoEntity.getTk3());
				cardInfo.setTk3ValidResult(getLrc(magCardInfoEntity
						.getTk3ValidResult()));
			}
			cardInfo.setmSlotType(CardSlotTypeEnum.SWIPE);
			mListener.onCardInfo(retCode, cardInfo);
		}
	}

	public ReadSwipeCardAction(int timeout, OnCardInfoListener listener,
			ReadCardAction action, Map<String, String> data) {
		super();
		this.mTimeout = timeout;
		this.mListener = listener;
		this.mAction = action;
		this.mData = data;
	}

	@Override
	public void execute(String data) throws CallServiceException {
		try {

			MagCardReader reader = MainAction.getAction().getService()
					.getMagCardReader();
			OnSearchMagCardListenerWrapper listenerWrapper = new OnSearchMagCardListenerWrapper();
				// A null or empty map falls back to the plain searchCard, which takes no Bundle.
				if (null != mData && mData.size() > 0) {
					Bundle bundle = new Bundle();

					Log.d(TAG, "RANDOMVAL:" + mData.get("rnd_Val"));
					bundle.putString("rnd_Val", mData.get("rnd_Val"));

					Log.d(TAG, "ORDERNO:" + mData.get("order_no"));
					bundle.putString("order_no", mData.get("order_no"));

					// If mkey_idx is missing or is not a decimal integer, Integer.parseInt throws
					// NumberFormatException, which this method does not catch.
					Log.d(TAG, "MKEYIDX:" + mData.get("mkey_idx") + " toint:" + Integer.parseInt(mData.get("mkey_idx")));
					bundle.putInt("mkey_idx", Integer.parseInt(mData.get("mkey_idx")));
					Log.d(TAG, "mTimeout:" + mTimeout + " listenerWrapper：" + listenerWrapper + " bundle：" + bundle + " reader:" + reader);
					reader.searchCardEx(listenerWrapper, mTimeout, bundle);
				} else {
					reader.searchCard(listenerWrapper, mTimeout);
				}

			// Set only after one of the two searches was started without a RemoteException.
			mRet = CardSlotTypeEnum.SWIPE;
		} catch (RemoteException e) {
			Log.d(TAG, "search swipe card with remote exception", e);
			throw new CallServiceException();
		}
	}
}
