package com.fenvitix.core.push;

import com.fenvitix.core.interfaces.INewToken;
import com.fenvitix.foundation.INTLLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the latest push token and hands each new one to every listener.
 */
public class PushTokenManager {
    private static final PushTokenManager instance = new PushTokenManager();
    private final List<INewToken> listeners = new ArrayList<>();
    private String token;

    public static PushTokenManager getInstance() {
        return instance;
    }

    /** A listener added after a token arrived gets that token at once. */
    public void addTokenListener(INewToken listener) {
        String current;
        synchronized (this) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
            current = token;
        }
        if (current != null) {
            listener.onNewToken(current);
        }
    }

    public void refreshToken(String newToken) {
        List<INewToken> toCall;
        synchronized (this) {
            token = newToken;
            toCall = new ArrayList<>(listeners);
        }
        INTLLog.i("push token refreshed for " + toCall.size() + " listeners");
        for (INewToken listener : toCall) {
            listener.onNewToken(newToken);
        }
    }
}
