/*
 * Drives the debug screens from a main screen launched with consent already given, clicking
 * buttons by their id names and checking what each screen shows: toasts, view text, log lines,
 * camera state and printer bytes. Each test starts on the main screen, and tearDown closes the
 * host so no screen from one test is left open in the next. The second test enables Bluetooth,
 * bonds one device and installs an SppPrinter before it clicks, then polls with awaitText because
 * the status text changes only after work the host must be settled for.
 */
package com.jalvelio.webproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.jalvelio.webproject.activity.BtDeviceActivity;
import com.jalvelio.webproject.activity.FaceActivity;
import com.jalvelio.webproject.activity.ProjectActivity;
import com.jalvelio.webproject.activity.TestReadActivity;
import com.jalvelio.webproject.activity.VideoTakeActivity;
import com.jalvelio.webproject.util.UuidProvider;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Mode;
import com.xfd365.nongshop.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;

import standin.bluetooth.SppPrinter;
import standin.device.PhoneApps;
import standin.page.PageHost;
import standin.page.PageShadow;
import standin.start.DeviceEvents;

/** The debug screens opened from the main screen's hidden buttons: each button runs the job it names. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageShadow.class, SppPrinter.Device.class})
public class DebugScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // JUnit builds a new instance for each test method, so every test launches its own main screen
    // through this initializer.
    private final PageHost host = PageHost.launchAgreed();

    @After
    public void tearDown() {
        host.close();
    }

    // Looks the id up on whatever screen is current when called, so after a click it finds the
    // view on the screen that click opened.
    private TextView text(int id) {
        return host.current().findViewById(id);
    }

    @Test
    public void theTestPanelRunsItsScreens() throws Exception {
        host.click("imageView_test");
        assertTrue(host.current() instanceof TestActivity);
        host.click("button_test_uuid");
        assertEquals(UuidProvider.INSTANCE.getUuid(app), ShadowToast.getTextOfLatestToast());

        host.click("button_test_onewater");
        host.click("imageView_pic");
        // host.request(2004) gives the intent the screen sent under request code 2004, and
        // PhoneApps.photo builds the picture reply delivered back under the same code.
        host.result(2004, Activity.RESULT_OK, PhoneApps.photo(app, host.request(2004)));
        // The confirm button is found by its label, not an id. After confirming, the test screen
        // must be on top again and show the picked picture.
        host.click("确定");
        assertTrue(host.current() instanceof TestActivity);
        assertNotNull(((ImageView) host.current().findViewById(R.id.imageView_pic)).getDrawable());

        // this screen asks for no permission: the camera answers with the one the user gave before
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        host.click("button_test_qrcode2");
        QRCodeReaderView reader = host.current().findViewById(R.id.qrdecoderview);
        // The camera is read by reflection so the test can check that a preview runs now and that
        // the same camera is released after leaving the screen.
        Camera camera = ReflectionHelpers.getField(reader, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        // The scanned code carries a space and text after it, so the log check proves the whole
        // text reaches the screen, not just the address.
        DeviceEvents.run(host, "camera http://app.example/item/42 产品");
        assertTrue(ShadowLog.getLogsForTag("Zlog").stream().anyMatch(log -> log.msg.contains("qrCode:http://app.example/item/42 产品")));
        host.back();
        assertTrue(shadowOf(camera).isReleased());

        host.click("button_test_video");
        assertTrue(host.current() instanceof VideoTakeActivity);
        assertEquals(Mode.VIDEO, ((CameraView) host.current().findViewById(R.id.cameraView)).getMode());
        assertEquals("开始录制", text(R.id.button_video).getText().toString());
        // Permission is granted before the first record click, so the label switching to the stop
        // text shows that recording really started.
        host.answerPermissions(true);
        host.click("button_video");
        assertEquals("停止录制", text(R.id.button_video).getText().toString());
        // Lets 2000 ms of recording pass before the second click stops it. The stop toast must
        // name v.mp4 in the app's external cache dir.
        host.waitFor(2000);
        host.click("button_video");
        File video = new File(app.getExternalCacheDir(), "v.mp4");
        assertEquals("filePath:" + video.getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals("开始录制", text(R.id.button_video).getText().toString());
        host.back();

        host.click("button_test_face");
        assertTrue(host.current() instanceof FaceActivity);
        // Opened with no input, the face screen only reports empty parameters by toast.
        assertEquals("输入参数为空！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDeviceCheckScreenPrintsOnThePickedPrinterAndOpensTheFieldProject() throws Exception {
        host.click("button_test_read");
        assertTrue(host.current() instanceof TestReadActivity);
        host.click("button_start_nfc");
        assertEquals("不支持nfc设备", text(R.id.textView).getText().toString());
        host.click("btn_device");
        // With Bluetooth off, this button only toasts. The block below turns the adapter on, bonds
        // one device and sets a printer, so the same button opens the device list.
        assertEquals("请打开蓝牙", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        SppPrinter printer = new SppPrinter();
        SppPrinter.current = printer;
        host.click("btn_device");
        assertTrue(host.current() instanceof BtDeviceActivity);
        // The device list is the first child of the content view. Clicking row 0 picks the only
        // bonded device and returns to the device check screen.
        ListView list = (ListView) ((android.view.ViewGroup) host.current().findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, 0, 0);
        host.settle();
        assertTrue(host.current() instanceof TestReadActivity);
        awaitText(R.id.textView, "conn:");

        host.click("btn_print");
        // awaitJob(1, 5000) waits up to 5000 ms for the first print job. Its bytes are decoded as
        // GBK, and the test text must be found in them.
        assertTrue(new String(printer.awaitJob(1, 5000), "GBK").contains("打印测试"));
        awaitText(R.id.textView, "print:1");

        host.click("btn_pro");
        assertTrue(host.current() instanceof ProjectActivity);
    }

    // Polls at most 500 times with 10 ms sleeps, about 5 s, settling the host each round so posted
    // work runs. The final assert reports the actual text if the prefix never appears.
    private void awaitText(int id, String start) throws InterruptedException {
        for (int i = 0; i < 500 && !text(id).getText().toString().startsWith(start); i++) {
            Thread.sleep(10);
            host.settle();
        }
        assertTrue(text(id).getText().toString(), text(id).getText().toString().startsWith(start));
    }
}
