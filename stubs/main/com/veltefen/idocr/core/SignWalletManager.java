package com.veltefen.idocr.core;

/**
 * Stand-in for the vendor SDK's eID signing, authentication and wallet functions of the SIM/SE
 * eID applet, which need a phone's secure element: this host has none, so the stored listener
 * gets -13005.
 */
public class SignWalletManager {
    private static final SignWalletManager INSTANCE = new SignWalletManager();

    public static SignWalletManager getInstance() {
        return INSTANCE;
    }

    public void readWallet(String sessionNumber, String dataToSign) {
        VelteFenSdkBase.reportError(-13005);
    }

    public void readWalletWithSeq(String sessionNumber, String nonce, String dataToSign) {
        VelteFenSdkBase.reportError(-13005);
    }

    public void signData(String sessionNumber, String dataToSign, String bizBillNo, String packageCode, String signType) {
        VelteFenSdkBase.reportError(-13005);
    }
}
