/*
 * Static native bridge for login and account management: login, logout, bind and unbind,
 * registration, password and profile changes, verification codes and status queries.
 * setAuthObserver hands an observer to native code. Every other method except getAuthResult
 * returns void, and getAuthResult is the only one that hands back an INTLAuthResult directly.
 */
package com.fenvitix.api.auth;

public class INTLAuth {

    public static native void setAuthObserver(INTLAuthObserver authObserver);

    public static native void autoLogin();

    public static native void login(String extra, String credential, String seq);

    public static native void logout(String extra, boolean bind_mode);

    /**
     * unbind takes the channel as an int while bind takes it as a String, so arguments for one do
     * not fit the other.
     */
    public static native void unbind(int channel, String openid,String token_);

    public static native void bind(String channel, String openid,String token_ );

    public static native void register(String user_name, String psw, int channelid, String channel, String openid, INTLAccountProfile account_profile, String seq);

    /**
     * Eleven positional parameters, several of them adjacent Strings, so a call with Strings in
     * the wrong order still compiles; keep the order as declared. falg is named as it stands.
     */
    public static native void modifyAccount(int channelid, String user_name, String psw, int is_kids_mode, String birthday, String region, String lang_type, int config_type, String falg, String channel, String seq_id_);

    public static native void resetPassword(int channelid, String old_psw, String new_psw, int account_type, String user_name, String openid, String token_, String seqID);

    public static native void modifyDataProtectionAcceptance(String version, String ppversion);

    public static native void modifyProfile(INTLAccountProfile profile);

    public static native void queryUserInfo();

    public static native void queryRegisterStatus(String user_name, int account_id, String login_channel, String seq_id);

    public static native void queryCanBind(int channel, int channel_id,int device_id,String channel_openid, String channel_user_name,  String userid);

    public static native void requestVerifyCode(String user_name, int modify_flag, int account_id, String token, String seq_id);

    public static native void queryVerifyCodeStatus(String user_name, int modify_flag, String verify_code,int account_id, String token, String seq_id);

    public static native void setAccountInfo(String baseinfo, int device_id, String openid,  int login_channel, String seq_id);

    public static native void queryDataProtectionAcceptance();

    public static native void queryIsReceiveEmail(String token, int password_id, String account, String seq_id);

    public static native void launchAccountUI(int log_type, String direction);

    public static native void resetGuest();

    public static native INTLAuthResult getAuthResult();
}
