package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad listener; no ad event is ever sent to it.
 */
public abstract class a {
}
