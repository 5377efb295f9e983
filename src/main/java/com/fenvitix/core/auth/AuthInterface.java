package com.fenvitix.core.auth;

import com.fenvitix.api.INTLBaseParams;

/**
 * A login plug-in, as the native core calls it.
 */
public interface AuthInterface {
    void login(INTLBaseParams params, String permissions);

    void logout(INTLBaseParams params);
}
