package com.dravitra.larkapp.famiry.home;

import android.content.Context;
import android.util.AttributeSet;

import com.dravitra.larkapp.widget.RefreshView;

/**
 * Custom header view: the app's pull-to-refresh header with the screen's own hint texts.
 */
public class CustomSinaRefreshView extends RefreshView {

    public CustomSinaRefreshView(Context context) {
        this(context, null);
    }

    public CustomSinaRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSinaRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Like the other setters, used from the next pull on.
     */
    public void setPullDownStr(String pullDownStr) {
        this.pullDownStr = pullDownStr;
    }

    public void setReleaseRefreshStr(String releaseRefreshStr) {
        this.releaseRefreshStr = releaseRefreshStr;
    }

    public void setRefreshingStr(String refreshingStr) {
        this.refreshingStr = refreshingStr;
    }
}
