/*
 * Converts between JSON text and objects through the shared codec and type registry in Defaults.
 * Each of read, write and readList runs inside one static lock, so at most one conversion runs at
 * a time across all instances. Reading parses text into a JsonPoint and then converts it; writing
 * goes the other way.
 */
package com.evdetra.ztool.h.store;

import com.evdetra.ztool.h.store.json.JsonPoint;
import com.evdetra.ztool.serial.Deserializer;
import java.util.Collection;

public final class LockedStore implements Deserializer {
		
	
	
	private static final Object lock=new Object();
	
	
	@Override
	public final <T> T read(String json,Class<T> cls) {
		

				
				synchronized(lock){
					JsonPoint jp=Defaults.codec.parse(json);
					
					return Defaults.typeRegistry.deserialize(jp,cls);
						
				}
	}
	
	
	
	/**
	 * 对象转换为json字符串
	 */
	@Override
	public final String write(Object obj) {
		
				
				
				synchronized(lock){
					
					JsonPoint jp=Defaults.typeRegistry.serialize(obj);
					return Defaults.codec.toJson(jp);
				}
				
					
				
	
	}
	
	@Override
	public final <T> void readList(String json,Class<T> cls,java.util.Collection<T> c) {
		

		
		synchronized(lock){
			
			JsonPoint jp=Defaults.codec.parse(json);
			
			ObjectConverter registry=Defaults.typeRegistry;
			// When the parse yields null, the collection is left untouched; otherwise the registry
			// fills c with elements of cls.
			if( jp!=null ){
				ObjectConverter.ReadState ctx=registry.new ReadState();
				ctx.kind=2;
				ctx.collection=c;
				ctx.elementType=cls;
				registry.populate(jp,ctx);
			}
				
		}
	}
	
	
	
	
}
