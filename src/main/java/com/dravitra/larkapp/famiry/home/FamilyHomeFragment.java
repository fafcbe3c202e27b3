/*
 * Drives the home screen: a header with the home name, date, greeting, weather and a new-message
 * icon, a banner of scene groups, and a tab pager with one device list per group. Device and group
 * data come from static lists on MainActivity, and the screen is rebuilt when a "RawDataReceived"
 * string event arrives over EventBus. A pull to refresh or a successful child-activity result
 * posts "REQUESTED_LOAD_DATA" to ask for fresh data. initDefault must run before refreshUI,
 * because refreshUI attaches the pager adapter and tab navigator that initDefault creates. Weather
 * goes through a chain of permission, then location, then weather request, and is fetched at most
 * once every two hours.
 */
package com.dravitra.larkapp.famiry.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.BGAViewPager;

import com.ToxicBakery.viewpager.transforms.ZoomOutSlideTransformer;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.peltebex.larkcore.api.MessageCheckNewBean;
import com.peltebex.larkcore.product.LarkProductManager;
import com.peltebex.larkcore.user.LarkAuthManager;
import com.peltebex.larkcore.weather.LarkWeatherManager;
import com.peltebex.larkcore.weather.NormalWeatherBean;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.peltebex.larksdkcommon.group.beans.AylaGroup;
import com.peltebex.larkcore.SelfObservable;
import com.peltebex.larkcore.SelfObservableOnSubscribe;
import com.peltebex.larksdkcommon.user.LarkUserManager;
import com.dravitra.larkapp.BuildConfig;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.Events;
import com.dravitra.larkapp.common.LocationUtil;
import com.dravitra.larkapp.device.beans.AbstractCardItemBean;
import com.dravitra.larkapp.device.beans.DeviceGroupCardItemBean;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.device.beans.NormalDeviceCardItemBean;
import com.dravitra.larkapp.famiry.GroupListItemFragment;
import com.dravitra.larkapp.famiry.NormalGroupListActivity;
import com.dravitra.larkapp.famiry.SceneEditActivity;
import com.dravitra.larkapp.famiry.WeatherDetailActivity;
import com.dravitra.larkapp.famiry.beans.SceneBean;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.FunctionModel;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.OtherUtils;
import com.dravitra.larkapp.refactor.beans.BaseGroupBean;
import com.dravitra.larkapp.refactor.beans.DeviceGroupBean;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.device.add.gateway.DeviceCategoryListActivity;
import com.dravitra.larkapp.refactor.widget.BaseFragment;
import com.dravitra.larkapp.widget.DownloaH5ZipDialog;
import com.dravitra.larkapp.widget.RefreshView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import eu.inloop.pager.UpdatableFragmentPagerAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FamilyHomeFragment extends BaseFragment {
    /**
     * Banner with one page per SceneBean; refreshUI gives it its adapter and initSceneGroupShow
     * gives it its data.
     */
    @BindView(R.id.onekey_list)
    BGABanner mzBannerView;
    @BindView(R.id.onekey_ll)
    View sceneLayout;
    @BindView(R.id.bg_imageview)
    ImageView bgImageView;
    /**
     * refreshUI gives this view a top margin equal to the status bar height.
     */
    @BindView(R.id.centent)
    View contentView;
    @BindView(R.id.tablayout)
    MagicIndicator mTabLayout;
    @BindView(R.id.tablayout_ll)
    LinearLayout tablayoutLinearLayout;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    /**
     * Whether refresh is enabled is set by handleSrl from the scroll state, and also directly by
     * noDeviceView.
     */
    @BindView(R.id.srl)
    TwinklingRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.appbarLayout)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.tv_appName)
    TextView tvAppName;
    @BindView(R.id.message_center)
    ImageView notifyImageView;

    /**
     * The last weather result that loaded. It stays null until the first success, and until then
     * jumpToWeatherDetail does nothing.
     */
    private NormalWeatherBean mWeatheaBean;
    /**
     * Time in milliseconds of the last successful weather load. Zero means weather has never
     * loaded and forces a load. It is written only on success, so a failed load is retried on the
     * next call.
     */
    private long lastWeatherRefreshTime;
    /**
     * The weather chain now running. loadWeatherInfo disposes it before starting a new one, so
     * only one location and weather request is in flight.
     */
    private Disposable loadWeatherInfoSubscribe;

    /**
     * Created in initDefault and attached to mTabLayout in refreshUI. Its tab count comes from the
     * pager adapter.
     */
    private CommonNavigator commonNavigator;

    @OnClick(R.id.tv_appName)
    void updateHomeName() {
        // Sends the name now shown. onActivityResult reads the edited name back from the "newName"
        // extra under REQUEST_CODE_UPDATE_HOME_NAME.
        Intent intent = new Intent(getContext(), UpdateHomeNameActivity.class);
        intent.putExtra("name",tvAppName.getText().toString());
        startActivityForResult(intent,REQUEST_CODE_UPDATE_HOME_NAME);
    }

    @OnClick({R.id.ll_weather_info, R.id.weather_icon_big})
    void jumpToWeatherDetail() {
        if (mWeatheaBean != null) {
            Intent intent = new Intent(getContext(), WeatherDetailActivity.class);
            // The detail screen gets the whole weather bean as a Gson JSON string in the
            // "weatherInfo" extra.
            intent.putExtra("weatherInfo", new Gson().toJson(mWeatheaBean));
            startActivity(intent);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroyView. onRawDataReceived is a sticky
        // subscriber, so a String event posted sticky before this point is delivered as soon as
        // the fragment registers.
        EventBus.getDefault().register(this);
        // Cleared so that this automatic load never opens the permission or GPS dialogs. Only a
        // tap on the weather guide sets it to true.
        openGPSAlertDialog = false;
        startLoadWeatherInfo();
        getHomeName();
        checkNewMsg();
    }

    private void getHomeName() {
        // Fetches the home name with the current access token. An empty or null result keeps
        // whatever text is already shown.
        addDisposable(LarkProductManager.getHomeName(LarkAuthManager.getsAccessToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (!TextUtils.isEmpty(s)) {
                            tvAppName.setText(s);
                        }
                    }
                }, new ErrorConsumer(this)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the greeting, day and message icon catch up with time that
        // passed while the screen was hidden.
        initTimeShow();
        handleMsgNewShow(null);
    }

    /**
     * check new msg
     */
    private void checkNewMsg() {
        // Sends the user's uuid and the last seen message id. The returned flag is stored in
        // Controller, and then the icon is redrawn from it. On error DefaultErrorConsumer handles
        // the failure and the stored flag stays as it was.
        String userUUid = LarkUserManager.getAylaUser().getUuid();
        String lastMsgId = Controller.getLastMsgId();
        addDisposable(LarkProductManager.checkNewMsg(userUUid, lastMsgId).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MessageCheckNewBean>() {
                    @Override
                    public void accept(MessageCheckNewBean messageCheckNewBean) throws Exception {
                        boolean check_id = messageCheckNewBean.isCheck_id();
                        Controller.setMsgHasNew(check_id);
                        handleMsgNewShow(null);
                    }
                }, new DefaultErrorConsumer()));
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onActivityCreated, so no event reaches this fragment after
        // its views are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void handleSrl() {
        // Pull to refresh is allowed only when the app bar is fully expanded and neither the
        // banner nor the tab pager is mid-swipe. For example, dragging a banner page sets
        // page1Released to false, which turns refresh off until that pager is idle again. This way
        // a vertical pull does not compete with a horizontal swipe.
        boolean enable = expanded && page1Released && page2Released;
        mSwipeRefreshLayout.setEnableRefresh(enable);
    }

    /**
     * The three flags behind handleSrl. expanded starts false and is first set by the app bar
     * offset callback. The two page flags start true because both pagers start idle.
     */
    private volatile boolean expanded;
    private volatile boolean page1Released = true;
    private volatile boolean page2Released = true;

    @Override
    protected void refreshUI() {
        super.refreshUI();
        ((ViewGroup.MarginLayoutParams) contentView.getLayoutParams()).topMargin = OtherUtils.getStatusBarHeight();
        mSwipeRefreshLayout.setEnableLoadmore(false);
        mSwipeRefreshLayout.setEnableOverScroll(false);
        // The screen starts in its empty state until RawDataReceived arrives. noDeviceView also
        // clears mFragments and notifies the adapter that initDefault made.
        noDeviceView();
        mTabLayout.setNavigator(commonNavigator);
        // Binds the indicator to the pager so swipes move the selected tab.
        ViewPagerHelper.bind(mTabLayout, mViewPager);
        mSwipeRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Asks for a device reload. The spinner stops when "RawDataLoadFinished" reaches
                // onRawDataReceived. Weather still obeys the two-hour limit, so a pull may not
                // fetch it again.
                EventBus.getDefault().post("REQUESTED_LOAD_DATA");
                openGPSAlertDialog = false;
                startLoadWeatherInfo();
                getHomeName();
                checkNewMsg();
                initTimeShow();
            }
        });
        RefreshView refreshView = new RefreshView(getContext());
        mSwipeRefreshLayout.setHeaderView(refreshView);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The offset is 0 when the bar is fully open and negative as it collapses, so only
                // 0 or more counts as expanded.
                expanded = verticalOffset >= 0;
                handleSrl();
            }
        });
        View.OnClickListener OnEditClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the group key that fillBannerItem stored on the edit view.
                int key = (int) v.getTag();
                handleJumpEdit(key);
            }
        };
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets one scene command run at a time. doOnSubscribe sets the flag, and doFinally
                // clears it on success, error or dispose.
                if (isControlleling) {
                    showError(getString(R.string.not_too_fast));
                    return;
                }
                SceneBean bean = (SceneBean) v.getTag();
                // A scene with no devices opens its editor instead of sending a command.
                if (bean.getGroupResultBean().getDeviceCount() == 0) {
                    handleJumpEdit(bean.getGroupResultBean().getKey());
                } else {
                    int action = bean.getAction();
                    // Action 0 sends "0" to Switch_Control and any other action sends "1"; for
                    // example, action 2 sends "1". The toast follows the same split between
                    // scene_close and scene_open.
                    Disposable subscribe = FunctionModel.updateGroupProperty(bean, "Switch_Control", action == 0 ? "0" : "1")
                            .doOnSubscribe(new Consumer<Disposable>() {
                                @Override
                                public void accept(Disposable disposable) throws Exception {
                                    isControlleling = true;
                                }
                            }).doFinally(new Action() {
                                @Override
                                public void run() throws Exception {
                                    isControlleling = false;
                                }
                            })
                            .subscribe(new Consumer() {
                                @Override
                                public void accept(Object o) throws Exception {
                                    showToast(String.format(getString(R.string.success_operate), getString(action == 0 ? R.string.scene_close : R.string.scene_open)));
                                }
                            }, new ErrorConsumer(FamilyHomeFragment.this));
                    addDisposable(subscribe);
                }
            }

        };
        mzBannerView.setAdapter(new BGABanner.Adapter<View, Object>() {

            @Override
            public void fillBannerItem(BGABanner banner, View itemView, @Nullable Object model, int position) {
                TextView nameTv = itemView.findViewById(R.id.group_name_tv);
                View edit = itemView.findViewById(R.id.edit);
                TextView controlTv = itemView.findViewById(R.id.control_tv);
                ImageView controlIv = itemView.findViewById(R.id.control_iv);
                ImageView smartItemIv = itemView.findViewById(R.id.smart_item_iv);
                SceneBean bean = (SceneBean) model;
                nameTv.setText(bean.getShowName());
                edit.setTag(bean.getGroupResultBean().getKey());
                edit.setOnClickListener(OnEditClickListener);
                smartItemIv.setTag(model);
                smartItemIv.setOnClickListener(onClickListener);
                int res = R.drawable.scene_01;
                // An image name other than scene1 to scene4 keeps the scene_01 default.
                switch (bean.getGroupImage()) {
                    case "scene1":
                        res = R.drawable.scene_01;
                        break;
                    case "scene2":
                        res = R.drawable.scene_02;
                        break;
                    case "scene3":
                        res = R.drawable.scene_03;
                        break;
                    case "scene4":
                        res = R.drawable.scene_04;
                        break;
                }
                smartItemIv.setImageResource(res);
                // The label and icon follow the same action rule as the command: 0 shows power-off
                // and any other value shows power-on.
                if (bean.getAction() == 0) {
                    controlTv.setText(R.string.PowerOff_Group);
                    controlIv.setImageResource(R.drawable.ic_onekey_item_off);
                } else {
                    controlTv.setText(R.string.PowerOn_Group);
                    controlIv.setImageResource(R.drawable.ic_onekey_item_on);

                }
            }
        });

        mzBannerView.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // The banner's scroll state feeds page1Released.
                page1Released = state == ViewPager.SCROLL_STATE_IDLE;
                handleSrl();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // The tab pager's scroll state feeds page2Released.
                page2Released = state == ViewPager.SCROLL_STATE_IDLE;
                handleSrl();
            }
        });
        mViewPager.setAdapter(mFragmentStatePagerAdapter);

    }

    /**
     * Opens the scene editor for one group. A RESULT_OK reply makes onActivityResult post a data
     * reload.
     */
    private void handleJumpEdit(int groupKey) {
        Intent intent = new Intent(getActivity(), SceneEditActivity.class);
        intent.putExtra("groupKey", groupKey);
        startActivityForResult(intent, REQUEST_CODE_SCENE_EDIT);
    }

    private UpdatableFragmentPagerAdapter mFragmentStatePagerAdapter;

    /**
     * onActivityResult handles REQUEST_CODE_UPDATE_HOME_NAME on its own path. For every other
     * request code, RESULT_OK posts a reload, and REQUEST_CODE_ADD_DEVICE also reads the new
     * device's extras.
     */
    private final int REQUEST_CODE_SCENE_EDIT = 0x10;
    private final int REQUEST_CODE_ROOM_EDIT = 0x11;
    private final int REQUEST_CODE_ADD_DEVICE = 0x12;
    private final int REQUEST_CODE_UPDATE_HOME_NAME = 0x13;

    @Override
    protected void initDefault() {
        // The pager adapter reads straight from mFragments. Any change to that list must be
        // followed by notifyDataSetChanged, as initNormalGroupShow and noDeviceView do.
        mFragmentStatePagerAdapter = new UpdatableFragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return mFragments.get(position).getGroupName();
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                GroupListItemFragment fragment = (GroupListItemFragment) object;
                if (!mFragments.contains(fragment)) {
                    return POSITION_NONE;
                } else {
                    return mFragments.indexOf(fragment);
                }

            }

            @Override
            public long getItemId(int position) {
                // The id comes from the fragment instance rather than its position, so a tab keeps
                // its id when reordering moves it.
                return mFragments.get(position).hashCode();
            }
        };
        commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Takes its count from the pager adapter, so tabs and pages agree once both are
                // notified.
                return mFragmentStatePagerAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = new SimplePagerTitleView(context) {
                    @Override
                    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                        super.onSizeChanged(w, h, oldw, oldh);
                        // Reads CommonNavigator's private mScrollView field by reflection and
                        // turns off its overscroll effect. Any exception from the lookup or the
                        // cast is caught and printed, and the default overscroll stays.
                        try {
                            Field mScrollView = commonNavigator.getClass().getDeclaredField("mScrollView");
                            mScrollView.setAccessible(true);
                            HorizontalScrollView object = (HorizontalScrollView) mScrollView.get(commonNavigator);
                            object.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSelected(int index, int totalCount) {
                        super.onSelected(index, totalCount);
                        // The selected tab is shown by fake bold on top of the selected color, and
                        // deselecting clears the bold.
                        getPaint().setFakeBoldText(true);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        super.onDeselected(index, totalCount);
                        getPaint().setFakeBoldText(false);
                    }
                };
                titleView.setTextSize(14);
                // The filter is set before setText, so a group name longer than 20 characters is
                // cut to its first 20.
                titleView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                titleView.setText(mFragmentStatePagerAdapter.getPageTitle(index));
                // Both colors are parsed from strings in the app config. Color.parseColor throws
                // IllegalArgumentException for a string it cannot parse.
                titleView.setNormalColor(Color.parseColor(LarkConfigManager.larkAppConfig.getTabBar().getColor()));
                titleView.setSelectedColor(Color.parseColor(LarkConfigManager.larkAppConfig.getTabBar().getSelectedColor()));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is final and captured, so each tab title selects its own page.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {

                // Returns no indicator, so the selected tab is marked only by its color and bold
                // text.
                return null;
            }
        });
    }

    /**
     * When true, loadWeatherInfo asks for location permission through RxPermissions. A denial sets
     * it to false, and after that the chain goes straight to the location request. A tap on the
     * weather guide sets it back to true.
     */
    private boolean enableRequestPermission = true;
    /**
     * Only handleWeatherInfoClick sets this to true. Only then may startLoadWeatherInfo show the
     * permission or GPS dialogs.
     */
    private boolean openGPSAlertDialog = false;

    /**
     * Rebuilds the tabs. Tab 0 lists device groups, newest update first, followed by single
     * devices. After it comes one tab per normal group, in list order. Fragments already present
     * are matched by group key and reused. New groups get new fragments, and tabs whose group is
     * gone are removed. The list is then sorted by index and the adapter, navigator and every
     * fragment are refreshed.
     */
    private void initNormalGroupShow() {
        List<BaseGroupBean> normalGroups = MainActivity.getNormalGroups();
        Log.d(TAG, "initNormalGroupShow: " + normalGroups.size());
        allDevicesAndDeviceGroups = new ArrayList<>();
        for (DeviceGroupBean group : MainActivity.getDeviceGroups()) {
            allDevicesAndDeviceGroups.add(new DeviceGroupCardItemBean(group));
        }

        // Sorts by update time, largest first; for example, times 100 and 300 put 300 first. The
        // cast is valid because only DeviceGroupCardItemBean entries are in the list at this
        // point. Single devices are added after the sort, so they stay unsorted at the end.
        Collections.sort(allDevicesAndDeviceGroups, new Comparator<AbstractCardItemBean>() {

            @Override
            public int compare(AbstractCardItemBean o1, AbstractCardItemBean o2) {
                return Long.compare(((DeviceGroupCardItemBean) o2).getDeviceGroupBean().getUpdateTime(),
                        ((DeviceGroupCardItemBean) o1).getDeviceGroupBean().getUpdateTime());
            }

        });

        for (LarkDevice device : MainActivity.getAllDevices()) {
            allDevicesAndDeviceGroups.add(new NormalDeviceCardItemBean(device));
        }

        // Integer.MIN_VALUE is the key that marks the all-devices tab. It is created on the first
        // call and updated in place after that.
        if (mFragments.size() == 0) {
            GroupListItemFragment fragment = new GroupListItemFragment();
            fragment.updateData(getString(R.string.all_devices), allDevicesAndDeviceGroups);
            fragment.setIndex(0);
            fragment.setKey(Integer.MIN_VALUE);
            mFragments.add(fragment);
        } else {
            mFragments.get(0).updateData(getString(R.string.all_devices), allDevicesAndDeviceGroups);
        }
        // Group i gets index i + 1, so every group tab sorts after tab 0.
        for (int i = 0; i < normalGroups.size(); i++) {
            BaseGroupBean group = normalGroups.get(i);

            boolean updated = false;
            for (int j = 0; j < mFragments.size(); j++) {
                GroupListItemFragment fragment = mFragments.get(j);
                if (group.getGroupResultBean().getKey() == fragment.getKey()) {
                    List<LarkDevice> devices = new ArrayList<>();
                    // Turns the group's device entries into LarkDevice objects by matching dsn. An
                    // entry with no matching device is skipped.
                    for (AylaGroup.Device device : group.getGroupResultBean().getDevices()) {
                        for (LarkDevice larkDevice : MainActivity.getAllDevices()) {
                            if (larkDevice.getDsn().equals(device.getDsn())) {
                                devices.add(larkDevice);
                            }
                        }
                    }
                    // The index is refreshed on reused fragments too, so a group that moved in the
                    // list moves its tab.
                    fragment.setIndex(i + 1);
                    List<AbstractCardItemBean> abstractCardItemBeans = new ArrayList<>();
                    for (LarkDevice device : devices) {
                        abstractCardItemBeans.add(new NormalDeviceCardItemBean(device));
                    }
                    fragment.updateData(group.getShowName(), abstractCardItemBeans);
                    updated = true;
                    break;
                }
            }

            // No fragment had this group's key, so a new tab is built the same way.
            if (!updated) {
                List<LarkDevice> devices = new ArrayList<>();
                for (AylaGroup.Device device : group.getGroupResultBean().getDevices()) {
                    for (LarkDevice larkDevice : MainActivity.getAllDevices()) {
                        if (larkDevice.getDsn().equals(device.getDsn())) {
                            devices.add(larkDevice);
                        }
                    }
                }
                Log.d(TAG, "initRoomList: " + group.getGroupResultBean().getName());
                GroupListItemFragment f = new GroupListItemFragment();
                List<AbstractCardItemBean> abstractCardItemBeans = new ArrayList<>();
                for (LarkDevice device : devices) {
                    abstractCardItemBeans.add(new NormalDeviceCardItemBean(device));
                }
                f.updateData(group.getShowName(), abstractCardItemBeans);
                f.setIndex(i + 1);
                f.setKey(group.getGroupResultBean().getKey());
                mFragments.add(f);
            }
        }
        // Keys are collected first and removed in a second pass, so the list is not changed while
        // the loop walks it by index. The MIN_VALUE tab is never collected.
        List<Integer> needToRemovedKey = new ArrayList<>();
        for (int i = 0; i < mFragments.size(); i++) {
            GroupListItemFragment existedFragments = mFragments.get(i);
            boolean needToRemove = true;
            if (existedFragments.getKey() != Integer.MIN_VALUE) {
                for (BaseGroupBean group : normalGroups) {
                    if (existedFragments.getKey() == group.getGroupResultBean().getKey()) {
                        needToRemove = false;
                        break;
                    }
                }
                if (needToRemove) {
                    needToRemovedKey.add(existedFragments.getKey());
                }
            }
        }
        for (Integer i : needToRemovedKey) {
            for (int j = 0; j < mFragments.size(); j++) {
                GroupListItemFragment fragment = mFragments.get(j);

                if (fragment.getKey() == i) {
                    mFragments.remove(fragment);
                    break;
                }
            }
        }
        // Sorts by index ascending, which puts tab 0 first and the groups in their list order.
        Collections.sort(mFragments, new Comparator<GroupListItemFragment>() {
            @Override
            public int compare(GroupListItemFragment o1, GroupListItemFragment o2) {
                return o1.getIndex() - o2.getIndex();
            }
        });
        mFragmentStatePagerAdapter.notifyDataSetChanged();
        // The navigator is notified after the adapter, so it rebuilds its titles from the new
        // count.
        commonNavigator.notifyDataSetChanged();
        for (GroupListItemFragment fragment : mFragments) {
            fragment.notifyRefresh();
        }
    }

    private List<AbstractCardItemBean> allDevicesAndDeviceGroups;

    /**
     * The single list of tab fragments, shared by the pager adapter, the navigator and the event
     * handlers.
     */
    private List<GroupListItemFragment> mFragments = new ArrayList<>();

    private void initSceneGroupShow() {
        List<SceneBean> sceneGroups = MainActivity.getSceneGroups();
        // The current page is saved so it can be restored after setData resets the banner.
        int currentSelectedItem = mzBannerView.getCurrentItem();
        mzBannerView.setAutoPlayAble(true);
        // Integer.MAX_VALUE milliseconds is about 24.8 days, so in practice the banner does not
        // advance on its own.
        mzBannerView.setAutoPlayInterval(Integer.MAX_VALUE);
        // A copy: dataLoadSuccess refills the shared list in place, and the banner must keep the
        // models its pages were made from until it is given the new ones here.
        mzBannerView.setData(R.layout.item_onekey, new ArrayList<>(sceneGroups), null);
        mzBannerView.setPageTransformer(new ZoomOutSlideTransformer());
        try {
            // Reaches the banner's private inner pager by reflection and gives it 20dp margins on
            // the left and right. The page restore is inside the same try, so if the reflection
            // fails the margins are not set and the page is not restored.
            Field field = mzBannerView.getClass().getDeclaredField("mViewPager");
            field.setAccessible(true);
            BGAViewPager mViewPager = (BGAViewPager) field.get(mzBannerView);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mViewPager.getLayoutParams();
            layoutParams.setMargins(SizeUtils.dp2px(20), 0, SizeUtils.dp2px(20), 0);
            // The saved page is restored only if it still exists. For example, a saved page 3 with
            // only 2 scenes left stays on the page setData chose.
            if (currentSelectedItem >= 0 && currentSelectedItem < sceneGroups.size()) {
                mzBannerView.setCurrentItem(currentSelectedItem);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the first entry of the weather list. The icon is looked up by name: condition code c
     * maps to mipmap "icon_weather_c", and getIdentifier returns 0 when no such resource exists.
     */
    private void initWeatherShow(NormalWeatherBean bean) {
        mWeatheaBean = bean;
        View weatherLayout = getView().findViewById(R.id.ll_weather_info);
        TextView addressTv = weatherLayout.findViewById(R.id.tv_weather_city);
        TextView weatherTypeTv = weatherLayout.findViewById(R.id.tv_weather_type);
        TextView weatherTempTv = weatherLayout.findViewById(R.id.tv_weather_temp);
        TextView weatherHumTv = weatherLayout.findViewById(R.id.tv_weather_humidity);
        TextView weatherWindTv = weatherLayout.findViewById(R.id.tv_weather_wind);
        ImageView weatherIv = getView().findViewById(R.id.weather_icon_big);
        NormalWeatherBean.HeWeather6Bean heWeather6Bean = bean.getHeWeather6().get(0);
        addressTv.setText(heWeather6Bean.getBasic().getLocation());
        NormalWeatherBean.HeWeather6Bean.NowBean now = heWeather6Bean.getNow();
        weatherTypeTv.setText(now.getCond_txt());
        weatherTempTv.setText(String.format("%s℃", now.getTmp()));
        // "%%" writes a literal percent sign after the humidity value; for example, a value of 60
        // shows as the label followed by "60%".
        weatherHumTv.setText(String.format("%s %s%%", getString(R.string.humidity), now.getHum()));
        weatherWindTv.setText(String.format("%s %s", getString(R.string.winddirection), now.getWind_sc()));
        int imgId = getResources().getIdentifier(String.format("icon_weather_%s", now.getCond_code()), "mipmap", getContext().getPackageName());
        weatherIv.setImageResource(imgId);
    }

    private void initTimeShow() {
        TextView timeMonthTv = getView().findViewById(R.id.home_day_tv);
        TextView timeWeekTv = getView().findViewById(R.id.time_week);
        TextView timeDateTv = getView().findViewById(R.id.time_data);
        // Formatting gives three fields separated by spaces: day, month/year, and hour. split(" ")
        // puts them at indexes 0, 1 and 2; for example, an hour field of "14" parses to 14.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MM/yyyy HH");
        Date date = new Date();
        String[] split = sdf.format(date).split(" ");
        timeMonthTv.setText(split[0]);
        timeDateTv.setText(split[1]);
        TextView greetingTv = getView().findViewById(R.id.home_hello_tv);
        String hourStr = split[2];
        int hour = Integer.parseInt(hourStr);
        // Greeting by hour: 5 to 8 gives Goodmorning, 9 to 10 Goodmorning_middle, 11 to 12
        // GoodAfternoon, 13 to 18 GoodAfternoon_after, and 19 to 4 GoodEvening. For example, 14
        // falls in the GoodAfternoon_after range.
        String welcomeStr = String.format("%s", (hour >= 5 && hour < 19) ? (hour < 9) ? getString(R.string.Goodmorning) :
                (hour < 11) ? getString(R.string.Goodmorning_middle) :
                        (hour < 13) ? getString(R.string.GoodAfternoon) :
                                getString(R.string.GoodAfternoon_after) : getString(R.string.GoodEvening));
        greetingTv.setText(welcomeStr);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        String weekStr = null;

        // Calendar numbers the days 1 for Sunday up to 7 for Saturday, which is the order of these
        // cases.
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case 1:
                weekStr = getString(R.string.Sunday);
                break;
            case 2:
                weekStr = getString(R.string.Monday);
                break;
            case 3:
                weekStr = getString(R.string.Tuesday);
                break;
            case 4:
                weekStr = getString(R.string.Wednesday);
                break;
            case 5:
                weekStr = getString(R.string.Thursday);
                break;
            case 6:
                weekStr = getString(R.string.Friday);
                break;
            case 7:
                weekStr = getString(R.string.Saturday);
                break;

        }
        timeWeekTv.setText(weekStr);
    }


    @Override
    protected View generateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_famiry_home, container, false);
    }

    @OnClick(R.id.room_create) void roomCreate() {
        // Opens the group list. A RESULT_OK reply posts a data reload through onActivityResult.
        startActivityForResult(new Intent(getContext(), NormalGroupListActivity.class), REQUEST_CODE_ROOM_EDIT);
    }

    /**
     * 设置天气定位提示是否显示
     *
     * @param visible
     */
    private void setWeatherGuideVisible(boolean visible) {
        View rootView = getView();
        if (null != rootView) {
            rootView.findViewById(R.id.ll_weather_guide).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置天气信息是否显示
     *
     * @param visible
     */
    private void setWeatherInfoVisible(boolean visible) {
        View rootView = getView();
        if (null != rootView) {
            rootView.findViewById(R.id.ll_weather_info).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * show weather loading
     */
    private void showWeatherGuideLoading() {
        View rootView = getView();
        if (null != rootView) {
            rootView.findViewById(R.id.tv_weather_loading).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tv_weather_guide).setVisibility(View.GONE);
            ProgressBar progressBar = rootView.findViewById(R.id.pb_weather_loading);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
        }
    }

    /**
     * hidden weather loading
     */
    private void hideWeatherGuideLoading() {
        View rootView = getView();
        if (null != rootView) {
            rootView.findViewById(R.id.tv_weather_loading).setVisibility(View.GONE);
            rootView.findViewById(R.id.tv_weather_guide).setVisibility(View.VISIBLE);
            ProgressBar progressBar = rootView.findViewById(R.id.pb_weather_loading);
            progressBar.setVisibility(View.GONE);
            progressBar.setIndeterminate(false);
        }
    }

    /**
     * reset to default status
     */
    private void resetWeatherDefault() {
        // Uses the city text to tell whether weather has ever been shown. If it is empty, the
        // guide is shown; otherwise the last weather stays visible. The loading state is hidden in
        // both cases.
        TextView weatherCity = getView().findViewById(R.id.tv_weather_city);
        if (weatherCity.getText().length() == 0) {
            setWeatherGuideVisible(true);
            setWeatherInfoVisible(false);
            hideWeatherGuideLoading();
        } else {
            setWeatherGuideVisible(false);
            setWeatherInfoVisible(true);
            hideWeatherGuideLoading();
        }
    }

    @OnClick(R.id.ll_weather_guide)
    void handleWeatherInfoClick() {
        // A tap asks for permission again and allows the dialogs for this attempt.
        enableRequestPermission = true;
        openGPSAlertDialog = true;
        startLoadWeatherInfo();
    }

    // Wrap in a 2-hour refresh cycle
    private void startLoadWeatherInfo() {
        resetWeatherDefault();
        // 7200000 ms is two hours. For example, a call one hour after the last success returns at
        // this point without loading anything.
        boolean needToRefreshWeather = lastWeatherRefreshTime == 0 || (System.currentTimeMillis() - lastWeatherRefreshTime) >= 7200000;
        if (!needToRefreshWeather) {
            return;
        }
        if (openGPSAlertDialog) {
            // shouldShowRequestPermissionRationale returns false both before any request and after
            // the user has asked not to be asked again. Either way this branch opens the settings
            // dialog rather than requesting. When it returns true, the chain in loadWeatherInfo
            // makes the request instead.
            if (!PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION) && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ask4Permission();
                return;
            }
            // With GPS off, the user is sent to the GPS settings dialog and no load is started.
            if (!LocationUtil.isGpsEnabled(getContext())) {
                ask4GPS();
                return;
            }
        }
        loadWeatherInfo();

    }

    /**
     * OK opens this app's details page in system settings and Cancel only closes the dialog. No
     * load follows either way, so the next startLoadWeatherInfo checks again.
     */
    private void ask4Permission() {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.permissions_required)
                .setMessage(R.string.ask_for_gps_weather)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PermissionUtils.launchAppDetailsSettings();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    private void ask4GPS() {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.permissions_required)
                .setMessage(R.string.ask_for_gps_weather)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LocationUtil.openGpsSettings(getContext());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    private void loadWeatherInfo() {
        Log.d(TAG, "loadWeatherInfo: ");
        if (loadWeatherInfoSubscribe != null) {
            loadWeatherInfoSubscribe.dispose();
            loadWeatherInfoSubscribe = null;
        }
        // A one-element array so the anonymous subscriber can store the location holder. doFinally
        // then stops location updates whatever the outcome.
        final LocationUtil.Holder[] holders = {null};
        // Emits whether permission was granted, or true at once when asking is turned off.
        loadWeatherInfoSubscribe = (enableRequestPermission ? new RxPermissions(FamilyHomeFragment.this).request(Manifest.permission.ACCESS_FINE_LOCATION) : Observable.just(true))
                .flatMap(aBoolean -> {
                    if (aBoolean) {
                        // Each callback checks isDisposed, so a result that arrives after the
                        // chain was disposed is dropped. subscribeOn puts the getLocation call on
                        // the main thread.
                        return SelfObservable.create(new SelfObservableOnSubscribe<String>() {
                            @SuppressLint("MissingPermission")
                            @Override
                            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                                holders[0] = LocationUtil.getLocation(getContext(), new LocationUtil.LocationCallback() {
                                    @Override
                                    public void onSuccess(double latitude, double longitude) {
                                        if (!emitter.isDisposed()) {
                                            // Emits one "latitude,longitude" string, for example
                                            // "12.5,45.25", which is used as the location for the
                                            // weather request.
                                            emitter.onNext(latitude + "," + longitude);
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onFailed(String msg) {
                                        if (!emitter.isDisposed()) {
                                            emitter.onError(new Throwable(msg));
                                        }
                                    }
                                });
                            }
                        }).subscribeOn(AndroidSchedulers.mainThread());
                    } else {
                        // After a denial, later loads skip asking. The error ends in
                        // resetWeatherDefault.
                        enableRequestPermission = false;
                        return Observable.error(new Throwable(getString(R.string.location_permission_denied)));
                    }

                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (holders[0] != null) {
                            holders[0].stop();
                        }
                    }
                })
                .flatMap(new Function<String, Observable<NormalWeatherBean>>() {
                    @Override
                    public Observable<NormalWeatherBean> apply(String location) throws Exception {
                        // language code for the weather request, English by default
                        String param = "en";
                        // Language codes 1 to 6 map to the weather language codes below, and any
                        // other value stays "en"; for example, 0 or 7 gives "en".
                        switch (Controller.getCurrentLanguage()) {
                            case 1:
                                param = "zh";
                                break;
                            case 2:
                                param = "hk";
                                break;
                            case 3:
                                param = "es";
                                break;
                            case 4:
                                param = "it";
                                break;
                            case 5:
                                param = "de";
                                break;
                            case 6:
                                param = "fr";
                                break;
                        }
                        // The weather request runs on the io scheduler.
                        return LarkWeatherManager.requsetWeatherNow(location, param, BuildConfig.kHeAppKey).subscribeOn(Schedulers.io());
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Shows the loading state as soon as the chain is subscribed, before the
                        // permission request.
                        showWeatherGuideLoading();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<NormalWeatherBean>() {
                    @Override
                    public void accept(NormalWeatherBean weatherBean) {
                        Log.d(TAG, "loadWeatherInfo success " + weatherBean.toString());
                        setWeatherGuideVisible(false);
                        setWeatherInfoVisible(true);
                        hideWeatherGuideLoading();
                        initWeatherShow(weatherBean);
                        // Set only here, so the two-hour limit counts from the last success.
                        lastWeatherRefreshTime = System.currentTimeMillis();
                    }
                }, new DefaultErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d(TAG, "loadWeatherInfo failed: " + throwable.getMessage());
                        // lastWeatherRefreshTime is left unchanged, so the next
                        // startLoadWeatherInfo tries again.
                        resetWeatherDefault();
                    }
                });
        // Also kept in loadWeatherInfoSubscribe, so the next call can dispose it.
        addDisposable(loadWeatherInfoSubscribe);
    }

    private void hasDeviceView() {
        bgImageView.setVisibility(View.GONE);
        sceneLayout.setVisibility(View.VISIBLE);
        tablayoutLinearLayout.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the tab fragments, so the next initNormalGroupShow builds tab 0 again. Refresh is
     * turned on directly so the empty screen can still be pulled.
     */
    private void noDeviceView() {
        bgImageView.setVisibility(View.VISIBLE);
        sceneLayout.setVisibility(View.GONE);
        tablayoutLinearLayout.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
        mSwipeRefreshLayout.setEnableRefresh(true);
        mFragments.clear();
        mFragmentStatePagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The home-name editor replies with "newName", which is shown as it is.
        if (requestCode==REQUEST_CODE_UPDATE_HOME_NAME){
            if (resultCode==Activity.RESULT_OK){
                String newName = data.getStringExtra("newName");
                tvAppName.setText(newName);
            }
        }else {
            if (resultCode == Activity.RESULT_OK) {
                EventBus.getDefault().post("REQUESTED_LOAD_DATA");
                // After a device is added, the dialog runs only when both "dsn" and "pid" are
                // non-empty. It is passed a map with that dsn and mode "1".
                if (requestCode == REQUEST_CODE_ADD_DEVICE) {
                    String dsn = data.getStringExtra("dsn");
                    String profileName = data.getStringExtra("pid");
                    if (!TextUtils.isEmpty(dsn) && !TextUtils.isEmpty(profileName)) {
                        Map<String, String> mPropsParamMap = new HashMap<>();
                        mPropsParamMap.put("dsn", dsn);
                        mPropsParamMap.put("mode", "1");
                        new DownloaH5ZipDialog((BaseActivity) getActivity(), profileName, dsn, mPropsParamMap).handleJumpLogic();
                    }
                }
            }
        }
    }

    @OnClick(R.id.device_add) public void addDevice() {
        startActivityForResult(new Intent(getActivity(), DeviceCategoryListActivity.class), REQUEST_CODE_ADD_DEVICE);
    }

    /**
     * True while a scene command is in flight; see the banner click listener in refreshUI.
     */
    private boolean isControlleling;

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRawDataReceived(String event) {
        switch (event) {
            case "RawDataReceived":
                // With no devices the empty view is shown. Otherwise the tabs are shown and
                // rebuilt. The scene banner is refilled in both cases.
                if (MainActivity.getAllDevices().size() == 0) {
                    noDeviceView();
                } else {
                    hasDeviceView();
                    initNormalGroupShow();
                }
                initSceneGroupShow();
                break;
            case "RawDataLoadFinished":
                // Ends the pull-to-refresh that onRefresh started.
                mSwipeRefreshLayout.finishRefreshing();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceChanged(Events.deviceChanged event) {
        // Refreshes every tab, so device state changes appear in all lists, including tab 0.
        for (GroupListItemFragment fragment : mFragments) {
            Log.d(TAG, "onDeviceChanged: " + fragment);
            fragment.notifyRefresh();
        }
    }

    @OnClick(R.id.message_center) public void messageCenter() {
        startActivity(new Intent(getActivity(), MessageListActivity.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMsgNewShow(Events.MsgCenterNewArrived event) {
        if (Controller.isMsgHasNew()) {
            notifyImageView.setImageResource(R.drawable.ic_notify_new);
        } else {
            notifyImageView.setImageResource(R.drawable.ic_notify);
        }
    }
}
