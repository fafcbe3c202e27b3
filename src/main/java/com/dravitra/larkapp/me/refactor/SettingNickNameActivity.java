/*
 * Edits the user's nickname. The field is prefilled from the "name" extra. Tapping the app bar's
 * right text validates the input and sends it with LarkUserManager.updateUserName. On success the
 * cached user's lastname is updated, RESULT_OK is returned and the screen closes; errors go to
 * ErrorConsumer.
 */
package com.dravitra.larkapp.me.refactor;

import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.peltebex.larksdkcommon.user.LarkUserManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.Utils;
import com.dravitra.larkapp.me.refactor.presenter.SettingNickNamePresenter;
import com.dravitra.larkapp.me.refactor.view.SettingNickNameView;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.widget.AppBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class SettingNickNameActivity extends BaseActivity<SettingNickNamePresenter> implements SettingNickNameView {


  @BindView(R.id.et_nickname)
  EditText etNickName;

  @BindView(R.id.action_bar)
  AppBar mAppBar;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_setting_nickname;
  }

  @Override
  protected void initDefault() {
    String name = getIntent().getStringExtra("name");
    // A missing or empty extra leaves the field as the layout defines it.
    if (!TextUtils.isEmpty(name)) {
      etNickName.setText(name);
    }
  }

  @Override
  protected void appBarRightTvClicked() {
    if (Utils.isRepeatClick()) {
      return;
    }
    final String nickname = etNickName.getText().toString();
    // A whitespace-only name is rejected, but the untrimmed text is what gets sent. The length
    // limit counts those spaces, so 21 characters are refused and 20 are accepted.
    if (nickname.trim().isEmpty()) {
      showToast(getString(R.string.input_username));
      return;
    }
    if (nickname.length() > 20) {
      showToast(getString(R.string.username_too_long));
      return;
    }
    // Results are observed on the main thread so the success callback can update the screen and
    // finish. The loading indicator appears on subscribe.
    addDisposable(LarkUserManager.updateUserName(nickname).observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(new Consumer<Disposable>() {
          @Override
          public void accept(Disposable disposable) throws Exception {
            showLoading(null);
          }
        }).subscribe(new Consumer<Object>() {
          @Override
          public void accept(Object o) throws Exception {
            dismissLoading();
            // Updating the cached user lets PersonalInformationSectionActivity show the new name
            // from getLastname without fetching it again.
            LarkUserManager.getAylaUser().setLastname(nickname);
            setResult(RESULT_OK);
            finish();
          }
        }, new ErrorConsumer(this)));

  }

  @OnClick(R.id.iv_clear)
  void clearContent() {
    etNickName.setText("");
  }

}
