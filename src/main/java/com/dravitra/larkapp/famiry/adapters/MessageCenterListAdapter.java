/*
 * Binds a sectioned message list where header rows carry a date string and ordinary rows wrap one
 * message. convertHead draws a header's day in large type and the rest of the date smaller, then
 * parses the same string with the dd/MM/yyyy format to show the weekday name. convert draws a
 * message's time as HH:mm and its text, capped at three lines unless the row's expanded flag is
 * set. The two formatters and the calendar are fields reused by every bind rather than built per
 * row.
 */
package com.dravitra.larkapp.famiry.adapters;

import android.text.Layout;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.peltebex.larkcore.api.MessageListBean;
import com.dravitra.larkapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 消息中心列表适配器
 */

public class MessageCenterListAdapter extends BaseSectionQuickAdapter<MessageCenterListAdapter.MessageCenterBean, BaseViewHolder> {

    private SimpleDateFormat sfHHMM = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat sfDDMMYYYY = new SimpleDateFormat("dd/MM/yyyy");
    private Calendar calendar = Calendar.getInstance();

    public MessageCenterListAdapter(int layoutResId, int sectionHeadResId, List<MessageCenterBean> data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, MessageCenterBean item) {
        // The header must contain a slash, or indexOf returns -1 and substring throws. For a
        // "dd/MM/yyyy" header the day digits get 26sp dark text, and the slash with month and year
        // gets 12sp grey text.
        TextView dataTv = helper.itemView.findViewById(R.id.dataTv);
        SpanUtils.with(dataTv)
                .append(item.header.substring(0, item.header.indexOf("/")))
                .setFontSize(26, true)
                .setForegroundColor(ColorUtils.getColor(R.color.color_333333))
                .append(item.header.substring(item.header.indexOf("/")))
                .setFontSize(12, true)
                .setForegroundColor(ColorUtils.getColor(R.color.color_999999))
                .create();

        // Stays null when the header cannot be parsed, so weekTv is then given null text.
        String showTime = null;
        try {
            Date date = sfDDMMYYYY.parse(item.header);
            // The shared calendar turns the parsed date into a day-of-week constant, which the
            // switch maps to a localized weekday name.
            calendar.setTime(date);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            switch (dayOfWeek) {
                case Calendar.MONDAY:
                    showTime = StringUtils.getString(R.string.Monday);
                    break;
                case Calendar.TUESDAY:
                    showTime = StringUtils.getString(R.string.Tuesday);
                    break;
                case Calendar.WEDNESDAY:
                    showTime = StringUtils.getString(R.string.Wednesday);
                    break;
                case Calendar.THURSDAY:
                    showTime = StringUtils.getString(R.string.Thursday);
                    break;
                case Calendar.FRIDAY:
                    showTime = StringUtils.getString(R.string.Friday);
                    break;
                case Calendar.SATURDAY:
                    showTime = StringUtils.getString(R.string.Saturday);
                    break;
                case Calendar.SUNDAY:
                    showTime = StringUtils.getString(R.string.Sunday);
                    break;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        helper.setText(R.id.weekTv, showTime);
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageCenterBean item) {
        // event_time is in seconds. Multiplying by 1000L makes the product a long in milliseconds,
        // so 60 becomes 60000.
        helper.setText(R.id.time_tv, sfHHMM.format(new Date(item.t.getEvent_time() * 1000L)));
        TextView textView = helper.itemView.findViewById(R.id.content_tv);
        helper.setText(R.id.content_tv, item.t.getMsg());
        // Taps on the expand/collapse label go to the adapter's item child click listener, not to
        // a listener set here.
        helper.addOnClickListener(R.id.expand_tv);
        if (item.expanded) {
            textView.setMaxLines(Integer.MAX_VALUE);
            helper.setText(R.id.expand_tv, StringUtils.getString(R.string.collapse));
            // setGone with true makes the label visible, so an expanded row always offers
            // collapse.
            helper.setGone(R.id.expand_tv, true);
        } else {
            textView.setMaxLines(3);
            // The text's line layout exists only after the view is measured, so the check runs in
            // a posted task. A positive ellipsis count on the last line means the three-line cap
            // cut the text, and only then is the expand label shown.
            textView.post(() -> {
                Layout layout = textView.getLayout();
                int lines = 0;
                if (layout != null) {
                    lines = layout.getEllipsisCount(textView.getLineCount() -1);
                }
                helper.setText(R.id.expand_tv, StringUtils.getString(textView.getMaxLines() == Integer.MAX_VALUE ? R.string.collapse : R.string.expand));
                helper.setGone(R.id.expand_tv, lines>0);
            });
        }
    }

    /**
     * In header form this row holds the date text, and in the other form it holds the message in
     * t. expanded is kept per row, so a recycled view gets the right state back on rebinding.
     */
    public static class MessageCenterBean extends SectionEntity<MessageListBean.MsgListBean> {

        private boolean expanded;

        public MessageCenterBean(boolean isHeader, String header) {
            super(isHeader, header);
        }

        public MessageCenterBean(MessageListBean.MsgListBean msgListBean) {
            super(msgListBean);
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

    }
}
