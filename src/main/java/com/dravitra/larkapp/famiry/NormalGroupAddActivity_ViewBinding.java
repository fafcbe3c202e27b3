/*
 * Wires NormalGroupAddActivity to its layout when constructed. It looks up the name EditText and
 * stores it in the activity. It then attaches debounced click handlers: tv_right calls save, clean
 * calls clean, and six room views all call nameSelect with the clicked view. Each clickable view
 * is kept in a field so that unbind can detach its listener. unbind works once; a second call
 * throws.
 */
package com.dravitra.larkapp.famiry;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class NormalGroupAddActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null and uses that to detect a repeated call.
   */
  private NormalGroupAddActivity target;

  /**
   * Held only so unbind can remove the tv_right listener; the view itself is not stored on the
   * activity.
   */
  private View view7f0a018e;

  private View view7f0a00d5;

  private View view7f0a02bd;

  private View view7f0a02c4;

  private View view7f0a02c5;

  private View view7f0a02c8;

  private View view7f0a02c9;

  private View view7f0a02ca;

  @UiThread
  public NormalGroupAddActivity_ViewBinding(NormalGroupAddActivity target) {
    // Uses the window's decor view as the root, so every ID below must exist somewhere in the
    // activity's full view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NormalGroupAddActivity_ViewBinding(NormalGroupAddActivity NormalGroupAddActivity,
      View source) {
    this.target = NormalGroupAddActivity;

    View view;
    // Fails at once, with a message naming mEditText, if name_et is absent or is not an EditText.
    NormalGroupAddActivity.mEditText = Utils.findRequiredViewAsType(source, R.id.name_et, "field 'mEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_right, "method 'save'");
    view7f0a018e = view;
    // The debouncing listener drops a click that arrives before its reset runs, so a quick double
    // tap calls save only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        NormalGroupAddActivity.save();
      }
    });
    view = Utils.findRequiredView(source, R.id.clean, "method 'clean'");
    view7f0a00d5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        NormalGroupAddActivity.clean();
      }
    });
    // All six room views share nameSelect and pass the tapped view, so the activity tells the
    // rooms apart only by that view argument.
    view = Utils.findRequiredView(source, R.id.room_1_1, "method 'nameSelect'");
    view7f0a02bd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        NormalGroupAddActivity.nameSelect(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.room_1_3, "method 'nameSelect'");
    view7f0a02c4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        NormalGroupAddActivity.nameSelect(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.room_1_5, "method 'nameSelect'");
    view7f0a02c5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        NormalGroupAddActivity.nameSelect(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.room_2_1, "method 'nameSelect'");
    view7f0a02c8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        NormalGroupAddActivity.nameSelect(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.room_2_3, "method 'nameSelect'");
    view7f0a02c9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        NormalGroupAddActivity.nameSelect(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.room_2_5, "method 'nameSelect'");
    view7f0a02ca = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        NormalGroupAddActivity.nameSelect(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NormalGroupAddActivity target = this.target;
    // A second unbind reaches this line with target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the rest of the work means any re-entry also fails.
    this.target = null;

    target.mEditText = null;

    // Listeners are removed so the views no longer hold anonymous handlers that reference the
    // activity.
    view7f0a018e.setOnClickListener(null);
    view7f0a018e = null;
    view7f0a00d5.setOnClickListener(null);
    view7f0a00d5 = null;
    view7f0a02bd.setOnClickListener(null);
    view7f0a02bd = null;
    view7f0a02c4.setOnClickListener(null);
    view7f0a02c4 = null;
    view7f0a02c5.setOnClickListener(null);
    view7f0a02c5 = null;
    view7f0a02c8.setOnClickListener(null);
    view7f0a02c8 = null;
    view7f0a02c9.setOnClickListener(null);
    view7f0a02c9 = null;
    view7f0a02ca.setOnClickListener(null);
    view7f0a02ca = null;
  }
}
