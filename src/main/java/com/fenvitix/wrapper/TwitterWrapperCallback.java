package com.fenvitix.wrapper;

/**
 * The outcome of a Twitter web login: a session, or an error code (0 or -2 cancelled, 1501 the
 * page's error).
 */
public interface TwitterWrapperCallback {
    void onSuccess(TwitterWrapperSession session);

    void onFailure(int errorCode, String msg);
}
