/*
 * Static front end for the Discord plugin, wrapping one DiscordWrapper that initialize builds from
 * the current activity. Login, logout and the result helpers go through that wrapper or build INTL
 * result objects and send them to IT.onPluginRetCallback with the caller's sequence ID, so
 * initialize must have succeeded before any other method runs. checkUpdateAuthorization keeps the
 * wrapper's stored Discord authorization in step with the token held in the current auth result.
 */
package com.fenvitix.common;

import android.text.TextUtils;
import android.util.Log;

import com.caldavio.connect.StorageManager;
import com.caldavio.connect.auth.Authorization;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.friend.INTLFriendResult;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.fenvitix.wrapper.DiscordWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscordUtil {
    private static final String TAG="DiscordUtil";
    private static DiscordWrapper discordWrapper;

    public static void initialize(String tag) {
        if(INTLSDK.getActivity()!=null){
            // The wrapper is created only once; later calls reuse it but still report the plugin
            // again.
            if(discordWrapper==null) {
                discordWrapper = new DiscordWrapper(INTLSDK.getActivity());
            }
            IT.reportPlugin(DiscordConstants.DISCORD_PLUGIN, "1.16.01.001", DiscordConstants.DISCORD_CHANNEL, DiscordConstants.DISCORD_VERSION, tag);
        }else{
            INTLLog.w("[ " + tag + "] must execute INTLSDK.initialize() first !!!");
        }
    }

    public static void login(INTLBaseParams params,String tag){
        discordWrapper.login(params,tag);
    }

    /**
     * Cancel and error results carry the method and sequence IDs saved from the pending login, so
     * getLoginParams must return non-null here.
     */
    public static void showLoginCancel() {
        INTLBaseParams params = getLoginParams();
        INTLAuthResult result=new INTLAuthResult(params.method_id_, 2);
        IT.onPluginRetCallback(101,result,params.seq_id_);
    }


    public static void showLoginError(String msg) {
        INTLBaseParams params = getLoginParams();
        INTLAuthResult result=new INTLAuthResult(params.method_id_, 9999,-1,msg);
        IT.onPluginRetCallback(101,result,params.seq_id_);
    }

    public static void logout(INTLBaseParams params) {
        discordWrapper.logout();
        INTLLog.i("[ " + params.seq_id_ + " ] logout success");
        INTLResult result = new INTLResult(107, 0);
        IT.onPluginRetCallback(105, result, params.seq_id_);
    }

    public static boolean checkUpdateAuthorization(){
        StorageManager storageManager=discordWrapper.getStorageManager();
        Authorization authorization = storageManager.loadAuthorization();

        if(authorization==null){
            return false;
        }

        String token=authorization.getAccessToken();
        INTLAuthResult result=INTLAuth.getAuthResult();
        if(result!=null && !TextUtils.isEmpty(result.channel_info_)){
            JSONObject json = null;
            try {
                json = new JSONObject(result.channel_info_);
            } catch (JSONException e) {
                // Malformed channel info is treated as no update.
                return false;
            }
            // Missing keys give an empty string or 0 here. A non-empty token that differs from the
            // stored one replaces it, keeping the stored scope and token type; e.g. stored "a"
            // with channel info {"access_token":"b","expires_in":3600} saves "b" with expiry 3600
            // and an empty refresh token, and returns true.
            String newToken=json.optString("access_token");
            String refresh_token=json.optString("refresh_token");
            long expires_in=json.optLong("expires_in");
            if(!TextUtils.isEmpty(newToken)&&!newToken.equals(token)){
                Log.d(TAG, "checkUpdateAuthorization: ");
                storageManager.saveAuthorization(new Authorization(newToken,authorization.getScope(),authorization.getTokenType(),expires_in,refresh_token));
                return true;
            }
        }
        return false;
    }

    // region Properties
    public static INTLBaseParams getLoginParams() {
        return discordWrapper.getLoginParam();
    }

    public static DiscordWrapper getWrapper() {
        return discordWrapper;
    }

    /**
     * Reads the config on each call, unlike DiscordConstants.CLIENT_ID, which is fixed at class
     * load.
     */
    public static long getDiscordAPPID() {
        return INTLConfig.getConfig(DiscordConstants.KEY_DISCORD_APP_ID, 0L);
    }

    // end region

    // region Error Result

    public static void queryError(String seqId, int error_code){
        // Both error helpers send a friend result with the message for the code; they differ only
        // in the method ID set on the result.
        INTLFriendResult result=new INTLFriendResult();
        result.ret_code_=error_code;
        result.ret_msg_=IT.getRetMsg(error_code);
        result.method_id_=203;
        IT.onPluginRetCallback(201,result,seqId);
    }

    public static void friendError(String seqId, int error_code){
        INTLFriendResult result=new INTLFriendResult();
        result.ret_code_=error_code;
        result.ret_msg_=IT.getRetMsg(error_code);
        result.method_id_=201;
        IT.onPluginRetCallback(201,result,seqId);
    }
    // end region
}
