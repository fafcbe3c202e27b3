/*
 * Renders timer-mode choices: each row shows a name chosen for the app's current language, a
 * selected mark, and an image fetched from a base URL joined with the item's path. Taps on the
 * mode frame go to the child-click listener set on this adapter.
 */
package com.dravitra.larkapp.refactor.device.timer.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.GlideApp;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.device.timer.beans.MultiTimerModeItemEntity;

import java.util.List;

public class TimerModeAdapter extends BaseMultiItemQuickAdapter<MultiTimerModeItemEntity,BaseViewHolder> {
    /**
     * Joined to each image path by plain concatenation, so any separating slash must come from one
     * of the two strings.
     */
    private String mBaseUrl;
    public TimerModeAdapter(@Nullable List<MultiTimerModeItemEntity> data,String BaseUrl) {
        super(data);
        // Only item type 1 has a layout registered here.
        addItemType(1, R.layout.layout_timer_mode_item);
        mBaseUrl = BaseUrl;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiTimerModeItemEntity item) {
        helper.setText(R.id.tv_content,getNameContent(item));
        ImageView ivSelected = helper.getView(R.id.iv_selected);
        if (item.isSelected()){
            ivSelected.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE keeps the mark's space, so row text does not shift with selection.
            ivSelected.setVisibility(View.INVISIBLE);
        }
        // The adapter's child-click listener receives taps on fl_mode together with the row
        // position.
        helper.addOnClickListener(R.id.fl_mode);
        ImageView ivMode = helper.getView(R.id.iv_mode);
        // The placeholder shows until the image has loaded.
        GlideApp.with(ivMode)
                .load(mBaseUrl + item.getImageUrl())
                .placeholder(R.drawable.ic_device)
                .into(ivMode);

    }

    /**
     * Picks one localized field of the item's name from Controller.getCurrentLanguage(), falling
     * back when that field is empty: both Chinese variants fall back to getCn(), Spanish, Italian,
     * German and French fall back to getEn(), and English has no fallback. For example code 3 with
     * an empty Spanish name returns the English one, while an unlisted code returns "" and leaves
     * the row text blank.
     */
    private String getNameContent(MultiTimerModeItemEntity entity) {
        String result = "";
        int code = Controller.getCurrentLanguage();
        switch (code+"") {
            case "1":
                //中文简体
                if (TextUtils.isEmpty(entity.getName().getZh_CN())){
                    result = entity.getName().getCn();
                }else {
                    result = entity.getName().getZh_CN();
                }
                break;
            case "2":
                //中文繁体
                if (TextUtils.isEmpty(entity.getName().getZh_TW())){
                    result = entity.getName().getCn();
                }else {
                    result = entity.getName().getZh_TW();
                }
                break;
            case "0":
                //英文
                result = entity.getName().getEn();
                break;
            case "3":
                //西班牙
                if (TextUtils.isEmpty(entity.getName().getEs())){
                    result = entity.getName().getEn();
                }else {
                    result = entity.getName().getEs();
                }
                break;
            case "4":
                //意大利
                if (TextUtils.isEmpty(entity.getName().getIt())){
                    result = entity.getName().getEn();
                }else {
                    result = entity.getName().getIt();
                }
                break;
            case "5":
                //德国
                if (TextUtils.isEmpty(entity.getName().getDe())){
                    result = entity.getName().getEn();
                }else {
                    result = entity.getName().getDe();
                }
                break;
            case "6":
                //法国
                if (TextUtils.isEmpty(entity.getName().getFr())){
                    result = entity.getName().getEn();
                }else {
                    result = entity.getName().getFr();
                }
                break;
            default:
                break;
        }
        return result;
    }
}
