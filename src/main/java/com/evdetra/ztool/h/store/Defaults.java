/*
 * Shared static instances; codec and instance start as the same JsonCodec object.
 */
package com.evdetra.ztool.h.store;

public final class Defaults {
	public static JsonCodec codec = new JsonCodec();
	public static JsonCodec instance = codec;
	public static ObjectConverter typeRegistry = new ObjectConverter();
	public static JsonFlattener encoder = new JsonFlattener();
}
