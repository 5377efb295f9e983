package com.fenvitix.core.device_info;

import android.content.Context;

/**
 * The device information that the SDK may collect.
 */
public class DeviceInfoHolder {
    private static final DeviceInfoHolder instance = new DeviceInfoHolder();
    private Context context;

    public static DeviceInfoHolder GetInstance() {
        return instance;
    }

    public void Initialize(Context context) {
        this.context = context.getApplicationContext();
    }
}
