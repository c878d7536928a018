/*
 * Example program of the POS SDK (test scope), run against the stand-in device service: logs in,
 * prints the lines given on the command line, reads a chip card and exchanges an APDU with it,
 * then packs and unpacks an ISO 8583 sale request. Command (see README):
 *   mvn -q -o test-compile && mvn -q -o exec:exec -Dexec.executable=java -Dexec.classpathScope=test \
 *     -Dexec.args="-Drobolectric.usePreinstrumentedJars=false -cp %classpath com.dorsaza.upos.uservice.PosExample 'THANK YOU' 1.00"
 */
package com.dorsaza.upos.uservice;

import android.app.Application;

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

import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
        DeviceEngine engine = DeviceEngine.install(app, "SN-EXAMPLE", "20240001");
        Integer[] status = new Integer[1];
        BaseSystemManager.getInstance().deviceServiceLogin(app, null, "20240001", s -> status[0] = s);
        System.out.println("login: " + DeviceEngine.waitFor(() -> status[0]) + ", device " + BaseSystemManager.getInstance().readSN());

        PrinterManager printer = new PrinterManager();
        printer.initPrinter();
        for (String line : System.getProperty("pos.example.lines", "").split("\n")) {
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
        sale.setBitData(4, "000000000100");
        sale.setBitData(41, "20240001");
        byte[] packed = packer.pack(sale);
        System.out.println("8583 pack: " + hex(packed, packed.length));
        Iso8583Message back = packer.unpack(packed);
        System.out.println("8583 unpack: " + back.getMsgCode() + " PAN " + new String(back.getIsoFields().get(2).getValue())
                + " amount " + new String(back.getIsoFields().get(4).getValue()));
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
