/*
 * Fragment base that mimics activity behaviour: it keeps done-listeners, forwards back navigation
 * to the host activity and, once the activity exists, installs a finish listener that reports this
 * fragment to the host on the UI thread.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.fragment;

import android.os.Bundle;
import android.os.Looper;

import com.ximalaya.ting.android.miyataopensdk.framework.activity.BaseFragmentActivity;
import com.ximalaya.ting.android.miyataopensdk.framework.view.SlideView;
import com.ximalaya.ting.android.miyataopensdk.ui.callback.OnDoneListener;
import com.ximalaya.ting.android.miyataopensdk.support.Logger2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 类似Activity行为的fragment
 * 
 */
public abstract class BaseActivityLikeFragment extends BaseFragment {

	/**
	 * Copy-on-write, so iteration works on a snapshot unaffected by concurrent adds or removes.
	 */
	protected List<OnDoneListener> callbacks = new CopyOnWriteArrayList<OnDoneListener>();

	protected boolean active = true;

	protected boolean enabled = true;

	protected boolean paused = false;

	public BaseActivityLikeFragment() {
		super();
	}

	public BaseActivityLikeFragment(boolean backable, int activityAnim, SlideView.IOnFinishListener onFinishListener) {
		super(backable, activityAnim, onFinishListener);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	public boolean isBackHandled() {
		return false;
	}

	/**
	 * 添加回调；不再保留时立即回调并移除
	 */
	public void addCallback(OnDoneListener callback) {
		if (callback != null) {
			// Parsed as (enabled && active) || !paused: while not paused the listener is kept;
			// e.g. paused=true with active=false removes it and calls onDone at once.
			if (enabled && active || !paused) {
				callbacks.add(callback);
			} else {
				callbacks.remove(callback);
				callback.onDone();
			}
		}
	}

	protected void handleBackPress(boolean finishAnimated) {
		Logger2.log("backPress", this.getClass().getSimpleName());
		if (isAdded()) {
			try {
				// True ends the host directly with finish(); false goes through the activity's own
				// back handling. Exceptions are only printed.
				if (finishAnimated) {
					getActivity().finish();
				} else {
					getActivity().onBackPressed();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 在主线程通知主页当前fragment
	 */
	public void notifyMainActivity() {
		if (!isAdded() || getActivity() == null) {
			return;
		}
		Runnable r = new Runnable() {

			@Override
			public void run() {
				if (getActivity() != null) {
					// Binding happens only for hosts whose class name contains MainActivity, which
					// are cast to BaseFragmentActivity.
					if (getActivity().getClass().getName().contains("MainActivity")) {
						((BaseFragmentActivity) getActivity()).onBindFragment(BaseActivityLikeFragment.this);
					}
				}
			}
		};
		// On the main thread the runnable runs synchronously; otherwise it is posted, and the
		// activity is checked again when it runs.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else if (getActivity() != null) {
			getActivity().runOnUiThread(r);
		}
	}

	protected void goBack() {
		// Always takes the non-finishing path, so the host activity's back handling decides what
		// happens.
		handleBackPress(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Installed once the activity exists, so finishing the slide view triggers
		// notifyMainActivity.
		setOnFinishListener(new SlideView.IOnFinishListener() {
			@Override
			public boolean onFinish() {
				notifyMainActivity();
				return true;
			}
		});
	}

}
