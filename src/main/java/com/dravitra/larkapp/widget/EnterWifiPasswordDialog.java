/*
 * Non-cancelable dialog that asks for the password of the Wi-Fi network given as its title and
 * remembers passwords per network in SharedPreferences. The caller sets the title and a click
 * listener before showing it, and onCreateView prefills the field from the saved entry. An empty
 * field on next first switches to a confirmation panel. A second next, or any other button, stores
 * the typed text, returns to the edit panel and forwards the click, so the caller can then read
 * getWifiPassword and getSSID. Only the next button writes the password to preferences.
 */
package com.dravitra.larkapp.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.ToastUtils;

public class EnterWifiPasswordDialog extends DialogFragment implements View.OnClickListener {
    private static final String LOG_TAG = "ResetPasswordDialog";

    /**
     * Name of the preferences file; its keys are network names and its values are passwords.
     */
    private final static String SAVA_WIFI = "sava_wifi";
    private String TAG = "EnterWifiPasswordDialog";
    /**
     * Network name, used both as the heading and as the preferences key.
     */
    private String title;
    private TextView mTvTitle;
    /**
     * Caller's listener; it receives every click that gets past the checks in onClick.
     */
    private View.OnClickListener listener;

    private EditText et_wifi;
    /**
     * Text read on the last forwarded click; null until one happens.
     */
    private String wifi_password;
    private TextView tv_next;
    /**
     * True while the empty-password confirmation panel is showing.
     */
    private boolean ensureStep;
    private View editLL;
    private View ensureLL;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_enter_wifi_password, container);
        setCancelable(false);
        mTvTitle = view.findViewById(R.id.tv_title);
        // Without a title, the prompt text is shown as the heading instead.
        mTvTitle.setText(TextUtils.isEmpty(title) ? getString(R.string.choose_ap_body) : title);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);

        tv_next = view.findViewById(R.id.tv_next);
        tv_next.setOnClickListener(this);
        view.findViewById(R.id.tv_change_network).setOnClickListener(this);
        et_wifi = view.findViewById(R.id.et_wifi);
        SharedPreferences sp = getContext().getSharedPreferences(SAVA_WIFI, Context.MODE_PRIVATE);
        // Empty string when nothing is saved for this network.
        String password = sp.getString(title, "");
        et_wifi.setText(password);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Panels are looked up here, after onCreateView, and adjustShow needs both of them.
        editLL = view.findViewById(R.id.ll_edit);
        ensureLL = view.findViewById(R.id.ll_tips);
        adjustShow();
    }

    /**
     * Shows exactly one of the two panels, chosen by ensureStep.
     */
    private void adjustShow() {
        if (ensureStep) {
            editLL.setVisibility(View.GONE);
            ensureLL.setVisibility(View.VISIBLE);
        } else {
            editLL.setVisibility(View.VISIBLE);
            ensureLL.setVisibility(View.GONE);
        }
    }

    /**
     * Overwrites any earlier password stored under the same ssid; apply writes to disk
     * asynchronously.
     */
    private void saveWifi(String ssid, String password) {
        SharedPreferences sp = getContext().getSharedPreferences(SAVA_WIFI, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(ssid, password);
        edit.apply();
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public void setOnViewClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Read for every button, so a cancel click also records whatever was typed.
        String wifi = et_wifi.getText().toString();
        if (v.getId() == R.id.tv_next) {
            // Without a network name, next is refused with a toast.
            if (TextUtils.isEmpty(title)) {
                ToastUtils.showToast(getContext(), getString(R.string.choose_ap_body));
                return;
            }
            // An empty password first asks the user to confirm before going on
            if (TextUtils.isEmpty(wifi) && !ensureStep) {
                // Example: the first next on an empty field shows the confirm panel; a second next
                // finds ensureStep true and continues with the empty password.
                ensureStep = true;
                adjustShow();
                return;
            }
        }

        // Any click that reaches this point returns to the edit panel.
        ensureStep = false;
        adjustShow();
        setWifiPassword(wifi);
        // The listener runs after the password is stored, so getWifiPassword already returns the
        // new text.
        if (listener != null) {
            listener.onClick(v);
        }


        if (v.getId() == R.id.tv_next) {
            // Saved after the listener has run, keyed by the title.
            saveWifi(title, getWifiPassword());
        }


    }

    public String getWifiPassword() {
        return wifi_password;
    }

    public String getSSID() {
        return title;
    }

    private void setWifiPassword(String wifi) {
        this.wifi_password = wifi;
    }
}
