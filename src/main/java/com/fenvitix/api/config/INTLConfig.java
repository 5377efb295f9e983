/*
 * Reads and writes key-value settings held in native code, each set scoped by a project id, and
 * the overloads without one use PROJECT_INTL. Typed getters turn the default into text, call the
 * string getConfig and parse what it returns, so every read ends in the native getConfig.
 * getTwitterUrl builds a login URL from two such reads.
 */
package com.fenvitix.api.config;

import com.fenvitix.foundation.INTLLog;

import java.util.HashMap;

public class INTLConfig {
    /**
     * Project ids handed to the native methods; the shown overloads only ever pass PROJECT_INTL.
     */
    public static final String PROJECT_INTL = "INTL";
    public static final String PROJECT_APAS = "APAS";

    public static final String ANALYTICS_AUTH_REPORT_ENABLE = "ANALYTICS_AUTH_REPORT_ENABLE";
    public static final String ADJUST_REGISTER_EVENT_TOKEN_ANDROID = "ADJUST_REGISTER_EVENT_TOKEN_ANDROID";
    public static final String ADJUST_LOGIN_EVENT_TOKEN_ANDROID = "ADJUST_LOGIN_EVENT_TOKEN_ANDROID";

    /**
     * A parse failure is logged and yields -1 rather than og_def_value; for example, stored text
     * "12a" gives -1.
     */
    public static int getConfig(String key, int og_def_value) {
        String def_value = String.valueOf(og_def_value);
        int ret = -1;
        try {
            String value = INTLConfig.getConfig(key, def_value);
            ret = Integer.parseInt(value);
        } catch (NumberFormatException e){
            INTLLog.d("catch exception : " + e.getMessage());
        }
        return ret;
    }

    /**
     * Same scheme as the int overload but with Long.parseLong, so values beyond int range parse
     * here.
     */
    public static long getConfig(String key, long og_def_value) {
        String def_value = String.valueOf(og_def_value);
        long ret = -1;
        try {
            String value = INTLConfig.getConfig(key, def_value);
            ret = Long.parseLong(value);
        } catch (NumberFormatException e){
            INTLLog.d("catch exception : " + e.getMessage());
        }
        return ret;
    }

    public static boolean getConfig(String key, boolean def_value) {
        // The default travels as "1" or "0", and the result is true only for the exact text "1",
        // so a stored "true" reads as false.
        String v_def = "1";
        if (!def_value) {
            v_def = "0";
        }
        String value = INTLConfig.getConfig(key, v_def);
        return ("1".equals(value));
    }

    public static boolean getBool(String key, boolean def_value) {
        return INTLConfig.getBool(key, def_value, PROJECT_INTL);
    }

    public static native boolean getBool(String key, boolean def_value, String project_id);

    public static String getString(String key, String def_value) {
        return INTLConfig.getString(key, def_value, PROJECT_INTL);
    }

    public static native String getString(String key, String def_value, String project_id);

    public static String getConfig(String key, String def_value) {
        return INTLConfig.getConfig(key, def_value, PROJECT_INTL);
    }

    public static native String getConfig(String key, String def_value, String project_id);

    public static boolean setConfig(HashMap<String, String> config) {
        return INTLConfig.setConfig(config, PROJECT_INTL);
    }

    public static native boolean setConfig(HashMap<String, String> config, String project_id);

    /**
     * The Twitter web login page: TWITTER_WEB_LOGIN_URL or the default page, with the game's
     * GAME_ID as game_id when it is set.
     */
    public static String getTwitterUrl() {
        String url = getConfig("TWITTER_WEB_LOGIN_URL", "https://image.gamesdk.example/v2/release/jssdk/twitterlogin.html");
        String gameId = getConfig("GAME_ID", "");
        // With either value empty, the URL is returned as it is, with no game_id added.
        if (url.isEmpty() || gameId.isEmpty()) {
            return url;
        }
        // Uses & when the URL already has a query; e.g. "a.html?x=1" with GAME_ID "42" gives
        // "a.html?x=1&game_id=42".
        return url + (url.contains("?") ? "&" : "?") + "game_id=" + gameId;
    }
}
