/*
 * Example program of the POS SDK (test scope), run against the stand-in device service: logs in,
 * prints the lines given on the command line, reads a chip card and exchanges an APDU with it,
 * then packs and unpacks an ISO 8583 sale request for the amount (the last argument). As a calling
 * app it pays that amount through the pay plug-in screen (the master-control stand-in answers), and
 * as the Cordova host it runs the UPos plug-in's GetBaseSysInfo. Command (see README):
 *   mvn -q -o test-compile && mvn -q -o exec:exec -Dexec.executable=java -Dexec.classpathScope=test \
 *     -Dexec.args="-Drobolectric.usePreinstrumentedJars=false -cp %classpath com.dorsaza.upos.uservice.PosExample 'THANK YOU' 1.00"
 */
package com.dorsaza.upos.uservice;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;

import com.dorsaza.plugin.UPosPlugin;
import com.dorsaza.plugin.UmsWebActivity;
import com.dorsaza.synthpayplugin.SynthPayPluginActivity;
import com.dorsaza.synthpayplugin.data.PayEntry;
import com.dorsaza.tss.mastercontrol.MasterControl;
import com.dorsaza.upos.sdk.card.cpu.Apdu;
import com.dorsaza.upos.sdk.card.cpu.CpuCardManager;
import com.dorsaza.upos.sdk.cardslot.CardInfoEntity;
import com.dorsaza.upos.sdk.cardslot.CardSlotManager;
import com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum;
import com.dorsaza.upos.sdk.cardslot.CardTypeEnum;
import com.dorsaza.upos.sdk.packet.iso8583.Iso8583Packer;
import com.dorsaza.upos.sdk.packet.iso8583.model.Iso8583Message;
import com.dorsaza.upos.sdk.printer.PrinterManager;
import com.dorsaza.upos.sdk.system.BaseSystemManager;

import java.math.BigDecimal;
import java.util.EnumSet;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PosExample {

    public static void main(String[] args) {
        // Robolectric loads this class again in its sandbox, so the lines travel as a property.
        System.setProperty("pos.example.lines", String.join("\n", args));
        Result result = new JUnitCore().run(PosExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] lines = System.getProperty("pos.example.lines", "").split("\n");
        long cents = new BigDecimal(lines[lines.length - 1]).movePointRight(2).longValueExact();
        DeviceEngine engine = DeviceEngine.install(app, "SN-EXAMPLE", "20240001");
        Integer[] status = new Integer[1];
        BaseSystemManager.getInstance().deviceServiceLogin(app, null, "20240001", s -> status[0] = s);
        System.out.println("login: " + DeviceEngine.waitFor(() -> status[0]) + ", device " + BaseSystemManager.getInstance().readSN());

        PrinterManager printer = new PrinterManager();
        printer.initPrinter();
        for (String line : lines) {
            printer.setPrnText(line, null);
        }
        Integer[] printed = new Integer[1];
        printer.startPrint(r -> printed[0] = r);
        System.out.println("print: " + DeviceEngine.waitFor(() -> printed[0]));
        for (String paper : engine.printer.jobs.get(0)) {
            System.out.println("  | " + paper);
        }

        engine.readers.get(1).insert(new SimCard.IsoCard("CPUCARD", "6222020000000009", "3B6800000073C84013009000")
                .file("A000000333010101", new byte[0]));
        CardInfoEntity[] card = new CardInfoEntity[1];
        new CardSlotManager().readCard(EnumSet.of(CardSlotTypeEnum.ICC1), EnumSet.of(CardTypeEnum.CPUCARD), 5000,
                (ret, info) -> card[0] = info, null);
        String pan = DeviceEngine.waitFor(() -> card[0]).getCardNo();
        System.out.println("card: " + card[0].getActuralEnterType() + " " + pan);
        CpuCardManager cpu = new CpuCardManager();
        cpu.init(new byte[32], CardSlotTypeEnum.ICC1);
        Apdu select = new Apdu();
        select.setIns((byte) 0xA4);
        select.setP1((byte) 4);
        byte[] aid = {(byte) 0xA0, 0, 0, 3, 0x33, 1, 1, 1};
        select.setDataIn(aid);
        select.setLc(aid.length);
        cpu.exchange(select);
        System.out.println(String.format("apdu: SELECT -> %s SW %02X%02X", hex(select.getDataOut(), select.getDataOutLen()),
                select.getSwa(), select.getSwb()));
        cpu.quit();

        Iso8583Packer packer = Iso8583Packer.getInstance(app);
        Iso8583Message sale = new Iso8583Message(new byte[11], app, "8583Tpl.xml");
        sale.setMsgCode("0200");
        sale.setBitData(2, pan);
        sale.setBitData(4, String.format("%012d", cents));
        sale.setBitData(41, "20240001");
        byte[] packed = packer.pack(sale);
        System.out.println("8583 pack: " + hex(packed, packed.length));
        Iso8583Message back = packer.unpack(packed);
        System.out.println("8583 unpack: " + back.getMsgCode() + " PAN " + new String(back.getIsoFields().get(2).getValue())
                + " amount " + new String(back.getIsoFields().get(4).getValue()));

        // The calling app starts the pay plug-in with the amount; a valid amount opens the channel list.
        MasterControl master = MasterControl.install(app, "SN-EXAMPLE");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        caller.startActivityForResult(new Intent(app, SynthPayPluginActivity.class)
                .putExtra("transData", new JSONObject().put("amt", cents).toString())
                .putExtra("UlightPkgName", app.getPackageName()), 1);
        SynthPayPluginActivity pay = Robolectric.buildActivity(SynthPayPluginActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        if (!pay.isFinishing()) {
            GridView grid = ReflectionHelpers.getField(pay, "gridViewView");
            System.out.println("pay channel: " + ((PayEntry) grid.getAdapter().getItem(0)).getName());
            grid.getAdapter().getView(0, null, grid).performClick();
            master.answerPay(app, DeviceEngine.waitFor(() -> shadowOf(pay).getNextStartedActivity()));
            DeviceEngine.waitFor(() -> pay.isFinishing() ? true : null);
        }
        System.out.println("pay plug-in result to the caller: " + shadowOf(pay).getResultIntent().getStringExtra("result"));

        // The Cordova host runs one action of the UPos plug-in and hands it the page's callback.
        new UPosPlugin().cordova = () -> caller;
        UmsWebActivity.uposPlugIn.execute("GetBaseSysInfo", new JSONArray().put(new JSONObject()), new CallbackContext() {
            @Override
            public void success(String message) {
                System.out.println("cordova GetBaseSysInfo: success " + message);
            }

            @Override
            public void error(String message) {
                System.out.println("cordova GetBaseSysInfo: error " + message);
            }
        });
        BaseSystemManager.getInstance().deviceServiceLogout();
    }

    private static String hex(byte[] data, int length) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            s.append(String.format("%02X", data[i]));
        }
        return s.toString();
    }
}
