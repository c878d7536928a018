/*
 * Front end for the card reader slots. Each public method first requires the shared MainAction to
 * exist and be LOGINED, then builds one action, runs it with execute(null) and reads any result
 * from getRet. readCard validates its slot and card type sets, wraps the listener for main-thread
 * delivery and remembers the requested slots, which stopRead later passes to StopReadAction.
 * setConfig and checkIcCardExist return the action's Boolean result.
 */
package com.dorsaza.upos.sdk.cardslot;

import android.os.Bundle;
import android.util.Log;

import com.dorsaza.upos.sdk.SDKInterface;
import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.action.cardslot.CheckIcCardInsertAction;
import com.dorsaza.upos.sdk.action.cardslot.ReadCardAction;
import com.dorsaza.upos.sdk.action.cardslot.SetConfigAction;
import com.dorsaza.upos.sdk.action.cardslot.StopReadAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.exception.SdkException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * SlotCardManager类处理卡操作
 */
public class CardSlotManager implements SDKInterface {
    private static final String TAG = "CardManager";
    /**
     * Holds the read action most recently started by readCard; stopRead sets it back to null.
     */
    private ReadCardAction mReadCardAction;
    /**
     * Union of the slots passed to every readCard call on this instance. Entries are only added
     * here, so stopRead stops all of them; reading on {SWIPE} and then on {ICC1, RF} leaves
     * {SWIPE, ICC1, RF}.
     */
    private Set<CardSlotTypeEnum> slotType = new HashSet<CardSlotTypeEnum>();

    /**
     * 读卡操作
     * <p>
     * 当cardTypeSet参数为null时，slotTypeSet中必须包含CardSlotTypeEnum.SWIPE；
     * 当cardTypeSet只含CardTypeEnum.MAG_CARD时，slotTypeSet只能为CardSlotTypeEnum.SWIPE；
     * 否则slotTypeSet中必须包含IC卡槽或RF卡槽。
     *
     * @param slotTypeSet 当前允许操作的卡槽
     * @param cardTypeSet 当前允许操作的卡类型
     * @param duration    轮询时间(ms)
     * @param listener    卡操作监听事件
     * @param options     读卡选项
     * @return 实际所探测到的cardslottype
     */
    public Set<CardSlotTypeEnum> readCard(Set<CardSlotTypeEnum> slotTypeSet,
                                          Set<CardTypeEnum> cardTypeSet,
                                          int duration,
                                          OnCardInfoListener listener, Map<String, String> options) throws SdkException, CallServiceException {
        // Fails fast when there is no main action or it is not logged in; the second log line adds
        // the status only when an action exists.
        if (MainAction.getAction() == null
                || (MainAction.getAction().getStatus() != MainAction.ServiceStatus.LOGINED && MainAction.getAction() != null)) {
            Log.e(TAG, "main action is " + MainAction.getAction() + " in readCard");
            if (MainAction.getAction() != null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }

            throw new SdkException();
        }
        // Rejects a missing listener, a null or empty slot set, or a slot and card type mix that
        // checkSearchCard refuses, before anything is stored or sent.
        if (listener == null || slotTypeSet == null || slotTypeSet.size() <= 0 || !checkSearchCard(slotTypeSet, cardTypeSet)) {
            throw new SdkException();
        }

        // Slots are recorded before the read runs, so a later stopRead includes them even if the
        // read action throws.
        slotType.addAll(slotTypeSet);
        OnCardInfoListenerWrapper wrapper = new OnCardInfoListenerWrapper(listener);
        mReadCardAction = new ReadCardAction(
                slotTypeSet,
                cardTypeSet,
                duration,
                wrapper,
                options);

        mReadCardAction.execute(null);
        // The action result is cast without a check; it holds the slots whose search started.
        return (Set<CardSlotTypeEnum>) mReadCardAction.getRet();
    }

    /**
     * 检测特定类型卡传参是否合法
     *
     * @param slotType 卡槽集合
     * @param cardType 卡类型集合
     * @return 参数合法返回true
     */
    private boolean checkSearchCard(Set<CardSlotTypeEnum> slotType, Set<CardTypeEnum> cardType) {
        // A null card type set needs only SWIPE to be present, and other slots may be listed too:
        // {SWIPE, ICC1} passes while {RF} fails.
        if (cardType == null) {
            if (slotType.contains(CardSlotTypeEnum.SWIPE)) {
                return true;
            } else {
                return false;
            }
        } else {
            // 只有磁条卡时只允许刷卡槽，含其它卡类型时需要IC/RF卡槽
            Iterator<CardTypeEnum> iterator = cardType.iterator();
            CardTypeEnum mCardType;
            // Types equal to MAG_CARD are skipped, and the first other type decides the result;
            // every non-magnetic type gets the same slot test, so set order does not matter. If
            // only MAG_CARD entries or none are found, the slots must be exactly {SWIPE}. Example:
            // {MAG_CARD} with {SWIPE, ICC1} fails, {MAG_CARD, CPUCARD} with {SWIPE, ICC1} passes,
            // and {M1CARD} with {SWIPE} fails.
            do {
                if (!iterator.hasNext()) {
                    return slotType.size() <= 1
                            && slotType.contains(CardSlotTypeEnum.SWIPE);
                }
                mCardType = iterator.next();
                if (mCardType != CardTypeEnum.MAG_CARD) {
                    return slotType.contains(CardSlotTypeEnum.ICC1)
                            || slotType.contains(CardSlotTypeEnum.ICC2)
                            || slotType.contains(CardSlotTypeEnum.ICC3)
                            || slotType.contains(CardSlotTypeEnum.RF);
                }
            } while (mCardType != CardTypeEnum.FALL_BACK);
            return false;
        }
    }

    /**
     * 停止搜卡
     */
    public void stopRead() throws SdkException, CallServiceException {
        if (MainAction.getAction() == null
                || (MainAction.getAction().getStatus() != MainAction.ServiceStatus.LOGINED && MainAction.getAction() != null)) {
            Log.e(TAG, "main action is " + MainAction.getAction() + " in stopRead");
            if (MainAction.getAction() != null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }
            throw new SdkException();
        }
        // The stored read action is dropped before the stop request is sent, so it is cleared even
        // if StopReadAction throws.
        mReadCardAction = null;
        StopReadAction action = new StopReadAction(slotType);
        action.execute(null);
    }

    /**
     * @param options 所有卡槽的配置信息,每一个卡槽对应一个配置。
     *                <br>
     *                1.磁卡槽 Key：CardSlotTypeEnum.SWIPE，value的键见SwipeSlotOptions
     *                <br>
     *                2.IC卡槽 Key：CardSlotTypeEnum.ICC1、CardSlotTypeEnum.ICC2、CardSlotTypeEnum.ICC3，
     *                value的键见IcSlotOptions
     *                <br>
     *                options为null时不做设置，直接返回true
     */
    public boolean setConfig(Map<CardSlotTypeEnum, Bundle> options) throws SdkException, CallServiceException {
        if (MainAction.getAction() == null
                || (MainAction.getAction().getStatus() != MainAction.ServiceStatus.LOGINED && MainAction.getAction() != null)) {
            Log.e(TAG, "main action is " + MainAction.getAction() + " in setConfig");
            if (MainAction.getAction() != null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }
            throw new SdkException();
        }
        // A null map means there is nothing to set: it is logged and reported as success without
        // contacting the service.
        if (options == null) {
            Log.e(TAG, "options is null");
            return true;
        }
        SetConfigAction action = new SetConfigAction(options);
        action.execute(null);
        return (Boolean) action.getRet();
    }


    /**
     * 检查IC卡插入
     */
    public boolean checkIcCardExist() throws SdkException, CallServiceException {
        if (MainAction.getAction() == null
                || (MainAction.getAction().getStatus() != MainAction.ServiceStatus.LOGINED && MainAction.getAction() != null)) {
            Log.e(TAG, "main action is " + MainAction.getAction() + " in isIcCardInsert");
            if (MainAction.getAction() != null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }
            throw new SdkException();
        }
        Action action = new CheckIcCardInsertAction();
        action.execute(null);
        return (Boolean) action.getRet();
    }
}
