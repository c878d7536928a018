/*
 * Runs ID photo uploads end to end from the signing page. Each test opens SignWebActivity on PAGE,
 * takes the NativeWebViewCommonProxy from its WebView and calls uploadImage with JSON, as the page
 * would. Uploads go to BankServer because URL_SERVICE points at it, and its received queue lets a
 * test wait for a request with its form fields and file. Success shows on the WebView as a
 * javascript: URL calling uploadImageNotify. Failure leaves PAGE as the last loaded URL. CameraApp
 * supplies camera and album answers.
 */
package com.icbc.financesign.activity;

import static com.icbc.financesign.Looping.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.icbc.financesign.FinanceManager;
import com.icbc.financesign.R;
import com.icbc.financesign.application.FinanceApplication;
import com.icbc.financesign.camera.CameraActivity;
import com.icbc.financesign.constants.UrlConstans;
import com.icbc.financesign.webview.NativeWebViewCommonProxy;
import com.icbc.financesign.widget.CustomDialog;
import com.icbc.standin.BankServer;
import com.icbc.standin.CameraApp;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUploadTest {
    private static final String PAGE = "https://fsign.bank.example/loan";
    /** One external storage for all tests: the file provider keeps the roots it first saw. */
    private static Path externalStorage;
    private BankServer server;
    private SignWebActivity page;
    private WebView webView;
    private NativeWebViewCommonProxy proxy;

    @Before
    public void openSignPage() throws Exception {
        if (externalStorage == null) {
            externalStorage = Files.createTempDirectory("external");
        }
        // Applied before every test, always with the same directory.
        ShadowEnvironment.setExternalStorageDirectory(externalStorage);
        server = new BankServer();
        // Uploads go to this test's server.
        UrlConstans.URL_SERVICE = server.url();
        // SignWebActivity loads its URL only when it equals FinanceManager.url, so both are set to
        // PAGE.
        FinanceManager.getInstance().url = PAGE;
        page = Robolectric.buildActivity(SignWebActivity.class, new Intent().putExtra("url", PAGE)).setup().get();
        webView = FinanceManager.getInstance().webView;
        proxy = (NativeWebViewCommonProxy) shadowOf(webView).getJavascriptInterface(SignWebActivity.JS_INTERFACE_NAME);
    }

    @After
    public void stopServer() {
        server.close();
        // The mode type lives on the shared application object and is set back to PRODUCT so the
        // next test starts from it.
        FinanceApplication.getInstance().setModeType(UrlConstans.ModeType.PRODUCT);
    }

    @Test
    public void idPhotoFromTheCameraIsUploadedAndItsKeyReachesThePage() throws Exception {
        // Type 12 takes the uploadIdCard path: the permission dialog (tv_ok) first, then the photo
        // choice (tv_photograph), which starts the camera.
        proxy.uploadImage("{\"type\":\"12\",\"serialNo\":\"S1\",\"loanId\":\"L1\",\"applyType\":\"A\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photograph).performClick();
        CameraApp.answer(page);

        BankServer.Request upload = server.received.poll(10, TimeUnit.SECONDS);
        // The JSON "type" arrives as the fileType form field; the other values keep their own
        // names.
        assertEquals("12", upload.fields.get("fileType"));
        assertEquals("S1", upload.fields.get("serialNo"));
        assertEquals("L1", upload.fields.get("loanId"));
        assertEquals("A", upload.fields.get("applyType"));
        // The page is notified by loading a javascript: URL, so the last loaded URL stops being
        // PAGE.
        idleUntil("the page notified", () -> !PAGE.equals(shadowOf(webView).getLastLoadedUrl()));
        // imageKey is the server's digest of the received file, and the other request values are
        // echoed back.
        assertEquals("javascript:uploadImageNotify('{\"type\":\"12\",\"imageKey\":\"" + BankServer.digest(upload.file)
                        + "\",\"serialNo\":\"S1\",\"loanId\":\"L1\",\"applyType\":\"A\"}')",
                shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void idPhotoFromTheAlbumIsUploaded() throws Exception {
        proxy.uploadImage("{\"type\":\"13\",\"serialNo\":\"S4\",\"loanId\":\"L4\",\"applyType\":\"A\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_album).performClick();
        // An album pick is copied into the cache by copyToCache before the upload.
        CameraApp.pick(page);

        BankServer.Request upload = server.received.poll(10, TimeUnit.SECONDS);
        assertEquals("13", upload.fields.get("fileType"));
        idleUntil("the page notified", () -> shadowOf(webView).getLastLoadedUrl().contains(BankServer.digest(upload.file)));
    }

    @Test
    public void cameraShotLeavesThePageUntouchedWhenTheUploadFails() throws Exception {
        // The server is closed first, so the upload fails.
        server.close();
        proxy.uploadImage("{\"type\":\"11\",\"serialNo\":\"S2\",\"loanId\":\"L2\",\"applyType\":\"A\"}");
        // Type 11 opens CameraActivity directly, with no dialogs.
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started).setup().get();
        CameraApp.answer(camera);

        // A CustomDialog shows during the upload and closes when it fails. The page is left as it
        // was, and the camera screen is not finished.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals(CustomDialog.class, loading.getClass());
        idleUntil("the loading dialog closed", () -> !loading.isShowing());
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertFalse(camera.isFinishing());
        assertNull(server.received.poll());
    }

    @Test
    public void aCameraShotIsUploadedWhenTheCameraScreenWasMadeAnewMeanwhile() throws Exception {
        proxy.uploadImage("{\"type\":\"11\",\"serialNo\":\"S3\",\"loanId\":\"L3\",\"applyType\":\"A\"}");
        ActivityController<CameraActivity> camera =
                Robolectric.buildActivity(CameraActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        // The request is taken before recreate, so its output Uri belongs to the first camera
        // screen.
        ShadowActivity.IntentForResult shot = shadowOf(camera.get()).getNextStartedActivityForResult();
        camera.recreate();
        // the camera app writes the photo where the first screen asked, and answers the new one
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = page.getContentResolver().openOutputStream(output)) {
            CameraApp.paint(out);
        }
        // The answer goes to the recreated screen, and the upload still arriving shows it finds
        // the photo written at the first screen's Uri.
        shadowOf(camera.get()).receiveResult(shot.intent, Activity.RESULT_OK, null);

        BankServer.Request upload = server.received.poll(10, TimeUnit.SECONDS);
        assertEquals("11", upload.fields.get("fileType"));
        assertEquals("S3", upload.fields.get("serialNo"));
    }

    @Test
    public void aCameraAnswerWithoutAPhotoUploadsNothing() throws Exception {
        proxy.uploadImage("{\"type\":\"11\",\"serialNo\":\"S5\",\"loanId\":\"L5\",\"applyType\":\"A\"}");
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(camera).getNextStartedActivityForResult();
        // The camera reports OK but nothing was written to the output Uri, so no request may
        // arrive within one second.
        shadowOf(camera).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertNull(server.received.poll(1, TimeUnit.SECONDS));
    }
}
