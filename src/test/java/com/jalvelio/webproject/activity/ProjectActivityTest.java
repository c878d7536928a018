/*
 * Exercises the field project screen end to end. setUp walks from the main screen through the
 * device check screen, names a work directory field1 and keeps its File, and each test then writes
 * into or clears that directory. The soil reader is a scripted UART device, and the location is a
 * simulated GPS fix. The expected record is the JSON the screen shows and also saves beside every
 * soil file and photo. tearDown releases the SoilChecker singleton before closing the host, so its
 * state does not reach the next test.
 */
package com.jalvelio.webproject.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.TextView;

import com.jalvelio.webproject.util.FilePaths;
import com.jalvelio.webproject.util.serial.SoilChecker;
import com.xfd365.nongshop.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import standin.device.PhoneApps;
import standin.page.PageHost;
import standin.page.PageShadow;
import standin.usb.ScriptedUartDevice;

/** The field project screen (opened from the device check screen): work directory, location, soil reading, photo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class ProjectActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PageHost host = PageHost.launchAgreed();
    private File workDir;

    @Before
    public void setUp() throws Exception {
        // The camera app is installed before any screen opens, so the take-picture step later has
        // an app to send its capture request to.
        PhoneApps.installCamera();
        host.click("button_test_read");
        host.click("btn_pro");
        assertTrue(host.current() instanceof ProjectActivity);
        host.click("btn_set_dir");
        host.type("field1");
        // -1 is DialogInterface.BUTTON_POSITIVE and confirms the typed name.
        host.pressDialogButton(-1);
        // The screen must create the named directory under FilePaths.baseDir. The first test
        // checks that it exists.
        workDir = new File(FilePaths.baseDir, "field1");
    }

    @After
    public void tearDown() {
        SoilChecker.INSTANCE.release();
        host.close();
    }

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    @Test
    public void aSoilReadingAndAPhotoAreSavedWithTheirLocationAndTheDirectoryCleared() throws Exception {
        assertEquals("工作目录：field1", text(R.id.text_dir));
        assertTrue(workDir.isDirectory());
        host.click("btn_commit_usb");
        // Committing before any reading finds no result and must write nothing.
        assertEquals("未找到检测结果", ShadowToast.getTextOfLatestToast());

        host.click("btn_start_loc");
        // from Android 11 the platform refuses background location asked with the foreground one
        assertFalse(Arrays.asList(shadowOf(host.current()).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION));
        host.answerPermissions(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(36.65);
        fix.setLongitude(117.12);
        fix.setTime(1700000000000L);
        // The record's time comes from setTime, 1700000000000, as the expected JSON shows. The
        // coordinates become lat and lon.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        host.settle();
        String record = "{\"lat\":36.65,\"lon\":117.12,\"time\":1700000000000}";
        assertEquals(record, text(R.id.text_loc));

        // Plugs in the scripted device before the start button, so the soil reader finds it when
        // reading begins.
        ScriptedUartDevice.plugIn(app, 0x55D4, true);
        host.click("btn_start_usb");
        // Waits up to 500 rounds of 10 ms for the soil text to fill, settling the host each round.
        for (int i = 0; i < 500 && text(R.id.text_soil).isEmpty(); i++) {
            Thread.sleep(10);
            host.settle();
        }
        host.click("btn_commit_usb");
        // The record beside a soil file is its name plus .txt. If the file is soil_x.txt, its
        // record soil_x.txt.txt also starts with soil_, so names ending .txt.txt are dropped to
        // count just the reading.
        File[] soil = workDir.listFiles((dir, name) -> name.startsWith("soil_") && !name.endsWith(".txt.txt"));
        assertEquals(1, soil.length);
        // The saved reading must contain the value 6.5, and its record file must hold the same
        // location JSON.
        assertTrue(new String(java.nio.file.Files.readAllBytes(soil[0].toPath()), "UTF-8").contains("6.5"));
        assertEquals(record, new String(java.nio.file.Files.readAllBytes(new File(soil[0] + ".txt").toPath()), "UTF-8"));

        host.click("btn_take_pic");
        host.answerPermissions(true);
        host.result(101, Activity.RESULT_OK, PhoneApps.photo(app, host.request(101)));
        assertEquals("拍摄完毕", ShadowToast.getTextOfLatestToast());
        File[] photos = workDir.listFiles((dir, name) -> name.startsWith("img_") && name.endsWith(".jpg"));
        assertEquals(1, photos.length);
        // 0xff 0xd8 are the JPEG start-of-image bytes, so the photo must be a real JPEG and not an
        // empty file.
        assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xd8}, Arrays.copyOf(java.nio.file.Files.readAllBytes(photos[0].toPath()), 2));
        assertEquals(record, new String(java.nio.file.Files.readAllBytes(new File(photos[0] + ".txt").toPath()), "UTF-8"));

        host.click("btn_clear_dir");
        host.pressDialogButton(-1);
        assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
        // Clearing empties the directory but keeps it, since list() still returns an array, here
        // of length 0.
        assertEquals(0, workDir.list().length);
    }

    @Test
    public void aRefusedLocationOrCameraOrACancelledPhotoSavesNothing() throws Exception {
        host.click("btn_start_loc");
        host.answerPermissions(false);
        assertEquals("请允许定位权限", ShadowToast.getTextOfLatestToast());
        host.click("btn_take_pic");
        host.answerPermissions(false);
        assertEquals("请允许摄像头权限", ShadowToast.getTextOfLatestToast());
        host.click("btn_take_pic");
        host.answerPermissions(true);
        // The permission is granted but the capture is cancelled, so only the failure toast
        // appears.
        host.result(101, Activity.RESULT_CANCELED, null);
        assertEquals("拍摄失败", ShadowToast.getTextOfLatestToast());
        // None of the refusals or the cancel may leave a file in the work directory.
        assertEquals(0, workDir.list().length);
    }
}
