/*
 * Flattens a JSON object into Param name/value pairs. Top-level numbers, strings and booleans each
 * give one pair under their key. An array of objects gives pairs named key[index][member], while
 * null members, nested objects and scalar array elements are dropped. When encode is true, pairs
 * are built with Params.encoded using UTF-8, and otherwise with Params.of.
 */
package com.evdetra.ztool.h.store;

import com.evdetra.ztool.Param;
import com.evdetra.ztool.http.Params;
import com.evdetra.ztool.h.store.json.JsonPair;
import com.evdetra.ztool.h.store.json.JsonPoint;
import com.evdetra.ztool.h.store.json.JsonPoint.JsonType;

import java.util.ArrayList;
import java.util.List;

public final class JsonFlattener {

	/**
	 * Only object elements produce pairs, and only from their number, string and boolean members.
	 * For example, key items, index 1 and member id give the name items[1][id].
	 */
	private static void flattenArray(String key, int index, JsonPoint point, boolean encode, List<Param> list) {
		StringBuilder b = new StringBuilder();
		if (point.type == JsonType.OBJ && point.pairs != null) {
			for (JsonPair p1 : point.pairs) {
				// The builder is reset for each member so names do not accumulate.
				b.setLength(0);
				b.append(key);
				b.append("[");
				b.append(index);
				b.append("][");
				b.append(p1.key);
				b.append("]");
				Param p;
				switch (p1.value.type) {
				case NUM:
				case STRING:
					if (encode) {
						p = Params.encoded(b.toString(), p1.value.text, "UTF-8");
					} else {
						p = Params.of(b.toString(), p1.value.text);
					}
					list.add(p);
					break;
				case TRUE:
					if (encode) {
						p = Params.encoded(b.toString(), "true", "UTF-8");
					} else {
						p = Params.of(b.toString(), "true");
					}
					list.add(p);
					break;
				case FALSE:
					if (encode) {
						p = Params.encoded(b.toString(), "false", "UTF-8");
					} else {
						p = Params.of(b.toString(), "false");
					}
					list.add(p);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * A root that is not an object, or an object with null pairs, yields an empty array.
	 */
	public final static Param[] toProperties(JsonPoint jp, boolean encode) {
		List<Param> result = new ArrayList<>();
		if (jp.type == JsonType.OBJ && jp.pairs != null) {
			for (JsonPair p1 : jp.pairs) {
				Param p;
				switch (p1.value.type) {
				case NUM:
				case STRING:
					if (encode) {
						p = Params.encoded(p1.key, p1.value.text, "UTF-8");
					} else {
						p = Params.of(p1.key, p1.value.text);
					}
					result.add(p);
					break;
				case TRUE:
					if (encode) {
						p = Params.encoded(p1.key, "true", "UTF-8");
					} else {
						p = Params.of(p1.key, "true");
					}
					result.add(p);
					break;
				case FALSE:
					if (encode) {
						p = Params.encoded(p1.key, "false", "UTF-8");
					} else {
						p = Params.of(p1.key, "false");
					}
					result.add(p);
					break;
				case ARRAY:
					String key = p1.key;
					// A null or empty array adds no pairs.
					if(p1.value.elements != null && p1.value.elements.length != 0) {
						for (int i = 0; i < p1.value.elements.length; i++) {
							flattenArray(key, i, p1.value.elements[i], encode, result);
						}
					}
					break;
				default:
					// ignore
					break;
				}
			}
		}
		return result.toArray(new Param[result.size()]);

	}

}
