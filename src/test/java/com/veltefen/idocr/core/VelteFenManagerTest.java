/*
 * Exercises VelteFenManager, a singleton, against a local vendor server over TCP and HTTP, and
 * against scripted cards behind a shadowed IsoDep. The server refuses init, so most tests take
 * that refusal and then set ReaderConfig.initialized themselves before reading passports and ID
 * cards. Each read answers once through an OnGetResultListener, with either a VeltefenResult or a
 * numeric failure code. Answers collects these and checks that no second answer follows. The
 * static ReaderConfig flags and the base listener are reset before each test because the singleton
 * keeps them across tests.
 */
package com.veltefen.idocr.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.nfc.Tag;
import android.os.Bundle;
import android.util.Base64;

import com.althico.readsn.DevInfo;
import com.veltefen.idocr.host.IdCard;
import com.veltefen.idocr.host.PassportChip;
import com.veltefen.idocr.host.ShadowCardIsoDep;
import com.veltefen.idocr.host.VendorServer;
import com.veltefen.idocr.sdk.bean.DeviceSettingBean;
import com.veltefen.idocr.sdk.bean.TravelIdentityBean;
import com.veltefen.idocr.sdk.bean.VeltefenInitParams;
import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.idocr.sdk.listener.OnEidInitListener;
import com.veltefen.idocr.sdk.listener.OnGetResultListener;
import com.veltefen.jni.EIDReadCardJNI;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowCardIsoDep.class)
public class VelteFenManagerTest {
    /**
     * The document number, birth date and expiry date the PassportChip is built with; reads that
     * pass other values exercise the checks on them.
     */
    private static final String DOC = "L898902C3";
    private static final String BIRTH = "740812";
    private static final String EXPIRY = "300415";
    /**
     * Tag technology ids handed to Tag.createMockTag: ISO_DEP is the one the reads accept, and
     * NFC_A stands for a tag without IsoDep.
     */
    private static final int ISO_DEP = 3;
    private static final int NFC_A = 1;

    private VendorServer server;
    private VelteFenManager sdk;

    /** Records what a listener is told; a second answer to one read is recorded too. */
    static class Answers implements OnGetResultListener {
        final List<Object> answers = new CopyOnWriteArrayList<>();
        /**
         * Opened by the first answer only; any later answer just lands in the list.
         */
        final CountDownLatch first = new CountDownLatch(1);

        @Override
        public void onFailed(int code, String msg, String detail) {
            answers.add(code);
            first.countDown();
        }

        @Override
        public void onSuccess(VeltefenResult result) {
            answers.add(result);
            first.countDown();
        }

        Object await() throws InterruptedException {
            // Waits up to 20 s for a first answer, then 300 ms more so that a duplicate answer
            // would show up in the count.
            assertTrue("no answer", first.await(20, TimeUnit.SECONDS));
            Thread.sleep(300);
            assertEquals("answers: " + answers, 1, answers.size());
            return answers.get(0);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new VendorServer();
        sdk = VelteFenManager.getInstance();
        // Reset so that reading is clear, and the HTTP path and picture reading stay off unless a
        // test turns them on.
        ReaderConfig.reading = false;
        ReaderConfig.useHttp = false;
        ReaderConfig.readPicture = false;
        VelteFenSdkBase.resultListener = null;
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        // Clears the scripted card, so a later test's tag has nothing to talk to until that test
        // sets one.
        ShadowCardIsoDep.card = null;
    }

    /** Runs the SDK's init against the stand-in server, which refuses it. */
    private int init() throws InterruptedException {
        // Held in an array so the anonymous listener can write it; it starts at 1, which neither
        // callback leaves in place.
        int[] code = {1};
        CountDownLatch done = new CountDownLatch(1);
        // The app id is passed with surrounding spaces; the first test checks it is stored
        // trimmed.
        sdk.initSdk(new VeltefenInitParams(RuntimeEnvironment.getApplication(), " 1000123 ", "127.0.0.1", server.tcpPort, "01"),
                new OnEidInitListener() {
                    @Override
                    public void onSuccess() {
                        code[0] = 0;
                        done.countDown();
                    }

                    @Override
                    public void onFailed(int failure, String msg) {
                        code[0] = failure;
                        done.countDown();
                    }
                });
        // Fails the test if neither callback came within 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return code[0];
    }

    /** The init as the server refused it, then the gate opened by the test itself. */
    private void initBehindTheGate() throws InterruptedException {
        assertEquals(-13001, init());
        // Sets the static flag directly so reads proceed despite the refused init.
        ReaderConfig.initialized = true;
        // HTTP reads go to the server's own HTTP port.
        sdk.setHttpReadTravelPort(server.httpPort);
    }

    private static Tag tag(int tech) {
        // A mock tag with a four-byte id, one technology, empty extras and service handle 0.
        return Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{tech}, new Bundle[]{new Bundle()}, 0L);
    }

    @Test
    public void initIsRefusedByTheServerAndReadsFailUntilItAccepts() throws Exception {
        List<String> log = new CopyOnWriteArrayList<>();
        // Every SDK log line is collected so the test can look for the init result.
        sdk.getEidLog(log::add);
        assertEquals(-13001, init());
        assertFalse(ReaderConfig.isInitialized());
        // The surrounding spaces of the app id are gone.
        assertEquals("1000123", ReaderConfig.appId);
        assertTrue(log.stream().anyMatch(line -> line.contains("init result -13001")));

        Answers answers = new Answers();
        sdk.readTravel(new PassportChip(DOC, BIRTH, EXPIRY), DOC, BIRTH, EXPIRY, false, answers);
        // Reads fail with the same code the refused init returned.
        assertEquals(-13001, answers.await());

        ReaderConfig.initialized = true;
        // release clears the flag that was set by hand, and reads fail again afterwards.
        sdk.release();
        assertFalse(ReaderConfig.isInitialized());
        Answers afterRelease = new Answers();
        sdk.readIDCard(tag(ISO_DEP), afterRelease);
        assertEquals(-13001, afterRelease.await());
    }

    @Test
    public void passportReadOverTheCallbackChannelIsRecordedByTheServerOverTcp() throws Exception {
        initBehindTheGate();
        Answers answers = new Answers();
        // A lower-case document number goes in, and the recorded idnum is upper-case.
        sdk.readTravel(new PassportChip(DOC, BIRTH, EXPIRY), DOC.toLowerCase(), BIRTH, EXPIRY, false, answers);
        VeltefenResult result = (VeltefenResult) answers.await();

        // The server keys each travel record by a string that includes the request id the result
        // carries.
        JSONObject record = server.travelRecords.entrySet().stream().filter(e -> e.getKey().contains(result.getReqId()))
                .findFirst().get().getValue();
        assertEquals(DOC, record.getString("idnum"));
        assertEquals("ERIKSSON ANNA MARIA", record.getString("name"));
        assertEquals("1", record.getJSONObject("checkMRTD").getString("result_data"));
        assertEquals("1", record.getJSONObject("checkMRTD").getString("result_chip"));
        // The first monitor record reports code 0 for the successful read.
        assertTrue(server.monitorRecords.get(0).contains("\"code\":0"));
    }

    @Test
    public void passportReadFromAnIsoDepTagComesBackWithItsHolderOverHttpTwiceInARow() throws Exception {
        initBehindTheGate();
        // Switches the passport read to HTTP and asks for the holder's picture.
        sdk.enableHttpReadTravel(true);
        sdk.setReadPicture(true);
        PassportChip chip = new PassportChip(DOC, BIRTH, EXPIRY);
        // Any IsoDep opened on a tag now talks to this chip.
        ShadowCardIsoDep.card = chip;
        // Two reads in a row check that the first read leaves nothing behind that breaks the
        // second.
        for (int read = 0; read < 2; read++) {
            Answers answers = new Answers();
            sdk.readTravel(tag(ISO_DEP), DOC, BIRTH, EXPIRY, false, answers);
            TravelIdentityBean holder = ((VeltefenResult) answers.await()).getTravelIdentity();
            assertEquals(DOC, holder.getIdnum());
            assertEquals("ERIKSSON ANNA MARIA", holder.getEnName());
            assertEquals("UTO", holder.getNationality());
            assertEquals("1", holder.getCheckMRTD().getResult_data());
            assertEquals("1", holder.getCheckMRTD().getResult_chip());
            // The picture comes back as Base64 without line breaks; decoded, it is 1004 bytes.
            assertEquals(1004, Base64.decode(holder.getPicture(), Base64.NO_WRAP).length);
        }
        // No IsoDep connection is held after the reads.
        assertNull(NfcManager.isoDep);
        assertTrue(server.monitorRecords.size() >= 2);
    }

    @Test
    public void idCardReadFromATagComesBackWithItsHolder() throws Exception {
        initBehindTheGate();
        // Sex is given as "1" and comes back as the label asserted below.
        ShadowCardIsoDep.card = new IdCard("张三", "1", "01", "19900101", "北京市东城区景山前街4号", "11010119900101123X",
                "北京市公安局东城分局", "20200101", "20400101");
        Answers answers = new Answers();
        sdk.readIDCard(tag(ISO_DEP), answers);
        VeltefenResult result = (VeltefenResult) answers.await();
        assertEquals("张三", result.getIdentity().getName());
        assertEquals("男", result.getIdentity().getSex());
        assertEquals("11010119900101123X", result.getIdentity().getIdnum());
        assertEquals("北京市东城区景山前街4号", result.getIdentity().getAddress());
        // The result carries the request id the SDK kept in ReaderConfig.
        assertEquals(ReaderConfig.reqId, result.getReqId());
    }

    @Test
    public void readsRefuseBadInputAndTagsWithoutIsoDep() throws Exception {
        initBehindTheGate();
        PassportChip chip = new PassportChip(DOC, BIRTH, EXPIRY);
        // Each row pairs with a code below. A birth date the SDK rejects, a five-character expiry
        // and a number with a dash each give -13009; a blank number gives -13008.
        String[][] inputs = {{DOC, "741312", EXPIRY}, {DOC, BIRTH, "30041"}, {"L898-902", BIRTH, EXPIRY}, {" ", BIRTH, EXPIRY}};
        int[] codes = {-13009, -13009, -13009, -13008};
        for (int i = 0; i < inputs.length; i++) {
            Answers answers = new Answers();
            sdk.readTravel(chip, inputs[i][0], inputs[i][1], inputs[i][2], false, answers);
            assertEquals(codes[i], answers.await());
        }
        Answers travel = new Answers();
        // A tag with only NfcA fails both kinds of read with -93002.
        sdk.readTravel(tag(NFC_A), DOC, BIRTH, EXPIRY, false, travel);
        assertEquals(-93002, travel.await());
        Answers idCard = new Answers();
        sdk.readIDCard(tag(NFC_A), idCard);
        assertEquals(-93002, idCard.await());
    }

    @Test
    public void cardErrorsEndTheRead() throws Exception {
        initBehindTheGate();
        Answers wrongBirthDate = new Answers();
        // A birth date one day off from the chip's ends the read with -93005.
        sdk.readTravel(new PassportChip(DOC, BIRTH, EXPIRY), DOC, "740813", EXPIRY, false, wrongBirthDate);
        assertEquals(-93005, wrongBirthDate.await());

        Answers lost = new Answers();
        // A card that answers every APDU with null ends the read with -53001.
        sdk.readTravel(apdu -> null, DOC, BIRTH, EXPIRY, false, lost);
        assertEquals(-53001, lost.await());

        // An ID card that answers every command with the two bytes 6A 82 ends the read with
        // -93006.
        ShadowCardIsoDep.card = new IdCard("张三", "1", "01", "19900101", "-", "-", "-", "-", "-") {
            @Override
            public synchronized byte[] transceive(byte[] apdu) {
                return new byte[]{0x6A, (byte) 0x82};
            }
        };
        Answers idCard = new Answers();
        sdk.readIDCard(tag(ISO_DEP), idCard);
        assertEquals(-93006, idCard.await());
    }

    @Test
    public void anUnreachableServerFailsTheRead() throws Exception {
        initBehindTheGate();
        // Closing the server after init makes both transports unreachable.
        server.close();
        Answers tcp = new Answers();
        sdk.readTravel(new PassportChip(DOC, BIRTH, EXPIRY), DOC, BIRTH, EXPIRY, false, tcp);
        assertEquals(-20001, tcp.await());

        // The same read over HTTP fails with the same code.
        sdk.enableHttpReadTravel(true);
        Answers http = new Answers();
        sdk.readTravel(new PassportChip(DOC, BIRTH, EXPIRY), DOC, BIRTH, EXPIRY, false, http);
        assertEquals(-20001, http.await());
    }

    @Test
    public void sm4EncryptEncryptsEach2000CharacterBlockOnItsOwn() throws Exception {
        StringBuilder text = new StringBuilder();
        // 2500 characters from a to z, so the UTF-8 bytes equal the characters: one full
        // 2000-character block plus a 500-character rest.
        for (int i = 0; i < 2500; i++) {
            text.append((char) ('a' + i % 26));
        }
        String cipher = sdk.sm4Encrypt(text.toString());
        EIDReadCardJNI jni = EIDReadCardJNI.getInstance();
        // The first 4032 characters of the output are taken as the first block's ciphertext; the
        // rest decrypts to the last 500 characters.
        String first = new String(jni.SM4DecryptJNI(cipher.substring(0, 4032), 0), StandardCharsets.UTF_8);
        String rest = new String(jni.SM4DecryptJNI(cipher.substring(4032), 0), StandardCharsets.UTF_8);
        assertEquals(text.toString(), first + rest);
        // The first block decrypts on its own to exactly 2000 characters, so each block is
        // encrypted separately and the results are joined.
        assertEquals(2000, first.length());
    }

    @Test
    public void deviceSerialIsBoundOnlyFromAGenuineDeviceAndValidValues() throws Exception {
        // Setting 10003 with a non-null object counts as the genuine device, and the call returns
        // DevInfo.SN.
        DeviceSettingBean genuine = new DeviceSettingBean(10003);
        genuine.setObject(new Object());
        assertEquals(DevInfo.SN, sdk.setOtherDevice(genuine));

        sdk.setDeviceSn("ABC12345678901234567");
        // From the 20-character value, the device ID keeps the last 17 characters; the three
        // leading letters are dropped.
        assertEquals("12345678901234567", sdk.getDeviceID());

        Answers answers = new Answers();
        // Failures of setCustomSnValue are reported to the base listener, not to a per-read one.
        VelteFenSdkBase.setListener(answers);
        sdk.setCustomSnValue("SN-0001");
        // After the refused SN-0001, getDeviceID returns null and the listener gets -13002.
        assertNull(sdk.getDeviceID());
        assertEquals(-13002, answers.await());
    }
}
