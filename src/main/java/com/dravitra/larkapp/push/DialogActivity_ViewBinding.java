/*
 * Connects DialogActivity to its layout: it looks up the title, body and both button TextViews
 * from a root view and assigns them to the activity's fields. It also attaches click listeners so
 * the left button calls onBackPressed and the right button calls rightClicked. unbind reverses all
 * of this. It must be called at most once, because a second call throws.
 */
package com.dravitra.larkapp.push;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class DialogActivity_ViewBinding implements Unbinder {
  private DialogActivity target;

  /**
   * Kept so unbind can detach the click listener it set.
   */
  private View leftbtnView;

  private View rightbtnView;

  @UiThread
  public DialogActivity_ViewBinding(DialogActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DialogActivity_ViewBinding(final DialogActivity target, View source) {
    this.target = target;

    View view;
    // Throws an IllegalStateException naming the field if the id is missing or the view is not a
    // TextView, rather than leaving the field null.
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", TextView.class);
    target.contentTextView = Utils.findRequiredViewAsType(source, R.id.bodys, "field 'contentTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.leftbtn, "field 'leftbtnTextView' and method 'onBackPressed'");
    target.leftbtnTextView = Utils.castView(view, R.id.leftbtn, "field 'leftbtnTextView'", TextView.class);
    leftbtnView = view;
    // The debouncing listener ignores rapid repeated clicks, so a double tap does not run
    // onBackPressed twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.rightbtn, "field 'rightbtnTextView' and method 'rightClicked'");
    target.rightbtnTextView = Utils.castView(view, R.id.rightbtn, "field 'rightbtnTextView'", TextView.class);
    rightbtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rightClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogActivity target = this.target;
    // A null target means unbind already ran, so a second call fails fast instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.contentTextView = null;
    target.leftbtnTextView = null;
    target.rightbtnTextView = null;

    leftbtnView.setOnClickListener(null);
    leftbtnView = null;
    rightbtnView.setOnClickListener(null);
    rightbtnView = null;
  }
}
