package com.dravitra.larkapp.me.refactor.view;

import com.peltebex.base.ui.base.MvpView;

public interface PersonalInformationSectionView extends MvpView {

    /**
     * @param ok  whether the new avatar was uploaded
     * @param url the local path of the uploaded picture, null on failure
     */
    void changeAvatarResp(boolean ok, String url);
}
