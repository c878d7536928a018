/*
 * Calls ImageShareHelper directly against a bare Activity, without the page host. shareTo decodes
 * Base64 into a file under the external cache and starts a per-target intent through the
 * FileProvider. downloadImage fetches from a LoopbackServer and writes into MediaStore. Results
 * appear only after some delay, so the test sleeps and drains the main looper before reading
 * started intents or resolver statements.
 */
package com.jalvelio.webproject.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import standin.server.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageShareHelperTest {
    private final byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // FileProvider keeps its roots in a static cache, and every test has its own storage dirs
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Each round is 20 ms of real time plus a full drain of the main looper; share uses 25 rounds,
     * about 500 ms.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent share(int target) throws Exception {
        ImageShareHelper.shareTo(Base64.encodeToString(picture, Base64.NO_WRAP), activity, target);
        idle(25);
        // Returns null when nothing was started, which the first assertion relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void aBase64PictureGoesToEachTargetThroughTheFileProvider() throws Exception {
        // Before the packages are installed, the WECHAT target starts nothing.
        assertNull(share(ImageShareHelper.ShareTarget.WECHAT));
        install("com.tencent.mm");
        install("com.tencent.mobileqq");

        Intent wechat = share(ImageShareHelper.ShareTarget.WECHAT);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", wechat.getComponent().getClassName());
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI",
                share(ImageShareHelper.ShareTarget.WECHAT_MOMENTS).getComponent().getClassName());
        assertEquals("com.tencent.mobileqq.activity.JumpActivity",
                share(ImageShareHelper.ShareTarget.QQ).getComponent().getClassName());
        // OTHER wraps an ACTION_SEND in a chooser, and the inner intent is read from EXTRA_INTENT.
        Intent chooser = share(ImageShareHelper.ShareTarget.OTHER);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent other = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, other.getAction());
        assertEquals("image/*", other.getType());

        Uri uri = other.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.xfd365.nongshop.download", uri.getAuthority());
        // Four successful shares leave a single file, named as the URI's last segment, so shares
        // do not pile up files in this directory.
        File[] shared = activity.getExternalCacheDir().listFiles();
        assertEquals(1, shared.length);
        assertEquals(uri.getLastPathSegment(), shared[0].getName());
        assertArrayEquals(picture, Files.readAllBytes(shared[0].toPath()));
    }

    @Test
    public void anImageUrlIsSavedToTheGalleryAsJpeg() throws Exception {
        LoopbackServer server = LoopbackServer.start();
        try {
            server.put("http://download.files.example/test/qq.jpg", picture);
            ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
            ByteArrayOutputStream gallery = new ByteArrayOutputStream();
            resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), gallery);

            ImageShareHelper.downloadImage("http://download.files.example/test/qq.jpg", "temp.jpg", "image/jpeg", activity);
            // Waits up to 100 rounds of 20 ms for the update statement, since the IS_PENDING
            // update is the last step checked.
            for (int i = 0; i < 100 && resolver.getUpdateStatements().isEmpty(); i++) idle(1);

            ContentValues inserted = resolver.getInsertStatements().get(0).getContentValues();
            assertEquals("image/jpeg", inserted.getAsString(MediaStore.MediaColumns.MIME_TYPE));
            // The display name must be exactly 17 characters followed by ".jpg", so any change to
            // the length of the generated name fails here.
            assertEquals(".jpg", inserted.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).substring(17));
            // The row is finished by an update that sets IS_PENDING to 0 after the bytes are
            // written.
            assertEquals(Integer.valueOf(0), resolver.getUpdateStatements().get(0).getContentValues()
                    .getAsInteger(MediaStore.MediaColumns.IS_PENDING));
            assertArrayEquals(picture, gallery.toByteArray());
        } finally {
            // Stops the server even when an assertion above fails.
            server.stop();
        }
    }
}
