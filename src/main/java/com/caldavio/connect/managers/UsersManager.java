/*
 * Exposes the current user by delegating to a JNI-side users manager constructed from the supplied
 * Core.
 */
package com.caldavio.connect.managers;

import com.caldavio.connect.jni.Core;
import com.caldavio.connect.schema.User;

public final class UsersManager {
    private final com.caldavio.connect.jni.UsersManager jniUserManager;

    public UsersManager(final Core core) {
        jniUserManager = new com.caldavio.connect.jni.UsersManager(core);
    }

    /**
     * Returns whatever the JNI layer yields.
     */
    public User getCurrentUser() {
        return jniUserManager.getCurrentUser();
    }
}
