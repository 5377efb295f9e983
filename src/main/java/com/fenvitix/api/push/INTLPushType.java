package com.fenvitix.api.push;

/**
 * How a push reached the game: shown while the game was in front, or tapped by the user.
 */
public enum INTLPushType {
    REMOTE_NOTIFICATION_FOREGROUND(1),
    REMOTE_NOTIFICATION_ClICK(2);

    private final int value;

    INTLPushType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
