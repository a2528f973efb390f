/*
 * A HorizontalScrollView for use inside another swipeable container. While a gesture is in
 * progress it asks a chosen ancestor not to intercept touches, and it forwards each of its scroll
 * changes to an optional listener.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

public class HorizontalScrollViewInSlideView extends HorizontalScrollView
{
	private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;
	private ViewGroup mDisallowInterceptTouchEventView;

	public HorizontalScrollViewInSlideView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public HorizontalScrollViewInSlideView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public HorizontalScrollViewInSlideView(Context context)
	{
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// With no view registered, interception runs unchanged.
		if (mDisallowInterceptTouchEventView != null)
		{
			switch (ev.getAction())
			{
				// Down and move lock the ancestor so its own swipe cannot claim the gesture; up
				// and cancel release the lock so later gestures reach it normally.
				case MotionEvent.ACTION_DOWN:
					mDisallowInterceptTouchEventView.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					mDisallowInterceptTouchEventView.requestDisallowInterceptTouchEvent(false);
					break ;
				case MotionEvent.ACTION_MOVE:
					mDisallowInterceptTouchEventView.requestDisallowInterceptTouchEvent(true);
					break ;
				case MotionEvent.ACTION_CANCEL:
					mDisallowInterceptTouchEventView.requestDisallowInterceptTouchEvent(false);
					break ;
			}
		}

		// Whether this view itself intercepts is still decided by HorizontalScrollView.
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		// The listener receives no coordinates and must read the scroll position itself.
		if(onScrollChangedListener != null)
			onScrollChangedListener.onScrollChanged();
	}

	public void setDisallowInterceptTouchEventView(ViewGroup view)
	{
		this.mDisallowInterceptTouchEventView = view;
	}

	public void setOnScrollListener(ViewTreeObserver.OnScrollChangedListener onScrollListener)
	{
		this.onScrollChangedListener = onScrollListener;
	}

}
