/*
 * Models actions as subclasses of a base type, with a factory that builds one from an integer type
 * code and string arguments.
 */
package com.caldavio.connect.schema;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

public class Action {
    private static final int JOIN = 1;

    protected Action() {}

    @Value
    @EqualsAndHashCode(callSuper = true)
    public static class Join extends Action {
        @NonNull
        public String secret;
    }

    /**
     * Code 1 builds a Join whose secret is args[0], and any other code throws.
     */
    private static Action createFrom(final int type, final String[] args) {
        if (type == JOIN) {
            return new Join(args[0]);
        }
        throw new UnsupportedOperationException("Unknown Action type" + type);
    }
}
