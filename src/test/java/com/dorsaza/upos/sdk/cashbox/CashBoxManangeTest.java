/*
 * Opens the cash box through CashBoxManange, passing a listener stub wrapped in
 * OnCashBoxListenerImpl, and waits for the asynchronous open result of 0. It then checks that the
 * engine counted exactly one open and that a null listener is refused with SdkException.
 */
package com.dorsaza.upos.sdk.cashbox;

import static com.dorsaza.upos.sdk.SdkTestSupport.login;
import static com.dorsaza.upos.uservice.DeviceEngine.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.dorsaza.upos.sdk.action.cashbox.OnCashBoxListenerImpl;
import com.dorsaza.upos.sdk.exception.SdkException;
import com.dorsaza.upos.uapi.device.cashbox.CashBoxListener;
import com.dorsaza.upos.uservice.DeviceEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CashBoxManangeTest {

    @Test
    public void opensTheCashBox() throws Exception {
        DeviceEngine engine = login();
        Integer[] result = new Integer[1];
        // onOpenResult runs later, so the code goes into a one-element array that waitFor polls
        // until it is non-null.
        new CashBoxManange().openCashBox(new OnCashBoxListenerImpl(new CashBoxListener.Stub() {
            @Override
            public void onOpenResult(int ret) {
                result[0] = ret;
            }
        }));
        assertEquals(0, (int) waitFor(() -> result[0]));
        assertEquals(1, engine.cashBoxOpens);
        // The null check happens in the call itself, so no open is attempted.
        assertThrows(SdkException.class, () -> new CashBoxManange().openCashBox(null));
    }
}
