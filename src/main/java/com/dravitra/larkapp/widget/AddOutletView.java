/*
 * Shows the stages of a device setup as a vertical list of rows, with a tip, an error message and
 * an action button below them. Each row has one of four states, kept in a states list parallel to
 * the rows list. setSteps rebuilds the rows. The caller then drives each step with
 * showPrepareConfigStep (spinner) and showConfigStep (done, failed or pending), using 1-based step
 * numbers; a number out of range changes no row. showState alone turns a state into colour, icon
 * and spinner, and showErrorState and showFinishState reveal the button with the caller's
 * listener.
 */
package com.dravitra.larkapp.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravitra.larkapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps of adding a device, one row each (1-based), with a tip under them and a message and
 * button for the failed or finished state. Rows use the item layout of LoadingTextView.
 */
public class AddOutletView extends FrameLayout {

    /**
     * The states a row can be in, stored for each row in states at the same index as its view in
     * rows.
     */
    private static final int PENDING = 0;
    private static final int PREPARING = 1;
    private static final int DONE = 2;
    private static final int FAILED = 3;

    private LinearLayout llSteps;
    private TextView tvTips;
    private TextView tvError;
    private TextView tvAction;
    /**
     * rows and states always have the same length and order; only setSteps adds to them, after
     * clearing both.
     */
    private final List<View> rows = new ArrayList<>();
    private final List<Integer> states = new ArrayList<>();

    public AddOutletView(Context context) {
        this(context, null);
    }

    public AddOutletView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddOutletView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_add_outlet, this);
        llSteps = findViewById(R.id.ll_steps);
        tvTips = findViewById(R.id.tv_tips);
        tvError = findViewById(R.id.tv_error);
        tvAction = findViewById(R.id.tv_action);
    }

    /**
     * One row per label, all pending; an empty tip hides the tip line.
     */
    public void setSteps(ArrayList<String> steps, String tips) {
        llSteps.removeAllViews();
        rows.clear();
        states.clear();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A null list throws here; an empty list leaves no rows but still sets the tip.
        for (String step : steps) {
            View row = inflater.inflate(R.layout.item_loading_text, llSteps, false);
            ((TextView) row.findViewById(R.id.tv_content)).setText(step);
            llSteps.addView(row);
            rows.add(row);
            states.add(PENDING);
            // Draws the new row as pending at once, so it starts with the unselected icon and the
            // lighter text colour.
            showState(rows.size() - 1);
        }
        tvTips.setText(tips);
        tvTips.setVisibility(TextUtils.isEmpty(tips) ? GONE : VISIBLE);
    }

    /**
     * Marks step done, or not done: a step in progress then shows as failed, any other as
     * pending.
     */
    public void showConfigStep(int step, boolean success) {
        // Step 1 is row 0; 0, negative numbers and numbers past the last row change nothing.
        int index = step - 1;
        if (index < 0 || index >= rows.size()) return;
        if (success) {
            states.set(index, DONE);
        } else {
            // If step 2's spinner is showing and success is false, the step becomes FAILED and
            // shows the error icon; a DONE or PENDING step reported false goes back to PENDING.
            states.set(index, states.get(index) == PREPARING ? FAILED : PENDING);
        }
        showState(index);
    }

    /**
     * Shows the spinner on step, and hides a message or button left from a previous attempt.
     */
    public void showPrepareConfigStep(int step) {
        int index = step - 1;
        // Hidden before the range check, so even an out-of-range step clears the earlier error
        // message and button.
        tvError.setVisibility(GONE);
        tvAction.setVisibility(GONE);
        if (index < 0 || index >= rows.size()) return;
        states.set(index, PREPARING);
        showState(index);
    }

    public void showErrorState(String message, String buttonText, OnClickListener listener) {
        tvError.setText(message);
        // An empty message hides the error text, but the button is still shown.
        tvError.setVisibility(TextUtils.isEmpty(message) ? GONE : VISIBLE);
        showAction(buttonText, listener);
    }

    public void showFinishState(String buttonText, OnClickListener listener) {
        tvError.setVisibility(GONE);
        showAction(buttonText, listener);
    }

    private void showAction(String text, OnClickListener listener) {
        tvAction.setText(text);
        // Replaces any earlier listener, so the button runs only the handler from the most recent
        // call.
        tvAction.setOnClickListener(listener);
        tvAction.setVisibility(VISIBLE);
    }

    private void showState(int index) {
        View row = rows.get(index);
        int state = states.get(index);
        TextView content = row.findViewById(R.id.tv_content);
        ImageView status = row.findViewById(R.id.iv_step_status);
        View progress = row.findViewById(R.id.fl_progressBar);
        // Pending rows get the lighter text colour; preparing, done and failed rows get the darker
        // one.
        content.setTextColor(getResources().getColor(state == PENDING ? R.color.color_666666 : R.color.color_333333));
        // INVISIBLE rather than GONE keeps the space of the spinner and icon, so the row does not
        // shift when they swap.
        progress.setVisibility(state == PREPARING ? VISIBLE : INVISIBLE);
        status.setVisibility(state == PREPARING ? INVISIBLE : VISIBLE);
        if (state == DONE) {
            status.setImageResource(R.drawable.ic_config_oval_selected);
        } else if (state == FAILED) {
            status.setImageResource(R.drawable.ic_config_oval_error);
        } else {
            status.setImageResource(R.drawable.ic_config_oval_unselected);
        }
    }
}
