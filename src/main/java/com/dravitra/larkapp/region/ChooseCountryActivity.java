/*
 * Lists countries from a bundled JSON asset, grouped under letter headers, and returns the one the
 * user taps. The user can filter by name and jump to a letter. getCountryList3 parses and
 * localizes the entries, filters them by a key and sorts them by pinyin. getCountryList2 drops
 * countries whose region has no configured service location and inserts a header whenever the
 * first pinyin character changes. onCreate loads this list off the main thread, marks the country
 * named by the selectedCountryCode extra and scrolls to it. refreshUI wires up search, dividers,
 * taps and the SlideBar, and subclasses override onItemClick to change what a tap does.
 */
package com.dravitra.larkapp.region;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.peltebex.larksdkcommon.config.LarkAppConfig;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.PinyinUtils;
import com.dravitra.larkapp.widget.SlideBar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseCountryActivity extends BaseActivity {
    @BindView(R.id.choose_country_et)
    public EditText mChooseCountryEditText;
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    @BindView(R.id.slidebar)
    SlideBar mSlideBar;
    /**
     * Created in initDefault and shared by the loader, the search box, the click listener and the
     * SlideBar listener.
     */
    private Adapter mAdapter;
    /**
     * Code of the country to mark, taken from the selectedCountryCode extra. It may be null, in
     * which case nothing is marked and the list stays at the top.
     */
    private String mSelectedCountryCode;
    /**
     * Kept in a field so the SlideBar listener can scroll a header to the very top with
     * scrollToPositionWithOffset.
     */
    private LinearLayoutManager mLayoutManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reading the asset and converting names to pinyin run on a computation thread. The result
        // is applied on the main thread, and the subscription is registered through addDisposable.
        // Errors are only printed.
        addDisposable(Observable.fromCallable(new Callable<List<AdapterItemBean>>() {
            @Override
            public List<AdapterItemBean> call() throws Exception {
                return getCountryList2(ChooseCountryActivity.this, null);
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AdapterItemBean>>() {
                    @Override
                    public void accept(List<AdapterItemBean> adapterItemBeans) throws Exception {

                        int position = markSelectedCountry(adapterItemBeans);

                        mAdapter.setNewData(adapterItemBeans);

                        mRecyclerView.scrollToPosition(position);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * Marks the country named by mSelectedCountryCode and returns its position. Defaults to 0 so
     * that a missing or unmatched code scrolls to the top.
     */
    private int markSelectedCountry(List<AdapterItemBean> items) {
        for (int i = 0; i < items.size(); i++) {

            // Header rows carry no CountryBean, so they are skipped before codes are compared.
            // Only the first matching country is marked.
            if (!items.get(i).isHeader && items.get(i).t.code.equals(mSelectedCountryCode)) {
                items.get(i).t.checked = true;
                return i;
            }
        }
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_country;
    }

    @Override
    protected void initDefault() {

        mSelectedCountryCode = getIntent().getStringExtra("selectedCountryCode");

        // The adapter starts with no data. The background load and the search box fill it later
        // through setNewData.
        mAdapter = new Adapter(R.layout.choose_country_item_bean_body, R.layout.choose_country_item_bean_head, null);
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        mChooseCountryEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Each edit rebuilds the whole list from the asset on the main thread, using
                    // the text as the filter key. An empty text brings back every available
                    // country, and read or parse errors are only printed.
                    List<AdapterItemBean> items = getCountryList2(getApplication(), s.toString());
                    markSelectedCountry(items);
                    mAdapter.setNewData(items);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Set to 1dp by getItemOffsets and reused by onDraw to size the strip it paints above
            // each row.
            private int mDividerHeight;
            private Paint mPaint;

            {
                mPaint = new Paint();
                mPaint.setAntiAlias(true);
                mPaint.setColor(Color.parseColor("#f6f6f6"));
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDraw(c, parent, state);
                for (int i = 0; i < parent.getChildCount(); i++) {

                    // The first visible child never gets a divider painted.
                    if (i == 0) continue;

                    View view = parent.getChildAt(i);

                    int position = parent.getChildAdapterPosition(view);
                    // no divider on a header or right below one
                    if (parent.getAdapter().getItemViewType(position) == 1
                            || parent.getAdapter().getItemViewType(position - 1) == 1)
                        continue;


                    // Paints into the gap that getItemOffsets reserved above the row, with the
                    // left edge shifted 15dp in.
                    float start = view.getTop() - mDividerHeight;
                    float bottom = start + mDividerHeight;
                    c.drawRect(view.getLeft() + SizeUtils.dp2px(15.0F), start, view.getRight() + SizeUtils.dp2px(15.0F), bottom, mPaint);
                }
            }

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                int position = parent.getChildAdapterPosition(view);
                // hide divider for first child
                if (position == 0)
                    return;
                // hide divider for head view holder
                if (parent.getAdapter().getItemViewType(position) == 1
                        || parent.getAdapter().getItemViewType(position - 1) == 1)
                    return;

                // Reserves 1dp above every row that is not first, not of type 1, and not directly
                // below a type-1 row. The same value is stored for onDraw.
                mDividerHeight = outRect.top = SizeUtils.dp2px(1.0F);
            }
        });
        // The layout manager is set before bindToRecyclerView attaches the adapter.
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter.bindToRecyclerView(mRecyclerView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Header rows have a null t, so tapping a header does nothing.
                CountryBean item = ((AdapterItemBean) adapter.getItem(position)).t;

                if (item != null) {
                    ChooseCountryActivity.this.onItemClick(item);
                }
            }
        });

        mSlideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListenner() {
            @Override
            public void onTouchLetterChange(boolean isTouched, String selectCc) {
                Log.d("Slider", "istouch:" + isTouched + ", letter:" + selectCc);
                // Ignores release events, and any touch that arrives before the adapter has data.
                if (!isTouched || mAdapter == null || mAdapter.getData() == null) return;

                for (int i = 0; i < mAdapter.getData().size(); i++) {
                    AdapterItemBean adapterItemBean = mAdapter.getData().get(i);
                    // Compares the touched letter with header text, ignoring case. Country rows
                    // have a null header and never match, and the first matching header wins.
                    if (adapterItemBean != null && selectCc.equalsIgnoreCase(adapterItemBean.header)) {
                        mLayoutManager.scrollToPositionWithOffset(i, 0);
                        break;
                    }

                }
            }
        });
    }

    /**
     * Builds adapter rows from the filtered, sorted countries, adding a header before the first
     * country of each new leading pinyin character. Example: pinyin starting A, A, B gives header
     * A, two countries, header B, one country. Because the tracking starts at '#', a first group
     * whose pinyin starts with '#' gets no header. Throws if the asset cannot be read or parsed.
     */
    private List<AdapterItemBean> getCountryList2(Context context, String key) throws Exception {
        List<CountryBean> countryBeans = getCountryList3(context, key);
        char saved = '#';
        List<AdapterItemBean> list = new ArrayList<>();
        for (int j = 0; j < countryBeans.size(); j++) {
            CountryBean countryBean = countryBeans.get(j);

            // Countries are filtered here, after sorting, so a hidden country never creates a
            // header of its own.
            if (!checkCountryAvailable(countryBean))
                continue;

            // Needs a non-empty pinyin, since its first character decides the section.
            char pinyinChar = countryBean.pinyin.toCharArray()[0];
            if (pinyinChar != saved) {
                list.add(new AdapterItemBean(true, String.valueOf(pinyinChar)));
                saved = pinyinChar;
            }
            list.add(new AdapterItemBean(countryBean));
        }
        return list;
    }

    /**
     * A country is available only if its region's production or development location is
     * configured. A null or unrecognized server type makes it unavailable.
     */
    private boolean checkCountryAvailable(CountryBean countryBean) {

        // Rebuilt from the OEM configs on every call, which means once per country.
        List<Integer> supportServiceLocationList = new ArrayList<>();

        for (final LarkAppConfig.OemConfigBean oemConfigBean : LarkConfigManager.larkAppConfig.getOemConfig()) {
            supportServiceLocationList.add(oemConfigBean.getServiceLocation());
        }

        if (countryBean.getServerType() == null)
            return false;

        boolean available = false;
        switch (countryBean.getServerType()) {
            case "CHINA":
                available = supportServiceLocationList.contains(LarkAppConfig.APPServiceLocation.CHINA.getIntegerValue())
                        || supportServiceLocationList.contains(LarkAppConfig.APPServiceLocation.CHINA_DEV.getIntegerValue())
                ;
                break;
            case "US":
                available = supportServiceLocationList.contains(LarkAppConfig.APPServiceLocation.USA.getIntegerValue())
                        || supportServiceLocationList.contains(LarkAppConfig.APPServiceLocation.USA_DEV.getIntegerValue())
                ;
                break;
            case "EUR":
                available = supportServiceLocationList.contains(LarkAppConfig.APPServiceLocation.Europe.getIntegerValue())
                        || supportServiceLocationList.contains(LarkAppConfig.APPServiceLocation.Europe_DEV.getIntegerValue())
                ;
        }

        return available;
    }

    /**
     * Parses every entry of country/countries.json, picks the display name for the current
     * language, keeps the entries that match key and sorts them by pinyin syllables. getString
     * throws when any listed field is missing, so one incomplete entry fails the whole list.
     */
    public static List<CountryBean> getCountryList3(Context context, String key) throws Exception {
        String countryListStr = ConvertUtils.inputStream2String(context.getResources().getAssets().open("country/countries.json"), "utf-8");

        List<CountryBean> countryBeans = new ArrayList<>();

        JSONArray array = new JSONArray(countryListStr);
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = (JSONObject) array.get(i);
            String code = json.getString("country_code");
            String phone_code = json.getString("phone_code");
            String english_name = json.getString("english_name");
            String chinese_name = json.getString("chinese_name");
            String chineseTW_name = json.getString("chinese_tw_name");
            String french_name = json.getString("french_name");
            String german_name = json.getString("german_name");
            String italy_name = json.getString("italy_name");
            String spanish_name = json.getString("spanish_name");
            String server_type = json.getString("server_type");

            // English is used for any other language
            String browserLanguage = english_name;

            switch (Controller.getCurrentLanguage()) {

                case 1:
                    browserLanguage = chinese_name;
                    break;
                case 2:
                    browserLanguage = chineseTW_name;
                    break;
                case 3:
                    browserLanguage = spanish_name;
                    break;
                case 4:
                    browserLanguage = italy_name;
                    break;
                case 5:
                    browserLanguage = german_name;
                    break;
                case 6:
                    browserLanguage = french_name;
                    break;

            }

            CountryBean countryBean = new CountryBean(code, phone_code, browserLanguage, server_type);

            // Matching ignores case and works both ways: the name contains the key, or the key
            // contains the whole name. Example: the key chinaxyz still matches a country named
            // China.
            if (key == null || key.isEmpty() || key.toLowerCase().contains(countryBean.name.toLowerCase()) || countryBean.name.toLowerCase().contains(key.toLowerCase())) {
                // pinyin is filled in only for kept entries, with '_' between syllables so the
                // comparator can split them.
                countryBean.pinyin = PinyinUtils.ccs2Pinyin(countryBean.name, "_");
                countryBeans.add(countryBean);
            }
        }
        // 按名称排序
        Collections.sort(countryBeans, new Comparator<CountryBean>() {
            @Override
            public int compare(CountryBean o1, CountryBean o2) {
                // Compares the syllable arrays element by element with String.compareTo. If o1
                // runs out first with no difference, o1 sorts first, so zhong sorts before
                // zhong_guo. If o2 runs out first, the result is 1, and equal arrays give 0.
                String[] p1 = o1.pinyin.split("_");
                String[] p2 = o2.pinyin.split("_");


                for (int i = 0; i < p2.length; i++) {
                    if (p1.length <= i) {
                        return -1;
                    }
                    int r = p1[i].compareTo(p2[i]);
                    if (r != 0) {
                        return r;
                    }
                }

                return p1.length == p2.length ? 0 : 1;
            }
        });
        return countryBeans;
    }

    /**
     * Default tap handling returns the country as the serializable countryBean extra with
     * RESULT_OK and closes. ChooseCountry4RegionActivity overrides this.
     */
    protected void onItemClick(CountryBean item) {
        Intent intent = new Intent();
        intent.putExtra("countryBean", item);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Serializable so it can travel as an Intent extra. pinyin is filled in by getCountryList3 and
     * checked by onCreate, both after construction.
     */
    public static class CountryBean implements Serializable {

        private String code;// 国家编码
        private String phone_code; // 电话区号
        private String name; // 名字
        private String pinyin; // 拼音
        private boolean checked; // 是否被选中
        private String serverType;

        public CountryBean(String code, String phone_code, String name, String serverType) {
            this.code = code;
            this.phone_code = phone_code;
            this.name = name;
            this.serverType = serverType;
        }

        public String getCode() {
            return code;
        }

        public String getPhone_code() {
            return phone_code;
        }

        public String getName() {
            return name;
        }

        public String getPinyin() {
            return pinyin;
        }

        public boolean isChecked() {
            return checked;
        }

        public String getServerType() {
            return serverType;
        }
    }

    /**
     * A list row. The header form carries a letter and no country, and the other form wraps one
     * CountryBean in t.
     */
    private static class AdapterItemBean extends SectionEntity<CountryBean> {

        public AdapterItemBean(boolean isHeader, String header) {
            super(isHeader, header);
        }

        public AdapterItemBean(CountryBean t) {
            super(t);
        }
    }

    /**
     * Inflates separate layouts for header rows and country rows. Both root views must be
     * TextViews because of the casts below.
     */
    public static class Adapter extends BaseSectionQuickAdapter<AdapterItemBean, BaseViewHolder> {

        public Adapter(int layoutResId, int sectionHeadResId, List<AdapterItemBean> data) {
            super(layoutResId, sectionHeadResId, data);
        }

        @Override
        protected void convertHead(BaseViewHolder helper, AdapterItemBean item) {
            TextView textView = (TextView) helper.itemView;
            textView.setText(item.header);
        }

        @Override
        protected void convert(BaseViewHolder helper, AdapterItemBean item) {
            TextView itemView = (TextView) helper.itemView;
            String name = item.t.name;
            boolean checked = item.t.checked;
            // The marked country is prefixed with "> " and drawn in color_default, while other
            // rows use a fixed dark gray.
            itemView.setText(checked ? ("> " + name) : name);
            if (checked)
                itemView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_default));
            else
                itemView.setTextColor(Color.parseColor("#333333"));
        }
    }

}
