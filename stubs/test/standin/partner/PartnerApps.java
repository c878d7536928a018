// Stand-in (test scope) for the partner apps the app hands work to: WeChat, Alipay, the ABC bank merchant app,
// the UnionPay plug-in and the iData scanner app. install() puts one into Robolectric's package manager (WeChat
// with the signing certificate its SDK checks, read from the SDK itself); answer() is the user finishing in the
// partner app in front: WeChat answers through its SDK's message channel to the app's wxapi entry screens (a login
// gets a fresh code, a share is sent, a cancel is ERR_USER_CANCEL), the UnionPay plug-in with its activity result,
// the ABC bank app by starting the caller's screen again with "method" and "result". Payments answer unpaid
// (cancelled) unless a test sets paid. "icbc" is the ICBC mobile bank app, installed and answering as BankApps does.
package standin.partner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.icbc.standin.BankApps;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

import standin.page.PageHost;

public final class PartnerApps {
    public static final String WECHAT = "com.tencent.mm";
    public static final String ALIPAY = "com.eg.android.AlipayGphone";
    public static final String ABC_BANK = "com.abcbank.merchant";
    public static final String ISCAN = "com.idata.iscanv2";
    /** Only a test's own call sets this: the partner apps then answer a payment as paid. */
    public static volatile boolean paid;

    /** Installs the named partner app: wechat, alipay, abc, iscan or icbc. */
    public static void install(String name) {
        Application app = RuntimeEnvironment.getApplication();
        if ("icbc".equals(name)) {
            BankApps.install(app, BankApps.MOBILE_BANK, BankApps.MOBILE_BANK_SCHEME);
            return;
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageOf(name);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        if ("wechat".equals(name)) {
            String certificate = ReflectionHelpers.getStaticField(
                    ReflectionHelpers.loadClass(PartnerApps.class.getClassLoader(), "com.tencent.mm.opensdk.openapi.WXApiImplComm"),
                    "WX_APP_SIGNATURE");
            info.signatures = new Signature[]{new Signature(certificate)};
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                    "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        }
        shadowOf(app.getPackageManager()).installPackage(info);
        if ("wechat".equals(name)) {
            addActivity(new ComponentName(WECHAT, WECHAT + ".ui.LauncherUI"), Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
            Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        } else if ("alipay".equals(name)) {
            addActivity(new ComponentName(ALIPAY, ALIPAY + ".SchemeLauncherActivity"), Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "alipays");
        }
    }

    private static void addActivity(ComponentName component, String action, String category, String scheme) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        if (scheme != null) filter.addDataScheme(scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private static String packageOf(String name) {
        switch (name) {
            case "wechat":
                return WECHAT;
            case "alipay":
                return ALIPAY;
            case "abc":
                return ABC_BANK;
            case "iscan":
                return ISCAN;
            default:
                throw new IllegalArgumentException("no partner app " + name);
        }
    }

    /** The user finishes in the partner app in front: confirms (ok) or cancels. */
    public static void answer(PageHost host, boolean ok) throws java.io.UnsupportedEncodingException {
        Intent request = host.lastOutside;
        if (request == null) throw new IllegalStateException("no partner app is in front");
        String target = request.getComponent() != null ? request.getComponent().getPackageName() : request.getPackage();
        boolean pays = ok && paid;
        if (WECHAT.equals(target)) {
            answerWeChat(request.getExtras(), ok);
        } else if (ABC_BANK.equals(target)) {
            Intent back = new Intent().setClassName(request.getStringExtra("callbackPackage"), request.getStringExtra("callbackClass"));
            back.putExtra("method", request.getStringExtra("method")).putExtra("result", pays ? "success" : "cancel");
            RuntimeEnvironment.getApplication().startActivity(back.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (BankApps.MOBILE_BANK_SCHEME.equals(request.getScheme())) {
            RuntimeEnvironment.getApplication().startActivity(BankApps.answer(request, host.current().getClass().getName(), pays));
        } else if ("com.unionpay.uppay.PAY".equals(request.getAction())) {
            // The request code is fixed at 10 whatever code the app started the plug-in with,
            // whereas Android hands back the caller's own code. The result is only "success" or
            // "cancel", while the real UnionPay plug-in can also answer "fail".
            host.result(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", pays ? "success" : "cancel"));
        } else {
            throw new IllegalStateException("the app in front does not answer: " + request);
        }
        host.lastOutside = null;
        host.settle();
    }

    private static void answerWeChat(Bundle request, boolean ok) {
        BaseResp resp;
        String entry = ".wxapi.WXEntryActivity";
        if (request == null) {
            // WeChat was opened for a request made through its provider: a mini program (19) or customer service (37)
            request = new Bundle();
            request.putInt("_wxapi_command_type", "openCustomerServiceChat".equals(WeChatProvider.last) ? 37 : 19);
        }
        switch (request.getInt("_wxapi_command_type")) {
            case 1:
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.state = new SendAuth.Req(request).state;
                // The login code is 32 random hex characters that no WeChat server issued. Each
                // answer gives a new one, so the app gets a different code every time.
                auth.code = ok ? UUID.randomUUID().toString().replace("-", "") : null;
                resp = auth;
                break;
            case 5:
                PayReq order = new PayReq();
                order.fromBundle(request);
                PayResp pay = new PayResp();
                pay.prepayId = order.prepayId;
                pay.extData = order.extData;
                resp = pay;
                entry = ".wxapi.WXPayEntryActivity";
                ok = ok && paid;
                break;
            case 19:
                resp = new WXLaunchMiniProgram.Resp();
                break;
            case 37:
                resp = new WXOpenCustomerServiceChat.Resp();
                break;
            default:
                resp = new SendMessageToWX.Resp();
        }
        // Only ERR_OK or ERR_USER_CANCEL is ever sent back. Real WeChat can also answer with other
        // codes, such as ERR_AUTH_DENIED, and no answer from this stub carries them.
        resp.errCode = ok ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.transaction = request.getString("_wxapi_basereq_transaction");
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + entry;
        args.content = "weixin://sendresp?appid=" + WECHAT;
        args.bundle = bundle;
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return WECHAT;
            }
        }, args);
    }

    /** WeChat's provider for the SDK's requests that go by query (mini programs, customer service): keeps the last one. */
    public static class WeChatProvider extends ContentProvider {
        public static volatile String last;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            last = uri.getLastPathSegment();
            return new MatrixCursor(new String[]{"result"});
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
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
