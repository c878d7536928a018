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
 * an activity that takes the app's link scheme. Robolectric records the intents that start them; the
 * mobile bank app answers a pay hand-off as the user finishing there (answer).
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

    /**
     * The mobile bank app's answer to a pay hand-off (its link): it starts the merchant's screen that handed
     * off (of the link's merchant package) again with "onResp", tranCode 1 when paid, else 2, and the order's
     * msg_id as order number.
     */
    public static Intent answer(Intent link, String screen, boolean paid) throws java.io.UnsupportedEncodingException {
        String data = link.getDataString();
        java.util.regex.Matcher merchant = java.util.regex.Pattern.compile("\\|merchantPackageName=([^|]*)").matcher(data);
        java.util.regex.Matcher order = java.util.regex.Pattern.compile("[&=]msg_id=([^&|]*)").matcher(data);
        if (!merchant.find()) throw new IllegalArgumentException("no merchant in " + data);
        return new Intent().setClassName(merchant.group(1), screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("type", "onResp").putExtra("tranCode", paid ? "1" : "2").putExtra("tranMsg", paid ? "success" : "cancel")
                .putExtra("orderNo", order.find() ? java.net.URLDecoder.decode(order.group(1), "UTF-8") : "");
    }
}
