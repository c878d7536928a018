/*
 * Declares the SDK's whole contract as abstract methods, so all behaviour lives in a subclass.
 * Reads and eID calls return void and report through listeners: OnGetResultListener for reads,
 * auth, signing and wallet calls, OnEidOpenListener and OnGetEidStatusListener for the applet, and
 * EidLogCallBack for logs. Card reads choose their channel by overload: an Intent, an
 * android.nfc.Tag, or a VelteFenReadCardCallBack through which the caller carries the APDUs
 * itself. Only getDeviceID, setDeviceType, setOtherDevice and sm4Encrypt hand a value back
 * directly.
 */
package com.veltefen.idocr.sdk;

import android.content.Context;
import android.content.Intent;
import android.nfc.Tag;

import com.veltefen.idocr.sdk.bean.DeviceSettingBean;
import com.veltefen.idocr.sdk.listener.EidLogCallBack;
import com.veltefen.idocr.sdk.listener.OnEidOpenListener;
import com.veltefen.idocr.sdk.listener.OnGetEidStatusListener;
import com.veltefen.idocr.sdk.listener.OnGetResultListener;
import com.veltefen.idocr.sdk.listener.OnSetDeviceListener;
import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;

/**
 * The SDK's public face, as initSdk returns it: ID card and travel document reads, the SIM/SE
 * eID functions, the device serial binding and the settings.
 */
public abstract class VelteFenSE {
    public abstract void setDeviceTypeSn(Context cxt, int i);

    public abstract String getDeviceID();

    public abstract void setGetDataFromSdk(boolean isDataFromSdk);

    public abstract void eidToOpen(OnEidOpenListener onOpenListener);

    /**
     * The two eidIsOpen overloads differ only by the isTerminal flag; both answer through
     * OnGetEidStatusListener.
     */
    public abstract void eidIsOpen(Context cxt, OnGetEidStatusListener onGetEidStatusListenner);

    public abstract void eidIsOpen(Context cxt, boolean isTerminal, OnGetEidStatusListener onGetEidStatusListenner);

    public abstract void eidGetAppeidcode(OnGetResultListener listener);

    /**
     * Each eID operation comes in two forms: one takes only the data, the other also takes a
     * sessionNumber; readWalletEC adds a third form that also takes a nonce.
     */
    public abstract void eidAuth(String dataToBeDisplayed, OnGetResultListener listener);

    public abstract void eidAuth(String sessionNumber, String dataToAuth, OnGetResultListener listener);

    public abstract void eidSign(String dataToBeDisplayed, OnGetResultListener listener);

    public abstract void eidSign(String sessionNumber, String dataToSign, OnGetResultListener listener);

    public abstract void readWalletEC(String dataToBeDisplayed, OnGetResultListener listener);

    public abstract void readWalletEC(String sessionNumber, String dataToSign, OnGetResultListener listener);

    public abstract void readWalletEC(String sessionNumber, String nonce, String dataToSign, OnGetResultListener listener);

    public abstract void setReadPicture(boolean isUpdatePicture);

    public abstract void release();

    public abstract void enableCustomSn(boolean enable);

    public abstract void setCustomSnValue(String sn);

    /**
     * setDeviceType reports acceptance with a boolean, while setOtherDevice returns a String and,
     * in its second form, can also answer later through OnSetDeviceListener.
     */
    public abstract boolean setDeviceType(int deviceType);

    public abstract String setOtherDevice(DeviceSettingBean deviceSettingBean);

    public abstract String setOtherDevice(DeviceSettingBean deviceSettingBean, OnSetDeviceListener listener);

    public abstract void setUnionpaySn(Context cxt);

    /**
     * readCardBT and readIDCard_private take the same callback channel as the callback overload of
     * readIDCard, plus a String.
     */
    public abstract void readCardBT(int type, VelteFenReadCardCallBack velteFenReadCardCallBack, String str, OnGetResultListener listener);

    public abstract void readIDCard(Intent intent, OnGetResultListener listener);

    public abstract void readIDCard(int type, Intent intent, OnGetResultListener listener);

    public abstract void readIDCard(int type, VelteFenReadCardCallBack velteFenReadCardCallBack, OnGetResultListener listener);

    public abstract void readIDCard_private(String str, int type, VelteFenReadCardCallBack velteFenReadCardCallBack, OnGetResultListener listener);

    public abstract void readIDCard(Tag tag, OnGetResultListener listener);

    public abstract void readIDCard(int type, Tag tag, OnGetResultListener listener);

    /**
     * All three readTravel overloads take the same idNum, birthDate, expiryDate and
     * isNewVersionSe; the first reads through a Tag, and the other two go through the caller's
     * callback and differ only in argument order.
     */
    public abstract void readTravel(Tag tag, String idNum, String birthDate, String expiryDate, boolean isNewVersionSe, OnGetResultListener listener);

    public abstract void readTravel(VelteFenReadCardCallBack velteFenReadCardCallBack, String idNum, String birthDate, String expiryDate, boolean isNewVersionSe, OnGetResultListener listener);

    public abstract void readTravel(String idNum, String birthDate, String expiryDate, boolean isNewVersionSe, VelteFenReadCardCallBack velteFenReadCardCallBack, OnGetResultListener listener);

    public abstract void enableHttpReadTravel(boolean isHttp);

    public abstract void setHttpReadTravelPort(int port);

    public abstract void stopReadingCard();

    public abstract void getEidLog(EidLogCallBack eidLogCallBack);

    public abstract void setNeedAddress(boolean isNeedAddress);

    /**
     * sm4Encrypt is the only String-to-String call here, and it returns its output directly rather
     * than through a listener.
     */
    public abstract String sm4Encrypt(String enString);

    public abstract void setUseNewVersion(boolean isUseNewVersion);

    public abstract void setReadCount(int count);

    public abstract void setReadLength(int length);

    public abstract void setReadType(int type);
}
