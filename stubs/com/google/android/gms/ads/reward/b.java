package com.google.android.gms.ads.reward;

/**
 * Stand-in for the ad SDK's rewarded video listener; no event is ever sent to it.
 */
public interface b {
}
