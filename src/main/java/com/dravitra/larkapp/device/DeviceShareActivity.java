/*
 * Screen where the owner of the device named by the "dsn" intent extra sees who it is shared with,
 * adds a member by a typed or scanned account, and removes a member by long-pressing a row.
 * initDefault builds one reusable chain, getShareObservable, which fetches the owned shares,
 * attaches each member's avatar URL and writes the count and rows into views created in refreshUI.
 * Nothing is fetched until the chain is subscribed. Opening the screen, adding a share and
 * deleting a share each subscribe to it again, so after a successful change the list is re-read
 * from the server. The three top-level subscriptions go through addDisposable and show a spinner
 * from subscription until the chain ends.
 */
package com.dravitra.larkapp.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.OnClick;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaShare;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.peltebex.larkcore.product.LarkProductManager;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larkcore.SelfObservable;
import com.peltebex.larkcore.SelfObservableOnSubscribe;
import com.peltebex.larksdkcommon.user.LarkUserManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.GlideApp;
import com.dravitra.larkapp.common.Utils;
import com.dravitra.larkapp.device.adapters.ShareListAdapterNew;
import com.dravitra.larkapp.device.beans.AylaDeviceWithHeadBean;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.phoneservice.PhoneServerManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备 分享
 */

public class DeviceShareActivity extends BaseActivity {

    /**
     * Request code for ScanShareActivity. onActivityResult acts only on results that carry this
     * code.
     */
    public static int request_code_scan_share = 256;
    private ImageView ivAvatar;
    private RecyclerView listShare;
    private TextView tvShareTitle;
    private TextView tvMembers;

    /**
     * Created in refreshUI. The doOnNext in getShareObservable writes into it, so refreshUI must
     * have run before the chain emits.
     */
    private ShareListAdapterNew adapter;

    /**
     * Serial of the device being shared. It is read from the intent in initDefault and used when
     * fetching and creating shares.
     */
    private String dsn;

    /**
     * Cold chain: each subscription repeats the network fetch and the view update, which lets add
     * and delete reuse it as a refresh.
     */
    Observable<List<AylaDeviceWithHeadBean>> getShareObservable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getShareObservable is assigned only in initDefault, so that method, and refreshUI for
        // the views, must have run by this point or this call hits a null field.
        getShareList();
    }

    /**
     * 获取 分享 列表
     */
    private void getShareList(){
        // The success consumer is empty because the chain's own doOnNext fills the views. This
        // subscription only triggers the chain and controls the spinner. Errors get
        // ErrorConsumer's default handling.
        addDisposable(getShareObservable.doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                showLoading("");
            }
        }).doFinally(new Action() {
            @Override
            public void run() throws Exception {
                dismissLoading();
            }
        }).subscribe(new Consumer<List<AylaDeviceWithHeadBean>>() {
            @Override
            public void accept(List<AylaDeviceWithHeadBean> aylaShares) throws Exception {
            }
        }, new ErrorConsumer(this)));
    }

    @Override
    protected void initDefault() {
        super.initDefault();
        dsn = getIntent().getStringExtra("dsn");
        // Steps: map each AylaShare to a bean, fill in avatar URLs, switch to the main thread
        // because views may only be touched there, then update the member count text and the list.
        getShareObservable = LarkDeviceManager.getOwnedShares(dsn)
                .map(new Function<List<AylaShare>, List<AylaDeviceWithHeadBean>>() {
                    @Override
                    public List<AylaDeviceWithHeadBean> apply(List<AylaShare> aylaShares) throws Exception {
                        List<AylaDeviceWithHeadBean> list = new ArrayList<>();
                        for (AylaShare share : aylaShares) {
                            list.add(new AylaDeviceWithHeadBean(share));
                        }
                        return list;
                    }
                })
                .flatMap(new Function<List<AylaDeviceWithHeadBean>, ObservableSource<List<AylaDeviceWithHeadBean>>>() {
                    @Override
                    public ObservableSource<List<AylaDeviceWithHeadBean>> apply(final List<AylaDeviceWithHeadBean> aylaDeviceWithHeadBeans) throws Exception {
                        // An empty list skips the avatar request and passes through
                        // Observable.just, so the view can still show the no-members text.
                        if (aylaDeviceWithHeadBeans.size() > 0) {
                            return SelfObservable.create(new SelfObservableOnSubscribe<List<AylaDeviceWithHeadBean>>() {
                                @Override
                                public void subscribe(final ObservableEmitter<List<AylaDeviceWithHeadBean>> emitter) throws Exception {
                                    // Joins member emails with commas in list order. Two members
                                    // give their two emails separated by one comma, with none
                                    // trailing, so one request covers every avatar.
                                    StringBuilder builder = new StringBuilder();
                                    for (int i = 0; i < aylaDeviceWithHeadBeans.size(); i++) {
                                        if (i == 0) {
                                            builder.append(aylaDeviceWithHeadBeans.get(i).getAylaShare().getUserEmail());
                                        } else {
                                            builder.append("," + aylaDeviceWithHeadBeans.get(i).getAylaShare().getUserEmail());
                                        }
                                    }
                                    selfAddDisposable2List(LarkProductManager.getSharesHeads(LarkConfigManager.currentOemConfigBean.getAppId(),
                                            LarkConfigManager.currentOemConfigBean.getAppSecret(), builder.toString())
                                            .subscribe(new Consumer<String[]>() {
                                                           @Override
                                                           public void accept(String[] headUrls) throws Exception {
                                                               if (headUrls != null) {
                                                                   // URLs are matched to members by position, so the
                                                                   // response is assumed to follow the order of the
                                                                   // joined emails. Members past the end of a shorter
                                                                   // array get no icon.
                                                                   for (int i = 0; i < headUrls.length; i++) {
                                                                       aylaDeviceWithHeadBeans.get(i).setIcon_url(headUrls[i]);
                                                                   }
                                                               }
                                                               // Emits the beans whether or not any URLs came back.
                                                               emitter.onNext(aylaDeviceWithHeadBeans);
                                                               emitter.onComplete();
                                                           }
                                                       }, new ErrorConsumer(DeviceShareActivity.this) {
                                                           @Override
                                                           public void accept(Throwable throwable) throws Exception {
                                                               // A failed avatar lookup still runs the usual error
                                                               // handling. The list is then emitted without icons,
                                                               // so the shares themselves still appear.
                                                               super.accept(throwable);
                                                               emitter.onNext(aylaDeviceWithHeadBeans);
                                                               emitter.onComplete();
                                                           }
                                                       }
                                            ));
                                }
                            });
                        }
                        return Observable.just(aylaDeviceWithHeadBeans);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<List<AylaDeviceWithHeadBean>>() {
                    @Override
                    public void accept(List<AylaDeviceWithHeadBean> aylaShares) throws Exception {
                        if (aylaShares.size() > 0) {
                            // The number filled into members_number is the count of shares, so
                            // three rows give 3.
                            tvMembers.setText(String.format(getResources().getString(R.string.members_number), aylaShares.size()));
                        } else {
                            tvMembers.setText(getResources().getString(R.string.no_share_member));
                        }
                        adapter.setNewData(aylaShares);
                    }
                });
    }


    @Override
    protected void refreshUI() {
        super.refreshUI();
        // Views are looked up here, and both tvMembers and adapter must exist before
        // getShareObservable emits.
        tvShareTitle = (TextView) findViewById(R.id.tv_share_title);
        tvMembers = (TextView) findViewById(R.id.tv_members);
        listShare = (RecyclerView) findViewById(R.id.list_shared);
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        listShare.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ShareListAdapterNew(R.layout.item_share_list);
        // A long press opens a confirmation, and only OK deletes. Returning true consumes the
        // press.
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final BaseQuickAdapter adapter, View view, final int position) {
                new AlertDialog.Builder(DeviceShareActivity.this)
                        .setMessage(R.string.delete_member_message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The item is read when OK is tapped, using the position captured
                                // at the long press. A null item skips the delete.
                                AylaDeviceWithHeadBean shareListBean = (AylaDeviceWithHeadBean) adapter.getItem(position);
                                if (shareListBean != null) {
                                    AylaShare shareBean = shareListBean.getAylaShare();
                                    handleDeleteShare(shareBean);
                                }
                            }
                        }).setNegativeButton(R.string.cancel, null)
                        .create().show();
                return true;
            }
        });
        listShare.setAdapter(adapter);

        // The header shows the signed-in user's last name. The avatar is loaded only when a uuid
        // exists; an empty uuid returns before any image load.
        tvShareTitle.setText(LarkUserManager.getAylaUser().getLastname());
        final String uuid = LarkUserManager.getAylaUser().getUuid();
        if (TextUtils.isEmpty(uuid)) return;
        GlideApp.with(ivAvatar)
                .load(Controller.getAvatarUrl(uuid))
                .placeholder(R.drawable.ic_default_head)
                .into(ivAvatar);
    }

    @Override
    protected void appBarRightIvClicked() {
        super.appBarRightIvClicked();
        // The scan screen's result comes back through onActivityResult under
        // request_code_scan_share.
        startActivityForResult(new Intent(this, ScanShareActivity.class), request_code_scan_share);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == request_code_scan_share && resultCode == RESULT_OK) {
            // The scanned account comes from the "result" extra. handleShareAction ignores an
            // empty value.
            String targetEmail = data.getStringExtra("result");
            handleShareAction(targetEmail);
        }
    }

    /**
     * Bound to the tv_add view. Opens a dialog for typing the account to share with.
     */
    @OnClick(R.id.tv_add)
    void addShare() {
        // custom dialog
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_add_member, null);
        //AlertDialog在实际使用的时候需要先create然后再show出来，使用仅create出来的AlertDialog是无法显示界面出来的
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        // The dialog is shown before its buttons are wired. That still works because the listeners
        // attach to the same inflated view.
        dialog.show();

        final EditText etEmail = (EditText) dialogView.findViewById(R.id.et_email);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        Button btnDone = (Button) dialogView.findViewById(R.id.btn_done);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(DeviceShareActivity.this);
                // The debounce is shared app-wide. A tap within a second of any earlier
                // isRepeatClick call is ignored, after the keyboard has already been hidden.
                if (Utils.isRepeatClick()) {
                    return;
                }
                String email = etEmail.getText().toString();
                // Invalid input keeps the dialog open. The email-only hint is chosen when phone
                // accounts are not supported.
                if (!Controller.isAccountValidate(email)) {
                    showToast(Controller.isSupportPhone() ?
                            R.string.input_correct_name_hint : R.string.input_correct_name_hint_email_only);
                    return;
                }
                // The dialog closes before the request starts, so on failure the typed account is
                // gone and only the error message remains.
                dialog.dismiss();
                handleShareAction(email);
            }
        });
    }

    /**
     * Shares the device with an account. Text that does not match an email is treated as a phone
     * number and first resolved to that user's email through PhoneServerManager, using the current
     * OEM config. The email then goes to shareDevice, and on success getShareObservable runs again
     * to refresh the list and count. The success toast appears once per list the refresh emits.
     * For uncaught errors, ErrorConsumer's toast is replaced by error_creating_share, which also
     * covers a phone number with no matching user.
     */
    private void handleShareAction(final String account) {
        // An empty account returns before any spinner or request.
        if (TextUtils.isEmpty(account)) {
            return;
        }
        addDisposable(SelfObservable.create(new SelfObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                if (!RegexUtils.isEmail(account)) {
                    // The Volley request is passed to selfAddRequest2List. Its listeners bridge
                    // the callback into the emitter, emitting the profile's email or the
                    // AylaError.
                    selfAddRequest2List(PhoneServerManager.getInstance().fetchUserProfileWihPhone(LarkConfigManager.currentOemConfigBean.getOemId(), LarkConfigManager.currentOemConfigBean.getAppId(),
                            LarkConfigManager.currentOemConfigBean.getAppSecret(), account, new Response.Listener<PhoneServerManager.IdentityProviderAuth.UserBean>() {
                                @Override
                                public void onResponse(PhoneServerManager.IdentityProviderAuth.UserBean response) {
                                    emitter.onNext(response.getEmail());
                                    emitter.onComplete();
                                }
                            }, new ErrorListener() {
                                @Override
                                public void onErrorResponse(AylaError error) {
                                    emitter.onError(error);
                                }
                            }));
                } else {
                    emitter.onNext(account);
                    emitter.onComplete();
                }
            }
        })
                .flatMap(new Function<String, ObservableSource<AylaShare>>() {
                    @Override
                    public ObservableSource<AylaShare> apply(String email) throws Exception {
                        return LarkDeviceManager.shareDevice(dsn, email);
                    }
                }).flatMap(new Function<AylaShare, ObservableSource<Object>>() {
            @Override
            public ObservableSource apply(AylaShare aylaShare) throws Exception {
                return getShareObservable;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Runs when addDisposable's subscribe call is made. Here that happens on
                        // the main thread, from a click or an activity result, so the spinner can
                        // be shown directly.
                        showLoading("");
                    }
                }).doFinally(new Action() {
            @Override
            public void run() throws Exception {
                // Runs after completion, error or disposal alike, so every ending dismisses the
                // spinner.
                dismissLoading();
            }
        }).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                showToast(getString(R.string.add_success));
            }
        }, new ErrorConsumer(this) {
            @Override
            public void showUnCaughtErrorToast(Throwable e) {
                showError(getString(R.string.error_creating_share));
            }
        })
        );
    }

    /**
     * Removes a share by its id, then runs getShareObservable again so the deleted member leaves
     * the list before deleted_success shows. For uncaught errors, the generic toast is replaced by
     * error_deleting_share.
     */
    private void handleDeleteShare(AylaShare aylaShare) {
        addDisposable(LarkUserManager.removeShare(aylaShare.getId())
                .flatMap(new Function<Object, ObservableSource<Object>>() {
                    @Override
                    public ObservableSource apply(Object o) throws Exception {
                        return getShareObservable;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading("");
                    }
                }).doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissLoading();
                    }
                }).subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        showToast(getString(R.string.deleted_success));
                    }
                }, new ErrorConsumer(this) {
                    @Override
                    public void showUnCaughtErrorToast(Throwable e) {
                        showError(getString(R.string.error_deleting_share));
                    }
                })
        );
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain every view that refreshUI and the view binder look up.
        return R.layout.fragment_device_share;
    }
}
