/*
 * Keeps its own list of rooms and binds each row's name and device count. Taps and delete presses
 * are passed on as row positions to the Callback the screen supplies. setNewData and remove both
 * rebuild every row, so the positions captured by the listeners match the list.
 */
package com.dravitra.larkapp.famiry.wedget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.beans.BaseGroupBean;
import com.dravitra.larkapp.widget.CustomListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of NormalGroupListActivity: one room each, with its name and device count; a tap opens
 * it, swiping left shows its delete button. Every change of the data notifies the list.
 */
public class NormalGroupListAdapter extends CustomListView.Adapter<NormalGroupListAdapter.ViewHolder> {

    /**
     * The positions passed to both methods index into getData().
     */
    public interface Callback {
        void onClicked(int position);

        void onDeleted(int position);
    }

    private final Callback callback;
    private final List<BaseGroupBean> data = new ArrayList<>();

    public NormalGroupListAdapter(Callback callback) {
        this.callback = callback;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list don't
     * reach the rows; null leaves the list empty.
     */
    public void setNewData(List<BaseGroupBean> newData) {
        data.clear();
        if (newData != null) {
            data.addAll(newData);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; changes made through it show only after the next notify.
     */
    public List<BaseGroupBean> getData() {
        return data;
    }

    /**
     * position must lie in 0..size-1, or ArrayList throws IndexOutOfBoundsException.
     */
    public void remove(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_normal_group_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        BaseGroupBean bean = data.get(position);
        holder.tvName.setText(bean.getShowName());
        // A room without a result bean shows a count of 0.
        int count = bean.getGroupResultBean() == null ? 0 : bean.getGroupResultBean().getDeviceCount();
        holder.tvCount.setText(holder.itemView.getContext().getString(R.string.home_device_group_count, count));
        // The list rebuilds every row on each change, so the position bound here stays valid.
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClicked(position);
            }
        });
        // The swipe menu is closed before reporting, so the row view is not left open when it is
        // reused; the cast requires the row layout's root to be a SwipeMenuLayout.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SwipeMenuLayout) holder.itemView).smoothClose();
                callback.onDeleted(position);
            }
        });
    }

    /**
     * content is the tap area of the row, and delete is the button the swipe reveals.
     */
    static class ViewHolder extends CustomListView.ViewHolder {
        final View content;
        final TextView tvName;
        final TextView tvCount;
        final View delete;

        ViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            tvName = itemView.findViewById(R.id.tv_name);
            tvCount = itemView.findViewById(R.id.tv_count);
            delete = itemView.findViewById(R.id.delete);
        }
    }
}
