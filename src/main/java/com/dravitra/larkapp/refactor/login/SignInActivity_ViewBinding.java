/*
 * Binds SignInActivity's views and click handlers to the layout, on top of the bindings that
 * CountryBaseActivity_ViewBinding sets up, and removes them again in unbind. The constructor looks
 * up each required view under the source root and stores it in the activity's fields. It also
 * keeps each clickable view in a private field so that unbind can detach that view's listener.
 * Construction must finish before unbind is called. unbind can run only once, because it clears
 * target and throws if target is already null.
 */
package com.dravitra.larkapp.refactor.login;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.PasswordEditText;

public class SignInActivity_ViewBinding extends CountryBaseActivity_ViewBinding {
  /**
   * Held so that unbind can clear the activity's fields. It is null after unbind, which is how a
   * second unbind is detected.
   */
  private SignInActivity target;

  /**
   * Each private view field below keeps a clickable view only so that unbind can remove its
   * listener and drop the reference.
   */
  private View view7f09013b;

  private View view7f0900e3;

  private View view7f0900c5;

  private View view7f090061;

  private View view7f09023a;

  private View view7f0900dc;

  @UiThread
  public SignInActivity_ViewBinding(SignInActivity target) {
    // Uses the window's decor view as the root, so every id is searched for across the whole
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignInActivity_ViewBinding(final SignInActivity target, View source) {
    // The base bindings are made first here and released last in unbind, so the two orders mirror
    // each other.
    super(target, source);

    this.target = target;

    View view;
    // The quoted text names the field in the error raised when the id is absent or the view has
    // the wrong type. A layout missing any of these ids therefore fails at bind time instead of
    // leaving a null field.
    target.etAccount = Utils.findRequiredViewAsType(source, R.id.userNameEditText, "field 'etAccount'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.passwordEditText, "field 'etPassword'", PasswordEditText.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.iv_wechat, "field 'ivWechat' and method 'wechatSignIn'");
    target.ivWechat = Utils.castView(view, R.id.iv_wechat, "field 'ivWechat'", ImageButton.class);
    view7f09013b = view;
    // Debounced listener: taps that arrive before the listener re-arms are dropped, so a quick
    // double tap does not start several WeChat sign-ins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wechatSignIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.google_login, "field 'ivGoogle' and method 'googleSignIn'");
    target.ivGoogle = Utils.castView(view, R.id.google_login, "field 'ivGoogle'", ImageButton.class);
    view7f0900e3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.googleSignIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.facebook_login, "field 'ivFacebook' and method 'faceBookOAuthSignIn'");
    target.ivFacebook = Utils.castView(view, R.id.facebook_login, "field 'ivFacebook'", ImageButton.class);
    view7f0900c5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.faceBookOAuthSignIn();
      }
    });
    // oAuthView is bound as a plain View with no click handler, so unbind only nulls it.
    target.oAuthView = Utils.findRequiredView(source, R.id.o_auth_ll, "field 'oAuthView'");
    // The next three views get listeners but no activity field, so only the private view fields
    // keep a reference to them.
    view = Utils.findRequiredView(source, R.id.buttonSignIn, "method 'handleSignIn'");
    view7f090061 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleSignIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.signUpTextView, "method 'handleSignUp'");
    view7f09023a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleSignUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.forgot_password, "method 'forgotPassword'");
    view7f0900dc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgotPassword();
      }
    });
  }

  @Override
  public void unbind() {
    SignInActivity target = this.target;
    // A second unbind fails here instead of calling methods on views that are already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etAccount = null;
    target.etPassword = null;
    target.webView = null;
    target.ivWechat = null;
    target.ivGoogle = null;
    target.ivFacebook = null;
    target.oAuthView = null;

    // Removing each listener stops the view from holding the anonymous class, which in turn
    // references the activity.
    view7f09013b.setOnClickListener(null);
    view7f09013b = null;
    view7f0900e3.setOnClickListener(null);
    view7f0900e3 = null;
    view7f0900c5.setOnClickListener(null);
    view7f0900c5 = null;
    view7f090061.setOnClickListener(null);
    view7f090061 = null;
    view7f09023a.setOnClickListener(null);
    view7f09023a = null;
    view7f0900dc.setOnClickListener(null);
    view7f0900dc = null;

    super.unbind();
  }
}
