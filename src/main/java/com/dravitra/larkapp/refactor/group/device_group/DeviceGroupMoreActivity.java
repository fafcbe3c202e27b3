/*
 * Lets the user act on one device group: open its device management, rename it, or disband it
 * after confirming. Device management and rename look the group up again in MainActivity's cache
 * by the numeric groupId extra, so a group that is missing there or is not a device group gets an
 * unknown-error message instead of a crash. Rename and disband each run one Rx request observed on
 * the main thread, with a loading view for its whole life. On success both post
 * REQUESTED_LOAD_DATA over EventBus so the home screen reloads; disbanding also goes back to
 * MainActivity and closes this screen.
 */
package com.dravitra.larkapp.refactor.group.device_group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.peltebex.larksdkcommon.group.LarkGroupManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.FunctionModel;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.beans.BaseGroupBean;
import com.dravitra.larkapp.refactor.beans.DeviceGroupBean;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

/**
 * The "more" page of a device group, opened from the group's H5 panel: manage its devices,
 * rename it, or disband it. The group is the one MainActivity holds under the groupId extra.
 */
public class DeviceGroupMoreActivity extends BaseActivity {

    @BindView(R.id.tv_group_name)
    TextView tvGroupName;

    /**
     * Kept as the extra's string and parsed wherever a numeric key is needed.
     */
    private String groupId;
    /**
     * Starts as the caller's name; the cached group's shown name replaces it when there is one,
     * and a rename replaces it again.
     */
    private String groupName;

    /**
     * The caller may be the Application, so the screen starts in a new task when the context is
     * not an Activity's.
     */
    public static void start(Context context, String groupId, String groupName) {
        Intent intent = new Intent(context, DeviceGroupMoreActivity.class);
        if (!(context instanceof android.app.Activity)) {
            // Android rejects starting an activity from a non-Activity context without this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_group_more;
    }

    @Override
    protected void initDefault() {
        super.initDefault();
        groupId = getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("groupName");
        DeviceGroupBean group = getGroup();
        if (group != null) {
            groupName = group.getShowName();
        }
        // With no cached group and no groupName extra the label gets null, which a TextView shows
        // as empty text.
        tvGroupName.setText(groupName);
    }

    /**
     * The group as MainActivity last loaded it; null when the id is not a known device group.
     */
    private DeviceGroupBean getGroup() {
        try {
            // Integer.parseInt throws NumberFormatException for a null groupId too, so a missing
            // extra also ends in the catch; the instanceof check turns a null lookup into null.
            BaseGroupBean group = MainActivity.getGroup(Integer.parseInt(groupId));
            return group instanceof DeviceGroupBean ? (DeviceGroupBean) group : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @OnClick(R.id.rl_manage_devices)
    void manageDevices() {
        // Looked up at click time rather than stored, so it reflects MainActivity's cache as it is
        // when the row is tapped.
        DeviceGroupBean group = getGroup();
        if (group == null) {
            showError(getString(R.string.unknown_error));
            return;
        }
        CreateGroupChooseDeviceActivity.start(this, group.getPid(), groupId, null, true);
    }

    @OnClick(R.id.rl_rename)
    void rename() {
        final DeviceGroupBean group = getGroup();
        if (group == null) {
            showError(getString(R.string.unknown_error));
            return;
        }
        // The box starts with the current shown name and the cursor at its end.
        final EditText editText = new EditText(this);
        editText.setText(group.getShowName());
        editText.setSelection(editText.getText().length());
        new AlertDialog.Builder(this)
                .setTitle(R.string.Enter_New_Group_Name)
                .setView(editText)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = editText.getText().toString().trim();
                        // The dialog closes on any button click, so a blank name ends this rename
                        // with a toast and the user must reopen the dialog.
                        if (TextUtils.isEmpty(name)) {
                            showToast(R.string.name_cannot_null);
                            return;
                        }
                        updateName(group, name);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void updateName(final DeviceGroupBean group, final String name) {
        // The name is set on the cached bean before the request, because updateGroupValue is given
        // that same bean; oldName is what the error path puts back.
        final String oldName = group.getName();
        group.setName(name);
        Disposable disposable = FunctionModel.updateGroupValue(group, DeviceGroupBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading(null);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // doFinally runs after success, error or disposal, so the loading view is
                        // hidden in every case.
                        dismissLoading();
                    }
                })
                .subscribe(new Consumer<DeviceGroupBean>() {
                    @Override
                    public void accept(DeviceGroupBean bean) throws Exception {
                        // The label takes the shown name from the bean the request returned, not
                        // the typed text.
                        groupName = bean.getShowName();
                        tvGroupName.setText(groupName);
                        showToast(R.string.rename_success);
                        EventBus.getDefault().post("REQUESTED_LOAD_DATA");
                    }
                }, new ErrorConsumer(this) {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The cached group keeps its old name when the server refuses the new one.
                        group.setName(oldName);
                        super.accept(throwable);
                    }
                });
        addDisposable(disposable);
    }

    @OnClick(R.id.tv_disband)
    void disband() {
        // Deletion runs only after the user confirms; the cancel button just closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.confirm_deletion)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteGroup();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void deleteGroup() {
        int key;
        try {
            // Parsed here instead of through getGroup, so disbanding does not depend on the group
            // still being in MainActivity's cache.
            key = Integer.parseInt(groupId);
        } catch (NumberFormatException e) {
            showError(getString(R.string.unknown_error));
            return;
        }
        Disposable disposable = LarkGroupManager.deleteGroup(key)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading(null);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissLoading();
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        showToast(R.string.dismiss_group_succeed);
                        // The group's panel is gone too: the home screen reloads and comes back
                        // to the front.
                        EventBus.getDefault().post("REQUESTED_LOAD_DATA");
                        Intent intent = new Intent(DeviceGroupMoreActivity.this, MainActivity.class);
                        // CLEAR_TOP finishes the activities above an existing MainActivity in its
                        // task, and SINGLE_TOP hands that instance this intent instead of creating
                        // a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    }
                }, new ErrorConsumer(this) {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The shared error handling runs first, then the disband-specific toast.
                        super.accept(throwable);
                        showToast(R.string.dismiss_group_failed);
                    }
                });
        addDisposable(disposable);
    }
}
