/*
 * Vertical list of step labels that shows progress through them. setData supplies the labels, and
 * then setSelectItem or setPrepareItem moves a one-based current step and redraws every row. Rows
 * before the current step show a done icon. The current row shows a success or error icon, or a
 * progress view in the prepare state, and later rows stay grey. setData must run before either
 * setter, because the setters notify the adapter it creates.
 */
package com.dravitra.larkapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitra.larkapp.R;

import java.util.List;

public class LoadingTextView extends FrameLayout {

    private RecyclerView rv_loading_text;
    /**
     * Zero-based current step; the setters subtract one, so index 0 yields -1 and every row is
     * greyed.
     */
    private int mIndex = 0;
    /**
     * Whether the current step succeeded; read only outside the prepare state.
     */
    private boolean indexSuccess = false;
    /**
     * Set by setPrepareItem and cleared by setSelectItem.
     */
    private boolean isPrepareStep = false;
    LoadingTextAdapter loadingTextAdapter;

    public LoadingTextView(@NonNull Context context) {
        this(context, null);
    }

    public LoadingTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public LoadingTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the layout into this frame; the layout holds the list.
        inflate(context, R.layout.view_loading_text, this);

        rv_loading_text = findViewById(R.id.rv_loading_text);
        rv_loading_text.setLayoutManager(new LinearLayoutManager(context));
    }

    public void setData(List<String> data) {
        // A new adapter on each call; the current step state is kept and applies to the new
        // labels.
        loadingTextAdapter = new LoadingTextAdapter(data);
        rv_loading_text.setAdapter(loadingTextAdapter);
    }

    public void setSelectItem(int index, boolean success) {
        // Example: setSelectItem(3, false) gives mIndex 2, so rows 0 and 1 show done, row 2 shows
        // the error icon and rows from 3 on stay grey.
        this.mIndex = index - 1;
        indexSuccess = success;
        isPrepareStep = false;
        // The whole list is refreshed, because moving the step can change any row.
        loadingTextAdapter.notifyDataSetChanged();
    }

    public void setPrepareItem(int index) {
        this.mIndex = index - 1;
        isPrepareStep = true;
        loadingTextAdapter.notifyDataSetChanged();
    }


    private class LoadingTextAdapter extends RecyclerView.Adapter<LoadingTextAdapter.ViewHolder> {

        private List<String> mData;

        public LoadingTextAdapter(List<String> mData) {
            this.mData = mData;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_text, parent, false);
            return new ViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(@NonNull LoadingTextAdapter.ViewHolder holder, int position) {
            holder.tv_content.setText(mData.get(position));
            // Each visual is reset first, because a recycled holder still carries the state of its
            // previous row.
            holder.flProgressLoading.setVisibility(View.INVISIBLE);
            holder.iv_step_status.setVisibility(View.VISIBLE);
            // Rows after the current step, or all rows when there is none, use grey text and the
            // unselected icon.
            if (mIndex < 0 || mIndex < position) {
                holder.tv_content.setTextColor(LoadingTextView.this.getContext().getResources().getColor(R.color.color_666666));
                holder.iv_step_status.setImageResource(R.drawable.ic_config_oval_unselected);
            } else {
                holder.tv_content.setTextColor(LoadingTextView.this.getContext().getResources().getColor(R.color.color_333333));
                if (mIndex == position) {
                    // In the prepare state the progress view takes the icon's place on the current
                    // row.
                    if (LoadingTextView.this.isPrepareStep) {
                        holder.flProgressLoading.setVisibility(View.VISIBLE);
                        holder.iv_step_status.setVisibility(View.INVISIBLE);
                    } else {
                        holder.flProgressLoading.setVisibility(View.INVISIBLE);
                        holder.iv_step_status.setImageResource(indexSuccess ? R.drawable.ic_config_oval_selected : R.drawable.ic_config_oval_error);
                    }
                } else {
                    // Rows before the current step are shown as done.
                    holder.iv_step_status.setImageResource(R.drawable.ic_config_oval_selected);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Null data gives an empty list.
            return mData == null ? 0 : mData.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_content;
            ImageView iv_step_status;
            FrameLayout flProgressLoading;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_content = itemView.findViewById(R.id.tv_content);
                iv_step_status = itemView.findViewById(R.id.iv_step_status);
                flProgressLoading = itemView.findViewById(R.id.fl_progressBar);
            }
        }
    }


}
