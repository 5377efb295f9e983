/*
 * Requests relationships from native code using the Core's native reference copied at
 * construction; results or errors arrive through GetCallback, which adds a success method to
 * ErrorCallback.
 */
package com.caldavio.connect.jni;

import com.caldavio.connect.schema.Relationship;

import lombok.NonNull;

public final class RelationshipsManager {
  private long discordConnectNativePointer;

  public RelationshipsManager(@NonNull Core core) {
    discordConnectNativePointer = core.nativeRef;
  }

  public interface GetCallback extends ErrorCallback {
    void onRelationshipGet(Relationship[] relationships);
  }

  public void get(boolean filterSynchronized, GetCallback cb) {
    get(discordConnectNativePointer, filterSynchronized, cb);
  }

  private native void get(long ptr, boolean filterSynchronized, GetCallback cb);
}
