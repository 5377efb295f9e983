/*
 * Treats null and zero length alike, so callers can test strings, maps and collections in one step
 * without a separate null check; the isNonEmpty forms are plain negations.
 */
package com.fenvitix.foundation;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe emptiness checks.
 */
public class EmptyUtils {
    public static boolean isEmpty(String value) {
        // Whitespace counts as content: " " is non-empty.
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNonEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean isNonEmpty(Collection<?> value) {
        return !isEmpty(value);
    }
}
