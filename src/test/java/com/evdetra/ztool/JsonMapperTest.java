/*
 * Checks that JsonMapper.fromJson fills Map fields by their declared value types: names keeps the
 * String "apple", and counts keeps Integer values such as b → 12.
 */
package com.evdetra.ztool;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class JsonMapperTest {

    public static class Stock {
        Map<String, String> names;
        Map<String, Integer> counts;
    }

    @Test
    public void mapFieldsKeepPlainStringAndNumberValues() {
        Stock stock = JsonMapper.fromJson("{\"names\":{\"a\":\"apple\"},\"counts\":{\"a\":3,\"b\":12}}", Stock.class);
        assertEquals("apple", stock.names.get("a"));
        assertEquals(Integer.valueOf(12), stock.counts.get("b"));
    }
}
