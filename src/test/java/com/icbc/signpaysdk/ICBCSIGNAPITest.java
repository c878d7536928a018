/*
 * Covers personSign. The page hands over a signed order, which is first checked with the server
 * named by urlListMain and then turned into a B2CINJECT deep link for the mobile bank app. The
 * app's replies come back as new intents to SignWebActivity and reach the page as personSignNotify
 * calls. An order with an empty sign is refused with a toast, and a missing bank app gives an
 * install hint instead of a start.
 */
package com.icbc.signpaysdk;

import static com.icbc.financesign.Looping.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.icbc.financesign.FinanceManager;
import com.icbc.financesign.activity.SignWebActivity;
import com.icbc.financesign.webview.NativeWebViewCommonProxy;
import com.icbc.standin.BankApps;
import com.icbc.standin.BankServer;

import java.net.URLEncoder;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ICBCSIGNAPITest {
    private static final String PAGE = "https://fsign.bank.example/loan";
    /**
     * biz_content travels inside the order as a JSON string, which is why order quotes it.
     */
    private static final String BIZ = "{\"contract_no\":\"C42\"}";
    private BankServer server;
    private ActivityController<SignWebActivity> controller;
    private WebView webView;
    private NativeWebViewCommonProxy proxy;

    @Before
    public void openSignPage() throws Exception {
        server = new BankServer();
        controller = Robolectric.buildActivity(SignWebActivity.class, new Intent().putExtra("url", PAGE)).setup();
        webView = FinanceManager.getInstance().webView;
        proxy = (NativeWebViewCommonProxy) shadowOf(webView).getJavascriptInterface(SignWebActivity.JS_INTERFACE_NAME);
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * Builds the order JSON with the given sign; urlListMain points at the local server's merchant
     * path, so the verify request appears in server.received.
     */
    private String order(String sign) {
        return "{\"app_id\":\"APP01\",\"msg_id\":\"M1\",\"charset\":\"UTF-8\",\"format\":\"json\",\"sign_type\":\"RSA2\","
                + "\"sign\":\"" + sign + "\",\"timestamp\":\"2024-01-02 03:04:05\",\"biz_content\":" + JSONObject.quote(BIZ)
                + ",\"urlListMain\":\"" + server.url() + BankServer.MERCHANT_PATH + "\"}";
    }

    @Test
    public void personSignStartsTheBankAppAndItsRepliesReachThePage() throws Exception {
        BankApps.install(controller.get(), BankApps.MOBILE_BANK, BankApps.MOBILE_BANK_SCHEME);
        proxy.personSign(order("SIG"));

        // The first request carries the verify interface name and the biz_content text unchanged.
        BankServer.Request asked = server.received.poll(10, TimeUnit.SECONDS);
        assertEquals("ICBC_WAPB_VERIFYSIGN", asked.fields.get("interfaceName"));
        assertEquals(BIZ, asked.fields.get("biz_content"));
        Intent[] started = new Intent[1];
        // The array lets the lambda keep the intent it pulled, since getNextStartedActivity takes
        // it off the queue.
        idleUntil("the bank app started", () -> (started[0] = shadowOf(controller.get()).getNextStartedActivity()) != null);
        // The link carries biz_content as Base64 of the raw JSON, which is then URL-encoded.
        String tranData = Base64.getEncoder().encodeToString(BIZ.getBytes("UTF-8"));
        String link = started[0].getDataString();
        assertTrue(link, link.startsWith("com.icbc.androidclient://startType=B2CINJECT&startB2CParams="));
        assertTrue(link, link.contains("biz_content=" + URLEncoder.encode(tranData, "UTF-8")));
        // The link's sign is BankServer's digest of that Base64 text followed by the app id.
        assertTrue(link, link.contains("sign=" + BankServer.digest((tranData + "APP01").getBytes("UTF-8"))));
        assertTrue(link, link.endsWith("|startB2CType=normal|merchantPackageName=" + controller.get().getPackageName()));

        // An onResp reply with tranCode "1" reaches the page as status "21".
        controller.newIntent(new Intent().putExtra("type", "onResp").putExtra("tranCode", "1")
                .putExtra("tranMsg", "ok").putExtra("orderNo", "M1"));
        assertEquals("javascript:personSignNotify('{\"status\":\"21\"}')", shadowOf(webView).getLastLoadedUrl());
        // An onErr reply passes its errorType through as the status.
        controller.newIntent(new Intent().putExtra("type", "onErr").putExtra("errorType", "3"));
        assertEquals("javascript:personSignNotify('{\"status\":\"3\"}')", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void orderWithoutSignatureIsNotSent() throws Exception {
        // An empty sign stops the order before any request or app start.
        proxy.personSign(order(""));

        idleUntil("the order refused", () -> "订单数据不完整".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.received.poll());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void missingBankAppIsReportedInsteadOfStarted() throws Exception {
        proxy.personSign(order("SIG"));

        // The verify request still goes out, but without the bank app only the install hint
        // follows.
        assertEquals(BankServer.MERCHANT_PATH, server.received.poll(10, TimeUnit.SECONDS).path);
        idleUntil("the install hint", () -> "请您前往应用市场下载中国工商银行APP".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
