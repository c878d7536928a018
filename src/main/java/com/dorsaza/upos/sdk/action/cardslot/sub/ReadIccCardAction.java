/*
 * Starts a card search on one IC or contactless reader slot and turns the reader's asynchronous
 * answer into a CardInfoEntity for the caller's OnCardInfoListener. execute picks the service
 * reader for the configured slot and hands it a fresh listener wrapper, the timeout and the card
 * type names built in the constructor. Once the search is started, execute records the slot in
 * mRet. The wrapper runs later on the callback thread and coordinates with the shared
 * ReadCardAction through that object's monitor and status field, so only a callback that finds
 * status START_LISTENER reports a card.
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
import com.dorsaza.upos.sdk.cardslot.OnCardInfoListener;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.utils.common.ByteUtils;
import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;
import com.dorsaza.upos.uapi.device.reader.icc.OnSearchIccCardListener;

import java.util.Set;

public class ReadIccCardAction extends Action {

	private int mTimeout;
	private OnCardInfoListener mListener;
	private ReadCardAction mAction;
	/**
	 * Names of the requested card types, built once in the constructor and passed to every
	 * searchCard call as strings.
	 */
	private String[] mCardTypes;
	private CardSlotTypeEnum mSlotType;
	private final String TAG = "ReadInsertCardAction";

	/**
	 * Receives the reader's search result; each instance keeps the reader and slot it was created
	 * for, so the report names the slot and MainAction learns which reader answered.
	 */
	class OnSearchIccCardListenerWrapper extends OnSearchIccCardListener.Stub {
		private CardSlotTypeEnum mSlotTypeInner;
		private IccCardReader mReader;

		public OnSearchIccCardListenerWrapper(IccCardReader reader,
				CardSlotTypeEnum slotType) {
			super();
			mReader = reader;
			mSlotTypeInner = slotType;
		}

		// bundle's value may be null, so check it.
		@Override
		public void onSearchResult(int retCode, Bundle bundle)
				throws RemoteException {
			Log.d(TAG, "sync wait init done");
			// Entering and leaving this empty block waits until any thread holding the
			// ReadCardAction's monitor releases it, so status is not read while that holder is
			// still setting it up.
			synchronized (mAction) {
				Log.d(TAG, "sync init done");
			}

			// Only a callback that finds START_LISTENER goes on; setting LISTENED below makes any
			// later callback sharing this ReadCardAction return here without calling the listener.
			if (mAction.status != ReadCardAction.ReadCardStatus.START_LISTENER) {
				Log.d(TAG, "callback not inited or called");
				return;
			}

			mAction.status = ReadCardAction.ReadCardStatus.LISTENED;

			// Hands the reader that found the card to MainAction before the result is reported.
			MainAction.getAction().updateIcReader(mReader);
			
			String mCardType = null;
			// Stays FALL_BACK when the bundle is null or has no CardType string. For example, a
			// CardType equal to CPUCARD's string gives CPUCARD, and a string matching none of the
			// listed types gives null.
			CardTypeEnum type = CardTypeEnum.FALL_BACK;
			
			CardInfoEntity entity = new CardInfoEntity();
			if(null != bundle && bundle.containsKey("CardType") && bundle.getString("CardType") != null)
			{
				// bundle can get the card type.
				mCardType = bundle.getString("CardType");
			
				if(mCardType.equals(CardTypeEnum.AT24CXX.toString()))
				{
					type = CardTypeEnum.AT24CXX;
				}
				else if(mCardType.equals(CardTypeEnum.AT88SC102.toString()))
				{
					type = CardTypeEnum.AT88SC102;
				}
				else if(mCardType.equals(CardTypeEnum.AT88SC1604.toString()))
				{
					type = CardTypeEnum.AT88SC1604;
				}
				else if(mCardType.equals(CardTypeEnum.AT88SC1608.toString()))
				{
					type = CardTypeEnum.AT88SC1608;
				}
				else if(mCardType.equals(CardTypeEnum.CPUCARD.toString()))
				{
					type = CardTypeEnum.CPUCARD;
				}
				else if(mCardType.equals(CardTypeEnum.FALL_BACK.toString()))
				{
					type = CardTypeEnum.FALL_BACK;
				}
				else if(mCardType.equals(CardTypeEnum.FELICA.toString()))
				{
					type = CardTypeEnum.FELICA;
				}
				else if(mCardType.equals(CardTypeEnum.M1CARD.toString()))
				{
					type = CardTypeEnum.M1CARD;
				}
				else if(mCardType.equals(CardTypeEnum.SLE44X2.toString()))
				{
					type = CardTypeEnum.SLE44X2;
				}
				else if(mCardType.equals(CardTypeEnum.SLE44X8.toString()))
				{
					type = CardTypeEnum.SLE44X8;
				}
				else if(mCardType.equals(CardTypeEnum.M0CARD.toString()))
				{
					type = CardTypeEnum.M0CARD;
				}
				else if(mCardType.equals(CardTypeEnum.INDUSTRYCARD.toString()))
				{
					type = CardTypeEnum.INDUSTRYCARD;
				}
				else
				{
					// unknown card type
					type = null;
				}
			}
			// The m1_sn bytes are turned into text with ByteUtils.ascii2Str and stored as the card
			// number; without them the card number is left unset.
			if(null != bundle && bundle.getByteArray("m1_sn") != null) {
				entity.setCardNo(ByteUtils.ascii2Str(bundle.getByteArray("m1_sn")));
			}
			if(null != bundle && bundle.containsKey("CardOther")) {
				entity.setCardOther(bundle.getByteArray("CardOther"));
			}
			
			entity.setActuralEnterType(type);
			entity.setmSlotType(mSlotTypeInner);
			
			// retCode is passed through unchanged, so the listener must check it as well as the
			// entity.
			mListener.onCardInfo(retCode, entity);
			// Drops this action's reference to the ReadCardAction once the result has been
			// delivered.
			mAction = null;
		}
	}

	public ReadIccCardAction(int timeout, OnCardInfoListener listener,
			CardSlotTypeEnum slotType, Set<CardTypeEnum> searchCardType,
			ReadCardAction action) {
		super();
		this.mTimeout = timeout;
		this.mListener = listener;
		this.mAction = action;
		this.mSlotType = slotType;

		// Copies the set in its iteration order; an empty set yields a zero-length array.
		this.mCardTypes = new String[searchCardType.size()];
		int i = 0;
		for (CardTypeEnum type : searchCardType) {
			this.mCardTypes[i++] = type.toString();
		}
	}

	@Override
	public void execute(String data) throws CallServiceException {
		try {
			int slotNo;
			IccCardReader mReader;

			// mRet is set to the slot type when the slot's search starts, and stays null when the
			// slot has no reader or the slot type is unhandled.
			mRet = null;

			// ICC1, ICC2 and ICC3 map to reader numbers 1 to 3 and RF maps to 7; each branch
			// builds a new wrapper bound to that reader and slot.
			switch (mSlotType) {
			case ICC1:
				slotNo = 1;
				mReader = MainAction.getAction().getService()
						.getIccCardReader(slotNo);
				if (mReader != null) {
					mReader.searchCard(new OnSearchIccCardListenerWrapper(
							mReader, mSlotType), mTimeout, mCardTypes);
					mRet = mSlotType;
				}
				break;
			case ICC2:
				slotNo = 2;
				mReader = MainAction.getAction().getService()
						.getIccCardReader(slotNo);
				if (mReader != null) {
					mReader.searchCard(new OnSearchIccCardListenerWrapper(
							mReader, mSlotType), mTimeout, mCardTypes);
					mRet = mSlotType;
				}
				break;
			case ICC3:
				slotNo = 3;
				mReader = MainAction.getAction().getService()
						.getIccCardReader(slotNo);
				if (mReader != null) {
					mReader.searchCard(new OnSearchIccCardListenerWrapper(
							mReader, mSlotType), mTimeout, mCardTypes);
					mRet = mSlotType;
				}
				break;
			case RF: {
				slotNo = 7;
				mReader = MainAction.getAction().getService()
						.getIccCardReader(slotNo);
				if (mReader != null) {
					mReader.searchCard(new OnSearchIccCardListenerWrapper(
							mReader, mSlotType), mTimeout, mCardTypes);
					mRet = mSlotType;
				}
				break;
			}
			default:
				Log.e(TAG, "error ic slot type : " + mSlotType);
			}
		} catch (RemoteException e) {
			Log.d(TAG, "searchcard with remote exception", e);
			// The RemoteException is only logged; the CallServiceException thrown to the caller
			// does not carry it.
			throw new CallServiceException();
		}
	}
}
