package com.caldavio.connect;

import com.caldavio.connect.auth.Authorization;

/**
 * Keeps the player's Discord authorization between sessions.
 */
public interface StorageManager {
    Authorization loadAuthorization();

    void saveAuthorization(Authorization authorization);

    void clear();
}
