/*
 * Forwards activity get, update and clear calls to native code, passing the native reference
 * copied from the Core at construction; update hands its payload string over unchanged.
 */
package com.caldavio.connect.jni;

import com.caldavio.connect.schema.Activity;

import lombok.NonNull;

/**
 * Wraps the native activity functions of a Core instance.
 */
public final class ActivitiesManager {
  /**
   * Copied once from the Core, so later changes to the Core's reference are not seen here.
   */
  private long discordConnectNativePointer;

  public ActivitiesManager(@NonNull Core core) {
    discordConnectNativePointer = core.nativeRef;
  }

  public Activity get() {
    return get(discordConnectNativePointer);
  }

  public void update(String payload) {
    update(discordConnectNativePointer, payload);
  }

  public void clear() {
    clear(discordConnectNativePointer);
  }

  private native Activity get(long ptr);
  private native void update(long ptr, String payload);
  private native void clear(long ptr);
}
