// Stands in for RxPermissions (com.tbruyelle.rxpermissions2), which no registry serves: answers
// each request, on subscription, from the permissions the app holds now
// (ContextCompat.checkSelfPermission); it shows no request dialog.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Callable;

import io.reactivex.Observable;

public class RxPermissions {

    private interface ActivityGetter {
        FragmentActivity get();
    }

    private final ActivityGetter mActivity;

    public RxPermissions(@NonNull final FragmentActivity activity) {
        mActivity = new ActivityGetter() {
            @Override
            public FragmentActivity get() {
                return activity;
            }
        };
    }

    public RxPermissions(@NonNull final Fragment fragment) {
        mActivity = new ActivityGetter() {
            @Override
            public FragmentActivity get() {
                return fragment.requireActivity();
            }
        };
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(mActivity.get(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Emits true when every permission is granted. */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return combine(permissions).granted;
            }
        });
    }

    /** Emits one Permission for all of them: granted if all are, rationale if any not granted needs one. */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return Observable.fromCallable(new Callable<Permission>() {
            @Override
            public Permission call() {
                return combine(permissions);
            }
        });
    }

    private Permission combine(String... permissions) {
        FragmentActivity activity = mActivity.get();
        boolean granted = true;
        boolean rationale = false;
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                granted = false;
                rationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        return new Permission(TextUtils.join(", ", permissions), granted, rationale);
    }
}
