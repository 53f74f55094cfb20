/*
 * Expects h, built from a context, to keep an agr in its private field a that holds that context.
 * A listener given to h should always reach that agr, and reach it as click listener too only when
 * it also implements adz. Null should clear both slots, and two flags should be passed on.
 */
package com.google.android.gms.ads;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.internal.adz;
import com.google.android.gms.internal.agr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdManagerHandOnTest {

    /**
     * Both an a and an adz, so it is expected in both slots.
     */
    private static class ClickListener extends a implements adz {
    }

    /**
     * The field is private with no accessor, so it is read by reflection.
     */
    private static agr manager(h ad) throws Exception {
        Field field = h.class.getDeclaredField("a");
        field.setAccessible(true);
        return (agr) field.get(ad);
    }

    @Test
    public void listenerIsHandedOnAndAlsoSetAsClickListenerOnlyWhenItIsOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        h ad = new h(context);
        agr manager = manager(ad);
        assertSame(context, manager.context);

        ClickListener both = new ClickListener();
        // The cast picks the overload that takes an a, as it does for null below.
        ad.a((a) both);
        assertSame(both, manager.listener);
        assertSame(both, manager.clickListener);

        a plain = new a() {
        };
        ad.a(plain);
        assertSame(plain, manager.listener);
        // A listener that is not an adz leaves the earlier click listener in place.
        assertSame(both, manager.clickListener);

        ad.a((a) null);
        assertNull(manager.listener);
        assertNull(manager.clickListener);

        // Expects mute to end false and paused to end true.
        ad.a(false);
        ad.b(true);
        assertTrue(!manager.mute && manager.paused);
    }

    @Test(expected = NullPointerException.class)
    public void nullContextIsRefused() {
        new h(null);
    }
}
