/*
 * A Scroller that runs every scroll animation for mDuration milliseconds, 800 by default, whatever
 * duration the caller asks for.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedSpeedScroller extends Scroller
{

	private int mDuration = 800;

	public FixedSpeedScroller(Context context)
	{
		super(context);
	}

	public FixedSpeedScroller(Context context, Interpolator interpolator)
	{
		super(context, interpolator);
	}

	public int getmDuration()
	{
		return mDuration;
	}

	public void setmDuration(int mDuration)
	{
		this.mDuration = mDuration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy)
	{
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration)
	{
		// The caller's duration is discarded, so both startScroll overloads animate for the same
		// fixed time.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
