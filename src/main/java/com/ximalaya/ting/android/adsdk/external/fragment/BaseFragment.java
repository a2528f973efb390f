/*
 * Base for SDK fragments: it inflates the layout from getContainerLayoutId through a static
 * IInflateHelper, then in onActivityCreated registers a lifecycle observer and calls initUi
 * followed by loadData. The lifecycle observer forwards create, start, resume, pause and destroy
 * events to every IStateEventObserver added through addObserver; stop and ON_ANY are not
 * forwarded. Most other overrides and the Compat methods only delegate to Fragment.
 * setInflateHelper must be called before any subclass creates its view.
 */
package com.ximalaya.ting.android.adsdk.external.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * describe 新的 Fragment
 **/
public abstract class BaseFragment extends Fragment implements IBaseFragment {
    /**
     * Set in onCreateView and not cleared in onDestroyView, so findViewById keeps searching the
     * old view after it is destroyed.
     */
    private View fragmentView;
    /**
     * Copy-on-write set: observers may be added or removed during dispatch, and adding one twice
     * keeps one entry.
     */
    private final Set<IStateEventObserver> stateObservers = new CopyOnWriteArraySet<>();
    private final LifecycleObserver lifecycleObserver = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            for (IStateEventObserver observer : stateObservers) {
                switch (event) {
                    // The observer is added in onActivityCreated, when the lifecycle is already
                    // created, so the registry replays ON_CREATE to it at that moment.
                    case ON_CREATE:
                        observer.onStateChanged_onCreate();
                        break;
                    case ON_START:
                        observer.onStateChanged_onStart();
                        break;
                    case ON_RESUME:
                        observer.onStateChanged_onResume();
                        break;
                    case ON_PAUSE:
                        observer.onStateChanged_onPause();
                        break;
                    // Stop is received but not passed on to observers.
                    case ON_STOP:
                        break;
                    case ON_DESTROY:
                        observer.onStateChanged_onDestroy();
                        break;
                    case ON_ANY:
                        break;
                }
            }
        }
    };

    /**
     * Static and shared by all instances; null until setInflateHelper runs, and onCreateView
     * dereferences it.
     */
    private static IInflateHelper inflateHelper;

    public static void setInflateHelper(IInflateHelper inflateHelper) {
        BaseFragment.inflateHelper = inflateHelper;
    }

    public final Bundle getArgumentsCompat() {
        return super.getArguments();
    }

    public boolean isResumedCompat() {
        return super.isResumed();
    }

    public boolean isRemovingCompat() {
        return super.isRemoving();
    }

    public FragmentActivity getActivityCompat() {
        return super.getActivity();
    }

    @Nullable
    @Override
    public View getView() {
        return super.getView();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return super.getLifecycle();
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public final boolean isAddedCompat() {
        return super.isAdded();
    }

    public final boolean isVisibleCompat() {
        return super.isVisible();
    }

    public <T extends View> T findViewById(@IdRes int id) {
        // Before onCreateView it falls back to the activity's views, which needs the fragment to
        // be attached.
        return fragmentView != null ? fragmentView.findViewById(id) : getActivity().findViewById(id);
    }

    public abstract @LayoutRes
    int getContainerLayoutId();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        fragmentView = inflateHelper.getLayoutInflate(inflater).inflate(getContainerLayoutId(), container, false);
        return fragmentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The lifecycle registry keeps one entry per observer, so re-adding it on a later
        // onActivityCreated has no effect.
        getLifecycle().addObserver(lifecycleObserver);
        // initUi runs before loadData so data loading can rely on views set up there; both run
        // again whenever onActivityCreated does.
        initUi(savedInstanceState);
        loadData();
    }

    protected abstract void initUi(Bundle savedInstanceState);

    protected abstract void loadData();

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View getFragmentView() {
        // Returns Fragment's current view, not the fragmentView field, so it is null before
        // onCreateView and after onDestroyView.
        return getView();
    }

    @Override
    public void addObserver(IStateEventObserver listener) {
        // Null listeners are ignored.
        if (listener != null) {
            stateObservers.add(listener);
        }
    }

    @Override
    public void removeObserver(IStateEventObserver listener) {
        stateObservers.remove(listener);
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
    }

    public interface IFragmentFinish {
        void onFragmentFinish();
    }
}
