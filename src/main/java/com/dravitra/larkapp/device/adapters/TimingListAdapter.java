/*
 * Binds the caller's list of TimingData to swipeable item_timing_list rows and passes row events
 * back as adapter positions through OnItemTouchListener. Each bind sets the labels from the row's
 * AylaSchedule and re-attaches every listener; each listener looks up the holder's current
 * position when it fires. The type given at construction picks the time label and whether the
 * action text shows. Because data is the caller's own list, the caller must notify this adapter
 * after changing it.
 */
package com.dravitra.larkapp.device.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aylanetworks.aylasdk.AylaSchedule;
import com.aylanetworks.aylasdk.AylaScheduleAction;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.Utils;
import com.dravitra.larkapp.device.beans.TimingData;

import java.util.List;

/**
 * Rows of TimerListActivity: one schedule each, with its time, its days, what it switches (common
 * timers, type 0) and an enable switch; swiping a row left shows its delete button. The list is
 * the activity's own, shared, so the activity edits it and notifies.
 */
public class TimingListAdapter extends RecyclerView.Adapter<TimingListAdapter.ViewHolder> {

    /**
     * The positions passed here are read when the event happens, so they match the list as it is
     * at that moment.
     */
    public interface OnItemTouchListener {
        void onClick(int position);

        void onLongClick(int position);

        void onSwipeDel(int position);

        void onCheckedChanged(CompoundButton buttonView, int position, boolean isChecked);
    }

    private final List<TimingData> data;
    private final OnItemTouchListener listener;
    /**
     * A value of 1 uses the schedule time label and any other value the start time label; only 0
     * shows the on or off action text.
     */
    private final int type;
    private final String dsn;
    /**
     * The pid of the device's panel, handed to the common timer screen.
     */
    private String pid;

    public TimingListAdapter(List<TimingData> data, OnItemTouchListener listener, int type, String dsn) {
        this.data = data;
        this.listener = listener;
        this.type = type;
        this.dsn = dsn;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timing_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        TimingData timingData = data.get(position);
        AylaSchedule schedule = timingData.getSchedule();
        holder.tvTime.setText(type == 1 ? timingData.getScheduleTimeLabel() : timingData.getScheduleStartTimeLabel());
        holder.tvRepeat.setText(repeatLabel(schedule.getDaysOfWeek(), holder.itemView));
        if (type == 0) {
            holder.tvAction.setVisibility(View.VISIBLE);
            holder.tvAction.setText(isSwitchOn(timingData.getActions()) ? R.string.open : R.string.close);
        } else {
            holder.tvAction.setVisibility(View.GONE);
        }
        // The listener is dropped before the state is set, so binding never reports a change.
        holder.switchActive.setOnCheckedChangeListener(null);
        holder.switchActive.setChecked(schedule.isActive());
        holder.switchActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is looked up when the event fires instead of being captured in
                // onBindViewHolder, because rows can move after binding; NO_POSITION means the row
                // is gone or not yet laid out.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && listener != null) {
                    listener.onCheckedChanged(buttonView, pos, isChecked);
                }
            }
        });
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && listener != null) {
                    listener.onClick(pos);
                }
            }
        });
        holder.content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && listener != null) {
                    listener.onLongClick(pos);
                }
                // Returning true consumes the long press, so no plain click is sent as well.
                return true;
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The swipe menu closes first, whether or not the row still has a valid position.
                holder.swipeMenuLayout.smoothClose();
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && listener != null) {
                    listener.onSwipeDel(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return data == null ? 0 : data.size();
    }

    /**
     * Ayla numbers the days 1 (Sunday) to 7 (Saturday); no day means the schedule runs once.
     */
    private static String repeatLabel(int[] daysOfWeek, View view) {
        // For days {2, 4}, weeks[1] and weeks[3] are set; values outside 1 to 7 are skipped, and
        // if none remain, or the array is null or empty, the once label is returned.
        boolean[] weeks = new boolean[7];
        boolean any = false;
        if (daysOfWeek != null) {
            for (int day : daysOfWeek) {
                if (day >= 1 && day <= 7) {
                    weeks[day - 1] = true;
                    any = true;
                }
            }
        }
        if (!any) {
            return view.getContext().getString(R.string.home_device_timer_once);
        }
        return Utils.decodeWeeks(weeks, null, null, null);
    }

    /**
     * A common timer sets one property; the value "1" switches it on.
     */
    private static boolean isSwitchOn(AylaScheduleAction[] actions) {
        // Only the first action is checked, and its value is compared as text, so a value whose
        // text is 1 counts as on; anything else, including having no actions, counts as off.
        return actions != null && actions.length > 0 && actions[0] != null
                && "1".equals(String.valueOf(actions[0].getValue()));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final SwipeMenuLayout swipeMenuLayout;
        final View content;
        final TextView tvTime;
        final TextView tvRepeat;
        final TextView tvAction;
        final CompoundButton switchActive;
        final View delete;

        ViewHolder(View itemView) {
            super(itemView);
            // The root of the row layout must be a SwipeMenuLayout, or this cast throws.
            swipeMenuLayout = (SwipeMenuLayout) itemView;
            content = itemView.findViewById(R.id.content);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvRepeat = itemView.findViewById(R.id.tv_repeat);
            tvAction = itemView.findViewById(R.id.tv_action);
            switchActive = itemView.findViewById(R.id.switch_active);
            delete = itemView.findViewById(R.id.delete);
        }
    }
}
