/*
 * Drives the home screen. On creation it reads total and available RAM from ActivityManager in
 * megabytes, writes them as formatted text and draws a two-arc pie of the used share against the
 * available share. Three buttons open the spam, junk-cleaner and battery screens; the junk screen
 * needs the storage permission on Android M and later. A denied request for which the system shows
 * no rationale leads to a dialog that opens this app's system settings. The memory-boost button
 * runs an AsyncTask that asks the system to kill other packages' background processes, then
 * refreshes the memory display on the UI thread.
 */
package com.norrerio.phone.cleaner.antivirus.boost.master.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrerio.phone.cleaner.antivirus.boost.master.R;
import com.norrerio.phone.cleaner.antivirus.boost.master.other.PieView;
import com.norrerio.phone.cleaner.antivirus.boost.master.other.ProgressArc;

import java.util.ArrayList;
import java.util.List;

public class Home_Activity extends AppCompatActivity {
    ImageView appManagerButton;
    ImageView junkFileButton;
    ImageView backgroundButton;
    ImageView memoryBoostButton;

    TextView totalSizeText;
    TextView usageSizeText;
    TextView availSizeText;

    int tickCount = 0;

    /**
     * Returns the available share of total memory as a whole percent. Both values are expected in
     * MB, so they fit in an int for parseInt.
     */
    public static int getAvailablePercent(long totalMem, long availMem) {
        // Round-tripping through a string narrows the value to int; a value above
        // Integer.MAX_VALUE would throw NumberFormatException rather than wrap.
        int total = Integer.parseInt(Long.toString(totalMem));
        int available = Integer.parseInt(Long.toString(availMem));
        Log.e("tot", String.valueOf(total));
        Log.e("avai", String.valueOf(available));
        // Divides as doubles, then truncates toward zero: total 3072 and available 1200 give
        // 0.390625 * 100 = 39.06, which becomes 39.
        int percent = (int) (((double) available / total) * 100);
        Log.e("x", String.valueOf(percent));
        return percent;
    }

    /**
     * Input is in MB. At 1024 or more it is shown in GB: 3072 becomes "3.0GB", while 512 stays
     * "512.0MB". String.format uses the default locale, so the decimal separator can be a comma.
     */
    public static String formatSize(Double size) {
        String suffix = "MB";
        if (size >= 1024) {
            suffix = "GB";
            size /= 1024;
        }
        return String.format("%.1f", size) + suffix;
    }

    /**
     * Checked by hasPermissions and requested under code 112 when the junk-file button is tapped.
     */
    private static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };


    /**
     * Title and message are string resource ids. The positive button leads to the app's details
     * page in system settings.
     */
    private void showSettingsDialog(int title, int message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(Home_Activity.this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    PieView pieView;

    /**
     * v1 and v2 are percents: red for used, then blue for available. The listener treats position
     * 0 as used and any other position except -999 as available.
     */
    private void showMemoryPie(int v1, int v2) {

        ArrayList<ProgressArc> arcs = new ArrayList<>();
        arcs.add(new ProgressArc(v1, Color.RED));
        arcs.add(new ProgressArc(v2, Color.BLUE));
        pieView.setData(arcs);
        pieView.setOnPieClickListener(new PieView.OnPieClickListener() {
            @Override
            public void onPieClick(int pos) {
                // A position of -999 produces no toast.
                if (pos != -999) {
                    if (pos == 0) {
                        Toast toast = Toast.makeText(Home_Activity.this, "Used Memory", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 90);
                        toast.show();
                    }else {
                        Toast toast = Toast.makeText(Home_Activity.this, "Available Memory", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 90);
                        toast.show();
                    }
                }
            }
        });
        // Passes the same -999 value that the listener above ignores.
        pieView.setSelectedPosition(-999);

    }




    private void openAppSettings() {
        // The "package:" URI points the settings screen at this app's own details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 168);
    }


    /**
     * Used memory is derived as total minus available. For example, 3072 and 1200 give used 1872,
     * shown as "1.8GB", with available at 39 percent, so the pie gets 61 and 39.
     */
    public void updateMemoryDisplay(double totMem, double availMem) {
        totalSizeText.setText(formatSize(totMem));
        usageSizeText.setText(formatSize(totMem - availMem));
        availSizeText.setText(formatSize(availMem));
        int availablePercent = getAvailablePercent((long) totMem, (long) availMem);
        // The first (red) arc gets the used share. That matches the listener, which treats
        // position 0 as "Used Memory".
        showMemoryPie(100 - availablePercent, availablePercent);
    }

    /**
     * The flag starts true and is only reassigned on M and later, so below M every permission
     * counts as granted. The method returns false at the first denied permission and true for an
     * empty list.
     */
    public boolean hasPermissions(String... permissions)
    {
        boolean permissionWasGranted = true;
        for(String permission : permissions)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissionWasGranted = checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            }

            if (! permissionWasGranted) {
                return false;
            }
        }
        return true;
    }

    public double getTotalMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // The long division runs before the result is widened to double, so the value is whole
        // megabytes: 3,221,225,472 bytes gives 3072.0.
        double totalMegs = mi.totalMem / 0x100000L;
        return totalMegs;
    }

    public double getAvailableMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Queries MemoryInfo separately from getTotalMemory, so the two values come from two
        // reads.
        double availableMegs = mi.availMem / 0x100000L;
        return availableMegs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_);

        totalSizeText = findViewById(R.id.total_size);
        usageSizeText = findViewById(R.id.usage_size);
        availSizeText = findViewById(R.id.avail_size);
        appManagerButton = findViewById(R.id.app_manager);
        junkFileButton = findViewById(R.id.junk_file);
        backgroundButton = findViewById(R.id.background);
        memoryBoostButton = findViewById(R.id.memory_boost);

        // pieView must be bound before updateMemoryDisplay runs, because showMemoryPie calls
        // methods on it.
        pieView = findViewById(R.id.pie_view);


        updateMemoryDisplay(getTotalMemory(), getAvailableMemory());


        memoryBoostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast = Toast.makeText(Home_Activity.this, "Cleaning...", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 90);
                toast.show();
                // A new task is created on each click because an AsyncTask instance can be
                // executed only once.
                new ProcessKillTask().execute();
            }
        });

        appManagerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Home_Activity.this, SpamActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        });

        junkFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Below M, storage permissions are granted at install time, so the screen opens
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (!hasPermissions(storagePermissions)) {
                        // The user's answer arrives in onRequestPermissionsResult under request
                        // code 112.
                        ActivityCompat.requestPermissions(Home_Activity.this, storagePermissions, 112);
                    } else {
                        Intent intent = new Intent(Home_Activity.this, JunkCleanerActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }

                } else {

                    Intent intent = new Intent(Home_Activity.this, JunkCleanerActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }

            }
        });

        backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Home_Activity.this, BatterySaver.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {


        if (requestCode == 112) {
            for (int index = 0; index < permissions.length; index++) {

                String permission = permissions[index];

                // Acts only on a denial for which shouldShowRequestPermissionRationale is false.
                // Each known permission is then matched to its own dialog strings.
                if (grantResults[index] == PackageManager.PERMISSION_DENIED && !shouldShowRequestPermissionRationale(permission)) {
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        showSettingsDialog(R.string.permission_Storage, R.string.permission_Storage_msg);
                    } else if (Manifest.permission.CAMERA.equals(permission)) {
                        showSettingsDialog(R.string.permission_camera, R.string.permission_camera_msg);
                    }
                }
            }

        }

    }


    /**
     * Runs the process kills off the UI thread. It returns how many fewer processes the system
     * reports afterwards.
     */
    private class ProcessKillTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            PackageManager pm = getPackageManager();
            PackageInfo pi = null;

            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
            // Takes the count before killing so that it can be compared with a fresh list at the
            // end.
            int startCount = procInfos.size();

            for (ActivityManager.RunningAppProcessInfo appProcInfo : procInfos) {
                // Skips processes with no packages, because only pkgList[0] is looked up below.
                if (appProcInfo.pkgList.length == 0)
                    continue;

                try {
                    // Only the first package of each process is resolved. A NameNotFoundException
                    // is logged, and the loop moves on to the next process.
                    pi = pm.getPackageInfo(appProcInfo.pkgList[0], PackageManager.GET_ACTIVITIES);

                    // filter out this app
                    if (pi.packageName.equals(getPackageName()))
                        continue;

                    am.killBackgroundProcesses(pi.packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            procInfos = am.getRunningAppProcesses();
            int endCount = procInfos.size();
            // The result is a difference of list sizes, so it can be zero or negative if other
            // processes start during the loop.
            return startCount - endCount;
        }

        @Override
        protected void onPostExecute(Integer procsKilled) {
            // onPostExecute runs on the UI thread, so the text views and pie can be updated here.
            refreshAfterKill(procsKilled);
        }
    }

    /**
     * Rereads total and available memory, so the text and pie reflect what the system reports
     * after the kills.
     */
    private void refreshAfterKill(Integer procsKilled) {
        updateMemoryDisplay(getTotalMemory(), getAvailableMemory());
        updateMemoryDisplay((long) getTotalMemory(), (long) getAvailableMemory());
    }

}
