package com.google.android.gms.common.internal;

/**
 * Stand-in for the ad SDK's argument checks.
 */
public final class u {
    private u() {
    }

    /** Refuses a null reference with the given message. */
    public static <T> T a(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
