/*
 * Hosts the message center as two swipeable pages, alarms and system messages, each a
 * MessageCenterFragment, with a tab strip above them. onCreate clears shown notifications and may
 * prompt the user to enable notifications. initDefault reads the requested type from the intent,
 * builds the pager adapter and tab navigator, and opens on the matching page. Tab titles come from
 * each fragment's "title" argument, so the order of mFragments decides both tab and page order.
 */
package com.dravitra.larkapp.famiry.home;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.NotificationUtils;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class MessageListActivity extends BaseActivity {

    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    private List<Fragment> mFragments = new ArrayList<>();
    private FragmentPagerAdapter mFragmentPagerAdapter;
    @BindView(R.id.indicator)
    MagicIndicator magicIndicator;
    /**
     * Passed to each fragment as its type; SYSTEM_MSG's value 2 matches the fragment's
     * system-message check.
     */
    private static final int DEVICE_WARNING = 1;
    private static final int SYSTEM_MSG = 2;
    /**
     * Only chooses which page is shown first.
     */
    private int type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the app's shown notifications when the message list opens.
        NotificationUtils.cancelAll();
        checkNotify();
    }

    @Override
    protected void initDefault() {
        // Read before super.initDefault; a missing extra falls back to the alarm page.
        type = getIntent().getIntExtra("type", DEVICE_WARNING);
        super.initDefault();

        // Serves mFragments directly, so the list must be filled before setAdapter, as done below.
        mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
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
                Log.d(TAG, "getPageTitle: " + getItem(position).getArguments().getString("title"));
                // Reads the title stored by MessageCenterFragment.newInstance.
                return getItem(position).getArguments().getString("title");
            }
        };
        // Index 0 is alarms and index 1 is system messages; the final setCurrentItem depends on
        // this order.
        mFragments.add(MessageCenterFragment.newInstance(getString(R.string.alarm_msg), DEVICE_WARNING));
        mFragments.add(MessageCenterFragment.newInstance(getString(R.string.system_msg), SYSTEM_MSG));

        mViewPager.setAdapter(mFragmentPagerAdapter);

        CommonNavigator commonNavigator = new CommonNavigator(MessageListActivity.this);
        // Adjust mode spreads the tabs evenly across the width.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mFragmentPagerAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Bolds the text only while this tab is selected.
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context) {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        super.onSelected(index, totalCount);
                        getPaint().setFakeBoldText(true);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        super.onDeselected(index, totalCount);
                        getPaint().setFakeBoldText(false);
                    }
                };
                simplePagerTitleView.setTextSize(16);
                // Titles longer than 20 characters are cut off.
                simplePagerTitleView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                simplePagerTitleView.setText(mFragmentPagerAdapter.getPageTitle(index));
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(MessageListActivity.this, R.color.color_666666));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(MessageListActivity.this, R.color.color_333333));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Returning null draws no indicator line under the tabs.
                return null;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Forwards pager scroll and selection to the tab strip, while tab clicks move the pager
        // through setCurrentItem above.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
        // SYSTEM_MSG opens page 1; any other type opens page 0.
        mViewPager.setCurrentItem(type == SYSTEM_MSG ? 1 : 0);
    }

    /**
     * JPush reports 0 when the app's notifications are off. The dialog's right button opens the
     * notification settings, and its left button does nothing here.
     */
    private void checkNotify() {
        if (JPushInterface.isNotificationEnabled(this) == 0) {
            new CustomDialog.Builder(this).setTitleStr(getString(R.string.display_notification))
                    .setBodysStr(getString(R.string.display_notification_body))
                    .setLeftbtnStr(getString(R.string.cancel))
                    .setRightbtnStr(getString(R.string.go_to))
                    .setOnClickListener(new CustomDialog.DialogOnItemClickListener() {
                        @Override
                        public void rightClick() {
                            JPushInterface.goToAppNotificationSettings(MessageListActivity.this);
                        }

                        @Override
                        public void leftClick() {

                        }
                    }).create().show();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_msg_list;
    }
}
