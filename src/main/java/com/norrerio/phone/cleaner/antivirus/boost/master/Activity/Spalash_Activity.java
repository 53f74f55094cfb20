package com.norrerio.phone.cleaner.antivirus.boost.master.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norrerio.phone.cleaner.antivirus.boost.master.R;

public class Spalash_Activity extends AppCompatActivity {
    Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalash_);
        // Waits 2 s off the main thread, then opens Home_Activity. It finishes so that back does
        // not return here. An interrupt, sent by onDestroy, skips navigation.
        thread= new Thread()
        {
            @Override
            public void run() {
                try {
                    sleep(2000);


                    Intent intent=new Intent(Spalash_Activity.this,Home_Activity.class);
                    startActivity(intent);
                    finish();

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };thread.start();
    }

    @Override
    protected void onDestroy() {
        thread.interrupt();
        super.onDestroy();
    }
}
