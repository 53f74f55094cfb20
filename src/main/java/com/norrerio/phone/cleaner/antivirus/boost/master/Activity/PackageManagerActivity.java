/*
 * Lists every launchable installed app and, separately, the apps the scan flagged that are not on
 * the whitelist. The flagged apps arrive as a serialized list of Counter objects in the "position"
 * extra, and each one indexes into the launchable list that loadApps builds. Tapping a flagged app
 * opens ProblemFixingActivity with request 123. A 110 result makes onActivityResult re-filter
 * against the whitelist and then either refresh the list or finish with 110. Leaving by back or
 * the back icon returns 120 with the number of apps still flagged.
 */
package com.norrerio.phone.cleaner.antivirus.boost.master.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.norrerio.phone.cleaner.antivirus.boost.master.R;
import com.norrerio.phone.cleaner.antivirus.boost.master.adapter.AppListAdapter;
import com.norrerio.phone.cleaner.antivirus.boost.master.adapter.CacheListAdapter;
import com.norrerio.phone.cleaner.antivirus.boost.master.model.Counter;
import com.norrerio.phone.cleaner.antivirus.boost.master.other.PackageDbHelper;

import java.util.ArrayList;
import java.util.List;

public class PackageManagerActivity extends AppCompatActivity {
    RecyclerView spamList, allAppsList;
    RecyclerView.LayoutManager allAppsLayoutManager;
     CacheListAdapter spamAdapter;
    AppListAdapter allAppsAdapter;
    RecyclerView.LayoutManager spamLayoutManager;
    /**
     * Replaced in loadApps by the list from the "position" extra, so the empty initial list is
     * only a placeholder.
     */
    ArrayList<Counter> positions = new ArrayList<>();
    PackageDbHelper whitelist;
    ImageView backIcon;

    @Override
    public void onBackPressed() {
        // The caller reads "count" under result 120 to update its problem counts, so the extra
        // must stay in step with remainingApps.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("count", remainingApps.size());
        setResult(120, returnIntent);
        super.onBackPressed();
    }

    private PackageManager packageManager = null;
    private List<ApplicationInfo> installedApps = null;
    /**
     * candidateApps is fixed once loadApps runs. remainingApps starts with the same entries and is
     * rebuilt from candidateApps after each 110 result.
     */
    private List<ApplicationInfo> candidateApps =  new ArrayList<>();
    private List<ApplicationInfo> remainingApps = new ArrayList<>();

    /**
     * Keeps only apps that have a launch intent. A failure on one app is printed and that app is
     * dropped while the loop goes on, so the result may be shorter than the input but is never
     * null.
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

    public void loadApps() {
        // Needs packageManager, which onCreate sets before calling this method.
        installedApps = filterLaunchableApps(this.packageManager.getInstalledApplications(PackageManager.GET_META_DATA));
        Log.d("appinstall", String.valueOf(installedApps));
        allAppsAdapter = new AppListAdapter(PackageManagerActivity.this, installedApps);
        allAppsList.setLayoutManager(allAppsLayoutManager);
        allAppsList.setAdapter(allAppsAdapter);

        positions = (ArrayList<Counter>) getIntent().getSerializableExtra("position");
        for (int i = 0; i < positions.size(); i++) {
            Counter position = positions.get(i);
            // Counter.getCount() is taken as an index into this activity's launchable list. For
            // example, a Counter of 3 selects installedApps.get(3).
            ApplicationInfo item=  installedApps.get(position.getCount());
            String packagename=item.packageName;
            // Whitelisted packages are left out of both candidateApps and remainingApps.
            if (!whitelist.containsPackage(packagename)){
                candidateApps.add(item);
                remainingApps.add(item);
            }
            Log.e("post", String.valueOf(candidateApps.size()));
        }

       // Both adapters are created here, which is why onCreate can attach item listeners only
       // after loadApps returns.
       spamAdapter = new CacheListAdapter(PackageManagerActivity.this,
                candidateApps);
        spamList.setLayoutManager(spamLayoutManager);
        spamList.setAdapter(spamAdapter);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 123 is the request sent from the flagged-list click, and 110 is what
        // ProblemFixingActivity returns after its trust action.
        if(requestCode==123 &&resultCode==110) {
            // The list is rebuilt from candidateApps instead of removing one item, so every pass
            // checks the whole current whitelist. With 3 candidates and one newly trusted, 2
            // remain and the adapter is updated. If the last one is trusted, 0 remain and the
            // activity finishes.
            remainingApps.clear();
            for (int i = 0; i < candidateApps.size(); i++) {

                ApplicationInfo item = candidateApps.get(i);
                String packagename = item.packageName;

                if (!whitelist.containsPackage(packagename)) {

                    remainingApps.add(item);
                }
                Log.e("post", String.valueOf(candidateApps.size()));
            }

            if(remainingApps.size()>=1)
            {
                spamAdapter.setItems(remainingApps);
            }
            else {
                Intent returnIntent = new Intent();
                // Passes 110 up to SpamActivity, which takes it to mean that every flagged app has
                // been handled.
                setResult(110, returnIntent);
                finish();
            }


        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packagemanager);
        spamList= findViewById(R.id.list_spam);
        allAppsList= findViewById(R.id.list_all);
        backIcon= findViewById(R.id.back);

        allAppsLayoutManager = new LinearLayoutManager(PackageManagerActivity.this, LinearLayoutManager.VERTICAL, false);
        spamLayoutManager = new LinearLayoutManager(PackageManagerActivity.this, LinearLayoutManager.VERTICAL, false);
        whitelist = new PackageDbHelper(PackageManagerActivity.this);
        this.packageManager = getPackageManager();
        // Must come after the views, layout managers, whitelist and packageManager are assigned
        // above, because loadApps uses all of them.
        loadApps();


        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the same result as onBackPressed. It calls the superclass method
                // directly so that the slide transition can be applied afterwards.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("count", remainingApps.size());
                setResult(120, returnIntent);
                PackageManagerActivity.super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        allAppsAdapter.setOnItemClickListener(new AppListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The position indexes installedApps because allAppsAdapter was built from that
                // list.
                ApplicationInfo app = installedApps.get(position);
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + app.packageName));
                    Log.e("package", app.packageName);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    // Used when no activity handles the per-app details screen; it opens the
                    // general app list instead.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }

            }
        });

        spamAdapter.setOnItemClickListener(new CacheListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Reads remainingApps, the list the adapter is given after a refresh; before any
                // refresh it holds the same entries as candidateApps.
                ApplicationInfo item=  remainingApps.get(position);
                String packagename=item.packageName;
                Intent intent = new Intent(PackageManagerActivity.this, ProblemFixingActivity.class);
                intent.putExtra("pack", packagename);
                startActivityForResult(intent, 123);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });



    }
}
