package com.evdetra.ztool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evdetra.ztool.annotation2.JsonName;
import com.evdetra.ztool.annotation2.JsonTransient;
import com.evdetra.ztool.h.store.Defaults;
import com.evdetra.ztool.h.store.json.JsonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class JsonCodecFacadeTest {

    public static class Item {
        public String name;
        public int count;
    }

    public static class Record {
        @JsonName(name = "title")
        public String text;
        public int number;
        public double ratio;
        public boolean flag;
        public List<String> tags;
        public long[] ids;
        public Date when;
        public Item item;
        @JsonTransient
        public String secret;
    }

    @Test
    public void objectSurvivesEncodeAndDecode() {
        Record r = new Record();
        r.text = "quote\" slash\\ tab\t \u4e2d";
        r.number = -42;
        r.ratio = 2.5;
        r.flag = true;
        r.tags = Arrays.asList("a", "b");
        r.ids = new long[] {1L, 9_000_000_000L};
        r.when = new Date(1_700_000_000_000L);
        r.item = new Item();
        r.item.name = "x";
        r.item.count = 3;
        r.secret = "hidden";

        String json = JsonCodecFacade.encode(r);
        assertTrue(json, json.contains("\"title\""));
        assertTrue(json, !json.contains("hidden"));

        Record back = JsonCodecFacade.decode(json, Record.class);
        assertEquals(r.text, back.text);
        assertEquals(-42, back.number);
        assertEquals(2.5, back.ratio, 0);
        assertTrue(back.flag);
        assertEquals(r.tags, back.tags);
        assertArrayEquals(r.ids, back.ids);
        assertEquals(r.when.getTime() / 1000, back.when.getTime() / 1000);
        assertEquals("x", back.item.name);
        assertEquals(3, back.item.count);
        assertNull(back.secret);
    }

    @Test
    public void decodeIntoFillsTheCallersList() {
        List<Item> items = new ArrayList<>();
        JsonCodecFacade.decodeInto("[{\"name\":\"a\",\"count\":1},{\"name\":\"b\",\"count\":2}]", Item.class, items);
        assertEquals(2, items.size());
        assertEquals("b", items.get(1).name);
        assertEquals(2, items.get(1).count);
    }

    @Test
    public void treeReadsUnderTheNamesTheAppCalls() {
        JsonPoint p = Defaults.instance.parse("{\"errno\":0,\"data\":{\"list\":[{\"img\":\"u\\u0041\"}],\"ok\":true}}");
        assertEquals(0, p.reader.get("errno").reader.getAsInt(-1));
        assertEquals("uA", p.reader.get("data", "list", 0, "img").reader.getString());
        assertTrue(p.node.get("data").node.get("ok").reader.getAsBoolean());
        assertTrue(!p.reader.get("missing").node.exists());
        String out = Defaults.codec.encode(JsonPoint.ofObject().putDouble("lat", 1.5).putLong("time", 7L).build());
        assertEquals("{\"lat\":1.5,\"time\":7}", out);
    }

    @Test
    public void aBackslashInAStringIsReadOnceAndEndsNothing() {
        JsonPoint p = Defaults.instance.parse("{\"dir\":\"c:\\\\\",\"n\":1,\"esc\":\"\\u005cn\"}");
        assertEquals("c:\\", p.reader.get("dir").reader.getString());
        assertEquals(1, p.reader.get("n").reader.getAsInt(-1));
        assertEquals("\\n", p.reader.get("esc").reader.getString());
    }
}
