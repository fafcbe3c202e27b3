/*
 * Adds one phone number as an SMS recipient for a device property trigger. initDefault reads the
 * device serial, property name, trigger criteria and message text from the Intent, and refreshUI
 * resolves the current country to a name and dialing code. onSubmit validates the number, finds or
 * creates the matching property trigger, rejects a number already attached, then creates the SMS
 * trigger app and returns RESULT_OK. Choosing another country goes through ChooseCountryActivity
 * and onActivityResult, which resolves the dialing code again.
 */
package com.dravitra.larkapp.refactor.device.triggerAlarm;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.aylanetworks.aylasdk.AylaPropertyTrigger;
import com.aylanetworks.aylasdk.AylaPropertyTriggerApp;
import com.aylanetworks.aylasdk.AylaServiceApp;
import com.blankj.utilcode.util.RegexUtils;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.region.ChooseCountryActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

public class SmsAlarmAddActivity extends BaseActivity {
    /**
     * Request code for the country chooser; onActivityResult acts only on results that carry it
     * together with RESULT_OK.
     */
    private static final int REQUEST_CODE_CHOOSE_COUNTRY = 4;
    @BindView(R.id.tv_country)
    TextView tvCountry;
    @BindView(R.id.tv_title)
    TextView mTitleTextView;
    @BindView(R.id.tv_hint)
    TextView mHintTextView;
    @BindView(R.id.userNameEditText)
    TextView mPhoneTextView;

    /**
     * The eight values below come from the launching Intent and identify the trigger the SMS is
     * attached to (device, property, type, comparison, value) and the text it sends.
     */
    private String dsn;
    private String displayName;
    private String subTitle;
    private String propertyName;
    private String triggerType;
    private String compareType;
    private String value;
    private String content;
    /**
     * Code of the chosen country; it is sent to the chooser and matched against each CountryBean's
     * getCode().
     */
    private String selectedCountryCode;

    /**
     * Dialing code without "+" or surrounding spaces, set only when a country resolves. While it
     * stays empty, onSubmit refuses to continue. It is also compared with each existing trigger
     * app's country code and passed to configureAsSMS.
     */
    private String phoneCode = "";

    @Override
    protected void initDefault() {
        super.initDefault();
        dsn = getIntent().getStringExtra("dsn");
        displayName = getIntent().getStringExtra("displayName");
        subTitle = getIntent().getStringExtra("subTitle");
        propertyName = getIntent().getStringExtra("propertyName");
        triggerType = getIntent().getStringExtra("triggerType");
        compareType = getIntent().getStringExtra("compareType");
        value = getIntent().getStringExtra("value");
        content = getIntent().getStringExtra("content");
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        mTitleTextView.setVisibility(View.VISIBLE);
        mTitleTextView.setText(displayName);
        mHintTextView.setText(subTitle);

        //根据Controller.currentCountrySelectedCode()设置初始显示内容，
        selectedCountryCode = Controller.currentCountrySelectedCode();
        refreshCountryShow(selectedCountryCode);
    }

    /**
     * Loads the country list on the io scheduler, picks the entry whose code equals selectedCode,
     * then on the main thread shows "name dialingCode" and stores phoneCode. If no entry matches,
     * the mapper returns null, which RxJava 2 turns into an error. The error branch then shows the
     * select-country prompt and phoneCode keeps its previous value.
     */
    private void refreshCountryShow(final String selectedCode) {
        addDisposable(Observable.fromCallable(new Callable<List<ChooseCountryActivity.CountryBean>>() {
            @Override
            public List<ChooseCountryActivity.CountryBean> call() throws Exception {
                return ChooseCountryActivity.getCountryList3(getApplication(), null);
            }
        })
                .map(new Function<List<ChooseCountryActivity.CountryBean>, ChooseCountryActivity.CountryBean>() {
                    @Override
                    public ChooseCountryActivity.CountryBean apply(List<ChooseCountryActivity.CountryBean> countryBeans) throws Exception {
                        ChooseCountryActivity.CountryBean result = null;
                        // The first match wins; later entries with the same code are ignored.
                        for (ChooseCountryActivity.CountryBean bean : countryBeans) {
                            if (bean.getCode().equals(selectedCode)) {
                                result = bean;
                                break;
                            }
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ChooseCountryActivity.CountryBean>() {
                    @Override
                    public void accept(ChooseCountryActivity.CountryBean countryBean) throws Exception {
                        String showStr = countryBean.getName() + " " + countryBean.getPhone_code();
                        // For example "+86" becomes "86", the form compared with trigger apps and
                        // passed to configureAsSMS.
                        phoneCode = countryBean.getPhone_code().replace("+", "").trim();
                        tvCountry.setText(showStr);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // Reached on any failure in loading or matching, including no country
                        // found.
                        tvCountry.setText(getString(R.string.select_country_region));
                    }
                }));
    }

    @OnClick(R.id.signin_rl_01)
    public void onCountryClick() {
        Intent intent = new Intent(this, ChooseCountryActivity.class);
        // The current code goes to the chooser under "selectedCountryCode".
        intent.putExtra("selectedCountryCode", selectedCountryCode);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_COUNTRY);

    }

    @OnClick(R.id.buttonSignIn)
    public void onSubmit() {
        final String phoneNumber = mPhoneTextView.getText().toString();
        // No dialing code means no country has resolved yet, so the request is blocked with an
        // error.
        if (TextUtils.isEmpty(phoneCode)) {
            showError(getString(R.string.choose_country_region));
            return;
        }
        // && binds tighter than ||, so this reads (code 86 and not an exact mobile number) or
        // fewer than 6 characters. For example code "86" with "12345678" fails the first part,
        // code "1" with "12345" fails the length test, and code "1" with "5551234" passes.
        if ("86".equals(phoneCode) && !RegexUtils.isMobileExact(phoneNumber) || phoneNumber.length() < 6) {
            showToast(R.string.wrong_phone_code_hint);
            return;
        }
        // The chain fetches the trigger matching these criteria or creates it when the lookup
        // reports none. It then fetches the trigger's SMS apps and stops if this number is already
        // there; otherwise it creates a new SMS trigger app on it.
        final TriggerModel triggerModel = new TriggerModel();
        //查询是否之前有过设置，没有则create
        addDisposable(triggerModel.getTrigger(dsn, propertyName, triggerType, compareType, value)
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends AylaPropertyTrigger>>() {
                    @Override
                    public ObservableSource<? extends AylaPropertyTrigger> apply(Throwable throwable) throws Exception {
                        // Only the exact message "no Trigger error" leads to creating the trigger;
                        // any other error passes down unchanged to the error consumer.
                        if ("no Trigger error".equals(throwable.getMessage()))
                            return triggerModel.createTrigger(dsn, propertyName, triggerType, compareType, value);
                        return Observable.error(throwable);
                    }
                })
                .compose(new ObservableTransformer<AylaPropertyTrigger, AylaPropertyTrigger>() {
                    // Holds the trigger between the two flatMaps, because the second one receives
                    // only the app list but must emit the trigger again. One transformer is built
                    // per submit, so each chain has its own copy.
                    AylaPropertyTrigger propertyTrigger;

                    @Override
                    public ObservableSource<AylaPropertyTrigger> apply(Observable<AylaPropertyTrigger> upstream) {

                        return upstream.flatMap(new Function<AylaPropertyTrigger, ObservableSource<List<AylaPropertyTriggerApp>>>() {
                            @Override
                            public ObservableSource<List<AylaPropertyTriggerApp>> apply(AylaPropertyTrigger aylaPropertyTrigger) throws Exception {
                                propertyTrigger = aylaPropertyTrigger;
                                return triggerModel.getTriggerApps(aylaPropertyTrigger, AylaServiceApp.NotificationType.SMS);
                            }
                        }).flatMap(new Function<List<AylaPropertyTriggerApp>, ObservableSource<AylaPropertyTrigger>>() {
                            @Override
                            public ObservableSource<AylaPropertyTrigger> apply(List<AylaPropertyTriggerApp> aylaPropertyTriggerApps) throws Exception {
                                for (AylaPropertyTriggerApp triggerApp : aylaPropertyTriggerApps) {
                                    // A duplicate needs both the number and the dialing code to
                                    // match; the same number under another country code is
                                    // allowed.
                                    if (triggerApp.getPhoneNumber().equals(phoneNumber) && triggerApp.getCountryCode().equals(phoneCode)) {
                                        // This message text is matched in the error consumer
                                        // below, so the two strings must stay identical.
                                        return Observable.error(new RuntimeException("phone already exist!"));
                                    }
                                }
                                return Observable.just(propertyTrigger);
                            }
                        });
                    }
                })
                .flatMap(new Function<AylaPropertyTrigger, ObservableSource<AylaPropertyTriggerApp>>() {
                    @Override
                    public ObservableSource<AylaPropertyTriggerApp> apply(AylaPropertyTrigger propertyTrigger) throws Exception {
                        AylaPropertyTriggerApp spta = new AylaPropertyTriggerApp();
                        // phoneNumber is passed twice; content is the message text given to the
                        // SMS trigger app.
                        spta.configureAsSMS(phoneCode, phoneNumber, phoneNumber, content);
                        return triggerModel.createTriggerApp(propertyTrigger, spta);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    // Shows the loading indicator when subscribe is called from this click
                    // handler.
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading(null);
                    }
                })
                .doFinally(new Action() {
                    // Hides the loading indicator on completion, error or disposal.
                    @Override
                    public void run() throws Exception {
                        dismissLoading();
                    }
                })
                .doOnComplete(new Action() {
                    // Completion happens only after createTriggerApp finishes without error, so
                    // any failure keeps this screen open.
                    @Override
                    public void run() throws Exception {//完成后通知列表刷新 && 关闭页面
                        dismissLoading();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                })
                .subscribe(new Consumer<AylaPropertyTriggerApp>() {
                    // The created trigger app itself is not used; only completion and errors
                    // matter.
                    @Override
                    public void accept(AylaPropertyTriggerApp aylaPropertyTriggerApp) throws Exception {

                    }
                }, new ErrorConsumer(this) {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Duplicates get their own message; all other errors go to ErrorConsumer's
                        // default handling.
                        if ("phone already exist!".equals(throwable.getMessage())) {
                            showError(getString(R.string.phone_already_added));
                        } else {
                            super.accept(throwable);
                        }
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE_COUNTRY && resultCode == Activity.RESULT_OK) {
            // data is read without a null check, so a RESULT_OK reply must carry a serializable
            // "countryBean" extra.
            ChooseCountryActivity.CountryBean countryBean = (ChooseCountryActivity.CountryBean) data.getSerializableExtra("countryBean");
            // Refreshing the display also replaces phoneCode with the new country's dialing code.
            selectedCountryCode = countryBean.getCode();
            refreshCountryShow(selectedCountryCode);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sms_alarm_add;
    }
}
