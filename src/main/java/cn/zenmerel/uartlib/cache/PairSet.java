/*
 * Holds a process-wide list of known vendor/product id pairs as decimal "vid_pid" strings, seeded
 * in the static block. add2 appends a pair only if it is absent, and contains(vid, pid) answers
 * membership by a linear scan with exact string comparison.
 */
package cn.zenmerel.uartlib.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PairSet {
    static List<String> pairs;

    private static boolean contains(String key) {
        for (String item : pairs) {
            if (item.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Duplicates are skipped, so each key appears at most once; formatKey must produce the seed
     * format, e.g. vid 6790 and pid 29987 give "6790_29987".
     */
    public static void add2(int vid, int pid) {
        String key = formatKey(vid, pid);
        if (contains(key)) {
            return;
        }
        pairs.add(key);
    }

    public static boolean contains(int vid, int pid) {
        return contains(formatKey(vid, pid));
    }

    private static String formatKey(int vid, int pid) {
        return String.format(Locale.US, "%d_%d", vid, pid);
    }

    static {
        // The seeded keys share one vendor id and differ only in product id.
        pairs = new ArrayList<>();
        pairs.add("6790_29987");
        pairs.add("6790_29986");
        pairs.add("6790_21778");
        pairs.add("6790_21795");
        pairs.add("6790_21970");
        pairs.add("6790_21971");
        pairs.add("6790_21973");
        pairs.add("6790_21976");
        pairs.add("6790_21972");
        pairs.add("6790_21975");
        pairs.add("6790_21983");
        pairs.add("6790_21974");
        pairs.add("6790_21978");
        pairs.add("6790_21979");
        pairs.add("6790_21981");
        pairs.add("6790_21982");
        pairs.add("6790_21991");
        pairs.add("6790_21993");
        pairs.add("6790_21994");
        pairs.add("6790_21992");
        pairs.add("6790_21995");
        pairs.add("6790_21996");

    }


}
