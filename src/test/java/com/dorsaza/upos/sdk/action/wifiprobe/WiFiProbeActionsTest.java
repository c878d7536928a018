/*
 * Runs each Wi-Fi station-probe action against a SimWiFiProbe and checks the probe's public flags
 * and callback list after open, register, start, close-info, unregister and close. The listener
 * instances are empty, and every action is executed with a null argument.
 */
package com.dorsaza.upos.sdk.action.wifiprobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorsaza.upos.uapi.device.wifiprobe.OnSwitchListener;
import com.dorsaza.upos.uapi.device.wifiprobe.OnTaskStaListener;
import com.dorsaza.upos.uservice.SimWiFiProbe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WiFiProbeActionsTest {

    @Test
    public void probeIsSwitchedAndItsCallbacksKept() throws Exception {
        SimWiFiProbe probe = new SimWiFiProbe();
        // These compile with empty bodies, so the listener interfaces declare no abstract methods
        // the test has to implement.
        OnSwitchListener onSwitch = new OnSwitchListener() { };
        OnTaskStaListener sta = new OnTaskStaListener() { };
        new OpenWifiStaProbeAction(onSwitch, probe).execute(null);
        new RegisterStaCallbackAction(sta, probe).execute(null);
        new StartGetStaProbeInfoAction(probe).execute(null);
        assertTrue(probe.infoOn);
        assertEquals(1, probe.callbacks.size());
        // Closing the info stream clears infoOn. probeOn and the callback list are checked only
        // after the later unregister and close actions.
        new CloseWifiStaProbeInfoAction(onSwitch, probe).execute(null);
        assertFalse(probe.infoOn);
        new UnregisterStaCallbackAction(sta, probe).execute(null);
        new CloseWifiStaProbeAction(onSwitch, probe).execute(null);
        assertFalse(probe.probeOn);
        assertEquals(0, probe.callbacks.size());
    }
}
