/*
 * Renders the left-hand list of first-level product types and highlights one selected row. convert
 * styles each row from the stored selectedPosition. setSelectedPosition refreshes both the old and
 * the new row, so only one row stays highlighted.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.adapter;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.peltebex.larkcore.api.ProductTypesBean;
import com.dravitra.larkapp.R;

public class DeviceCategoryListLeftAdapter extends BaseQuickAdapter<ProductTypesBean, BaseViewHolder> {

    /**
     * Adapter position of the highlighted row. It starts at 0, so the first row is highlighted
     * until a caller sets another position.
     */
    private int selectedPosition;

    public DeviceCategoryListLeftAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductTypesBean item) {
        // The bold style doubles as the selection flag: the text color and background below test
        // it instead of comparing positions again.
        int typeface = helper.getAdapterPosition() == selectedPosition? Typeface.BOLD: Typeface.NORMAL;
        helper.setText(R.id.text, item.getTypeOne());
        helper.setTypeface(R.id.text, Typeface.defaultFromStyle(typeface));
        helper.setTextColor(R.id.text, ContextCompat.getColor(helper.itemView.getContext(),
                typeface != Typeface.NORMAL? R.color.color_333333: R.color.color_666666));
        helper.setBackgroundRes(R.id.text, typeface != Typeface.NORMAL? R.color.color_ffffff:
                android.R.color.transparent);
    }

    public void setSelectedPosition(int selectedPosition) {
        // The previous row is refreshed before the field changes so it redraws unselected;
        // refreshing only the new row would leave two bold rows.
        notifyItemChanged(this.selectedPosition);
        this.selectedPosition = selectedPosition;
        notifyItemChanged(this.selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
