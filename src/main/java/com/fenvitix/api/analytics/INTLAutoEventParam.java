package com.fenvitix.api.analytics;

/**
 * Parameters of an automatically reported event.
 */
public class INTLAutoEventParam {
}
