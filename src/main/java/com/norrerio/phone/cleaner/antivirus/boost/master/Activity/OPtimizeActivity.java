/*
 * Shows a scanning animation for ten seconds and then opens Battery_ad. onCreate starts the radar
 * and pulsator animations and posts a delayed task to the main-thread handler that stops them and
 * moves on. It also starts a thread that changes the status text after five seconds, halfway
 * through that delay.
 */
package com.norrerio.phone.cleaner.antivirus.boost.master.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.norrerio.phone.cleaner.antivirus.boost.master.R;
import com.norrerio.phone.cleaner.antivirus.boost.master.other.RadarView;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class OPtimizeActivity extends AppCompatActivity {

    RadarView radarView = null;
    TextView scanText;
    PulsatorLayout pulsator;

    int progress = 0;
    /**
     * Created while the activity is built on the main thread, so the tasks posted to it run there
     * and may touch views.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_optimize);
        scanText = findViewById(R.id.scan);
        radarView = findViewById(R.id.radarView);
        radarView.setShowCircles(true);
        pulsator = findViewById(R.id.pulsator);
        radarView.start();
        pulsator.start();
        scanText.setText("Scanning Running apps");

        // Bound to the main thread. After 10000 ms it stops both animations and opens the next
        // screen. finish() removes this screen from the back stack. onDestroy drops it when the
        // screen is left first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                radarView.stop();
                pulsator.stop();
                Intent intent = new Intent(OPtimizeActivity.this, Battery_ad.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        }, 10000L);

        new UpdateTextThread().start();

    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public class UpdateTextThread extends Thread {

        @Override
        public void run() {
            try {
                Thread.sleep(5000L);
                // Views may only be changed on the main thread, so the new text is posted there;
                // an interrupt during the sleep skips the change.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        scanText.setText("Fixing the Power-consuming apps");


                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
