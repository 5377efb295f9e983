package com.fenvitix.core.device_info;

/**
 * One piece of device information: status 0 or 1 when the value is usable.
 */
public class DeviceInfo<T> {
    public int status;
    public T value;

    public DeviceInfo(int status, T value) {
        this.status = status;
        this.value = value;
    }
}
