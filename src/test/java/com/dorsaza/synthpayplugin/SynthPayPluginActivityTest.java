/*
 * Drives SynthPayPluginActivity through its views: typing an amount on the keypad, choosing a pay
 * channel from the grid, and the ways the screen finishes. Views are found by walking the decor
 * view for a TextView with given text or for the first GridView. Every finish, success or failure,
 * is read with result(), which expects RESULT_OK and a JSON string in the result extra. The
 * MasterControl field is installed when each test instance is built, so it is in place before any
 * activity launches.
 */
package com.dorsaza.synthpayplugin;

import static com.dorsaza.upos.uservice.DeviceEngine.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dorsaza.synthpayplugin.data.PayEntry;
import com.dorsaza.synthpayplugin.res.SynthPayID;
import com.dorsaza.tss.mastercontrol.MasterControl;

import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SynthPayPluginActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MasterControl master = MasterControl.install(app, "SN0004");

    private SynthPayPluginActivity launch(String transData) {
        Intent intent = new Intent(app, SynthPayPluginActivity.class);
        // Without transData the extra is left out entirely rather than set to null.
        if (transData != null) {
            intent.putExtra("transData", transData);
        }
        // setup() runs create, start, resume and visible, so the views exist and any finish during
        // creation has already happened.
        return Robolectric.buildActivity(SynthPayPluginActivity.class, intent).setup().get();
    }

    /** The first view in the tree that passes test. */
    private static View find(View view, Predicate<View> test) {
        // Depth-first, pre-order: a parent that passes is returned before its children are looked
        // at, and a null from every child means no match in that subtree.
        if (test.test(view)) {
            return view;
        }
        // The instanceof check sits in the loop condition, so leaf views run zero iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View key(View root, String text) {
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    private static GridView grid(View root) {
        return (GridView) find(root, v -> v instanceof GridView);
    }

    private static JSONObject result(Activity activity) throws Exception {
        // Failures also come back as RESULT_OK; whether the payment worked is recorded only in the
        // JSON.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void typedAmountIsPaidThroughTheChosenChannel() throws Exception {
        SynthPayPluginActivity activity = launch("{\"appId\":\"A1\"}");
        View root = activity.getWindow().getDecorView();
        // Keys 0, 1, 2 and 5 give 1.25 on screen, the leading 0 adding nothing, and the last key
        // confirms the amount.
        for (String k : new String[] {"0", "1", "2", "5", "确定"}) {
            key(root, k).performClick();
        }
        assertEquals("1.25", ((TextView) root.findViewById(7340034)).getText().toString());
        GridView grid = grid(root);
        assertEquals(9, grid.getAdapter().getCount());
        // Builds the first channel's view straight from the adapter with no recycled view, as the
        // grid would.
        View channel = grid.getAdapter().getView(0, null, grid);
        assertEquals("银行卡", ((TextView) channel.findViewById(SynthPayID.TV_PAY_NAME)).getText().toString());
        channel.performClick();
        Intent request = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        // The displayed 1.25 goes to the pay screen as amt 125.
        assertEquals(125, new JSONObject(request.getStringExtra("transData")).getLong("amt"));
        master.paid = true;
        master.answerPay(app, request);
        // The activity finishes asynchronously after the answer, so the test waits for isFinishing
        // before reading the result.
        waitFor(() -> activity.isFinishing() ? true : null);
        assertEquals("0", result(activity).getString("resultCode"));
    }

    @Test
    public void savedOrderPutsTheLastUsedChannelFirst() {
        // commit() writes synchronously, so the saved order is in place before the launch reads
        // it. The stored entry names the qrpay channel with QR_SALE.
        app.getSharedPreferences("trans_sort", Context.MODE_PRIVATE).edit()
                .putString("casher_sort", "[\"qrpayQR_SALE\"]").commit();
        GridView grid = grid(launch("{\"amt\":\"300\"}").getWindow().getDecorView());
        // The saved channel is moved to position 0 of the grid.
        assertEquals("扫码付", ((PayEntry) grid.getAdapter().getItem(0)).getName());
    }

    @Test
    public void outOfRangeAmountAndBackEndWithFailure() throws Exception {
        // An amount this large makes the activity finish during setup, so its result is ready at
        // once with resCode FF.
        JSONObject over = result(launch("{\"amt\":\"100000000000\"}"));
        assertEquals("FF", over.getJSONObject("transData").getString("resCode"));
        SynthPayPluginActivity activity = launch("{\"amt\":\"300\"}");
        // Backing out finishes with a failure whose resDesc is checked, not with RESULT_CANCELED.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("用户取消", result(activity).getJSONObject("transData").getString("resDesc"));
    }

    @Test
    public void theCashOptionOfMasterControlOpensItsCashScreen() {
        SynthPayPluginActivity activity = launch("{\"amt\":\"300\"}");
        View cash = activity.getWindow().getDecorView().findViewById(SynthPayID.TV_CASH);
        // The cash option is visible with MasterControl installed, and clicking it starts the cash
        // screen for a result.
        assertEquals(View.VISIBLE, cash.getVisibility());
        cash.performClick();
        assertEquals("com.dorsaza.transcontroller.cashpay", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
