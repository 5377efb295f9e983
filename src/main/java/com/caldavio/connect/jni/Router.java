/*
 * Turns a raw action URL string into an Action through a native call.
 */
package com.caldavio.connect.jni;

import com.caldavio.connect.schema.Action;

public final class Router {
    public static native Action route(String rawActionUrl);
}
