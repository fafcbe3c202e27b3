/*
 * Wires the three views of ChooseCountryActivity's layout into its fields and clears them again;
 * build it once the layout is in place, and call unbind exactly once when done.
 */
package com.dravitra.larkapp.region;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.SlideBar;

public class ChooseCountryActivity_ViewBinding implements Unbinder {
  private ChooseCountryActivity target;

  @UiThread
  public ChooseCountryActivity_ViewBinding(ChooseCountryActivity target) {
    // With only the activity given, its window's decor view is the root searched for the ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChooseCountryActivity_ViewBinding(ChooseCountryActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mChooseCountryEditText = Utils.findRequiredViewAsType(source, R.id.choose_country_et, "field 'mChooseCountryEditText'", EditText.class);
    target.mSlideBar = Utils.findRequiredViewAsType(source, R.id.slidebar, "field 'mSlideBar'", SlideBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseCountryActivity target = this.target;
    // A second unbind throws rather than quietly doing nothing, so callers must unbind exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mChooseCountryEditText = null;
    target.mSlideBar = null;
  }
}
