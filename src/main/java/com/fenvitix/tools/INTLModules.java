package com.fenvitix.tools;

import com.fenvitix.foundation.INTLLog;

/**
 * Creates the SDK's optional modules by class name, so that a module missing from the build is
 * simply absent.
 */
public class INTLModules {
    private static final INTLModules instance = new INTLModules();

    public static INTLModules getInstance() {
        return instance;
    }

    /**
     * A new instance of className, or null when the class is absent, is not a T or cannot be made.
     */
    public <T> T getChannelInstance(Class<T> type, String className) {
        try {
            Class<?> clazz = Class.forName(className);
            if (!type.isAssignableFrom(clazz)) {
                INTLLog.e(className + " is not a " + type.getName());
                return null;
            }
            return type.cast(clazz.getDeclaredConstructor().newInstance());
        } catch (ClassNotFoundException e) {
            INTLLog.w(className + " not found");
        } catch (ReflectiveOperationException e) {
            INTLLog.e("cannot create " + className + ": " + e);
        }
        return null;
    }
}
