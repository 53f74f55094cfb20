/*
 * Shows one app, named by the "pack" extra, with its label, its icon and a row for each risky
 * permission group it has been granted. The trust action adds the package to the whitelist and
 * returns 110, which tells the caller to re-filter its list. The uninstall action opens the system
 * app-details screen for the package. The back button sets no result, so the caller gets
 * RESULT_CANCELED and changes nothing.
 */
package com.norrerio.phone.cleaner.antivirus.boost.master.Activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrerio.phone.cleaner.antivirus.boost.master.R;
import com.norrerio.phone.cleaner.antivirus.boost.master.other.PackageDbHelper;

import java.util.ArrayList;

public class ProblemFixingActivity extends AppCompatActivity {
    ImageView logoImage;
    TextView trustText,unstalledText,nameText;
    PackageDbHelper whitelist;
    RelativeLayout smsRow,locationRow,contactRow,audioRow,cameraRow,memoryRow;


    /**
     * showPermissions reads these entries by index: 0–1 location, 2 SMS, 3 contacts, 4–5 storage,
     * 6 camera, 7 audio. Reordering them changes which row each permission reveals.
     */
    private final String[] dangerousPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_SMS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Filled by showPermissions with every granted permission, and never cleared.
     */
    ArrayList<String> permissions = new ArrayList<>();
    /**
     * Walks the requested permissions and keeps only those whose flag has the granted bit set.
     * Each kept permission is matched against dangerousPermissions to reveal rows, then appended
     * as a numbered line. If CAMERA and READ_SMS are the only granted ones, the result is "1.
     * android.permission.CAMERA\n2. android.permission.READ_SMS\n", and the camera and SMS rows
     * become visible.
     */
    protected String showPermissions(String packagename) {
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
                // The bit test keeps permissions that are requested but not granted out of both
                // the rows and the list.
                if ((packageInfo.requestedPermissionsFlags[z] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                    String permission= packageInfo.requestedPermissions[z];

                    if ( permission.equalsIgnoreCase(dangerousPermissions[0]) ||
                            permission.equalsIgnoreCase(dangerousPermissions[1])) {
                        locationRow.setVisibility(View.VISIBLE);
                    }

                    if ( permission.equalsIgnoreCase(dangerousPermissions[2])) {
                        smsRow.setVisibility(View.VISIBLE);
                    }

                    if (permission.equalsIgnoreCase(dangerousPermissions[3])){
                        contactRow.setVisibility(View.VISIBLE);
                    }

                    if ((permission.equalsIgnoreCase(dangerousPermissions[4])||
                            permission.equalsIgnoreCase(dangerousPermissions[5]))){
                        memoryRow.setVisibility(View.VISIBLE);
                    }

                    if ((permission.equalsIgnoreCase(dangerousPermissions[6]))){
                        cameraRow.setVisibility(View.VISIBLE);
                    }
                    if ((permission.equalsIgnoreCase(dangerousPermissions[7]))){
                        audioRow.setVisibility(View.VISIBLE);
                    }

                    // i counts only granted permissions, so the numbers stay consecutive even when
                    // some requested permissions are skipped.
                    permissionBuilder.append(i + ". " + packageInfo.requestedPermissions[z] + "\n");
                    i++;
                    permissions.add(packageInfo.requestedPermissions[z]);
                }
            }
        } catch (Exception e) {
            // Reached if the package is unknown or reports no requested permissions (a null
            // array). Rows already revealed and the text gathered so far are kept.
            e.printStackTrace();
        }

        Log.e("size", String.valueOf(permissions.size()));
        return permissionBuilder.toString();

    }
    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_fixing);

        logoImage= findViewById(R.id.logo);
        nameText= findViewById(R.id.name);
        trustText= findViewById(R.id.trust);
        unstalledText= findViewById(R.id.unstalled);
        backButton= findViewById(R.id.back);
        smsRow= findViewById(R.id.sms);
        contactRow= findViewById(R.id.contact);
        locationRow= findViewById(R.id.location);
        audioRow= findViewById(R.id.audio);
        cameraRow= findViewById(R.id.camera);
        memoryRow= findViewById(R.id.memory);
        whitelist = new PackageDbHelper(ProblemFixingActivity.this);

        Bundle extras= getIntent().getExtras();
        // The caller must supply "pack"; both showPermissions and the button actions use this
        // package name.
        final String packagename= extras.getString("pack");
        // The returned text is not used here; the call is made to reveal the permission rows.
        showPermissions(packagename);
        PackageManager packageManager = getPackageManager();
        ApplicationInfo applicationInformation;
        try {
            applicationInformation = packageManager.getApplicationInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A null info leads to the "???" title below and leaves the icon unset.
            applicationInformation = null;
        }

        final String title = (String) (applicationInformation != null ? packageManager.getApplicationLabel(
                applicationInformation) : "???");
        nameText.setText(title);
        if (applicationInformation != null) {
            logoImage.setImageDrawable(applicationInformation.loadIcon(packageManager));
        }



        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set, so PackageManagerActivity's 110 branch does not run and its
                // list stays as it was.
                ProblemFixingActivity.super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
        trustText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The package is inserted before finishing, so the caller's whitelist check in its
                // 110 handler already sees it.
                whitelist.insertPackage(packagename);
                Intent returnIntent = new Intent();
                setResult(110, returnIntent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
            }
        });


        unstalledText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the system details screen for this package. If no activity handles
                    // that, the catch opens the general app-management list.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + packagename));
                    Log.e("package", packagename);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {

                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                }

            }
        });
    }
}
