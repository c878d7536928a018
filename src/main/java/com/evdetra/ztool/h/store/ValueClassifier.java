/*
 * Classifies a value into integer kind codes. A caller sets value, calls detectType, then reads
 * type, and for arrays or collections also containerType and elementType. detectType tests its
 * candidates in a fixed order and the first match wins: containers come before strings and
 * numbers, while maps, enums, BigDecimal and Date come late, with otherKind as the fallback. The
 * three nested classes hold the code constants and hand out copies of their lists.
 */
package com.evdetra.ztool.h.store;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

//detect type utility
public final class ValueClassifier {
	
	
	/**
	 * These are defaults. detectContainer overwrites both fields for arrays, but only
	 * containerType for collections, so elementType keeps whatever it held before.
	 */
	public int containerType=ContainerType.arrayContainer;
	public int elementType=ComponentType.objectKind;
	
	/**
	 * Must be set before detectType. The private checks dereference it, and only detectType's
	 * leading null test guards them.
	 */
	public Object value;
	public int type;
	
	private boolean isEnum2(){
		return value.getClass().isEnum();
	}
	
	private boolean detectContainer(){
		
		if( value.getClass().isArray() ){
			containerType=ContainerType.arrayContainer;
			
			// Primitive component classes report names such as "int", so int[] gives intKind 1.
			// Integer[] matches no name and falls to objectKind 9. BigDecimal and Date match only
			// on the exact class.
			Class t2=value.getClass().getComponentType();
			
			elementType=   "int".equals(t2.getName())
			              ?ComponentType.intKind:                "long".equals(t2.getName())
			              ?ComponentType.longKind:               "short".equals(t2.getName())
			              ?ComponentType.shortKind:              "float".equals(t2.getName())
			              ?ComponentType.floatKind:              "double".equals(t2.getName())
			              ?ComponentType.doubleKind:             "byte".equals(t2.getName())
			              ?ComponentType.byteKind:               "boolean".equals(t2.getName())
			              ?ComponentType.booleanKind:            "char".equals(t2.getName())
			              ?ComponentType.charKind:               BigDecimal.class.equals(t2)
			              ?ComponentType.bigDecimalKind:         java.util.Date.class.equals(t2)
			              ?ComponentType.dateKind: ComponentType.objectKind;
			return true;
		}
		
		// asSubclass throws ClassCastException for a class that is not a Collection, so it works
		// as a type test here. An ArrayList passes and gets collectionContainer.
		try{
			value.getClass().asSubclass(Collection.class);
			containerType=ContainerType.collectionContainer;
			return true;
		}catch(java.lang.ClassCastException e){
			
		}
		return false;
	}
	
	private boolean isString(){
		return value.getClass().equals(String.class);
	}
	
	private boolean isInt(){
		if( value.getClass().equals(Integer.class) ) return true;
		if( "int".equals(value.getClass().getName()) ) return true;
		return false;
	}
	
	/**
	 * Map is tested the same way as Collection, by catching the cast failure.
	 */
	private boolean isMap(){
		try{
			value.getClass().asSubclass(Map.class);
			return true;	
		}catch(java.lang.ClassCastException e){
			
		}
		return false;
	}
	
	private boolean isLong(){
		if( value.getClass().equals(Long.class) ) return true;
		if( "long".equals(value.getClass().getName()) ) return true;
		return false;
	}
	
	private boolean isShort(){
		if( value.getClass().equals(Short.class) ) return true;
		if( "short".equals(value.getClass().getName()) ) return true;
		return false;
	}
	
	private boolean isFloat(){
		if( value.getClass().equals(Float.class) ) return true;
		if( "float".equals(value.getClass().getName()) ) return true;
		return false;
	}
	
	private boolean isDouble(){
		if( value.getClass().equals(Double.class) ) return true;
		if( "double".equals(value.getClass().getName()) ) return true;
		return false;
	}
	
	private boolean isByte(){
		if( value.getClass().equals(Byte.class) ) return true;
		if( "byte".equals(value.getClass().getName()) ) return true;
		return false;
	}
	
	private boolean isBoolean(){
		if( value.getClass().equals(Boolean.class) ) return true;
		if( "boolean".equals(value.getClass().getName()) ) return true;
		return false;
	}
	
	private boolean isChar(){
		if( value.getClass().equals(Character.class) ) return true;
		if( "char".equals(value.getClass().getName()) ) return true;
		return false;
	}
	
	
	public final void detectType(){
		
		
		// Traces: null gives nullKind 12; an int[] or a List gives arrayKind 1; "a" gives
		// stringKind 11; Long 5L gives longKind 4; a HashMap gives mapKind 13; a BigDecimal
		// subclass fails the exact-class test and gives otherKind 2.
		type=  (value==null)
		      ?ValueKind.nullKind:     detectContainer()
		      ?ValueKind.arrayKind:    isString()
		      ?ValueKind.stringKind:   isInt()
		      ?ValueKind.intKind:      isLong()
		      ?ValueKind.longKind:     isShort()
		      ?ValueKind.shortKind:    isFloat()
		      ?ValueKind.floatKind:    isDouble()
		      ?ValueKind.doubleKind:   isByte()
		      ?ValueKind.byteKind:     isBoolean()
		      ?ValueKind.booleanKind:  isChar()
		      ?ValueKind.charKind:     isMap()
		      ?ValueKind.mapKind:      isEnum2()
		      ?ValueKind.enumKind:     BigDecimal.class.equals(value.getClass())
		      ?ValueKind.bigDecimalKind:java.util.Date.class.equals(value.getClass())
		      ?ValueKind.dateKind: ValueKind.otherKind;
		
	}
	
	
	
	
	/**
	 * Codes for array element types. They are numbered apart from ValueKind, so intKind is 1 here
	 * but 3 there.
	 */
	public final static class ComponentType {
		
		public final static int
		
				intKind                  =1
				,
				longKind                 =2
				,
				shortKind                =3
				,
				floatKind                =4
				,
				doubleKind               =5
				,
				byteKind                 =6
				,
				booleanKind              =7
				,
				charKind                 =8
				,
				objectKind               =9
				,
				bigDecimalKind           =10
				,
				dateKind                 =11
				;
		private static final int[] kinds={
			intKind                ,
			longKind               ,
			shortKind              ,
			floatKind              ,
			doubleKind             ,
			byteKind               ,
			booleanKind            ,
			charKind               ,
			objectKind             ,
			bigDecimalKind         ,
			dateKind
		};
		/**
		 * Returns a clone so callers cannot change the shared array.
		 */
		public static int[] copyKinds(){
			return kinds.clone();
			
		}
		
		
		protected ComponentType(){
			
		}
		
	}
	
	
	
	
	
	/**
	 * Tells arrays (1) from collections (2) after a value has been classified as arrayKind.
	 */
	public final static class ContainerType {
		
		public final static int
		
				arrayContainer=1
				,
				collectionContainer=2
				;
		private static final int[] containers={
			arrayContainer,	collectionContainer
		};
		public static int[] copyContainers(){
			return containers.clone();
			
		}
		
	
		protected ContainerType(){
			
		}
		
	}
	
	/**
	 * Top-level kinds 1 to 16 that detectType writes into type.
	 */
	public final static class ValueKind {
	
		public final static int
				
				
				arrayKind               =1
				,
				otherKind               =2
				,
				intKind                 =3
				,
				longKind                =4
				,
				shortKind               =5
				,
				floatKind               =6
				,
				doubleKind              =7
				,
				byteKind                =8
				,
				booleanKind             =9
				,
				charKind                =10
				,
				stringKind              =11
				,
				nullKind                =12
				,
				mapKind                 =13
				,
				enumKind                =14
				,
				bigDecimalKind          =15
				,
				dateKind                =16
		
				;
		private static final int[] kinds={
			arrayKind                ,
			otherKind                ,
			intKind                  ,
			longKind                 ,
			shortKind                ,
			floatKind                ,
			doubleKind               ,
			byteKind                 ,
			booleanKind              ,
			charKind                 ,
			stringKind               ,
			nullKind                 ,
			mapKind                  ,
			enumKind                 ,
			bigDecimalKind           ,
			dateKind
		};
		/**
		 * Returns a clone, leaving the private list unchanged.
		 */
		public static int[] copyKinds(){
			return kinds.clone();
			
		}
	
		protected ValueKind(){
			
		}

	
	
	
	
	
	}

	
	
	
	
	
}
