/*
 * A clickable row that shows a language name set in XML and keeps a check mark's visibility in
 * step with the view's selected state. Callers pick a row by calling setSelected on it.
 */
package com.dravitra.larkapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravitra.larkapp.R;

/**
 * One row of the language list: the language name (lsi_text in XML) and a mark shown while the
 * row is selected.
 */
public class LanguageSelectionItemLayout extends FrameLayout {

    private TextView tvLanguage;
    private View ivCheck;

    public LanguageSelectionItemLayout(Context context) {
        this(context, null);
    }

    public LanguageSelectionItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LanguageSelectionItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_language_selection_item, this);
        tvLanguage = findViewById(R.id.tv_language);
        ivCheck = findViewById(R.id.iv_check);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LanguageSelectionItemLayout, defStyleAttr, 0);
        tvLanguage.setText(a.getString(R.styleable.LanguageSelectionItemLayout_lsi_text));
        a.recycle();
        // Matches the mark to whatever selected state the view already has once the layout is
        // inflated.
        ivCheck.setVisibility(isSelected() ? VISIBLE : INVISIBLE);
        // Clickable so the row takes touches and shows its pressed state.
        setClickable(true);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // ivCheck is only assigned after the superclass constructor returns, so a call before then
        // only updates the selected state; the constructor sets the mark afterwards.
        if (ivCheck != null) {
            ivCheck.setVisibility(selected ? VISIBLE : INVISIBLE);
        }
    }
}
