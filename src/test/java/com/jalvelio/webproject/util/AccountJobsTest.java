package com.jalvelio.webproject.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.evdetra.core.prefs.PrefsUtil;
import com.jalvelio.webproject.activity.FaceActivity;
import com.xfd365.nongshop.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.device.PhoneApps;
import standin.page.PageHost;
import standin.page.PageShadow;

/** The page's contact, one-time code, biometric and device-id jobs through the bridge of the running app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class AccountJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PageHost host = PageHost.launchAgreed();

    @After
    public void tearDown() {
        host.close();
    }

    private long permissionRequests() {
        // A second permission dialog would add another REQUEST_PERMISSIONS line, so the count
        // shows whether a call asked again.
        return PageHost.log().stream().filter(line -> line.contains("REQUEST_PERMISSIONS")).count();
    }

    @Test
    public void contactsGoToThePageOnceReadingThemIsAllowed() throws Exception {
        PhoneApps.addContact("张三", "13800000001");
        PhoneApps.addContact("李四", "13800000002");
        // The check must report false before any grant, so the later true proves the grant changed
        // it.
        assertEquals(false, host.call("hasContactPermission()"));
        host.call("contact()");
        View hint = host.current().findViewById(R.id.textView_hint);
        // The hint stays on screen while the permission request is open and is hidden once the
        // user answers.
        assertEquals(View.VISIBLE, hint.getVisibility());

        host.answerPermissions(true);
        assertEquals(View.GONE, hint.getVisibility());
        // The contacts reach the page as one JSON array string, in the order they were added,
        // escaped again inside the call's string argument.
        assertTrue(PageHost.log().contains("page> onGetContacts(\"[{\\\"name\\\":\\\"张三\\\",\\\"phone\\\":\\\"13800000001\\\"},"
                + "{\\\"name\\\":\\\"李四\\\",\\\"phone\\\":\\\"13800000002\\\"}]\")"));
        assertEquals(true, host.call("hasContactPermission()"));
    }

    @Test
    public void aRefusedContactReadIsNotAskedAgainForFiveMinutes() throws Exception {
        host.call("contact()");
        host.answerPermissions(false);
        assertFalse(PageHost.log().stream().anyMatch(line -> line.startsWith("page> onGetContacts")));
        // After a refusal the page is told not to ask again, and the second contact() must not
        // open another request, hence a count of 1.
        assertEquals(false, host.call("isCanAskContactAgain()"));
        host.call("contact()");
        assertEquals(1, permissionRequests());

        // Backdating the refusal by 300000 ms (5 × 60 × 1000) is enough for asking to be allowed
        // again.
        PrefsUtil.putLong(app, "lastNotPassTime", System.currentTimeMillis() - 300000L);
        assertEquals(true, host.call("isCanAskContactAgain()"));
    }

    @Test
    public void totpCodeIsTheTimeCodeOfTheGivenKey() throws Exception {
        // The 30-second step is taken before and after the call, so the test still passes when a
        // step boundary falls during the call (before N, after N + 1).
        long before = System.currentTimeMillis() / 30000;
        String code = (String) host.call("totpCode(\"GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ\")");
        long after = System.currentTimeMillis() / 30000;
        assertTrue(code, code.equals(totp("12345678901234567890", before)) || code.equals(totp("12345678901234567890", after)));
    }

    /**
     * Reference code: the step as 8 big-endian bytes is signed with HMAC-SHA1 under the ASCII
     * bytes of the secret. The low 4 bits of the last hash byte pick an offset from 0 to 15, and 4
     * bytes are read from there; at most bytes 15 to 18 of the 20-byte hash, so the read stays in
     * range. The top bit is cleared, and the value mod 1000000 is zero-padded to six digits.
     */
    private static String totp(String secret, long step) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes("US-ASCII"), "HmacSHA1"));
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
        int offset = hash[hash.length - 1] & 0xf;
        int value = ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff;
        return String.format("%06d", value % 1000000);
    }

    @Test
    public void biometricAuthTellsThePageHowThePromptEnded() throws Exception {
        // Hardware that can authenticate is reported as "success".
        assertEquals("success", host.call("canBiometricAuth()"));
        host.call("biometricAuth(\"登录\", \"请验证指纹\")");
        // A failed try followed by success in the same session must give only one success call;
        // the failure alone tells the page nothing, as the three-line list below shows.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // settle lets the prompt's callback reach the page before the next prompt opens.
        host.settle();
        host.call("biometricAuth(\"登录\", \"请验证指纹\")");
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "取消");
        host.settle();
        host.call("biometricAuth(\"登录\", \"请验证指纹\")");
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "锁定");
        host.settle();
        // A user cancel maps to biometricAuthCancel, while a lockout maps to biometricAuthFail.
        assertEquals(Arrays.asList("page> biometricAuthSuccess()", "page> biometricAuthCancel()", "page> biometricAuthFail()"),
                PageHost.log().stream().filter(line -> line.startsWith("page> biometric")).collect(java.util.stream.Collectors.toList()));

        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        // Once the shadow manager says authentication is impossible, the bridge reports
        // "noHardware".
        assertEquals("noHardware", host.call("canBiometricAuth()"));
    }

    @Test
    public void faceLoginTellsThePageHowTheFaceScreenEnded() throws Exception {
        // The JSON argument carries the mobile number, and the face screen opens in front of the
        // page with its placement hint.
        host.call("njtFaceLogin(\"{\\\"mobile\\\":\\\"13800000001\\\"}\")");
        assertTrue(host.current() instanceof FaceActivity);
        assertEquals("请将脸部至于提示框中", ((TextView) host.current().findViewById(R.id.textView)).getText().toString());
        // Leaving the face screen with its back view counts as a failed login for the page.
        host.click("imageView_back");
        assertTrue(PageHost.log().contains("page> onFaceLogin(\"fail\")"));
    }

    @Test
    public void theImeiGoesToThePageOnceThePhoneStateMayBeRead() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("861234567890123");
        host.call("requestImei()");
        host.answerPermissions(true);
        // The IMEI reaches the page only after the phone-state permission is granted.
        assertTrue(PageHost.log().contains("page> onGetImei(\"861234567890123\")"));
    }
}
