/*
 * Tests FinanceManager.openFinanceSignActivity from a Robolectric host activity. The callback
 * fails the test on any success and collects errors in call order. One test checks that an https
 * URL starts SignWebActivity, which loads the page with its bridge. The other checks that refused
 * URLs start nothing and report one code each.
 */
package com.icbc.financesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.icbc.financesign.activity.SignWebActivity;
import com.icbc.financesign.bean.SignResultVO;
import com.icbc.financesign.callback.FinanceResultCallBack;
import com.icbc.financesign.webview.NativeWebViewCommonProxy;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FinanceManagerTest {
    private final List<SignResultVO> errors = new ArrayList<>();
    private final FinanceResultCallBack callBack = new FinanceResultCallBack() {
        @Override
        public void onSuccess(SignResultVO result) {
            fail("no success expected");
        }

        @Override
        public void onError(SignResultVO result) {
            errors.add(result);
        }
    };

    @Test
    public void httpsUrlOpensTheSignPageWithItsBridge() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FinanceManager.getInstance().openFinanceSignActivity(host, "https://fsign.bank.example/loan?id=7", callBack);

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(SignWebActivity.class.getName(), started.getComponent().getClassName());
        // SignWebActivity loads only a URL equal to FinanceManager's stored url, so this load also
        // shows that openFinanceSignActivity recorded it.
        Robolectric.buildActivity(SignWebActivity.class, started).setup();
        WebView webView = FinanceManager.getInstance().webView;
        assertEquals("https://fsign.bank.example/loan?id=7", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface(SignWebActivity.JS_INTERFACE_NAME)
                instanceof NativeWebViewCommonProxy);
        assertTrue(errors.isEmpty());

        // another app starting the screen with a page of its own gets nothing loaded
        Robolectric.buildActivity(SignWebActivity.class, new Intent().putExtra("url", "https://other.example/bridge")).setup();
        assertNull(shadowOf(FinanceManager.getInstance().webView).getLastLoadedUrl());
    }

    @Test
    public void otherUrlsAreRefusedWithTheirCodes() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FinanceManager.getInstance().openFinanceSignActivity(host, "ftp://fsign.bank.example/loan", callBack);
        FinanceManager.getInstance().openFinanceSignActivity(host, null, callBack);

        assertNull(shadowOf(host).getNextStartedActivity());
        // Codes come in call order: the ftp URL first, then the null URL.
        assertEquals("88888888", errors.get(0).tranCode);
        assertEquals("77777777", errors.get(1).tranCode);
    }
}
