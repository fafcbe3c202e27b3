/*
 * Binds the activity's status views and wires the finish button's click to gatewayRegister, then
 * undoes both on unbind.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class RegisterGatewayActivity_ViewBinding implements Unbinder {
  private RegisterGatewayActivity target;

  private View finishGatewayRegisterView;

  @UiThread
  public RegisterGatewayActivity_ViewBinding(RegisterGatewayActivity target) {
    // This one-argument form searches the activity's whole window decor view for the bound views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterGatewayActivity_ViewBinding(final RegisterGatewayActivity target, View source) {
    this.target = target;

    View view;
    // The finish view is both a field and the click target, so it is looked up once and then cast
    // to TextView.
    view = Utils.findRequiredView(source, R.id.tv_gateway_register_finish, "field 'tvFinishGatewayRegiste' and method 'gatewayRegister'");
    target.tvFinishGatewayRegiste = Utils.castView(view, R.id.tv_gateway_register_finish, "field 'tvFinishGatewayRegiste'", TextView.class);
    // Kept so that unbind can remove the click listener after target has been cleared.
    finishGatewayRegisterView = view;
    // Debouncing drops rapid repeated taps, so a double tap does not call gatewayRegister twice in
    // a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gatewayRegister();
      }
    });
    target.tvFinishGatewayRegisteStatus = Utils.findRequiredViewAsType(source, R.id.tv_gateway_register_status, "field 'tvFinishGatewayRegisteStatus'", TextView.class);
    target.llGatewayRegisterTips = Utils.findRequiredViewAsType(source, R.id.ll_gateway_register_tips, "field 'llGatewayRegisterTips'", LinearLayout.class);
    target.ivGatewayRegisterStatus = Utils.findRequiredViewAsType(source, R.id.iv_gateway_register_status, "field 'ivGatewayRegisterStatus'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterGatewayActivity target = this.target;
    // unbind may run only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFinishGatewayRegiste = null;
    target.tvFinishGatewayRegisteStatus = null;
    target.llGatewayRegisterTips = null;
    target.ivGatewayRegisterStatus = null;

    // Detaching the listener stops a late click from calling into the unbound activity.
    finishGatewayRegisterView.setOnClickListener(null);
    finishGatewayRegisterView = null;
  }
}
