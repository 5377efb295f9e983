package com.fenvitix.core;

import com.fenvitix.api.INTLResult;

/**
 * Answers an SDK-internal request: onNotify with the value, or onResult when it failed.
 */
public interface INTLInnerCallback<T> {
    void onNotify(T value);

    void onResult(INTLResult result);
}
