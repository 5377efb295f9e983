package com.vallera.oversea.api;

/**
 * Base of the pay requests. It holds no fields of its own.
 */
public class CocosCTIBaseRequest {
}
