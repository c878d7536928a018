/*
 * Drives the page's photo requests through CaptureActivity with simulated device apps. A gallery
 * pick or shutter shot is optionally cropped and stamped with text. The result is passed back to
 * the page as a Base64 JPEG in an onGetPic call. PageHost logs page calls and dialogs, and the
 * tests decode the logged picture and look for dark or red pixels in its bottom corners to tell
 * where and in what colour the stamp was drawn. Cancelled or refused steps must return to
 * MainActivity without any onGetPic call.
 */
package com.jalvelio.webproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.IntPredicate;

import standin.device.PhoneApps;
import standin.page.PageHost;
import standin.page.PageShadow;
import standin.start.DeviceEvents;

/** The page's photo jobs: the capture screen takes a picture with the shutter or from the gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PageHost host = PageHost.launchAgreed();

    @After
    public void tearDown() {
        host.close();
    }

    private void pickPhoto() throws Exception {
        host.click("imageView_pic");
        // Request code 2004 is the gallery pick; the photo from PhoneApps is answered with
        // RESULT_OK.
        host.result(2004, Activity.RESULT_OK, PhoneApps.photo(app, host.request(2004)));
    }

    private Bitmap pictureSentToPage() {
        // Takes the first onGetPic call, cuts out the text between its outer quotes, and undoes
        // the escaped slashes before Base64 decoding.
        String call = PageHost.log().stream().filter(line -> line.startsWith("page> onGetPic(")).findFirst().get();
        byte[] jpeg = Base64.decode(call.substring(call.indexOf('"') + 1, call.lastIndexOf('"')).replace("\\/", "/"), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /** Whether a pixel of that colour is in the box from (left, top) to (right, bottom). */
    private static boolean inBox(Bitmap picture, int left, int top, int right, int bottom, IntPredicate colour) {
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (colour.test(picture.getPixel(x, y))) return true;
            }
        }
        return false;
    }

    private static boolean dark(int c) {
        // The three channels summed under 150 count as dark; pure black sums to 0.
        return Color.red(c) + Color.green(c) + Color.blue(c) < 150;
    }

    private static boolean red(int c) {
        // Strong red with weak green and blue, so neither white nor black pixels match.
        return Color.red(c) > 180 && Color.green(c) < 90 && Color.blue(c) < 90;
    }

    @Test
    public void aPickedPhotoIsCroppedStampedWithTheTextsAndSentToThePage() throws Exception {
        // no colour given: the stamp keeps the screen's black
        host.call("requestPicWithJson(\"{\\\"text\\\":[\\\"第一行\\\",\\\"第二行\\\"],\\\"isNeedCut\\\":true}\")");
        assertTrue(host.current() instanceof CaptureActivity);
        pickPhoto();
        assertEquals("CropImageActivity", host.current().getClass().getSimpleName());
        host.click("确定");

        assertTrue(host.current() instanceof MainActivity);
        Bitmap picture = pictureSentToPage();
        // The cropped picture is 640 px wide; in the bottom 80 rows the 200 px left corner holds
        // the stamp and the right corner does not.
        assertEquals(640, picture.getWidth());
        assertTrue(inBox(picture, 0, 400, 200, 480, CaptureActivityTest::dark));
        assertFalse(inBox(picture, 440, 400, 640, 480, CaptureActivityTest::dark));
        // No pic_f_ temporary files may remain in the external cache once the picture is sent.
        assertEquals(0, app.getExternalCacheDir().list((dir, name) -> name.startsWith("pic_f_")).length);
    }

    @Test
    public void withoutCropOneTextIsStampedBottomRightInTheGivenColour() throws Exception {
        host.call("requestPic(\"水印\", \"#ff0000\", false)");
        pickPhoto();

        Bitmap picture = pictureSentToPage();
        // Without cropping, the single text is drawn bottom right, in the red given.
        assertTrue(inBox(picture, 540, 400, 640, 480, CaptureActivityTest::red));
        assertFalse(inBox(picture, 0, 400, 200, 480, CaptureActivityTest::red));
    }

    @Test
    public void theShuttersPictureOfACardIsCutToTheCardFrameAndStamped() throws Exception {
        host.call("requestCardPic(\"身份证\", \"#ff0000\")");
        // The camera permission is granted before the camera event is delivered.
        host.answerPermissions(true);
        DeviceEvents.run(host, "camera 370102");
        host.click("imageView_cap");

        Bitmap picture = pictureSentToPage();
        // the square shot, scaled to 1000 px, is cut as a landscape one: the frame's 0.95 runs down it
        assertEquals(950, picture.getHeight());
        int w = picture.getWidth(), h = picture.getHeight();
        // The last 40 rows hold the stamp at the right edge only.
        assertTrue(inBox(picture, w - 100, h - 40, w, h, CaptureActivityTest::red));
        assertFalse(inBox(picture, 0, h - 40, 100, h, CaptureActivityTest::red));
    }

    @Test
    public void aCancelledPickOrCropOrARefusedCameraSendsNoPicture() throws Exception {
        host.call("requestCardPic(\"身份证\", \"#ffffff\")");
        host.click("imageView_pic");
        // A cancelled pick leaves the capture screen open for another try.
        host.result(2004, Activity.RESULT_CANCELED, null);
        assertTrue(host.current() instanceof CaptureActivity);
        pickPhoto();
        // Cancelling the crop returns straight to the page.
        host.click("取消");
        assertTrue(host.current() instanceof MainActivity);

        host.call("requestActorPic()");
        host.answerPermissions(false);
        assertTrue(PageHost.log().contains("dialog> 提示 | 请赋予摄像头使用权限，否则无法进行拍照！"));
        // -2 is the dialog's negative button, which closes the refusal notice.
        host.pressDialogButton(-2);
        assertTrue(host.current() instanceof MainActivity);
        // None of the three paths may have sent a picture.
        assertFalse(PageHost.log().stream().anyMatch(line -> line.startsWith("page> onGetPic")));
    }
}
