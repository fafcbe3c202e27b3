/*
 * Fills CreateGroupChooseDeviceActivity's view fields from a view tree and routes clicks on
 * tv_right to handleNext; unbind undoes both. The one-argument constructor searches the window's
 * decor view, so it can run only after the content view is set. Each lookup is required: an absent
 * id, or a view of the wrong class, makes the constructor throw an exception naming the field.
 */
package com.dravitra.larkapp.refactor.group.device_group;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.CustomListView;

/**
 * Binds CreateGroupChooseDeviceActivity's two device lists, its empty view, its title and its
 * "next" text, which calls handleNext.
 */
public class CreateGroupChooseDeviceActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity only from construction until the first unbind, which sets it to null.
   */
  private CreateGroupChooseDeviceActivity target;

  /**
   * Kept only so unbind can remove the listener after the activity's tvRight field has been
   * cleared.
   */
  private View viewTvRight;

  @UiThread
  public CreateGroupChooseDeviceActivity_ViewBinding(CreateGroupChooseDeviceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateGroupChooseDeviceActivity_ViewBinding(final CreateGroupChooseDeviceActivity target, View source) {
    this.target = target;

    View view;
    target.listViewOwned = Utils.findRequiredViewAsType(source, R.id.recycler_view1, "field 'listViewOwned'", CustomListView.class);
    target.listViewShared = Utils.findRequiredViewAsType(source, R.id.recycler_view2, "field 'listViewShared'", CustomListView.class);
    target.llGroupNoDevices = Utils.findRequiredViewAsType(source, R.id.ll_goup_no_devices, "field 'llGroupNoDevices'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view_list, "field 'scrollView'", ScrollView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // Fetched once as a plain View so the same object gets the click listener and is cast for the
    // field.
    view = Utils.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'handleNext'");
    target.tvRight = Utils.castView(view, R.id.tv_right, "field 'tvRight'", TextView.class);
    viewTvRight = view;
    // DebouncingOnClickListener ignores further clicks until a re-enable step posted to the main
    // thread has run, so a quick double tap calls handleNext once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleNext();
      }
    });
    target.tvReceivedSharedDevices = Utils.findRequiredViewAsType(source, R.id.tv_received_shared_devices, "field 'tvReceivedSharedDevices'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateGroupChooseDeviceActivity target = this.target;
    // The first unbind nulls target, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listViewOwned = null;
    target.listViewShared = null;
    target.llGroupNoDevices = null;
    target.scrollView = null;
    target.tvTitle = null;
    target.tvRight = null;
    target.tvReceivedSharedDevices = null;

    // The anonymous listener holds the activity, so it is removed to stop the view from keeping
    // the activity reachable.
    viewTvRight.setOnClickListener(null);
    viewTvRight = null;
  }
}
