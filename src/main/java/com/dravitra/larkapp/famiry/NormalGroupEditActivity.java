/*
 * Edit screen for an ordinary group, built on GroupEditActivity. It sets a room-specific hint,
 * offers every device for selection, and refuses a name that another normal group already shows.
 */
package com.dravitra.larkapp.famiry;

import android.widget.TextView;

import butterknife.BindView;

import com.aylanetworks.aylasdk.AylaDevice;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.GroupEditActivity;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.beans.BaseGroupBean;

public class NormalGroupEditActivity extends GroupEditActivity<BaseGroupBean> {
    @BindView(R.id.tv_edit_tips)
    TextView tvEditTips;


    @Override
    protected void externalShow(final BaseGroupBean bean) {

    }

    @Override
    protected void initDefault() {
        super.initDefault();
        tvEditTips.setText(getString(R.string.add_the_following_devices_to_the_room));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_room_edit;
    }

    /**
     * Scans MainActivity's normal groups. For example, editing the group with key 5 while the
     * group with key 7 is also shown as "Kitchen" gives true for "Kitchen". A match on the group
     * being edited does not count, so saving an unchanged name passes.
     */
    @Override
    protected boolean shouldGroupNameExitError(String groupName) {
        for(BaseGroupBean baseGroupBean: MainActivity.getNormalGroups()){
            if(baseGroupBean.getShowName().equals(groupName)){
                if(baseGroupBean.getGroupResultBean().getKey() != this.baseGroupBean.getGroupResultBean().getKey()){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected boolean deviceFilterLogic(AylaDevice device) {
        // No filtering: every device is offered to the group.
        return true;
    }
}
