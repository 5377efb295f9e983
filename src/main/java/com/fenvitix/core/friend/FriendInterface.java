/*
 * Declares the calls a share and friends plug-in answers; every call takes the request's
 * INTLBaseParams first, and the message, share and channel-uid calls also take an
 * INTLFriendReqInfo.
 */
package com.fenvitix.core.friend;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.friend.INTLFriendReqInfo;

/**
 * A share and friends plug-in, as the native core calls it.
 */
public interface FriendInterface {
    void sendMessage(INTLBaseParams params, INTLFriendReqInfo reqInfo);

    void share(INTLBaseParams params, INTLFriendReqInfo reqInfo);

    boolean isBackendSupported(INTLBaseParams params, int retCode);

    void queryFriends(INTLBaseParams params, int offset, int number, boolean interactiveFriendsOnly);

    boolean needChannelUid(INTLBaseParams params, INTLFriendReqInfo reqInfo);
}
