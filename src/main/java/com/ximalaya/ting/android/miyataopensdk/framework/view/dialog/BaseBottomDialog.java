/*
 * Shows a full-width dialog anchored to the bottom of the window, listing BaseDialogModel rows
 * above a close text view. Callers pass either their own adapter or a list of models; a list is
 * wrapped in a BaseBottonDialogAdapter that binds no extra views. Every constructor calls initUI,
 * which inflates the layout, attaches the adapter, and registers this dialog as both the list's
 * item-click listener and the close view's click listener. Because of that, subclasses must supply
 * onItemClick. A click on the close view runs the optional dismiss listener and then dismisses.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.framework.activity.BaseFragmentActivity;
import com.ximalaya.ting.android.miyataopensdk.adapter2.HolderAdapter;
import com.ximalaya.ting.android.miyataopensdk.support.ToastUtil;

import java.util.List;

public abstract class BaseBottomDialog extends XmBaseDialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context mContext;

    @Nullable
    protected View mBorder;
    protected View mContainerView;
    protected TextView mTvClose;
    /**
     * Either the caller's adapter or, when still null during initUI, the default one built over
     * mData.
     */
    private BaseAdapter mAdapter;

    @Nullable
    private View.OnClickListener mOnDismissClickListener;
    private ListView mListView;
    private LayoutInflater layoutInflater;
    private TextView title;
    /**
     * Set only by the list constructor; it stays null when an adapter is passed, and then addItem
     * does nothing except refresh.
     */
    private List<BaseDialogModel> mData;

    public BaseBottomDialog(Context context, BaseAdapter adapter) {
        super(context, R.style.framework_share_dialog);
        this.mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        this.mAdapter = adapter;
        initUI(context);
    }

    public BaseBottomDialog(Context context, List<BaseDialogModel> data) {
        super(context, R.style.framework_share_dialog);
        this.mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        this.mData = data;
        initUI(context);
    }

    /**
     * Leaves both adapter and data null, so initUI builds the default adapter over a null list.
     */
    private BaseBottomDialog(Context context) {
        super(context, R.style.framework_share_dialog);
        this.mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        initUI(context);
    }


    /**
     * Inserts item at index unless a row with an equal title already exists, then refreshes.
     * Titles are compared with equals on the existing rows. index must lie between 0 and the list
     * size. The constructor's list is changed in place, so it must be modifiable.
     */
    public void addItem(BaseDialogModel item, int index) {
        if (mData != null) {
            boolean add = true;
            for (BaseDialogModel dialogModel : mData) {
                if (dialogModel.title.equals(item.title)) {
                    add = false;
                    break;
                }
            }
            if (add) {
                mData.add(index, item);
            }
        }
        // Runs even when nothing was inserted.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void dismiss() {
        // Skipping super.dismiss when not showing lets onClick and callers dismiss more than once.
        if (isShowing()) {
            super.dismiss();
        }
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    public View getContentView() {
        return mContainerView;
    }

    public void hideBorder(boolean hide) {
        if (mBorder == null) {
            return;
        }
        if (hide) {
            mBorder.setVisibility(View.GONE);
        } else {
            mBorder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hook called from initUI during construction, before subclass field initializers have run, so
     * overrides must not rely on subclass fields; the base does nothing.
     */
    public void setHeaderView(ListView mListView){

    }

    protected void initUI(Context context) {
        mContainerView = layoutInflater.inflate(R.layout.framework_view_base_bottom_dialog, null);
        mListView = mContainerView.findViewById(R.id.framework_lv_content_base_dialog);
        mTvClose = mContainerView.findViewById(R.id.framework_tv_edit_dialog);
        mBorder = mContainerView.findViewById(R.id.framework_divider_line);
        // Called after the list view is found and before setAdapter, so header views can be added
        // first.
        setHeaderView(mListView);
        title = mContainerView.findViewById(R.id.title);
        // When the static flag is set, the divider and title get fixed alternative colors; the
        // title is recolored only if the divider exists.
        if (BaseFragmentActivity.sStatusBarTextColor) {
            if (mBorder != null) {
                mBorder.setBackgroundColor(0xFF2A2A2A);
                title.setTextColor(0xFFCFCFCF);
            }
        }
        // Built here rather than in a constructor because initUI runs inside every constructor,
        // after mAdapter or mData has been assigned.
        if (mAdapter == null) {
            mAdapter = new BaseBottonDialogAdapter(mContext, mData) {
                @Override
                public void bindExtraView(HolderAdapter.ViewHolder holder, BaseDialogModel model, int position) {
                }
            };
        }
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mTvClose.setOnClickListener(this);

        // Window attributes are changed after setContentView: a full-width sheet at the bottom, a
        // slide animation, and cancellation on an outside touch.
        setContentView(mContainerView);
        Window mWindow = getWindow();
        WindowManager.LayoutParams params = mWindow.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setAttributes(params);
        mWindow.setWindowAnimations(R.style.framework_popup_window_from_bottom_animation);
        setCanceledOnTouchOutside(true);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the close view is handled; the listener runs before dismiss, so it still sees the
        // dialog showing.
        if (R.id.framework_tv_edit_dialog == id) {
            if (mOnDismissClickListener != null) {
                mOnDismissClickListener.onClick(v);
            }
            dismiss();
        }
    }

    public void setBorderHeight(int height) {
        if (mBorder == null) {
            return;
        }
        // The cast requires the divider to sit in a LinearLayout; any other parent throws
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBorder.getLayoutParams();
        params.height = height;
        mBorder.setLayoutParams(params);
    }

    public void setCloseBtnText(@StringRes int strId) {
        if (mTvClose != null) {
            mTvClose.setText(strId);
        }
    }

    public void setDialogTitle(String title) {
        // A null or empty title leaves the title view untouched; otherwise the text also becomes
        // the accessibility description and the view is made visible.
        if (!TextUtils.isEmpty(title) && this.title != null) {
            this.title.setText(title);
            this.title.setContentDescription(title);
            this.title.setVisibility(View.VISIBLE);
        }
    }


    public void setDialogTitleStyle(String title, int topMargins) {
        // Does nothing for an empty title; the top margin is in pixels and, as in setBorderHeight,
        // requires LinearLayout parameters.
        if (TextUtils.isEmpty(title) || this.title == null)
            return;
        setDialogTitle(title);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.title.getLayoutParams();
        params.topMargin = topMargins;
        this.title.setLayoutParams(params);
    }

    public void setOnDismissClickListener(@Nullable View.OnClickListener listener) {
        // Passing null removes the listener; the dialog still dismisses on the close view.
        mOnDismissClickListener = listener;
    }

    @Deprecated
    protected void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.showShortToast(msg);
        }
    }
}
