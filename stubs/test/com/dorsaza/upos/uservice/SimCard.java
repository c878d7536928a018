/* Stand-in cards for the POS terminal's simulated card slots (test host): see DeviceEngine. */
package com.dorsaza.upos.uservice;

import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A card put into a slot: its type as the readers report it and its serial number (ASCII). */
public abstract class SimCard {

    final String type;
    final String serial;

    SimCard(String type, String serial) {
        this.type = type;
        this.serial = serial;
    }

    Bundle describe() {
        Bundle b = new Bundle();
        b.putString("CardType", type);
        b.putByteArray("m1_sn", serial.getBytes(StandardCharsets.US_ASCII));
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x));
        }
        return s.toString();
    }

    static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /**
     * An ISO 7816-4 chip card (CPU, PSAM or industry card): SELECT by file id or application id,
     * GET CHALLENGE, READ BINARY and READ RECORD on its files, and scripted command/response pairs.
     */
    public static class IsoCard extends SimCard {

        final byte[] atr;
        private final Map<String, byte[]> binaries = new HashMap<>();
        private final Map<String, List<byte[]>> records = new HashMap<>();
        private final Map<String, String> script = new HashMap<>();
        private final SecureRandom random = new SecureRandom();
        private String selected;

        public IsoCard(String type, String serial, String atrHex) {
            super(type, serial);
            this.atr = bytes(atrHex);
        }

        /** A file (id: 2-byte FID or an AID, in hex) with transparent content. */
        public IsoCard file(String id, byte[] content) {
            binaries.put(id, content);
            records.putIfAbsent(id, new ArrayList<>());
            return this;
        }

        public IsoCard record(String id, byte[] content) {
            binaries.putIfAbsent(id, new byte[0]);
            records.computeIfAbsent(id, k -> new ArrayList<>()).add(content);
            return this;
        }

        /** A fixed answer (data and status word, hex) to one whole command (hex). */
        public IsoCard script(String command, String response) {
            script.put(command, response);
            return this;
        }

        byte[] process(byte cla, byte ins, byte p1, byte p2, byte[] data, int le) {
            String scripted = script.get(hex(new byte[] {cla, ins, p1, p2}) + hex(data));
            if (scripted != null) {
                return bytes(scripted);
            }
            switch (ins) {
                case (byte) 0xA4: {
                    String id = hex(data);
                    if (!binaries.containsKey(id)) {
                        return bytes("6A82");
                    }
                    selected = id;
                    byte[] fci = bytes("6F" + String.format("%02X", data.length + 2)
                            + (p1 == 4 ? "84" : "83") + String.format("%02X", data.length) + id);
                    return withSw(fci, "9000");
                }
                case (byte) 0x84: {
                    byte[] challenge = new byte[le == 0 ? 8 : le];
                    random.nextBytes(challenge);
                    return withSw(challenge, "9000");
                }
                case (byte) 0xB0: {
                    if (selected == null) {
                        return bytes("6986");
                    }
                    byte[] content = binaries.get(selected);
                    int offset = ((p1 & 0x7F) << 8) | (p2 & 0xFF);
                    if (offset > content.length) {
                        return bytes("6B00");
                    }
                    int n = le == 0 ? content.length - offset : Math.min(le, content.length - offset);
                    return withSw(Arrays.copyOfRange(content, offset, offset + n), "9000");
                }
                case (byte) 0xB2: {
                    if (selected == null) {
                        return bytes("6986");
                    }
                    List<byte[]> recs = records.get(selected);
                    int n = p1 & 0xFF;
                    if (n < 1 || n > recs.size()) {
                        return bytes("6A83");
                    }
                    return withSw(recs.get(n - 1), "9000");
                }
                default:
                    return bytes("6D00");
            }
        }

        private static byte[] withSw(byte[] data, String sw) {
            byte[] out = Arrays.copyOf(data, data.length + 2);
            System.arraycopy(bytes(sw), 0, out, data.length, 2);
            return out;
        }
    }

    /** A memory card of blocks; value operations keep a 4-byte little-endian amount. */
    abstract static class Memory extends SimCard {

        Memory(String type, String serial) {
            super(type, serial);
        }

        abstract boolean allowed(int blk);

        abstract int read(int blk, byte[] out);

        abstract int write(int blk, byte[] in);

        /** The amount kept in blk, or null when blk holds none. */
        abstract Long value(int blk);

        abstract int storeValue(int blk, long amount);

        /** 0 adds data's amount to src, 1 subtracts it, 2 copies; the result goes to des. */
        int operate(int op, int src, byte[] data, int des) {
            Long v = allowed(src) && allowed(des) ? value(src) : null;
            if (v == null || data == null || data.length < 4) {
                return -1;
            }
            long amount = (data[0] & 0xFFL) | (data[1] & 0xFFL) << 8 | (data[2] & 0xFFL) << 16 | (data[3] & 0xFFL) << 24;
            long result = op == 0 ? v + amount : op == 1 ? v - amount : v;
            if (op < 0 || op > 2 || result < 0 || result > 0xFFFFFFFFL) {
                return -5;
            }
            return storeValue(des, result);
        }

        static void putAmount(byte[] to, int off, long amount) {
            for (int i = 0; i < 4; i++) {
                to[off + i] = (byte) (amount >>> (8 * i));
            }
        }

        static long amount(byte[] from, int off) {
            return (from[off] & 0xFFL) | (from[off + 1] & 0xFFL) << 8 | (from[off + 2] & 0xFFL) << 16 | (from[off + 3] & 0xFFL) << 24;
        }
    }

    /**
     * A Mifare Classic 1K card: 16 sectors of 4 blocks, the last block of each holding key A,
     * the access bits and key B. A sector opens after authority with one of its keys.
     */
    public static class Classic extends Memory {

        final byte[][] blocks = new byte[64][16];
        private int authSector = -1;

        public Classic(String serial) {
            super("M1CARD", serial);
            byte[] head = serial.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(head, 0, blocks[0], 0, Math.min(16, head.length));
            for (int sector = 0; sector < 16; sector++) {
                blocks[sector * 4 + 3] = bytes("FFFFFFFFFFFFFF078069FFFFFFFFFFFF");
            }
        }

        /** Sets the sector's keys (6 bytes each, hex). */
        public Classic keys(int sector, String keyA, String keyB) {
            System.arraycopy(bytes(keyA), 0, blocks[sector * 4 + 3], 0, 6);
            System.arraycopy(bytes(keyB), 0, blocks[sector * 4 + 3], 10, 6);
            return this;
        }

        /** Makes blk a value block holding amount. */
        public Classic value(int blk, long amount) {
            storeValue(blk, amount);
            return this;
        }

        int authority(int keyType, int blk, byte[] pwd, byte[] serialNo) {
            authSector = -1;
            if (blk < 0 || blk >= 64 || pwd == null || pwd.length < 6 || (keyType != 0 && keyType != 1)) {
                return -1;
            }
            if (serialNo != null && !Arrays.equals(serialNo, serial.getBytes(StandardCharsets.US_ASCII))) {
                return -2;
            }
            byte[] trailer = blocks[blk / 4 * 4 + 3];
            int from = keyType == 0 ? 0 : 10;
            if (!Arrays.equals(Arrays.copyOf(pwd, 6), Arrays.copyOfRange(trailer, from, from + 6))) {
                return -3;
            }
            authSector = blk / 4;
            return 0;
        }

        @Override
        boolean allowed(int blk) {
            // The trailer's access bits are never checked, so authenticating with either key opens
            // every block of the sector to any read, write or value operation. On a real Mifare
            // Classic card, the access bits decide which key may read, write, increment or
            // decrement each block.
            return blk >= 0 && blk < 64 && blk / 4 == authSector;
        }

        @Override
        int read(int blk, byte[] out) {
            if (!allowed(blk) || out == null || out.length < 16) {
                return -1;
            }
            // A sector trailer is copied out whole here, key A included. A real Mifare Classic
            // card never reveals key A (it reads as zeros), and gives key B only where the access
            // bits allow it.
            System.arraycopy(blocks[blk], 0, out, 0, 16);
            return 0;
        }

        @Override
        int write(int blk, byte[] in) {
            if (!allowed(blk) || in == null || in.length < 16) {
                return -1;
            }
            if (blk == 0) {
                return -3;
            }
            System.arraycopy(in, 0, blocks[blk], 0, 16);
            return 0;
        }

        @Override
        Long value(int blk) {
            byte[] b = blocks[blk];
            long v = amount(b, 0);
            boolean valid = blk % 4 != 3 && amount(b, 8) == v && amount(b, 4) == (~v & 0xFFFFFFFFL);
            return valid ? v : null;
        }

        @Override
        int storeValue(int blk, long amount) {
            if (blk == 0 || blk % 4 == 3) {
                return -3;
            }
            byte[] b = blocks[blk];
            putAmount(b, 0, amount);
            putAmount(b, 4, ~amount);
            putAmount(b, 8, amount);
            b[12] = b[14] = (byte) blk;
            b[13] = b[15] = (byte) ~blk;
            return 0;
        }
    }

    /** A Mifare Ultralight card: 16 pages of 4 bytes, pages 0-3 (serial, lock, OTP) read-only. */
    public static class Ultralight extends Memory {

        final byte[] pages = new byte[64];

        public Ultralight(String serial) {
            super("M0CARD", serial);
            byte[] head = serial.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(head, 0, pages, 0, Math.min(8, head.length));
        }

        @Override
        boolean allowed(int page) {
            return page >= 0 && page < 16;
        }

        @Override
        int read(int page, byte[] out) {
            if (!allowed(page) || out == null || out.length < 16) {
                return -1;
            }
            for (int i = 0; i < 16; i++) {
                out[i] = pages[(page * 4 + i) % 64];
            }
            return 0;
        }

        @Override
        int write(int page, byte[] in) {
            if (!allowed(page) || in == null || in.length < 4) {
                return -1;
            }
            // Writes to pages 2 and 3 are refused here too. On a real Mifare Ultralight card, the
            // lock bytes of page 2 and the OTP page 3 can be written, though a write can only set
            // their bits.
            if (page < 4) {
                return -3;
            }
            System.arraycopy(in, 0, pages, page * 4, 4);
            return 0;
        }

        @Override
        Long value(int page) {
            return amount(pages, page * 4);
        }

        @Override
        int storeValue(int page, long amount) {
            if (page < 4) {
                return -3;
            }
            putAmount(pages, page * 4, amount);
            return 0;
        }
    }
}
