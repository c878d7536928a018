/*
 * Holds one object member of a JsonPoint: its key and that key's value.
 */
package com.evdetra.ztool.h.store.json;

public final class JsonPair{
	
	public String key;
	public JsonPoint value;
	
	@Override
	public final String toString() {

		return "JsonPair{"
		+"key='"+key+"'"+", value="+value+'}';
	}
	
	
	
	
	
}
