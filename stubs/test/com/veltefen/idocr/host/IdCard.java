/*
 * Pads each field to its width and serves the block.
 */
package com.veltefen.idocr.host;

import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Test host: a Chinese ID card that holds its holder's text block, 256 bytes of UCS-2 (little
 * endian) in fixed fields: name 30, sex 2, nation 4, birth date 16, address 70, number 36,
 * issuing office 30, valid from 16, valid to 16, padded with spaces. It answers SELECT FILE of
 * that file (6011) and READ BINARY of it; anything else gets 6D00, a read before the select 6986.
 */
public class IdCard implements VelteFenReadCardCallBack {
    public static final int[] FIELD_BYTES = {30, 2, 4, 16, 70, 36, 30, 16, 16};
    private final byte[] text = new byte[256];
    private boolean selected;

    /** The fields in the order of FIELD_BYTES: sex and nation as their codes ("2", "01"). */
    public IdCard(String... fields) {
        int offset = 0;
        for (int i = 0; i < FIELD_BYTES.length; i++) {
            StringBuilder value = new StringBuilder(fields[i]);
            while (value.length() < FIELD_BYTES[i] / 2) {
                value.append(' ');
            }
            System.arraycopy(value.toString().getBytes(StandardCharsets.UTF_16LE), 0, text, offset, FIELD_BYTES[i]);
            offset += FIELD_BYTES[i];
        }
    }

    @Override
    public synchronized byte[] transceive(byte[] apdu) {
        if ((apdu[1] & 0xFF) == 0xA4 && apdu.length >= 7 && apdu[5] == 0x60 && apdu[6] == 0x11) {
            selected = true;
            return new byte[]{(byte) 0x90, 0};
        }
        if ((apdu[1] & 0xFF) == 0xB0) {
            if (!selected) {
                return new byte[]{0x69, (byte) 0x86};
            }
            // Unlike an ISO 7816-4 card, this ignores P1, P2 and Le: the whole block always comes
            // back.
            byte[] answer = Arrays.copyOf(text, text.length + 2);
            answer[text.length] = (byte) 0x90;
            return answer;
        }
        return new byte[]{0x6D, 0};
    }
}
