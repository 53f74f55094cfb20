/*
 * Follows the battery screens. It opens BatterySaver through Home's background button, sends
 * ACTION_BATTERY_CHANGED broadcasts and checks every reading shown. It then runs
 * OPtimizeActivity's ten seconds to Battery_ad. It also checks that leaving early starts nothing
 * and that Battery_ad's back button closes it.
 */
package com.norrerio.phone.cleaner.antivirus.boost.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import com.norrerio.phone.cleaner.antivirus.boost.master.Activity.BatterySaver;
import com.norrerio.phone.cleaner.antivirus.boost.master.Activity.Battery_ad;
import com.norrerio.phone.cleaner.antivirus.boost.master.Activity.Home_Activity;
import com.norrerio.phone.cleaner.antivirus.boost.master.Activity.OPtimizeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BatteryTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only status and plugged vary. Level 90 of scale 200 is 45%. Temperature comes in tenths of a
     * degree, so 31.5 °C, and voltage in millivolts, so 3.85 V, as BatteryManager reports them.
     */
    private static Intent battery(int status, int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra("level", 90).putExtra("scale", 200)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3850);
    }

    /**
     * Asserts that the button leads to BatterySaver, then builds that screen from the same intent.
     */
    private static BatterySaver openFromHome() throws Exception {
        Home_Activity home = Robolectric.buildActivity(Home_Activity.class).setup().get();
        home.findViewById(R.id.background).performClick();
        Intent next = TestUtil.nextStarted();
        assertEquals(BatterySaver.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(BatterySaver.class, next).setup().get();
    }

    @Test
    public void batteryInfoFollowsTheBroadcasts() throws Exception {
        BatterySaver screen = openFromHome();
        RuntimeEnvironment.getApplication().sendBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC));
        // Broadcasts reach their receivers through the main looper, so it is idled before the
        // views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Good", text(screen, R.id.status_txt));
        assertEquals("45%", text(screen, R.id.percentage));
        assertEquals(45, ((android.widget.ProgressBar) screen.findViewById(R.id.pb)).getProgress());
        assertEquals("Charging", text(screen, R.id.state));
        assertEquals("(AC Adapter)", text(screen, R.id.type));
        assertEquals("31.5\u00B0C", text(screen, R.id.temp_txt));
        assertEquals(" 3.85V", text(screen, R.id.voltage_txt));
        // The host's power profile gives 1000 mAh: 55% to charge at 1 A.
        assertEquals("1.00Ah", text(screen, R.id.capacity_txt));
        // 550 mAh at 1000 mA takes 0.55 hours, which is 33 minutes.
        assertEquals("0 Hrs  33 Minutes", text(screen, R.id.time));
        // Charging starts an animation on the bar, and discharging removes it.
        assertNotNull(screen.findViewById(R.id.pb).getAnimation());

        RuntimeEnvironment.getApplication().sendBroadcast(battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Discharging", text(screen, R.id.state));
        assertEquals("(Unplugged)", text(screen, R.id.type));
        assertNull(screen.findViewById(R.id.pb).getAnimation());
        assertEquals("3 Hrs  0 Minutes", text(screen, R.id.time));

        // A broadcast without extras keeps the level and the readings it had.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("45%", text(screen, R.id.percentage));
        // Without a health extra the health text is blanked, unlike the level and temperature.
        assertEquals("", text(screen, R.id.status_txt));
        assertEquals("31.5\u00B0C", text(screen, R.id.temp_txt));
    }

    @Test
    public void optimizeRunsTenSecondsThenOpensBatteryAd() throws Exception {
        openFromHome().findViewById(R.id.optimize).performClick();
        Intent next = TestUtil.nextStarted();
        final OPtimizeActivity optimize = Robolectric.buildActivity(OPtimizeActivity.class, next).setup().get();
        assertEquals("Scanning Running apps", text(optimize, R.id.scan));

        // The second phase's text shows the run has moved on while the screen is still open.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(optimize, R.id.scan).equals("Fixing the Power-consuming apps");
            }
        });
        assertFalse(optimize.isFinishing());
        // Advances the looper clock ten seconds, past the end of the run, which should start
        // Battery_ad and finish the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Battery_ad.class.getName(), TestUtil.nextStarted().getComponent().getClassName());
        assertTrue(optimize.isFinishing());
    }

    @Test
    public void optimizeLeftEarlyOpensNothing() {
        ActivityController<OPtimizeActivity> optimize = Robolectric.buildActivity(OPtimizeActivity.class).setup();
        optimize.get().onBackPressed();
        optimize.pause().stop().destroy();
        // Ten seconds of looper time after the screen is destroyed must not start Battery_ad or
        // anything else.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void batteryAdBackCloses() {
        Battery_ad ad = Robolectric.buildActivity(Battery_ad.class).setup().get();
        ad.findViewById(R.id.back).performClick();
        assertTrue(ad.isFinishing());
    }
}
