/*
 * Converts string data to typed objects and back; readList adds the decoded items to a
 * caller-supplied collection.
 */
package com.evdetra.ztool.serial;

import java.util.Collection;

public interface Deserializer {
	public <T> T read(String data, Class<T> targetClass);

	public String write(Object data);

	public <T> void readList(String data, Class<T> targetClass, Collection<T> result);

}
