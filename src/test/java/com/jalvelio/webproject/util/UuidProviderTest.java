/*
 * Checks that UuidProvider makes a UUID in standard form, stores it in preferences under
 * "web-uuid" and returns the same value from a fresh provider instance.
 */
package com.jalvelio.webproject.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.evdetra.core.prefs.PrefsUtil;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UuidProviderTest {

    @Test
    public void theInstallKeepsOneUuid() {
        Application app = RuntimeEnvironment.getApplication();
        String uuid = new UuidProvider().getUuid(app);
        // Parsing and printing it again leaves the text unchanged only when it is already in the
        // lowercase canonical form.
        assertEquals(uuid, UUID.fromString(uuid).toString());
        assertEquals(uuid, PrefsUtil.getString(app, "web-uuid"));
        assertEquals(uuid, new UuidProvider().getUuid(app));
    }
}
