package com.google.android.gms.internal;

/**
 * Stand-in for the ad SDK's internal click listener type.
 */
public interface adz {
}
