/*
 * Callbacks a presenter uses to report a version check, an avatar URL and the unread feedback
 * count.
 */
package com.dravitra.larkapp.me.refactor.view;

import com.peltebex.base.ui.base.MvpView;

public interface MineView extends MvpView {

    void checkAppNewVersion(boolean isNewVersion, String releaseNotes, String downloadUrl);

    void saveAvatar(String avatarUrl);

    void refreshUnReadFeedbackCount(int count);
}
