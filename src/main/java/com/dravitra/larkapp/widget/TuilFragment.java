package com.dravitra.larkapp.widget;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Fragment that only forwards activity results to the callback handed in at construction; when the
 * system recreates it through the no-arg constructor, it has no callback.
 */
public class TuilFragment extends Fragment {

    private static final String TAG = "TuilFragment";
    private PicturePickUtil.FragmentCallBack fragmentCallBack;

    public TuilFragment() {
    }

    TuilFragment(PicturePickUtil.FragmentCallBack fragmentCallBack) {
        this.fragmentCallBack = fragmentCallBack;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: " + requestCode + " " + resultCode);
        // With no callback, the result is logged and dropped.
        if (fragmentCallBack != null) {
            fragmentCallBack.onActivityResult(requestCode, resultCode, data);
        }else {
            Log.e(TAG, "onActivityResult: sssss");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }
}
