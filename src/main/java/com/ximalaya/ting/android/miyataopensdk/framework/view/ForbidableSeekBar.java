/*
 * A SeekBar that can be made read-only: when seeking is off it consumes touches without moving the
 * thumb or reporting progress changes.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class ForbidableSeekBar extends SeekBar
{
	/**
	 * Defaults to false, so the bar ignores drags until setCanSeek(true) is called.
	 */
	private boolean isCanSeek;

	public boolean isCanSeek()
	{
		return isCanSeek;
	}

	public void setCanSeek(boolean canSeek)
	{
		isCanSeek = canSeek;
	}

	public ForbidableSeekBar(Context context)
	{
		super(context);
	}

	public ForbidableSeekBar(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public ForbidableSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Sent on every event, even while seeking is blocked, so an enclosing scrolling container
		// cannot take over a drag that starts on the bar.
		getParent().requestDisallowInterceptTouchEvent(true);
		if (isCanSeek)
			return super.onTouchEvent(event);
		return true;
	}
}
