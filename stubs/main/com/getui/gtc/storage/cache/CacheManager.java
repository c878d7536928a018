// Stand-in for the Getui push SDK's cache store (not served by any registry): per-id download counts kept in memory.
package com.getui.gtc.storage.cache;

import java.util.HashMap;

public final class CacheManager {
    private static final CacheManager instance = new CacheManager();

    public final Cache cache = new Cache();

    public static CacheManager getInstance() {
        return instance;
    }

    public static final class Cache {
        private final HashMap<String, long[]> entries = new HashMap<>();

        public synchronized int getCount(String id) {
            long[] e = entries.get(id);
            return e == null ? 0 : (int) e[1];
        }

        public synchronized long getTime(String id) {
            long[] e = entries.get(id);
            return e == null ? 0 : e[0];
        }

        public synchronized void update(String id, long time, int count) {
            entries.put(id, new long[] {time, count});
        }
    }
}
