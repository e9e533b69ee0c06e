/*
 * Shows the app's installed version on the about screen, read from the package manager once the
 * views are bound.
 */
package com.aldaza.interactionworks.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_about)
public class AboutActivity extends BaseActivity {
    @ViewById
    TextView aboutVersion;
    @ViewById
    TextView aboutText2;
    @ViewById
    TextView aboutText3;
    @ViewById
    ImageView aboutLogo;

    @AfterViews
    void setupViews() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        try {
            // Looks up this app's own package; flags of 0 ask for only the basic info, which
            // includes versionName.
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // Prefixes the version with "V", so a versionName of 2.1 is shown as V2.1.
            aboutVersion.setText("V"+packageInfo.versionName);

        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the version label keeps whatever text the layout gave it.
            e.printStackTrace();
        }

    }

}
