package com.fenvitix.core.crash;

import java.util.HashMap;

/**
 * A crash-report plug-in, as the native core calls it.
 */
public interface CrashInterface {
    void initCrash();

    void setCrashUserId(String userId);

    void setCrashUserValue(String key, String value);

    void logCrashInfo(int level, String tag, String log);

    void reportException(int category, String name, String reason, String stack, HashMap<String, String> extraInfo);
}
