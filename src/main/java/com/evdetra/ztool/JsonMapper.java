/*
 * Maps JSON object text onto a new instance of a class by reflection, matching each key to a
 * declared field of the same name. fromJson converts each value by the field's declared type:
 * primitive or boxed scalars from the value's text, parameterized collections and String-keyed
 * maps through newContainer with fillCollection or fillMap, and any other type by recursing into
 * fromJson. The helpers call back into fromJson for object elements, so nesting is handled by
 * recursion. Errors are printed and swallowed, leaving fields unset or returning null.
 */
package com.evdetra.ztool;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonMapper
{

    public static <T> T fromJson(String json, Class<T> classType)
    {
        T obj = null;

        try
        {
            JSONObject root = new JSONObject(json);
            // Needs an accessible no-arg constructor; if creation fails, obj stays null and null
            // is returned.
            obj = classType.newInstance();
            Iterator<String> iterator = root.keys();

            while (iterator.hasNext())
            {
                String key = iterator.next();
                // Every value is read as text and converted afterwards, so nested objects and
                // arrays are re-parsed from that text.
                String jsonValue = root.getString(key);

                Object valueToConvert = jsonValue;
                Field field = null;

                try
                {
                    // Only fields declared on classType itself are found, not inherited ones; keys
                    // with no such field are ignored.
                    field = classType.getDeclaredField(key);
                }
                catch (NoSuchFieldException e)
                {
                    continue;
                }

                field.setAccessible(true);

                // Matching relies on Type.toString: a primitive prints as its bare name, e.g.
                // "int", a class as "class java.lang.Integer".
                String typeName = field.getGenericType().toString();

                try
                {
                    if (typeName.equals("int") || typeName.equals("class java.lang.Integer"))
                    {
                        valueToConvert = Integer.valueOf(jsonValue);
                    }
                    else if (typeName.equals("long") || typeName.equals("class java.lang.Long"))
                    {
                        valueToConvert = Long.valueOf(jsonValue);
                    }
                    else if (typeName.equals("short") || typeName.equals("class java.lang.Short"))
                    {
                        valueToConvert = Short.valueOf(jsonValue);
                    }
                    else if (typeName.equals("float") || typeName.equals("class java.lang.Float"))
                    {
                        valueToConvert = Float.valueOf(jsonValue);
                    }
                    else if (typeName.equals("double") || typeName.equals("class java.lang.Double"))
                    {
                        valueToConvert = Double.valueOf(jsonValue);
                    }
                    else if (typeName.equals("byte") || typeName.equals("class java.lang.Byte"))
                    {
                        valueToConvert = Byte.valueOf(jsonValue);
                    }
                    else if (typeName.equals("boolean") || typeName.equals("class java.lang.Boolean"))
                    {
                        // Any text other than "true", in any letter case, yields false.
                        valueToConvert = Boolean.valueOf(jsonValue);
                    }
                    else if (typeName.equals("class java.lang.String"))
                    {
                        valueToConvert = jsonValue;
                    }
                    else if (typeName.equals("char") || typeName.equals("class java.lang.Character"))
                    {
                        // Only the first character of the text is kept, e.g. "xyz" gives 'x'.
                        valueToConvert = jsonValue.charAt(0);
                    }
                    else if (field.getGenericType() instanceof ParameterizedType)
                    {
                        Class<?> fieldType = field.getType();
                        ParameterizedType parameterizedType = (ParameterizedType) field.getGenericType();
                        Type[] params = parameterizedType.getActualTypeArguments();

                        // The first type argument is the element type for collections and the key
                        // type for maps.
                        @SuppressWarnings("unchecked")
                        final Class<Object> entryClass = (Class<Object>) params[0];
                        final Object fieldInstance = newContainer(fieldType);

                        if (fieldInstance instanceof Collection<?>)
                        {
                            @SuppressWarnings("unchecked")
                            Collection<Object> collection = (Collection<Object>) fieldInstance;
                            valueToConvert = fillCollection(jsonValue, entryClass, collection);
                        }
                        else if (fieldInstance instanceof Map<?, ?>)
                        {
                            // Only String-keyed maps are filled; other key types leave the field
                            // unset and move on to the next key.
                            if (entryClass.equals(String.class))
                            {
                                @SuppressWarnings("unchecked")
                                final Class<Object> targetType = (Class<Object>) params[1];
                                @SuppressWarnings("unchecked")
                                final Map<String, Object> map = (Map<String, Object>) fieldInstance;

                                valueToConvert = fillMap(jsonValue, map, targetType);
                            }
                            else
                            {
                                continue;
                            }
                        }
                        else
                        {
                            continue;
                        }
                    }
                    else
                    {
                        // Any other type is treated as a nested JSON object and mapped recursively
                        // onto a new instance of the field's class.
                        valueToConvert = fromJson(jsonValue, field.getType());
                    }

                    field.set(obj, valueToConvert);
                }
                catch (NumberFormatException e)
                {
                    // A bad number leaves only this field at its default, e.g. "abc" for an int
                    // field, and mapping continues with the next key.
                    e.printStackTrace();
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // Unparseable root text is echoed to standard output with a "!" prefix, and null is
            // returned because obj was never created.
            System.out.println("!" + json);
        }
        catch (InstantiationException e)
        {
            // newContainer can also throw this for an interface that matches no candidate, ending
            // the mapping with only the fields set so far.
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }

        return obj;
    }

    private static <T> Collection<T> fillCollection(String jsonArrayString, Class<T> entryClass, Collection<T> collection)
    {
        try
        {
            JSONArray array = new JSONArray(jsonArrayString);
            for (int i = 0; i < array.length(); i++)
            {
                try
                {
                    JSONObject object = array.getJSONObject(i);
                    T retObj = JsonMapper.fromJson(object.toString(), entryClass);
                    collection.add(retObj);
                }
                catch (JSONException e)
                {
                    // Non-object elements are kept only for String element types, e.g. ["a","b"]
                    // fills a List<String>, while [1,2] adds nothing to a List<Integer>.
                    if (entryClass.equals(String.class))
                    {
                        @SuppressWarnings("unchecked")
                        T ret = (T) array.getString(i);
                        collection.add(ret);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Unparseable array text is printed, and the collection is returned with whatever was
            // added, possibly empty.
            e.printStackTrace();
        }

        return collection;
    }

    private static Object newContainer(Class<?> fieldType) throws InstantiationException, IllegalAccessException
    {
        if (fieldType.isInterface())
        {
            // Candidates are tested in order and the first that implements the interface wins,
            // e.g. List and Collection give ArrayList, Set gives HashSet, SortedSet gives TreeSet,
            // Map gives HashMap and SortedMap gives TreeMap.
            Object[] candidates = { new ArrayList<Object>(), new LinkedList<Object>(), new HashSet<Object>(),
                    new TreeSet<Object>(), new HashMap<Object, Object>(), new TreeMap<Object, Object>() };
            for (Object candidate : candidates)
            {
                if (fieldType.isInstance(candidate))
                {
                    return candidate;
                }
            }
        }
        // Concrete classes need a no-arg constructor; an interface that matched no candidate fails
        // here with InstantiationException.
        return fieldType.newInstance();
    }

    private static <V> Map<String, V> fillMap(String jsonObject, Map<String, V> map, Class<V> targetType)
    {
        try
        {
            JSONObject object = new JSONObject(jsonObject);
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext())
            {
                String key = iterator.next();
                // Scalar conversion needs a public String constructor on targetType, e.g.
                // Integer("5"); a Double 1.5 going into Integer fails, and because the try wraps
                // the loop, that drops all remaining keys.
                Object value = object.get(key);
                // A plain string or number is made from its text by targetType's String constructor;
                // any other value is mapped as a targetType object from its JSON text.
                map.put(key, value instanceof String || value instanceof Number
                        ? targetType.getConstructor(String.class).newInstance(value.toString())
                        : JsonMapper.fromJson(value.toString(), targetType));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return map;
    }
}
