/*
 * Builds a titleless dialog from the framework_share_dialog style and inflates the subclass layout
 * as the root view. Once the view exists, initUi and then loadData run, in that order. onStart
 * sizes the window to the full width and contentRatio of the screen height, anchored to the
 * bottom.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.support.ScreenUtil;

/**
 * A dialog fragment that rises from the bottom and takes contentRatio of the screen height. The
 * subclass gives the layout, finds its views in initUi and loads its data in loadData.
 */
public abstract class BaseScrollDialogFragment extends BaseDialogFragment {
    private View rootView;

    /**
     * Subclasses override this to change the share of screen height; 0.7 on a 2000-pixel screen
     * gives a 1400-pixel window.
     */
    public float contentRatio() {
        return 0.7f;
    }

    public abstract int getContainerLayoutId();

    public abstract View getInnerScrollView();

    public abstract void initUi();

    public abstract void loadData();

    /**
     * Returns null before onCreateView has inflated the root, so initUi is the earliest point at
     * which lookups succeed.
     */
    public View findViewInRoot(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity(), R.style.framework_share_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getContainerLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUi();
        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // Color 0 is fully transparent, so only the inflated layout draws.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.BOTTOM);
            // Reapplied on every start. The cast truncates, so 0.7 × 1921 = 1344.7 gives 1344
            // pixels.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    (int) (ScreenUtil.getScreenHeight(requireContext()) * contentRatio()));
        }
    }
}
