package com.caldavio.connect.auth;

import java.util.List;

/**
 * What a Discord login asks for: the app, where Discord returns, and the scopes.
 */
public class OAuth2Request {
    private final long clientId;
    private final String redirectUri;
    private final List<Scope> scopes;

    public OAuth2Request(long clientId, String redirectUri, List<Scope> scopes) {
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.scopes = scopes;
    }

    public long getClientId() {
        return clientId;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    /** The scopes' keys, as the native side takes them. */
    public String[] getScopeKeys() {
        String[] keys = new String[scopes.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = scopes.get(i).getKey();
        }
        return keys;
    }
}
