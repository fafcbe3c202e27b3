/*
 * Scene edit screen on GroupEditActivity. It shows a scene-specific hint, locks the name field,
 * and never reports a duplicate name.
 */
package com.dravitra.larkapp.famiry;

import android.widget.TextView;

import butterknife.BindView;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.famiry.beans.SceneBean;
import com.dravitra.larkapp.refactor.GroupEditActivity;

public class SceneEditActivity extends GroupEditActivity<SceneBean> {
    @BindView(R.id.tv_edit_tips)
    TextView tvEditTips;

    @Override
    protected void externalShow(final SceneBean sceneBean) {

    }

    @Override
    protected void refreshUI() {
        // The base refresh runs first so that the hint and the locked name field are the last
        // settings applied.
        super.refreshUI();
        tvEditTips.setText(getString(R.string.add_the_following_devices_to_the_scene));
        mGroupNameTextView.setOnFocusChangeListener(null);
        // Removing the focus listener and disabling the field keep the scene name from being
        // edited.
        mGroupNameTextView.setEnabled(false);
    }

    @Override
    protected boolean shouldGroupNameExitError(String groupName) {
        // Scene names are never rejected as duplicates.
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scene_edit;
    }
}
