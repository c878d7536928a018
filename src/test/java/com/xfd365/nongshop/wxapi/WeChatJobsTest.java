/*
 * Drives the page's WeChat calls through PageHost and checks two things: the intent each call
 * sends out, and the callback lines the page logs. Each test first shows what happens with WeChat
 * absent. It then installs WeChat with DeviceEvents and replies with "answer" or "cancel", so a
 * call must come before the reply it waits for. Shares are checked by the scene extra on
 * host.lastOutside, pay by the code the page logs, and mini programs and customer service by the
 * last method recorded on PartnerApps.WeChatProvider. PartnerApps.paid is static and outlives a
 * test, so tearDown puts it back.
 */
package com.xfd365.nongshop.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;



import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import standin.page.PageHost;
import standin.page.PageShadow;
import standin.partner.PartnerApps;
import standin.start.DeviceEvents;

/** The page's WeChat jobs: login, shares, mini programs, customer service and pay, answered by the WeChat stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class WeChatJobsTest {
    /**
     * JUnit builds a new instance for every test method, so each test gets its own launched host.
     */
    private final PageHost host = PageHost.launchAgreed();

    @After
    public void tearDown() {
        PartnerApps.paid = false;
        host.close();
    }

    /**
     * Only an exact, whole log line matches, because contains on the collection compares with
     * equals; the login check uses a pattern instead because its code varies.
     */
    private boolean logged(String line) {
        return PageHost.log().contains(line);
    }

    /** The scene the last share asked WeChat for: 0 a chat, 1 the moments. */
    private int sharedScene() {
        // Gives -1 when the last outgoing intent has no scene extra, and throws if nothing has
        // been sent out yet.
        return host.lastOutside.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1);
    }

    @Test
    public void loginAndSharesGoToWeChatAndItsAnswersReachThePage() throws Exception {
        host.call("loginWX()");
        // With WeChat not installed, login sends no intent out at all.
        assertEquals(null, host.lastOutside);
        DeviceEvents.run(host, "install wechat");
        host.call("loginWX()");
        DeviceEvents.run(host, "answer");
        // After the reply, the page must receive a code of exactly 32 lower-case hex digits.
        assertTrue(PageHost.log().stream().anyMatch(line -> line.matches("page> onWxLogin\\(\"[0-9a-f]{32}\"\\)")));

        // Prepares the image URL through a device event before the share uses it.
        DeviceEvents.run(host, "image http://img.example/a.png");
        host.call("wxShareImgToFriends(\"open-1\", \"http://img.example/a.png\", \"t\", \"d\")");
        // The ToFriends variants ask for scene 1, and the ToChat and plain ones for scene 0; the
        // URL shares below are checked the same way.
        assertEquals(1, sharedScene());
        DeviceEvents.run(host, "answer");
        // An answered share logs no failure; only the cancel below does.
        assertFalse(logged("page> onWxShareFail()"));
        host.call("wxShareImgToChat(\"open-1\", \"http://img.example/a.png\", \"t\", \"d\")");
        assertEquals(0, sharedScene());
        DeviceEvents.run(host, "cancel");
        assertTrue(logged("page> onWxShareFail()"));

        host.call("wxShareUrlDown(\"open-1\", \"http://shop.example/1\", \"t\", \"d\", \"http://img.example/a.png\")");
        assertEquals(0, sharedScene());
        host.call("wxShareUrlDownToFriends(\"open-1\", \"http://shop.example/1\", \"t\", \"d\", \"http://img.example/a.png\")");
        assertEquals(1, sharedScene());
        // A blank 40x30 PNG is Base64-encoded and passed inline as the thumbnail, where the other
        // URL shares take an image URL.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        String thumbnail = Base64.getEncoder().encodeToString(png.toByteArray());
        host.call("wxShareUrl(\"open-1\", \"http://shop.example/2\", \"t\", \"d\", \"" + thumbnail + "\")");
        assertEquals("http://shop.example/2", host.lastOutside.getStringExtra("_wxwebpageobject_webpageUrl"));
    }

    @Test
    public void miniProgramsServiceAndPayReachWeChatAndAnEmptyThumbnailIsReported() throws Exception {
        // The order JSON is escaped twice: once as a string inside the page call and once as Java
        // source.
        String order = "wxPay(\"{\\\"appid\\\":\\\"wx1\\\",\\\"partnerid\\\":\\\"p1\\\",\\\"prepayid\\\":\\\"pp1\\\","
                + "\\\"package\\\":\\\"Sign=WXPay\\\",\\\"noncestr\\\":\\\"n\\\",\\\"timestamp\\\":\\\"1\\\",\\\"sign\\\":\\\"s\\\"}\")";
        host.call(order);
        // Without WeChat the page gets -3 at once, with no reply needed.
        assertTrue(logged("page> onWxPayResult(\"-3\")"));
        DeviceEvents.run(host, "install wechat");
        host.call(order);
        DeviceEvents.run(host, "answer");
        // With PartnerApps.paid false the reply carries -2; once it is set true, the same order
        // gives 0.
        assertTrue(logged("page> onWxPayResult(\"-2\")"));
        PartnerApps.paid = true;
        host.call(order);
        DeviceEvents.run(host, "answer");
        assertTrue(logged("page> onWxPayResult(\"0\")"));

        // A zero-byte body served for the thumbnail URL must make the mini program share report
        // sharePicSizeZero.
        host.server.put("http://img.example/empty.png", new byte[0]);
        host.call("wxSendMiniApp(0, \"gh_1\", \"gh_1\", \"pages/a\", \"t\", \"d\", \"http://img.example/empty.png\")");
        assertTrue(logged("page> sharePicSizeZero()"));
        host.call("jumpWxApp(\"gh_1\", \"pages/a\")");
        assertEquals("launchWXMiniprogram", PartnerApps.WeChatProvider.last);
        host.call("wxService()");
        assertEquals("openCustomerServiceChat", PartnerApps.WeChatProvider.last);
        // Customer service also leaves an outgoing intent whose action is MAIN.
        assertEquals("android.intent.action.MAIN", host.lastOutside.getAction());
    }
}
