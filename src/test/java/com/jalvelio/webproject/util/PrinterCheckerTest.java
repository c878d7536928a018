/*
 * Checks that PrinterChecker.isAvailable reports the built-in printer only when the package
 * manager resolves the POS device service intent. That intent is registered here through
 * Robolectric's shadow package manager.
 */
package com.jalvelio.webproject.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs on the app's own Application, which the checker asks. */
@RunWith(RobolectricTestRunner.class)
public class PrinterCheckerTest {

    @Test
    public void theBuiltInPrinterCountsOnlyWhereThePosDeviceServiceIsInstalled() {
        // Clears the process-wide default uncaught-exception handler, so the checker runs without
        // one.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertFalse(PrinterChecker.isAvailable());

        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.dorsaza.upos.uapi";
        service.serviceInfo.name = "com.dorsaza.upos.uservice.DeviceService";
        // Only this action-and-package pair is registered, so the second check depends on exactly
        // that match.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.dorsaza.upos.uservice").setPackage("com.dorsaza.upos.uapi"), service);
        assertTrue(PrinterChecker.isAvailable());
    }
}
