/*
 * Fragment base that forwards toasts and sign-in navigation to the hosting BaseActivity and wires
 * up the shared app bar's four optional buttons in refreshUI. Each button found gets a debounced
 * listener that calls an overridable hook. The left hooks go back by default and the right hooks
 * do nothing, so subclasses override only the sides they use.
 */
package com.dravitra.larkapp.refactor.widget;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ClickUtils;
import com.peltebex.base.ui.base.MvpPresenter;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;

public abstract class BaseFragment<P extends MvpPresenter> extends com.peltebex.base.ui.base.BaseFragment<P> {

    /**
     * Assumes the host activity is a BaseActivity; any other host makes this cast throw
     * ClassCastException.
     */
    @Override
    public void showToast(int resId) {
        ((BaseActivity) getActivity()).showToast(resId);
    }

    @Override
    public void showToast(String message) {
        ((BaseActivity) getActivity()).showToast(message);
    }

    @Override
    protected void refreshUI() {
        // Needs the fragment's view to exist, so this must run after onCreateView; layouts without
        // the app bar root return early and get no wiring.
        View appBarRoot = getView().findViewById(R.id.appbar_root_rl_ff91090);
        if (appBarRoot == null) return;
        View leftIv = appBarRoot.findViewById(R.id.iv_left);
        // The hasOnClickListeners check keeps a listener already set by a subclass or by an
        // earlier refreshUI call, so repeated refreshes never replace handlers.
        if (leftIv != null && !leftIv.hasOnClickListeners()) {
            ClickUtils.applySingleDebouncing(leftIv, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appBarLeftIvClicked();
                }
            });
        }
        View leftTv = appBarRoot.findViewById(R.id.tv_left);
        if (leftTv != null && !leftTv.hasOnClickListeners()) {
            ClickUtils.applySingleDebouncing(leftTv, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appBarLeftTvClicked();
                }
            });
        }
        View rightIv = appBarRoot.findViewById(R.id.iv_right);
        if (rightIv != null && !rightIv.hasOnClickListeners()) {
            ClickUtils.applySingleDebouncing(rightIv, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appBarRightIvClicked();
                }
            });
        }
        View rightTv = appBarRoot.findViewById(R.id.tv_right);
        if (rightTv != null && !rightTv.hasOnClickListeners()) {
            ClickUtils.applySingleDebouncing(rightTv, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appBarRightTvClicked();
                }
            });
        }
    }

    @Override
    public void gotoSignIn() {
        // Unlike showToast, a host that is not a BaseActivity, or no host at all, makes this a
        // silent no-op.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).gotoSignIn();
        }
    }

    protected void appBarLeftIvClicked() {
        getActivity().onBackPressed();
    };

    protected void appBarLeftTvClicked() {
        getActivity().onBackPressed();
    }

    protected void appBarRightIvClicked() {
    }

    protected void appBarRightTvClicked() {
    }

}
