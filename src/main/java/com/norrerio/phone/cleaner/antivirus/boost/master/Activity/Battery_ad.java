/*
 * Shows a fixed layout in which only the back button is wired up. Pressing it leaves the screen
 * through the superclass back handling and plays a slide transition.
 */
package com.norrerio.phone.cleaner.antivirus.boost.master.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.norrerio.phone.cleaner.antivirus.boost.master.R;

public class Battery_ad extends AppCompatActivity {
    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_ad);
        backButton=findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass back handling directly, then swaps in the slide-in-left and
                // slide-out-right transition.
                Battery_ad.super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            }
        });
    }
}
