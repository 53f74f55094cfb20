package com.google.android.gms.internal;

import android.content.Context;

import com.google.android.gms.ads.a;
import com.google.android.gms.ads.c;
import com.google.android.gms.ads.reward.b;

/**
 * Stand-in for the ad SDK's ad manager: it keeps what it is handed and fetches or shows no ad.
 */
public class agr {
    public final Context context;
    public a listener;
    public adz clickListener;
    public c request;
    public b rewardListener;
    public String adUnitId;
    public boolean mute;
    public boolean paused;

    public agr(Context context) {
        this.context = context;
    }

    /** Would show the loaded ad; none is ever loaded. */
    public void a() {
    }

    public void a(a listener) {
        this.listener = listener;
    }

    public void a(adz clickListener) {
        this.clickListener = clickListener;
    }

    public void a(c request) {
        this.request = request;
    }

    public void a(b rewardListener) {
        this.rewardListener = rewardListener;
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(boolean mute) {
        this.mute = mute;
    }

    public void b(boolean paused) {
        this.paused = paused;
    }
}
