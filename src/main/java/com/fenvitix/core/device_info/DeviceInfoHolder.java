package com.fenvitix.core.device_info;

import android.content.Context;
import android.provider.Settings;

import com.fenvitix.api.config.INTLConfig;

/**
 * The device information that the SDK may collect. Collecting an item needs the config switch
 * DEVICE_INFO_<ITEM>_ENABLE set to "1".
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

    public boolean isDeviceInfoCollectEnable(String item) {
        return INTLConfig.getConfig("DEVICE_INFO_" + item.toUpperCase() + "_ENABLE", false);
    }

    /**
     * Status 0 with the value, 1 when the value is empty, 2 when the item is unknown or the
     * holder is not initialized.
     */
    public DeviceInfo<String> getStringDeviceInfo(String item) {
        if (context == null || !"android_id".equals(item)) {
            return new DeviceInfo<>(2, null);
        }
        String value = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new DeviceInfo<>(value == null || value.isEmpty() ? 1 : 0, value);
    }
}
