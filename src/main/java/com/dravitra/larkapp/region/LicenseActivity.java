/*
 * Shows either the license or the privacy page from bundled HTML assets, picking the language
 * folder and the title, then lets the parent H5 page activity display them.
 */
package com.dravitra.larkapp.region;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.me.AppBarH5PageActivity;
import com.dravitra.larkapp.refactor.Controller;

public class LicenseActivity extends AppBarH5PageActivity {

    @Override
    protected void initDefault () {
        // A missing type means 0, the license; any other value shows the privacy page.
        int type = getIntent().getIntExtra("type", 0);
        String licenseUrl;
        if (Controller.currentIsChinese()) {
            licenseUrl = type == 0 ? "file:///android_asset/license/zh/user_license.html" : "file:///android_asset/license/zh/user_privacy.html";
        } else {
            licenseUrl = type == 0 ? "file:///android_asset/license/us/user_license.html" : "file:///android_asset/license/us/user_privacy.html";
        }

        // The extras go into this activity's own intent before super.initDefault, so they are in
        // place when the parent runs.
        getIntent().putExtra("pagePath", licenseUrl);
        if (type == 0) {
            getIntent().putExtra("title", getString(R.string.license));
        } else {
            getIntent().putExtra("title", getString(R.string.privacy));

        }

        super.initDefault();
    }
}
