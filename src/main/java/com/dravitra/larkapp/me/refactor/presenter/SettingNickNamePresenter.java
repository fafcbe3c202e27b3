package com.dravitra.larkapp.me.refactor.presenter;

import com.peltebex.base.ui.base.MvpPresenter;
import com.dravitra.larkapp.me.refactor.view.SettingNickNameView;

/**
 * Presenter of SettingNickNameActivity; the screen sends the new nickname itself.
 */
public class SettingNickNamePresenter extends MvpPresenter<SettingNickNameView> {
}
