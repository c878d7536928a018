/*
 * Checks the bridge between the sign page and native code. It covers prompt-based calls through
 * the WebChromeClient and direct calls on NativeWebViewCommonProxy. It also covers the version
 * flag answered by a javascript URL and the deep links built to start the mobile bank or messenger
 * app. Every result reaching FinanceManager's callback is recorded as "ok code" or "error code",
 * so order and codes compare as one list.
 */
package com.icbc.financesign.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.icbc.financesign.FinanceManager;
import com.icbc.financesign.application.FinanceApplication;
import com.icbc.financesign.activity.SignWebActivity;
import com.icbc.financesign.bean.SignResultVO;
import com.icbc.financesign.callback.FinanceResultCallBack;
import com.icbc.standin.BankApps;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeWebViewCommonProxyTest {
    private static final String PAGE = "https://fsign.bank.example/loan";
    private final List<String> results = new ArrayList<>();
    private SignWebActivity page;
    private WebView webView;
    private NativeWebViewCommonProxy proxy;

    @Before
    public void openSignPage() {
        // Package name and app id are set before the page opens because the deep links below carry
        // them.
        FinanceApplication.getInstance().setmAppPackageName("com.example.shop");
        FinanceApplication.getInstance().setAppId("APP01");
        FinanceManager.getInstance().setCallBack(new FinanceResultCallBack() {
            @Override
            public void onSuccess(SignResultVO result) {
                results.add("ok " + result.tranCode);
            }

            @Override
            public void onError(SignResultVO result) {
                results.add("error " + result.tranCode);
            }
        });
        page = Robolectric.buildActivity(SignWebActivity.class, new Intent().putExtra("url", PAGE)).setup().get();
        webView = FinanceManager.getInstance().webView;
        proxy = (NativeWebViewCommonProxy) shadowOf(webView).getJavascriptInterface(SignWebActivity.JS_INTERFACE_NAME);
    }

    @Test
    public void closeLoanPageByPromptReportsSuccessAndClosesThePage() {
        String[] answer = new String[1];
        // The receiver keeps the value the prompt was confirmed with, as text the page would get
        // back.
        JsPromptResult result = new JsPromptResult(r -> answer[0] = String.valueOf(r.getResult()));

        // A true return means the prompt was handled natively; the message names the method and
        // the default value carries its JSON argument.
        assertTrue(shadowOf(webView).getWebChromeClient()
                .onJsPrompt(webView, PAGE, "closeLoanPage", "{\"status\":\"1\"}", result));

        // Status "1" becomes a success with code 00000001, and the page closes.
        assertEquals(List.of("ok 00000001"), results);
        assertTrue(page.isFinishing());
        assertEquals("true", answer[0]);
    }

    @Test
    public void closeLoanProtocolPageTakesABareStatusAndReportsTheCancel() {
        // The protocol page takes its status as bare text rather than JSON; "4" is reported as an
        // error with code 00000006.
        proxy.closeLoanProtocolPage("4");

        assertEquals(List.of("error 00000006"), results);
        assertTrue(page.isFinishing());
    }

    @Test
    public void versionFlagIsAnsweredIntoThePage() {
        proxy.getSignSDKVersionFlag();
        // The answer is posted to the main looper, which must be idled before the URL is checked.
        ShadowLooper.idleMainLooper();

        assertEquals("javascript:callBackSignSDKVersionFlag('1')", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void loanDigitalSignWapStartsTheMobileBankApp() throws Exception {
        BankApps.install(page, BankApps.MOBILE_BANK, BankApps.MOBILE_BANK_SCHEME);
        // With activity checks on, starting an intent that nothing resolves fails, so the link
        // must match the installed app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        proxy.loanDigitalSignWap("{\"menuId\":\"loan01\",\"token\":\"T9\"}");

        // The inject params are the call's token, channel 0, and the package and app id set above,
        // joined as a query and Base64 encoded with DEFAULT flags.
        String inject = Base64.encodeToString("token=T9&channel=0&appIdentifier=com.example.shop&appId=APP01".getBytes(),
                Base64.DEFAULT);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals("com.icbc.androidclient://startType=PORTALINJECT&menuId=loan01&injectParams=" + inject,
                started.getDataString());
        assertEquals(BankApps.MOBILE_BANK, page.getPackageManager().resolveActivity(started, 0).activityInfo.packageName);
    }

    @Test
    public void loanDigitalSignAsksToInstallTheMessengerWhenItIsMissing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Without the messenger installed only a toast is shown and isFace stays false.
        proxy.loanDigitalSign("https://fsign.bank.example/face?id=3");
        assertEquals("请先安装融联客户端！", ShadowToast.getTextOfLatestToast());
        assertFalse(FinanceManager.getInstance().isFace);

        BankApps.install(page, BankApps.MESSENGER, BankApps.MESSENGER_SCHEME);
        proxy.loanDigitalSign("https://fsign.bank.example/face?id=3");
        // Once installed, the app package is appended as jftCustName and the whole page URL is
        // URL-encoded into pushUrl; isFace then turns true.
        String pushUrl = URLEncoder.encode("https://fsign.bank.example/face?id=3&jftCustName=com.example.shop", "UTF-8");
        assertEquals("com.icbc.im://type=NATIVE&pushMessageType=Url&pushUrl=" + pushUrl,
                shadowOf(page).getNextStartedActivity().getDataString());
        assertTrue(FinanceManager.getInstance().isFace);
    }
}
