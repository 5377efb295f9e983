/*
 * Auth plugin that starts DiscordUtil in its constructor and forwards login and logout to it, so
 * any login state lives in DiscordUtil rather than here. It reports token auto-refresh as enabled.
 */
package com.fenvitix.auth;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.common.DiscordUtil;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.auth.TokenRefreshInterface;
import com.fenvitix.foundation.INTLLog;

public class DiscordAuth implements AuthInterface, TokenRefreshInterface {
    private final String DISCORD_LOGIN_REPORT_TYPE = "DiscordAuth";

    public DiscordAuth(String seqId) {
        INTLLog.i("[ " + seqId + "] DiscordAuth Login initialize start");
        /*
          实例化
         */
        DiscordUtil.initialize(seqId);
    }

    @Override
    public boolean isAutoRefreshTokenEnabled(String seqID){
        INTLLog.i("[ "+seqID+" ] isAutoRefreshTokenEnabled");
        // Returns true for every caller; seqID is only logged.
        return true;
    }

    @Override
    public void login(INTLBaseParams params, String permissions) {
        DiscordUtil.login(params, permissions);
    }

    @Override
    public void logout(INTLBaseParams params) {
        DiscordUtil.logout(params);
    }
}
