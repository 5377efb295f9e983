/*
 * Creates and caches one instance per requested class, keyed by the exact class, under a single
 * class-wide lock.
 */
package com.fenvitix.foundation;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per class, made on first request through its no-argument constructor.
 */
public class Singleton {
    private static final Map<Class<?>, Object> instances = new HashMap<>();

    public static synchronized <T> T getSingleton(Class<T> clazz) {
        Object instance = instances.get(clazz);
        if (instance == null) {
            try {
                // Needs an accessible no-argument constructor; on failure nothing is cached, so
                // the next request tries again.
                instance = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + clazz.getName(), e);
            }
            instances.put(clazz, instance);
        }
        return clazz.cast(instance);
    }
}
