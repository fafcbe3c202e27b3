/*
 * Shows a swipeable sequence of guide images with a row of dot indicators, then a start button on
 * the last page that opens a privacy dialog before sign-in. initDefault builds one dot per image,
 * attaches the pager adapter, and registers a page listener that moves the highlighted dot and
 * swaps the dots for the button on the final page. The adapter picks each page's image from the
 * Chinese or English array according to Controller.currentIsChinese(). Only imgIds sets the page
 * count.
 */
package com.dravitra.larkapp.refactor.login;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.region.LicenseActivity;
import com.dravitra.larkapp.widget.PrivacyDialog;

public class GuideActivity extends BaseActivity {

    @BindView(R.id.viewpager)
    ViewPager viewPager;
    private MyAdapter myAdapter;


    /**
     * The page count, the dot count and the last-page check all come from this array's length.
     */
    private int[] imgIds = {R.mipmap.img_guide_1, R.mipmap.img_guide_2, R.mipmap.img_guide_3, R.mipmap.img_guide_4};

    /**
     * Indexed by the same position as imgIds, so it needs an entry for every index of imgIds.
     */
    private int[] imgIdEns = {R.mipmap.img_guide_1_en, R.mipmap.img_guide_2_en, R.mipmap.img_guide_3_en,
            R.mipmap.img_guide_4_en};

    @BindView(R.id.ll_indicator)
    LinearLayout llIndicator;
    @BindView(R.id.btn_start)
    TextView tvStart;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @OnClick(R.id.btn_start)
    void onClick() {
        // Accepting opens SignInActivity, records the hide-guide value through Controller and
        // closes this screen; cancelling does nothing, leaving the user on the last guide page.
        PrivacyDialog.newInstance(new PrivacyDialog.Listener() {
            @Override
            public void onLicenseClicked() {
                // The "type" extra is 0 for the license link here and 1 for the privacy link
                // below.
                startActivity(new Intent(GuideActivity.this, LicenseActivity.class).putExtra("type", 0));
            }

            @Override
            public void onPrivacyClicked() {
                startActivity(new Intent(GuideActivity.this, LicenseActivity.class).putExtra("type", 1));
            }

            @Override
            public void onEnsureClicked() {
                ActivityUtils.startActivity(SignInActivity.class);
                Controller.saveHideGuide("20190916");
                finish();
            }

            @Override
            public void onCancelClicked() {

            }
        }).show(getSupportFragmentManager(), "privacy dialog");

    }

    @Override
    protected void initDefault() {
        super.initDefault();

        // The dots must exist before any page change, since updateIndicator walks llIndicator's
        // children.
        initIndicator();

        myAdapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // With four images, selecting position 3 equals imgIds.length - 1, so the dots
                // hide and the start button appears; swiping back to position 2 reverses this.
                updateIndicator(position);

                if (position == imgIds.length - 1) {
                    llIndicator.setVisibility(View.GONE);
                    tvStart.setVisibility(View.VISIBLE);
                } else {
                    llIndicator.setVisibility(View.VISIBLE);
                    tvStart.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setCurrentItem(0);

    }

    /**
     * Clearing first keeps exactly one dot per image if this runs again; each dot starts dim with
     * a 10dp end margin, then the first is darkened to match page 0.
     */
    private void initIndicator() {
        llIndicator.removeAllViews();
        for (int i = 0; i < imgIds.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setImageResource(R.drawable.drawable_dot_dim);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMarginEnd(SizeUtils.dp2px(10));
            iv.setLayoutParams(layoutParams);

            llIndicator.addView(iv);
        }

        ((ImageView) llIndicator.getChildAt(0)).setImageResource(R.drawable.drawable_dot_black);
    }

    /**
     * Dims every dot except the one at currentIndex; an index outside the child range leaves all
     * dots dim.
     */
    private void updateIndicator(int currentIndex) {
        for (int i = 0; i < llIndicator.getChildCount(); i++) {
            if (i == currentIndex) {
                ((ImageView) llIndicator.getChildAt(i)).setImageResource(R.drawable.drawable_dot_black);
            } else {
                ((ImageView) llIndicator.getChildAt(i)).setImageResource(R.drawable.drawable_dot_dim);
            }
        }

    }

    public class MyAdapter extends FragmentStatePagerAdapter {

        public MyAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }


        @NonNull
        @Override
        public Fragment getItem(int position) {
            // The language is checked each time a page fragment is built, and the position indexes
            // both arrays.
            return GuideImageFragment.newIntance(Controller.currentIsChinese() ? imgIds[position] : imgIdEns[position]);
        }

        @Override
        public int getCount() {
            // Only imgIds sets the count, so imgIdEns must be at least this long.
            return imgIds.length;
        }
    }
}
