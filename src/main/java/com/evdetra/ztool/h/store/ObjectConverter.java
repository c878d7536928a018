/*
 * Converts between Java objects and a JsonPoint tree by reflection. serialize classifies a value
 * with ValueClassifier, and writeValue recursively builds STRING, NUM, TRUE/FALSE, NULL, ARRAY or
 * OBJ points from strings, enums, numbers, dates, arrays, collections, maps and the non-static,
 * non-JsonTransient fields of plain objects. deserialize creates the target with its no-argument
 * constructor and hands it to populate. populate walks the tree, guided by a ReadState that says
 * what the current node is written into: a field, an object, a nested collection or one level of a
 * nested array. readValue, readCollectionElement and createArray handle scalar conversion,
 * collection elements and nested array storage. Field names come from JsonName when present, both
 * directions share one SimpleDateFormat, and most caught reflection exceptions are printed while
 * the affected value is skipped.
 */
package com.evdetra.ztool.h.store;

import com.evdetra.ztool.annotation2.JsonName;
import com.evdetra.ztool.annotation2.JsonTransient;
import com.evdetra.ztool.h.store.json.JsonPair;
import com.evdetra.ztool.h.store.json.JsonPoint;
import com.evdetra.ztool.h.store.json.JsonPoint.JsonType;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ObjectConverter {
    /**
     * Shared by writing and reading. Date values and Date array elements are formatted with this
     * pattern, and STRING nodes bound for Date targets are parsed with it. The pattern stops at
     * seconds, so a Date written and read back loses its milliseconds: a time ending in .750
     * seconds returns ending in .000. SimpleDateFormat keeps mutable state while formatting and
     * parsing, so calls on one converter from several threads share that state. Numeric JSON
     * values for dates do not use this field; they are taken as epoch milliseconds.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    // 读取时的状态
    final class ReadState {
        /**
         * Selects populate's role. 1 assigns a value to field on target. 2 fills the declared
         * fields of value.value. 3 fills collection from array elements using genericType. 4 fills
         * arrayInfo for one level of a nested array. Several read paths create a ReadState and set
         * only value, so they depend on this default of 2.
         */
        public int kind = 2;

        /**
         * Used with kind 1: the reflective field to assign; its declared type decides whether the
         * node is read as a scalar, a nested object, an array or a collection.
         */
        public Field field;
        /**
         * Used with kind 2: wraps the object whose fields are filled. Only value.value and its
         * runtime class are read, which is why deserialize can skip detectType.
         */
        public ValueClassifier value;
        /**
         * Instance that receives the kind 1 assignment; when reading a nested object this is the
         * parent that owns field.
         */
        public Object target;
        /**
         * Array or element class. Kind 4 takes its component type for the next nesting level, and
         * the ARRAY branch under kind 2 converts or instantiates elements as this class.
         */
        public Class elementType;
        /**
         * Collection that kind 3, and the ARRAY branch under kind 2, add converted elements to.
         * readCollectionElement creates it with newCollection before calling populate.
         */
        public Collection collection;
        /**
         * Generic type of a nested collection for kind 3, e.g. List<Integer> inside a
         * List<List<Integer>> field; its first type argument decides how each element is read.
         */
        public ParameterizedType genericType;
        /**
         * Destination for kind 4. createArray sizes it from the JSON element count before populate
         * runs, and the caller takes the result with toArray after populate returns.
         */
        public ArrayInfo arrayInfo;

        ReadState() {
        }
    }

    // 序列化
    public final JsonPoint serialize(Object object) {
        // A fresh point is filled in place by writeValue and handed to the caller.
        JsonPoint point = new JsonPoint();

        ValueClassifier vc = new ValueClassifier();
        vc.value = object;
        // Classification has to come first, because writeValue switches on vc.type and, for arrays
        // and collections, on containerType and elementType.
        vc.detectType();

        writeValue(point, vc);

        return point;
    }

    // 反序列化
    public final <T> T deserialize(JsonPoint root, Class<T> clazz) {
        // A null tree yields null without instantiating clazz.
        if (root == null) {
            return null;
        }

        T object;
        try {
            // Class.newInstance needs an accessible no-argument constructor. If instantiation or
            // access fails, the exception is printed and the method falls through to return null.
            object = clazz.newInstance();
            ValueClassifier vc = new ValueClassifier();
            vc.value = object;

            ReadState r = new ReadState();
            r.kind = 2;
            r.value = vc;
            // Only kind 2 is used here. For an OBJ root, every pair whose key matches a field is
            // written into the new instance; a scalar or NULL root leaves the instance as
            // constructed.
            populate(root, r);
            return object;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the data of jp into the destination described by rs, recursing for nested nodes. The
     * outer switch picks on the JSON node type and the inner one on rs.kind. Pairings with no
     * case, such as a scalar under kind 2 or an OBJ under kind 3, do nothing. New objects, arrays
     * and collections are set on their field before they are filled, so an exception part way
     * through leaves a partly filled value attached.
     */
    final void populate(JsonPoint jp, ReadState rs) {
        switch (jp.type) {
            case NUM:
            case STRING:
            case TRUE:
            case FALSE:
                // Only a field assignment accepts a bare scalar; the other kinds ignore it.
                switch (rs.kind) {
                    case 1: {
                        Class clazz = rs.field.getType();
                        Object obj = readValue(jp, clazz);
                        // A null result means readValue has no rule for this node type and field
                        // type, e.g. a NUM for a boolean field. The field then keeps its current
                        // value; setting null would throw on primitive fields. Field.set can still
                        // throw IllegalArgumentException, which is not caught here, when the
                        // converted type does not fit: a Boolean from a TRUE node cannot go into
                        // an int field.
                        if (obj != null) {
                            try {
                                rs.field.set(rs.target, obj);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
                break;
            // JSON null is skipped, so the destination keeps whatever the constructor or an
            // earlier step left there.
            case NULL:
                break;
            case OBJ:
                switch (rs.kind) {
                    case 1: {
                        // 类型为对象
                        Class clazz = rs.field.getType();
                        // Only fields whose TypeKind is OBJECT are filled from a JSON object; a
                        // field of any other kind is left unchanged.
                        TypeKind tk = new TypeKind(clazz);
                        switch (tk.kind) {
                            case TypeKind.ValueKind.OBJECT: {
                                // 自定义类
                                try {
                                    Object o = clazz.newInstance();
                                    // The new instance is attached to the parent before its own
                                    // fields are read, then filled through a kind 2 state that
                                    // wraps it.
                                    rs.field.set(rs.target, o);
                                    ReadState rs1 = new ReadState();
                                    rs1.kind = 2;
                                    ValueClassifier vc = new ValueClassifier();
                                    vc.value = o;
                                    rs1.value = vc;
                                    populate(jp, rs1);
                                } catch (InstantiationException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                            default: {
                                break;
                            }
                        }
                    }
                    break;
                    case 2: {
                        // getDeclaredFields covers only the runtime class itself, so no key can
                        // match a field inherited from a superclass.
                        ArrayList<Field> fields = getSerializableFields(rs.value.value.getClass());
                        JsonPair[] pairs = jp.pairs;
                        // writeValue leaves pairs unset for an object with no serializable fields.
                        // Such an OBJ node leaves the target as constructed.
                        if (pairs == null) {
                            return;
                        }

                        for (JsonPair pair : pairs) {
                            String key = pair.key;
                            JsonPoint subJp = pair.value;

                            // Keys with no matching field are ignored. Each key is compared with
                            // the JsonName value when the field has one, otherwise with the Java
                            // field name.
                            Field field = findField(fields, key);
                            if (field != null) {
                                // Needed before Field.set on private or otherwise inaccessible
                                // fields; without it the assignment throws IllegalAccessException,
                                // which is only printed.
                                field.setAccessible(true);

                                ReadState rs1 = new ReadState();
                                rs1.kind = 1;
                                rs1.field = field;
                                rs1.target = rs.value.value;
                                populate(subJp, rs1);
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
                break;
            case ARRAY: {
                switch (rs.kind) {
                    case 1: {
                        JsonPoint[] elements = jp.elements;
                        // writeValue leaves elements unset for an empty primitive or object array.
                        // Such a node leaves the field untouched; it does not set an empty array.
                        if (elements == null) {
                            return;
                        }

                        // Only a TypeKind of ARRAY is handled. Within it, the container mode
                        // separates Java arrays (NONE), filled slot by slot, from collections
                        // (COLLECTION), which are built through newCollection.
                        Class clazz = rs.field.getType();
                        TypeKind tk = new TypeKind(clazz);
                        if (tk.kind == TypeKind.ValueKind.ARRAY) {
                            switch (tk.containerMode) {
                                case TypeKind.ContainerMode.NONE: {
                                    switch (tk.elementKind) {
                                        case TypeKind.ArrayElementKind.INT: {
                                            int[] list = new int[elements.length];

                                            try {
                                                // The array goes onto the field before its slots are
                                                // filled. The field holds this same array, so the
                                                // loop's values are what the object ends up with. If
                                                // parsing throws part way, the field keeps the
                                                // partly filled array.
                                                rs.field.set(rs.target, list);
                                                for (int i = 0; i < elements.length; i++) {
                                                    JsonPoint jp1 = elements[i];
                                                    // Integer.valueOf accepts only an integer literal.
                                                    // Text 42 gives 42, while 4.2 throws
                                                    // NumberFormatException, which the
                                                    // IllegalAccessException handler does not catch.
                                                    list[i] = Integer.valueOf(jp1.text);
                                                }
                                            } catch (IllegalAccessException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        break;
                                        case TypeKind.ArrayElementKind.LONG: {
                                            long[] list = new long[elements.length];

                                            try {
                                                rs.field.set(rs.target, list);
                                                for (int i = 0; i < elements.length; i++) {
                                                    JsonPoint jp1 = elements[i];
                                                    list[i] = Long.valueOf(jp1.text);
                                                }
                                            } catch (IllegalAccessException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        break;
                                        case TypeKind.ArrayElementKind.SHORT: {
                                            short[] list = new short[elements.length];

                                            try {
                                                rs.field.set(rs.target, list);
                                                for (int i = 0; i < elements.length; i++) {
                                                    JsonPoint jp1 = elements[i];
                                                    // Short.valueOf rejects values outside -32768 to
                                                    // 32767, so an element of 40000 throws
                                                    // NumberFormatException out of this method.
                                                    list[i] = Short.valueOf(jp1.text);
                                                }
                                            } catch (IllegalAccessException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        break;
                                        case TypeKind.ArrayElementKind.FLOAT: {
                                            float[] list = new float[elements.length];

                                            try {
                                                rs.field.set(rs.target, list);
                                                for (int i = 0; i < elements.length; i++) {
                                                    JsonPoint jp1 = elements[i];
                                                    // Float.valueOf parses the text directly, so
                                                    // exponent forms work: 1e3 gives 1000.0.
                                                    list[i] = Float.valueOf(jp1.text);
                                                }
                                            } catch (IllegalAccessException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        break;
                                        case TypeKind.ArrayElementKind.DOUBLE: {
                                            double[] list = new double[elements.length];

                                            try {
                                                rs.field.set(rs.target, list);
                                                for (int i = 0; i < elements.length; i++) {
                                                    JsonPoint jp1 = elements[i];
                                                    list[i] = Double.valueOf(jp1.text);
                                                }
                                            } catch (IllegalAccessException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        break;
                                        case TypeKind.ArrayElementKind.BOOLEAN: {
                                            boolean[] list = new boolean[elements.length];

                                            try {
                                                rs.field.set(rs.target, list);
                                                for (int i = 0; i < elements.length; i++) {
                                                    JsonPoint jp1 = elements[i];
                                                    // Only a TRUE node yields true; FALSE, NULL, numbers
                                                    // and strings all become false.
                                                    if (jp1.type == JsonType.TRUE) {
                                                        list[i] = true;
                                                    } else {
                                                        list[i] = false;
                                                    }
                                                }
                                            } catch (IllegalAccessException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        break;
                                        case TypeKind.ArrayElementKind.CHAR: {
                                            char[] list = new char[elements.length];

                                            try {
                                                rs.field.set(rs.target, list);
                                                for (int i = 0; i < elements.length; i++) {
                                                    JsonPoint jp1 = elements[i];
                                                    // Only the first character of each string is kept,
                                                    // so ab gives a. Null or empty text leaves the char
                                                    // default of zero.
                                                    if (jp1.text != null && jp1.text.length() > 0) {
                                                        list[i] = jp1.text.charAt(0);
                                                    }
                                                }
                                            } catch (IllegalAccessException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        break;
                                        case TypeKind.ArrayElementKind.BYTE: {
                                            byte[] list = new byte[elements.length];

                                            try {
                                                rs.field.set(rs.target, list);
                                                for (int i = 0; i < elements.length; i++) {
                                                    JsonPoint jp1 = elements[i];
                                                    // Byte.valueOf accepts -128 to 127; text 200 throws
                                                    // NumberFormatException.
                                                    list[i] = Byte.valueOf(jp1.text);
                                                }
                                            } catch (IllegalAccessException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        break;
                                        case TypeKind.ArrayElementKind.BIG_DECIMAL: {
                                            BigDecimal[] list = new BigDecimal[elements.length];

                                            try {
                                                rs.field.set(rs.target, list);
                                                for (int i = 0; i < elements.length; i++) {
                                                    JsonPoint jp1 = elements[i];
                                                    // Elements the reader does not report as numbers are
                                                    // skipped and stay null.
                                                    if (jp1.reader.isNumber()) {
                                                        list[i] = new BigDecimal(jp1.text);
                                                    }
                                                }
                                            } catch (IllegalAccessException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        break;
                                        case TypeKind.ArrayElementKind.DATE: {
                                            Date[] list = new Date[elements.length];

                                            try {
                                                rs.field.set(rs.target, list);
                                                for (int i = 0; i < elements.length; i++) {
                                                    JsonPoint jp1 = elements[i];
                                                    // Strings are parsed with the shared pattern and
                                                    // numbers are taken as epoch milliseconds, so 1000
                                                    // is one second after the epoch. A parse failure, or
                                                    // any other node type, leaves the slot null.
                                                    if (jp1.reader.isString()) {
                                                        if (dateFormat != null) {
                                                            try {
                                                                list[i] = dateFormat.parse(jp1.text);
                                                            } catch (ParseException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    } else if (jp1.reader.isNumber()) {
                                                        long val = Long.parseLong(jp1.text);
                                                        list[i] = new Date(val);
                                                    }
                                                }
                                            } catch (IllegalAccessException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        break;
                                        case TypeKind.ArrayElementKind.OBJECT: {
                                            // 自定义类
                                            Class type = clazz.getComponentType();
                                            // Array.newInstance builds an array of the real
                                            // component type, so Field.set accepts it; a plain
                                            // Object[] cannot be assigned to a Foo[] field.
                                            Object[] list = (Object[]) Array.newInstance(type, elements.length);
                                            try {
                                                rs.field.set(rs.target, list);

                                                TypeKind tk1 = new TypeKind(type);
                                                // Decided once per array: simple components are
                                                // converted by readValue, and the rest are built as
                                                // nested arrays or objects.
                                                boolean simpleFlag = tk1.isSimple();

                                                for (int i = 0; i < elements.length; i++) {
                                                    JsonPoint jp1 = elements[i];
                                                    if (simpleFlag) {
                                                        // 对象的简单类型
                                                        Object obj = readValue(jp1, type);
                                                        // Elements with no conversion stay null in the
                                                        // array.
                                                        if (obj != null) {
                                                            list[i] = obj;
                                                        }
                                                    } else {
                                                        try {
                                                            // For an array of arrays such as int[][],
                                                            // createArray sizes the inner int[] from the JSON
                                                            // element count and kind 4 fills it. An inner node
                                                            // without elements leaves this slot null.
                                                            if (type.isArray()) {
                                                                ReadState rs1 = new ReadState();
                                                                JsonPoint[] jp2Arr = jp1.elements;
                                                                if (jp2Arr != null) {
                                                                    rs1.kind = 4;
                                                                    rs1.elementType = type;
                                                                    rs1.arrayInfo = createArray(type, jp2Arr.length);
                                                                    populate(jp1, rs1);
                                                                    // toArray returns the typed inner array, e.g. the
                                                                    // int[] held in the ArrayInfo's ints, which is
                                                                    // stored into the outer array's slot.
                                                                    list[i] = rs1.arrayInfo.toArray();
                                                                }
                                                            } else {
                                                                // 自定义类
                                                                Object obj = type.newInstance();
                                                                ValueClassifier vc = new ValueClassifier();
                                                                vc.value = obj;
                                                                vc.detectType();

                                                                ReadState rs1 = new ReadState();
                                                                rs1.kind = 2;
                                                                rs1.value = vc;
                                                                populate(jp1, rs1);

                                                                list[i] = obj;
                                                            }
                                                        } catch (InstantiationException e) {
                                                            // A component that cannot be instantiated leaves
                                                            // this slot null, and the loop goes on with the next
                                                            // element.
                                                            e.printStackTrace();
                                                        } catch (IllegalAccessException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            } catch (IllegalAccessException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        break;
                                    }
                                }
                                break;
                                case TypeKind.ContainerMode.COLLECTION: {
                                    // First type argument of the field's declared generic type: a
                                    // Class for List<String>, a ParameterizedType for
                                    // List<List<Integer>>.
                                    Object obj = getTypeArgument(rs.field);

                                    Class cls = null;
                                    ParameterizedType pt = null;

                                    boolean isClass = false;
                                    if (obj instanceof Class) {
                                        cls = (Class) obj;
                                        isClass = true;
                                    } else if (obj instanceof ParameterizedType) {
                                        pt = (ParameterizedType) obj;
                                        isClass = false;
                                    }

                                    // The collection comes from the field's declared type, mapped
                                    // by newCollection. If newCollection returns null, the field
                                    // is not set and the elements are not read.
                                    Collection collection = newCollection(clazz);
                                    if (collection != null) {
                                        try {
                                            rs.field.set(rs.target, collection);
                                            // Each element gets its own ReadState, so fields set
                                            // while reading one element cannot carry over to the
                                            // next.
                                            for (JsonPoint jp1 : elements) {
                                                ReadState rs1 = new ReadState();
                                                readCollectionElement(rs1, isClass, collection, cls, pt, jp1);
                                            }
                                        } catch (IllegalAccessException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                break;
                                default: {
                                    break;
                                }
                            }
                        }
                    }
                    break;
                    // Kind 2 on an ARRAY node adds elements of rs.elementType to rs.collection.
                    // Both fields start as null, so the caller has to set them before this branch
                    // runs.
                    case 2: {
                        JsonPoint[] elements = jp.elements;

                        TypeKind tk1 = new TypeKind(rs.elementType);
                        boolean simpleFlag = tk1.isSimple();

                        // A missing or empty element array adds nothing.
                        if (elements != null && elements.length != 0) {
                            for (JsonPoint jp1 : elements) {
                                if (simpleFlag) {
                                    // 对象的简单类型
                                    Object obj = readValue(jp1, rs.elementType);
                                    // Unlike the field paths, a null result from readValue is
                                    // added as a null element.
                                    rs.collection.add(obj);
                                } else {
                                    try {
                                        ReadState rs1 = new ReadState();
                                        Object obj = rs.elementType.newInstance();
                                        ValueClassifier vc = new ValueClassifier();
                                        vc.value = obj;
                                        vc.detectType();
                                        rs1.value = vc;
                                        populate(jp1, rs1);

                                        rs.collection.add(obj);
                                    } catch (InstantiationException e) {
                                        e.printStackTrace();
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    break;
                    // Fills one level of a nested collection built by readCollectionElement. The
                    // first type argument of genericType, e.g. Integer for List<Integer>, decides
                    // how each element is read. Deeper levels such as List<List<List<Integer>>>
                    // recurse back through readCollectionElement.
                    case 3: {
                        Type[] tagArgs = rs.genericType.getActualTypeArguments();
                        Collection collection = rs.collection;

                        // A generic type with no type arguments leaves the collection empty.
                        if (tagArgs.length > 0) {
                            Type type = tagArgs[0];
                            boolean isClass = false;
                            ParameterizedType pt = null;
                            Class cls = null;

                            if (type instanceof ParameterizedType) {
                                pt = (ParameterizedType) type;
                                isClass = false;
                            } else if (type instanceof Class) {
                                cls = (Class) type;
                                isClass = true;
                            }

                            if (jp.elements != null) {
                                for (JsonPoint jp1 : jp.elements) {
                                    ReadState rs1 = new ReadState();
                                    readCollectionElement(rs1, isClass, collection, cls, pt, jp1);
                                }
                            }
                        }
                    }
                    break;
                    // Fills one level of a nested array. elementType is this level's array class,
                    // e.g. int[] inside an int[][] field. Its component type decides whether each
                    // element is another array (recurse with a new ArrayInfo) or a value stored
                    // through setElement.
                    case 4: {
                        // 数组的数组
                        ArrayInfo ai = rs.arrayInfo;
                        Class type = rs.elementType.getComponentType();
                        boolean isArray = type.isArray();

                        if (jp.elements != null) {
                            for (int i = 0; i < jp.elements.length; i++) {
                                JsonPoint jp1 = jp.elements[i];
                                if (isArray) {
                                    // 数组数组
                                    ReadState rs1 = new ReadState();
                                    JsonPoint[] jp2Arr = jp1.elements;
                                    // An inner node without elements is skipped, and its slot
                                    // keeps the default createArray gave it, null for object
                                    // slots.
                                    if (jp2Arr == null) {
                                        continue;
                                    }
                                    rs1.kind = 4;
                                    rs1.elementType = type;
                                    rs1.arrayInfo = createArray(type, jp2Arr.length);
                                    populate(jp1, rs1);
                                    // The inner array is filled before it is stored, so ai holds
                                    // complete sub-arrays.
                                    ai.setElement(rs1.arrayInfo.toArray(), i);
                                } else {
                                    // Collects the converted value for the branches that do not
                                    // store it themselves. BIG_DECIMAL, DATE and string OBJ
                                    // elements call setElement directly and leave this null.
                                    Object obj = null;
                                    switch (ai.type) {
                                        case INT: {
                                            obj = jp1.reader.getInt(0);
                                        }
                                        break;
                                        case LONG: {
                                            obj = jp1.reader.getLong(0L);
                                        }
                                        break;
                                        case SHORT: {
                                            // Short, char and byte elements are read from the raw
                                            // text rather than through the reader. Short.valueOf
                                            // throws NumberFormatException on non-integer or
                                            // out-of-range text, and nothing here catches it.
                                            obj = Short.valueOf(jp1.text);
                                        }
                                        break;
                                        case FLOAT: {
                                            obj = jp1.reader.getFloat(0f);
                                        }
                                        break;
                                        case DOUBLE: {
                                            obj = jp1.reader.getDouble(0d);
                                        }
                                        break;
                                        case BOOLEN: {
                                            obj = jp1.reader.getBoolean();
                                        }
                                        break;
                                        case CHAR: {
                                            // charAt(0) keeps only the first character, so xyz
                                            // gives x; empty text throws
                                            // StringIndexOutOfBoundsException out of this method.
                                            obj = jp1.text.charAt(0);
                                        }
                                        break;
                                        case BYTE: {
                                            obj = Byte.valueOf(jp1.text);
                                        }
                                        break;
                                        case OBJ: {
                                            // 自定义类
                                            try {
                                                ReadState rs1 = new ReadState();

                                                // String elements of an object level are stored as
                                                // the String itself. The break leaves the switch
                                                // with obj still null, so the shared setElement
                                                // below is skipped. Component types with no
                                                // dedicated case in createArray, such as String in a
                                                // String[][] field, land in OBJ and are read this
                                                // way.
                                                if (jp1.reader.isString()) {
                                                    ai.setElement(jp1.reader.getString(), i);
                                                    break;
                                                }

                                                // Other elements are built with the component's
                                                // no-argument constructor and filled as objects; obj
                                                // then reaches setElement after the switch.
                                                obj = type.newInstance();
                                                ValueClassifier vc = new ValueClassifier();
                                                vc.value = obj;
                                                vc.detectType();
                                                rs1.value = vc;
                                                populate(jp1, rs1);
                                            } catch (InstantiationException e) {
                                                e.printStackTrace();
                                            } catch (IllegalAccessException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        break;
                                        case BIG_DECIMAL: {
                                            // Elements the reader does not report as numbers leave
                                            // the slot null.
                                            if (jp1.reader.isNumber()) {
                                                BigDecimal decimal = new BigDecimal(jp1.text);
                                                ai.setElement(decimal, i);
                                            }
                                        }
                                        break;
                                        case DATE: {
                                            if (jp1.reader.isString()) {
                                                if (dateFormat != null) {
                                                    try {
                                                        Date date = dateFormat.parse(jp1.text);
                                                        ai.setElement(date, i);
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } else if (jp1.reader.isNumber()) {
                                                // A numeric date is epoch milliseconds, matching the
                                                // Date handling in readValue and in single-level
                                                // Date arrays.
                                                ai.setElement(new Date(Long.parseLong(jp1.text)), i);
                                            }
                                        }
                                        break;
                                        default:
                                            break;
                                    }
                                    // Branches that stored their value themselves, or failed,
                                    // leave obj null and are skipped here.
                                    if (obj != null) {
                                        ai.setElement(obj, i);
                                    }
                                }
                            }
                        }
                    }
                    break;
                    default: break;
                }
            }
            break;
        }
    }

    /**
     * Converts a scalar node into a value for clazz, or returns null when the node type has no
     * rule for the target kind. NUM covers the numeric kinds, String (raw text) and Date (epoch
     * milliseconds). STRING covers String, Date (parsed with dateFormat) and enums (matched by
     * toString). TRUE and FALSE give a Boolean whatever clazz is, and any other node type gives
     * null.
     */
    private Object readValue(JsonPoint jp, Class clazz) {
        TypeKind tk = new TypeKind(clazz);

        switch (jp.type) {
            case NUM: {
                switch (tk.kind) {
                    case TypeKind.ValueKind.INT: {
                        // Text 42 with an int target gives Integer 42, which Field.set unboxes;
                        // text 4.2 throws NumberFormatException from this call.
                        return Integer.valueOf(jp.text);
                    }
                    case TypeKind.ValueKind.LONG: {
                        return Long.valueOf(jp.text);
                    }
                    case TypeKind.ValueKind.SHORT: {
                        return Short.valueOf(jp.text);
                    }
                    case TypeKind.ValueKind.FLOAT: {
                        return Float.valueOf(jp.text);
                    }
                    case TypeKind.ValueKind.DOUBLE: {
                        return Double.valueOf(jp.text);
                    }
                    case TypeKind.ValueKind.BYTE: {
                        return Byte.valueOf(jp.text);
                    }
                    // A number bound for a String keeps its text unchanged, so 1.50 stays 1.50.
                    case TypeKind.ValueKind.STRING: {
                        return jp.text;
                    }
                    case TypeKind.ValueKind.BIG_DECIMAL: {
                        return new BigDecimal(jp.text);
                    }
                    // Numbers for Date targets are epoch milliseconds, matching the numeric branch
                    // for Date arrays.
                    case TypeKind.ValueKind.DATE: {
                        Date date = new Date(Long.parseLong(jp.text));
                        return date;
                    }
                }
            }
            break;
            // STRING nodes have rules only for String, Date and enum targets. A quoted 5 for an
            // int field therefore yields null, and the field is left alone.
            case STRING: {
                switch (tk.kind) {
                    case TypeKind.ValueKind.STRING: {
                        return jp.text;
                    }
                    default: {
                        // 字符串转化
                        switch (tk.kind) {
                            // A parse failure is printed, and the method falls through to return
                            // null.
                            case TypeKind.ValueKind.DATE: {
                                if (dateFormat != null) {
                                    try {
                                        Date d = dateFormat.parse(jp.text);
                                        return d;
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            break;
                            // Enum constants are matched by toString, the same text writeValue
                            // emits for enums, so an enum that overrides toString reads back by
                            // that text. No match gives null.
                            case TypeKind.ValueKind.ENUM: {
                                Object[] enums = clazz.getEnumConstants();
                                for (Object obj : enums) {
                                    if (jp.text.equals(obj.toString())) {
                                        return obj;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
            break;
            // TRUE and FALSE return a Boolean whatever clazz is; Field.set throws
            // IllegalArgumentException if the field is not boolean.
            case TRUE: {
                return true;
            }
            case FALSE: {
                return false;
            }
        }

        // Reached for NULL, OBJ and ARRAY nodes and for any type and kind pairing without a rule.
        return null;
    }

    /**
     * Adds one JSON element to collection. When the element type is a Class, simple types go
     * through readValue, and a null result is added as null. Other classes are instantiated and
     * filled through rs1 with its default kind 2. When it is a ParameterizedType, a nested
     * collection is built from its raw type, filled through kind 3 and added as a single element.
     */
    private void readCollectionElement(ReadState rs1, boolean isClass, Collection collection, Class cls, ParameterizedType pt, JsonPoint jp1) {
        if (isClass) {
            TypeKind tk = new TypeKind(cls);
            boolean isSimple = tk.isSimple();
            if (isSimple) {
                Object obj = readValue(jp1, cls);
                collection.add(obj);
            } else {
                try {
                    Object obj = cls.newInstance();
                    ValueClassifier vc = new ValueClassifier();
                    vc.value = obj;
                    vc.detectType();
                    rs1.value = vc;
                    populate(jp1, rs1);
                    collection.add(obj);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // 嵌套集合
            rs1.kind = 3;
            // The raw type, e.g. List for List<Integer>, picks the concrete collection through
            // newCollection. The sub-collection is filled before it is added to the outer one.
            Class subClass = (Class) pt.getRawType();
            Collection subCollection = newCollection(subClass);
            rs1.collection = subCollection;
            rs1.genericType = pt;
            populate(jp1, rs1);
            collection.add(subCollection);
        }
    }

    /**
     * Linear search in the order of the list. If two fields map to the same JSON name, the first
     * one returned by getDeclaredFields gets the value; that order is not specified by reflection.
     */
    private static Field findField(ArrayList<Field> allFields, String name) {
        for (Field field : allFields) {
            String fName = fieldName(field);
            if (fName.equals(name)) {
                return field;
            }
        }
        return null;
    }

    /**
     * JsonName overrides the Java field name in both directions: writeValue uses it as the key and
     * findField matches incoming keys against it.
     */
    private static String fieldName(Field field) {
        // 判断是否有注解
        JsonName annotation = field.getAnnotation(JsonName.class);
        if (annotation != null) {
            return annotation.name();
        } else {
            return field.getName();
        }
    }

    /**
     * Fills jp in place from a classified value. Array elements, collection items, object fields
     * and map values are each classified afresh and written recursively. A single Date is written
     * only when dateFormat is set; otherwise jp is left as constructed.
     */
    private void writeValue(JsonPoint jp, ValueClassifier vc) {
        switch (vc.type) {
            case ValueClassifier.ValueKind.stringKind:
            case ValueClassifier.ValueKind.enumKind: {
                // 为字符串的情况
                jp.type = JsonType.STRING;
                // Enums are written by toString, which readValue matches against getEnumConstants
                // when reading.
                jp.text = (vc.value.toString());
                break;
            }
            case ValueClassifier.ValueKind.intKind:
            case ValueClassifier.ValueKind.longKind:
            case ValueClassifier.ValueKind.shortKind:
            case ValueClassifier.ValueKind.floatKind:
            case ValueClassifier.ValueKind.doubleKind:
            case ValueClassifier.ValueKind.bigDecimalKind: {
                // The number's toString becomes the text: a BigDecimal of 1.50 keeps its scale as
                // 1.50, and a double 1e20 is written as 1.0E20.
                jp.type = JsonType.NUM;
                jp.text = vc.value.toString();
                break;
            }
            case ValueClassifier.ValueKind.booleanKind: {
                // Boolean.parseBoolean ignores case, so only a toString equal to true in any case
                // yields TRUE; anything else gives FALSE.
                boolean b = Boolean.parseBoolean(vc.value.toString());
                if (b) {
                    jp.type = JsonType.TRUE;
                } else {
                    jp.type = JsonType.FALSE;
                }
                break;
            }
            case ValueClassifier.ValueKind.nullKind: {
                jp.type = JsonType.NULL;
                break;
            }
            case ValueClassifier.ValueKind.dateKind: {
                if (vc.value instanceof Date) {
                    Date date = (Date) vc.value;
                    // The date is written as text in the shared pattern, to whole seconds.
                    if (dateFormat != null) {
                        jp.type = JsonType.STRING;
                        jp.text = dateFormat.format(date);
                    }
                }
            }
            break;
            // Java arrays get an element array only when they are non-empty, so an empty array is
            // written as an ARRAY with elements unset. Collections always get one, possibly of
            // length 0.
            case ValueClassifier.ValueKind.arrayKind: {
                jp.type = JsonType.ARRAY;
                Object obj = vc.value;
                switch (vc.containerType) {
                    case ValueClassifier.ContainerType.arrayContainer: {
                        switch (vc.elementType) {
                            case ValueClassifier.ComponentType.intKind: {
                                int[] list = (int[]) obj;
                                // Each primitive gets its own NUM point with text from
                                // String.valueOf, so 7 becomes 7. The long, short, float, double
                                // and byte branches below work the same way.
                                if (list.length > 0) {
                                    jp.elements = new JsonPoint[list.length];

                                    for (int i = 0; i < list.length; i++) {
                                        int a = list[i];
                                        jp.elements[i] = new JsonPoint();
                                        jp.elements[i].type = JsonType.NUM;
                                        jp.elements[i].text = String.valueOf(a);
                                    }
                                }
                            }
                            break;
                            case ValueClassifier.ComponentType.longKind: {
                                long[] list = (long[]) obj;
                                if (list.length > 0) {
                                    jp.elements = new JsonPoint[list.length];

                                    for (int i = 0; i < list.length; i++) {
                                        long a = list[i];
                                        jp.elements[i] = new JsonPoint();
                                        jp.elements[i].type = JsonType.NUM;
                                        jp.elements[i].text = String.valueOf(a);
                                    }
                                }
                            }
                            break;
                            case ValueClassifier.ComponentType.shortKind: {
                                short[] list = (short[]) obj;
                                if (list.length > 0) {
                                    jp.elements = new JsonPoint[list.length];

                                    for (int i = 0; i < list.length; i++) {
                                        short a = list[i];
                                        jp.elements[i] = new JsonPoint();
                                        jp.elements[i].type = JsonType.NUM;
                                        jp.elements[i].text = String.valueOf(a);
                                    }
                                }
                            }
                            break;
                            case ValueClassifier.ComponentType.floatKind: {
                                float[] list = (float[]) obj;
                                if (list.length > 0) {
                                    jp.elements = new JsonPoint[list.length];

                                    for (int i = 0; i < list.length; i++) {
                                        float a = list[i];
                                        jp.elements[i] = new JsonPoint();
                                        jp.elements[i].type = JsonType.NUM;
                                        jp.elements[i].text = String.valueOf(a);
                                    }
                                }
                            }
                            break;
                            case ValueClassifier.ComponentType.doubleKind: {
                                double[] list = (double[]) obj;
                                if (list.length > 0) {
                                    jp.elements = new JsonPoint[list.length];

                                    for (int i = 0; i < list.length; i++) {
                                        double a = list[i];
                                        jp.elements[i] = new JsonPoint();
                                        jp.elements[i].type = JsonType.NUM;
                                        jp.elements[i].text = String.valueOf(a);
                                    }
                                }
                            }
                            break;
                            // Booleans carry no text; the point type alone holds the value.
                            case ValueClassifier.ComponentType.booleanKind: {
                                boolean[] list = (boolean[]) obj;
                                if (list.length > 0) {
                                    jp.elements = new JsonPoint[list.length];

                                    for (int i = 0; i < list.length; i++) {
                                        boolean a = list[i];
                                        jp.elements[i] = new JsonPoint();
                                        if (a) {
                                            jp.elements[i].type = JsonType.TRUE;
                                        } else {
                                            jp.elements[i].type = JsonType.FALSE;
                                        }
                                    }
                                }
                            }
                            break;
                            case ValueClassifier.ComponentType.byteKind: {
                                byte[] list = (byte[]) obj;
                                if (list.length > 0) {
                                    jp.elements = new JsonPoint[list.length];

                                    for (int i = 0; i < list.length; i++) {
                                        byte a = list[i];
                                        jp.elements[i] = new JsonPoint();
                                        jp.elements[i].type = JsonType.NUM;
                                        jp.elements[i].text = String.valueOf(a);
                                    }
                                }
                            }
                            break;
                            case ValueClassifier.ComponentType.charKind: {
                                char[] list = (char[]) obj;
                                if (list.length > 0) {
                                    jp.elements = new JsonPoint[list.length];

                                    for (int i = 0; i < list.length; i++) {
                                        char a = list[i];
                                        jp.elements[i] = new JsonPoint();
                                        // Chars are written as one-character strings, which the
                                        // CHAR read branch turns back into a char with charAt(0).
                                        jp.elements[i].type = JsonType.STRING;
                                        jp.elements[i].text = String.valueOf(a);
                                    }
                                }
                            }
                            break;
                            // Object arrays recurse per element, so strings, nested arrays and
                            // objects inside an Object[] are classified one by one.
                            case ValueClassifier.ComponentType.objectKind: {
                                Object[] list = (Object[]) obj;
                                if (list.length > 0) {
                                    jp.elements = new JsonPoint[list.length];

                                    for (int i = 0; i < list.length; i++) {
                                        Object a = list[i];
                                        ValueClassifier sub = new ValueClassifier();
                                        sub.value = a;
                                        sub.detectType();
                                        jp.elements[i] = new JsonPoint();
                                        writeValue(jp.elements[i], sub);
                                    }
                                }
                            }
                            break;
                            case ValueClassifier.ComponentType.bigDecimalKind: {
                                BigDecimal[] list = (BigDecimal[]) obj;
                                if (list.length > 0) {
                                    jp.elements = new JsonPoint[list.length];

                                    for (int i = 0; i < list.length; i++) {
                                        jp.elements[i] = new JsonPoint();
                                        BigDecimal a = list[i];
                                        // Null BigDecimal elements become NULL points instead of
                                        // being dereferenced; the Date branch below does the same.
                                        if (a == null) {
                                            jp.elements[i].type = JsonType.NULL;
                                        } else {
                                            jp.elements[i].type = JsonType.NUM;
                                            jp.elements[i].text = a.toString();
                                        }
                                    }
                                }
                            }
                            break;
                            case ValueClassifier.ComponentType.dateKind: {
                                Date[] list = (Date[]) obj;
                                if (list.length > 0) {
                                    jp.elements = new JsonPoint[list.length];

                                    for (int i = 0; i < list.length; i++) {
                                        jp.elements[i] = new JsonPoint();
                                        if (list[i] == null) {
                                            jp.elements[i].type = JsonType.NULL;
                                        } else {
                                            jp.elements[i].type = JsonType.STRING;
                                            // Unlike a single Date value, array elements fall back
                                            // to Date.toString when there is no format, so every
                                            // non-null element is written.
                                            if (dateFormat != null) {
                                                jp.elements[i].text = dateFormat.format(list[i]);
                                            } else {
                                                jp.elements[i].text = list[i].toString();
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        }
                    }
                    break;
                    // Items are written in the collection's iteration order. The array is sized up
                    // front from size(), and c tracks the next slot.
                    case ValueClassifier.ContainerType.collectionContainer: {
                        Collection collection = (Collection) obj;
                        jp.elements = new JsonPoint[collection.size()];
                        if (collection.size() > 0) {
                            Iterator iterator = collection.iterator();
                            int c = 0;
                            while (iterator.hasNext()) {
                                Object o = iterator.next();
                                ValueClassifier vc1 = new ValueClassifier();
                                vc1.value = o;
                                vc1.detectType();

                                jp.elements[c] = new JsonPoint();
                                writeValue(jp.elements[c], vc1);
                                ++c;
                            }
                        }
                    }
                    break;
                }
            }
            break;
            // Plain objects become OBJ nodes with one pair per serializable field, keyed by
            // fieldName, in the order the field list gives. With no such fields, pairs stays
            // unset, and the kind 2 read path treats that as nothing to fill.
            case ValueClassifier.ValueKind.otherKind: {
                jp.type = JsonType.OBJ;
                ArrayList<Field> fields = getSerializableFields(vc.value.getClass());
                if (fields.size() > 0) {
                    JsonPair[] pairs = new JsonPair[fields.size()];
                    for (int i = 0; i < fields.size(); i++) {
                        Field field = fields.get(i);
                        // setAccessible lets Field.get read private fields. If the read fails
                        // anyway, the pair keeps its empty point.
                        field.setAccessible(true);

                        pairs[i] = new JsonPair();
                        pairs[i].key = fieldName(field);
                        pairs[i].value = new JsonPoint();

                        ValueClassifier vc1 = new ValueClassifier();
                        try {
                            Object obj = field.get(vc.value);
                            vc1.value = obj;
                            vc1.detectType();
                            writeValue(pairs[i].value, vc1);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }

                    jp.pairs = pairs;
                }
            }
            break;
            // Maps are written through the point's builder rather than pairs. Entries with a null
            // key are dropped, other keys are written as their toString, and each value is
            // classified and written recursively before it is added.
            case ValueClassifier.ValueKind.mapKind: {
                Map map = (Map) vc.value;
                jp.type = JsonType.OBJ;
                Set entries = map.entrySet();
                for (Object entry : entries) {
                    Map.Entry kv = (Map.Entry) entry;
                    if (kv.getKey() != null) {
                        JsonPoint point = new JsonPoint();
                        ValueClassifier temp = new ValueClassifier();
                        temp.value = kv.getValue();
                        temp.detectType();
                        writeValue(point, temp);
                        // pendingKey is assigned immediately before putValue for the same entry,
                        // so each key is set next to its own value.
                        jp.builder.pendingKey = kv.getKey().toString();
                        jp.builder.putValue(point);
                    }
                }
            }
            break;
        }
    }

    /**
     * Returns the fields declared directly on clazz, leaving out JsonTransient and static fields;
     * inherited fields are not included. serialize and deserialize both use this list, so the keys
     * written match the fields that can be read.
     */
    private static ArrayList<Field> getSerializableFields(Class clazz) {
        Field[] fields = clazz.getDeclaredFields();
        ArrayList<Field> allFields = new ArrayList<>();
        for (Field field : fields) {
            JsonTransient annotation = field.getAnnotation(JsonTransient.class);

            // Fields marked JsonTransient are neither written nor filled on reading.
            if (annotation == null) {
                // 跳过静态字段
                if (!Modifier.isStatic(field.getModifiers())) {
                    allFields.add(field);
                }
            }
        }
        return allFields;
    }

    /**
     * Creates an empty collection for a declared collection type: List gives ArrayList and Set
     * gives HashSet.
     */
    private static Collection newCollection(Class clazz) {
        if (clazz.isInterface()) {
            if (List.class.equals(clazz)) {
                return new ArrayList();
            } else if (Set.class.equals(clazz)) {
                return new HashSet();
            }
            // Interfaces other than List and Set, e.g. Collection or Queue, also get an ArrayList.
            return new ArrayList();
        } else {
            Collection collection = null;
            try {
                // Classes are created with their no-argument constructor. An abstract class, or
                // one without an accessible constructor, prints the exception and falls through to
                // return null.
                collection = (Collection) clazz.newInstance();
                return collection;
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // 获取泛型参数
    private static Object getTypeArgument(Field field) {
        // Returns the first actual type argument of the field's declared type, e.g. String for
        // List<String> or List<Integer> for List<List<Integer>>. A raw or non-generic field type
        // gives null.
        Type type = field.getGenericType();

        if (type instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) type;
            Type[] tps = pt.getActualTypeArguments();
            if (tps.length > 0) {
                return tps[0];
            }
        }
        return null;
    }

    // 创建数组信息类
    private static ArrayInfo createArray(Class clazz, int len) {
        // Builds an ArrayInfo with len slots for array class clazz, choosing the typed backing
        // array from the component's kind; a non-array clazz gives null. For clazz int[] and len
        // 3, type becomes INT and ints a new int[3].
        if (clazz.isArray()) {
            ArrayInfo ai = new ArrayInfo();
            Class type = clazz.getComponentType();
            TypeKind tk = new TypeKind(type);
            switch (tk.kind) {
                case TypeKind.ValueKind.INT: {
                    ai.type = ArrayInfo.ArrayElementType.INT;
                    ai.ints = new int[len];
                }
                break;
                case TypeKind.ValueKind.LONG: {
                    ai.type = ArrayInfo.ArrayElementType.LONG;
                    ai.longs = new long[len];
                }
                break;
                case TypeKind.ValueKind.SHORT: {
                    ai.type = ArrayInfo.ArrayElementType.SHORT;
                    ai.shorts = new short[len];
                }
                break;
                case TypeKind.ValueKind.FLOAT: {
                    ai.type = ArrayInfo.ArrayElementType.FLOAT;
                    ai.floats = new float[len];
                }
                break;
                case TypeKind.ValueKind.DOUBLE: {
                    ai.type = ArrayInfo.ArrayElementType.DOUBLE;
                    ai.doubles = new double[len];
                }
                break;
                case TypeKind.ValueKind.BYTE: {
                    ai.type = ArrayInfo.ArrayElementType.BYTE;
                    ai.bytes = new byte[len];
                }
                break;
                case TypeKind.ValueKind.BIG_DECIMAL: {
                    ai.type = ArrayInfo.ArrayElementType.BIG_DECIMAL;
                    ai.decimals =  new BigDecimal[len];
                }
                break;
                case TypeKind.ValueKind.DATE: {
                    ai.type = ArrayInfo.ArrayElementType.DATE;
                    ai.dates =  new Date[len];
                }
                break;
                case TypeKind.ValueKind.BOOLEAN: {
                    ai.type = ArrayInfo.ArrayElementType.BOOLEN;
                    ai.booleans = new boolean[len];
                }
                break;
                case TypeKind.ValueKind.CHAR: {
                    ai.type = ArrayInfo.ArrayElementType.CHAR;
                    ai.chars = new char[len];
                }
                break;
                default: {
                    ai.type = ArrayInfo.ArrayElementType.OBJ;
                    // Any other component, such as a nested array, goes to objects.
                    // Array.newInstance keeps the real component type, so toArray returns e.g. an
                    // int[][] that fits a typed outer slot.
                    ai.objects = (Object[]) Array.newInstance(type, len);
                }
            }
            return ai;
        }
        return null;
    }

    // 数组信息
    static final class ArrayInfo {

        /**
         * Says which slot below is in use. createArray allocates only that one, and toArray and
         * setElement read only it, so the others stay null.
         */
        public ArrayElementType type;
        public int[] ints;
        public long[] longs;
        public short[] shorts;
        public double[] doubles;
        public float[] floats;
        public boolean[] booleans;
        public char[] chars;
        public byte[] bytes;
        public BigDecimal[] decimals;
        public Date[] dates;
        public Object[] objects;

        /**
         * Only createArray creates instances, and it sets type and its matching slot together.
         */
        private ArrayInfo() {
        }

        // 获取结果
        public final Object toArray() {
            // Every ArrayElementType constant is handled by one of the two switches, the first for
            // BYTE and the second for the rest, so any set type returns its slot. A null type
            // makes the switch throw NullPointerException.
            switch (type) {
                case BYTE: {
                    return bytes;
                }
            }

            switch (type) {
                case INT: {
                    return ints;
                }
                case LONG: {
                    return longs;
                }
                case SHORT: {
                    return shorts;
                }
                case FLOAT: {
                    return floats;
                }
                case DOUBLE: {
                    return doubles;
                }
                case BOOLEN: {
                    return booleans;
                }
                case CHAR: {
                    return chars;
                }
                case OBJ: {
                    return objects;
                }
                case BIG_DECIMAL: {
                    return decimals;
                }
                case DATE: {
                    return dates;
                }
            }
            return null;
        }

        // 元素类型
        public enum ArrayElementType {
            /**
             * Kinds of backing array. BOOLEN is the boolean case, and OBJ covers every component
             * without its own slot, including nested arrays.
             */
            INT,
            LONG,
            SHORT,
            FLOAT,
            DOUBLE,
            BOOLEN,
            CHAR,
            BYTE,
            OBJ,
            BIG_DECIMAL,
            DATE,
        }

        // 设置元素
        public final void setElement(Object val, int idx) {
            // Stores val at idx in the active slot, unboxing for primitive slots, so val must be
            // the matching wrapper, e.g. an Integer for INT. A Long for INT throws
            // ClassCastException, a null val throws NullPointerException and a bad idx throws
            // ArrayIndexOutOfBoundsException. Each is caught below, and the slot keeps its old
            // value.
            try {
                switch (type) {
                    case INT: {
                        ints[idx] = (int) val;
                    }
                    break;
                    case LONG: {
                        longs[idx] = (long) val;
                    }
                    break;
                    case SHORT: {
                        shorts[idx] = (short) val;
                    }
                    break;
                    case FLOAT: {
                        floats[idx] = (float) val;
                    }
                    break;
                    case DOUBLE: {
                        doubles[idx] = (double) val;
                    }
                    break;
                    case BOOLEN: {
                        booleans[idx] = (boolean) val;
                    }
                    break;
                    case CHAR: {
                        chars[idx] = (char) val;
                    }
                    break;
                    case OBJ: {
                        // The objects array carries a real component type from Array.newInstance,
                        // so storing a value of another type throws ArrayStoreException, which is
                        // also caught below.
                        objects[idx] = val;
                    }
                    break;
                    case BIG_DECIMAL: {
                        decimals[idx] = (BigDecimal) val;
                    }
                    break;
                    case DATE: {
                        dates[idx] = (Date) val;
                    }
                    break;
                    case BYTE: {
                        bytes[idx] = (byte) val;
                    }
                    break;
                }
            } catch (Exception e) {
                // Failures are only printed; the caller is not told that the element was not
                // stored.
                e.printStackTrace();
            }
        }

        @Override
        public final String toString() {
            // Slots that were never allocated print as null through Arrays.toString; decimals and
            // dates are not part of this text.
            return "ArrayInfo{" +
                    "type=" + type +
                    ", ints=" + Arrays.toString(ints) +
                    ", longs=" + Arrays.toString(longs) +
                    ", shorts=" + Arrays.toString(shorts) +
                    ", doubles=" + Arrays.toString(doubles) +
                    ", floats=" + Arrays.toString(floats) +
                    ", booleans=" + Arrays.toString(booleans) +
                    ", chars=" + Arrays.toString(chars) +
                    ", bytes=" + Arrays.toString(bytes) +
                    ", objects=" + Arrays.toString(objects) +
                    '}';
        }
    }
}
