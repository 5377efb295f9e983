/*
 * Connects the friend interface to the VK SDK: share posts text, a link and an image to a VK wall
 * through VKShareRequest, and queryFriends fetches one page of friends with VKFriendsRequest. Both
 * calls first check VK.isLoggedIn and report code 10 before any request is made when it is false;
 * share also requires the VK app to be installed. Results reach IT.onPluginRetCallback from the
 * VKApiCallback methods, with 201 as the first argument for sharing and 202 for friend queries.
 * VKUtil.initialize runs in the constructor, before any request can be made.
 */
package com.fenvitix.friend;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.friend.INTLFriendResult;
import com.fenvitix.api.friend.INTLPersonInfo;
import com.fenvitix.common.VKUtil;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** * Friend封装接口类 */
public class VKFriend implements FriendInterface {
    private final String VK_FRIEND_REPORT_TYPE = "VKFriend";
    private final String VK_PACKAGE_NAME = "com.vkontakte.android";
    public VKFriend(String seqID) {
        INTLLog.i("[ " + seqID + "]  Line Friend initialize start ");
        VKUtil.initialize(seqID);
    }

    /**
     * image_path_ and link_ must be non-null, since length() is called on both. Empty strings
     * become null, so VKShareRequest leaves that part out. The caller's methodID is copied into
     * both the success and the failure result.
     */
    private void sendTextLinkOrImage(final int methodID, INTLFriendReqInfo reqInfo, final String seqID) {
        INTLLog.i("[" + seqID + "] with args methodID : " + methodID + ", reqInfo : " + reqInfo);
        String VKText = reqInfo.description_;
        String VKImagePath = null;
        String VKUrlStr = null;
        if (reqInfo.image_path_.length() > 0) {
            VKImagePath = reqInfo.image_path_;
        }
        if (reqInfo.link_.length() > 0) {
            VKUrlStr = reqInfo.link_;
        }
        // The callback maps any exception to code 1100 and a completed execute to code 0.
        VK.execute(new VKShareRequest(seqID, VKText, VKImagePath, VKUrlStr),
                new VKApiCallback<Integer>() {
                    @Override
                    public void fail(Exception error) {
                        INTLLog.i("[" + seqID + "] vk share error : " + error.getMessage());
                        INTLResult result = new INTLFriendResult();
                        result.ret_code_ = 1100;
                        result.ret_msg_ = IT.getRetMsg(1100);
                        result.method_id_ = methodID;
                        IT.onPluginRetCallback(201, result, seqID);
                    }

                    @Override
                    public void success(Integer res) {
                        INTLLog.i("[" + seqID + "] vk share finish");
                        INTLResult result = new INTLFriendResult();
                        result.ret_code_ = 0;
                        result.ret_msg_ = IT.getRetMsg(0);
                        result.method_id_ = methodID;
                        IT.onPluginRetCallback(201, result, seqID);
                    }
                });
    }

    @Override
    public void sendMessage(INTLBaseParams params, INTLFriendReqInfo reqInfo) {
        INTLLog.w("[ " + params.seq_id_ + " ] no support for vk share type : " + reqInfo.type_);
        // Always answers with code 7 and method value 202, whatever the request type.
        IT.onPluginRetCallback(201, new INTLResult(202, 7), params.seq_id_);
    }

    @Override
    public void share(INTLBaseParams params, INTLFriendReqInfo reqInfo) {
        INTLLog.i("[" + params.seq_id_ + "] with args reqInfo : " + reqInfo.toString());
        // Checks run in order: VK app installed (code 15), then VK.isLoggedIn() (code 10), then
        // share type. The first one that fails reports and returns.
        if (!IT.isAppInstalledNative(VK_PACKAGE_NAME)) {
            IT.onPluginRetCallback(201,
                    new INTLResult(params.method_id_, 15, -1, ""),
                    params.seq_id_);
            INTLLog.w("[ " + params.seq_id_ + " ] vk share failed, need vk app installed");
            return;
        }
        // Unlike the install check, this result uses the fixed method id 201 instead of
        // params.method_id_.
        if (!VK.isLoggedIn()) {
            INTLLog.i("[ " + params.seq_id_ + " ] vk share need login");
            INTLResult result = new INTLFriendResult();
            result.ret_code_ = 10;
            result.ret_msg_ = IT.getRetMsg(10);
            result.method_id_ = 201;
            IT.onPluginRetCallback(201, result, params.seq_id_);
            return;
        }
        // Types 10000 to 10002 all go to sendTextLinkOrImage, where the presence of an image path
        // and a link decides which parts are sent.
        switch (reqInfo.type_) {
            case 10000:
            case 10001:
            case 10002: {
                sendTextLinkOrImage(params.method_id_, reqInfo, params.seq_id_);
                break;
            }
            default:
                INTLLog.w("[" + params.seq_id_ + "] ,no support for vk share type : " + reqInfo.type_);
                IT.onPluginRetCallback(201, new INTLResult(201, 7), params.seq_id_);
                break;
        }
    }

    @Override
    public boolean isBackendSupported(INTLBaseParams baseParams, int retCode) {
        return false;
    }

    @Override
    public void queryFriends(final INTLBaseParams baseParams, int offset, int number,
                             boolean interactiveFriendsOnly) {
        INTLLog.i("[" + baseParams.seq_id_ + "] vk queryFriends start");
        // The login failure uses method id 203 under callback 202, the same pair the request
        // callbacks below use.
        if (!VK.isLoggedIn()) {
            INTLLog.i("[ " + baseParams.seq_id_ + " ] vk queryFriends need login");
            INTLResult result = new INTLFriendResult();
            result.ret_code_ = 10;
            result.ret_msg_ = IT.getRetMsg(10);
            result.method_id_ = 203;
            IT.onPluginRetCallback(202, result, baseParams.seq_id_);
            return;
        }
        // An optional photoFieldName in extra_json_ becomes the photo field to request. A JSON
        // parse error is only logged, and the request continues without it.
        Map<String, String> fields = new HashMap<>();
        try {
            JSONObject jsonObj = new JSONObject(baseParams.extra_json_);
            if (jsonObj.optString("photoFieldName").length() > 0) {
                fields.put("photo",jsonObj.optString("photoFieldName"));
            }
        } catch (JSONException ex) {
            INTLLog.e("[" + baseParams.seq_id_ + "] vk queryFriends parse extraJson error : "  + ex.getMessage());
        }

        // offset counts pages, so it is multiplied by number to get the item offset: offset 2 with
        // number 20 asks for friends 40 to 59.
        VK.execute(new VKFriendsRequest(VK.getUserId(), number, offset * number, fields),
                new VKApiCallback<ArrayList<INTLPersonInfo>>() {
                    @Override
                    public void fail(Exception error) {
                        INTLLog.i("[" + baseParams.seq_id_ + "] vk queryFriends error");
                        INTLResult result = new INTLFriendResult();
                        result.ret_code_ = -1;
                        result.ret_msg_ = IT.getRetMsg(-1);
                        result.method_id_ = 203;
                        IT.onPluginRetCallback(202, result, baseParams.seq_id_);
                    }

                    @Override
                    public void success(ArrayList<INTLPersonInfo> friend_info_list_) {
                        INTLLog.i("[" + baseParams.seq_id_ + "] vk queryFriends finish");
                        INTLFriendResult result = new INTLFriendResult();
                        result.friend_info_list_ = friend_info_list_;
                        result.ret_code_ = 0;
                        result.ret_msg_ = IT.getRetMsg(0);
                        result.method_id_ = 203;
                        IT.onPluginRetCallback(202, result, baseParams.seq_id_);
                    }
                });
    }

    @Override
    public boolean needChannelUid(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        return false;
    }
}
