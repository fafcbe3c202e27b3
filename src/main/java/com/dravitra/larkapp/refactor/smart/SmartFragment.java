/*
 * Hosts two pages, OneKeyFragment and RuleEngineFragment, in a ViewPager with a tab strip, and
 * shares one pull-to-refresh layout between them. Pulling down, or an OK result for request code
 * 16, posts the string "REQUESTED_LOAD_DATA" on the default EventBus. The refresh spinner stops
 * when a "RawDataLoadFinished" string event arrives. The app-bar right icon opens a sheet whose
 * choice goes to the matching page's handleAddInstance. The fragment stays registered on the bus
 * from onActivityCreated until onDestroyView.
 */
package com.dravitra.larkapp.refactor.smart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.OtherUtils;
import com.dravitra.larkapp.refactor.beans.SmartListBean;
import com.dravitra.larkapp.refactor.smart.edit.BgSelectActivity;
import com.dravitra.larkapp.refactor.widget.BaseFragment;
import com.dravitra.larkapp.refactor.widget.CustomSheet;
import com.dravitra.larkapp.widget.RefreshView;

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

public class SmartFragment extends BaseFragment {

    @BindView(R.id.content_root)
    View contentRootView;

    @BindView(R.id.trl)
    TwinklingRefreshLayout refreshLayout;

    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    @BindView(R.id.indicator)
    MagicIndicator magicIndicator;

    private FragmentPagerAdapter mFragmentPagerAdapter;

    /**
     * Pages in display order. The same index serves the pager, the titles and the add-sheet
     * choice, and each entry must also be a Fragment because getItem casts it.
     */
    private SmartFunction[] smartFunctions;

    /**
     * Request code checked in onActivityResult; an OK result with this code reloads the data.
     */
    private final int REQUEST_CODE_EDIT_SMART = 16;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration delivers String events to this fragment. Because onRawDataReceived is
        // sticky, the last sticky String posted before registration arrives right away.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistering together with the view stops onRawDataReceived from reaching refreshLayout
        // once the view is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }


    @Override
    protected void initDefault() {
        // Both pages receive the same refreshLayout instance.
        smartFunctions = new SmartFunction[]{
                new OneKeyFragment(refreshLayout),
                new RuleEngineFragment(refreshLayout)
        };

        // The child fragment manager scopes the pages to this fragment. FragmentPagerAdapter calls
        // getItem only for pages the manager does not already hold, so after recreation it may
        // show restored page fragments instead of the entries in smartFunctions.
        mFragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public @NonNull
            Fragment getItem(int position) {
                return (Fragment) smartFunctions[position];
            }

            @Override
            public int getCount() {
                return smartFunctions.length;
            }

            @Override
            public @Nullable
            CharSequence getPageTitle(int position) {
                switch (position) {
                    case 0:
                        return getString(R.string.smart_plug);
                    case 1:
                        return getString(R.string.linkage_plug);
                    // Any position past 1 falls back to the first page's title.
                    default:
                        return getString(R.string.smart_plug);
                }
            }
        };
        mViewPager.setAdapter(mFragmentPagerAdapter);

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // Adjust mode spreads the titles across the full width instead of scrolling them.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mFragmentPagerAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context) {

                    @Override
                    public void onSelected(int index, int totalCount) {
                        super.onSelected(index, totalCount);
                        // The selected title is drawn bold only when there is more than one tab;
                        // deselected titles are always regular.
                        getPaint().setFakeBoldText(totalCount > 1);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        super.onDeselected(index, totalCount);
                        getPaint().setFakeBoldText(false);
                    }
                };
                simplePagerTitleView.setTextSize(16);
                // Titles are cut to at most 20 characters.
                simplePagerTitleView.setFilters(new InputFilter[]{new InputFilter.LengthFilter((20))});
                simplePagerTitleView.setText(mFragmentPagerAdapter.getPageTitle(position));
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(requireContext(), R.color.color_666666));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(requireContext(), R.color.color_333333));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mViewPager.setCurrentItem(position);
                    }
                });

                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Returning null draws no indicator under the selected title; only its colour and
                // weight mark it.
                return null;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Makes the tab strip follow page swipes; title clicks move the pager through the listener
        // set above.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }


    @Override
    protected void refreshUI() {
        super.refreshUI();
        //setup padding
        contentRootView.setPadding(contentRootView.getPaddingLeft(),
                contentRootView.getPaddingTop() + OtherUtils.getStatusBarHeight(),
                contentRootView.getPaddingRight(),
                contentRootView.getPaddingBottom());

        // Only pull-down refresh is used: loading more and over-scroll are both turned off.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Posts a plain, non-sticky String. onRawDataReceived also receives it but ignores
                // it, and the spinner keeps running until "RawDataLoadFinished" arrives.
                EventBus.getDefault().post("REQUESTED_LOAD_DATA");
            }
        });
        refreshLayout.setHeaderView(new RefreshView(getContext()));
    }

    @Override
    protected View generateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_smart, container, false);
    }

    @Override
    protected void appBarRightIvClicked() {
        super.appBarRightIvClicked();

        new CustomSheet.Builder(getActivity()).setText(getString(R.string.add_smart), getString(R.string.add_linkage)).show(new CustomSheet.CallBack() {
            @Override
            public void callback(int key) {
                // The sheet's key indexes smartFunctions directly, so the sheet's text order (add
                // smart, then add linkage) must match the page order.
                smartFunctions[key].handleAddInstance();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, including a cancel, changes nothing.
        if (requestCode == REQUEST_CODE_EDIT_SMART && resultCode == Activity.RESULT_OK) {
            EventBus.getDefault().post("REQUESTED_LOAD_DATA");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onRawDataReceived(String evenCode) {
        // Any other string, including this fragment's own "REQUESTED_LOAD_DATA", passes through
        // without effect.
        switch (evenCode) {
            case "RawDataLoadFinished":
                refreshLayout.finishRefreshing();
                break;
        }
    }


    /**
     * Renders one SmartListBean per row: image, device count, name, and an on/off action label and
     * icon.
     */
    private static class SmartListAdapter extends BaseQuickAdapter<SmartListBean, BaseViewHolder> {

        public SmartListAdapter(int itemResId) {
            super(itemResId);
        }


        @Override
        protected void convert(BaseViewHolder helper, SmartListBean item) {

            helper.setImageResource(R.id.smart_item_iv, BgSelectActivity.name2Resource(item.getGroupImage()));
            helper.setText(R.id.device_count, (String.valueOf(item.getGroupResultBean().getDeviceCount())));
            helper.setText(R.id.group_name_tv, (item.getName()));

            // An action of 1 shows the power-on text and icon; any other value shows power-off.
            helper.setText(R.id.control_tv, item.getAction() == 1 ? R.string.PowerOn_Group : R.string.PowerOff_Group);
            helper.setImageResource(R.id.control_iv, item.getAction() == 1 ? R.drawable.ic_onekey_item_on : R.drawable.ic_onekey_item_off);
            // Clicks on the edit view go to the adapter's child-click listener rather than to the
            // row click.
            helper.addOnClickListener(R.id.edit);
        }
    }
}
