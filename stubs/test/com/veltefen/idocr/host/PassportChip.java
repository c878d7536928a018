/*
 * Builds every file and the BAC keys once, in the constructor. transceive then sends each command
 * to plain handling until MUTUAL AUTHENTICATE sets session keys, and to secure messaging for as
 * long as the class byte keeps marking it.
 */
package com.veltefen.idocr.host;

import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import net.sf.scuba.data.Gender;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.signers.ISO9796d2Signer;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.jmrtd.Util;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.DG15File;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.MRZInfo;

/**
 * Test host: an ICAO 9303 passport chip. It holds DG1 (the machine-readable zone), DG2 (a
 * placeholder facial image of 1000 bytes), DG15 (its active authentication key) and an EF.SOD
 * that a throw-away document signer signed over their SHA-256 hashes. It answers the APDUs of a
 * read for real: SELECT of the applet, GET CHALLENGE and MUTUAL AUTHENTICATE of Basic Access
 * Control (3DES session keys from the MRZ), then secure messaging (DO87/97/99/8E, retail
 * MAC with the send sequence counter): SELECT FILE, READ BINARY by short file id or by offset,
 * and INTERNAL AUTHENTICATE (ISO 9796-2 signature with SHA-1). A plain command ends secure
 * messaging.
 */
public class PassportChip implements VelteFenReadCardCallBack {
    private static final byte[] AID = {(byte) 0xA0, 0, 0, 2, 0x47, 0x10, 0x01};

    public final MRZInfo mrz;
    private final KeyPair key;
    /** The files by file id, and the file id of each short file id. */
    private final Map<Integer, byte[]> files = new HashMap<>();
    /**
     * Only DG1, DG2, DG15 and EF.SOD exist. EF.COM, which ICAO 9303 makes mandatory, is absent,
     * and so are DG14 and EF.CardAccess for chip authentication and PACE; selecting any of them
     * gives 6A82.
     */
    private final Map<Integer, Integer> sfis = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final SecretKey kEnc;
    private final SecretKey kMac;
    private byte[] rndIcc;
    private SecretKey ksEnc;
    private SecretKey ksMac;
    private long ssc;
    private int selected;

    public PassportChip(String docNumber, String dateOfBirth, String dateOfExpiry) throws Exception {
        mrz = new MRZInfo("P<", "UTO", "ERIKSSON", "ANNA MARIA", docNumber, "UTO", dateOfBirth, Gender.FEMALE,
                dateOfExpiry, "");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        key = generator.generateKeyPair();
        byte[] photo = new byte[1004];
        random.nextBytes(photo);
        System.arraycopy(new byte[]{0x75, (byte) 0x82, 0x03, (byte) 0xE8}, 0, photo, 0, 4);
        Map<Integer, byte[]> hashes = new TreeMap<>();
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        byte[][] groups = {new DG1File(mrz).getEncoded(), photo, new DG15File(key.getPublic()).getEncoded()};
        int[] numbers = {1, 2, 15};
        for (int i = 0; i < numbers.length; i++) {
            put(0x0100 + numbers[i], numbers[i], groups[i]);
            hashes.put(numbers[i], sha256.digest(groups[i]));
        }
        // One key pair signs the SOD, certifies itself as document signer and serves as the DG15
        // active authentication key. A real passport keeps its chip key apart from a signer that a
        // country signing CA certifies.
        put(0x011D, 0x1D, new SODFile("SHA-256", "SHA256withRSA", hashes, key.getPrivate(), certificate()).getEncoded());
        byte[] seed = Util.computeKeySeed((docNumber + "<<<<<<<<<").substring(0, Math.max(9, docNumber.length())),
                dateOfBirth, dateOfExpiry, "SHA-1", true);
        kEnc = Util.deriveKey(seed, Util.ENC_MODE);
        kMac = Util.deriveKey(seed, Util.MAC_MODE);
    }

    private void put(int fid, int sfi, byte[] content) {
        files.put(fid, content);
        sfis.put(sfi, fid);
    }

    private X509Certificate certificate() throws Exception {
        X500Name name = new X500Name("CN=Document Signer,C=UT");
        // The certificate is self-signed and expires one day after the chip is built.
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(), new Date(System.currentTimeMillis() + 86400000L), name, key.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivate())));
    }

    @Override
    public synchronized byte[] transceive(byte[] apdu) {
        try {
            if ((apdu[0] & 0x0C) != 0x0C) {
                ksEnc = null;
            }
            return ksEnc == null ? plain(apdu) : secure(apdu);
        } catch (Exception e) {
            return sw(0x6F00);
        }
    }

    private byte[] plain(byte[] apdu) throws Exception {
        int ins = apdu[1] & 0xFF;
        byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)) : new byte[0];
        if (ins == 0xA4 && apdu[2] == 0x04) {
            return sw(Arrays.equals(data, AID) ? 0x9000 : 0x6A82);
        } else if (ins == 0x84) {
            rndIcc = new byte[8];
            random.nextBytes(rndIcc);
            return concat(rndIcc, sw(0x9000));
        } else if (ins == 0x82 && rndIcc != null && data.length == 40) {
            byte[] eIfd = Arrays.copyOf(data, 32);
            if (!Arrays.equals(mac(kMac, Util.pad(eIfd, 8)), Arrays.copyOfRange(data, 32, 40))) {
                return sw(0x6300);
            }
            byte[] s = crypt(Cipher.DECRYPT_MODE, kEnc, eIfd);
            if (!Arrays.equals(Arrays.copyOfRange(s, 8, 16), rndIcc)) {
                return sw(0x6300);
            }
            byte[] kIcc = new byte[16];
            random.nextBytes(kIcc);
            byte[] r = concat(rndIcc, Arrays.copyOf(s, 8), kIcc);
            byte[] eIcc = crypt(Cipher.ENCRYPT_MODE, kEnc, r);
            byte[] seed = new byte[16];
            for (int i = 0; i < 16; i++) {
                seed[i] = (byte) (s[16 + i] ^ kIcc[i]);
            }
            ksEnc = Util.deriveKey(seed, Util.ENC_MODE);
            ksMac = Util.deriveKey(seed, Util.MAC_MODE);
            ssc = ByteBuffer.wrap(concat(Arrays.copyOfRange(rndIcc, 4, 8), Arrays.copyOfRange(s, 4, 8))).getLong();
            return concat(eIcc, mac(kMac, Util.pad(eIcc, 8)), sw(0x9000));
        }
        return sw(0x6982);
    }

    private byte[] secure(byte[] apdu) throws Exception {
        byte[] body = Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF));
        byte[] do87 = new byte[0];
        byte[] do97 = new byte[0];
        byte[] encrypted = null;
        byte[] cc = null;
        for (int i = 0; i < body.length; ) {
            int tag = body[i] & 0xFF;
            int length = body[i + 1] & 0xFF;
            int head = 2;
            if (length > 0x80) {
                length = new BigInteger(1, Arrays.copyOfRange(body, i + 2, i + 2 + (length & 0x7F))).intValue();
                head += body[i + 1] & 0x7F;
            }
            byte[] object = Arrays.copyOfRange(body, i, i + head + length);
            if (tag == 0x87) {
                do87 = object;
                encrypted = Arrays.copyOfRange(object, head + 1, object.length);
            }
            if (tag == 0x97) do97 = object;
            if (tag == 0x8E) cc = Arrays.copyOfRange(object, head, object.length);
            i += head + length;
        }
        ssc++;
        byte[] header = Util.pad(Arrays.copyOf(apdu, 4), 8);
        if (cc == null || !Arrays.equals(cc, mac(ksMac, Util.pad(concat(counter(), header, do87, do97), 8)))) {
            ksEnc = null;
            return sw(0x6988);
        }
        byte[] data = encrypted == null ? new byte[0] : Util.unpad(crypt(Cipher.DECRYPT_MODE, ksEnc, encrypted));
        // Only a one-byte Le in DO97 is read; a zero byte, an extended two-byte Le or no DO97 at
        // all all mean 256.
        int le = do97.length == 3 && do97[2] != 0 ? do97[2] & 0xFF : 256;
        int ins = apdu[1] & 0xFF;
        int p1 = apdu[2] & 0xFF;
        int p2 = apdu[3] & 0xFF;
        byte[] answer = new byte[0];
        int status = 0x9000;
        if (ins == 0xA4 && p1 == 0x02 && data.length == 2) {
            int fid = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
            if (files.containsKey(fid)) selected = fid;
            else status = 0x6A82;
        } else if (ins == 0xB0) {
            int offset = (p1 & 0x80) != 0 ? p2 : (p1 << 8) | p2;
            if ((p1 & 0x80) != 0) selected = sfis.getOrDefault(p1 & 0x1F, -1);
            byte[] file = files.get(selected);
            if (file == null) status = 0x6A82;
            else if (offset > file.length) status = 0x6B00;
            else answer = Arrays.copyOfRange(file, offset, Math.min(file.length, offset + le));
        } else if (ins == 0x88 && data.length == 8) {
            RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) key.getPrivate();
            ISO9796d2Signer signer = new ISO9796d2Signer(new RSAEngine(), new SHA1Digest(), true);
            signer.init(true, new RSAKeyParameters(true, privateKey.getModulus(), privateKey.getPrivateExponent()));
            signer.update(data, 0, data.length);
            answer = signer.generateSignature();
        } else {
            status = 0x6D00;
        }
        return wrap(answer, status);
    }

    private byte[] wrap(byte[] data, int status) throws Exception {
        ssc++;
        byte[] do87 = new byte[0];
        if (data.length > 0) {
            byte[] encrypted = concat(new byte[]{1}, crypt(Cipher.ENCRYPT_MODE, ksEnc, Util.pad(data, 8)));
            do87 = concat(new byte[]{(byte) 0x87}, length(encrypted.length), encrypted);
        }
        byte[] do99 = concat(new byte[]{(byte) 0x99, 2}, sw(status));
        byte[] mac = mac(ksMac, Util.pad(concat(counter(), do87, do99), 8));
        return concat(do87, do99, new byte[]{(byte) 0x8E, 8}, mac, sw(status));
    }

    private static byte[] length(int n) {
        return n < 0x80 ? new byte[]{(byte) n} : n < 0x100 ? new byte[]{(byte) 0x81, (byte) n}
                : new byte[]{(byte) 0x82, (byte) (n >> 8), (byte) n};
    }

    private byte[] counter() {
        return ByteBuffer.allocate(8).putLong(ssc).array();
    }

    private static byte[] crypt(int mode, SecretKey key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(mode, key, new IvParameterSpec(new byte[8]));
        return cipher.doFinal(data);
    }

    private static byte[] mac(SecretKey key, byte[] data) throws Exception {
        Mac mac = Util.getMac("ISO9797Alg3Mac", key);
        return mac.doFinal(data);
    }

    private static byte[] sw(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
