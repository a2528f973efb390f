/*
 * Dialog fragment base that guards showing and dismissing against duplicate adds and lost state.
 * It keeps its own isAdd flag because isAdded() only turns true once the fragment transaction
 * runs. The flag is set as soon as a show method is called and cleared by the dismiss, cancel and
 * destroy paths. show and showNow use the state-loss-allowing variants and notify ViewHelper's
 * listeners with true; onDestroy notifies them with false. Helpers that need the activity return
 * an empty string or do nothing when it is null.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentManager;

import com.ximalaya.ting.android.miyataopensdk.ui.callback.OnDoneListener;
import com.ximalaya.ting.android.miyataopensdk.common.util.reflect.ReflectUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ViewHelper;
import com.ximalaya.ting.android.miyataopensdk.support.ToastUtil;

public class BaseDialogFragment<T extends BaseDialogFragment> extends FireworkBaseDialogFragment<T> {
    /**
     * Filled in onGetLayoutInflater; a wrapper set on the dialog forwards each key event to it.
     */
    private DialogInterface.OnKeyListener mOnKeyListener; // 通过反射取得的对话框原有按键监听
    public String tag = "";
    protected int tabIdInBugly = 0;
    protected OnDoneListener mOnDestroyHandle;

    /**
     * Set synchronously by the show methods, so a second call before the transaction commits
     * already sees the fragment as added.
     */
    private boolean isAdd = false;

    public boolean canUpdateUi() {
        // True only while attached and not being removed or detached, so callers can skip UI
        // updates after the fragment leaves.
        return isAdded() && !isRemoving() && !isDetached();
    }

    @Override
    public void dismiss() {
        // Goes through this class's dismissAllowingStateLoss, which checks isAdded and the
        // fragment manager again.
        if (isAdded()) {
            if (getFragmentManager() != null) {
                dismissAllowingStateLoss();
            }
            setIsAdd(false);
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        if (isAdded()) {
            if (getFragmentManager() != null) {
                super.dismissAllowingStateLoss();
            }
            setIsAdd(false);
        }
    }

    /**
     * 提供调用父类dismiss
     */
    public void dismissBySuper() {
        // Bypasses this class's isAdded and fragment-manager checks.
        super.dismiss();
        setIsAdd(false);
    }

    protected View findViewById(int id) {
        if (getView() != null) {
            return getView().findViewById(id);
        }
        return null;
    }

    /**
     * Throws NullPointerException when the fragment has no activity, as its throws clause states.
     */
    public Resources getResourcesSafe() throws NullPointerException {
        return getActivity().getResources();
    }

    public final String getStringSafe(@StringRes int strId) {
        // Returns an empty string rather than failing when detached.
        if (getActivity() == null) {
            return "";
        }

        return getActivity().getString(strId);
    }

    public final String getStringSafe(@StringRes int strId, Object... formatArgs) {
        if (getActivity() == null) {
            return "";
        }

        return getActivity().getString(strId, formatArgs);
    }


    public boolean isAddFix() {
        // Example: in two show calls in the same frame, the first sets isAdd, so the second
        // returns without adding even though isAdded() is still false.
        return isAdd || isAdded();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        setIsAdd(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ViewHelper.notifyListeners(false);
        setIsAdd(false);
    }

    @NonNull
    @Override
    public LayoutInflater onGetLayoutInflater(@Nullable Bundle savedInstanceState) {
        // Runs once the dialog exists. Reflection reads the dialog's current key listener from its
        // private field; on failure the stack trace is printed and the earlier value is kept. The
        // wrapper then forwards keys to that listener, and with none returns false so default
        // handling applies.
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            try {
                this.mOnKeyListener = (DialogInterface.OnKeyListener) ReflectUtil.getFieldValue(
                        ReflectUtil.findField(dialog.getClass(), "mOnKeyListener"), dialog);
            } catch (Exception e) {
                e.printStackTrace();
            }

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (mOnKeyListener != null) {
                        return mOnKeyListener.onKey(dialog, keyCode, event);
                    }
                    return false;
                }
            });
        }

        return layoutInflater;
    }

    @Override
    public void onStart() {
        try {
            // Any exception from the base onStart is printed and the dialog is dismissed instead
            // of the exception propagating.
            super.onStart();
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }

    public void setIsAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }

    public void setOnDestroyHandle(OnDoneListener onDestroyHandle) {
        this.mOnDestroyHandle = onDestroyHandle;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void show(FragmentManager manager, String tag) {
        if (!isAddFix()) {
            ViewHelper.notifyListeners(true);
            setIsAdd(true);
            // MissingSuperCall is suppressed because showAllowingStateLoss replaces super.show,
            // which lets show run even after state is saved.
            super.showAllowingStateLoss(manager,tag);
        }
    }

    /**
     * 提供调用父类show
     */
    public void showBySuper(FragmentManager manager, String tag) {
        // Uses the base show, which does not allow state loss, and does not notify ViewHelper
        // listeners.
        if (!isAddFix()) {
            setIsAdd(true);
            super.show(manager, tag);
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void showNow(FragmentManager manager, String tag) {
        if (!isAddFix()) {
            ViewHelper.notifyListeners(true);
            setIsAdd(true);
            // The synchronous variant: the fragment is added before this returns.
            super.showNowAllowingStateLoss(manager, tag);
        }
    }

    @Deprecated
    public void showToastLong(int strId) {
        if (strId > 0 && getActivity() != null) {
            ToastUtil.showShortToastRes(strId);
        }
    }

    @Deprecated
    public void showToastLong(String string) {
        ToastUtil.showShortToast(string);
    }

    @Deprecated
    public void showToastShort(int strId) {
        if (strId > 0 && getActivity() != null) {
            ToastUtil.showShortToastRes(strId);
        }
    }

    @Deprecated
    public void showToastShort(String string) {
        if (!TextUtils.isEmpty(string)) {
            if (getActivity() != null) {
                ToastUtil.showShortToast(string);
            }
        }
    }

    /**
     * 确保调用getActivity不为空
     */
    @Override
    public void startActivity(Intent intent) {
        // Returns silently when detached instead of failing.
        if (getActivity() == null) {
            return;
        }

        getActivity().startActivity(intent);
    }

    /**
     * 确保调用getActivity不为空
     */
    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) throws IllegalStateException {
        if (getActivity() == null) {
            return;
        }

        // Before API 16, Activity has no startActivity with options, so the fragment's own method
        // handles it.
        if (Build.VERSION.SDK_INT >= 16) {
            getActivity().startActivity(intent, options);
        } else {
            super.startActivity(intent, options);
        }

    }

    /**
     * 确保调用getActivity不为空
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (getActivity() == null) {
            return;
        }

        // Started through the activity, so the result arrives in the activity's onActivityResult
        // rather than this fragment's.
        getActivity().startActivityForResult(intent, requestCode);
    }

    /**
     * Empty hook for subclasses to override.
     */
    public void clear() {
    }
}
