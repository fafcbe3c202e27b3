/*
 * Shows the parent H5 page inside a layout with an app bar and puts the launching intent's "title"
 * extra into the bar's center text.
 */
package com.dravitra.larkapp.me;

import butterknife.BindView;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.H5PageActivity;
import com.dravitra.larkapp.widget.AppBar;

public class AppBarH5PageActivity extends H5PageActivity {

    @BindView(R.id.appBar)
    AppBar mAppBar;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_help_info;
    }

    @Override
    protected void initDefault() {
        super.initDefault();
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        // A missing extra gives null, which is passed straight to the app bar.
        String title = getIntent().getStringExtra("title");
        mAppBar.setCenterText(title);
    }
}
