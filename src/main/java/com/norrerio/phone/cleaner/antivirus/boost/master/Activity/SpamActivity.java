/*
 * Runs the permission scan. The scan button starts an AsyncTask that loads launchable apps off the
 * main thread, then a Timer visits one app every 190 ms and posts each step to the main thread. A
 * separate 10 s countdown drives the circular progress bar, not tied to how many apps have been
 * scanned. Each step checks one app's granted permissions against a dangerous list and, for an app
 * not on the whitelist, raises problemCount and records the app's index as a Counter. When all
 * apps are done, the result or all-clear layout appears. The resolve button sends the recorded
 * indexes to PackageManagerActivity (request 123) and updates the counts from its 110 or 120
 * result.
 */
package com.norrerio.phone.cleaner.antivirus.boost.master.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.emredavarci.circleprogressbar.CircleProgressBar;
import com.norrerio.phone.cleaner.antivirus.boost.master.R;
import com.norrerio.phone.cleaner.antivirus.boost.master.adapter.AppListAdapter;
import com.norrerio.phone.cleaner.antivirus.boost.master.model.Counter;
import com.norrerio.phone.cleaner.antivirus.boost.master.other.PackageDbHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SpamActivity extends AppCompatActivity {
    RelativeLayout progressScreen,scanLayout,progressLayout,resultLayout,protectLayout;
    TextView noProblemText,countText,problemCountText,packageText;
    ImageView iconImage;
    CircleProgressBar progressBar;
    RelativeLayout firstLayout;
    Button resolvedButton;
    Counter currentItem;
    PackageDbHelper whitelist;
    ArrayList<Integer> positionList = new ArrayList<>();
    /**
     * Holds one Counter per matching permission of each flagged app. It is sent whole as the
     * "position" extra and cleared on a 110 result.
     */
    ArrayList<Counter> problemItems = new ArrayList<>();
    private PackageManager packageManager = null;
    private List<ApplicationInfo> installedApps = null;
    private AppListAdapter appAdapter = null;
    Button scanButton;

    /**
     * Fills the final list that checkPermissions compares against. The order does not matter here
     * because every entry is checked in a loop.
     */
    public SpamActivity() {
        dangerousPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_SMS,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION};
    }
    /**
     * Keeps only apps with a launch intent and drops any app whose lookup throws. It runs on the
     * AsyncTask's background thread.
     */
    private List<ApplicationInfo> filterLaunchableApps(List<ApplicationInfo> items) {
        ArrayList<ApplicationInfo> launchableItems = new ArrayList<>();
        for (ApplicationInfo item : items) {
            try {
                Intent i = this.packageManager.getLaunchIntentForPackage(item.packageName);
                if (i != null) {
                    launchableItems.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return launchableItems;
    }

    private TimerTask scanTask;
    /**
     * A 10 s countdown with 100 ms ticks gives about 100 ticks, which matches the bar's 0–100
     * range.
     */
    final long timeoutMillis = 10*1000;
    /**
     * Cancelled when the scan finishes and in onDestroy; onDestroy then sets it to null, which
     * scheduleScan checks for.
     */
    Timer scanTimer = new Timer();
    long tickMillis = 100;



    public class ScanProgressTimer extends CountDownTimer {

        public ScanProgressTimer(long time, long tick) {

            super(time, tick);

        }

        @Override

        public void onFinish() {

            // Forces the bar to 100 because the last onTick can land a little short of it.
            progressBar.setProgress(100);


        }

        @Override

        public void onTick(long millisUntilFinished) {
            // The cast applies before the division, and the values are elapsed milliseconds
            // divided by 100. With 7500 ms left, (10000 - 7500) / 100 = 25.
            int counter = (int) (timeoutMillis - millisUntilFinished)/100;

            progressBar.setProgress(counter);

            progressBar.setText("" + counter);
        }

    }
    ScanProgressTimer timer;
    /**
     * The index is a one-element array so that the inner anonymous classes can change it. Each
     * Timer tick only posts a Runnable to uiHandler, so the view updates, checkPermissions and the
     * index increment all run in order on the main thread.
     */
    private void scheduleScan(ArrayList<ApplicationInfo> list){
        final ArrayList<ApplicationInfo> apps = list;
        final int count = apps.size();
        final int[] i = {0};
        scanTask = new TimerTask() {
            @Override
            public void run() {

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // With 40 apps, indexes 0–39 are scanned. The post at index 40, about 7.6
                        // s after start, shows the outcome and cancels the Timer.
                        if (i[0] < count) {
                            ApplicationInfo item = apps.get(i[0]);
                            Log.d("NoticeTimerTask", String.valueOf(i[0]));
                            String packagename = item.packageName;
                            packageText.setText(item.loadLabel(packageManager));
                            iconImage.setImageDrawable(item.loadIcon(packageManager));
                            countText.setText("" + i[0]);
                            checkPermissions(packagename, i[0]);
                            i[0] = i[0] + 1;
                            Log.e("counter", String.valueOf(i[0]));

                        } else {

                            // A non-zero count shows the result layout. Zero shows the all-clear
                            // layout and relabels the resolve button.
                            if(problemCount!=0)
                            {
                                progressScreen.setVisibility(View.INVISIBLE);
                                resultLayout.setVisibility(View.VISIBLE);
                                noProblemText.setText(problemCount+" Problems");
                            }
                            else {

                                progressScreen.setVisibility(View.INVISIBLE);
                                protectLayout.setVisibility(View.VISIBLE);
                                noProblemText.setText(problemCount+" Problems");
                                    resolvedButton.setText("NOT FOUND");

                            }
                            Log.d("NoticeTimerTask", String.valueOf(i[0]) + " timer.cancel();");
                            scanTimer.cancel();
                        }


                    }
                });
            }
        };

        // Null only after onDestroy, so a load that finishes late schedules nothing.
        if (scanTimer!=null) {
            // one app every 190 ms, starting immediately
            scanTimer.schedule(scanTask, 0, 190);
        }
    }

    private Handler handler = new Handler();
    private final Handler uiHandler = new Handler();

    /**
     * Counts matching permissions, not apps. An app granted both CAMERA and READ_SMS adds 2.
     */
    public int problemCount = 0;
    private final String[] dangerousPermissions;

    /**
     * The returned text is only logged. The real effect is that each granted dangerous permission
     * of a package not on the whitelist raises problemCount, updates the count text, and adds a
     * Counter with pos, the app's index in installedApps.
     */
    protected String checkPermissions(String packagename,int pos) {
        StringBuilder permissionBuilder = new StringBuilder();
        try {
            /** Query Package Manager using the App information and GET_PERMISSIONS
             * Constant which signifies that the result should have only the
             * Permissions of the App
             */
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packagename,
                    PackageManager.GET_PERMISSIONS);

            //Get Permissions of the App
            int i = 1;
            for (int z = 0; z < packageInfo.requestedPermissions.length; z++) {
                // Only permissions that are actually granted are considered.
                if ((packageInfo.requestedPermissionsFlags[z] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                   String permission= packageInfo.requestedPermissions[z];

                   for (int j = 0; j < dangerousPermissions.length; j++) {
                        // The whitelist is checked for each match, so a whitelisted app adds
                        // nothing however many dangerous permissions it holds.
                        if ( permission.equalsIgnoreCase(dangerousPermissions[j]) &&
                                !whitelist.containsPackage(packagename)) {
                            problemCount++;
                            problemCountText.setText(""+problemCount);
                            currentItem = new Counter(pos);
                            problemItems.add(currentItem);
                        }
                        Log.e("list", String.valueOf(positionList));
                    }

                    permissionBuilder.append(i + ". " + packageInfo.requestedPermissions[z] + "\n");
                    i++;

                }
            }
        } catch (Exception e) {
            // An unknown package, or one with no requested permissions, ends here without adding
            // problems.
            e.printStackTrace();
        }
        Log.e("permission", permissionBuilder.toString());
        return permissionBuilder.toString();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==123) {

            // 110 means every flagged app was trusted, so the problem state is reset and the
            // all-clear layout is shown.
            if (resultCode==110) {
                resultLayout.setVisibility(View.GONE);
                protectLayout.setVisibility(View.VISIBLE);
                problemCountText.setText("0");
                problemCount = 0;
                problemItems.clear();

            }
            if (resultCode == 120) {
                // Only the 120 path reads data, and PackageManagerActivity always attaches an
                // intent with "count" when it returns 120.
                int remaining = data.getIntExtra("count",0);
                problemCountText.setText(""+remaining);
                noProblemText.setText(""+remaining);

            }


        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spam);

        progressBar=findViewById(R.id.progressBar);
        packageText= findViewById(R.id.pack);
        countText= findViewById(R.id.count_scan);
        problemCountText= findViewById(R.id.problem_cont);
        noProblemText= findViewById(R.id.text_no_problm);

        iconImage= findViewById(R.id.icon);
        firstLayout= findViewById(R.id.first);
        scanLayout= findViewById(R.id.relt_scan);
        progressLayout= findViewById(R.id.rel_progress);
        progressScreen= findViewById(R.id.progress_screen);
        resultLayout= findViewById(R.id.result);
        protectLayout= findViewById(R.id.protect);

        scanButton= findViewById(R.id.scan_virus);
        resolvedButton= findViewById(R.id.resolved);


        whitelist = new PackageDbHelper(SpamActivity.this);
        this.packageManager = getPackageManager();


        resolvedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no problems, the button acts as back instead of opening the list.
                if (problemCount != 0) {
                    Intent intent = new Intent(SpamActivity.this, PackageManagerActivity.class);
                    intent.putExtra("position", problemItems);
                    startActivityForResult(intent, 123);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                else {
                    SpamActivity.super.onBackPressed();

                }
            }
        });




        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstLayout.setVisibility(View.GONE);
                scanLayout.setVisibility(View.GONE);
                progressScreen.setVisibility(View.VISIBLE);
                // The loader task and the countdown start together and run independently of each
                // other.
                progressLayout.setVisibility(View.VISIBLE);
                new ScanTask().execute();
                 timer = new ScanProgressTimer(timeoutMillis,tickMillis);
                timer.start();
            }

        });




    }

    @Override
    protected void onDestroy() {
        // scheduleScan skips a null scanTimer, so an app list that loads after this starts no scan.
        scanTimer.cancel();
        scanTimer = null;
        // Drops any Runnables still queued by the Timer, so none of them touch views after the
        // activity is destroyed.
        uiHandler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    // A task to load the list of installed apps
    private class ScanTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // installedApps is written here on the background thread and read by onPostExecute on
            // the main thread after this method returns.
            installedApps = filterLaunchableApps(packageManager.getInstalledApplications(PackageManager.GET_META_DATA));
            Log.d("appinstall", String.valueOf(installedApps));

            return null;
        }

        @Override
        protected void onPreExecute() {
            // before the task starts
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs on the main thread once loading is done, so the Timer starts only after
         * installedApps is set. The cast holds because filterLaunchableApps builds an ArrayList.
         */
        @Override
        protected void onPostExecute(Void result) {
            // Scan the loaded apps one by one
            scheduleScan((ArrayList<ApplicationInfo>) installedApps);
            super.onPostExecute(result);
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }
}
