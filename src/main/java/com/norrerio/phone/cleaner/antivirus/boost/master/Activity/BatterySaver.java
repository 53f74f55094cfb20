/*
 * Displays live battery details. onCreate binds the views and registers a BatteryReceiver for
 * battery-changed and power connect and disconnect broadcasts. Each broadcast it gets goes to
 * updateBatteryInfo, which turns the intent extras into text, progress and a blinking charge
 * indicator. It then picks estimateChargeTime or estimateDischargeTime by the status text, and
 * both are fed the capacity that getBatteryCapacity reads by reflection. batteryLevel is kept
 * across broadcasts, and the receiver is registered in onCreate and removed in onDestroy.
 */
package com.norrerio.phone.cleaner.antivirus.boost.master.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrerio.phone.cleaner.antivirus.boost.master.R;

public class BatterySaver extends AppCompatActivity {
    ImageView backButton;
    TextView tempText, statusText, voltageText, capacityText, stateText, typeText, percentageText, timeText;
    ProgressBar progressBar;

    Animation blinkAnimation;

    BatteryReceiver batteryReceiver;
    /**
     * Last computed percentage; it starts at 0 and is overwritten only when an intent carries both
     * level and scale.
     */
    private int batteryLevel = 0;

    Button optimizeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batterysaver);
        tempText = findViewById(R.id.temp_txt);
        statusText = findViewById(R.id.status_txt);
        voltageText = findViewById(R.id.voltage_txt);
        capacityText = findViewById(R.id.capacity_txt);
        stateText = findViewById(R.id.state);
        typeText = findViewById(R.id.type);
        progressBar = findViewById(R.id.pb);
        percentageText = findViewById(R.id.percentage);
        timeText = findViewById(R.id.time);
        optimizeButton = findViewById(R.id.optimize);
        backButton = findViewById(R.id.back);

        blinkAnimation = AnimationUtils.loadAnimation(BatterySaver.this, R.anim.blink);

        batteryReceiver = new BatteryReceiver();
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
        // once and the views fill in without waiting for a change.
        registerBatteryReceiver();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the screen through the superclass back handling, then replaces the
                // transition so the screen slides out to the right.
                BatterySaver.super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            }
        });
        optimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BatterySaver.this, OPtimizeActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Inner class so onReceive can reach the activity's views through updateBatteryInfo; it is
     * registered without a handler, so it runs on the main thread, where view updates are allowed.
     */
    public class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateBatteryInfo(intent);
        }
    }

    private void updateBatteryInfo(Intent intent) {
        String statusString = "";
        String healthString = "";
        String acString = "Unplugged";
        // A missing extra reads as 0, which matches none of the health constants checked here, so
        // the health text stays empty.
        int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
        if (health == BatteryManager.BATTERY_HEALTH_COLD) {
            healthString = "Cold";
        }
        if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
            healthString = "Dead";
        }
        if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
            healthString = "Good";
        }
        if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
            healthString = "Over Heat";
        }
        if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
            healthString = "Over Voltage";
        }
        if (health == BatteryManager.BATTERY_HEALTH_UNKNOWN) {
            healthString = "Unknown";
        }
        if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
            healthString = "Unspecified failure";
        }

        int rawLevel = intent.getIntExtra("level", -1);
        int scale = intent.getIntExtra("scale", -1);

        // Both extras must be present; e.g. level 90 with scale 200 gives 45, while an intent
        // lacking them keeps the previous batteryLevel.
        if (rawLevel != -1 && scale != -1) {
            batteryLevel = (int) (((float) rawLevel / scale) * 100.0f);
        }
        // The default -1 matches no plug constant, so a missing extra shows as Unplugged.
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
            acString = "USB";
        }
        if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
            acString = "AC Adapter";
        }
        if (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
            acString = "Wireless";
        }

        // Charging starts the blink on the progress bar, and discharging or not-charging clears
        // it; full and unknown leave any running animation alone, and a missing status leaves the
        // status text empty.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            statusString = "Charging";
            progressBar.startAnimation(blinkAnimation);
        }
        if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
            statusString = "Discharging";
            progressBar.clearAnimation();
        }
        if (status == BatteryManager.BATTERY_STATUS_FULL) {
            statusString = "Battery Full";
        }
        if (status == BatteryManager.BATTERY_STATUS_UNKNOWN) {
            statusString = "Unknown";
        }
        if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
            statusString = "Discharging";
            progressBar.clearAnimation();
        }

        int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        // Temperature is in tenths of a degree Celsius, e.g. 315 shows 31.5°C; a 0 or missing
        // value leaves the old text in place.
        if (temp > 0) {
            tempText.setText(((float) temp) / 10f + "\u00B0C");
        }
        int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        // Millivolts become volts with two decimals, e.g. 4123 shows 4.12V; String.format uses the
        // default locale, so the separator may be a comma.
        if (voltage > 0) {
            String voltageString = String.format("%.2f", ((float) voltage / 1000f));
            voltageText.setText(" " + voltageString + "V");

        }
        // The capacity is read again on every broadcast and divided by 1000 under an Ah label,
        // e.g. 3000 shows 3.00Ah; a 0 result skips the text update but is still passed to the
        // estimates.
        double batteryCapacity = getBatteryCapacity();
        if (batteryCapacity > 0) {
            String capacityString = String.format("%.2f", batteryCapacity / 1000);
            capacityText.setText(capacityString + "Ah");

        }

        stateText.setText(statusString);

        typeText.setText("(" + acString + ")");

        statusText.setText(healthString);

        progressBar.setProgress(batteryLevel);

        this.percentageText.setText(batteryLevel + "%");

        // Only the exact Charging label selects the charge estimate; every other state, including
        // Battery Full or an empty status, gets the discharge estimate.
        if (statusString.equals("Charging")) {
            estimateChargeTime(batteryLevel, batteryCapacity);
            Log.e("charging", "charging");
        } else {
            estimateDischargeTime(batteryLevel, batteryCapacity);
        }

    }

    private void registerBatteryReceiver() {
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        batteryFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, batteryFilter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the destroyed activity would stay
        // referenced by the registered receiver.
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    public void estimateDischargeTime(int percentage, double capacity) {
        Log.e("percentage", String.valueOf(percentage));
        Log.e("capacity", String.valueOf(capacity));
        // Capacity is divided by 1000, scaled by the share of charge left and divided by the fixed
        // 0.15 to give hours; e.g. 3000 at 50% gives 1.5 / 0.15 = 10, shown as 10 Hrs 0 Minutes,
        // and a capacity of 0 shows 0 Hrs 0 Minutes.
        double totalCapacity = capacity / 1000;
        Log.e("total_cap", String.valueOf(totalCapacity));
        double currentCapacity = totalCapacity * ((double) percentage / 100);
        Log.e("current_cap", String.valueOf(currentCapacity));
        double time = currentCapacity / 0.15;
        Log.e("time", String.valueOf(time));

        // Truncates to whole minutes before splitting into hours and the remainder.
        int totalMinutes = (int) (time * 60);
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        Log.e("hours", String.valueOf(hours));
        Log.e("minutes", String.valueOf(minutes));
        if (minutes <= 60) {
            timeText.setText(hours + " Hrs  " + minutes + " Minutes");
        } else {
            minutes -= 60;
            hours++;
            timeText.setText(hours + " Hrs  " + minutes + " Minutes");
        }


    }

    public void estimateChargeTime(int percentage, double capacity) {
        Log.e("percentage", String.valueOf(percentage));
        Log.e("capacity", String.valueOf(capacity));
        double totalCapacity = capacity / 1000;
        Log.e("total_cap", String.valueOf(totalCapacity));
        // Hours are the uncharged fraction times the capacity divided by 1000; e.g. 3000 at 40%
        // gives 0.6 × 3.0 = 1.8, which becomes 108 minutes and shows as 1 Hrs 48 Minutes.
        double shareToCharge = (double) (100 - percentage) / 100;

        double time = shareToCharge * totalCapacity;
        Log.e("current_cap", String.valueOf(time));
        Log.e("time", String.valueOf(time));
        int totalMinutes = (int) (time * 60);
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        Log.e("hours", String.valueOf(hours));
        Log.e("minutes", String.valueOf(minutes));
        if (minutes <= 60) {
            timeText.setText(hours + " Hrs  " + minutes + " Minutes");
        } else {
            minutes -= 60;
            hours++;
            timeText.setText(hours + " Hrs  " + minutes + " Minutes");
        }
    }

    // Reads the battery design capacity through the hidden PowerProfile class; 0 if unavailable.
    public double getBatteryCapacity() {
        Object powerProfile = null;

        double batteryCapacity = 0;

        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";

        try {

            // If construction fails, powerProfile stays null, the invoke below throws, and the
            // result stays 0.
            powerProfile = Class.forName(POWER_PROFILE_CLASS)
                    .getConstructor(Context.class).newInstance(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // invoke returns an Object that the cast unboxes as a Double; any failure here,
            // including a ClassCastException, is caught and leaves the result at 0.
            batteryCapacity = (double) Class
                    .forName(POWER_PROFILE_CLASS)
                    .getMethod("getAveragePower", String.class)
                    .invoke(powerProfile, "battery.capacity");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return batteryCapacity;

    }
}
