/*
 * Connects a MineFragment to its inflated layout. The constructor looks up seven views by id and
 * stores them in the fragment's fields. It then gives eight more views debounced click listeners,
 * each calling one fragment method, and keeps those views here so the listeners can be removed
 * later. unbind reverses both steps and may run only once: target is nulled on the first call, so
 * a second call throws IllegalStateException.
 */
package com.dravitra.larkapp.me.refactor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. unbind sets it to null, and that null is how a repeated
   * unbind is detected.
   */
  private MineFragment target;

  /**
   * These click-target views are held only by this object, not by the fragment, so that unbind can
   * reach them to remove their listeners.
   */
  private View uilVoiceView;

  private View languageLlView;

  private View uilQrcodeView;

  private View uilFeedbackView;

  private View uilHelpView;

  private View llUpdateAppView;

  private View btnSettingView;

  private View llPersonalInfoView;

  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    target.tvMineAccount = Utils.findRequiredViewAsType(source, R.id.tv_mine_account, "field 'tvMineAccount'", TextView.class);
    target.tvNickName = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickName'", TextView.class);
    target.ivHead = Utils.findRequiredViewAsType(source, R.id.ic_head, "field 'ivHead'", ImageView.class);
    target.uil_language = Utils.findRequiredViewAsType(source, R.id.uil_language, "field 'uil_language'", TextView.class);
    target.tvCurrentVersion = Utils.findRequiredViewAsType(source, R.id.tv_current_version, "field 'tvCurrentVersion'", TextView.class);
    target.tvNewVersionMark = Utils.findRequiredViewAsType(source, R.id.tv_new, "field 'tvNewVersionMark'", TextView.class);
    // The red dot is bound as a plain View with no type check, unlike the typed lookups above.
    target.redDotView = Utils.findRequiredView(source, R.id.uil_feedback_red_dot, "field 'redDotView'");
    // The local view is reused for every click target. Each view is saved to its field before its
    // listener is set.
    view = Utils.findRequiredView(source, R.id.uil_voice, "method 'show_voice'");
    uilVoiceView = view;
    // The debouncing listener drops rapid repeat taps, so a double tap does not call show_voice
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.show_voice();
      }
    });
    view = Utils.findRequiredView(source, R.id.language_ll, "method 'show_language'");
    languageLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.show_language();
      }
    });
    view = Utils.findRequiredView(source, R.id.uil_qrcode, "method 'show_qrcode'");
    uilQrcodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.show_qrcode();
      }
    });
    view = Utils.findRequiredView(source, R.id.uil_feedback, "method 'show_feedback'");
    uilFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.show_feedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.uil_help, "method 'show_help'");
    uilHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.show_help();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_update_app, "method 'updateApp'");
    llUpdateAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setting, "method 'go_setting'");
    btnSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go_setting();
      }
    });
    // The personal-info row is routed to the fragment's show_username method.
    view = Utils.findRequiredView(source, R.id.ll_personal_info, "method 'show_username'");
    llPersonalInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.show_username();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field is nulled before any clearing. A second unbind
    // therefore finds null and throws instead of clearing again.
    MineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMineAccount = null;
    target.tvNickName = null;
    target.ivHead = null;
    target.uil_language = null;
    target.tvCurrentVersion = null;
    target.tvNewVersionMark = null;
    target.redDotView = null;

    // Each anonymous listener captures the fragment. Detaching it stops a view that outlives this
    // binding from keeping the fragment reachable.
    uilVoiceView.setOnClickListener(null);
    uilVoiceView = null;
    languageLlView.setOnClickListener(null);
    languageLlView = null;
    uilQrcodeView.setOnClickListener(null);
    uilQrcodeView = null;
    uilFeedbackView.setOnClickListener(null);
    uilFeedbackView = null;
    uilHelpView.setOnClickListener(null);
    uilHelpView = null;
    llUpdateAppView.setOnClickListener(null);
    llUpdateAppView = null;
    btnSettingView.setOnClickListener(null);
    btnSettingView = null;
    llPersonalInfoView.setOnClickListener(null);
    llPersonalInfoView = null;
  }
}
