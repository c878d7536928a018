/*
 * Reads the app's own signing certificate from the package manager and hashes it, and formats byte
 * arrays as colon-separated uppercase hex pairs; the two static helpers are independent, though a
 * digest from one fits the other's input.
 */
package com.evdetra.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 签名utils
 * 
 * 
 */
public final class SignatureUtils {
	
	/**
	 * Returns null for null input and an empty string for an empty array.
	 */
	public static String toHex(byte[] ba) {
		if (ba == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(ba.length * 2);
		for(int i=0; i < ba.length; i++) {
			// Negative bytes are sign-extended, so -1 gives "ffffffff" and keeping the last two
			// characters yields "ff", while 5 gives "5" and is padded to "05"; so {5, -1} becomes
			// "05:FF".
			String hexString = Integer.toHexString(ba[i]);
			int length = hexString.length();
			if(length == 1) {
				hexString = "0" + hexString;
			}
			if(length > 2) {
				hexString = hexString.substring(length - 2, length);
			}
			sb.append( hexString.toUpperCase());
			if(i < (ba.length -1)){
				// 添加分隔符
				sb.append(':');
			}
		}
	    return sb.toString();
	}
	
	/**
	 * 返回用给定算法计算的应用签名证书摘要，出错时返回null
	 * @param context
	 * @param algorithm 摘要算法名
	 * @return 摘要字节数组
	 */
	public static byte[] getSignatureDigest(Context context, String algorithm) {
		ByteArrayInputStream stream = null;;
        try {
            // 获得签名的字节数组
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
            		context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if(signatures == null || signatures.length <= 0) {
            	return null;
            }
            // Only the first signature is used; any further signing certificates are ignored.
            byte[] cert = signatures[0].toByteArray();
            // 转换成输入流
            stream = new ByteArrayInputStream(cert);
            
            X509Certificate c = (X509Certificate) CertificateFactory.getInstance(
                    "X509").generateCertificate(stream);
            
            // The algorithm name goes straight to MessageDigest, so an unknown name ends in the
            // NoSuchAlgorithmException branch and a null result.
            return MessageDigest.getInstance(algorithm).digest(c.getEncoded());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (CertificateException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }finally{
        	if(stream != null){
        		try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
    }
}
