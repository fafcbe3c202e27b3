/*
 * Edits one automation rule, made of a name, a background image, an ANY_ONE/ALL condition mode and
 * lists of conditions and actions, and then creates, updates or deletes it through the presenter.
 * The rule arrives as the "rule" extra and is held in mLinkageBean; the sub-screens it opens for
 * background, new condition, new action and property editing report back through onActivityResult,
 * which changes mLinkageBean and sets modified. The presenter calls back into functionInfoSuccess
 * to fill both lists, and into editSuccess or deleteSuccess to close the screen with RESULT_OK.
 * The editPosition and editType fields carry which row is being edited across the property-editor
 * round trip.
 */
package com.dravitra.larkapp.refactor.smart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ActivityUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.peltebex.larkcore.api.RuleEnginePropertyFunctionBean;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.adapter.RuleEngineActionsListAdapter;
import com.dravitra.larkapp.refactor.device.add.gateway.adapter.RuleEngineConditionsListAdapter;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.Compare;
import com.dravitra.larkapp.refactor.device.add.gateway.view.ZigBeeLinkageEditView;
import com.dravitra.larkapp.refactor.smart.bean.RuleEngineActionBean;
import com.dravitra.larkapp.refactor.smart.bean.RuleEngineActionDeviceBean;
import com.dravitra.larkapp.refactor.smart.bean.RuleEngineBean;
import com.dravitra.larkapp.refactor.smart.bean.RuleEngineConditionBean;
import com.dravitra.larkapp.refactor.smart.bean.RuleEngineConditionDeviceBean;
import com.dravitra.larkapp.refactor.smart.edit.BgSelectActivity;
import com.dravitra.larkapp.refactor.widget.CustomSheet;
import com.dravitra.larkapp.widget.AppBar;

import java.util.ArrayList;

public class RuleEngineEditActivity extends BaseActivity<RuleEngineEditPresenter> implements ZigBeeLinkageEditView {

    /**
     * Request codes are told apart only in onActivityResult, so each of the four must stay
     * distinct.
     */
    private static final int REQUEST_CODE_SELECT_BG = 17;

    private static final int REQUEST_CODE_SELECT_CONDITION = 18;

    private static final int REQUEST_CODE_SELECT_ACTION = 19;

    private static final int REQUEST_CODE_EDIT_PROPERTY = 21;

    @BindView(R.id.linkage_conditions_rv)
    RecyclerView mConditionsRecyclerView;
    @BindView(R.id.linkage_actions_rv)
    RecyclerView mActionsRecyclerView;
    @BindView(R.id.smart_bg)
    ImageView mBgImageView;
    @BindView(R.id.linkage_rule_tv)
    TextView linkage_rule_tv;
    @BindView(R.id.group_name)
    EditText mNameEditText;
    @BindView(R.id.delete_tv)
    View deleteView;
    @BindView(R.id.appBar)
    AppBar mAppBar;

    /**
     * Both adapters start with null data and receive the rule's lists only in functionInfoSuccess
     * or after an add.
     */
    private RuleEngineConditionsListAdapter mConditionsListAdapter;
    private RuleEngineActionsListAdapter mActionsListAdapter;
    private RuleEngineBean mLinkageBean;
    /**
     * Set by any change other than typing in the name field; appBarLeftIvClicked reads it to
     * decide whether to ask about saving.
     */
    private boolean modified;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rule_engine_edit;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes the rule read in initDefault, so initDefault must already have run during
        // super.onCreate, or a null rule is passed here.
        mPresenter.getFunctionInfo(mLinkageBean);
    }

    @Override
    protected void initDefault() {
        super.initDefault();
        // Throws if the intent carries no extras, so callers must always send a serializable
        // RuleEngineBean under "rule".
        mLinkageBean = (RuleEngineBean) getIntent().getExtras().getSerializable("rule");
        // Every rule saved from this screen is stored enabled, whatever state it arrived in.
        mLinkageBean.setEnabled(true);
        // Maps the image name to its drawable and back, so the stored name is the one
        // BgSelectActivity pairs with the drawable that refreshBgShow will show.
        int resource = BgSelectActivity.name2Resource(mLinkageBean.getImage());
        mLinkageBean.setImage(BgSelectActivity.resource2Name(resource));
        mConditionsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mConditionsListAdapter = new RuleEngineConditionsListAdapter(null);
        mConditionsListAdapter.bindToRecyclerView(mConditionsRecyclerView);

        mActionsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mActionsListAdapter = new RuleEngineActionsListAdapter(R.layout.item_zigbee_linkage_condition_item, null);
        mActionsListAdapter.bindToRecyclerView(mActionsRecyclerView);

        mConditionsListAdapter.setEmptyView(R.layout.zigbee_linkage_edit_conditions_empty);
        // An empty list shows a placeholder, and tapping it opens the same add flow as the
        // add-condition button.
        mConditionsListAdapter.getEmptyView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpAddConditionPage();
            }
        });
        mConditionsListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.content:
                        RuleEngineConditionBean item = (RuleEngineConditionBean) adapter.getItem(position);
                        // Only device conditions can be edited; tapping any other kind of
                        // condition does nothing.
                        if (item instanceof RuleEngineConditionDeviceBean) {
                            RuleEngineConditionDeviceBean deviceBean = (RuleEngineConditionDeviceBean) item;
                            String dsn = deviceBean.getOtherInfo().getDsn();
                            // A device that is no longer known to LarkDeviceManager cannot be
                            // edited, so an error is shown and no editor opens.
                            if (LarkDeviceManager.getDevice(dsn) == null) {
                                showError(getString(R.string.device_been_removed));
                            } else {
                                // editType 1 marks a condition edit; editPosition and editType are
                                // read back under REQUEST_CODE_EDIT_PROPERTY to find the row to
                                // update.
                                editPosition = position;
                                editType = 1;
                                // The editor is given a function bean built from the stored
                                // function id and name, together with the current comparison and
                                // value name, so it opens on the current setting.
                                RuleEnginePropertyFunctionBean.FunctionsBean bean = new RuleEnginePropertyFunctionBean.FunctionsBean();
                                bean.setId(deviceBean.getOtherInfo().getFunction_id());
                                bean.setName(deviceBean.getOtherInfo().getFunction());
                                Bundle bundle = new Bundle();
                                bundle.putString("dsn", dsn);
                                bundle.putSerializable("compare", deviceBean.getCompare());
                                bundle.putSerializable("propertyInfo", bean);
                                bundle.putString("valueName", deviceBean.getOtherInfo().getValue());
                                bundle.putSerializable("compare", deviceBean.getCompare());
                                ActivityUtils.startActivityForResult(bundle, RuleEngineEditActivity.this, RuleEnginePropertySetActivity.class, REQUEST_CODE_EDIT_PROPERTY);
                            }
                        }
                        break;
                    case R.id.delete:
                        // Removing a row counts as an unsaved change, so leaving the screen
                        // afterwards asks whether to save.
                        modified = true;
                        adapter.remove(position);
                        break;
                }
            }
        });

        mActionsListAdapter.setEmptyView(R.layout.zigbee_linkage_edit_actions_empty);
        mActionsListAdapter.getEmptyView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpAddActionPage();
            }
        });
        mActionsListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.content:
                        RuleEngineActionBean item = (RuleEngineActionBean) adapter.getItem(position);
                        // As with conditions, only device actions open the property editor.
                        if (item instanceof RuleEngineActionDeviceBean) {
                            RuleEngineActionDeviceBean deviceBean = (RuleEngineActionDeviceBean) item;
                            String dsn = deviceBean.getOtherInfo().getDsn();
                            if (LarkDeviceManager.getDevice(dsn) == null) {
                                showError(getString(R.string.device_been_removed));
                            } else {
                                editPosition = position;
                                // editType 2 marks an action edit, so the result updates the
                                // actions list rather than the conditions list.
                                editType = 2;
                                RuleEnginePropertyFunctionBean.FunctionsBean bean = new RuleEnginePropertyFunctionBean.FunctionsBean();
                                bean.setId(deviceBean.getOtherInfo().getFunction_id());
                                bean.setName(deviceBean.getOtherInfo().getFunction());
                                Bundle bundle = new Bundle();
                                bundle.putString("dsn", dsn);
                                bundle.putSerializable("compare", deviceBean.getCompare());
                                bundle.putSerializable("propertyInfo", bean);
                                bundle.putString("valueName", deviceBean.getOtherInfo().getValue());
                                ActivityUtils.startActivityForResult(bundle, RuleEngineEditActivity.this, RuleEnginePropertySetActivity.class, REQUEST_CODE_EDIT_PROPERTY);
                            }
                        }
                        break;
                    case R.id.delete:
                        modified = true;
                        adapter.remove(position);
                        break;
                }
            }
        });
    }

    /**
     * Shared by the two item-click listeners and onActivityResult; they are only valid between
     * launching the property editor and receiving its result.
     */
    private int editPosition, editType;

    @Override
    protected void refreshUI() {
        super.refreshUI();
        mNameEditText.setText(mLinkageBean.getName());
        // A rule that already has an AylaRule is being edited and can be deleted; a rule without
        // one is new, so the delete button is hidden.
        if (mLinkageBean.getAylaRule() != null) {
            //编辑
            mAppBar.setCenterText(getString(R.string.edit_linkage));
            deleteView.setVisibility(View.VISIBLE);
        } else {
            //创建
            mAppBar.setCenterText(getString(R.string.create_linkage));
            deleteView.setVisibility(View.GONE);
        }
        refreshBgShow();
        refreshConditionTypeShow();
    }

    @OnClick(R.id.smart_bg)
    void selectBg() {
        Intent intent = new Intent(this, BgSelectActivity.class);
        intent.putExtra("imageName", mLinkageBean.getImage());
        startActivityForResult(intent, REQUEST_CODE_SELECT_BG);
    }

    @OnClick(R.id.delete_tv)
    void handleDelete() {
        // Deletion happens only after confirmation; the screen closes later, in deleteSuccess, not
        // here.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.delete_linkage))
                .setMessage(R.string.confirm_deletion)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mPresenter.deleteLinkage(mLinkageBean);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    private void toConditionType() {
        Bundle bundle = new Bundle();
        // The whole rule is sent so the selection screen can see what is already configured.
        bundle.putSerializable("rule", mLinkageBean);
        ActivityUtils.startActivityForResult(bundle, RuleEngineEditActivity.this, RuleEngineConditionTypeSelectActivity.class, REQUEST_CODE_SELECT_CONDITION);
    }

    @OnClick(R.id.add_condition_iv)
    void jumpAddConditionPage() {
        int size = mLinkageBean.getConditions().size();
        // Up to 9 conditions are allowed; with 9 already present the add is refused.
        if (size >= 9) {
            showError(getString(R.string.condition_count_reached_limit));
        } else {
            // The ANY/ALL choice matters only once there will be two conditions, so it is asked
            // only when adding the second one. For example, with one condition present, choosing
            // the first option sets ANY_ONE, updates the label, and then opens the selection page.
            // With 0 or 2 to 8 conditions the page opens at once.
            if (size == 1) {
                new CustomSheet.Builder(this)
                        .setText(getString(R.string.linkage_if_any_condition), getString(R.string.linkage_if_all_condition))
                        .show(new CustomSheet.CallBack() {
                            @Override
                            public void callback(int which) {
                                modified = true;
                                mLinkageBean.setCondition(which == 0 ? RuleEngineBean.Condition.ANY_ONE : RuleEngineBean.Condition.ALL);
                                refreshConditionTypeShow();
                                toConditionType();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            } else {
                toConditionType();
            }
        }
    }

    @OnClick(R.id.add_action_iv)
    void jumpAddActionPage() {
        // Up to 10 actions are allowed, one more than the limit for conditions.
        if (mLinkageBean.getActions().size() >= 10) {
            showError(getString(R.string.action_count_reached_limit));
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("rule", mLinkageBean);
            ActivityUtils.startActivityForResult(bundle, RuleEngineEditActivity.this, RuleEngineActionTypeSelectActivity.class, REQUEST_CODE_SELECT_ACTION);
        }
    }

    @Override
    protected void appBarRightTvClicked() {
        String name = mNameEditText.getText().toString();
        // Checks run in order and only the first failure is reported: blank name, no conditions,
        // no actions, a condition on a removed device, then an action on a removed device.
        if (name.trim().isEmpty()) {
            showError(getString(R.string.name_cannot_null));
        } else if (mLinkageBean.getConditions().size() == 0) {
            showError(getString(R.string.condition_cannot_null));
        } else if (mLinkageBean.getActions().size() == 0) {
            showError(getString(R.string.action_cannot_null));
        } else if (checkRemovedDeviceCondition(mLinkageBean.getConditions())) {
            showError(getString(R.string.invalid_condition_item));
        } else if (checkRemovedDeviceAction(mLinkageBean.getActions())) {
            showError(getString(R.string.invalid_action_item));
        } else {
            // The name is trimmed only for the blank check; the untrimmed text is what gets saved.
            mLinkageBean.setName(name);
            // The presence of an AylaRule chooses between update and create, the same test
            // refreshUI uses for the title.
            if (mLinkageBean.getAylaRule() != null) {
                //编辑
                mPresenter.updateLinkage(mLinkageBean);
            } else {
                //创建
                mPresenter.saveLinkage(mLinkageBean);
            }
        }
    }

    //check whether any condition refers to a removed device
    private boolean checkRemovedDeviceCondition(ArrayList<RuleEngineConditionBean> conditions) {
        // Returns on the first device condition whose device LarkDeviceManager no longer knows;
        // conditions that are not device conditions are never treated as invalid.
        for (RuleEngineConditionBean item : conditions) {
            if (item instanceof RuleEngineConditionDeviceBean) {
                RuleEngineConditionDeviceBean conditionDeviceBean = (RuleEngineConditionDeviceBean) item;
                if (LarkDeviceManager.getDevice(conditionDeviceBean.getOtherInfo().getDsn()) == null) {
                    return true;
                }
            }
        }
        return false;
    }

    //check whether any action refers to a removed device
    private boolean checkRemovedDeviceAction(ArrayList<RuleEngineActionBean> actions) {
        // Returns on the first action whose device is gone, using the same rule as
        // checkRemovedDeviceCondition.
        for (RuleEngineActionBean item : actions) {
            if (item instanceof RuleEngineActionDeviceBean) {
                RuleEngineActionDeviceBean actionDeviceBean = (RuleEngineActionDeviceBean) item;
                if (LarkDeviceManager.getDevice(actionDeviceBean.getOtherInfo().getDsn()) == null) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void appBarLeftIvClicked() {
        // Leaves without asking only when the name text equals the stored name and nothing else
        // changed; a null stored name always leads to the dialog.
        if (mNameEditText.getText().toString().equals(mLinkageBean.getName()) && !modified) {
            super.appBarLeftIvClicked();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.are_you_sure_to_save_change))
                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Saving goes through the full validation, so if a check fails the
                            // error is shown and the screen stays open.
                            appBarRightTvClicked();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel leaves without saving and throws away every change made on
                            // this screen.
                            RuleEngineEditActivity.super.appBarLeftIvClicked();
                        }
                    })
                    .create()
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The four result checks are independent ifs, and each one needs RESULT_OK, so a cancelled
        // sub-screen changes nothing.
        if (requestCode == REQUEST_CODE_SELECT_BG && resultCode == RESULT_OK) {
            modified = true;
            mLinkageBean.setImage(data.getStringExtra("imageName"));
            refreshBgShow();
        }

        if (requestCode == REQUEST_CODE_SELECT_CONDITION && resultCode == RESULT_OK) {
            modified = true;
            RuleEngineConditionBean bean = (RuleEngineConditionBean) data.getExtras().getSerializable("condition");
            // A condition result without a "condition" extra still sets modified but adds no row.
            if (bean != null) {
                mLinkageBean.getConditions().add(bean);
                // The list is handed to the adapter again after the add, so the new row appears.
                mConditionsListAdapter.setNewData(mLinkageBean.getConditions());
            }
        }

        if (requestCode == REQUEST_CODE_SELECT_ACTION && resultCode == RESULT_OK) {
            modified = true;
            RuleEngineActionDeviceBean bean = (RuleEngineActionDeviceBean) data.getExtras().getSerializable("action");
            mLinkageBean.getActions().add(bean);
            mActionsListAdapter.setNewData(mLinkageBean.getActions());
        }

        if (requestCode == REQUEST_CODE_EDIT_PROPERTY && resultCode == RESULT_OK) {
            modified = true;
            Bundle bundle = data.getExtras();
            ArrayList properties = (ArrayList) bundle.getSerializable("properties");
            String valueName = bundle.getString("valueName");
            Compare compare = (Compare) bundle.getSerializable("compare");
            // editType tells which list editPosition indexes; both were set just before the editor
            // was launched.
            if (editType == 1) {
                RuleEngineConditionBean condition = mConditionsListAdapter.getItem(editPosition);
                if (condition instanceof RuleEngineConditionDeviceBean) {
                    RuleEngineConditionDeviceBean conditionDeviceBean = (RuleEngineConditionDeviceBean) condition;
                    conditionDeviceBean.getOtherInfo().setValue(valueName);
                    // Only conditions take the returned comparison; for actions only the value
                    // name and properties are applied.
                    conditionDeviceBean.setCompare(compare);
                    conditionDeviceBean.getOtherInfo().setProperties(properties);
                    // Refreshes only the edited row instead of resetting the whole list.
                    mConditionsListAdapter.notifyItemChanged(editPosition);
                }
            } else if (editType == 2) {
                RuleEngineActionBean action = mActionsListAdapter.getItem(editPosition);
                if (action instanceof RuleEngineActionDeviceBean) {
                    RuleEngineActionDeviceBean actionDeviceBean = (RuleEngineActionDeviceBean) action;
                    actionDeviceBean.getOtherInfo().setValue(valueName);
                    actionDeviceBean.getOtherInfo().setProperties(properties);
                    mActionsListAdapter.notifyItemChanged(editPosition);
                }
            }
        }
    }

    private void refreshBgShow() {
        int resource = BgSelectActivity.name2Resource(mLinkageBean.getImage());
        mBgImageView.setImageResource(resource);
    }

    private void refreshConditionTypeShow() {
        // Any mode other than ANY_ONE, including null, shows the "all conditions" text.
        linkage_rule_tv.setText(getString(mLinkageBean.getCondition() == RuleEngineBean.Condition.ANY_ONE ? R.string.linkage_if_any_condition : R.string.linkage_if_all_condition));
    }

    @Override
    public void editSuccess() {
        // RESULT_OK tells the caller the rule was saved, so it can refresh its own view.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void functionInfoSuccess() {
        // Called by the presenter once getFunctionInfo finishes; until then both lists show their
        // empty views.
        mConditionsListAdapter.setNewData(mLinkageBean.getConditions());
        mActionsListAdapter.setNewData(mLinkageBean.getActions());
    }

    @Override
    public void deleteSuccess(String s) {
        // The deleted rule's result is returned as RESULT_OK, the same as a save, so the caller
        // handles both cases alike.
        setResult(RESULT_OK);
        finish();
    }
}
