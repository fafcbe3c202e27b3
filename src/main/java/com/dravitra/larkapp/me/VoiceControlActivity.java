/*
 * Voice-assistant help screen. refreshUI registers the activity as the click listener for three
 * buttons. onClick maps each button to a bundled asset page, appending the app name URL-encoded as
 * a query parameter. It then opens that page in H5PageActivity.
 */
package com.dravitra.larkapp.me;

import android.content.Intent;
import android.view.View;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.AppUtils;
import com.dravitra.larkapp.common.Utils;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.H5PageActivity;

public class VoiceControlActivity extends BaseActivity implements View.OnClickListener{

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the three known ids set a page; any other id passes the empty string on to jumpWeb.
        String url = "";
        if (id == R.id.btn_amazon) {
            // The app name is URL-encoded so spaces or symbols in it cannot break the query
            // string.
            url = "file:///android_asset/help/voiceControl/Echo/detail.html?appName=" + Utils.urlEncode(AppUtils.getAppName(this));
        } else if (id == R.id.btn_google) {
            url = "file:///android_asset/help/voiceControl/GoogleHome/detail.html?appName=" + Utils.urlEncode(AppUtils.getAppName(this));
        } else if (id == R.id.btn_tmall) {
            url = "file:///android_asset/help/voiceControl/Aligenie/detail.html?appName=" + Utils.urlEncode(AppUtils.getAppName(this));
        }
        jumpWeb(url);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_voice_control;
    }

    @Override
    protected void initDefault() {

    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        findViewById(R.id.btn_amazon).setOnClickListener(this);
        findViewById(R.id.btn_google).setOnClickListener(this);
        findViewById(R.id.btn_tmall).setOnClickListener(this);
    }

    /**
     * Passes the URL as the "pagePath" extra, with the same voice-control title for all three
     * pages.
     */
    private void jumpWeb(String url) {
        Intent intent = new Intent(this, H5PageActivity.class);
        intent.putExtra("title", getString(R.string.user_voice_hint));
        intent.putExtra("pagePath", url);
        startActivity(intent);
    }
}
