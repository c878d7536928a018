/*
 * Gathers hardware checks behind one screen; the package-private methods are its actions, and each
 * writes its outcome into the views through show() or runOnUiThread, so callbacks from any thread
 * can update them. NFC reading goes through IdCardReader, whose adapter is kept so that stopNfc
 * and onDestroy can stop it. Soil readings arrive two ways: raw lines through SoilChecker's
 * listener and parsed results on EventBus under "onGetSoilTestResult". A bluetooth printer is
 * chosen by starting BtDeviceActivity with request code 123 and connecting to the address it
 * returns.
 */
package com.jalvelio.webproject.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.jalvelio.libztoolandroidsup.message.LifeCycleBinder;
import com.jalvelio.webproject.model.SoilTestResult;
import com.jalvelio.webproject.util.AppInitializer;
import com.jalvelio.webproject.util.EventBus;
import com.jalvelio.webproject.util.nfc.IdCardReader;
import com.jalvelio.webproject.util.nfc.NfcCallback;
import com.jalvelio.webproject.util.printer.PrintDeviceManager;
import com.jalvelio.webproject.util.printer.PrinterManager2;
import com.jalvelio.webproject.util.serial.SoilChecker;
import com.evdetra.ztool.d.messaging.scan.TopicHandler;
import com.veltefen.idocr.sdk.bean.IdentityBean;
import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.idocr.sdk.listener.OnGetResultListener;
import com.xfd365.nongshop.R;

/**
 * The device check screen: reads an ID card over NFC (text and photo), runs the USB soil sensor, prints a test
 * page on the bluetooth or the built-in printer, picks the bluetooth printer and opens the field project.
 */
public class TestReadActivity extends AppCompatActivity {
    /**
     * The print job is in the JSON command form passed unchanged to both printer managers: center,
     * the text, then three line feeds.
     */
    static final String PRINT_TEST = "[{\"command\":\"center\"},{\"text\":\"打印测试\"},{\"newLine\":3}]";

    TextView textView;
    ImageView imageIcon;
    TextView textSoilResult;
    private NfcAdapter nfcAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_read);
        ButterKnife.bind(this);
        // Binds this activity to EventBus through LifeCycleBinder; onSoilResult is the handler
        // marked for the bus.
        LifeCycleBinder.bind(EventBus.instance, this);
    }

    private void show(final String text) {
        // Moves the update to the main thread so callers on any thread can use it; each call
        // replaces the previous text.
        runOnUiThread(() -> textView.setText(text));
    }

    void startNfc() {
        nfcAdapter = IdCardReader.startRead(this, new NfcCallback() {
            @Override
            public void onTag(Tag tag) {
                // The ID reader is created in AppInitializer; until it exists a tag can't be read,
                // so the tag is dropped with a message.
                if (AppInitializer.velteFen == null) {
                    show("未初始化！");
                    return;
                }
                AppInitializer.velteFen.readIDCard(tag, new OnGetResultListener() {
                    @Override
                    public void onFailed(int code, String msg, String detail) {
                        show(code + "," + msg + "," + detail);
                    }

                    @Override
                    public void onSuccess(VeltefenResult result) {
                        IdentityBean identity = result.getIdentity();
                        // The whole identity is shown as text first; String.valueOf prints "null"
                        // when there is none.
                        show(String.valueOf(identity));
                        if (identity != null && identity.getPicture() != null) {
                            // The photo arrives as Base64 text: it is decoded to bytes and then to
                            // a Bitmap here, and only setting it on the view moves to the UI
                            // thread.
                            byte[] photo = Base64.decode(identity.getPicture(), Base64.DEFAULT);
                            final Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                            runOnUiThread(() -> imageIcon.setImageBitmap(bitmap));
                        }
                    }
                });
            }

            @Override
            public void onNfcUnavailable(boolean supported) {
                // Here supported true means the device has NFC but it is turned off, and false
                // means it has no NFC at all.
                show(supported ? "未开启nfc" : "不支持nfc设备");
            }
        });
    }

    void stopNfc() {
        IdCardReader.stopRead(this, nfcAdapter);
        // Nulling the adapter marks reading as stopped, so onDestroy won't stop it a second time.
        nfcAdapter = null;
    }

    void startUsb() {
        // Raw lines are appended one per row, while onSoilResult replaces the whole text with a
        // parsed result.
        SoilChecker.INSTANCE.listener = line -> runOnUiThread(() -> textSoilResult.append(line + "\n"));
        SoilChecker.INSTANCE.init2();
    }

    void endUsb() {
        SoilChecker.INSTANCE.release();
    }

    void sendUsb() {
        // Asks the sensor for a reading with its fixed request frame; the link is opened by init2
        // in startUsb.
        SoilChecker.INSTANCE.send(SoilChecker.REQUEST_FRAME);
    }

    @TopicHandler(name = "onGetSoilTestResult")
    public void onSoilResult(final SoilTestResult result) {
        runOnUiThread(() -> textSoilResult.setText(String.valueOf(result)));
    }

    void btnPro() {
        startActivity(new Intent(this, ProjectActivity.class));
    }

    void testPrint() {
        // Prints through PrinterManager2, the bluetooth printer that onActivityResult connects;
        // each state it reports is shown after "print:".
        PrinterManager2.instance.print(PRINT_TEST, state -> show("print:" + state));
    }

    void startPrint() {
        // The built-in printer path: PrintDeviceManager gets the same job through login.
        PrintDeviceManager.instance.login(this, PRINT_TEST);
    }

    void testDevice() {
        // 123 is the request code that onActivityResult checks to recognise the device pick.
        startActivityForResult(new Intent(this, BtDeviceActivity.class), 123);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carries the "mac" extra; backing out of the list leaves data null or
        // not OK, so nothing connects.
        if (requestCode == 123 && resultCode == RESULT_OK && data != null) {
            PrinterManager2.instance.connect(data.getStringExtra("mac"), this, result -> show("conn:" + result));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops NFC only if startNfc ran and stopNfc hasn't run since.
        if (nfcAdapter != null) {
            stopNfc();
        }
    }
}
