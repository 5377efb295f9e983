package com.caldavio.connect.auth;

/**
 * The OAuth2 scopes that a Discord login asks for.
 */
public enum Scope {
    IDENTIFY("identify"),
    RELATIONSHIPS_READ("relationships.read"),
    ACTIVITIES_WRITE("activities.write");

    private final String key;

    Scope(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
