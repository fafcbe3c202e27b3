/*
 * Builds the consent dialog's view. The body text gets a base size and colour, then the privacy
 * and license phrases inside it are recoloured and made clickable. The confirm and cancel buttons
 * both dismiss the dialog before notifying the listener. onCreateView delegates to getView(),
 * which inflates the layout again on each call, and onCreateDialog removes the title bar.
 */
package com.dravitra.larkapp.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.dravitra.larkapp.R;

/**
 * Shows the privacy terms and license text with clickable links, plus confirm and cancel buttons.
 * The listener is passed directly, not through the arguments Bundle, so it is null after the
 * fragment is recreated, and the recreated dialog closes at once. Every use of it is null-checked.
 */
public class PrivacyDialog extends DialogFragment {

    private Listener mListener;

    /**
     * The arguments Bundle stays empty. The listener lives only in the field.
     */
    public static PrivacyDialog newInstance(Listener listener) {
        Bundle args = new Bundle();
        PrivacyDialog fragment = new PrivacyDialog();
        fragment.mListener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system through the no-arg constructor, so the listener is gone.
        if (mListener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View getView() {
        // Inflated with no parent, so layout params on the layout's root element are not applied.
        View v = getLayoutInflater().inflate(R.layout.dialog_privacy, null);

        TextView contentView = v.findViewById(R.id.content_tv);
        String content = getString(R.string.privacy_detail_content);
        SpannableStringBuilder spannableString = SpannableStringBuilder.valueOf(content);
        //设置字体大小
        spannableString.setSpan(new AbsoluteSizeSpan(SizeUtils.sp2px(13), false), 0, content.length(),
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置字体颜色
        spannableString.setSpan(new ForegroundColorSpan(ColorUtils.getColor(R.color.color_333333)), 0, content.length(),
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);


        // indexOf finds only the first occurrence of each phrase. If a phrase is missing, the
        // start is -1 and setSpan throws. The catch below then leaves the text without links.
        // Example: a 4-character phrase found at index 20 gets a span from 20 to 24.
        int licenseStart = content.indexOf(getString(R.string.license));
        int licenseEnd = licenseStart + getString(R.string.license).length();
        int privacyStart = content.indexOf(getString(R.string.privacy));
        int privacyEnd = privacyStart + getString(R.string.privacy).length();
        try {
            //设置字体颜色
            spannableString.setSpan(new ForegroundColorSpan(ColorUtils.string2Int("#ffff4c03")), privacyStart, privacyEnd,
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ColorUtils.string2Int("#ffff4c03")), licenseStart, licenseEnd,
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);


            //设置部分文字点击事件
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (mListener != null) {
                        mListener.onPrivacyClicked();
                    }

                }
            };
            spannableString.setSpan(clickableSpan1, privacyStart, privacyEnd, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (mListener != null) {
                        mListener.onLicenseClicked();
                    }
                }
            };
            spannableString.setSpan(clickableSpan2, licenseStart, licenseEnd, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 设置允许span 点击事件
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The text is set after the try, so the body still shows with its base size and colour
        // when the link spans could not be added.
        contentView.setText(spannableString);
        v.findViewById(R.id.ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss avoids the exception that a normal dismiss throws after
                // the activity's state is saved. The listener runs after the dismissal is
                // requested.
                dismissAllowingStateLoss();
                if (mListener != null) {
                    mListener.onEnsureClicked();
                }

            }
        });

        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (mListener != null) {
                    mListener.onCancelClicked();
                }
            }
        });
        return v;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialog shows the fragment's view only when the fragment has one.
        return getView();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before the dialog's content is set, which is why it
        // is done right after the dialog is created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The cancel and ensure callbacks run after dismissal. The privacy and license callbacks come
     * from link taps while the dialog stays open.
     */
    public interface Listener {

        void onCancelClicked();

        void onEnsureClicked();

        void onPrivacyClicked();

        void onLicenseClicked();
    }
}
