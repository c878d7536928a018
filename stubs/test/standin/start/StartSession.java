// The start's session (test scope), run by AppStart under Robolectric with the page host (PageShadow).
// Input, one line each (blank lines and lines starting with # are skipped):
//   save("key", "value")        the page's call of a bridge method (android.save(...) also reads), JSON arguments
//   !agree / !refuse            the user presses the positive / negative button of the dialog in front
//   !back                       the back key (on an inner page the page goes back a page)
//   !go <url>                   the page goes to this url (a link the user follows)
//   !click <id name>            the user clicks that view (or link, by its text) of the dialog or screen in front
//   !wait <ms>                  that much time passes (the app's own threads finish what it lets finish)
//   !result <request code> <result code> [key=value ...]   an outside app answers a request for a result
//   !serve <url> <body>         the remote server (LoopbackServer on 127.0.0.1) serves this body at that url
//   !photo [request code] [@<file>]   the camera or gallery app answers that request (else the last one) with a photo:
//                               that picture file (JPEG or PNG), which the camera takes or the gallery picks (PhoneApps)
//   !grant / !deny              the user answers the permission request in front: all it asks for
//   !upload <accept> [capture]  the page's file input (accept type, "capture" for the camera) is tapped
//   !contact <name> <phone>     the phone's contacts hold this person
//   !biometric ok|fail|cancel   the user's finger on the sensor is known / unknown too many times (locked out), or the user cancels the prompt
//   !imei <number>              the phone's IMEI
//   !type <text>                the user types this text into the text field in front
//   !read <id name>             the user reads that text view of the screen in front ("text> ...")
//   !usb                        the USB soil sensor is plugged in (the USB-attached broadcast is sent)
//   !image <url>                the remote server serves a small picture (PNG) at that url
//   !return                     the user comes back to the app from the outside app in front
//   !item <n>                   the user picks row n (from 0) of the list on the screen in front
//   !draw <id name>             the user draws a stroke on that view by touch (a signature pad)
//   !gps <lat> <lon> / !gps off the device's position (a GPS fix) / its location service turned off
//   !nfc on|off|none / !tag     the device's NFC on, off or missing / a card put on the reader
//   !printer                    a paired bluetooth receipt printer is switched on (SppPrinter)
//   !pos                        the device is a POS terminal with its device service (built-in printer)
//   !scan <code>                the device's hardware scanner reads a code
//   !camera <text>              the camera of the screen in front sees a QR code holding this text (UTF-8)
//   !camera @<file>             ... or that picture (a JPEG or PNG file); its shutter and recordings take what it sees
//   !install wechat|alipay|abc|iscan|icbc   a partner app is installed (PartnerApps; icbc: the ICBC bank app, BankApps)
//   !answer / !cancel           the user finishes / cancels in the partner app in front (payments answer unpaid)
//   !push <text>                the push server sends a message
// Every http:// host the app names is the loopback server (the JVM's proxy); https:// goes nowhere. The bank's
// upload service (UrlConstans) and every http://.../merchant/startParams are the bank stand-in (BankServer).
// Output, in order: "load> url" (a page loaded), "page> fn(args)" (a call into the page), "return> value",
// "screen> Name" (the app's screen in front), "start> intent" (an outside app started), "dialog> title | text",
// "toast> text", "service> Name started|stopped" (the app's service), "text> text" (a view read),
// "server> METHOD url body" (a request a stand-in server took; a binary body by its size), "error> text" (a line that
// could not be run).
// The ID reader's vendor server (VendorServer) listens at idocr.service.example:9989 and refuses the licence check.
package standin.start;

import android.content.Intent;

import com.icbc.financesign.constants.UrlConstans;
import com.icbc.standin.BankServer;
import com.veltefen.idocr.host.VendorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.bluetooth.SppPrinter;
import standin.device.PhoneApps;
import standin.page.PageHost;
import standin.page.PageShadow;
import standin.server.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageShadow.class, SppPrinter.Device.class})
// the app is made when the session first asks for it: the vendor server listens before the app's start
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartSession {
    private final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
    private int printed;
    private LoopbackServer server;

    @Test
    public void run() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        new VendorServer(9989);
        PageHost host = new PageHost();
        server = host.server;
        serveBank();
        PhoneApps.installCamera();
        host.launch();
        flush();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                if (line.startsWith("!")) {
                    event(host, line.substring(1).trim().split("\\s+"));
                } else {
                    Object value = host.call(line);
                    flush();
                    if (host.lastReturnType != void.class) out.println("return> " + value);
                }
            } catch (Exception e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                out.println("error> " + cause);
            }
            flush();
        }
    }

    private void event(PageHost host, String[] words) throws Exception {
        switch (words[0]) {
            case "agree":
                host.pressDialogButton(-1);
                break;
            case "refuse":
                host.pressDialogButton(-2);
                break;
            case "back":
                host.back();
                break;
            case "go":
                host.go(words[1]);
                break;
            case "click":
                host.click(words[1]);
                break;
            case "wait":
                host.waitFor(Long.parseLong(words[1]));
                break;
            case "result":
                Intent data = new Intent();
                for (int i = 3; i < words.length; i++) {
                    String[] pair = words[i].split("=", 2);
                    data.putExtra(pair[0], pair[1]);
                }
                host.result(Integer.parseInt(words[1]), Integer.parseInt(words[2]), data);
                break;
            case "serve":
                server.put(words[1], String.join(" ", java.util.Arrays.copyOfRange(words, 2, words.length)));
                break;
            case "photo":
                String last = words[words.length - 1];
                java.io.File picture = last.startsWith("@") ? new java.io.File(last.substring(1)) : null;
                int code = words.length > (picture == null ? 1 : 2) ? Integer.parseInt(words[1]) : host.lastRequest();
                Intent request = host.request(code);
                if (request == null) throw new IllegalStateException("no request " + code + " is open");
                if (picture != null && !picture.isFile()) throw new java.io.FileNotFoundException(picture.getPath());
                host.result(code, android.app.Activity.RESULT_OK, PhoneApps.photo(host.current(), request, picture));
                break;
            case "grant":
            case "deny":
                host.answerPermissions("grant".equals(words[0]));
                break;
            case "upload":
                host.upload(words[1], words.length > 2 && "capture".equals(words[2]));
                break;
            case "biometric":
                if ("ok".equals(words[1])) {
                    org.robolectric.shadows.ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
                } else {
                    org.robolectric.shadows.ShadowBiometricPrompt.authenticateCurrentSessionWithError("cancel".equals(words[1])
                            ? android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED
                            : android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, words[1]);
                }
                host.settle();
                break;
            case "imei":
                org.robolectric.Shadows.shadowOf((android.telephony.TelephonyManager) org.robolectric.RuntimeEnvironment.getApplication()
                        .getSystemService(android.content.Context.TELEPHONY_SERVICE)).setImei(words[1]);
                break;
            case "read":
                host.read(words[1]);
                break;
            case "type":
                host.type(String.join(" ", java.util.Arrays.copyOfRange(words, 1, words.length)));
                break;
            case "contact":
                PhoneApps.addContact(words[1], words[2]);
                break;
            case "usb":
                standin.usb.ScriptedUartDevice.attach(org.robolectric.RuntimeEnvironment.getApplication());
                host.waitFor(0);
                break;
            default:
                if (!DeviceEvents.run(host, words)) throw new IllegalArgumentException("unknown event !" + words[0]);
        }
    }

    /**
     * The bank's services from the bank stand-in: the upload service, by pointing UrlConstans at it as the tests do
     * (its mode's url too, since MainActivity sets that mode each time it is made), and the merchant's order service,
     * as the proxy of every http:// URL of its path.
     */
    private static void serveBank() throws IOException {
        BankServer bank = new BankServer();
        ReflectionHelpers.setField(UrlConstans.ModeType.PRODUCT, "serviceUrl", bank.url());
        UrlConstans.URL_SERVICE = bank.url();
        Proxy merchant = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(bank.url()).getPort()));
        ProxySelector proxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return "http".equals(uri.getScheme()) && BankServer.MERCHANT_PATH.equals(uri.getPath()) ? List.of(merchant) : proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                proxies.connectFailed(uri, address, e);
            }
        });
    }

    private void flush() {
        List<String> log = PageHost.log();
        for (; printed < log.size(); printed++) out.println(log.get(printed));
    }
}
