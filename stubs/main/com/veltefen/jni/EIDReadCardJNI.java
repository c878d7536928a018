package com.veltefen.jni;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

/**
 * Stand-in for the vendor's native crypto library (libEIDReadCardJNI), which no registry serves:
 * SM4 (ECB, PKCS#7 padding) by BouncyCastle under one fixed key shared with the vendor server;
 * the key index is not looked at. encryptJNI encrypts the UTF-8 bytes of its text and returns the
 * ciphertext as upper-case hex (mode 2 with "" gives the key check block of a session frame);
 * an unknown mode gives the short error code "-1".
 */
public class EIDReadCardJNI {
    public static final byte[] KEY = Hex.decode("6A1F0C3B94E2D75188C04A2F3E9B5D17");
    private static EIDReadCardJNI instance;

    public static synchronized EIDReadCardJNI getInstance() {
        if (instance == null) {
            instance = new EIDReadCardJNI();
        }
        return instance;
    }

    public String encryptJNI(String text, int mode, int keyIndex) {
        if (mode != 1 && mode != 2) {
            return "-1";
        }
        try {
            return Hex.toHexString(crypt(true, text.getBytes(StandardCharsets.UTF_8))).toUpperCase();
        } catch (InvalidCipherTextException e) {
            return "-1";
        }
    }

    /** The plain bytes of hex ciphertext; ciphertext that does not decrypt gives no bytes. */
    public byte[] SM4DecryptJNI(String hex, int mode) {
        try {
            return crypt(false, Hex.decode(hex));
        } catch (Exception e) {
            return new byte[0];
        }
    }

    public static byte[] crypt(boolean encrypt, byte[] data) throws InvalidCipherTextException {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
        cipher.init(encrypt, new KeyParameter(KEY));
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int n = cipher.processBytes(data, 0, data.length, out, 0);
        n += cipher.doFinal(out, n);
        byte[] result = new byte[n];
        System.arraycopy(out, 0, result, 0, n);
        return result;
    }
}
