/*
 * Holds at most one Discord connection and one login session with its client exchange in static
 * fields shared by all callers. Each start method closes whatever was stored before taking the new
 * object, and shutdown closes everything, so the objects passed in become owned here. It also
 * builds the OAuth2 client-exchange request from a comma-separated scope string.
 */
package com.fenvitix.common;

import android.text.TextUtils;

import com.caldavio.connect.DiscordConnect;
import com.caldavio.connect.DiscordLoginSession;
import com.caldavio.connect.auth.OAuth2Request;
import com.caldavio.connect.auth.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DiscordAccountManager {
    public static DiscordConnect discordConnect;
    public static DiscordLoginSession discordLoginSession;
    public static DiscordLoginSession.ClientExchange discordLoginSessionClientExchange;

    /**
     * Closes the stored connection if there is one, then clears the field, so a second call does
     * nothing.
     */
    public static void discordConnectInvalidate() {
        if (discordConnect != null) {
            discordConnect.close();
        }
        discordConnect = null;
    }

    public static void discordConnectStart(DiscordConnect discordConnect) {
        DiscordAccountManager.discordConnectInvalidate();
        DiscordAccountManager.discordConnect = discordConnect;
    }

    public static void discordLoginSessionInvalidate() {
        if (discordLoginSession != null) {
            discordLoginSession.close();
            discordLoginSession = null;
        }
        if (discordLoginSessionClientExchange != null) {
            discordLoginSessionClientExchange.close();
            discordLoginSessionClientExchange = null;
        }
    }

    /**
     * The earlier session and exchange are closed before the new pair is stored; either argument
     * may be null.
     */
    public static void discordLoginSessionStart(DiscordLoginSession discordLoginSession, DiscordLoginSession.ClientExchange discordLoginSessionClientExchange) {
        discordLoginSessionInvalidate();
        DiscordAccountManager.discordLoginSession = discordLoginSession;
        DiscordAccountManager.discordLoginSessionClientExchange = discordLoginSessionClientExchange;
    }

    private static Scope getScope(String key) {
        for (Scope scope : Scope.values()) {
            if (TextUtils.equals(scope.getKey(), key)) {
                return scope;
            }
        }
        return null;
    }

    private static List<Scope> getDefaultScopes() {
        return Arrays.asList(
                Scope.IDENTIFY,
                Scope.RELATIONSHIPS_READ,
                Scope.ACTIVITIES_WRITE);
    }

    public static OAuth2Request createOAuth2ClientExchangeRequest(String scopeStr) {
        return new OAuth2Request(DiscordConstants.CLIENT_ID, DiscordConstants.getCallbackUriClient(), DiscordAccountManager.getScopes(scopeStr));
    }

    /**
     * A null or empty string yields only IDENTIFY. Otherwise each comma-separated piece must equal
     * a Scope key exactly, so pieces with spaces or unknown text are dropped and repeats are kept;
     * a string with no known key gives an empty list, not the IDENTIFY fallback.
     */
    private static List<Scope> getScopes(String scopeStr) {
        if (TextUtils.isEmpty(scopeStr)) {
            return Arrays.asList(Scope.IDENTIFY);
        }
        String[] scopes = scopeStr.split(",");
        ArrayList<Scope> scopeList = new ArrayList<>();
        if (scopes.length > 0) {
            for (String indexScope : scopes) {
                Scope discordScope = getScope(indexScope);
                if (discordScope != null) {
                    scopeList.add(discordScope);
                }
            }
        }
        return scopeList;
    }

    /**
     * The session and exchange are closed before the connection, and fields already null are
     * skipped.
     */
    public static void shutdown() {
        discordLoginSessionInvalidate();
        discordConnectInvalidate();
    }
}
