/*
 * A menu with license and privacy rows, each opening LicenseActivity with type 0 for the license
 * or 1 for privacy.
 */
package com.dravitra.larkapp.region;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;

public class LicenseAndPrivacyActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_license_privacy;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rows are found by id after super.onCreate, so they must exist in that layout or
        // registering the listener fails.
        findViewById(R.id.ll_license).setOnClickListener(this);
        findViewById(R.id.ll_privacy).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // One intent serves both rows and only the type extra differs; an unmatched view would
        // start it with no extra, which LicenseActivity reads as 0.
        Intent intent = new Intent(this, LicenseActivity.class);
        switch (view.getId()) {
            case R.id.ll_license:
                intent.putExtra("type", 0);
                break;
            case R.id.ll_privacy:
                intent.putExtra("type", 1);
                break;
        }
        startActivity(intent);
    }
}
