/*
 * Subscription request that adds an auto-pay flag and service name and code to the payment fields.
 */
package com.vallera.oversea.api;

public class CocosCTISubscribeRequest extends CocosCTIBasePayRequest {
    public boolean autoPay;
    public String serviceName;
    public String serviceCode;

}
