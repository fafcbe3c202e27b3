/*
 * Binds PersonalInformationSectionActivity's app bar, nickname, header image and account views to
 * its fields. Clicks on the header row go to changeHeader and clicks on the nickname row go to
 * show_username, both through debounced listeners. unbind clears these fields and listeners and
 * throws if called a second time.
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
import com.dravitra.larkapp.widget.AppBar;

public class PersonalInformationSectionActivity_ViewBinding implements Unbinder {
  private PersonalInformationSectionActivity target;

  private View llHeaderView;

  private View llNicknameView;

  @UiThread
  public PersonalInformationSectionActivity_ViewBinding(PersonalInformationSectionActivity target) {
    // Uses the window's decor view as the search root, so the content view must already be set or
    // the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonalInformationSectionActivity_ViewBinding(final PersonalInformationSectionActivity target, View source) {
    this.target = target;

    View view;
    target.appBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'appBar'", AppBar.class);
    target.tvNickName = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickName'", TextView.class);
    target.ivHeader = Utils.findRequiredViewAsType(source, R.id.iv_header, "field 'ivHeader'", ImageView.class);
    target.tvMineAccount = Utils.findRequiredViewAsType(source, R.id.tv_mine_account, "field 'tvMineAccount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_header, "method 'changeHeader'");
    llHeaderView = view;
    // Debounced, so a quick double tap opens the photo sheet only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeHeader();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_nickname, "method 'show_username'");
    llNicknameView = view;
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
    PersonalInformationSectionActivity target = this.target;
    // this.target is nulled right after this check, which is what makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBar = null;
    target.tvNickName = null;
    target.ivHeader = null;
    target.tvMineAccount = null;

    // The listeners capture the activity, so they are detached before the view references are
    // dropped.
    llHeaderView.setOnClickListener(null);
    llHeaderView = null;
    llNicknameView.setOnClickListener(null);
    llNicknameView = null;
  }
}
