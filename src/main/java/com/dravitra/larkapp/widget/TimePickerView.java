/*
 * A compound view that pairs two NumberPickers for hour and minute, inflated from view_time_picker
 * into this FrameLayout. Styling from XML attributes is applied once in the constructor. The
 * getters and setters pass straight through to the pickers, and one listener reports both current
 * values whenever either picker changes.
 */
package com.dravitra.larkapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravitra.larkapp.R;

public class TimePickerView extends FrameLayout {

    private NumberPicker picker_hour;
    private NumberPicker picker_minute;
    private RelativeLayout rl_container;
    private TextView tv_hint;
    private TextView tv_hour;
    private TextView tv_minute;

    private OnValueChangedListener mOnValueChangedListener;

    public TimePickerView(@NonNull Context context) {
        this(context, null);
    }

    public TimePickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimePickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_time_picker, this);

        // Attributes are read by their position in the TimePickerView styleable array: 0 is the
        // background, 3 the normal text colour, 1 the selected text colour and 2 a flag. The
        // defaults apply when the attribute is absent.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TimePickerView);
        int bg = typedArray.getColor(0, getResources().getColor(R.color.color_white_half));
        int textColor = typedArray.getColor(3, getResources().getColor(R.color.color_333333));
        int selectedTextColor = typedArray.getColor(1, getResources().getColor(R.color.color_333333));
        // The divider colour always comes from resources and cannot be set from XML.
        int dividerColor = getResources().getColor(R.color.color_a0999999);
        boolean showHourMinute = typedArray.getBoolean(2, false);
        typedArray.recycle();

        picker_hour = findViewById(R.id.picker_hour);
        picker_minute = findViewById(R.id.picker_minute);
        rl_container = findViewById(R.id.rl_container);
        tv_hint = findViewById(R.id.tv_hint);
        tv_hour = findViewById(R.id.tv_hour);
        tv_minute = findViewById(R.id.tv_minute);

        rl_container.setBackgroundColor(bg);

        picker_minute.setDividerColor(dividerColor);
        picker_minute.setTextColor(textColor);
        picker_minute.setSelectedTextColor(selectedTextColor);

        picker_hour.setDividerColor(dividerColor);
        picker_hour.setTextColor(textColor);
        picker_hour.setSelectedTextColor(selectedTextColor);

        tv_hint.setTextColor(selectedTextColor);
        tv_hour.setTextColor(textColor);
        tv_minute.setTextColor(textColor);

        // When the flag is true, the separate hour and minute labels are shown and the single hint
        // is hidden. When it is false, it is the other way round.
        tv_hint.setVisibility(showHourMinute ? GONE : VISIBLE);
        tv_hour.setVisibility(showHourMinute ? VISIBLE : GONE);
        tv_minute.setVisibility(showHourMinute ? VISIBLE : GONE);


    }


    public int getHour() {
        return picker_hour.getValue();
    }

    public int getMinute() {
        return picker_minute.getValue();
    }

    public void setHour(int hour) {
        picker_hour.setValue(hour);
    }

    public void setMinute(int min) {
        picker_minute.setValue(min);
    }

    /**
     * A change to either picker reports both values, read fresh from both pickers, so the listener
     * always gets the full time. Calling this again replaces the listener on both pickers.
     */
    public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
        this.mOnValueChangedListener = onValueChangedListener;
        picker_hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mOnValueChangedListener.onValueChange(TimePickerView.this, getHour(), getMinute());
            }
        });

        picker_minute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mOnValueChangedListener.onValueChange(TimePickerView.this, getHour(), getMinute());
            }
        });
    }

    /**
     * Receives the view itself along with the hour and minute values current at the moment of the
     * change.
     */
    public interface OnValueChangedListener {
        void onValueChange(TimePickerView view, int hour, int minute);
    }
}
