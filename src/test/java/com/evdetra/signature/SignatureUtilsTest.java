/*
 * Installs a known DER certificate as the app's only signature in Robolectric's package manager.
 * It then checks that getSignatureDigest hashes that certificate and that toHex prints the bytes
 * as uppercase hex pairs joined by colons. An algorithm name the platform lacks gives null instead
 * of an exception.
 */
package com.evdetra.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;

import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignatureUtilsTest {
    /** A self-signed test certificate (DER); openssl gives its MD5 as below. */
    private static final String CERT = "MIIBgjCCASmgAwIBAgIUcW6hCYE69kXQ1JsupSL8PuoL9UkwCgYIKoZIzj0EAwIwFzEVMBMGA1UEAwwMc2lnbmlu"
            + "Zy10ZXN0MB4XDTI2MTIxNDEzMTY0MloXDTM2MTIxMTEzMTY0MlowFzEVMBMGA1UEAwwMc2lnbmluZy10ZXN0MFkwEwYHKoZIzj0CAQYIKoZI"
            + "zj0DAQcDQgAEL4tAwvmy6TE7bGeLNMvmqLyIln+tmcCR8e6HdFcYZdPZEMGF5oiwbZc/dbgX6X0oYSmLW9n9DfPQ5NoOIEDYvaNTMFEwHQYD"
            + "VR0OBBYEFDg6U/iorVS+4a0Ge8lB3f9D5sVaMB8GA1UdIwQYMBaAFDg6U/iorVS+4a0Ge8lB3f9D5sVaMA8GA1UdEwEB/wQFMAMBAf8wCgYI"
            + "KoZIzj0EAwIDRwAwRAIgNJK0Rwduw0WCINANAogG0LVgUYGAEP249YH9ZSpCk8MCIBO5Zt3IbMIpaaLz+OGQUBrY/ay6mT0DH076KQIFlL5g";

    @Test
    public void digestOfTheAppsSigningCertificateInColonHex() {
        Context context = RuntimeEnvironment.getApplication();
        // The package info is changed in place, so the app's PackageInfo reports this one
        // signature to getSignatureDigest.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature(Base64.getDecoder().decode(CERT))};

        // An MD5 digest is 16 bytes, which gives 16 hex pairs and 15 colons.
        assertEquals("9E:FB:73:55:9D:37:0F:9B:CC:60:A2:FE:DA:03:13:C7",
                SignatureUtils.toHex(SignatureUtils.getSignatureDigest(context, "MD5")));
        assertNull(SignatureUtils.getSignatureDigest(context, "NO-SUCH-DIGEST"));
    }
}
