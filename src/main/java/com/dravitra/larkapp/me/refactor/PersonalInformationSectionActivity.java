/*
 * Shows the signed-in user's nickname, account and avatar, and offers changes to the avatar and
 * nickname. A header tap opens a camera/album sheet, checks the matching permission and requests
 * it if needed. Once the permission is granted, the picked image path goes to the presenter's
 * uploadUserHead, which answers through changeAvatarResp; that saves the new URL and reloads the
 * image. A nickname tap opens SettingNickNameActivity and refreshes on RESULT_OK. Each successful
 * change also sets this activity's result to RESULT_OK so its caller can refresh.
 */
package com.dravitra.larkapp.me.refactor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.aylanetworks.aylasdk.AylaUser;
import com.blankj.utilcode.util.PermissionUtils;
import com.peltebex.larksdkcommon.user.LarkUserManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.GlideApp;
import com.dravitra.larkapp.me.refactor.presenter.PersonalInformationSectionPresenter;
import com.dravitra.larkapp.me.refactor.view.PersonalInformationSectionView;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.widget.CustomSheet;
import com.dravitra.larkapp.widget.AppBar;
import com.dravitra.larkapp.widget.PicturePickUtil;

public class PersonalInformationSectionActivity extends BaseActivity<PersonalInformationSectionPresenter>
    implements PersonalInformationSectionView {
  @BindView(R.id.action_bar)
  AppBar appBar;
  @BindView(R.id.tv_nickname)
  TextView
      tvNickName;
  @BindView(R.id.iv_header)
  ImageView
      ivHeader;
  @BindView(R.id.tv_mine_account)
  TextView
      tvMineAccount;


  /**
   * 请求修改用户
   */
  private final static int REQUEST_CODE_UPDATE_USER = 1;
  /**
   * Permission request codes. onRequestPermissionsResult matches on them to decide which picker to
   * open once the user answers.
   */
  private final static int REQUEST_CODE_CAMERA_PERMISSION = 2;
  private final static int REQUEST_CODE_GALLERY_PERMISSION = 3;

  /**
   * 设置头像
   */
  @OnClick(R.id.ll_header)
  void changeHeader() {
    // Sheet items are indexed in the order given: 0 is the camera and 1 is the album. Any index
    // other than 0 takes the gallery branch.
    new CustomSheet.Builder(this).setText(getString(R.string.camera), getString(R.string.Select_from_album))
        .show(new CustomSheet.CallBack() {
          @Override
          public void callback(int index) {
            if (index == 0) {
              if (ActivityCompat.checkSelfPermission(PersonalInformationSectionActivity.this,
                  Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                checkPicFromCamera();
              } else {
                // The system dialog is always requested; if it is denied and no rationale should be
                // shown (a permanent denial), the user is sent to app settings from the result.
                ActivityCompat.requestPermissions(PersonalInformationSectionActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CODE_CAMERA_PERMISSION);
              }
            } else {
              // The album picker is gated on READ_EXTERNAL_STORAGE, the camera picker on CAMERA.
              if (ActivityCompat.checkSelfPermission(PersonalInformationSectionActivity.this,
                  Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                checkPicFromGallery();
              } else {
                ActivityCompat.requestPermissions(PersonalInformationSectionActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_CODE_GALLERY_PERMISSION);
              }
            }
          }

          @Override
          public void onCancel() {

          }
        });
  }

  /**
   * Explains that a permission is required. OK dismisses the dialog and opens the app's system
   * details settings through PermissionUtils; Cancel only closes it.
   */
  private void jump2Permission() {
    new AlertDialog.Builder(this)
        .setTitle(R.string.permissions_required)
        .setMessage(R.string.normal_need_permission)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            PermissionUtils.launchAppDetailsSettings();
          }
        })
        .setNegativeButton(R.string.cancel, null)
        .create()
        .show();

  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Both branches need a non-empty grantResults, so an empty result array does nothing. A grant
    // opens the picker. A denial opens the settings dialog only when no rationale should be shown.
    // For example, a denial where shouldShowRequestPermissionRationale returns true does nothing,
    // and the user can tap the header again.
    if (requestCode == REQUEST_CODE_GALLERY_PERMISSION) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        checkPicFromGallery();
      } else if (grantResults.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.READ_EXTERNAL_STORAGE)) {
        jump2Permission();
      }
    } else if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        checkPicFromCamera();
      } else if (grantResults.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.CAMERA)) {
        jump2Permission();
      }
    }
  }

  /**
   * The lint warning is suppressed because this method is only reached after CAMERA was found
   * granted or was just granted.
   */
  @SuppressLint("MissingPermission")
  private void checkPicFromCamera() {
    new PicturePickUtil(PersonalInformationSectionActivity.this)
        .pickFromCamera(new PicturePickUtil.CallBack() {
          @Override
          public void result(String imgPath) {
            Log.d(TAG, "result: " + imgPath);
            // The picked file path goes straight to the presenter for upload. The result returns
            // later through changeAvatarResp.
            mPresenter.uploadUserHead(imgPath);
          }

          @Override
          public void fail() {
            // A failed pick is only logged, and the user sees no message.
            Log.d(TAG, "fail: sssssss");
          }
        });
  }

  @SuppressLint("MissingPermission")
  private void checkPicFromGallery() {
    new PicturePickUtil(PersonalInformationSectionActivity.this)
        .pickFromGallery(new PicturePickUtil.CallBack() {
          @Override
          public void result(String imgPath) {
            Log.d(TAG, "result: " + imgPath);
            mPresenter.uploadUserHead(imgPath);
          }

          @Override
          public void fail() {
            Log.d(TAG, "fail: sssssss");
          }
        });
  }

  /**
   * 设置用户
   */
  @OnClick(R.id.ll_nickname)
  void show_username() {
    // The displayed nickname is passed as the "name" extra, which SettingNickNameActivity uses to
    // prefill its field. The request code lets onActivityResult recognise the reply.
    Intent intent = new Intent(this, SettingNickNameActivity.class);
    intent.putExtra("name", tvNickName.getText().toString());
    startActivityForResult(intent, REQUEST_CODE_UPDATE_USER);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_personal_information_section;
  }

  @Override
  protected void initDefault() {

  }

  @Override
  protected void refreshUI() {
    super.refreshUI();
    // Runs after the base refresh so the user info is filled on every refreshUI call.
    showUserInfo();
  }

  private void showUserInfo() {
    AylaUser aylaUser = LarkUserManager.getAylaUser();
    // The nickname is read from the user's lastname, the same field SettingNickNameActivity
    // updates after a successful rename.
    tvNickName.setText(aylaUser.getLastname());
    // The account line depends on the login type: the email, the phone number, or a fixed WeChat
    // label. Any other type leaves the text unchanged.
    switch (Controller.getLoginType()) {
      case EMAIL:
        tvMineAccount.setText(aylaUser.getEmail());
        break;
      case WECHAT:
        tvMineAccount.setText(getString(R.string.wechat_user));
        break;
      case PHONE:
        tvMineAccount.setText(aylaUser.getPhone());
        break;
    }
    setAvataor();
  }

  private void setAvataor() {
    // The avatar URL is looked up by the user's uuid in the store that changeAvatarResp writes
    // through saveAvatarUrl. The default head image is shown while Glide loads.
    String avatorUrl = Controller.getAvatarUrl(LarkUserManager.getAylaUser().getUuid());
    GlideApp.with(ivHeader).load(avatorUrl).placeholder(R.drawable.ic_default_head).into(ivHeader);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Other request codes and cancelled results are ignored.
    if (requestCode == REQUEST_CODE_UPDATE_USER && resultCode == RESULT_OK) {
      showUserInfo();
      // Passes the change on to whoever started this activity.
      setResult(RESULT_OK);
    }
  }

  @Override
  public void changeAvatarResp(boolean ok, String url) {
    // The loading indicator is dismissed for both outcomes.
    dismissLoading();
    if (ok) {
      // The URL is saved before setAvataor, because setAvataor reads it back from Controller
      // rather than taking it as an argument.
      Controller.saveAvatarUrl(LarkUserManager.getAylaUser().getUuid(), url);
      setAvataor();
      setResult(RESULT_OK);
    } else showError(getString(R.string.operation_failed));
  }
}
