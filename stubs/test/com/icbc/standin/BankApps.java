package com.icbc.standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * Stand-in for the bank's apps on the device: packages in Robolectric's package manager, each with
 * an activity that takes the app's link scheme. Robolectric records the intents that start them.
 */
public final class BankApps {
    /** The mobile bank app and the scheme of its links. */
    public static final String MOBILE_BANK = "com.icbc";
    public static final String MOBILE_BANK_SCHEME = "com.icbc.androidclient";
    /** The bank's messaging app and the scheme of its links. */
    public static final String MESSENGER = "com.icbc.im";
    public static final String MESSENGER_SCHEME = "com.icbc.im";

    private BankApps() {
    }

    public static void install(Context context, String packageName, String scheme) {
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        packageManager.installPackage(info);
        ComponentName entry = new ComponentName(packageName, packageName + ".EntryActivity");
        packageManager.addActivityIfNotPresent(entry);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packageManager.addIntentFilterForActivity(entry, filter);
    }
}
