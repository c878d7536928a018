/*
 * Calls the page's payment functions through PageHost and checks what the page hears back, which
 * outside app was started and which toast was shown. DeviceEvents scripts the outside apps through
 * install, return and answer events. PartnerApps.paid and PayTask's test status decide the result.
 * Both are static, so tearDown puts them back to unpaid, "6001", before the next test.
 */
package com.jalvelio.webproject.util.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.page.PageHost;
import standin.page.PageShadow;
import standin.partner.PartnerApps;
import standin.start.DeviceEvents;

/** The page's payments in partner apps and the bank's e-signing; each answers unpaid unless the test pays. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class PayJobsTest {
    private final PageHost host = PageHost.launchAgreed();

    @After
    public void tearDown() {
        PartnerApps.paid = false;
        PayTask.setResultStatusForTest("6001");
        host.close();
    }

    private boolean logged(String line) {
        return PageHost.log().contains(line);
    }

    @Test
    public void partnerAppsAnswerThePaymentToThePageOrTheMissingAppIsNamed() throws Exception {
        // aliPay hands the page the SDK's result status unchanged: "6001" by default and "9000"
        // once set.
        host.call("aliPay(\"app_id=1&sign=x\")");
        assertTrue(logged("page> onAliPayResult(\"6001\")"));
        PayTask.setResultStatusForTest("9000");
        host.call("aliPay(\"app_id=1&sign=x\")");
        assertTrue(logged("page> onAliPayResult(\"9000\")"));

        // Without the app installed, a toast names it. Once it is installed, the QR link is
        // carried in the launched URI, and returning without paying tells the page "false".
        host.call("nongAliPay(\"http://qr.example/1\")");
        assertTrue(logged("toast> 请安装支付宝应用"));
        DeviceEvents.run(host, "install alipay");
        host.call("nongAliPay(\"http://qr.example/1\")");
        assertEquals("alipays://platformapi/startapp?saId=10000007&qrcode=http://qr.example/1", host.lastOutside.getDataString());
        DeviceEvents.run(host, "return");
        assertTrue(logged("page> onPayResult(\"nongAli\",\"false\")"));

        // The order JSON reaches the bank app unchanged in the "tokenID" extra, and an answer
        // without payment is reported as "cancel".
        host.call("nongPay(\"{\\\"orderNo\\\":\\\"1\\\"}\")");
        assertTrue(logged("toast> 请安装农业银行应用！"));
        DeviceEvents.run(host, "install abc");
        host.call("nongPay(\"{\\\"orderNo\\\":\\\"1\\\"}\")");
        assertEquals("{\"orderNo\":\"1\"}", host.lastOutside.getStringExtra("tokenID"));
        DeviceEvents.run(host, "answer");
        assertTrue(logged("page> onNongPayResult(\"cancel\")"));

        host.call("unionPay(\"tn-1\")");
        DeviceEvents.run(host, "answer");
        assertTrue(logged("page> onUnionPayResult(\"cancel\")"));
        // With paid set, the answer is "success" and UnionPayHolder keeps the paid flag.
        PartnerApps.paid = true;
        host.call("unionPay(\"tn-2\")");
        DeviceEvents.run(host, "answer");
        assertTrue(logged("page> onUnionPayResult(\"success\")"));
        assertTrue(UnionPayHolder.instance.payInfo.paid);
    }

    @Test
    public void bankSigningOpensTheBankPageAndItsEndReachesThePage() throws Exception {
        // The ftp URL is refused at once with an error code and message, and nothing is opened.
        // The http one opens SignWebActivity and loads it, and closeLoanPage with status "1"
        // returns to MainActivity and reports success.
        host.call("icbcBankUrl(\"ftp://bank.example/sign\")");
        assertTrue(logged("page> onIcbcBankResult(\"88888888_URL不合法\")"));
        host.call("icbcBankUrl(\"http://bank.example/sign\")");
        assertEquals("SignWebActivity", host.current().getClass().getSimpleName());
        assertTrue(logged("load> http://bank.example/sign"));
        host.call("closeLoanPage(\"{\\\"status\\\":\\\"1\\\"}\")");
        assertEquals("MainActivity", host.current().getClass().getSimpleName());
        assertTrue(logged("page> onIcbcBankResult(\"00000001_贷款申请受理成功\")"));
    }
}
