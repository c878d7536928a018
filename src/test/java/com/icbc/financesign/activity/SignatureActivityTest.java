/*
 * Tests the handwritten signature path. uploadImage with type 14 and a perName opens
 * SignatureActivity, which shows the name, refuses an empty submit, and uploads the drawn pad as
 * an image to BankServer before it notifies the page and finishes. The test draws a straight
 * stroke with synthetic touch events and checks the uploaded picture pixel by pixel.
 */
package com.icbc.financesign.activity;

import static com.icbc.financesign.Looping.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.icbc.financesign.FinanceManager;
import com.icbc.financesign.R;
import com.icbc.financesign.application.FinanceApplication;
import com.icbc.financesign.constants.UrlConstans;
import com.icbc.financesign.webview.NativeWebViewCommonProxy;
import com.icbc.standin.BankServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureActivityTest {
    private BankServer server;

    @After
    public void stopServer() {
        server.close();
        FinanceApplication.getInstance().setModeType(UrlConstans.ModeType.PRODUCT);
    }

    @Test
    public void signatureDrawnWithTouchIsSavedAndUploaded() throws Exception {
        // The server is created inside the test, and @After closes it.
        server = new BankServer();
        UrlConstans.URL_SERVICE = server.url();
        FinanceManager.getInstance().url = "https://fsign.bank.example/loan";
        SignWebActivity page = Robolectric.buildActivity(SignWebActivity.class,
                new Intent().putExtra("url", "https://fsign.bank.example/loan")).setup().get();
        WebView webView = FinanceManager.getInstance().webView;
        ((NativeWebViewCommonProxy) shadowOf(webView).getJavascriptInterface(SignWebActivity.JS_INTERFACE_NAME))
                .uploadImage("{\"type\":\"14\",\"serialNo\":\"S3\",\"loanId\":\"L3\",\"applyType\":\"B\",\"perName\":\"张三\"}");
        SignatureActivity signing = Robolectric.buildActivity(SignatureActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        // Dismisses the dialog the signing screen shows first.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals("张三", ((TextView) signing.findViewById(R.id.finance_signature_name)).getText().toString());

        View submit = signing.findViewById(R.id.finance_signature_submit);
        submit.performClick();
        // A toast asking for a signature, with no request sent, shows that an empty pad is caught
        // before any upload.
        assertEquals("请先签名", ShadowToast.getTextOfLatestToast());
        assertNull(server.received.poll());

        View pad = signing.findViewById(R.id.finance_signature_view);
        long t = SystemClock.uptimeMillis();
        // The stroke goes down at (20,40), then 20 moves each 10 px right and 3 px down every 16
        // ms, ending at (220,100), where the up event lands.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 40, 0));
        for (int i = 1; i <= 20; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, 20 + 10 * i, 40 + 3 * i, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 340, MotionEvent.ACTION_UP, 220, 100, 0));
        submit.performClick();

        BankServer.Request upload = server.received.poll(10, TimeUnit.SECONDS);
        assertEquals("14", upload.fields.get("fileType"));
        assertEquals("S3", upload.fields.get("serialNo"));
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(upload.file));
        int onStroke = 0;
        int belowStroke = 0;
        for (int x = 20; x <= 220; x++) {
            // The expected row for x is 40 + 3(x−20)/10 with integer division, e.g. x=125 gives
            // 40+31=71. The low byte of the RGB value is blue, and under 80 counts as dark.
            onStroke += (picture.getRGB(x, 40 + 3 * (x - 20) / 10) & 0xff) < 80 ? 1 : 0;
            belowStroke += (picture.getRGB(x, 140) & 0xff) < 80 ? 1 : 0;
        }
        // The line spans 201 columns from 20 to 220, so more than 190 dark pixels allows a few
        // gaps.
        assertTrue("dark pixels along the drawn line: " + onStroke, onStroke > 190);
        // Row 140 lies 40 px below the stroke's lowest point at y=100, so it must stay blank.
        assertEquals(0, belowStroke);
        idleUntil("the page notified", () -> shadowOf(webView).getLastLoadedUrl().contains("uploadImageNotify"));
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("\"type\":\"14\""));
        // The signing screen finishes after a successful upload.
        assertTrue(signing.isFinishing());
    }
}
