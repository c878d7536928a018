/*
 * Keeps a process-wide table from a USB vendor/product id pair to a ChipType2. Each key is the two
 * ids written in decimal and joined by an underscore. The map starts empty in the static block and
 * is filled only through put.
 */
package cn.zenmerel.uartlib.cache;

import cn.zenmerel.uartlib.chip.type.ChipType2;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ChipTypeMap {
    static Map<String, ChipType2> chipTypes;

    private static String formatKey(int vid, int pid) {
        return String.format(Locale.US, "%d_%d", vid, pid);
    }

    public static ChipType2 get(int vid, int pid) {
        String key = formatKey(vid, pid);
        ChipType2 targetValue = null;
        // Scans every entry and compares keys ignoring case instead of doing a direct lookup;
        // returns null when no key matches.
        for (Map.Entry<String, ChipType2> entry : chipTypes.entrySet()) {
            if (key.equalsIgnoreCase(entry.getKey())) {
                targetValue = entry.getValue();
                break;
            }
        }

        return targetValue;
    }

    public static void put(int vid, int pid, ChipType2 chipType) {
        String key = formatKey(vid, pid);
        chipTypes.put(key, chipType);
    }

    static {
        chipTypes = new HashMap<>();
    }
}
