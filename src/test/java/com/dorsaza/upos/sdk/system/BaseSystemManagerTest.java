/*
 * Drives the BaseSystemManager singleton through service login, bind, logout and device calls
 * against the DeviceEngine that login or DeviceEngine.install sets up. The engine's fields record
 * beeps, installed apps and card readers, so effects can be checked directly. Every device call
 * needs a MainAction in the LOGINED state: after logout, unbind or a refused login, calls such as
 * readSN throw SdkException. Status callbacks arrive later on another path, so tests poll them
 * with waitFor.
 */
package com.dorsaza.upos.sdk.system;

import static com.dorsaza.upos.sdk.SdkTestSupport.STATION;
import static com.dorsaza.upos.sdk.SdkTestSupport.login;
import static com.dorsaza.upos.uservice.DeviceEngine.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.AuthDeviceAction;
import com.dorsaza.upos.sdk.action.base.InstallAppAction;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.action.base.SetSystemClockAction;
import com.dorsaza.upos.sdk.exception.SdkException;
import com.dorsaza.upos.uservice.DeviceEngine;
import com.dorsaza.upos.uservice.SimCard;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseSystemManagerTest {

    /**
     * The singleton is shared by all tests, so each test sets up its own login or bind before
     * using it.
     */
    private final BaseSystemManager sys = BaseSystemManager.getInstance();

    @Test
    public void loggedInSessionReachesTheDeviceAndLogsOut() throws Exception {
        DeviceEngine engine = login();
        assertEquals("SN0001", sys.readSN());
        Map<ModuleEnum, String> info = sys.getDeviceInfo();
        assertEquals("SIM-POS", info.get(ModuleEnum.MODEL));
        assertEquals("2.0.1", info.get(ModuleEnum.SDK_VER));
        sys.beep(BeeperModeEnum.SUCCESS);
        // The engine records each beep as the mode's int value.
        assertEquals(Arrays.asList(BeeperModeEnum.SUCCESS.toInt()), engine.beeps);
        sys.setChargeDisplayMode(true);
        // The clock action runs through the same session, and its value shows up under "clock" in
        // getDeviceDetail.
        new SetSystemClockAction("20240229235959").execute(null);
        JSONObject detail = sys.getDeviceDetail();
        assertEquals("percent", detail.getString("charge_display"));
        assertEquals("20240229235959", detail.getString("clock"));
        // One byte is enough for the install action, which the engine records as the third
        // argument, a colon, then the second.
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.apk");
        Files.write(apk.toPath(), new byte[] {1});
        new InstallAppAction(apk.getPath(), "Main", "demo").execute(null);
        assertEquals(Arrays.asList("demo:Main"), engine.installedApps);

        // Logout clears the MainAction, so readSN then throws.
        sys.deviceServiceLogout();
        assertNull(MainAction.getAction());
        assertThrows(SdkException.class, sys::readSN);
    }

    @Test
    public void stationIdsAreCheckedBySdkAndService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceEngine.install(app, "SN0001", STATION);
        // A seven-digit id and one containing a letter are refused by the SDK itself, by throwing
        // before any callback.
        for (String bad : new String[] {"2024001", "2024000a"}) {
            assertThrows(SdkException.class, () -> sys.deviceServiceLogin(app, null, bad, s -> { }));
        }
        int[] status = {-1};
        // 99999999 passes the SDK's check, but the service refuses it: the callback gets 1 and the
        // action stays LOGOUTED.
        sys.deviceServiceLogin(app, null, "99999999", s -> status[0] = s);
        // status starts at -1 so that waitFor keeps polling until the callback writes a
        // non-negative value.
        assertEquals(1, (int) waitFor(() -> status[0] >= 0 ? status[0] : null));
        assertEquals(MainAction.ServiceStatus.LOGOUTED, MainAction.getAction().getStatus());
        assertThrows(SdkException.class, sys::readSN);
        assertThrows(SdkException.class, () -> sys.beep(BeeperModeEnum.NORMAL));
    }

    @Test
    public void bindWithoutLoginLeavesTheServiceUsable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceEngine.install(app, "SN0002");
        int[] status = {-1};
        // Binding with a valid station reports 0 and leaves the service LOGINED without a separate
        // login call.
        sys.bindDeviceService(app, null, STATION, s -> status[0] = s);
        assertEquals(0, (int) waitFor(() -> status[0] >= 0 ? status[0] : null));
        assertEquals(MainAction.ServiceStatus.LOGINED, MainAction.getAction().getStatus());
        assertEquals("SN0002", sys.readSN());
        // Unbinding clears the MainAction in the same way as logout.
        sys.unBindDeviceService();
        assertNull(MainAction.getAction());
    }

    @Test
    public void deviceAuthenticationAnswersDependOnRandomAndSecret() throws Exception {
        login();
        // AUTHDATA is 64 uppercase hex digits, 32 bytes. It is the same for the same random, and
        // it changes for another random or after resetSystemSecret.
        String first = auth("1234");
        assertTrue(first.matches("[0-9A-F]{64}"));
        assertEquals(first, auth("1234"));
        assertNotEquals(first, auth("1235"));
        sys.resetSystemSecret();
        assertNotEquals(first, auth("1234"));
        // A null random gives a null result rather than an exception.
        Action none = new AuthDeviceAction(null);
        none.execute(null);
        assertNull(none.getRet());
    }

    /**
     * Runs an AuthDeviceAction at once and takes the AUTHDATA entry from its map result.
     */
    private static String auth(String random) throws Exception {
        Action action = new AuthDeviceAction(random);
        action.execute(null);
        return ((Map<String, String>) action.getRet()).get("AUTHDATA");
    }

    @Test
    public void financialCardNumberComesFromTheSwipeOrTheCardOnTheMainThread() throws Exception {
        DeviceEngine engine = login();
        Bundle param = new Bundle();
        param.putLong("timeout", 2000);
        Bundle[] got = new Bundle[1];
        // The listener keeps the bundle only when called on the main looper, so a call from any
        // other thread leaves got[0] null and the wait fails.
        OnFinancialCardNoListener listener = (ret, b) -> got[0] = Looper.myLooper() == Looper.getMainLooper() ? b : null;
        // A bundle without a timeout is refused with -2.
        assertEquals(-2, sys.getFinancialCardNo(listener, new Bundle()));
        assertEquals(0, sys.getFinancialCardNo(listener, param));
        // The card number is the track data before the "=", here 6222020000000001.
        engine.magReader.swipe(null, "6222020000000001=2512", null, true);
        assertEquals("6222020000000001", waitFor(() -> got[0]).getString("cardNo"));
        // Resetting got[0] makes the next waitFor wait for the second result.
        got[0] = null;
        // A classic contactless card placed on reader 7 is reported with entryType "rf".
        engine.readers.get(7).insert(new SimCard.Classic("6222020000000002"));
        sys.getFinancialCardNo(listener, param);
        assertEquals("rf", waitFor(() -> got[0]).getString("entryType"));
    }
}
