/*
 * Exercises AppHelper and MasterInterfaceHelper against a MasterControl installed with serial
 * SN0003 before every test. Queries read system information, pay channels, ad paths and login
 * state from it, and it answers printing, payments and updates. Its public fields printed, paid
 * and updates record or steer those answers. Payment tests run callTrans from a live Activity,
 * wait for the pay-screen Intent it starts, then hand that Intent to answerPay and check what the
 * listener or filterTransResult reports. Asynchronous results are awaited with waitFor, whose
 * supplier yields null until the value is there.
 */
package com.dorsaza;

import static com.dorsaza.upos.uservice.DeviceEngine.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;
import android.preference.PreferenceManager;

import com.dorsaza.anypay.service.IOnTransEndListener;
import com.dorsaza.tss.mastercontrol.MasterControl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MasterControl master;

    @Before
    public void setUp() {
        // Reinstalled before each test, so every test works on the master it gets here.
        master = MasterControl.install(app, "SN0003");
    }

    @Test
    public void readsMasterControlInformation() throws Exception {
        JSONObject info = new JSONObject(AppHelper.getBaseSysInfo(app));
        assertEquals("SN0003", info.getString("SN"));
        assertFalse(info.has("Location"));
        assertEquals("现金", new JSONArray(AppHelper.getPayChannels(app)).getJSONObject(2).getString("name"));
        assertEquals("/sdcard/ad/bar", AppHelper.getBarAdPath(app));
        assertEquals("/sdcard/ad/full", getADPathUtil.getFullAdPath(app));
        assertEquals("/sdcard/ad", getADPathUtil.getAdPath(app));
        assertTrue(AppHelper.isAidlSupport(app));
        // Login status carries an operator before doSysLogout and is an empty object after it.
        assertEquals("01", AppHelper.getSysLoginStatus(app).getString("operator"));
        AppHelper.doSysLogout(app);
        assertTrue(AppHelper.getSysLoginStatus(app).isEmpty());

        File receipt = new File(app.getFilesDir(), "receipt.txt");
        // Written as UTF-8 so the non-ASCII receipt text reaches the printer unchanged; printed
        // then lists each text the master printed.
        Files.write(receipt.toPath(), "合计 1.00".getBytes("UTF-8"));
        assertEquals("0", new JSONObject(AppHelper.callSyncPrint(app, receipt.getPath())).getString("resultCode"));
        assertEquals(Arrays.asList("合计 1.00"), master.printed);
        // A path with ".x" appended names no file, so the print call answers with resultCode -1
        // instead of throwing.
        assertEquals("-1", new JSONObject(AppHelper.callSyncPrint(app, receipt.getPath() + ".x")).getString("resultCode"));
        assertEquals("合计 1.00", AppHelper.readFile(receipt.getPath(), null));
        // Reading a directory yields an empty string rather than an exception.
        assertEquals("", AppHelper.readFile(app.getFilesDir().getPath(), null));
        AppHelper.showMessage(app, 3);
        // showMessage sends one broadcast, whose packageName extra names this app, so get(0) is
        // that broadcast.
        Intent badge = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.dorsaza.tss.send_iconmsg", badge.getAction());
        assertEquals(app.getPackageName(), badge.getStringExtra("packageName"));
    }

    @Test
    public void paymentThroughThePayServiceEndsInTheListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> ends = new ArrayList<>();
        IOnTransEndListener listener = new IOnTransEndListener() {
            @Override
            public void onEnd(String result) {
                ends.add(result);
            }
        };
        // An empty transId with null data is rejected at once. The listener already holds the -1
        // result when callTrans returns, so remove(0) does not have to wait.
        AppHelper.callTrans(activity, "bankcard", "", null, listener);
        assertEquals("-1", new JSONObject(ends.remove(0)).getString("resultCode"));

        AppHelper.callTrans(activity, "bankcard", "SALE", new JSONObject().put("appId", "A1").put("amt", "100"), listener);
        // The valid call starts the pay screen asynchronously, and waitFor returns the first
        // started Intent.
        Intent request = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertTrue(request.getBooleanExtra("fromServiceReCall", false));
        // callTrans stores the calling package in the default shared preferences before the pay
        // screen opens.
        assertEquals(app.getPackageName(), PreferenceManager.getDefaultSharedPreferences(app).getString("calling_packageName", null));
        // Setting paid before answering makes the master report success, with trace number 000001.
        master.paid = true;
        master.answerPay(app, request);
        JSONObject result = new JSONObject(waitFor(() -> ends.isEmpty() ? null : ends.get(0)));
        assertEquals("0", result.getString("resultCode"));
        assertEquals("000001", result.getJSONObject("transData").getString("traceNo"));
    }

    @Test
    public void aPayServiceThatDiesMidPaymentEndsInTheListenerOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> ends = new ArrayList<>();
        AppHelper.callTrans(activity, "bankcard", "SALE", new JSONObject().put("appId", "A1").put("amt", "100"),
                new IOnTransEndListener() {
                    @Override
                    public void onEnd(String result) {
                        ends.add(result);
                    }
                });
        waitFor(() -> shadowOf(activity).getNextStartedActivity());
        List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
        // Disconnecting the most recently bound service connection acts as the pay service dying
        // while the pay screen is open. The listener must then get exactly one -3 result.
        bound.get(bound.size() - 1).onServiceDisconnected(null);
        assertEquals(1, ends.size());
        assertEquals("-3", new JSONObject(ends.get(0)).getString("resultCode"));
    }

    @Test
    public void paymentScreenTakesTheManifestAppId() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The three-argument callTrans passes no listener. With no appId in the data, the request
        // carries YOUR_CALLTRANS_APP_ID instead.
        AppHelper.callTrans(activity, "qrpay", "QR_SALE", new JSONObject().put("amt", "5"));
        assertEquals("YOUR_CALLTRANS_APP_ID", new JSONObject(shadowOf(activity).getNextStartedActivity()
                .getStringExtra(AppHelper.TRANS_DATA)).getString("appId"));

        AppHelper.callTrans(activity, "qrpay", "QR_SALE", new JSONObject().put("amt", "5").put("appId", "A1"));
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppHelper.PAY_ACTION, request.getAction());
        // paid is not set in this test, so the master's answer is a failure. filterTransResult
        // turns that answer into a map keyed by the AppHelper constants and keeps QR_SALE as the
        // business id.
        Map<String, String> result = AppHelper.filterTransResult(master.answerPay(app, request));
        assertEquals("QR_SALE", result.get(AppHelper.TRANS_BIZ_ID));
        assertEquals("-1", result.get(AppHelper.RESULT_CODE)); // the card holder did not pay
        AppHelper.callCashBox(activity);
        // callCashBox starts its screen for a result using CASHBOX_REQUEST_CODE, so the answer can
        // be matched to the request.
        assertEquals(AppHelper.CASHBOX_REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void updateReportsItsStartAndEnd() throws Exception {
        List<Integer> states = new ArrayList<>();
        // The listener records only the status. waitFor holds until two states have arrived, which
        // must then be UPDATE_START followed by UPDATE_END, and the master must count one update.
        new MasterInterfaceHelper().update(app, (status, msg) -> states.add(status));
        waitFor(() -> states.size() == 2 ? states : null);
        assertEquals(Arrays.asList(MasterInterfaceHelper.UPDATE_START, MasterInterfaceHelper.UPDATE_END), states);
        assertEquals(1, master.updates);
    }
}
