/*
 * Static facade forwarding JSON decode, encode and list-decode calls to one shared Deserializer, a
 * LockedStore created when the class loads; decodeInto fills the caller's collection.
 */
package com.evdetra.ztool;

import com.evdetra.ztool.serial.Deserializer;
import com.evdetra.ztool.h.store.LockedStore;

import java.util.Collection;

public final class JsonCodecFacade
{
    public static boolean debugEnabled;
    private static Deserializer codec = new LockedStore();

    public static <T> T decode(String json, Class<T> cls)
    {
        return JsonCodecFacade.codec.read(json, cls);
    }

    public static String encode(Object obj)
    {
        return JsonCodecFacade.codec.write(obj);
    }

    public static <T> void decodeInto(String json, Class<T> cls, Collection<T> collection)
    {
        JsonCodecFacade.codec.readList(json, cls, collection);
    }
}
