/*
 * Sends page actions through UPosPlugin.execute and checks what reaches MasterControl and the
 * CallbackContext. The plugin's cordova field is set to a lambda returning a live Activity, so
 * actions that open screens start them there. Each success or error is recorded in answers with a
 * prefix, in arrival order.
 */
package com.dorsaza.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.dorsaza.tss.mastercontrol.MasterControl;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UPosPluginTest {

    @Test
    public void pageCallsReachMasterControl() throws Exception {
        MasterControl.install(RuntimeEnvironment.getApplication(), "SN0005");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UPosPlugin plugin = new UPosPlugin();
        // Constructing the plugin registers it as UmsWebActivity.uposPlugIn.
        assertSame(plugin, UmsWebActivity.uposPlugIn);
        plugin.cordova = () -> activity;
        List<String> answers = new ArrayList<>();
        CallbackContext ctx = new CallbackContext() {
            @Override
            public void success(String message) {
                answers.add("ok " + message);
            }

            @Override
            public void error(String message) {
                answers.add("error " + message);
            }
        };
        assertTrue(plugin.execute("GetBaseSysInfo", new JSONArray().put(new JSONObject()), ctx));
        assertTrue(answers.get(0).contains("\"SN\":\"SN0005\""));
        // CallPrint forwards FilePath as the filePath extra of a screen started for a result.
        assertTrue(plugin.execute("CallPrint", new JSONArray().put(new JSONObject().put("FilePath", "/r.txt")), ctx));
        assertEquals("/r.txt", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("filePath"));
        // execute returns false for an unknown action and for CallCashBox with no arguments. The
        // CallCashBox call also reports its argument-count error, which is the third answer
        // recorded.
        assertFalse(plugin.execute("Refund", new JSONArray().put(new JSONObject()), ctx));
        assertFalse(plugin.execute("CallCashBox", new JSONArray(), ctx));
        assertEquals("error 需要传入至少1个参数!", answers.get(2));
    }
}
