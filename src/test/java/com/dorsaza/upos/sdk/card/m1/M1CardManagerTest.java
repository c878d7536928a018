/*
 * Exercises M1CardManager on a simulated Classic card whose sector 1 has its own key pair and
 * whose block 5 holds a purse of 100. Block reads, writes and value operations work only after an
 * authentication with the right key and a matching serial. One successful authentication on block
 * 4 also covers blocks 5 and 6, which share its sector. The purse arithmetic is then checked: 100
 * minus 30 into block 6, then plus 5 in place, gives 75.
 */
package com.dorsaza.upos.sdk.card.m1;

import static com.dorsaza.upos.sdk.SdkTestSupport.login;
import static com.dorsaza.upos.sdk.SdkTestSupport.readCard;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum;
import com.dorsaza.upos.sdk.cardslot.CardTypeEnum;
import com.dorsaza.upos.uservice.DeviceEngine;
import com.dorsaza.upos.uservice.SimCard;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class M1CardManagerTest {

    private final M1CardManager m1 = new M1CardManager();

    @Test
    public void authorisedSectorIsReadWrittenAndItsPurseOperated() throws Exception {
        DeviceEngine engine = login();
        // keys(1, ...) sets key A and key B for sector 1, which holds blocks 4 to 7, so all
        // authentications below name block 4.
        engine.readers.get(7).insert(new SimCard.Classic("A1B2C3D4").keys(1, "112233445566", "AABBCCDDEEFF").value(5, 100));
        assertEquals("A1B2C3D4", readCard(CardSlotTypeEnum.RF, CardTypeEnum.M1CARD).getCardNo());
        // A key that is not the sector's key is refused, and a read made with no successful
        // authentication is refused too.
        assertNotEquals(0, m1.authority(auth(4, KeyTypeEnum.KEY_A, "FFFFFFFFFFFF", null)));
        assertNotEquals(0, m1.readBlock(block(4, null)));
        // The right key A still fails when the serial passed does not match the card's.
        assertNotEquals(0, m1.authority(auth(4, KeyTypeEnum.KEY_A, "112233445566", "OTHER")));
        assertEquals(0, m1.authority(auth(4, KeyTypeEnum.KEY_B, "AABBCCDDEEFF", "A1B2C3D4")));

        byte[] data = new byte[16];
        Arrays.fill(data, (byte) 7);
        assertEquals(0, m1.writeBlock(block(4, data)));
        BlockEntity read = block(4, null);
        assertEquals(0, m1.readBlock(read));
        assertArrayEquals(data, Arrays.copyOf(read.getBlkData(), 16));

        // SUB takes 30 from the 100 in block 5 and writes 70 to block 6; PLUS then adds 5 to block
        // 6 in place, giving the 75 read below.
        assertEquals(0, m1.operateBlock(OperateTypeEnum.SUB, 5, 6, new byte[] {30, 0, 0, 0}));
        assertEquals(0, m1.operateBlock(OperateTypeEnum.PLUS, 6, 6, new byte[] {5, 0, 0, 0}));
        BlockEntity purse = block(6, null);
        m1.readBlock(purse);
        assertEquals(75, purse.getBlkData()[0]);
        // Taking 76 from 75 would go below zero and is refused.
        assertNotEquals(0, m1.operateBlock(OperateTypeEnum.SUB, 6, 6, new byte[] {76, 0, 0, 0}));
        // BACKUP from block 4, which holds the plain data written above rather than a purse value,
        // is refused.
        assertNotEquals(0, m1.operateBlock(OperateTypeEnum.BACKUP, 4, 6, new byte[4]));
    }

    /**
     * Builds an authentication request and turns the 12-character hex key into 6 bytes, two
     * characters at a time, so "112233445566" gives 0x11, 0x22 and so on up to 0x66; the serial
     * may be null.
     */
    private static AuthEntity auth(int blk, KeyTypeEnum type, String key, String serial) {
        AuthEntity a = new AuthEntity();
        a.setBlkNo(blk);
        a.setKeyType(type);
        byte[] pwd = new byte[6];
        for (int i = 0; i < 6; i++) {
            pwd[i] = (byte) Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
        }
        a.setPwd(pwd);
        a.setSerialNo(serial);
        return a;
    }

    /**
     * Leaves the block data unset when data is null, which is what the reads here pass.
     */
    private static BlockEntity block(int no, byte[] data) {
        BlockEntity b = new BlockEntity();
        b.setBlkNo(no);
        if (data != null) {
            b.setBlkData(data);
        }
        return b;
    }
}
