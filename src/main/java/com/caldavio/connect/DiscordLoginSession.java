/*
 * Wraps a native login session built from an OAuth2 request, which yields Discord's authorization
 * URL, and hands out a ClientExchange that later redeems the code from the redirect. The exchange
 * keeps its own reference to the request, so it still works after the session is closed, and it
 * runs at most once.
 */
package com.caldavio.connect;

import android.net.Uri;

import com.caldavio.connect.auth.Authorization;
import com.caldavio.connect.auth.OAuth2Request;
import com.caldavio.connect.jni.CodeExchange;
import com.caldavio.connect.jni.ErrorCallback;
import com.caldavio.connect.jni.LoginSession;

/**
 * One Discord OAuth2 login: its authorization URL, and the client exchange that redeems the code
 * that Discord returns.
 */
public class DiscordLoginSession {
    private final LoginSession session;
    private final OAuth2Request request;

    public DiscordLoginSession(OAuth2Request request) {
        this.request = request;
        // The native session takes the request's client id, redirect URI and scope keys;
        // getScopeKeys builds a fresh array on each call.
        this.session = new LoginSession(request.getClientId(), request.getRedirectUri(), request.getScopeKeys());
    }

    public String getAuthorizationUrl() {
        return session.getAuthorizationUrl();
    }

    public ClientExchange createClientExchange() {
        return new ClientExchange(request);
    }

    public void close() {
        session.close();
    }

    /**
     * Redeems the redirect's code; it keeps the request, since the session is closed first.
     */
    public static class ClientExchange {
        private OAuth2Request request;

        ClientExchange(OAuth2Request request) {
            this.request = request;
        }

        public interface ExchangeCallback extends ErrorCallback {
            void onTokenGrant(Authorization authorization);
        }

        public void exchangeAndClose(Uri redirect, ExchangeCallback callback) {
            if (request == null) {
                callback.onError(0, "client exchange closed");
                return;
            }
            // The request is copied out before close() nulls the field, so a second call takes the
            // error path with code 0 instead of exchanging again.
            OAuth2Request done = request;
            close();
            CodeExchange.exchange(done.getClientId(), done.getRedirectUri(), done.getScopeKeys(),
                    redirect.getQueryParameter("code"), callback);
        }

        public void close() {
            request = null;
        }
    }
}
