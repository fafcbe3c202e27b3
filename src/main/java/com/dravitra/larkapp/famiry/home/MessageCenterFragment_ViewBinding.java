/*
 * Connects the fragment's two bound view fields to views found under a given root view, and
 * releases them on unbind.
 */
package com.dravitra.larkapp.famiry.home;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.dravitra.larkapp.R;

public class MessageCenterFragment_ViewBinding implements Unbinder {
  private MessageCenterFragment target;

  @UiThread
  public MessageCenterFragment_ViewBinding(MessageCenterFragment target, View source) {
    this.target = target;

    // Each lookup is by id with a required type; a missing or mistyped view throws, naming the
    // field.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mTwinklingRefreshLayout = Utils.findRequiredViewAsType(source, R.id.trl, "field 'mTwinklingRefreshLayout'", TwinklingRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageCenterFragment target = this.target;
    // unbind may run only once; nulling target makes a second call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mTwinklingRefreshLayout = null;
  }
}
