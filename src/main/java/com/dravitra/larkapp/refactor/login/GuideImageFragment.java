/*
 * newIntance puts the drawable resource id into the arguments. onCreateView builds an ImageView
 * from it that fills its container and is cropped to cover it while keeping its aspect ratio.
 */
package com.dravitra.larkapp.refactor.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * One page of GuideActivity: a full-page image.
 */
public class GuideImageFragment extends Fragment {

    private static final String ARG_IMAGE_RES = "imageRes";

    public static GuideImageFragment newIntance(int imageRes) {
        GuideImageFragment fragment = new GuideImageFragment();
        Bundle args = new Bundle();
        // The id is kept in the arguments rather than a field, so it survives when the fragment is
        // re-created.
        args.putInt(ARG_IMAGE_RES, imageRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // requireArguments throws if the fragment was made without newIntance.
        imageView.setImageResource(requireArguments().getInt(ARG_IMAGE_RES));
        return imageView;
    }
}
