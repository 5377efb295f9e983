/*
 * Starts a Discord OAuth2 login and keeps its result. login stores the caller's params, builds a
 * session from a client-exchange request for the given permissions, starts it through the account
 * manager, then opens the session's authorization URL in a viewing activity. The grant lives in a
 * storage manager that logout clears before shutting the account manager down.
 */
package com.fenvitix.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.caldavio.connect.DiscordAndroidStorageManager;
import com.caldavio.connect.DiscordLoginSession;
import com.caldavio.connect.StorageManager;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.common.DiscordAccountManager;

/**
 * Discord login: starts the OAuth2 session and opens its authorization page; keeps the grant.
 */
public class DiscordWrapper {
    private final Activity activity;
    private final StorageManager storageManager;
    /**
     * Empty params until the first login replaces them; getLoginParam returns whichever params the
     * latest login stored.
     */
    private INTLBaseParams loginParam = new INTLBaseParams();

    public DiscordWrapper(Activity activity) {
        this.activity = activity;
        this.storageManager = new DiscordAndroidStorageManager(activity, "discord_authorization");
    }

    public void login(INTLBaseParams params, String permissions) {
        loginParam = params;
        DiscordLoginSession session = new DiscordLoginSession(
                DiscordAccountManager.createOAuth2ClientExchangeRequest(permissions));
        DiscordAccountManager.discordLoginSessionStart(session, session.createClientExchange());
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(session.getAuthorizationUrl())));
    }

    public void logout() {
        storageManager.clear();
        DiscordAccountManager.shutdown();
    }

    public StorageManager getStorageManager() {
        return storageManager;
    }

    public INTLBaseParams getLoginParam() {
        return loginParam;
    }
}
