package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad request. It carries nothing; a() hands on the request the ad
 * manager takes.
 */
public final class c {
    public c a() {
        return this;
    }
}
