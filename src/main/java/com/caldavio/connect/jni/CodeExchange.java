package com.caldavio.connect.jni;

import com.caldavio.connect.DiscordLoginSession;

/**
 * Redeems an OAuth2 code for a grant, natively; the callback is called exactly once.
 */
public final class CodeExchange {
    public static native void exchange(long clientId, String redirectUri, String[] scopes, String code,
                                       DiscordLoginSession.ClientExchange.ExchangeCallback callback);
}
