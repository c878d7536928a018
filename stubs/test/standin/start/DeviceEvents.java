// The start's events for the device's hardware, the user's answers and the partner apps (test scope); StartSession
// runs them (its header lists them), and tests run them the same way. Each sets up the stand-in of that part, or
// plays the user's or the outside world's move, on Robolectric's shadows.
package standin.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.SystemClock;

import com.dorsaza.upos.uservice.DeviceEngine;
import com.igexin.sdk.GTIntentService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.bluetooth.SppPrinter;
import standin.device.CameraFrames;
import standin.page.PageHost;
import standin.partner.PartnerApps;

public final class DeviceEvents {
    /** Runs the event, written as in the start without its "!". */
    public static void run(PageHost host, String event) throws Exception {
        if (!run(host, event.trim().split("\\s+"))) throw new IllegalArgumentException("unknown event !" + event);
    }

    /** Runs the event; false when it is not one of these. */

    static boolean run(PageHost host, String[] words) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String rest = String.join(" ", Arrays.copyOfRange(words, 1, words.length));
        switch (words[0]) {
            case "return":
                host.returnToApp();
                return true;
            case "item":
                host.clickItem(Integer.parseInt(words[1]));
                return true;
            case "draw":
                host.draw(words[1]);
                return true;
            case "gps":
                LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
                boolean on = !"off".equals(words[1]);
                shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
                shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
                if (on) {
                    Location fix = new Location(LocationManager.GPS_PROVIDER);
                    fix.setLatitude(Double.parseDouble(words[1]));
                    fix.setLongitude(Double.parseDouble(words[2]));
                    fix.setAccuracy(5);
                    fix.setTime(System.currentTimeMillis());
                    fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                    shadowOf(locations).simulateLocation(fix);
                }
                break;
            case "nfc":
                shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, !"none".equals(words[1]));
                ShadowNfcAdapter.setNfcHardwareExists(!"none".equals(words[1]));
                // the app's context keeps the NFC service it made at its first question: the next is made for the NFC now
                Object nfcFetcher = ((Map<?, ?>) ReflectionHelpers.getStaticField(Class.forName("android.app.SystemServiceRegistry"),
                        "SYSTEM_SERVICE_FETCHERS")).get(Context.NFC_SERVICE);
                Object[] services = ReflectionHelpers.getField(app.getBaseContext(), "mServiceCache");
                services[ReflectionHelpers.<Integer>getField(nfcFetcher, "mCacheIndex")] = null;
                NfcAdapter adapter = NfcAdapter.getDefaultAdapter(host.current());
                if (adapter != null) shadowOf(adapter).setEnabled("on".equals(words[1]));
                break;
            case "tag":
                // an ISO-DEP tag (TagTechnology.ISO_DEP is 3), as an ID card is
                Tag card = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{3}, new Bundle[]{new Bundle()}, 0L);
                NfcAdapter reader = NfcAdapter.getDefaultAdapter(host.current());
                if (reader == null) throw new IllegalStateException("the device has no NFC reader");
                shadowOf(reader).dispatchTagDiscovered(card);
                break;
            case "printer":
                BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
                shadowOf(bluetooth).setEnabled(true);
                BluetoothDevice printer = bluetooth.getRemoteDevice("00:11:22:33:44:55");
                shadowOf(printer).setName("Receipt printer");
                shadowOf(bluetooth).setBondedDevices(Collections.singleton(printer));
                SppPrinter.current = new SppPrinter();
                break;
            case "pos":
                DeviceEngine.install(app, "SN0001", "00000001");
                ResolveInfo deviceService = new ResolveInfo();
                deviceService.serviceInfo = new ServiceInfo();
                deviceService.serviceInfo.packageName = "com.dorsaza.upos.uapi";
                deviceService.serviceInfo.name = "com.dorsaza.upos.uservice.DeviceService";
                shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                        new Intent("com.dorsaza.upos.uservice").setPackage("com.dorsaza.upos.uapi"), deviceService);
                break;
            case "camera":
                CameraFrames.show(host.current(), rest);
                break;
            case "scan":
                app.sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", rest));
                break;
            case "install":
                PartnerApps.install(words[1]);
                break;
            case "answer":
            case "cancel":
                PartnerApps.answer(host, "answer".equals(words[0]));
                return true;
            case "push":
                for (ServiceInfo service : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
                    if (GTIntentService.class.isAssignableFrom(Class.forName(service.name))) {
                        app.startService(new Intent().setClassName(app, service.name).putExtra("payload", rest.getBytes(StandardCharsets.UTF_8)));
                    }
                }
                break;
            case "image":
                BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 120; x++) for (int y = 0; y < 80; y++) image.setRGB(x, y, x < 60 ? 0x2E7D32 : 0xFBC02D);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                host.server.put(words[1], png.toByteArray());
                break;
            default:
                return false;
        }
        host.settle();
        return true;
    }
}
