/*
 * Forwards relationship lookups to a JNI-side manager that is created once from the given Core.
 */
package com.caldavio.connect.managers;

import com.caldavio.connect.jni.Core;

public class RelationshipsManager {
    private final com.caldavio.connect.jni.RelationshipsManager jniRelationshipsManager;

    public RelationshipsManager(final Core core) {
        jniRelationshipsManager = new com.caldavio.connect.jni.RelationshipsManager(core);
    }

    /**
     * Delegates unchanged; because this returns nothing, any result can only come back through the
     * callback.
     */
    public void get(final boolean refresh, final com.caldavio.connect.jni.RelationshipsManager.GetCallback callback) {
        jniRelationshipsManager.get(refresh, callback);
    }
}
