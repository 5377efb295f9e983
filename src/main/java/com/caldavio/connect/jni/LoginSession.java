/*
 * Owns a native login session built from a client ID, redirect URI and scopes, and reads its
 * authorization URL and query through the stored handle. Close it when done: close destroys the
 * native session once and zeroes the handle.
 */
package com.caldavio.connect.jni;

import java.io.Closeable;

import lombok.NonNull;

/**
 * Wraps a native login session, which provides the authorization URL and query.
 */
public final class LoginSession implements Closeable {
  /**
   * Zero marks a closed session; isActive relies on it.
   */
  private long nativeManagerRef;

  public LoginSession(long clientId, @NonNull String redirectUri, @NonNull String[] scopes) {
    nativeManagerRef = newInstance(clientId, redirectUri, scopes);
  }

  @Override
  public void close() {
    if (isActive()) {
      destroy(nativeManagerRef);
      // Zeroing the handle makes a second close a no-op rather than a second destroy.
      nativeManagerRef = 0;
    }
  }

  public boolean isActive() {
    return nativeManagerRef != 0;
  }


  @NonNull
  protected String getAuthorizationQuery() {
    return getAuthorizationQuery(nativeManagerRef);
  }

  @NonNull
  public String getAuthorizationUrl() {
    return getAuthorizationUrl(nativeManagerRef);
  }

  // region private/jni

  @NonNull private native String getAuthorizationUrl(long ptr);
  @NonNull private native String getAuthorizationQuery(long ptr);

  private native void destroy(long ptr);
  private static native long newInstance(
        long clientId, @NonNull String redirectUri, @NonNull String[] scopes);

  // endregion
}
