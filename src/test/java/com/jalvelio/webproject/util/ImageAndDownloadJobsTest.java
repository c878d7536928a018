/*
 * Runs the page's picture sharing and saving, update download, file download and file-input jobs
 * through a launched host. Files and update JSON are served by host.server, which maps URLs to
 * bodies. Outcomes are read from host log lines grouped by prefix, from Robolectric's content
 * resolver and package manager shadows, and from the latest toast.
 */
package com.jalvelio.webproject.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.stream.Collectors;

import standin.device.PhoneApps;
import standin.page.PageHost;
import standin.page.PageShadow;

/** The page's picture sharing and saving, downloads, update package and file input, through the running app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class ImageAndDownloadJobsTest {
    /**
     * URL the update jobs fetch; tests register its JSON body on host.server before calling them.
     */
    private static final String UPDATE = "http://download.appupdate.example/app/update.json";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only byte-for-byte equality with what is saved matters, not whether the bytes decode as an
     * image.
     */
    private final byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    /**
     * NO_WRAP keeps the Base64 text on one line so it fits inside a JavaScript string literal.
     */
    private final String base64 = Base64.encodeToString(picture, Base64.NO_WRAP);
    private final PageHost host = PageHost.launchAgreed();

    @After
    public void tearDown() {
        host.close();
    }

    private List<String> log(String start) {
        return PageHost.log().stream().filter(line -> line.startsWith(start)).collect(Collectors.toList());
    }

    @Test
    public void aPictureIsSharedOnlyToAnInstalledAppAndSavedToTheGallery() throws Exception {
        host.call("sharePicBase64Wx(\"" + base64 + "\")");
        // With no sharing app installed, the share starts no activity.
        assertTrue(log("start>").isEmpty());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installing the package makes the WxQQ variant start its SEND intent at that package's
        // activity.
        shadowOf(app.getPackageManager()).installPackage(qq);
        host.call("sharePicBase64WxQQ(\"" + base64 + "\")");
        assertTrue(log("start>").get(0).startsWith("start> android.intent.action.SEND com.tencent.mobileqq/.activity.JumpActivity"));

        ShadowContentResolver gallery = shadowOf(app.getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The shadow resolver gives the first inserted row id 1, so bytes written to that URI land
        // in this stream.
        gallery.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved);
        host.call("saveToPhoneBase64(\"photo.jpg\", \"" + base64 + "\")");
        ContentValues inserted = gallery.getInsertStatements().get(0).getContentValues();
        assertEquals("image/jpeg", inserted.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertTrue(inserted.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".jpg"));
        assertArrayEquals(picture, saved.toByteArray());
    }

    @Test
    public void theUpdatePackageIsDownloadedAndInstalledAndAFileDownloadedAndOpened() throws Exception {
        host.call("justDownloadApk()");
        // Before any update JSON is registered, the download fails and only a toast is shown.
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());

        host.server.put(UPDATE, "{\"ver\":2,\"verStr\":\"1.1\",\"downloadUrl\":\"http://download.appupdate.example/app/app.apk\"}");
        host.server.put("http://download.appupdate.example/app/app.apk", picture);
        host.call("justDownloadApk()");
        String install = log("start>").get(0);
        // The install intent points at the app's FileProvider authority, with a variable path
        // segment before update.apk.
        assertTrue(install, install.matches("start> android.intent.action.VIEW content://com.xfd365.nongshop.download/\\S+/update.apk"));

        host.server.put("http://download.files.example/a.pdf", picture);
        host.call("downloadFile(\"http://download.files.example/a.pdf\", \"a.pdf\", \"application/pdf\")");
        assertTrue(PageHost.log().contains("service> DownloadServer started"));
        assertTrue(PageHost.log().contains("start> chooser android.intent.action.VIEW content://com.xfd365.nongshop.download/files/Download/a.pdf"));
    }

    @Test
    public void thePagesFileInputGetsAPickedPictureAndNoneWithoutTheCamera() throws Exception {
        host.upload("image/*", false);
        // -1 is the positive dialog button here, and -1 as a result code is RESULT_OK.
        host.pressDialogButton(-1);
        host.result(host.lastRequest(), -1, PhoneApps.photo(app, host.request(host.lastRequest())));
        assertTrue(log("files>").get(0).matches("files> \\[file:.*\\.jpg]"));

        host.upload("image/*", true);
        // The second upload passes true and then denies the permission, so the page callback still
        // fires, with null, and no capture intent is started.
        host.answerPermissions(false);
        assertEquals("请允许摄像头使用", ShadowToast.getTextOfLatestToast());
        assertEquals("files> null", log("files>").get(1));
        assertFalse(log("start>").stream().anyMatch(line -> line.contains("IMAGE_CAPTURE")));
    }
}
