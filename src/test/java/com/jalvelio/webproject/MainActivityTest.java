/*
 * Checks the consent gate, the splash and the back key of the main page, driving MainActivity
 * through PageHost and reading its shared log of page loads, bridge calls and server requests.
 * Tests that skip the consent dialog write IS_USER_AGREE before launch, so the app goes straight
 * to the page.
 */
package com.jalvelio.webproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.evdetra.core.prefs.PrefsUtil;
import com.jalvelio.webproject.activity.UserAgreeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.page.PageHost;
import standin.page.PageShadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class MainActivityTest {
    private PageHost host;

    @Before
    public void setUp() {
        // Clears any default uncaught-exception handler an earlier test left in place, so it does
        // not carry into this one.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // The host is created but not launched here, which lets each test write prefs before
        // calling launch.
        host = new PageHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void consentGivenOpensThePageWithTheBridge() {
        host.launch();
        assertTrue(host.current() instanceof UserAgreeActivity);
        // Accepting must store consent, load the mobile address, call onAndroid on the page and
        // set up Constants.wxApi.
        host.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.current() instanceof MainActivity);
        assertTrue(PrefsUtil.getBoolean(RuntimeEnvironment.getApplication(), "IS_USER_AGREE"));
        assertTrue(PageHost.log().contains("load> http://app.example/mobile"));
        assertTrue(PageHost.log().contains("page> onAndroid()"));
        assertNotNull(Constants.wxApi);
    }

    @Test
    public void consentRefusedClosesTheAppWithoutThePage() {
        host.launch();
        // Refusing finishes the app, so no screen is current afterwards.
        host.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertNull(host.current());
        assertFalse(PrefsUtil.getBoolean(RuntimeEnvironment.getApplication(), "IS_USER_AGREE"));
        assertFalse(PageHost.log().contains("page> onAndroid()"));
        // nothing is fetched (no update check) before the user agreed
        assertFalse(PageHost.log().stream().anyMatch(line -> line.startsWith("server> ")));
    }

    @Test
    public void splashStaysUntilThePageSaysItIsReady() throws Exception {
        PrefsUtil.put(RuntimeEnvironment.getApplication(), "IS_USER_AGREE", true);
        host.launch();
        View splash = host.current().findViewById(com.xfd365.nongshop.R.id.imageSplash);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // The splash must stay visible until the page itself calls launchMain through the bridge.
        host.call("launchMain()");
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void backKeyGoesToThePageWhenItHandlesBackAndEndsTheAppAtHome() throws Exception {
        PrefsUtil.put(RuntimeEnvironment.getApplication(), "IS_USER_AGREE", true);
        host.launch();
        // With handleBack(true) the page takes the back key: the log gets leftBack and the app
        // stays. After handleBack(false), the same key ends the app.
        host.call("handleBack(true)");
        host.back();
        assertTrue(PageHost.log().contains("page> leftBack()"));
        assertNotNull(host.current());
        host.call("handleBack(false)");
        host.back();
        assertNull(host.current());
    }

    @Test
    public void backKeyOnAnInnerPageGoesBackAPage() throws Exception {
        PrefsUtil.put(RuntimeEnvironment.getApplication(), "IS_USER_AGREE", true);
        host.launch();
        host.go("http://app.example/mobile/#/order/42");
        host.back();
        assertNotNull(host.current());
        // Going back from the inner route loads the base address again, so it appears twice: once
        // at launch and once for the back.
        assertEquals(2, PageHost.log().stream().filter("load> http://app.example/mobile"::equals).count());
    }
}
