/*
 * Lets the user pick one of fourteen background drawables for a smart group and returns the pick
 * as a name string. The caller passes the current name in the "imageName" extra, and initDefault
 * turns it into a drawable id with name2Resource. That id is marked in a two-column grid; a tap
 * stores the tapped id, redraws the grid and calls onSave. onSave maps the id back with
 * resource2Name and finishes with RESULT_OK, putting the name in the same extra. The two static
 * mappers are inverses for "smart1" to "smart14", and each falls back to the first image for
 * anything else.
 */
package com.dravitra.larkapp.refactor.smart.edit;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;

import java.util.Arrays;
import java.util.List;

public class BgSelectActivity extends BaseActivity {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Order matters: the adapter shows this list as is and a click position indexes back into it,
     * so grid cell n holds SOURCES.get(n). With 14 entries and two columns the grid has 7 rows.
     */
    private static final List<Integer> SOURCES = Arrays.asList(
            R.drawable.smart_01, R.drawable.smart_02, R.drawable.smart_03,
            R.drawable.smart_04, R.drawable.smart_05, R.drawable.smart_06,
            R.drawable.smart_07, R.drawable.smart_08, R.drawable.smart_09,
            R.drawable.smart_10, R.drawable.smart_11, R.drawable.smart_12,
            R.drawable.smart_13, R.drawable.smart_14
    );

    /**
     * Drawable id of the selected background. It is set from the incoming name, replaced on each
     * tap, and compared against every item to decide where the selected tag shows.
     */
    private int currentResource;

    /**
     * Maps a stored name to its drawable, e.g. "smart10" gives smart_10. Null, empty and any
     * unmatched name such as "smart15" or "smart01" give smart_01, so callers always get a
     * drawable to show.
     */
    public static @DrawableRes
    int name2Resource(String imageName) {
        // Guards the switch below, since a switch on a null String throws.
        if (TextUtils.isEmpty(imageName)) {
            return R.drawable.smart_01;
        }

        int res = R.drawable.smart_01;
        switch (imageName) {
            case "smart1":
                res = R.drawable.smart_01;
                break;
            case "smart2":
                res = R.drawable.smart_02;
                break;
            case "smart3":
                res = R.drawable.smart_03;
                break;
            case "smart4":
                res = R.drawable.smart_04;
                break;
            case "smart5":
                res = R.drawable.smart_05;
                break;
            case "smart6":
                res = R.drawable.smart_06;
                break;
            case "smart7":
                res = R.drawable.smart_07;
                break;
            case "smart8":
                res = R.drawable.smart_08;
                break;
            case "smart9":
                res = R.drawable.smart_09;
                break;
            case "smart10":
                res = R.drawable.smart_10;
                break;
            case "smart11":
                res = R.drawable.smart_11;
                break;
            case "smart12":
                res = R.drawable.smart_12;
                break;
            case "smart13":
                res = R.drawable.smart_13;
                break;
            case "smart14":
                res = R.drawable.smart_14;
                break;
        }
        return res;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_bg_select;
    }

    @Override
    protected void initDefault() {
        String imageName = getIntent().getStringExtra("imageName");
        // An absent extra yields smart_01 here, so the first cell is marked.
        currentResource = name2Resource(imageName);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        BaseQuickAdapter<Integer, BaseViewHolder> baseQuickAdapter = new BaseQuickAdapter<Integer, BaseViewHolder>(R.layout.item_smart_bg_select, SOURCES) {

            @Override
            protected void convert(BaseViewHolder helper, Integer item) {
                helper.setImageResource(R.id.smart_bg, item);
                // item is unboxed for the comparison, and SOURCES holds each id once, so exactly
                // one cell shows the tag when currentResource is in the list.
                helper.setVisible(R.id.smart_selected_tag, item == currentResource);
            }
        };

        baseQuickAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                currentResource = SOURCES.get(position);
                // Rebinds every cell so the tag moves to the new choice.
                baseQuickAdapter.notifyDataSetChanged();
                // A single tap both selects and confirms; there is no separate save step.
                onSave();
            }
        });

        baseQuickAdapter.bindToRecyclerView(mRecyclerView);
    }

    /**
     * Reports the choice as a name rather than an id. The caller reads the "imageName" extra, so
     * the key must stay in step with it.
     */
    private void onSave() {
        String imageName = resource2Name(currentResource);
        Intent data = new Intent();
        data.putExtra("imageName", imageName);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Inverse of name2Resource, e.g. smart_03 gives "smart3". Any id outside the fourteen falls
     * back to "smart1", matching name2Resource's default.
     */
    public static String resource2Name(@DrawableRes int resource) {
        String imageName;
        switch (resource) {
            case R.drawable.smart_01:
                imageName = "smart1";
                break;
            case R.drawable.smart_02:
                imageName = "smart2";
                break;
            case R.drawable.smart_03:
                imageName = "smart3";
                break;
            case R.drawable.smart_04:
                imageName = "smart4";
                break;
            case R.drawable.smart_05:
                imageName = "smart5";
                break;
            case R.drawable.smart_06:
                imageName = "smart6";
                break;
            case R.drawable.smart_07:
                imageName = "smart7";
                break;
            case R.drawable.smart_08:
                imageName = "smart8";
                break;
            case R.drawable.smart_09:
                imageName = "smart9";
                break;
            case R.drawable.smart_10:
                imageName = "smart10";
                break;
            case R.drawable.smart_11:
                imageName = "smart11";
                break;
            case R.drawable.smart_12:
                imageName = "smart12";
                break;
            case R.drawable.smart_13:
                imageName = "smart13";
                break;
            case R.drawable.smart_14:
                imageName = "smart14";
                break;
            default:
                imageName = "smart1";
        }
        return imageName;
    }
}
