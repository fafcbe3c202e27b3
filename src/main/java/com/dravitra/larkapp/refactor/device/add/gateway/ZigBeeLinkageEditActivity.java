/*
 * A screen for creating or editing a linkage rule, with up to five conditions, up to five actions,
 * a name, a background image, an any/all condition mode and an enable-time period. The linkage
 * bean arrives serialized in the intent extras together with dsn. It is held in mLinkageBean and
 * changed in place as the user edits, and two RecyclerView adapters show its condition and action
 * lists once the presenter reports function info. Each edit opens a child activity with its own
 * request code, and onActivityResult merges what comes back into the bean, or into the adapter row
 * remembered in editPosition. Saving and deleting go through the presenter, which answers through
 * editSuccess or deleteSuccess, and every change sets the modified flag that the back button
 * checks.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.peltebex.larkcore.api.LinkagePropertyFunctionBean;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.Utils;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.adapter.ZigBeeLinkageActionsListAdapter;
import com.dravitra.larkapp.refactor.device.add.gateway.adapter.ZigBeeLinkageConditionsListAdapter;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.BaseType;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.Compare;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageActionBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageActionDeviceBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageActionTriggerBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageConditionBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageConditionDeviceBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageConditionScheduleBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkagePeriodBean;
import com.dravitra.larkapp.refactor.device.add.gateway.presenter.ZigBeeLinkageEditPresenter;
import com.dravitra.larkapp.refactor.device.add.gateway.view.ZigBeeLinkageEditView;
import com.dravitra.larkapp.refactor.smart.edit.BgSelectActivity;
import com.dravitra.larkapp.refactor.widget.CustomSheet;
import com.dravitra.larkapp.widget.AppBar;

/**
 * Implements the view callbacks the presenter uses to report save, delete and function-info
 * results back to this screen.
 */
public class ZigBeeLinkageEditActivity extends BaseActivity<ZigBeeLinkageEditPresenter> implements ZigBeeLinkageEditView {
    /**
     * Request codes tell onActivityResult which child screen returned; they must stay distinct,
     * because every branch there is tested in turn against the same requestCode.
     */
    private static final int REQUEST_CODE_SELECT_BG = 17;
    private static final int REQUEST_CODE_EDIT_ENABLE_TIME = 16;
    private static final int REQUEST_CODE_SELECT_CONDITION = 18;
    private static final int REQUEST_CODE_SELECT_ACTION = 19;
    private static final int REQUEST_CODE_EDIT_SCHEDULE = 20;
    private static final int REQUEST_CODE_EDIT_PROPERTY = 21;
    private static final int REQUEST_CODE_EDIT_TRIGGER = 22;


    /**
     * The working copy of the linkage: every edit writes into it, the type-select screens receive
     * it whole, and saveLinkage and deleteLinkage are given it.
     */
    private ZigBeeLinkageBean mLinkageBean;
    /**
     * Read from the intent extras in initDefault and forwarded unchanged to the presenter and to
     * the add-condition and add-action screens.
     */
    private String dsn;


    @BindView(R.id.appBar)
    AppBar mAppBar;

    @BindView(R.id.smart_bg)
    ImageView mBgImageView;

    @BindView(R.id.group_name)
    EditText mNameEditText;

    @BindView(R.id.linkage_conditions_rv)
    RecyclerView mConditionsRecyclerView;
    /**
     * Created with null data, so it shows its empty view until functionInfoSuccess supplies the
     * conditions list.
     */
    private ZigBeeLinkageConditionsListAdapter mConditionsListAdapter;

    @BindView(R.id.linkage_actions_rv)
    RecyclerView mActionsRecyclerView;
    private ZigBeeLinkageActionsListAdapter mActionsListAdapter;

    @BindView(R.id.delete_tv)
    View deleteView;

    /**
     * Shows the any/all combination label written by refreshConditionTypeShow.
     */
    @BindView(R.id.linkage_rule_tv)
    TextView linkage_rule_tv;

    /**
     * The top line holds the active time range and the bottom line the repeat rule;
     * refreshEnableTimeShow fills both.
     */
    @BindView(R.id.enable_time_top_tv)
    TextView enable_time_top_tv;
    @BindView(R.id.enable_time_bottom_tv)
    TextView enable_time_bottom_tv;
    /**
     * Set by every list or setting change but not by typing the name, which appBarLeftIvClicked
     * compares separately, so that leaving the screen can ask whether to save.
     */
    private boolean modified;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zigbee_linkage_edit;
    }

    // editType: 1 = editing a condition, 2 = editing an action
    private int editPosition, editType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mLinkageBean must already be set here, or null is passed on; the lists stay empty until
        // the presenter answers through functionInfoSuccess.
        mPresenter.getFunctionInfo(mLinkageBean);
    }

    @Override
    protected void initDefault() {
        super.initDefault();

        // The caller must supply dsn and a serialized linkage under the key linkage; everything
        // below dereferences the linkage.
        Bundle bundle = getIntent().getExtras();
        assert bundle != null;

        dsn = bundle.getString("dsn");

        mLinkageBean = (ZigBeeLinkageBean) bundle.getSerializable("linkage");
        assert mLinkageBean != null;
        // Opening the editor always marks the linkage enabled, so saving from here stores it as
        // enabled whatever its earlier state.
        mLinkageBean.setEnable(true);
        // Round-trips the image name through a resource id, so the stored name is one that
        // resource2Name produces, the same form refreshBgShow turns back into a drawable.
        int resource = BgSelectActivity.name2Resource(mLinkageBean.getImage());
        mLinkageBean.setImage(BgSelectActivity.resource2Name(resource));

        mConditionsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mConditionsListAdapter = new ZigBeeLinkageConditionsListAdapter(null);
        mConditionsListAdapter.bindToRecyclerView(mConditionsRecyclerView);

        mActionsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The action adapter reuses the condition item layout; for both adapters, the delete and
        // content child views are handled below.
        mActionsListAdapter = new ZigBeeLinkageActionsListAdapter(R.layout.item_zigbee_linkage_condition_item, null);
        mActionsListAdapter.bindToRecyclerView(mActionsRecyclerView);

        // Tapping the empty placeholder is a shortcut into the same add flow as the add-condition
        // button, including its count limit.
        mConditionsListAdapter.setEmptyView(R.layout.zigbee_linkage_edit_conditions_empty);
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
                    // Removes the row the tapped delete view belongs to and marks the linkage as
                    // changed.
                    case R.id.delete:
                        modified = true;
                        adapter.remove(position);
                        break;
                    case R.id.content: {
                        ZigBeeLinkageConditionBean conditionBean = (ZigBeeLinkageConditionBean) adapter.getItem(position);
                        // Schedule conditions open the timer screen; editType is not set because
                        // the REQUEST_CODE_EDIT_SCHEDULE branch uses only editPosition.
                        if (conditionBean instanceof ZigBeeLinkageConditionScheduleBean) {
                            editPosition = position;

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("schedule", conditionBean);
                            ActivityUtils.startActivityForResult(bundle, ZigBeeLinkageEditActivity.this, ZigBeeLinkageConditionTimerActivity.class, REQUEST_CODE_EDIT_SCHEDULE);
                        } else if (conditionBean instanceof ZigBeeLinkageConditionDeviceBean) {
                            ZigBeeLinkageConditionDeviceBean conditionDeviceBean = (ZigBeeLinkageConditionDeviceBean) conditionBean;
                            String dsn = conditionDeviceBean.getDsn();
                            // A condition whose device is no longer known cannot be edited; the
                            // error is shown, and editPosition and editType keep their previous
                            // values.
                            if (LarkDeviceManager.getDevice(dsn) == null) {
                                showError(getString(R.string.device_been_removed));
                                return;
                            }
                            editPosition = position;
                            editType = 1;

                            // Builds the property descriptor the property screen expects from the
                            // stored property name and from the function name and id kept in
                            // otherInfo; the current value name and comparison are sent too, so
                            // the screen opens filled in.
                            LinkagePropertyFunctionBean.ConditionsBean conditionsBean = new LinkagePropertyFunctionBean.ConditionsBean();
                            conditionsBean.setProperty(conditionDeviceBean.getPropertyName());
                            conditionsBean.setName(conditionDeviceBean.getOtherInfo().getFunction());
                            conditionsBean.setId(conditionDeviceBean.getOtherInfo().getId());
                            Bundle bundle = new Bundle();
                            bundle.putString("dsn", dsn);
                            bundle.putString("valueName", conditionDeviceBean.getOtherInfo().getValue());
                            bundle.putSerializable("compare", conditionDeviceBean.getCompare());
                            bundle.putSerializable("propertyInfo", conditionsBean);
                            ActivityUtils.startActivityForResult(bundle, ZigBeeLinkageEditActivity.this, ZigBeeLinkagePropertySetActivity.class, REQUEST_CODE_EDIT_PROPERTY);
                        }
                        break;
                    }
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
                    case R.id.delete: {
                        modified = true;
                        adapter.remove(position);
                        break;
                    }
                    case R.id.content: {
                        ZigBeeLinkageActionBean deviceBean = (ZigBeeLinkageActionBean) adapter.getItem(position);
                        // Only device actions open an editor here; tapping any other action type
                        // does nothing.
                        if (deviceBean instanceof ZigBeeLinkageActionDeviceBean) {
                            ZigBeeLinkageActionDeviceBean actionDeviceBean = (ZigBeeLinkageActionDeviceBean) deviceBean;
                            String dsn = actionDeviceBean.getDsn();
                            if (LarkDeviceManager.getDevice(dsn) == null) {
                                showError(getString(R.string.device_been_removed));
                                return;
                            }
                            editPosition = position;
                            editType = 2;

                            LinkagePropertyFunctionBean.ConditionsBean conditionsBean = new LinkagePropertyFunctionBean.ConditionsBean();
                            conditionsBean.setProperty(actionDeviceBean.getPropertyName());
                            conditionsBean.setName(actionDeviceBean.getOtherInfo().getFunction());
                            conditionsBean.setId(actionDeviceBean.getOtherInfo().getId());
                            Bundle bundle = new Bundle();
                            bundle.putString("dsn", dsn);
                            bundle.putString("valueName", actionDeviceBean.getOtherInfo().getValue());
                            // Actions set a value rather than compare one, so EQUAL is always
                            // sent, and for actions the returned comparison is not applied in
                            // onActivityResult.
                            bundle.putSerializable("compare", Compare.EQUAL);
                            bundle.putSerializable("propertyInfo", conditionsBean);
                            ActivityUtils.startActivityForResult(bundle, ZigBeeLinkageEditActivity.this, ZigBeeLinkagePropertySetActivity.class, REQUEST_CODE_EDIT_PROPERTY);
                        }
                        break;
                    }
                }
            }
        });
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        // Fills the name field from the bean; appBarLeftIvClicked later compares the field with
        // this same name to detect an unsaved rename.
        mNameEditText.setText(mLinkageBean.getName());

        // A non-empty sceneId marks a linkage that already exists, so the title says edit and
        // delete is offered; a new linkage gets the create title and no delete button.
        if (!TextUtils.isEmpty(mLinkageBean.getSceneId())) {
            mAppBar.setCenterText(getString(R.string.edit_linkage));
            deleteView.setVisibility(View.VISIBLE);
        } else {
            mAppBar.setCenterText(getString(R.string.create_linkage));
            deleteView.setVisibility(View.GONE);
        }

        // Redraws the background image, the rule label and the enable-time text from the current
        // bean.
        refreshBgShow();
        refreshConditionTypeShow();
        refreshEnableTimeShow();
    }

    @OnClick(R.id.bg_select_ll)
    void selectBg() {
        Intent intent = new Intent(this, BgSelectActivity.class);
        // Sends the current image name so the picker can show it; the chosen name comes back under
        // the same key.
        intent.putExtra("imageName", mLinkageBean.getImage());
        startActivityForResult(intent, REQUEST_CODE_SELECT_BG);
    }

    @OnClick(R.id.enable_time_ll)
    void jumpEnableTimePage() {
        Bundle bundle = new Bundle();
        // The current period is sent, and a replacement period returns under the same key in
        // REQUEST_CODE_EDIT_ENABLE_TIME.
        bundle.putSerializable("period", mLinkageBean.getPeriod());
        ActivityUtils.startActivityForResult(bundle, this, ZigBeeLinkageEnableTimeActivity.class, REQUEST_CODE_EDIT_ENABLE_TIME);
    }

    @OnClick(R.id.delete_tv)
    void handleDelete() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.delete_linkage))
                .setMessage(R.string.confirm_deletion)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Deletion runs only after confirmation; the presenter answers through
                        // deleteSuccess.
                        mPresenter.deleteLinkage(dsn, mLinkageBean);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    /**
     * Shared by both add-condition paths: it sends the dsn and the whole current linkage, and the
     * new condition comes back through REQUEST_CODE_SELECT_CONDITION.
     */
    private void toConditionType() {
        Bundle bundle = new Bundle();
        bundle.putString("dsn", dsn);
        bundle.putSerializable("linkage", mLinkageBean);
        ActivityUtils.startActivityForResult(bundle, this, ZigBeeLinkageConditionTypeSelectActivity.class, REQUEST_CODE_SELECT_CONDITION);
    }

    @OnClick(R.id.jump_add_condition_tv)
    void jumpAddConditionPage() {
        int size = mLinkageBean.getConditions().size();
        // At most five conditions are allowed: with five already present, an error is shown and no
        // screen opens.
        if (size >= 5) {
            showError(getString(R.string.condition_count_reached_limit));
            return;
        }

        // Adding the second condition is the first point at which the rule needs a combination
        // mode, so the sheet asks for one: position 0 selects ANY_ONE and any other position
        // selects ALL. With zero, or two to four, existing conditions the picker opens directly.
        // Cancelling the sheet adds nothing.
        if (size == 1) {
            new CustomSheet.Builder(this)
                    .setText(getString(R.string.linkage_if_any_condition), getString(R.string.linkage_if_all_condition))
                    .show(new CustomSheet.CallBack() {
                        @Override
                        public void callback(int position) {
                            modified = true;
                            mLinkageBean.setCondition(position == 0 ? ZigBeeLinkageBean.Condition.ANY_ONE : ZigBeeLinkageBean.Condition.ALL);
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

    @OnClick(R.id.jump_add_action_tv)
    void jumpAddActionPage() {
        // Actions have the same limit of five as conditions, but no mode needs choosing before the
        // picker opens.
        if (mLinkageBean.getActions().size() >= 5) {
            showError(getString(R.string.action_count_reached_limit));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("dsn", dsn);
        bundle.putSerializable("linkage", mLinkageBean);
        // The new action comes back through REQUEST_CODE_SELECT_ACTION.
        ActivityUtils.startActivityForResult(bundle, this, ZigBeeLinkageActionTypeSelectActivity.class, REQUEST_CODE_SELECT_ACTION);
    }

    @Override
    protected void appBarRightTvClicked() {
        // Checks run in order: a name, then at least one condition, then at least one action. The
        // first failure shows its error and nothing is saved, and the name is written into the
        // bean only after all checks pass.
        String name = mNameEditText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showError(getString(R.string.name_cannot_null));
            return;
        }
        if (mLinkageBean.getConditions().size() == 0) {
            showError(getString(R.string.condition_cannot_null));
            return;
        }
        if (mLinkageBean.getActions().size() == 0) {
            showError(getString(R.string.action_cannot_null));
            return;
        }
        mLinkageBean.setName(name);
        mPresenter.saveLinkage(dsn, mLinkageBean);
    }

    @Override
    protected void appBarLeftIvClicked() {
        // Leaves at once only when the name field still equals the bean's name and no other edit
        // was recorded; otherwise it asks whether to save.
        if (mNameEditText.getText().toString().equals(mLinkageBean.getName()) && !modified) {
            super.appBarLeftIvClicked();
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.are_you_sure_to_save_change))
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Runs the same checks as the save button; if one fails, its error is
                        // shown and the user stays on the screen with the dialog already closed.
                        appBarRightTvClicked();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel skips saving and runs the base back action directly.
                        ZigBeeLinkageEditActivity.super.appBarLeftIvClicked();
                    }
                })
                .create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each branch tests its own request code and acts only on RESULT_OK, so a cancelled child
        // screen leaves the linkage untouched.
        if (requestCode == REQUEST_CODE_SELECT_BG) {
            if (resultCode == RESULT_OK) {
                modified = true;
                mLinkageBean.setImage(data.getStringExtra("imageName"));
                refreshBgShow();
            }
        }

        if (requestCode == REQUEST_CODE_EDIT_ENABLE_TIME) {
            if (resultCode == RESULT_OK) {
                modified = true;
                Bundle bundle = data.getExtras();
                assert bundle != null;
                mLinkageBean.setPeriod((ZigBeeLinkagePeriodBean) bundle.getSerializable("period"));
                refreshEnableTimeShow();
            }
        }

        if (requestCode == REQUEST_CODE_SELECT_CONDITION) {
            if (resultCode == RESULT_OK) {
                modified = true;
                Bundle bundle = data.getExtras();
                assert bundle != null;
                ZigBeeLinkageConditionBean conditionBean = null;
                // condition_type 1 means a schedule stored under schedule, and 2 a device
                // condition stored under props; any other value adds nothing, although modified
                // has already been set.
                int type = data.getIntExtra("condition_type", 0);
                if (type == 1) {
                    conditionBean = (ZigBeeLinkageConditionScheduleBean) bundle.getSerializable("schedule");
                } else if (type == 2) {
                    conditionBean = (ZigBeeLinkageConditionDeviceBean) bundle.getSerializable("props");
                }
                if (conditionBean != null) {
                    mLinkageBean.getConditions().add(conditionBean);
                    // Refreshes the adapter from the bean's list after the add, so the new row
                    // appears.
                    mConditionsListAdapter.setNewData(mLinkageBean.getConditions());
                }
            }

        }

        if (requestCode == REQUEST_CODE_SELECT_ACTION) {
            if (resultCode == RESULT_OK) {
                modified = true;
                Bundle bundle = data.getExtras();
                assert bundle != null;
                ZigBeeLinkageActionBean actionBean = null;
                // action_type 1 reads a trigger and 2 a device action, mirroring the condition
                // branch above.
                int type = data.getIntExtra("action_type", 0);

                if (type == 1) {
                    actionBean = (ZigBeeLinkageActionTriggerBean) bundle.getSerializable("trigger");
                } else if (type == 2) {
                    actionBean = (ZigBeeLinkageActionDeviceBean) bundle.getSerializable("props");
                }
                if (actionBean != null) {
                    mLinkageBean.getActions().add(actionBean);
                    mActionsListAdapter.setNewData(mLinkageBean.getActions());
                }
            }

        }

        if (requestCode == REQUEST_CODE_EDIT_SCHEDULE) {
            if (resultCode == RESULT_OK) {
                modified = true;
                ZigBeeLinkageConditionScheduleBean schedule = (ZigBeeLinkageConditionScheduleBean) data.getExtras().getSerializable("schedule");
                // Replaces the condition row remembered when the schedule was tapped with the
                // edited schedule.
                mConditionsListAdapter.setData(editPosition, schedule);
            }
        }

        if (requestCode == REQUEST_CODE_EDIT_TRIGGER) {
            if (resultCode == RESULT_OK) {
                modified = true;
                ZigBeeLinkageActionTriggerBean trigger = (ZigBeeLinkageActionTriggerBean) data.getExtras().getSerializable("trigger");
                // Replaces the action row at editPosition with the returned trigger.
                mActionsListAdapter.setData(editPosition, trigger);
            }
        }

        if (requestCode == REQUEST_CODE_EDIT_PROPERTY) {
            if (resultCode == RESULT_OK) {
                modified = true;
                Bundle bundle = data.getExtras();
                assert bundle != null;
                String dsn = bundle.getString("dsn");
                String propertyName = bundle.getString("propertyName");
                String propertyValue = bundle.getString("propertyValue");
                String functionName = bundle.getString("functionName");
                String valueName = bundle.getString("valueName");
                long functionId = bundle.getLong("functionId");
                Compare compare = (Compare) bundle.getSerializable("compare");
                BaseType propertyType = (BaseType) bundle.getSerializable("base_type");


                // editType, set when the row was tapped, decides which list editPosition refers
                // to. For a condition, the value name, comparison and raw property value are all
                // updated; for an action, the comparison is not applied.
                if (editType == 1) {
                    ZigBeeLinkageConditionDeviceBean conditionDeviceBean = (ZigBeeLinkageConditionDeviceBean) mConditionsListAdapter.getItem(editPosition);
                    conditionDeviceBean.getOtherInfo().setValue(valueName);
                    conditionDeviceBean.setCompare(compare);
                    conditionDeviceBean.setPropertyValue(propertyValue);
                    // The bean is changed in place, so only that one row needs redrawing.
                    mConditionsListAdapter.notifyItemChanged(editPosition);
                } else if (editType == 2) {
                    ZigBeeLinkageActionDeviceBean conditionDeviceBean = (ZigBeeLinkageActionDeviceBean) mActionsListAdapter.getItem(editPosition);
                    conditionDeviceBean.getOtherInfo().setValue(valueName);
                    conditionDeviceBean.setPropertyValue(propertyValue);
                    mActionsListAdapter.notifyItemChanged(editPosition);
                }
            }
        }
    }


    private void refreshBgShow() {
        // Resolves the stored image name to a drawable resource for the preview.
        mBgImageView.setImageResource(BgSelectActivity.name2Resource(mLinkageBean.getImage()));
    }

    private void refreshConditionTypeShow() {
        // The rule label follows the condition mode: ANY_ONE shows the any-condition text, and
        // every other mode the all-condition text.
        linkage_rule_tv.setText(getString((mLinkageBean.getCondition() == ZigBeeLinkageBean.Condition.ANY_ONE ? R.string.linkage_if_any_condition : R.string.linkage_if_all_condition)));
    }

    private void refreshEnableTimeShow() {
        // All-day periods show a fixed label; otherwise the start and end seconds are formatted. A
        // start later than the end means the range crosses midnight, so with a start of 79200
        // seconds and an end of 21600 seconds the next-day label is put before the end time.
        if (mLinkageBean.getPeriod().isAllDay()) {
            enable_time_top_tv.setText(getString(R.string.all_day));
        } else {
            String start = Utils.parseTime(mLinkageBean.getPeriod().getStartTimeSecond());
            String end = Utils.parseTime(mLinkageBean.getPeriod().getEndTimeSecond());

            if (mLinkageBean.getPeriod().getStartTimeSecond() > mLinkageBean.getPeriod().getEndTimeSecond()) {
                enable_time_top_tv.setText(String.format("%s - " + getString(R.string.next_day) + " %s", start, end));
            } else {
                enable_time_top_tv.setText(String.format("%s - %s", start, end));
            }
        }
        // The bottom line always shows the repeat description decoded from the period's weeks,
        // year, month and month-day fields.
        enable_time_bottom_tv.setText(Utils.decodeWeeks(mLinkageBean.getPeriod().getWeeks(), mLinkageBean.getPeriod().getYear(), mLinkageBean.getPeriod().getMonth(), mLinkageBean.getPeriod().getMonthDay()));
    }


    @Override
    public void editSuccess() {
        // After a save, the caller receives RESULT_OK with no data.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void functionInfoSuccess() {
        // Fills both lists from the bean once the presenter has function info; until then, the
        // empty views are shown.
        mConditionsListAdapter.setNewData(mLinkageBean.getConditions());
        mActionsListAdapter.setNewData(mLinkageBean.getActions());
    }

    @Override
    public void deleteSuccess(String sceneId) {
        Intent intent = new Intent();
        // Hands the deleted scene id back under removedSceneId together with RESULT_OK.
        intent.putExtra("removedSceneId", sceneId);
        setResult(RESULT_OK, intent);
        finish();
    }
}
