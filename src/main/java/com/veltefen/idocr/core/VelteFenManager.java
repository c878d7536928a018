/*
 * Singleton facade of the reading SDK that turns each public call into state on ReaderConfig and a
 * hand-off to a specialised manager: EidStatusManager for open and status, SignWalletManager for
 * signing and wallet reads, ReadCardManager and TravelReader for card reads, NfcManager and
 * ReaderHolder for release. A device serial number is collected from many vendor sources chosen by
 * a user ID, and every source funnels through setDeviceSn, which normalises it to at most 17
 * characters. Read calls share the ReaderConfig.reading flag, so a read started while another is
 * active is dropped without a callback. The listener given to a call is stored through setListener
 * before work starts, and results come back through it.
 */
package com.veltefen.idocr.core;

import android.annotation.SuppressLint;
import android.bld.DeviceManager;
import android.content.Context;
import android.content.Intent;
import android.nfc.Tag;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.aeye.ro.sn.AEDeviceUtils;
import com.althico.readsn.DevInfo;
import com.csii.iivp.adapter.DeviceAdapter;
import com.veltefen.idocr.sdk.VelteFenSE;
import com.veltefen.idocr.sdk.bean.DeviceSettingBean;
import com.veltefen.idocr.sdk.bean.VeltefenInitParams;
import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;
import com.veltefen.idocr.sdk.listener.EidLogCallBack;
import com.veltefen.idocr.sdk.listener.OnEidInitListener;
import com.veltefen.idocr.sdk.listener.OnEidOpenListener;
import com.veltefen.idocr.sdk.listener.OnGetEidStatusListener;
import com.veltefen.idocr.sdk.listener.OnGetResultListener;
import com.veltefen.idocr.sdk.listener.OnSetDeviceListener;
import com.veltefen.jni.EIDReadCardJNI;
import com.honeywell.ezservice.EzServiceManager;
import com.hyatta.hdms.device.DeviceControlManager;
import com.openfox.sn.SnUtils;
import com.qc.iot.util.ImeiUtil;
import com.sunmi.sunmiopenservice.SunmiOpenServiceWrapper;
import com.sunshinegood.SgReader;
import com.sunshinegood.util.ToolFun;
import com.suoii.reader.ReaderFactory;
import com.dorsaza.AppHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class VelteFenManager extends VelteFenSdkBase {
    public static VelteFenManager instance;

    /**
     * Double-checked locking on the class object creates one instance on first use; later calls
     * return that same field.
     */
    public static VelteFenManager getInstance() {
        if (instance == null) {
            synchronized (VelteFenManager.class) {
                if (instance == null) {
                    instance = new VelteFenManager();
                }
            }
        }
        return instance;
    }

    /**
     * appid and ip are trimmed before init, so a null appid or ip throws here. The returned value
     * is the static singleton field, not a new object.
     */
    public VelteFenSE initSdk(VeltefenInitParams initParams, OnEidInitListener init) {
        Logger.log(" init", Logger.LEVEL_NORMAL);
        init(initParams.getContext(), initParams.getAppid().trim(), initParams.getIp().trim(),
                initParams.getPort(), initParams.getEnvIdCode(), init);
        return instance;
    }

    /**
     * Empty or null input clears the serial to null and leaves deviceType as it is; otherwise only
     * the last 17 characters are kept, e.g. a 20-character "ABCDEFGHIJKLMNOPQRST" becomes
     * "DEFGHIJKLMNOPQRST", and deviceType is reset to 0.
     */
    public final void setDeviceSn(String sn) {
        Logger.log("setDeviceSn" + sn, Logger.LEVEL_IMPORTANT);
        if (TextUtils.isEmpty(sn)) {
            ReaderConfig.deviceSn = null;
        } else if (sn.length() > 17) {
            ReaderConfig.deviceSn = sn.substring(sn.length() - 17);
            ReaderConfig.deviceType = 0;
        } else {
            ReaderConfig.deviceSn = sn;
            ReaderConfig.deviceType = 0;
        }
    }

    @Override
    public void setDeviceTypeSn(Context cxt, int i) {
        Logger.log("setDeviceSn", Logger.LEVEL_NORMAL);
        String sn = "";
        try {
            sn = DeviceAdapter.getInstance().getSerialNo();
            if (!TextUtils.isEmpty(sn) && sn.length() > 17) {
                sn = sn.substring(sn.length() - 17);
                setDeviceSn(sn);
            } else {
                setDeviceSn(sn);
            }
        } catch (Exception e) {
            Log.e("setDeviceTypeSn", "error");
            reportError(-13002);
            ReaderConfig.deviceSn = null;
        }
    }

    @Override
    public String getDeviceID() {
        return ReaderConfig.deviceSn;
    }

    @Override
    public void setGetDataFromSdk(boolean isDataFromSdk) {
        Logger.log("setGetDataFromSdk", Logger.LEVEL_NORMAL);
        ReaderConfig.dataFromSdk = isDataFromSdk;
    }

    @Override
    public void eidToOpen(OnEidOpenListener onOpenListener) {
        Logger.log("eidToOpen", Logger.LEVEL_NORMAL);

        EidStatusManager.getInstance().openDevice(onOpenListener);
    }

    @Override
    public void eidIsOpen(Context cxt, OnGetEidStatusListener onGetEidStatusListenner) {
        Logger.log("eidIsOpen", Logger.LEVEL_NORMAL);
        EidStatusManager.getInstance().queryStatus(cxt.getApplicationContext(), false, onGetEidStatusListenner);
    }

    @Override
    public void eidIsOpen(Context cxt, boolean isTerminal, OnGetEidStatusListener onGetEidStatusListenner) {
        Logger.log("eidIsOpen", Logger.LEVEL_NORMAL);
        EidStatusManager.getInstance().queryStatus(cxt.getApplicationContext(), isTerminal, onGetEidStatusListenner);
    }

    @Override
    public void eidGetAppeidcode(OnGetResultListener listener) {
        setListener(listener);
        Logger.log("eidGetAppeidcode", Logger.LEVEL_NORMAL);
        AppIdCodeManager.getInstance().fetchAppIdCode();
    }

    @Override
    public void eidAuth(String dataToBeDisplayed, OnGetResultListener listener) {
        Logger.log("eidAuth--dataToBeDisplayed", Logger.LEVEL_NORMAL);
        eidAuth(null, dataToBeDisplayed, listener);
    }

    @Override
    public void eidAuth(String sessionNumber, String dataToAuth, OnGetResultListener listener) {
        Logger.log("eidAuth--dataToSign", Logger.LEVEL_NORMAL);
        signAuth(sessionNumber, dataToAuth, null, null, "1", listener);
    }

    @Override
    public void eidSign(String dataToBeDisplayed, OnGetResultListener listener) {
        Logger.log("eidSign--dataToBeDisplayed", Logger.LEVEL_NORMAL);
        eidSign(null, dataToBeDisplayed, listener);
    }

    @Override
    public void eidSign(String sessionNumber, String dataToSign, OnGetResultListener listener) {
        Logger.log("eidSign", Logger.LEVEL_NORMAL);
        signAuth(sessionNumber, dataToSign, null, null, "2", listener);
    }

    @Override
    public void readWalletEC(String dataToBeDisplayed, OnGetResultListener listener) {
        Logger.log("readWalletEC", Logger.LEVEL_NORMAL);
        readWalletEC(null, dataToBeDisplayed, listener);
    }

    @Override
    public void readWalletEC(String sessionNumber, String dataToSign, OnGetResultListener listener) {
        Logger.log("readWalletEC--sequenceId:" + sessionNumber, Logger.LEVEL_NORMAL);
        // A null listener makes the call return before any state changes, so nothing is read and
        // no error is reported.
        if (listener == null) return;
        setListener(listener);
        SignWalletManager.getInstance().readWallet(sessionNumber, dataToSign);
    }

    @Override
    public void readWalletEC(String sessionNumber, String nonce, String dataToSign, OnGetResultListener listener) {
        Logger.log("readWalletEC--sequenceId:" + sessionNumber, Logger.LEVEL_NORMAL);
        if (listener == null) return;
        setListener(listener);
        SignWalletManager.getInstance().readWalletWithSeq(sessionNumber, nonce, dataToSign);
    }

    /**
     * Stores the listener and forwards every argument unchanged to SignWalletManager.signData;
     * bizBillNo and packageCode are null for the eidAuth and eidSign paths.
     */
    public final void signAuth(String sessionNumber, String dataToSign, String bizBillNo, String packageCode, String signType,
                          OnGetResultListener listener) {
        Logger.log("eidSignAuth--dataToSign", Logger.LEVEL_NORMAL);
        if (listener == null) return;
        setListener(listener);
        SignWalletManager.getInstance().signData(sessionNumber, dataToSign, bizBillNo, packageCode, signType);
    }

    @Override
    public void setReadPicture(boolean isUpdatePicture) {
        Logger.log("setReadPicture", Logger.LEVEL_NORMAL);
        ReaderConfig.readPicture = isUpdatePicture;
    }

    @Override
    public void release() {
        Logger.log("release", Logger.LEVEL_NORMAL);
        try {
            ReaderConfig.appId = "";
            ReaderConfig.released = true;
            ReaderConfig.reading = false;
            NfcManager.getInstance().release();
            ReaderHolder.getInstance().closeTcpSocket();
            baseInstance = null;
            ReaderConfig.retryCount = 0;
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    @Override
    public void enableCustomSn(boolean enable) {
        if (!enable) {
            ReaderConfig.deviceSn = null;
            ReaderConfig.deviceType = 0;
        }
        ReaderConfig.customSnEnabled = enable;
    }

    @Override
    public void setCustomSnValue(String sn) {
        if (TextUtils.isEmpty(sn) || sn.length() > 17 || !InputValidator.isValidSn(sn)) {
            reportError(-13002);
            ReaderConfig.deviceSn = null;
        } else {
            ReaderConfig.deviceSn = sn;
            ReaderConfig.customSnEnabled = true;
            ReaderConfig.deviceType = 0;
        }
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    @Override
    public boolean setDeviceType(int deviceType) {
        Logger.log("setDeviceType:" + deviceType, Logger.LEVEL_NORMAL);
        ReaderConfig.deviceType = deviceType;
        ReaderConfig.deviceSn = null;
        if (deviceType == -1) {
            return true;
        }

        String sysSn = "";
        if (deviceType == 1) {
            sysSn = DeviceInfoHelper.getSystemSn();
            if (TextUtils.isEmpty(sysSn) || sysSn.contains("unknown") || sysSn.toUpperCase().equals("UNKNOWN")) {
                return false;
            }
            return true;
        } else if (deviceType == 0) {
            if (ReaderConfig.context == null) {
                return false;
            }
            if (!TextUtils.isEmpty(DeviceInfoHelper.getBuildSerial())) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint({"NewApi", "MissingPermission"})
    @Override
    public String setOtherDevice(DeviceSettingBean deviceSettingBean) {
        return setOtherDevice(deviceSettingBean, null);
    }

    @SuppressLint({"NewApi", "MissingPermission"})
    @Override
    public String setOtherDevice(DeviceSettingBean deviceSettingBean, OnSetDeviceListener listener) {
        Logger.log("setOtherDevice", Logger.LEVEL_NORMAL);
        if (deviceSettingBean == null || deviceSettingBean.getUserid() == 0) return null;
        if (deviceSettingBean.getUserid() == 10001) {
            try {
                String sysSn = "";
                // deviceType 0 selects the alternate system serial and any other type the standard
                // one; an empty result falls back to getFallbackSn.
                if (ReaderConfig.deviceType == 0) {
                    sysSn = DeviceInfoHelper.getSysSnAlt();
                } else {
                    sysSn = DeviceInfoHelper.getSystemSn();
                }
                if (TextUtils.isEmpty(sysSn)) {
                    sysSn = DeviceInfoHelper.getFallbackSn();
                }
                setDeviceSn(sysSn);
            } catch (Exception e) {
                reportError(-13004);
                ReaderConfig.deviceSn = null;
                return null;
            }
        } else if (deviceSettingBean.getUserid() == 10002) {
            Logger.log("setZKSn", Logger.LEVEL_NORMAL);
            // Without a reader object there is nothing to query, so the serial is cleared and null
            // returned.
            if (deviceSettingBean.getzKReader() == null) {
                ReaderConfig.deviceSn = null;
                return null;
            }
            try {
                setDeviceSn(deviceSettingBean.getzKReader().queryTerminalCode());
            } catch (Exception e) {
                ReaderConfig.deviceSn = null;
                return null;
            }
        } else if (deviceSettingBean.getUserid() == 10003) {
            // Challenge-response check: a random 12-character challenge is sent to the device,
            // which returns its serial and a signature. The expected signature is built from the
            // first 48 hex characters of the digest of the challenge plus a fixed suffix, and from
            // the returned serial.
            String init = CryptoUtil.randomString(12);
            byte[] dig = CryptoUtil.digest(init + "JLEIDR");
            if (deviceSettingBean.getObject() != null) {
                DevInfo.DevSnInfo ds = new DevInfo().getDevSnInfo(init, deviceSettingBean.getObject());
                // A missing signature or serial sets an empty serial, which setDeviceSn turns into
                // null.
                if (ds.sign == null || TextUtils.isEmpty(ds.sn)) {
                    setDeviceSn("");
                } else {
                    String r = CryptoUtil.buildSnSign(CodecUtils.bytesToHex(dig).substring(0, 48),
                            ds.sn);
                    boolean value = r.equalsIgnoreCase(CodecUtils.bytesToHex(ds.sign));
                    // The comparison ignores hex letter case; on a mismatch the serial is left as
                    // it was.
                    if (value) {
                        setDeviceSn(ds.sn);
                    }
                }
            }
        } else if (deviceSettingBean.getUserid() == 10004) {
            if (deviceSettingBean.getCmdPort() != null) {
                ReaderFactory.setCmdPort(deviceSettingBean.getCmdPort());
                // The raw serial bytes are hex-encoded and then converted by CodecUtils.toAscii; a
                // null or empty read leaves the serial unchanged.
                byte[] sn = ReaderFactory.readSn();
                if (sn != null && sn.length > 0) {
                    setDeviceSn(CodecUtils.toAscii(CodecUtils.bytesToHex(sn)));
                }
            }
        } else if (deviceSettingBean.getUserid() == 10005) {
            try {
                // The class is loaded by name through reflection and authorizeKEY is invoked on a
                // new instance; any failure, including the class being absent, is printed and
                // leaves the serial unchanged.
                Class<?> clazz = Class.forName("com.android.telecom.Telecom");
                Class<?> clTest = Class.forName("com.android.telecom.Telecom");
                Object swLdFlow = clTest.getMethod("authorizeKEY").invoke(clazz.newInstance());
                if (swLdFlow != null) {
                    setDeviceSn(swLdFlow.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (deviceSettingBean.getUserid() == 10006) {
            DeviceManager deviceManager = new DeviceManager();
            String deviceSerial = deviceManager.getSN();
            if (!TextUtils.isEmpty(deviceSerial)) {
                setDeviceSn(deviceSerial);
            }
        } else if (deviceSettingBean.getUserid() == 10007) {
            // getDeviceVersionInfo fills the four 16-byte buffers; only the last one is
            // hex-encoded and used as the serial.
            byte[] pbModuleSN = new byte[16];
            byte[] pbModuleAlgSmV = new byte[16];
            byte[] pbModuleSignSmV = new byte[16];
            byte[] pbModuleCertSN = new byte[16];
            SgReader mSgReader = deviceSettingBean.getSgReader();
            if (mSgReader != null) {
                mSgReader.getDeviceVersionInfo(pbModuleSN, pbModuleAlgSmV, pbModuleSignSmV, pbModuleCertSN);
                String iotSn = ToolFun.bytes2HexString(pbModuleCertSN);
                if (!TextUtils.isEmpty(iotSn)) {
                    setDeviceSn(iotSn);
                }
            }
        } else if (deviceSettingBean.getUserid() == 10008) {
            SunmiOpenServiceWrapper sunmiOpenServiceWrapper = deviceSettingBean.getSunmiOpenServiceWrapper();
            // new Handler() binds to the calling thread's Looper, so this path needs a caller
            // running a Looper. The serial is applied only when the posted task runs, after this
            // method has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    String deviceInfo = sunmiOpenServiceWrapper.getDeviceInfo();
                    try {
                        JSONObject jsonObject = new JSONObject(deviceInfo);
                        // getString throws JSONException when "sn" is absent; that is printed and
                        // the serial stays unchanged.
                        String sn = jsonObject.getString("sn");
                        if (sn != null) {
                            applyDeviceSn(VelteFenManager.this, sn);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (deviceSettingBean.getUserid() == 10009) {
            String snStirng2 = SnUtils.getSN(ReaderConfig.context);
            // An empty result is ignored, leaving any previous serial in place.
            if (snStirng2 == null || TextUtils.isEmpty(snStirng2)) {
            } else {
                setDeviceSn(snStirng2);
            }
        } else if (deviceSettingBean.getUserid() == 10010) {
            // The AEye property is tried first; when empty, the system serial chosen by deviceType
            // is used, and if that is also empty the serial is left unchanged.
            String sn = AEDeviceUtils.getSnProperty();
            if (sn == null || TextUtils.isEmpty(sn)) {
                if (ReaderConfig.deviceType == 0) {
                    sn = DeviceInfoHelper.getSysSnAlt();
                } else {
                    sn = DeviceInfoHelper.getSystemSn();
                }
                if (sn == null || TextUtils.isEmpty(sn)) {

                } else {
                    setDeviceSn(sn);
                }
            } else {
                setDeviceSn(sn);
            }
        } else if (deviceSettingBean.getUserid() == 10013) {
            String key = deviceSettingBean.getKey();
            String deviceSN = null;
            // Without a key the system serial is used and returned at once, skipping the vendor
            // switch.
            if (TextUtils.isEmpty(key)) {
                deviceSN = DeviceInfoHelper.getSystemSn();
                setDeviceSn(deviceSN);
                return ReaderConfig.deviceSn;
            }
            switch (key) {
                case "UROVO":
                    android.device.DeviceManager deviceManager2 = new android.device.DeviceManager();
                    deviceSN = deviceManager2.getDeviceId();
                    break;
                case "HYATTA":
                    // hyatta
                    DeviceControlManager hyattaDeviceManager = new DeviceControlManager();
                    deviceSN = hyattaDeviceManager.getDeviceSN();
                    break;
                case "IDATA":
                    // idata
                    deviceSN = Build.getSerial();
                    break;
                default:
                    break;
            }
            // For a key that matches no case deviceSN is still null here, so setDeviceSn clears
            // the serial.
            setDeviceSn(deviceSN);
        } else if (deviceSettingBean.getUserid() == 10014) {
            android.device.DeviceManager deviceManager = new android.device.DeviceManager();
            String deviceSN = deviceManager.getDeviceId();
            setDeviceSn(deviceSN);
        } else if (deviceSettingBean.getUserid() == 10015) {
            // The serial is read only after the service connects; success sends it to the
            // listener's onSuccess, while an empty serial or a disconnect sends -13004 to
            // onFailed.
            EzServiceManager.initService(ReaderConfig.context, new EzServiceManager.CallBack() {
                @Override
                public void onServiceConnected() {
                    String serialNumber = EzServiceManager.getSerialNumber();
                    if (!TextUtils.isEmpty(serialNumber)) {
                        applyDeviceSn(VelteFenManager.this, serialNumber);
                        if (listener != null) listener.onSuccess(serialNumber);
                    } else {
                        if (listener != null)
                            listener.onFailed(-13004, ErrorMessages.getMessage(-13004));
                    }
                }

                @Override
                public void onServiceDisconnected() {
                    if (listener != null) listener.onFailed(-13004, "onServiceDisconnected");
                }
            });
        } else if (deviceSettingBean.getUserid() == 10016) {
            // Only "0" and "1" are accepted and parsed as the SIM slot for the IMEI lookup; any
            // other key leaves the serial unchanged.
            if (deviceSettingBean.getKey().equals("1") || deviceSettingBean.getKey().equals("0")) {
                int simNo = Integer.parseInt(deviceSettingBean.getKey());
                String sn = ImeiUtil.getImei(ReaderConfig.context, simNo);
                setDeviceSn(sn);
            }
        } else if (deviceSettingBean.getUserid() == 10017) {
            String imeiSN = DeviceInfoHelper.getImeiSn();
            setDeviceSn(imeiSN);
        } else if (deviceSettingBean.getUserid() == 10018) {
            DeviceControlManager deviceControlManager = new DeviceControlManager();
            String sn = deviceControlManager.getDeviceSN();
            setDeviceSn(sn);
        }
        return ReaderConfig.deviceSn;
    }

    @Override
    public void setUnionpaySn(Context cxt) {
        Logger.log("setUnionpaySn", Logger.LEVEL_NORMAL);
        String sn = "";
        try {
            String data = AppHelper.getBaseSysInfo(cxt);
            JSONObject obj = new JSONObject(data);
            sn = obj.getString("SN");
            ReaderConfig.unionpaySnSet = true;
            if (!TextUtils.isEmpty(sn) && sn.length() > 17) {
                sn = sn.substring(sn.length() - 17);
                setDeviceSn(sn);
            } else {
                setDeviceSn(sn);
            }

        } catch (Exception e) {
            reportError(-13002);
            ReaderConfig.deviceSn = null;
        }
    }

    @Override
    public void readCardBT(int type, VelteFenReadCardCallBack velteFenReadCardCallBack, String str, OnGetResultListener listener) {
        Logger.log("readCardBT--type", Logger.LEVEL_NORMAL);
        // An active read makes this call return silently. The listener is checked before the flag
        // is raised, so a null listener leaves the SDK able to start another read.
        if (ReaderConfig.reading) return;
        Logger.log("进行了一次读卡：", Logger.LEVEL_IMPORTANT);
        if (listener == null) return;
        ReaderConfig.reading = true;
        setListener(listener);
        // The given string is also stored as the device serial through setDeviceSn before the read
        // starts.
        setDeviceSn(str);
        ReadCardManager.getInstance().readCard(type, velteFenReadCardCallBack, str);
    }

    @Override
    public void readIDCard(Intent intent, OnGetResultListener listener) {
        Logger.log("readIDCard--intent", Logger.LEVEL_NORMAL);
        startReadIdCard(0, null, listener, intent);
    }

    @Override
    public void readIDCard(int type, Intent intent, OnGetResultListener listener) {
        Logger.log("readIDCard--type--intent", Logger.LEVEL_NORMAL);
        startReadIdCard(type, null, listener, intent);
    }

    @Override
    public void readIDCard(int type, VelteFenReadCardCallBack velteFenReadCardCallBack, OnGetResultListener listener) {
        Logger.log("readIDCard--type--VelteFenReadCardCallBack", Logger.LEVEL_NORMAL);
        if (ReaderConfig.reading) return;
        Logger.log("进行了一次读卡：", Logger.LEVEL_IMPORTANT);
        if (listener == null) return;
        ReaderConfig.reading = true;
        setListener(listener);
        ReadCardManager.getInstance().readCard(type, velteFenReadCardCallBack);
    }

    @Override
    public void readIDCard_private(String str, int type, VelteFenReadCardCallBack velteFenReadCardCallBack, OnGetResultListener listener) {
        Logger.log("readIDCard--type", Logger.LEVEL_NORMAL);
        if (ReaderConfig.reading) return;
        Logger.log("进行了一次读卡：", Logger.LEVEL_IMPORTANT);
        if (listener == null) return;
        ReaderConfig.reading = true;
        setListener(listener);
        ReadCardManager.getInstance().readCardPrivate(str, type, velteFenReadCardCallBack);
    }

    @Override
    public void readIDCard(Tag tag, OnGetResultListener listener) {
        Logger.log("readIDCard--tag", Logger.LEVEL_NORMAL);
        startReadIdCard(0, tag, listener);
    }

    @Override
    public void readIDCard(int type, Tag tag, OnGetResultListener listener) {
        startReadIdCard(type, tag, listener);
    }

    @Override
    public void readTravel(Tag tag, String idNum, String birthDate, String expiryDate, boolean isNewVersionSe, OnGetResultListener listener) {
        Logger.log("readTravel--tag", Logger.LEVEL_NORMAL);
        if (ReaderConfig.reading) return;
        Logger.log("进行了一次读卡：", Logger.LEVEL_IMPORTANT);
        if (listener == null) return;
        ReaderConfig.reading = true;
        setListener(listener);
        // released is cleared so a read after release() is not treated as released.
        ReaderConfig.released = false;
        // The document number is upper-cased before it is passed on; empty or null values are
        // passed through unchanged.
        if (!TextUtils.isEmpty(idNum)) {
            idNum = idNum.toUpperCase();
        }
        TravelReader.getInstance().readNfcCard(tag, idNum, birthDate, expiryDate, ReaderConfig.readPicture);
    }

    @Override
    public void readTravel(VelteFenReadCardCallBack velteFenReadCardCallBack, String idNum, String birthDate, String expiryDate, boolean isNewVersionSe, OnGetResultListener listener) {
        Logger.log("readTravel", Logger.LEVEL_NORMAL);
        // Same guard, flag and upper-casing steps as the Tag overload, but the read goes through
        // readTravelCard with the callback.
        if (ReaderConfig.reading) return;
        Logger.log("进行了一次读卡：", Logger.LEVEL_IMPORTANT);
        if (ReaderConfig.reading) return;
        Logger.log("进行了一次读卡：", Logger.LEVEL_IMPORTANT);
        if (listener == null) return;
        ReaderConfig.reading = true;
        setListener(listener);
        ReaderConfig.released = false;
        if (!TextUtils.isEmpty(idNum)) {
            idNum = idNum.toUpperCase();
        }
        TravelReader.getInstance().readTravelCard(velteFenReadCardCallBack, idNum, birthDate, expiryDate, ReaderConfig.readPicture);
    }

    @Override
    public void readTravel(String idNum, String birthDate, String expiryDate, boolean isNewVersionSe, VelteFenReadCardCallBack velteFenReadCardCallBack, OnGetResultListener listener) {
        Logger.log("readTravel--tag", Logger.LEVEL_NORMAL);
        if (ReaderConfig.reading) return;
        Logger.log("进行了一次读卡：", Logger.LEVEL_IMPORTANT);
        if (listener == null) return;
        ReaderConfig.reading = true;
        setListener(listener);
        ReaderConfig.released = false;
        if (!TextUtils.isEmpty(idNum)) {
            idNum = idNum.toUpperCase();
        }
        TravelReader.getInstance().readTravelCard(velteFenReadCardCallBack, idNum, birthDate, expiryDate, ReaderConfig.readPicture);
    }

    @Override
    public void enableHttpReadTravel(boolean isHttp) {
        // Stored only on ReaderConfig; TravelReader reads it when a travel document read runs.
        ReaderConfig.useHttp = isHttp;
    }

    @Override
    public void setHttpReadTravelPort(int port) {
        ReaderConfig.httpReadTravelPort = port;
    }

    /**
     * Static bridge so the asynchronous callbacks in setOtherDevice can reach setDeviceSn on the
     * captured instance.
     */
    public static void applyDeviceSn(VelteFenManager velteFenManager, String sn) {
        velteFenManager.setDeviceSn(sn);
    }

    @Override
    public void stopReadingCard() {
        if (ReaderConfig.reading) {
            reportCode(-56001);
            ReaderConfig.stopRequested = true;
            Logger.log("读卡中，调用了手动关闭SDK方法", Logger.LEVEL_NORMAL);
        }
    }

    @Override
    public void getEidLog(EidLogCallBack eidLogCallBack) {
        // Enables logging and routes log output to the callback, replacing any callback set
        // before.
        Logger.log("getEidLog", Logger.LEVEL_NORMAL);
        Logger.logEnabled = true;
        Logger.logCallback = eidLogCallBack;
    }

    @Override
    public void setNeedAddress(boolean isNeedAddress) {
        ReaderConfig.needAddress = isNeedAddress;
    }

    @Override
    public String sm4Encrypt(String enString) {
        StringBuffer sb = new StringBuffer();
        try {
            // encrypt in blocks of at most 2000 characters
            int sourceLength = enString.length();
            int maxSplitLength = 2000;
            int blockCount = sourceLength / maxSplitLength;
            for (int i = 0; i < blockCount + 1; i++) {
                String block;
                if (i == blockCount) {
                    block = enString.substring(i * maxSplitLength);
                } else {
                    block = enString.substring(i * maxSplitLength, (i + 1) * maxSplitLength);
                }
                String result = EIDReadCardJNI.getInstance().encryptJNI(block, 1, 26814);
                sb.append(result);
            }
            return sb.toString();
        } catch (Exception e) {
            // On an exception the blocks encrypted so far are returned, so the result may be
            // partial or empty, e.g. for a null input.
            return sb.toString();
        }
    }

    @Override
    public void setUseNewVersion(boolean isUseNewVersion) {
        if (isUseNewVersion) {
            ReaderConfig.protocolVersion = 18;
            ReaderConfig.needAddress = true;
        } else {
            ReaderConfig.protocolVersion = 8;
            ReaderConfig.needAddress = false;
        }
    }

    @Override
    public void setReadCount(int count) {
        Logger.log("setReadCount--count", Logger.LEVEL_NORMAL);
        // Only 1 to 9 are kept; anything else falls back to 3, e.g. 0 and 12 both give 3.
        if (count > 0) {
            if (count < 10) {
                ReaderConfig.readCount = count;
            } else {
                ReaderConfig.readCount = 3;
            }
        } else {
            ReaderConfig.readCount = 3;
        }
    }

    @Override
    public void setReadLength(int length) {
        Logger.log("setReadLength--length", Logger.LEVEL_NORMAL);
        // The accepted range is 20 to 250 inclusive; a value outside it reports -13009 and keeps
        // the previous length.
        if (length < 20 || length > 250) {
            reportError(-13009);
        } else {
            ReaderConfig.readLength = length;
        }
    }

    @Override
    public void setReadType(int type) {
        // 0 maps to false and every other value, negatives included, to true.
        if (type == 0) {
            ReaderConfig.readType = false;
        } else {
            ReaderConfig.readType = true;
        }
    }
}
