/*
 * Edit screen for one smart group, built on the shared group editor with its own layout. The
 * inherited baseGroupBean holds the group being edited. The on/off switch writes its action as 1
 * or 0 and the background picker writes its image name; both then call update(). externalShow
 * fills the views from the bean handed over from the main screen, setting the switch without
 * firing its listener. Picking a background round-trips through BgSelectActivity by request code,
 * while deleting asks for confirmation, removes the group by key and closes with RESULT_OK.
 */
package com.dravitra.larkapp.refactor.smart.edit;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.kyleduo.switchbutton.SwitchButton;
import com.peltebex.larksdkcommon.group.LarkGroupManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.GroupEditActivity;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.beans.BaseGroupBean;
import com.dravitra.larkapp.refactor.beans.SmartListBean;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;

import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class SmartEditActivity extends GroupEditActivity<SmartListBean> {
    /**
     * Tags the picker launch so onActivityResult acts only on that result.
     */
    private final int REQUEST_CODE_SELECT_BG = 0x10;

    @BindView(R.id.smart_add_state_sb)
    SwitchButton mSwitchButton;

    @BindView(R.id.smart_action_tv)
    TextView mActionTextView;

    @BindView(R.id.smart_bg)
    ImageView mBgImageView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_edit;
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        // 处理开关
        mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (baseGroupBean != null) {
                    // A null bean skips the write, but update() still runs.
                    baseGroupBean.setAction(isChecked ? 1 : 0);
                }
                update();
            }
        });
    }

    @Override
    protected boolean shouldGroupNameExitError(String newName) {
        List<? extends BaseGroupBean> groupBeanList = MainActivity.getSmartGroups();
        for (BaseGroupBean bean : groupBeanList) {
            if (bean.getShowName().equals(newName)) {
                // 找到名字相同的，还需要判断key是否相同（即是否是相同的bean）
                if (bean.getGroupResultBean().getKey() != baseGroupBean.getGroupResultBean().getKey()) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    protected void externalShow(SmartListBean groupBeanFromMainActivity) {
        // The action is read through a fresh SmartListBean built from the result bean, while the
        // image name comes from the passed bean itself.
        SmartListBean smartListBean = new SmartListBean(groupBeanFromMainActivity.getGroupResultBean());
        // No-event setter, so filling the view does not run the checked-change listener.
        mSwitchButton.setCheckedImmediatelyNoEvent(smartListBean.getAction() == 1);
        mBgImageView.setImageResource(BgSelectActivity.name2Resource(groupBeanFromMainActivity.getGroupImage()));
        // The text is built from the switch state just set, e.g. action 1 picks scene_open.
        mActionTextView.setText(String.format(getString(R.string.smart_action_desc), getString(mSwitchButton.isChecked() ? R.string.scene_open : R.string.scene_close)));
    }

    @OnClick(R.id.smart_delete)
    void deleteSmart() {
        // Without a loaded group there is no key to delete, so the tap does nothing.
        if (baseGroupBean == null) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_smart)
                .setMessage(R.string.confirm_deletion)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Loading is shown when the delete subscribes and dismissed on success,
                        // and failures go to ErrorConsumer. The disposable is handed to
                        // addDisposable so it is tracked with the activity.
                        Disposable disposable = LarkGroupManager.deleteGroup(baseGroupBean.getGroupResultBean().getKey())
                                .doOnSubscribe(new Consumer<Disposable>() {
                                    @Override
                                    public void accept(Disposable disposable) throws Exception {
                                        showLoading(null);
                                    }
                                })
                                .subscribe(new Consumer<Object>() {
                                               @Override
                                               public void accept(Object o) throws Exception {
                                                   dismissLoading();
                                                   setResult(RESULT_OK);
                                                   finish();
                                               }
                                           }
                                        , new ErrorConsumer(SmartEditActivity.this));
                        addDisposable(disposable);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }


    @OnClick(R.id.smart_bg)
    void selectBg() {
        Intent intent = new Intent(this, BgSelectActivity.class);
        // Passing the current name lets the picker mark the present background.
        intent.putExtra("imageName", baseGroupBean.getGroupImage());
        startActivityForResult(intent, REQUEST_CODE_SELECT_BG);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving the picker without a tap gives the default RESULT_CANCELED, so nothing changes.
        if (requestCode == REQUEST_CODE_SELECT_BG && resultCode == RESULT_OK) {
            String imageName = data.getStringExtra("imageName");
            // The image updates before the bean is touched, so it shows the pick even when
            // adjustBgShow returns early.
            mBgImageView.setImageResource(BgSelectActivity.name2Resource(imageName));
            adjustBgShow(imageName);
        }
    }

    /**
     * Stores the picked name in the group and calls update(). Does nothing when no group is
     * loaded.
     */
    private void adjustBgShow(String imageName) {
        if (baseGroupBean == null) {
            return;
        }

        baseGroupBean.setGroupImage(imageName);
        update();
    }
}
