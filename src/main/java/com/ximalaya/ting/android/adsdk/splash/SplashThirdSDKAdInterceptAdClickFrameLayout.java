/*
 * Wraps ad content and decides, on each down event, whether to keep the gesture from its children,
 * using raw screen coordinates. When blockAreas holds rectangles, a down inside any of them
 * reaches the children and a down outside all of them is intercepted. When the list is empty, only
 * a down inside canNotClickArea is intercepted. With nothing configured, touches pass through. An
 * up event that reaches this layout's own onTouchEvent calls clickInterceptListener when clickType
 * is 3 or 4.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SplashThirdSDKAdInterceptAdClickFrameLayout extends FrameLayout {

    public interface ClickInterceptListener {
        void onInterceptClick();
    }

    private static final int MIN_CLICK_SIZE = 50;
    /**
     * Rectangles in raw screen coordinates. Only valid ones are added, and they accumulate without
     * being cleared.
     */
    final List<Rect> blockAreas = new ArrayList<>();
    ClickInterceptListener clickInterceptListener;
    /**
     * Stays -1 until configured; only 3 and 4 make an up event notify the listener.
     */
    int clickType = -1;
    /**
     * 保存一个不可点击的区域
     */
    private Rect canNotClickArea = null;

    public SplashThirdSDKAdInterceptAdClickFrameLayout(@NonNull Context context) {
        super(context);
    }

    public SplashThirdSDKAdInterceptAdClickFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashThirdSDKAdInterceptAdClickFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the click type and listener but appends the area, so repeated calls add areas.
     */
    private void setInterceptConfig(int clickEventCode, Rect blockArea, ClickInterceptListener clickInterceptListener) {
        clickType = clickEventCode;
        this.clickInterceptListener = clickInterceptListener;
        if (!isInvalidRect(blockArea)) {
            blockAreas.add(blockArea);
        }
    }

    /**
     * Rect(10, 10, 10, 50) is invalid because its width is 0; a null rect is invalid too.
     */
    static boolean isInvalidRect(Rect rect) {
        if (rect == null) {
            return true;
        }
        int bottom = rect.bottom;
        int top = rect.top;
        int left = rect.left;
        int right = rect.right;
        return (bottom - top <= 0) || (right - left <= 0);
    }

    private boolean isTouchOutsideAreas(MotionEvent event) {
        boolean insideRect = false;
        if ((blockAreas != null && blockAreas.size() != 0 && blockAreas.get(0) != null) || canNotClickArea != null) {
            //判断点击区域的逻辑开关
            if (AdCommonUtils.isCollectionEmpty(blockAreas)) {
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                return canNotClickArea != null && canNotClickArea.contains(x, y);
            } else {
                for (Rect rect : blockAreas) {
                    int bottom = rect.bottom;
                    int top = rect.top;
                    int left = rect.left;
                    int right = rect.right;
                    float x = event.getRawX();
                    float y = event.getRawY();
                    // The strict comparisons put edges outside: with area (0, 0, 100, 100), a down
                    // at (100, 50) is intercepted.
                    if (x > left && x < right && y > top && y < bottom) {
                        insideRect = true;
                        break;
                    }
                }

                return !insideRect;
            }
        }
        return false;
    }

    void addBlockArea(Rect area) {
        if (isInvalidRect(area)) {
            return;
        }
        blockAreas.add(area);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the down event is checked. Once it is intercepted, the children receive none of
        // that gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isTouchOutsideAreas(ev)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if ((clickType == 3 || clickType == 4) && clickInterceptListener != null) {
                clickInterceptListener.onInterceptClick();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置不可点击的区域（事件分发时判断，如果点击的区域为设置的区域，则拦截事件）
     *
     * @param area 一个不可点击的区域
     */
    public void setCanNotClickAdArea(Rect area) {
        // Uses the same validity test as isInvalidRect. An invalid area leaves the previous one in
        // place, and a valid one replaces it.
        if (area == null) {
            return;
        }
        int bottom = area.bottom;
        int top = area.top;
        int left = area.left;
        int right = area.right;
        if ((bottom - top <= 0) || (right - left <= 0)) {
            return;
        }
        canNotClickArea = area;
    }
}
