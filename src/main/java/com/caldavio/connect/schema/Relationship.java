/*
 * Pairs a user with a relationship type and turns raw integer codes into enum constants.
 */
package com.caldavio.connect.schema;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor
public class Relationship {
    public enum Type {
        None(0),
        Friend(1),
        Blocked(2),
        PendingIncoming(3),
        PendingOutgoing(4),
        Implicit(5),
        /**
         * The fallback for unmatched codes; because its raw value is Integer.MIN_VALUE, that exact
         * value also maps here.
         */
        Unknown(Integer.MIN_VALUE);

        private final int raw;

        Type(final int raw) {
            this.raw = raw;
        }

        @NonNull
        public static Type from(final int value) {
            for (Type relationshipType : Type.values()) {
                if (relationshipType.raw == value) {
                    return relationshipType;
                }
            }
            return Unknown;
        }
    }

    public Type type;
    public User user;

    public Relationship(final int type, final User user) {
        this.type = Type.from(type);
        this.user = user;
    }
}
