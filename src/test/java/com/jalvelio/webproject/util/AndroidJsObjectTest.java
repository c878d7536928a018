/*
 * Drives the page's JavaScript bridge in a launched host by evaluating call strings, then checks
 * the returned value, Android framework state, or lines the host appends to its shared log. Each
 * test launches a fresh host in setUp and closes it in tearDown. IS_USER_AGREE is stored as true
 * before launch so the app starts in its agreed state. Side effects that only show up in the log
 * are checked through logged, which looks for an exact line anywhere in the log.
 */
package com.jalvelio.webproject.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Vibrator;

import org.robolectric.RuntimeEnvironment;

import com.evdetra.core.prefs.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import standin.page.PageHost;
import standin.page.PageShadow;

/** The page's storage, system and update jobs through the bridge of the running app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class AndroidJsObjectTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PageHost host;

    @Before
    public void setUp() {
        // The default handler is static and process-wide, so this drops any handler left over from
        // earlier code before the next launch.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // This must come before launch, because the host reads app state while it starts.
        PrefsUtil.put(app, "IS_USER_AGREE", true);
        host = new PageHost();
        host.launch();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Matches whole lines only, not prefixes, so the expected text must be exact, down to quotes
     * and spaces.
     */
    private boolean logged(String line) {
        return PageHost.log().contains(line);
    }

    @Test
    public void storageKeepsValuesUntilDeletedOrCleared() throws Exception {
        host.call("save(\"city\", \"济南\")");
        assertEquals("济南", host.call("load(\"city\")"));
        host.call("del(\"city\")");
        // A deleted key reads back as null here, but the map store below answers an empty string
        // after mapClear, so the two stores report a missing key differently.
        assertEquals(null, host.call("load(\"city\")"));
        host.call("mapPut(\"a\", \"1\")");
        assertEquals("1", host.call("mapGet(\"a\")"));
        host.call("mapClear()");
        assertEquals("", host.call("mapGet(\"a\")"));
        host.call("clipSave(\"copied\")");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void cacheSizeCountsBothCachesAndCleanCacheLoadsTheClearPage() throws Exception {
        // 3072 bytes is 3 × 1024, so the bound of 3.0 holds when the size is counted in units of
        // 1024 bytes; ">=" leaves room for anything else already in the caches.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "a.bin"))) {
            out.write(new byte[3072]);
        }
        float before = (Float) host.call("cacheSize()");
        assertTrue(before >= 3.0f);
        host.call("cleanCache()");
        // cleanCache is checked only through the page load it triggers, not through the removal of
        // files.
        assertTrue(logged("load> file:///android_asset/clear.html"));
    }

    @Test
    public void systemJobsOpenSettingsSmsAndBrowser() throws Exception {
        host.call("openSetApp()");
        host.call("sendSms(\"10086\", \"hi\")");
        host.call("browserUrl(\"https://example.org/\")");
        List<String> log = PageHost.log();
        assertTrue(log.contains("start> android.settings.APPLICATION_DETAILS_SETTINGS package:com.xfd365.nongshop"));
        assertTrue(log.contains("start> chooser android.intent.action.SENDTO smsto:10086 sms_body=hi"));
        assertTrue(log.contains("start> chooser android.intent.action.VIEW https://example.org/"));
    }

    @Test
    public void screenJobsTurnColourVibrateAndAnswerVersionAndPermissions() throws Exception {
        // Captured before any call so closeWindow's effect is read on this same instance at the
        // end.
        Activity activity = host.current();
        host.call("screenLandscape()");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        host.call("screenPortrait()");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        host.call("barColor(\"#2E7D32\")");
        assertEquals(Color.parseColor("#2E7D32"), activity.getWindow().getStatusBarColor());
        host.call("vibrate()");
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        host.call("ver()");
        // ver returns nothing useful; the version code and name reach the page through the onVer
        // callback.
        assertTrue(logged("page> onVer(\"1\",\"1.0\")"));
        assertFalse((Boolean) host.call("androidPermission(\"android.permission.CAMERA\")"));
        // Granting between the two identical calls makes the same check answer false and then
        // true.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue((Boolean) host.call("androidPermission(\"android.permission.CAMERA\")"));
        host.call("closeWindow()");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checkUpdateShowsTheUpdateDialogOrSaysNoneIsNeeded() throws Exception {
        String url = "http://download.appupdate.example/app/update.json";
        // A ver of 1 gives the no-update dialog and a ver of 2 at the same URL gives the
        // new-version dialog, matching version code "1" reported by onVer.
        host.server.put(url, "{\"ver\":1,\"verStr\":\"1.0\",\"downloadUrl\":\"\",\"updateMessage\":\"\"}");
        host.call("checkUpdate()");
        assertTrue(logged("dialog> 提示 | 已是最新版本"));
        host.server.put(url, "{\"ver\":2,\"verStr\":\"1.1\",\"downloadUrl\":\"http://download.appupdate.example/app/app.apk\",\"updateMessage\":\"new\"}");
        host.call("checkUpdate()");
        assertTrue(logged("dialog> 发现新版本 | 有新的版本可以安装，是否现在更新？"));
    }

    @Test
    public void localUrlOpensTheOfflineAppWhoseIndexIsTheWebHome() throws Exception {
        // webHome stays null until localUrl has run.
        assertEquals(null, host.call("webHome()"));
        host.call("localUrl(\"#/orders\")");
        String home = (String) host.call("webHome()");
        assertTrue(home, home.startsWith("file://") && home.endsWith("/index.html"));
        // The fragment passed to localUrl is appended to the home URL as is.
        assertTrue(logged("load> " + home + "#/orders"));
    }
}
