/*
 * Immutable holder for a Twitter web-login result: the constructor takes user id, user name, token
 * and token secret, and each getter returns its value as given, null included.
 */
package com.fenvitix.wrapper;

/**
 * A signed-in Twitter session, as the web login page returns it.
 */
public class TwitterWrapperSession {
    private final String userId;
    private final String userName;
    private final String authToken;
    private final String authTokenSecret;

    /**
     * All four arguments are Strings, so swapping two still compiles but mixes up the values.
     */
    public TwitterWrapperSession(String userId, String userName, String authToken, String authTokenSecret) {
        this.userId = userId;
        this.userName = userName;
        this.authToken = authToken;
        this.authTokenSecret = authTokenSecret;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getAuthTokenSecret() {
        return authTokenSecret;
    }
}
