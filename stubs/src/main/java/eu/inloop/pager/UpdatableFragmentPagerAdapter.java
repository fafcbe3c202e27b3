// Stands in for UpdatableFragmentPagerAdapter (eu.inloop.pager), which no registry serves: a
// fragment pager adapter on androidx FragmentManager that keeps its fragments by getItemId(), so
// after notifyDataSetChanged a kept fragment stays, a moved one follows its id, and one reported
// as POSITION_NONE is removed. A removed fragment's saved state is kept under its id.
package eu.inloop.pager;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

public abstract class UpdatableFragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction;
    private final LongSparseArray<Fragment> mFragments = new LongSparseArray<>();
    private final LongSparseArray<Fragment.SavedState> mSavedStates = new LongSparseArray<>();
    private Fragment mCurrentPrimaryItem;

    public UpdatableFragmentPagerAdapter(@NonNull FragmentManager fm) {
        mFragmentManager = fm;
    }

    /** The fragment for a position. */
    @NonNull
    public abstract Fragment getItem(int position);

    /** A stable id for the item at a position; by default the position itself. */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        long tag = getItemId(position);
        Fragment fragment = mFragments.get(tag);
        if (fragment != null) {
            return fragment;
        }
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        fragment = getItem(position);
        Fragment.SavedState savedState = mSavedStates.get(tag);
        if (savedState != null && !fragment.isAdded()) {
            fragment.setInitialSavedState(savedState);
        }
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mFragments.put(tag, fragment);
        mCurTransaction.add(container.getId(), fragment, "f" + tag);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        int index = mFragments.indexOfValue(fragment);
        if (index < 0) {
            return;
        }
        long tag = mFragments.keyAt(index);
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        mFragments.removeAt(index);
        // a fragment still in the data keeps its state for when it comes back
        if (getItemPosition(fragment) != POSITION_NONE && fragment.isAdded()) {
            mSavedStates.put(tag, mFragmentManager.saveFragmentInstanceState(fragment));
        } else {
            mSavedStates.remove(tag);
        }
        mCurTransaction.remove(fragment);
        if (fragment == mCurrentPrimaryItem) {
            mCurrentPrimaryItem = null;
        }
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();
        for (int i = 0; i < mSavedStates.size(); i++) {
            Fragment.SavedState s = mSavedStates.valueAt(i);
            if (s != null) {
                state.putParcelable("s" + mSavedStates.keyAt(i), s);
            }
        }
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment f = mFragments.valueAt(i);
            if (f != null && f.isAdded()) {
                mFragmentManager.putFragment(state, "f" + mFragments.keyAt(i), f);
            }
        }
        return state;
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
        if (state == null) {
            return;
        }
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        mSavedStates.clear();
        mFragments.clear();
        for (String key : bundle.keySet()) {
            if (key.startsWith("s")) {
                mSavedStates.put(Long.parseLong(key.substring(1)), (Fragment.SavedState) bundle.getParcelable(key));
            } else if (key.startsWith("f")) {
                Fragment f = mFragmentManager.getFragment(bundle, key);
                if (f != null) {
                    f.setMenuVisibility(false);
                    mFragments.put(Long.parseLong(key.substring(1)), f);
                }
            }
        }
    }
}
