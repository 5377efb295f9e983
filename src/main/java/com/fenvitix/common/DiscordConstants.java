/*
 * Discord plugin constants; the redirect URL and app ID are read from INTLConfig once, when the
 * class loads, falling back to an empty string and 0 if unset.
 */
package com.fenvitix.common;

import com.fenvitix.api.config.INTLConfig;

public class DiscordConstants {
    public static final String AUTH_CANCEL = "access_denied";
    public static final String DISCORD_PLUGIN = "INTLDiscord";
    public static final String DISCORD_CHANNEL = "Discord";
    public static final String DISCORD_VERSION = "1.0.3";
    public static final int DISCORD_CHANNEL_ID = 26;
    public static final int OBSERVERLOGINID = 101;
    public static final String KEY_DISCORD_APP_ID = "DISCORD_APP_ID";
    public static final String KEY_DISCORD_REDIRECT_URL = "DISCORD_REDIRECT_URL";

    public static String REDIRECT_URL = INTLConfig.getConfig(KEY_DISCORD_REDIRECT_URL, "");

    public static long CLIENT_ID = INTLConfig.getConfig(KEY_DISCORD_APP_ID, 0L);

    /**
     * Returns the value captured at class load, not a fresh config read.
     */
    public static String getCallbackUriClient() {
        return REDIRECT_URL;
    }

}
