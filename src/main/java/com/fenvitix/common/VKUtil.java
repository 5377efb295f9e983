package com.fenvitix.common;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.vk.api.sdk.VK;

public class VKUtil {

    public static final String VK_PLUGIN="INTLVK";
    public static final String VK_CHANNEL="VK";
    public static final int VK_CHANNELID=19;
    public static final String VK_APP_ID = "VK_APP_ID";

    private static boolean sdkInitialized=false;
    public static void initialize(String methodName){
        if(INTLSDK.getActivity()!=null){
            // VK.initialize and the plugin report run only on the first call that has an activity.
            // The flag is set only after VK.initialize returns, so if it throws, the next call
            // tries again.
            if(!sdkInitialized){
                VK.initialize(INTLSDK.getActivity().getApplicationContext());
                sdkInitialized=true;
                IT.reportPlugin(VK_PLUGIN, "1.16.01.001", VK_CHANNEL, VK.getApiVersion(), methodName);
            }else{
                INTLLog.w("[ " + methodName + " ] VK has init, not need to init again");
            }
        }else{
            INTLLog.w("[ " + methodName + "] must execute INTLSDK.initialize() first !!!");
        }
    }

    /**
     * Does not check sdkInitialized.
     */
    public static String getSDKVersion(String tag) {
        String sdkVersion=VK.getApiVersion();
        INTLLog.e("[ " + tag + " ] sdkVersion : sdkVersion" + sdkVersion);
        return sdkVersion;
    }

}
