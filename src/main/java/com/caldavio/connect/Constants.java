package com.caldavio.connect;

/**
 * Names shared by the Discord connect layer.
 */
public class Constants {
    /** The action of the deep links that Discord sends into the game. */
    public static String ACTION_SDK = "com.caldavio.connect.action.SDK";
    public static String LOG_TAG = "DiscordConnect";
}
