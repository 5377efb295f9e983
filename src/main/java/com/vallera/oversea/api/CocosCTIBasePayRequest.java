/*
 * Payment request fields for product, currency, country, channel and extras, added to the base
 * request.
 */
package com.vallera.oversea.api;

public class CocosCTIBasePayRequest extends CocosCTIBaseRequest {
    public String productId;
    public String currencyType;
    public String country;
    public String extras;
    public String drmInfo;
    public String payChannel;
    public String resId;
}
