/*
 * Holds one Discord OAuth2 grant as five values that the constructor sets once; the fields are
 * final and public, and each getter returns its field as stored, with no check or conversion.
 */
package com.caldavio.connect.auth;

/**
 * A Discord OAuth2 grant.
 */
public class Authorization {
    public final String accessToken;
    public final String scope;
    public final String tokenType;
    /**
     * Unlike the four strings, this is a primitive and cannot be null.
     */
    public final long expiresInSecs;
    public final String refreshToken;

    public Authorization(String accessToken, String scope, String tokenType, long expiresInSecs, String refreshToken) {
        this.accessToken = accessToken;
        this.scope = scope;
        this.tokenType = tokenType;
        this.expiresInSecs = expiresInSecs;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getScope() {
        return scope;
    }

    public String getTokenType() {
        return tokenType;
    }

    public long getExpiresInSecs() {
        return expiresInSecs;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
