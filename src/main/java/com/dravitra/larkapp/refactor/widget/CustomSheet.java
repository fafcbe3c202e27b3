/*
 * Builds a bottom-anchored dialog with one row per string given to setText and reports the user's
 * choice through CallBack. show inflates the sheet and adds one row per string; each row's click
 * handler removes the cancel listener before dismissing, so a row tap reaches only
 * callback(index). The cancel row, Back and outside taps all go through Dialog.cancel, so they
 * reach only onCancel. After the content is set, the window is pinned to the bottom edge and
 * stretched to full width.
 */
package com.dravitra.larkapp.refactor.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravitra.larkapp.R;

/**
 * Bottom action sheet: one row per text and a cancel row. A row reports its index (0 for the
 * first text); cancel, Back or a tap outside report onCancel.
 */
public class CustomSheet {

    public interface CallBack {
        void callback(int index);

        void onCancel();
    }

    public static class Builder {

        private final Activity activity;
        private String[] texts = new String[0];

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setText(String... texts) {
            // Null becomes an empty array, so show then adds no item rows and only the cancel row
            // is left.
            this.texts = texts == null ? new String[0] : texts;
            return this;
        }

        public Dialog show(final CallBack callBack) {
            final Dialog dialog = new Dialog(activity, R.style.BottomDialogDim);
            View content = LayoutInflater.from(activity).inflate(R.layout.dialog_custom_sheet, null);
            LinearLayout items = content.findViewById(R.id.ll_sheet_items);
            for (int i = 0; i < texts.length; i++) {
                TextView item = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_custom_sheet, items, false);
                item.setText(texts[i]);
                // A final copy of the loop counter lets the anonymous listener capture it, so each
                // row keeps its own index; the third row reports 2.
                final int index = i;
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissed without the cancel listener, so only the row is reported.
                        dialog.setOnCancelListener(null);
                        dialog.dismiss();
                        if (callBack != null) callBack.callback(index);
                    }
                });
                items.addView(item);
            }
            content.findViewById(R.id.tv_sheet_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel rather than dismiss, so the cancel listener set below runs and
                    // onCancel is reported.
                    dialog.cancel();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    if (callBack != null) callBack.onCancel();
                }
            });
            // The no-title feature has to be requested before setContentView; Android rejects
            // feature requests once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(content);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                // Gravity and width are changed on the window attributes and written back, so the
                // sheet sits at the bottom edge across the full width instead of centred.
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.gravity = Gravity.BOTTOM;
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(attributes);
            }
            dialog.show();
            // Returned so the caller can close it; calling dismiss from outside reports neither
            // callback.
            return dialog;
        }
    }
}
