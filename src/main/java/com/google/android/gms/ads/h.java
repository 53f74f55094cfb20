/*
 * Holds one agr object built from the given Context and passes every call straight to it, so each
 * public method here is a thin delegate with no logic of its own.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.b;
import com.google.android.gms.common.internal.u;
import com.google.android.gms.internal.adz;
import com.google.android.gms.internal.agr;

public final class h {
    private final agr a;

    public h(Context context) {
        a = new agr(context);
        u.a(context, "Context cannot be null");
    }

    public final void a() {
        a.a();
    }

    /**
     * The listener is always passed once as given; if it also implements adz, or is null, it is
     * passed a second time through the adz overload, so null reaches both.
     */
    public final void a(a listener) {
        a.a(listener);
        if (listener instanceof adz) {
            a.a((adz) listener);
        } else if (listener == null) {
            a.a((adz) null);
        }
    }

    public final void a(c eventListener) {
        // Passes the result of eventListener.a() rather than the c object itself, so a null
        // eventListener throws NullPointerException here.
        a.a(eventListener.a());
    }

    public final void a(b eventListener) {
        a.a(eventListener);
    }

    public final void a(String id) {
        a.a(id);
    }

    public final void a(boolean mute) {
        a.a(mute);
    }

    public final void b(boolean paused) {
        a.b(paused);
    }
}
