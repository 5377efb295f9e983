/*
 * Plain holder for a payment result: bill number, numeric result code, messages and channel.
 */
package com.vallera.oversea.api;

public class CocosCTIResponse {
    public String billno;
    public int resultCode;
    public String resultInerCode;
    public String resultMsg;
    public String payChannel;
    public String appExtends;
}
