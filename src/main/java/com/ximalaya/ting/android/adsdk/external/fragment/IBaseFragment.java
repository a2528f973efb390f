package com.ximalaya.ting.android.adsdk.external.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/** A fragment of the SDK (BaseFragment), seen by the code that shows it. */
public interface IBaseFragment {
    Context getContext();

    View getFragmentView();

    boolean isAddedCompat();

    void setArguments(Bundle args);

    /**
     * An observer added here gets the fragment's lifecycle events until it is removed.
     */
    void addObserver(IStateEventObserver listener);

    void removeObserver(IStateEventObserver listener);
}
