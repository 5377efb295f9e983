/*
 * Opens the AIHelp help center for a player and turns AIHelp events into SDK callbacks.
 * showHelpCenter reports the plugin, stores the caller's player data in the static
 * customerUserProfile, then initializes AIHelp and registers this object for its callbacks. Once
 * AIHelp reports that it is initialized, onAIHelpInitialized sends the stored profile as user info
 * and opens all FAQ sections. A closed session, or a clicked link with a bad help id, is reported
 * back through IT.onPluginRetCallback with method id 1101. Because the callbacks read
 * customerUserProfile, saveProfile must run before initAIHelp.
 */
package com.fenvitix.customer;

import android.net.Uri;
import android.text.TextUtils;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.customer.INTLCustomer;
import com.fenvitix.api.customer.INTLCustomerResult;
import com.fenvitix.tools.IT;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.FaqConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.ConversationIntent;
import net.aihelp.config.enums.ShowConversationMoment;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnAIHelpSessionCloseCallback;
import net.aihelp.ui.listener.OnSpecificUrlClickedCallback;

import org.json.JSONException;

public class CustomerAIHelp implements OnAIHelpInitializedCallback, OnSpecificUrlClickedCallback, OnAIHelpSessionCloseCallback {

    //帮助中心私有key
    private static final String KEY_HELP_CENTER = "helpid";
    /**
     * Config key for the AIHelp domain; getDomain falls back to INI_AIHELP_DOMAIN_DEFAULT when it
     * is unset.
     */
    private static final String KEY_INI_AIHELP_DOMAIN = "AIHELP_DOMAIN_NAME";
    private static final String INI_AIHELP_DOMAIN_DEFAULT = "iegg.aihelp.net";

    private static final String CUSTOMER_CORE_SDK = "AIHelp";
    private static final String INTL_CUSTOMER_NAME = "INTLCustomer";

    /**
     * Key given to IT.getDebugMode to switch AIHelp logging on or off.
     */
    private static final String INTL_AIHELP_DEBUG = "AIHelp";
    private static final String MSG_CLOSE_WINDOW = "close window";


    /**
     * Static, so it is shared by all instances and read by the AIHelp callbacks; it stays null
     * until the first showHelpCenter call.
     */
    public static CustomerUserProfile customerUserProfile;

    private static final int MSG_TYPE_CLOSE_WINDOW = 100;   //回调类型：帮助中心关闭

    /**
     * Sent as third_msg_ when a clicked link's helpid is not an integer or opening that page
     * throws.
     */
    private static final String SPECIFICURL_ERROR_MSG = "index error";

    private void initAIHelp() {

        AIHelpSupport.enableLogging(IT.getDebugMode(INTL_AIHELP_DEBUG, false));

        // The stored app id (sign) and langType are passed to AIHelp's init, which reads
        // customerUserProfile and so needs saveProfile to have run.
        AIHelpSupport.init(INTLSDK.getActivity(),
                customerUserProfile.sign, getDomain(), "", customerUserProfile.langType);

        // All three callbacks are registered on this object after init.
        AIHelpSupport.setOnAIHelpInitializedCallback(this);
        AIHelpSupport.setOnSpecificUrlClickedCallback(this);
        AIHelpSupport.setOnAIHelpSessionCloseCallback(this);
    }

    private void saveProfile(
            String langType,
            String appId,
            String openId,
            String nickName,
            String levelFVIP,
            String pictureUrl,
            String roleOsType,
            String roleZoneId,
            String roleServerId,
            String roleRegion,
            String roleId,
            String customParam1,
            String customParam2,
            String customParam3,
            String customParam4,
            String customParam5) {

        // A new profile object is created when none exists or when the app id or open id differs
        // by reference from the stored one. In either case every field below is overwritten, and
        // data is cleared to an empty string.
        if (customerUserProfile == null
                || customerUserProfile.sign != appId
                || customerUserProfile.openId != openId) {
            customerUserProfile = new CustomerUserProfile();
        }
        customerUserProfile.sign = appId;
        customerUserProfile.openId = openId;
        customerUserProfile.data = "";
        customerUserProfile.langType = langType;

        customerUserProfile.nickName = nickName;
        customerUserProfile.gameLevel = levelFVIP;
        customerUserProfile.pictureUrl = pictureUrl;
        // roleOsType is stored as areaId.
        customerUserProfile.areaId = roleOsType;
        customerUserProfile.zoneId = roleZoneId;
        customerUserProfile.serverId = roleServerId;
        customerUserProfile.region = roleRegion;
        customerUserProfile.roleId = roleId;


        customerUserProfile.customParam1 = customParam1;
        customerUserProfile.customParam2 = customParam2;
        customerUserProfile.customParam3 = customParam3;
        customerUserProfile.customParam4 = customParam4;
        customerUserProfile.customParam5 = customParam5;

    }

    /**
     * 使用Config方式获取domain
     */
    public String getDomain() {
        // Read again on every call, so a config change takes effect at the next initAIHelp.
        String domain = INTLConfig.getConfig(KEY_INI_AIHELP_DOMAIN, INI_AIHELP_DOMAIN_DEFAULT);
        return domain;
    }

    @Override
    public void onAIHelpInitialized() {

        //SDK语言更新

        AIHelpSupport.updateSDKLanguage(customerUserProfile.langType);//客服SDK语言更新

        // Builds the AIHelp user from the stored profile: openId as the user id, nickName,
        // serverId, and customParam1 as tags.
        UserConfig.Builder b = new UserConfig.Builder();
        b.setUserId(customerUserProfile.openId);//用户唯一ID
        b.setUserName(customerUserProfile.nickName);//用户的游戏昵称
        b.setServerId(customerUserProfile.serverId);//用户所在的游戏服务ID
        b.setUserTags(customerUserProfile.customParam1);// 自定义标签
        // The whole profile is sent as JSON custom data; if building the JSON throws, the user
        // info is still sent, just without custom data.
        try {
            //附加其它信息设置
            b.setCustomData(customerUserProfile.toJSONString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // 调用更新用户信息的方法
        AIHelpSupport.updateUserInfo(b.build());

        // Starts in bot support with a human support button on the bot page, and the FAQ view
        // always shows the conversation entry.
        ConversationConfig conversationConfig = new ConversationConfig.Builder()
                .setConversationIntent(ConversationIntent.BOT_SUPPORT)
                .setAlwaysShowHumanSupportButtonInBotPage(true)
                .build();
        FaqConfig config = new FaqConfig.Builder()
                .setShowConversationMoment(ShowConversationMoment.ALWAYS)
                .setConversationConfig(conversationConfig)
                .build();

        AIHelpSupport.showAllFAQSections(config);
    }

    @Override
    public void onAIHelpSessionClosed() {
        // Reports the help center closing as method 1101 with message type 100 and a new sequence
        // id.
        INTLCustomerResult retResult = new INTLCustomerResult();
        retResult.method_id_ = 1101;
        retResult.msg_type_ = MSG_TYPE_CLOSE_WINDOW;//回调类型：帮助中心关闭
        retResult.ret_msg_ = MSG_CLOSE_WINDOW;
        IT.onPluginRetCallback(retResult.method_id_, retResult, IT.createSequenceId());
    }

    @Override
    public void onSpecificUrlClicked(String url) {
        // Opens the self-help page named by the helpid query parameter, so a query of helpid=42
        // opens page 42. A link without helpid is ignored.
        Uri parmImageUri = Uri.parse(url);
        String helpid = parmImageUri.getQueryParameter(KEY_HELP_CENTER);
        if (TextUtils.isEmpty(helpid)) {//路径不正确，不跳入到特定列表
            return;
        }
        try {
            INTLCustomer.openSelfHelpPage(Integer.parseInt(helpid));
        } catch (Exception ex) { //得不到正常id
            // A helpid that is not an integer, or any exception from openSelfHelpPage, becomes a
            // result with code 9999 under method 1101 and the index error message.
            INTLResult retResult = new INTLCustomerResult();
            retResult.ret_code_ = 9999;
            retResult.ret_msg_ = IT.getRetMsg(retResult.ret_code_);
            retResult.method_id_ = 1101;
            retResult.third_msg_ = SPECIFICURL_ERROR_MSG;
            IT.onPluginRetCallback(retResult.method_id_, retResult, IT.createSequenceId());
        }
    }

    public void showHelpCenter(
            String langType,
            String appId,
            String openId,
            String nickName,
            String levelFVIP,
            String pictureUrl,
            String roleOsType,
            String roleZoneId,
            String roleServerId,
            String roleRegion,
            String roleId,
            String customParam1,
            String customParam2,
            String customParam3,
            String customParam4,
            String customParam5) {


        // The plugin is reported on every call, before the profile is saved.
        IT.reportPlugin(INTL_CUSTOMER_NAME,
                "1.11.01.545",
                CUSTOMER_CORE_SDK,
                AIHelpSupport.getSDKVersion(),
                "");


        // The profile must be saved first, because initAIHelp and the later callbacks read
        // customerUserProfile.
        saveProfile(
                langType,
                appId,
                openId,

                nickName,
                levelFVIP,
                pictureUrl,
                roleOsType,
                roleZoneId,
                roleServerId,
                roleRegion,
                roleId,

                customParam1,
                customParam2,
                customParam3,
                customParam4,
                customParam5);

        initAIHelp();
    }
}
