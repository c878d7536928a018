/*
 * Generic array helpers: a linear search that compares through a caller-supplied Matcher, and an
 * append that returns a copy one element longer.
 */
package com.evdetra.ztool;

import java.util.Arrays;

public final class ArrayUtils
{

    public static <T> int indexOf(T[] values, T target, Matcher<T> matcher)
    {
        int index = -1;
        if (values == null)
        {
            return index;
        }

        for (int i = 0; i < values.length; i++)
        {
            // Returns the first i where matches(values[i], target) holds; a null array or no match
            // yields -1.
            if (!matcher.matches(values[i], target))
            {
                continue;
            }

            index = i;
            break;
        }

        return index;
    }

    public static <T> T[] append(T[] original, T addition)
    {
        if (original == null)
        {
            return null;
        }

        T[] updated = Arrays.copyOf(original, original.length + 1);
        updated[updated.length - 1] = addition;

        return updated;
    }

    public static interface Matcher<T>
    {
        public boolean matches(T v1, T v2);
    }
}
