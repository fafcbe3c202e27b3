/*
 * Hosts the main tabbed screen and keeps device, group and rule data in static lists that other
 * screens read through the static getters. On start it asks the presenter to load data. The
 * presenter calls back dataLoadSuccess, which replaces every list, and then dataLoadFinish, which
 * sets the flag that stops onStart from loading again and posts sticky string events. Device
 * callbacks from LarkDeviceManager update cached devices in place, or trigger a full reload when
 * the device list changes. refreshUI links the bottom bar and the ViewPager so each follows the
 * other, then asks the presenter for pages, which arrive through addPage. onDestroy empties every
 * static list and stops device listening.
 */
package com.dravitra.larkapp.refactor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import cn.jpush.android.api.JPushInterface;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaRule;
import com.aylanetworks.aylasdk.change.Change;
import com.aylanetworks.aylasdk.change.ListChange;
import com.aylanetworks.aylasdk.error.AylaError;
import com.blankj.utilcode.util.NotificationUtils;
import com.peltebex.larkcore.product.LarkProductManager;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.IMainView;
import com.dravitra.larkapp.MainPresenter;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.Events;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.famiry.beans.SceneBean;
import com.dravitra.larkapp.famiry.home.FamilyHomeFragment;
import com.dravitra.larkapp.famiry.home.MessageListActivity;
import com.dravitra.larkapp.me.refactor.MineFragment;
import com.dravitra.larkapp.refactor.beans.BaseGroupBean;
import com.dravitra.larkapp.refactor.beans.DeviceGroupBean;
import com.dravitra.larkapp.refactor.beans.SmartListBean;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.smart.SmartFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity<MainPresenter> implements IMainView {

    @BindView(R.id.bottom_navigation)
    BottomNavigationBar mBottomNavigationBar;
    @BindView(R.id.content_frame)
    ViewPager mViewPager;

    private boolean dataLoadFinished = false;

    /**
     * Shared by every caller in the process. The list is replaced as a whole by dataLoadSuccess
     * and emptied in onDestroy, so the getters return empty results before the first load and
     * after the activity is destroyed.
     */
    private final static ArrayList<LarkDevice> allDevices = new ArrayList<>();

    private final static List<SceneBean> sceneGroups = new ArrayList<>();
    private final static List<BaseGroupBean> normalGroups = new ArrayList<>();
    private final static List<SmartListBean> smartGroups = new ArrayList<>();
    private final static List<DeviceGroupBean> deviceGroups = new ArrayList<>();

    private final static List<AylaRule> ruleEngineBeans = new ArrayList<>();

    /**
     * Returns the backing list itself, not a copy, so callers see later replacements and any
     * change they make writes into the shared cache.
     */
    public synchronized static List<SceneBean> getSceneGroups() {
        return sceneGroups;
    }

    /**
     * Copies the list so callers can iterate it while dataLoadSuccess replaces the contents; the
     * group objects inside are still the shared ones.
     */
    public synchronized static List<BaseGroupBean> getNormalGroups() {
        return new ArrayList<>(normalGroups);
    }

    /**
     * Searches normal, scene, smart and device groups in that order and returns the first group
     * whose key matches. If two lists hold the same key, the earlier list wins. Returns null when
     * no group has the key.
     */
    public synchronized static BaseGroupBean getGroup(int groupKey) {
        for (BaseGroupBean mBaseGroupBean : normalGroups) {
            if (mBaseGroupBean.getGroupResultBean().getKey() == groupKey)
                return mBaseGroupBean;
        }

        for (BaseGroupBean mBaseGroupBean : sceneGroups) {
            if (mBaseGroupBean.getGroupResultBean().getKey() == groupKey)
                return mBaseGroupBean;
        }

        for (BaseGroupBean mBaseGroupBean : smartGroups) {
            if (mBaseGroupBean.getGroupResultBean().getKey() == groupKey)
                return mBaseGroupBean;
        }

        for (BaseGroupBean mBaseGroupBean : deviceGroups) {
            if (mBaseGroupBean.getGroupResultBean().getKey() == groupKey)
                return mBaseGroupBean;
        }

        return null;
    }

    public synchronized static List<SmartListBean> getSmartGroups() {
        return new ArrayList<>(smartGroups);
    }

    public synchronized static List<DeviceGroupBean> getDeviceGroups() {
        return new ArrayList<>(deviceGroups);
    }

    public static List<AylaRule> getRuleEngineBeans() {
        return new ArrayList<>(ruleEngineBeans);
    }

    public synchronized static ArrayList<LarkDevice> getAllDevices() {
        return new ArrayList<>(allDevices);
    }


    /**
     * Linear scan by DSN that returns the first match, or null when no cached device has that DSN.
     */
    public synchronized static LarkDevice getDevice(String dsn) {
        for (LarkDevice device : allDevices) {
            if (device.getDsn().equals(dsn))
                return device;
        }
        return null;
    }

    /**
     * Routes the group by runtime type: SceneBean is checked before SmartListBean, any other
     * non-null group goes to normal groups, and null is ignored. Device groups never receive
     * anything here; only dataLoadSuccess fills them.
     */
    public synchronized static void addGroup(BaseGroupBean group) {

        if (group instanceof SceneBean) {
            SceneBean sceneBean = (SceneBean) group;
            sceneGroups.add(sceneBean);
        } else if (group instanceof SmartListBean) {
            SmartListBean smartListBean = (SmartListBean) group;
            smartGroups.add(smartListBean);
        } else if (group != null) {
            normalGroups.add(group);
        }
    }

    /**
     * Applies a pushed device change to every cached LarkDevice with the same DSN, changing it in
     * place so screens that already hold those objects see the new state.
     */
    private void updateLarkDevice(AylaDevice tempDevice) {
        synchronized (allDevices) {
            for (LarkDevice device : allDevices) {
                if (device.getDsn().equals(tempDevice.getDsn())) {
                    device.update(tempDevice);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Push delivery may have been stopped earlier; resuming it here lets notifications arrive
        // while the main screen exists.
        if (JPushInterface.isPushStopped(this)) {
            JPushInterface.resumePush(this);
        }
        // Registration is required for requestedLoadData to receive REQUESTED_LOAD_DATA posts, and
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new Events.SignInSuccessEvent());

        // When the app was opened from a notification, the flag is cleared first so the message
        // list opens only once, and then that screen is started on top.
        if (Controller.isNewNotificationFrom()) {
            Controller.setNewNotificationFrom(false);
            startActivity(new Intent(this, MessageListActivity.class));
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loads only until dataLoadFinish has run once, so returning to the activity later does
        // not reload. Device list changes and REQUESTED_LOAD_DATA events still call loadData
        // directly.
        if (!dataLoadFinished) {
            loadData();
        }
    }

    private void loadData() {
        Log.d(TAG, "loadData: ");
        mPresenter.loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static caches outlive the activity, so they are emptied here; screens that call the
        // getters afterwards get empty lists or null.
        allDevices.clear();

        sceneGroups.clear();
        normalGroups.clear();
        smartGroups.clear();
        deviceGroups.clear();

        ruleEngineBeans.clear();

        EventBus.getDefault().unregister(this);
        LarkDeviceManager.unBindLocalListen();
        LarkDeviceManager.destroyWork();

        // Deletes the push alias with sequence 0 and cancels all shown notifications.
        JPushInterface.deleteAlias(this, 0);
        NotificationUtils.cancelAll();
    }

    @Override
    protected void initDefault() {
        // Binds the listener before beginWork below. A change to a single device updates the cache
        // and is rebroadcast on the event bus; a change to the device list triggers a full reload.
        LarkDeviceManager.bindLocalListen(new LarkDeviceManager.LarkDeviceCallback() {
            @Override
            public void deviceChanged(AylaDevice tempDevice, Change change) {
                updateLarkDevice(tempDevice);
                EventBus.getDefault().post(new Events.deviceChanged(tempDevice));
            }

            @Override
            public void deviceListChanged(ListChange listChange) {
                EventBus.getDefault().post(new Events.deviceChanged(true));
                loadData();
            }

            @Override
            public void deviceError(AylaDevice tempDevice, AylaError error) {

            }

            @Override
            public void deviceLanStateChanged(AylaDevice tempDevice, boolean lanMode, AylaError error) {

            }
        });

        // Starts device work after the listener is bound. The HTML5 update check that follows runs
        // on an IO thread, ignores its result and passes any error to ErrorConsumer.
        LarkDeviceManager.beginWork();
        //加载JS
        addDisposable(LarkProductManager.checkUpdateHTML5(getApplication())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object results) throws Exception {
                    }
                }, new ErrorConsumer(this)));
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        mBottomNavigationBar.setMode(1);
        mBottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);

        // Selected and unselected tab colors come from the tab bar section of the loaded app
        // config.
        mBottomNavigationBar.setActiveColor(LarkConfigManager.larkAppConfig.getTabBar().getSelectedColor());
        mBottomNavigationBar.setInActiveColor(LarkConfigManager.larkAppConfig.getTabBar().getColor());

        //BottomNavigationItem的监听
        mBottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.SimpleOnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // Passing false turns off smooth scrolling, so a tab tap jumps straight to its
                // page.
                mViewPager.setCurrentItem(position, false);
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the bar in step when the user swipes; together with the tab listener, the
                // two views mirror each other.
                mBottomNavigationBar.selectTab(position);
            }
        });
        // Keeps three pages on each side alive so their fragments are not rebuilt on every tab
        // switch. The pages themselves arrive later through addPage, after loadPagers.
        mViewPager.setOffscreenPageLimit(3);
        mPresenter.loadPagers();
    }

    @Override
    public void addPage(List<BottomNavigationItem> bottomNavigationItems, List<String> pagePathList) {
        // Fragments are created on demand for each position from pagePathList; the three built-in
        // keys map to native fragments.
        FragmentStatePagerAdapter mFragmentPagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                String pagePath = pagePathList.get(position);
                switch (pagePath) {
                    case "mine":
                        return new MineFragment();
                    case "smart":
                        return new SmartFragment();
                    case "device":
                        return new FamilyHomeFragment();
                }
                return H5PageFragment.newInstance("file:///android_asset/Html5_Lark_Public/" + pagePath);

            }

            @Override
            public int getCount() {
                // The page count comes from the path list, so bottomNavigationItems must have the
                // same length and order for tabs and pages to line up.
                return pagePathList.size();
            }
        };
        mViewPager.setAdapter(mFragmentPagerAdapter);

        // initialise must run after all items are added; it builds the tabs and selects position
        // 0, which matches the pager's first page.
        for (BottomNavigationItem bottomNavigationItem : bottomNavigationItems) {
            mBottomNavigationBar.addItem(bottomNavigationItem);
        }
        //设置第一个tab
        mBottomNavigationBar.setFirstSelectedPosition(0)
                .initialise();
    }

    @Override
    public void dataLoadSuccess(List<LarkDevice> devices,
                                List<SceneBean> sceneBeans,
                                List<BaseGroupBean> normalBeans,
                                List<SmartListBean> smartBeans,
                                List<DeviceGroupBean> deviceBeans,
                                List<AylaRule> ruleBeans) {

        // Each list is cleared and refilled under its own lock, so updateLarkDevice, which also
        // locks allDevices, never sees that list half-filled, and all of them under the class lock
        // that the static getters take. The lists are replaced one after another.
        synchronized (MainActivity.class) {
        synchronized (allDevices) {
            allDevices.clear();
            allDevices.addAll(devices);
        }

        synchronized (sceneGroups) {
            sceneGroups.clear();
            sceneGroups.addAll(sceneBeans);
        }

        synchronized (normalGroups) {
            normalGroups.clear();
            normalGroups.addAll(normalBeans);
        }

        synchronized (smartGroups) {
            smartGroups.clear();
            smartGroups.addAll(smartBeans);
        }

        synchronized (deviceGroups) {
            deviceGroups.clear();
            deviceGroups.addAll(deviceBeans);
        }

        synchronized (ruleEngineBeans) {
            ruleEngineBeans.clear();
            ruleEngineBeans.addAll(ruleBeans);
        }
        }

        // Posted as a sticky event so subscribers that register later still receive the latest
        // RawDataReceived signal.
        EventBus.getDefault().postSticky("RawDataReceived");
    }

    @Override
    public void dataLoadFinish() {
        // Set before the sticky events so onStart no longer reloads. The second event tells the
        // task service it may start its loop.
        dataLoadFinished = true;
        EventBus.getDefault().postSticky("RawDataLoadFinished");
        EventBus.getDefault().postSticky("NotifyTaskService:you can start looper!");
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so the activity and
        // its static caches stay alive.
        moveTaskToBack(false);
    }

    /**
     * Main-thread subscriber for any posted String. Only REQUESTED_LOAD_DATA triggers a reload,
     * and it does so even after dataLoadFinished is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestedLoadData(String event) {
        if ("REQUESTED_LOAD_DATA".equals(event)) {
            loadData();
        }
    }
}
