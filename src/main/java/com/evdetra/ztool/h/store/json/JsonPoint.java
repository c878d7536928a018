/*
 * Builds a tree of JSON values. type decides which field is meaningful: text for numbers and
 * strings, pairs for object members, elements for array items. Each point owns an inner
 * JsonBuilder that changes the enclosing point and a JsonReader that queries it; node is a second
 * reference to the same reader. Static factories create typed leaf points, and the keyed putDouble
 * and putLong set the builder's pendingKey before adding a number. Lookups that miss return a
 * fresh NULL point instead of null, so chained reads through absent paths keep working.
 */
package com.evdetra.ztool.h.store.json;

import com.evdetra.ztool.ArrayUtils;

public class JsonPoint{
	
	
	
	
	
// basis json definition
	
	public JsonType type=JsonType.OBJ;
	
	
	/**
	 * Numbers are kept as text, e.g. "3.5", and parsed only when an asX reader is called.
	 */
	public String text;
	
	/**
	 * Kept in insertion order; putValue replaces a pair whose key is already present rather than
	 * adding a second one.
	 */
	public JsonPair[ ] pairs;
	
	public JsonPoint[  ] elements;
	
	
	
	
	
	
	
	public final class JsonBuilder{
		public String pendingKey;

		public final JsonBuilder putValue(JsonPoint point){
			// Keyed path. On an OBJ, putting "a"=1, "b"=2, then "a"=3 leaves [a=3, b=2]. On an
			// ARRAY the key is ignored and the point appended. Other types drop the value.
			// pendingKey is cleared afterwards, so a later unkeyed put on an object is ignored.
			if( pendingKey!=null ){//keyed value
				
				switch(type){
				case OBJ:
					JsonPair jp=new JsonPair();
					jp.key=pendingKey;
					jp.value=point;
					if( pairs==null ){
						pairs=new JsonPair[]{ jp };
					}else{
						int index=ArrayUtils.indexOf(pairs,jp,new ArrayUtils.Matcher(){
							@Override
							public final boolean matches(Object k1, Object k2){
								return ((JsonPair)k1).key.equals(((JsonPair)k2).key);
							}
						});
						if( index!=-1 ){//replace existing pair
							pairs[index]=jp;
						}else{//append new pair
							pairs=ArrayUtils.append(pairs,jp);
						}
					}
					break;
				case ARRAY:
					if( elements==null ){
						elements=new JsonPoint[]{ point };
					}else{
						elements=ArrayUtils.append(elements, point);
					}
					break;
				default:
					break;
				}
				pendingKey=null;
			}else if( type==JsonType.ARRAY ){
				if( elements==null ){
					elements=new JsonPoint[]{ point };
				}else{
					elements=ArrayUtils.append(elements, point);
				}
			}else if( type==null ){
				type=point.type;
				elements=point.elements;
				text=point.text;
				pairs=point.pairs;
			}
			return this;
		}
		
		public final JsonBuilder putLong(long price){
			
			// Stored as decimal text: putLong(42) gives NUM "42", and putDouble(1e20) gives
			// "1.0E20".
			return putValue(JsonPoint.ofNumber(String.valueOf(price)));
		}

		public final JsonBuilder putDouble(double score){
			return putValue(JsonPoint.ofNumber(String.valueOf(score)));
		}

		public final JsonBuilder putString(String goodsId){
			return putValue(JsonPoint.ofString(goodsId));
		}
		
	
		
	}
	
	public JsonBuilder builder=new JsonBuilder( );
	
	
	
	
	
	
	
	
	public final class JsonReader{
		
		/**
		 * Returns the default when the point is not NUM or Long.valueOf rejects the text. For text
		 * "3.5" asLong gives the default, while asDouble gives 3.5.
		 */
		public final long asLong( long defaultValue ){
			long r=defaultValue;
			if( isNumber() )
				try{
					r=Long.valueOf(text);
				}catch(NumberFormatException e){}
			return r;
		}
		public final double asDouble( double defaultValue ){
			double r=defaultValue;
			if( isNumber() )
				try{
					r=Double.valueOf(text);
				}catch(NumberFormatException e){}
			return r;
		}
		public final float asFloat( float defaultValue ){
			float r=defaultValue;
			if( isNumber() )
				try{
					r=Float.valueOf(text);
				}catch(NumberFormatException e){}
			return r;
		}
		public final int asInt( int defaultValue ){
			int r=defaultValue;
			if( isNumber() )
				try{
					r=Integer.valueOf(text);
				}catch(NumberFormatException e){}
			return r;
		}

		public final JsonPoint itemAt(int index){
			// A non-array point, an empty point, or an index outside 0..length-1 yields a new NULL
			// point.
			if( isArray() && elements!=null && elements.length>index && index>=0 ){
				return elements[index];
			}
			
			return ofNull();
		}
		/**
		 * Linear scan that returns the first pair with an equal key.
		 */
		public final JsonPoint childNamed(String key){

			if( isObject() && pairs!=null )
				for( JsonPair pair:pairs )
					if( pair.key.equals(key) ){
						return pair.value;
					}
			
			return ofNull();
		}
		
		/**
		 * Strings step into object members and Integers into array items; keys of other types are
		 * skipped. resolve("items", 0, "id") calls childNamed, then itemAt, then childNamed. A
		 * miss midway yields a NULL point, and every later step stays NULL.
		 */
		public final JsonPoint resolve(Object...keys){
			JsonPoint jp=JsonPoint.this;
			for( int i=0; i<keys.length; i++ ){
				Object part=keys[i];
				if( part instanceof String ){
					String key=(String)part;
					jp=jp.reader.childNamed(key);
				}else if( part instanceof Integer ){
					int index=(Integer)part;
					jp=jp.reader.itemAt(index);
				}
			}
			
			return jp;
		}
		
		public final String asString() {
			// Non-string points give null, including NUM points, whose text is still set.
			return isString()?text:null;
		}
		public final boolean isNumber(){
			return type==JsonType.NUM;
		}
		public final boolean isString(){
			return type==JsonType.STRING;
		}
		public final boolean isNull() {
			return type==JsonType.NULL;
		}
		public final boolean isTrue() {
			return type==JsonType.TRUE;
		}
		public  final boolean isObject() {
			return type==JsonType.OBJ;
		}
		
		public  final boolean isArray() {
			return type==JsonType.ARRAY;
		}

		public final JsonPoint get(String key){ return childNamed(key); }
		public final JsonPoint get(int index){ return itemAt(index); }
		public final JsonPoint get(Object...keys){ return resolve(keys); }
		public final boolean getAsBoolean(){ return isTrue(); }
		public final boolean getBoolean(){ return isTrue(); }
		public final float getAsFloat(float defaultValue){ return asFloat(defaultValue); }
		public final float getFloat(float defaultValue){ return asFloat(defaultValue); }
		public final int getAsInt(int defaultValue){ return asInt(defaultValue); }
		public final int getInt(int defaultValue){ return asInt(defaultValue); }
		public final long getLong(long defaultValue){ return asLong(defaultValue); }
		public final double getDouble(double defaultValue){ return asDouble(defaultValue); }
		public final String getAsString(){ return asString(); }
		public final String getString(){ return asString(); }
		/**
		 * False only for NULL points, including those returned on misses; FALSE and empty objects
		 * count as existing.
		 */
		public final boolean exists(){ return !isNull(); }
		
		
	}
	
	
	
	public JsonReader reader=new JsonReader();
	public JsonReader node=reader;

	/**
	 * Fluent keyed puts on an object point, through its builder.
	 */
	public final JsonPoint putDouble(String key,double value){
		// On an ARRAY point the key is ignored and the number is appended.
		builder.pendingKey=key;
		builder.putDouble(value);
		return this;
	}

	public final JsonPoint putLong(String key,long value){
		builder.pendingKey=key;
		builder.putLong(value);
		return this;
	}

	/**
	 * Returns this same instance; nothing is copied or frozen.
	 */
	public final JsonPoint build(){
		return this;
	}
	
	
	
	

	
	public static JsonPoint ofObject(  ) {
		JsonPoint jp=new JsonPoint();
		jp.type=JsonType.OBJ;
		return jp;
	}

	
	public static JsonPoint ofArray( ) {
		JsonPoint jp=new JsonPoint();
		jp.type=JsonType.ARRAY;
		return jp;
	}
	
	/**
	 * Every call creates a new point, so callers may change the result without affecting other
	 * points.
	 */
	public static JsonPoint ofNull() {
		JsonPoint jp=new JsonPoint();
		jp.type=JsonType.NULL;
		return jp;
	}
	
	public static JsonPoint ofTrue(  ) {
		JsonPoint jp=new JsonPoint();
		jp.type=JsonType.TRUE;
		return jp;
	}
	

	
	public static JsonPoint ofFalse() {
		JsonPoint jp=new JsonPoint();
		jp.type=JsonType.FALSE;
		return jp;
	}
	
	
	public static JsonPoint ofNumber(String number) {
		JsonPoint jp=new JsonPoint();
		jp.type=JsonType.NUM;
		jp.text=number;
		return jp;
	}
	
	public static JsonPoint ofString(String string) {
		 
		JsonPoint jp=new JsonPoint();
		jp.type=JsonType.STRING;
		jp.text=string;
		return jp;
	}
	
	
	@Override
	public String toString() {
		
		// STRING and NUM show their text, OBJ its pairs, ARRAY its elements; TRUE, FALSE and NULL
		// show only the type.
		StringBuffer sb=new StringBuffer();
		
		sb.append("JsonPoint{"+"type="+type);
		
		switch( type ){
		case STRING:
		case NUM:
		sb.append(", value='"+text+'\''); 
		;break;
		case OBJ:
		sb.append(", pairs="+java.util.Arrays.toString(pairs)+""); 
		;break;
		case ARRAY:
		sb.append(", points="+java.util.Arrays.toString(elements)+""); 
		;break;
		}

		
		sb.append('}');
		
		
		return sb.toString();
		
	}
	
	
	
	
	
	public enum JsonType{
		
		OBJ ,
		
		ARRAY,
		
		NUM,
		

		STRING,
		
		FALSE,
		
		TRUE,
		
		NULL;

	}
	
	
	
	
}
