/*
 * Declares the push operations a plug-in carries out for the native core: registration, tags,
 * account binding and local notifications, each given the request's INTLBaseParams first.
 */
package com.fenvitix.core.push;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.push.INTLLocalNotification;

/**
 * A push plug-in, as the native core calls it.
 */
public interface PushInterface {
    void registerPush(INTLBaseParams params, String account);

    void unregisterPush(INTLBaseParams params);

    void setTag(INTLBaseParams params, String tag);

    void deleteTag(INTLBaseParams params, String tag);

    void setAccount(INTLBaseParams params, String account);

    void deleteAccount(INTLBaseParams params, String account);

    void addLocalNotification(INTLBaseParams params, INTLLocalNotification localNotification);

    void clearLocalNotifications(INTLBaseParams params);
}
