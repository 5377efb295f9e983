package com.fenvitix.api.push;

/**
 * A local notification to schedule.
 */
public class INTLLocalNotification {
}
