/*
 * Provides a plain Dialog that, after each dismiss, also notifies its own DialogDismissListener,
 * plus a Builder that assembles a title, body and up to two buttons into the customer_dialog
 * layout. The Builder setters only store values; create() inflates the layout, looks up its views,
 * applies the stored values, wires the click listeners and returns a dialog that can't be
 * cancelled by back press or outside taps. The button taps call DialogOnItemClickListener's
 * leftClick or rightClick and then dismiss, while the close icon only dismisses. isShowCloseBtn
 * and Builder.setOnDismissListener act on objects made by create(), so they must be called after
 * it.
 */
package com.dravitra.larkapp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravitra.larkapp.R;

public class CustomDialog extends Dialog {

    public CustomDialog(@NonNull Context context) {
        super(context);
    }

    public CustomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CustomDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Separate from the platform's OnDismissListener; this one is set through the overload taking
     * DialogDismissListener and fired by the overridden dismiss().
     */
    private DialogDismissListener dismissListener;

    public interface DialogDismissListener {
        void dismiss();
    }
    public void setOnDismissListener(DialogDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * The parent dismiss runs first, then the listener, so the listener sees the dialog already
     * closing; dismissals that bypass this method don't reach it.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.dismiss();
        }
    }

    public static class Builder implements android.view.View.OnClickListener {

        private Context context;
        private TextView title, leftbtn, rightbtn, bodys;
        private ImageView ivCloseDialog;
        private DialogOnItemClickListener mItemClickListener;
        private View lineView;
        /**
         * 对话框
         */
        private CustomDialog dialog;

        /**
         * 标题
         */
        private String titleStr;

        /**
         * 内容
         */
        private String bodysStr;

        /**
         * 左边按钮
         */
        private String leftbtnStr;
        /**
         * 0 means "keep the layout's color", so a fully transparent color value of 0 can't be
         * applied through setLeftBtnColor.
         */
        private int leftbtnColorId = 0;

        /**
         * 右边按钮
         */
        private String rightbtnStr;

        private int rightbtnColorId = 0;

        /**
         * 是否单个按钮
         */
        private boolean isSingle = false;

        /**
         * Uses the view found by create(); calling it before create() throws a
         * NullPointerException because ivCloseDialog is still null.
         */
        public void isShowCloseBtn(boolean isShowCloseBtn){
            if (isShowCloseBtn){
                ivCloseDialog.setVisibility(View.VISIBLE);
            }else {
                ivCloseDialog.setVisibility(View.GONE);

            }
        }

        public Builder(Activity context) {
            this.context = context;
        }

        public Builder setRightbtnStr(String rightbtnStr) {
            this.rightbtnStr = rightbtnStr;
            return this;
        }

        public Builder setTitleStr(String title) {
            this.titleStr = title;
            return this;
        }

        public Builder setBodysStr(String bodys) {
            this.bodysStr = bodys;
            return this;
        }

        public Builder setLeftbtnStr(String left) {
            this.leftbtnStr = left;
            return this;
        }

        public Builder isSingle(boolean isSingle) {
            this.isSingle = isSingle;
            return this;
        }

        public Builder setLeftBtnColor(@ColorInt Integer color) {
            leftbtnColorId = color;
            return this;
        }

        public Builder setRightBtnColor(@ColorInt Integer color) {
            rightbtnColorId = color;
            return this;
        }

        public Builder setOnClickListener(DialogOnItemClickListener mItemClickListener) {
            this.mItemClickListener = mItemClickListener;
            return this;
        }

        /**
         * Has an effect only after create(), since dialog is null before it and the listener is
         * then dropped.
         */
        public Builder setOnDismissListener(DialogDismissListener dismissListener) {
            if (dialog != null)
                dialog.setOnDismissListener(dismissListener);
            return this;
        }

        /**
         * The order matters: views must be found before initView fills them, and every setter
         * value has to be set before this call, because initView reads them only once. Each call
         * makes a new dialog and replaces the Builder's view references.
         */
        public CustomDialog create() {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            dialog = new CustomDialog(context, R.style.AlertDialogStyle);
            View layout = inflater.inflate(R.layout.customer_dialog, null);
            findViewById(layout);
            initView();
            initListener();
            dialog.setContentView(layout);
            // Not cancelable, so back press and outside taps do nothing; only the buttons and the
            // close icon end the dialog.
            dialog.setCancelable(false);
            return dialog;
        }

        private void findViewById(View layout) {
            title = (TextView) layout.findViewById(R.id.title);
            leftbtn = (TextView) layout.findViewById(R.id.leftbtn);
            rightbtn = (TextView) layout.findViewById(R.id.rightbtn);
            bodys = (TextView) layout.findViewById(R.id.bodys);
            lineView = layout.findViewById(R.id.view_lien);
            ivCloseDialog = (ImageView) layout.findViewById(R.id.iv_close_dialog);
        }

        /**
         * Hides the title and body when their text is empty or null, so a dialog with neither
         * shows only its buttons.
         */
        private void initView() {

            if (!TextUtils.isEmpty(titleStr)) {
                title.setVisibility(View.VISIBLE);
                title.setText(titleStr);
            } else {
                title.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(bodysStr)) {
                bodys.setVisibility(View.VISIBLE);
                bodys.setText(bodysStr);
            } else {
                bodys.setVisibility(View.GONE);
            }

            if (leftbtnColorId != 0) {
                leftbtn.setTextColor(leftbtnColorId);
            }
            if (rightbtnColorId != 0) {
                rightbtn.setTextColor(rightbtnColorId);
            }

            // Single mode shows the left button and falls back to the right label for its text; a
            // right-only single dialog still calls leftClick when tapped.
            if (isSingle) {
                lineView.setVisibility(View.GONE);
                leftbtn.setVisibility(View.VISIBLE);
                rightbtn.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(leftbtnStr)) {
                    leftbtn.setText(leftbtnStr);
                } else if (!TextUtils.isEmpty(rightbtnStr)) {
                    leftbtn.setText(rightbtnStr);
                }
            } else {
                lineView.setVisibility(View.VISIBLE);
                // In two-button mode a button with an empty or null label is hidden, but the
                // divider stays visible.
                if (!TextUtils.isEmpty(leftbtnStr)) {
                    leftbtn.setVisibility(View.VISIBLE);
                    leftbtn.setText(leftbtnStr);
                } else {
                    leftbtn.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(rightbtnStr)) {
                    rightbtn.setVisibility(View.VISIBLE);
                    rightbtn.setText(rightbtnStr);
                } else {
                    rightbtn.setVisibility(View.GONE);
                }
            }


        }

        private void initListener() {
            leftbtn.setOnClickListener(this);
            rightbtn.setOnClickListener(this);
            ivCloseDialog.setOnClickListener(this);
        }

        /**
         * Buttons dismiss only when a DialogOnItemClickListener is set; without one the left and
         * right taps do nothing. The listener is called before dismiss, so it runs while the
         * dialog is still showing.
         */
        @Override
        public void onClick(View view) {
            int i = view.getId();
            if (i == R.id.leftbtn) {
                if (null != mItemClickListener) {
                    mItemClickListener.leftClick();
                    dialog.dismiss();
                }

            } else if (i == R.id.rightbtn) {
                if (null != mItemClickListener) {
                    mItemClickListener.rightClick();
                    dialog.dismiss();
                }

            } else if (i == R.id.iv_close_dialog) {
                // The close icon dismisses without calling the item listener.
                dialog.dismiss();

            }

        }

    }

    /**
     * leftClick and rightClick follow the button views, not the labels, so in single mode only
     * leftClick is called.
     */
    public interface DialogOnItemClickListener {
        void leftClick();

        void rightClick();
    }
}
