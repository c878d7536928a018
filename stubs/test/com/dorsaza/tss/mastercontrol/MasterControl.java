/*
 * Stand-in for the terminal's master-control app (a host program, not in this project), for the
 * tests and the example: its content providers (base info, print, pay channels, ad paths, login
 * info), the answer of its pay screen, its update service, and the binding of the pay service,
 * for which the project's own AnyPayServiceReCall serves.
 */
package com.dorsaza.tss.mastercontrol;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Base64;

import com.dorsaza.MasterInterface;
import com.dorsaza.UpdateStateListener;
import com.dorsaza.anypay.service.AnyPayServiceReCall;
import com.dorsaza.anypay.service.AnyPaymentReCall;
import com.dorsaza.upos.sdk.printer.template.BMPFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class MasterControl extends ContentProvider {

    public static final String PACKAGE = "com.dorsaza.tss.mastercontrol";

    /** Pay channels: name, app name, transaction id. */
    public final List<String[]> channels = new ArrayList<>();
    public final List<String> printed = new ArrayList<>();
    public final Bundle loginInfo = new Bundle();
    public String adDir = "/sdcard/ad";
    public int updates;
    /** Whether the card holder pays on the pay screen: no (the payment is cancelled) unless a test's own call sets it. */
    public boolean paid;
    private final String serialNumber;
    private int trace;

    public MasterControl(String serialNumber) {
        this.serialNumber = serialNumber;
        channels.add(new String[] {"银行卡", "bankcard", "SALE"});
        channels.add(new String[] {"扫码付", "qrpay", "QR_SALE"});
        channels.add(new String[] {"现金", "cash", "CASH"});
        loginInfo.putString("operator", "01");
        loginInfo.putBoolean("logined", true);
    }

    /** Registers the providers, the pay service and the update service of master control. */
    public static MasterControl install(Application app, String serialNumber) {
        MasterControl mc = new MasterControl(serialNumber);
        for (String a : new String[] {".call", ".getpaylist", ".getadpath", ".AppDataProvider", ".paystylelist"}) {
            ShadowContentResolver.registerProviderInternal(PACKAGE + a, mc);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = 13;
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent pay = new Intent("com.dorsaza.AnyPayReCall").setPackage(PACKAGE);
        // Each run is a new process: the pay service's singleton starts anew with this process's service.
        ReflectionHelpers.setStaticField(AnyPaymentReCall.class, "payment", null);
        AnyPayServiceReCall service = Robolectric.setupService(AnyPayServiceReCall.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(pay,
                new ComponentName(PACKAGE, AnyPayServiceReCall.class.getName()), service.onBind(pay));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PACKAGE + ".do_update").setPackage(PACKAGE),
                new ComponentName(PACKAGE, "UpdateService"), new MasterInterface.Stub() {
                    @Override
                    public int update(UpdateStateListener listener) throws RemoteException {
                        listener.onStateChange(3);
                        mc.updates++;
                        listener.onStateChange(4);
                        return 1;
                    }
                });
        return mc;
    }

    /**
     * The pay screen's answer to a request it was started with: the result JSON, sent to the
     * pay service's listeners when the request came through the service, and returned as the
     * screen's result intent. It answers unpaid unless {@link #paid} was set.
     */
    public Intent answerPay(Application app, Intent request) throws JSONException {
        JSONObject data = new JSONObject(request.getStringExtra("transData") == null ? "{}" : request.getStringExtra("transData"));
        long amount = data.optLong("amt", 0);
        JSONObject result = new JSONObject();
        result.put("appName", request.getStringExtra("appName"));
        result.put("transId", request.getStringExtra("transId"));
        result.put("resultCode", amount > 0 && paid ? "0" : "-1");
        result.put("resultMsg", amount <= 0 ? "金额错误" : paid ? "交易成功" : "交易取消");
        if (amount > 0 && paid) {
            data.put("traceNo", String.format("%06d", ++trace));
        }
        result.put("transData", data);
        if (request.getBooleanExtra("fromServiceReCall", false)) {
            AnyPaymentReCall.getInstance(app).setResult(result.toString());
        }
        return new Intent().putExtra("result", result.toString());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String key = uri.getAuthority().substring(PACKAGE.length()) + (uri.getPath() == null ? "" : uri.getPath());
        try {
            switch (key) {
                case ".call/baseinfo":
                    return result(new JSONObject().put("SN", serialNumber).put("Model", "SIM-POS")
                            .put("Location", "0,0").toString());
                case ".call/print":
                    File file = new File(selection == null ? "" : selection);
                    if (!file.isFile()) {
                        return result(new JSONObject().put("resultCode", "-1").put("resultMsg", "文件不存在").toString());
                    }
                    printed.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                    return result(new JSONObject().put("resultCode", "0").toString());
                case ".getpaylist": {
                    JSONArray list = new JSONArray();
                    for (String[] c : channels) {
                        list.put(new JSONObject().put("name", c[0]).put("appName", c[1]).put("transId", c[2]));
                    }
                    return result(list.toString());
                }
                case ".getadpath":
                case ".getadpath/bar":
                case ".getadpath/full":
                    return result(adDir + key.substring(".getadpath".length()));
                case ".AppDataProvider/loginInfo": {
                    MatrixCursor c = new MatrixCursor(new String[] {"result"});
                    c.setExtras(new Bundle(loginInfo));
                    return c;
                }
                case ".paystylelist": {
                    MatrixCursor c = new MatrixCursor(new String[] {"image", "name", "appName", "transId"});
                    for (String[] ch : channels) {
                        c.addRow(new Object[] {icon(), ch[0], ch[1], ch[2]});
                    }
                    return c;
                }
                default:
                    return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static Cursor result(String value) {
        MatrixCursor c = new MatrixCursor(new String[] {"result"});
        c.addRow(new Object[] {value});
        return c;
    }

    /** A channel's icon: a solid dark square, as a Base64 BMP. */
    private static String icon() {
        return Base64.encodeToString(new BMPFile().getBitmapAsByteArray(new byte[16 * 4], 16, 16), Base64.NO_WRAP);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n = loginInfo.size();
        loginInfo.clear();
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
