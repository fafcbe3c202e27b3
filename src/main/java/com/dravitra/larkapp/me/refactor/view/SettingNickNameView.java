/*
 * Marker view for the nickname screen; it declares no callbacks.
 */
package com.dravitra.larkapp.me.refactor.view;

import com.peltebex.base.ui.base.MvpView;

public interface SettingNickNameView extends MvpView {
}
