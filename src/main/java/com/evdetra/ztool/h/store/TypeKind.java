/*
 * Classifies a Java Class into a ValueKind code, fixed in the constructor. Arrays and Collection
 * subtypes both count as ARRAY: containerMode tells them apart, and elementKind records an array's
 * component kind. Checks run in a fixed order and the first match wins; a class that matches
 * nothing becomes OBJECT. isSimple reports whether the kind is a primitive, a wrapper or String.
 */
package com.evdetra.ztool.h.store;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

public final class TypeKind {
	/**
	 * Codes stored in kind. They are numbered separately from ArrayElementKind, so the same number
	 * means different things; for example, 1 is ARRAY here but INT there.
	 */
	public static final class ValueKind {
		protected ValueKind() {}

		public final static int ARRAY = 1;
		public final static int OBJECT = 2;
		public final static int INT = 3;
		public final static int LONG = 4;
		public final static int SHORT = 5;
		public final static int FLOAT = 6;
		public final static  int DOUBLE = 7;
		public final static  int BYTE = 8;
		public final static  int BOOLEAN = 9;
		public final static  int CHAR = 10;
		public final static  int STRING = 11;
		public final static int MAP = 12;
		public final static int ENUM = 13;

		public final static int BIG_DECIMAL = 14;

		public final static int DATE = 15;
	}

	public final static class ArrayElementKind {
		protected ArrayElementKind() {}

		public final static int INT = 1;
		public final static int LONG = 2;
		public final static int SHORT = 3;
		public final static int FLOAT = 4;
		public final static int DOUBLE = 5;
		public final static int BYTE = 6;
		public final static int BOOLEAN = 7;
		public final static int CHAR = 8;
		public final static int OBJECT = 9;
		public final static int BIG_DECIMAL = 10;

		public final static int DATE = 11;
	}

	/**
	 * NONE is used for plain arrays and for types that are not containers; COLLECTION is used for
	 * Collection subtypes.
	 */
	public final static class ContainerMode {
		protected ContainerMode() {}

		public final static int NONE = 1;
		public final static int COLLECTION = 2;

	}


	public Class type;
	public int kind;
	public int containerMode = ContainerMode.NONE;
	/**
	 * Only set when the type is an array.
	 */
	public int elementKind = ArrayElementKind.OBJECT;

	public TypeKind(Class type) {
		this.type = type;
		// Runs first and sets containerMode and elementKind as a side effect, so any array or
		// Collection is ARRAY before scalar checks run.
		if (resolveContainer()) {
			this.kind = ValueKind.ARRAY;
		} else if (this.type.equals(String.class)) {
			this.kind = ValueKind.STRING;
		} else if (this.type.equals(Integer.class) || "int".equals(this.type.getName())) {
			this.kind = ValueKind.INT;
		} else if (this.type.equals(Long.class) || "long".equals(this.type.getName())) {
			this.kind = ValueKind.LONG;
		} else if (this.type.equals(Short.class) || "short".equals(this.type.getName())) {
			this.kind = ValueKind.SHORT;
		} else if (this.type.equals(Float.class) || "float".equals(this.type.getName())) {
			this.kind = ValueKind.FLOAT;
		} else if (this.type.equals(Double.class) || "double".equals(this.type.getName())) {
			this.kind = ValueKind.DOUBLE;
		} else if (this.type.equals(Byte.class) || "byte".equals(this.type.getName())) {
			this.kind = ValueKind.BYTE;
		} else if (this.type.equals(Boolean.class) || "boolean".equals(this.type.getName())) {
			this.kind = ValueKind.BOOLEAN;
		} else if (this.type.equals(Character.class) || "char".equals(this.type.getName())) {
			this.kind = ValueKind.CHAR;
		} else if (isMap()) {
			this.kind = ValueKind.MAP;
		} else if (this.type.isEnum()) {
			this.kind = ValueKind.ENUM;
		} else if (BigDecimal.class.equals(this.type)) {
			// BigDecimal and Date match only the exact class; their subclasses fall through to
			// OBJECT.
			this.kind = ValueKind.BIG_DECIMAL;
		} else if (Date.class.equals(this.type)) {
			this.kind = ValueKind.DATE;
		} else {
			this.kind = ValueKind.OBJECT;
		}
	}

	/**
	 * For arrays, the component type picks elementKind. For example, int[] gives INT, while
	 * Integer[] and String[] give OBJECT because their component names are class names.
	 * Collections keep elementKind as OBJECT.
	 */
	private boolean resolveContainer() {
		if (this.type.isArray()) {
			containerMode = ContainerMode.NONE;
			Class componentType = type.getComponentType();
			if ("int".equals(componentType.getName())) {
				elementKind = ArrayElementKind.INT;
			} else if ("long".equals(componentType.getName())) {
				elementKind = ArrayElementKind.LONG;
			} else if ("short".equals(componentType.getName())) {
				elementKind = ArrayElementKind.SHORT;
			} else if ("float".equals(componentType.getName())) {
				elementKind = ArrayElementKind.FLOAT;
			} else if ("double".equals(componentType.getName())) {
				elementKind = ArrayElementKind.DOUBLE;
			} else if ("byte".equals(componentType.getName())) {
				elementKind = ArrayElementKind.BYTE;
			} else if ("boolean".equals(componentType.getName())) {
				elementKind = ArrayElementKind.BOOLEAN;
			} else if ("char".equals(componentType.getName())) {
				elementKind = ArrayElementKind.CHAR;
			} else if (BigDecimal.class.equals(componentType)) {
				elementKind = ArrayElementKind.BIG_DECIMAL;
			} else if (Date.class.equals(componentType)) {
				elementKind = ArrayElementKind.DATE;
			} else {
				elementKind = ArrayElementKind.OBJECT;
			}
			return true;
		}
		try {
			// asSubclass throws ClassCastException when the type is not assignable to Collection;
			// that exception is taken to mean "not a container".
			type.asSubclass(Collection.class);
			this.containerMode = ContainerMode.COLLECTION;
			return true;
		} catch (java.lang.ClassCastException ex) {
			return false;
		}
	}

	/**
	 * Uses the same asSubclass test against Map.
	 */
	private boolean isMap() {
		try {
			type.asSubclass(Map.class);
			return true;
		} catch (java.lang.ClassCastException ex) {
			return false;
		}
	}

	/**
	 * BIG_DECIMAL, DATE, ENUM, MAP, ARRAY and OBJECT are not simple.
	 */
	public final boolean isSimple() {
		switch (this.kind) {
		case ValueKind.INT:
		case ValueKind.LONG:
		case ValueKind.SHORT:
		case ValueKind.FLOAT:
		case ValueKind.DOUBLE:
		case ValueKind.BYTE:
		case ValueKind.BOOLEAN:
		case ValueKind.CHAR:
		case ValueKind.STRING:
			return true;
		default:
			return false;
		}
	}

}
