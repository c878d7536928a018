/*
 * Tests PrinterManager against the DeviceEngine returned by login(). That engine's printer records
 * each job as a list of strings and lets a test set its init result and status. Each print passes
 * a callback that writes into a one-element array. waitFor receives a supplier that yields null
 * until the callback has stored a value. The tests check the tagged lines a buffered receipt
 * becomes, that an init fault or a bad status stops the job, and that HTML is rendered through a
 * WebView into a single image.
 */
package com.dorsaza.upos.sdk.printer;

import static com.dorsaza.upos.sdk.SdkTestSupport.login;
import static com.dorsaza.upos.uservice.DeviceEngine.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorsaza.upos.sdk.exception.SdkException;
import com.dorsaza.upos.uservice.DeviceEngine;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrinterManagerTest {

    /**
     * JUnit makes a new test instance for each method, so every test starts with a fresh
     * PrinterManager.
     */
    private final PrinterManager printer = new PrinterManager();

    @Test
    public void printsTheBufferedReceiptAndReportsTheResult() throws Exception {
        DeviceEngine engine = login();
        // Text added before initPrinter is refused with an SdkException.
        assertThrows(SdkException.class, () -> printer.setPrnText("x", null));
        assertEquals(0, printer.initPrinter());
        FontConfig big = new FontConfig();
        big.setSize(FontSizeEnum.BIG);
        big.setBold(BoldEnum.BOLD);
        printer.setPrnText("TOTAL", big);
        // Gray and reverse apply only to lines added after them: in the expected list, TOTAL
        // carries neither.
        printer.setGray(GrayLevelEnum.LEVEL_3);
        printer.setReverse();
        // A null font prints with the "middle" tag. The newline splits the text into two lines,
        // and each line carries the current gray and reverse.
        printer.setPrnText("paid\nthanks", null);
        printer.setBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        printer.setPrnScript("!hz l", "opt");
        printer.setPrnTplText("{amount}");
        FeedCount feed = new FeedCount();
        feed.setNum(3);
        printer.feedPaper(feed);
        printer.cutPaper();
        // -1 means "no result yet", because the results checked in this test are 0 or greater.
        int[] result = {-1};
        printer.startPrint(r -> result[0] = r);
        assertEquals(0, (int) waitFor(() -> result[0] >= 0 ? result[0] : null));
        // Each call becomes one entry of the first job, in call order; the bitmap is recorded only
        // by its 40x20 size.
        assertEquals(Arrays.asList("<big bold> TOTAL", "<middle reverse gray=75> paid", "<middle reverse gray=75> thanks",
                "[image 40x20]", "[script opt] !hz l", "[template] {amount}", "[feed 3 line]", "[cut]"), engine.printer.jobs.get(0));
        assertEquals(0, printer.getStatus());
    }

    @Test
    public void aPrinterFaultIsReportedAndNothingPrints() throws Exception {
        DeviceEngine engine = login();
        // An init result of 3 comes back from initPrinter, and startPrint then throws instead of
        // printing.
        engine.printer.initResult = 3;
        assertEquals(3, printer.initPrinter());
        assertThrows(SdkException.class, () -> printer.startPrint(r -> { }));
        engine.printer.initResult = 0;
        printer.initPrinter();
        // A bad status set after a good init is reported at print time: the callback and getStatus
        // both give 2, and no job is recorded.
        engine.printer.status = 2;
        printer.setPrnText("lost", null);
        int[] result = {-1};
        printer.startPrint(r -> result[0] = r);
        assertEquals(2, (int) waitFor(() -> result[0] >= 0 ? result[0] : null));
        assertEquals(2, printer.getStatus());
        assertEquals(0, engine.printer.jobs.size());
        assertThrows(SdkException.class, () -> printer.setConfig(new Bundle()));
    }

    @Test
    public void htmlIsRenderedToAOneBitImageAndPrinted() throws Exception {
        DeviceEngine engine = login();
        printer.initPrinter();
        // setPrnTextToBitmap adds its WebView as the last child of the decor view, which is where
        // the test finds it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] result = {-1};
        printer.setPrnTextToBitmap(activity, "<p>receipt</p>", r -> result[0] = r);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        WebView page = (WebView) decor.getChildAt(decor.getChildCount() - 1);
        // Robolectric loads no page, so the test fires onPageFinished itself to start the capture.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/www/");
        assertEquals(0, (int) waitFor(() -> result[0] >= 0 ? result[0] : null));
        List<String> job = engine.printer.jobs.get(0);
        assertEquals(1, job.size());
        // The HTML reaches the printer as one image entry and no text lines.
        assertEquals("[image 382x382]", job.get(0));
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void aPageThatCannotBeCapturedIsReportedAsFailed() throws Exception {
        DeviceEngine engine = login();
        printer.initPrinter();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Failure reports -1, which the int[] sentinel used elsewhere would read as "not yet", so
        // null marks "no result" here.
        Integer[] result = {null};
        // on a low-density screen the fallback capture of an unmeasured page is 0 pixels high
        printer.setPrnTextToBitmap(activity, "<p>receipt</p>", r -> result[0] = r);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        WebView page = (WebView) decor.getChildAt(decor.getChildCount() - 1);
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/www/");
        assertEquals(-1, (int) waitFor(() -> result[0]));
        assertEquals(0, engine.printer.jobs.size());
    }
}
