/*
 * Builds a three-slot title bar (left, center, right) from ActionType descriptors. The order of
 * calls is: construct it with an Activity, queue descriptors with addAction, call inflate to
 * attach the host layout and find the slot LinearLayouts, then call create (or later update) to
 * turn each queued descriptor into a view stored under its tag. A one-shot global layout listener
 * then sets the slot widths from their measured content so the center slot stays centered.
 * canAddAction and setVisibility limit how many right-slot views are visible, hiding ones with
 * larger priority numbers to make room.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.helper.FeatureFlags;
import com.ximalaya.ting.android.miyataopensdk.support.CommonUtil;
import com.ximalaya.ting.android.miyataopensdk.support.DrawableUtil;
import com.ximalaya.ting.android.miyataopensdk.support.Logger2;
import com.ximalaya.ting.android.miyataopensdk.support.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TitleBar {
	public static final int SPACE = 8;
	public static final int THEME_LIGHT = 0;
	public static final int THEME_DARK = 1;
	public static final int BADGE_RIGHT_MARGIN = 0;
	public static final int BADGE_BOTTOM_MARGIN = 0;
	public static final int BADGE_LEFT_MARGIN = 0;
	public static final int BADGE_TOP_MARGIN = 6;
	public static final int RED_TOP_MARGIN = 12;
	public static final int RED_RIGHT_MARGIN = 7;
	public static final int ICON_PADDING_SHOW_BADGE = 3;

	//最多容纳图标数量
	private static final int MAX_ACTIONS = 3;
	public static final int LEFT = -1;
	public static final int CENTER = 0;
	public static final int RIGHT = 1;
	/**
	 * setTheme(int) returns early when the theme equals this value, so with the dark default a
	 * first call with THEME_DARK changes nothing.
	 */
	private int mTheme = THEME_DARK;

	private Activity context;

	private View titleBar; // titlebar
	private ViewGroup titleContainer; // titlebar container
	private LinearLayout viewL, viewR, viewC; // containers

	/**
	 * Read only inside the layout listener; when true the center slot is widened to the space left
	 * by the narrower side, and padding recenters it.
	 */
	private boolean titleFillSpace;

	private float spacing = SPACE; // icon's space

	// 需要动态添加删除的内容
	private List<ActionType> actionTypesLeft = new ArrayList<>();
	private List<ActionType> actionTypesRight = new ArrayList<>();
	private List<ActionType> actionTypesCenter = new ArrayList<>();
	// 已创建的控件，按TAG索引
	private HashMap<String, View> actionTypeHashMap = new HashMap<String, View>();
	//已经创建布局得
	private List<ActionType> actionTypesOld = new ArrayList<>();

	/**
	 * Created lazily by resize and reused on every later registration; it is non-null only after
	 * inflate, which setVisibility relies on when it calls it directly.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

	public TitleBar(Activity context) {
		super();
		this.context = context;
	}

	public View getTitle() {
		return getActionView(ActionType.TITLE);
	}

	public View getBack() {
		return getActionView(ActionType.BACK);
	}

	public TitleBar setSpacing(float dp) {
		this.spacing = dp;
		return this;
	}

	/**
	 * The duplicate check looks only at tags already built by create or update, not at descriptors
	 * still queued; a location other than LEFT, CENTER or RIGHT gets the listener but joins no
	 * list, so it is never built.
	 */
	public TitleBar addAction(ActionType actionType, View.OnClickListener listener) {
		if (actionType == null || actionTypeHashMap.containsKey(actionType.tag)) {
			return this;
		} else {
			actionType.setOnClickListener(listener);
		}
		switch (actionType.location) {
			case TitleBar.LEFT:
				actionTypesLeft.add(actionType);
				break;
			case TitleBar.CENTER:
				actionTypesCenter.add(actionType);
				break;
			case TitleBar.RIGHT:
				actionTypesRight.add(actionType);
				break;
		}
		return this;
	}
	public boolean canAddAction(int priority) {
		return canAddAction(priority, 1);
	}
	/**
	 * Counts visible right-slot views and how many of those have a smaller (stronger) priority
	 * number. Example: visible priorities 0, 1, 2, adding one view with priority 1: 3+1 > 3,
	 * higher count 1, 1+1 <= 3, so the view with priority 2 is set GONE and true is returned.
	 * Equal priorities are neither counted as higher nor hidden. Returning true can therefore hide
	 * views as a side effect.
	 */
	public boolean canAddAction(int priority, int willAddCount) {
		//判断当前可见数量
		int showViewNum = 0;
		//判断有多少个更高优先级活动可见
		int higherPriorityNum = 0;
		for (ActionType actionType : actionTypesRight) {
			View actionView = getActionView(actionType.tag);
			if (actionView != null && actionView.getVisibility() == View.VISIBLE) {
				showViewNum++;
				if (actionType.priority < priority) {
					higherPriorityNum++;
				}
			}
		}
		//判断是否超过
		if (showViewNum + willAddCount <= MAX_ACTIONS) {
			Logger2.log("TitleBar", "可见图标总数不超过3，可以显示");
			return true;
		}
		//超过了，判断是否有更高的优先级
		if (higherPriorityNum + willAddCount > MAX_ACTIONS) {
			Logger2.log("TitleBar", "有更高优先级的图标，不可显示");
			return false;
		}
		//隐藏更低优先级图标
		Logger2.log("TitleBar", "隐藏所有低优先级图标，可以显示");
		for (ActionType actionType : actionTypesRight) {
			if (actionType.priority > priority && getActionView(actionType.tag) != null) {
				getActionView(actionType.tag).setVisibility(View.GONE);
			}
		}
		return true;
	}
	public View getTitleBar() {
		return titleBar;
	}

	public LinearLayout getViewL() {
		return viewL;
	}

	public LinearLayout getViewR() {
		return viewR;
	}

	public LinearLayout getViewC() {
		return viewC;
	}

	/**
	 * Applies only when the feature flag is on and the params are margin params; the bar is made
	 * taller by the status bar height and its top padding grows by the same amount, so content
	 * sits below the status bar.
	 */
	private void fitStatusBar() {
		if (FeatureFlags.statusBarFit && titleBar != null
				) {
			ViewGroup.LayoutParams layoutParams = titleBar.getLayoutParams();
			if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
				layoutParams.height += ScreenUtil.getStatusBarHeight(context);
				titleBar.setLayoutParams(layoutParams);
				titleBar.setPadding(titleBar.getPaddingLeft(),
						titleBar.getPaddingTop() + ScreenUtil.getStatusBarHeight(context),
						titleBar.getPaddingRight(),
						titleBar.getPaddingBottom()
				);
			}
		}
	}

	/**
	 * A null container throws IllegalStateException. Must run before create, update and
	 * removeView, which use the slot fields set here.
	 */
	public TitleBar inflate(ViewGroup titleContainer) {
		if (titleContainer == null) {
			throw new IllegalStateException("Title Bar Container Layout must not be null");
		} else {
			this.titleContainer = titleContainer;
		}

		// With attachToRoot true, LayoutInflater returns the root, so titleBar refers to
		// titleContainer itself and the later slot lookups and layout-type checks apply to the
		// container.
		titleBar = LayoutInflater.from(context).inflate(R.layout.host_title_bar, titleContainer, true);

		if (titleBar.getBackground() == null) {
			titleBar.setBackgroundResource(R.drawable.host_gray_underline);
		}
		titleBar.setClickable(true);
		// Registers the sizing listener now; it runs after the next layout pass, by which time the
		// slot views can be found.
		resize();

		fitStatusBar();

		viewL = (LinearLayout) titleBar.findViewById(R.id.layout_left);
		viewR = (LinearLayout) titleBar.findViewById(R.id.layout_right);
		viewC = (LinearLayout) titleBar.findViewById(R.id.layout_center);

		return this;
	}

	/**
	 * Builds views for every queued descriptor not already built; if called before inflate, the
	 * null slot causes a NullPointerException that createLayout catches, and nothing is recorded.
	 */
	public TitleBar create() {
		createLayout(viewL, actionTypesLeft);
		createLayout(viewC, actionTypesCenter);
		createLayout(viewR, actionTypesRight);

		return this;
	}

	public void show() {
		if (titleContainer != null) {
			titleContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unregisters the sizing listener in case it has not run yet; the listener otherwise removes
	 * itself on its first run.
	 */
	public void release() {
		if (titleBar != null) {
			CommonUtil.removeLayoutListener(titleBar.getViewTreeObserver(), mOnGlobalLayoutListener);
		}
	}

	public void hideTitleBar() {
		if (titleContainer != null) {
			titleContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * The slot a view went into is not stored, so removal is tried on all three slots. The
	 * descriptor stays in its list, so canAddAction then finds no view for that tag.
	 */
	public void removeView(String tag){
		View view = getActionView(tag);
		if(view!= null){
			viewL.removeView(view);
			viewC.removeView(view);
			viewR.removeView(view);
			actionTypeHashMap.remove(tag);
		}
	}

	/**
	 * Builds only new descriptors, then re-registers the layout listener so slot widths are
	 * recalculated with the added views.
	 */
	public void update() {
		createLayout(viewL, actionTypesLeft);
		createLayout(viewC, actionTypesCenter);
		createLayout(viewR, actionTypesRight);

		resize();
	}

	/**
	 * Showing a view applies only to descriptors in the right list; a hidden left or center view
	 * is left as is. Showing goes through canAddAction, which may hide views with larger priority
	 * numbers, and then runs the sizing listener at once. Hiding sets GONE and does not resize.
	 */
	public void setVisibility(String actionTag, int visibility) {
		View view = getActionView(actionTag);
		if (view == null) {
			return;
		}
		if (visibility == View.VISIBLE) {
			//先判断是否已显示
			if (view.getVisibility() == View.VISIBLE) {
				return;
			}
			//判断是否位于右边
			ActionType actionType = null;
			for (ActionType aActionType : actionTypesRight) {
				if (aActionType.tag.equals(actionTag)) {
					actionType = aActionType;
					break;
				}
			}
			if (actionType == null) {
				return;
			}
			Logger2.log("TitleBar", "检查图标" + actionType.tag + "是否可以显示");
			//判断是否可以显示
			if (canAddAction(actionType.priority)) {
				View actionView = getActionView(actionTag);
				actionView.setVisibility(View.VISIBLE);
				mOnGlobalLayoutListener.onGlobalLayout();
			}
		} else {
			//先判断是否已隐藏
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			getActionView(actionTag).setVisibility(View.GONE);
		}
	}

	/**
	 * Only views already built are changed. An ImageView uses the normal drawable for the dark
	 * theme or when drawableLight is zero or negative (the -1 default), otherwise the light
	 * drawable; text is black for the dark theme and white for any other value.
	 */
	private void setTheme(int theme,List<ActionType> actionTypes)
	{
		for (ActionType action : actionTypes) {
			View view = actionTypeHashMap.get(action.tag);
			if (view != null) {
				if (view instanceof ImageView) {
					((ImageView) view).setImageResource(theme == THEME_DARK || action.drawableLight <= 0 ? action.drawable : action.drawableLight);
				}

				if (view instanceof TextView) {
					((TextView) view).setTextColor(theme == THEME_DARK ? Color.BLACK : Color.WHITE);
				}
			}
		}
	}

	public void setTheme(int theme) {
		if (mTheme == theme) {
			return;
		}

		setTheme(theme,actionTypesLeft);
		setTheme(theme,actionTypesCenter);
		setTheme(theme,actionTypesRight);

		mTheme = theme;
	}

	private int getChildsWidth(ViewGroup viewLayout) {
		if (viewLayout == null) {
			return 0;
		}
		int width = 0;
		for (int i = 0; i < viewLayout.getChildCount(); i++) {
			if (viewLayout.getChildAt(i).getVisibility() == View.GONE) {
				continue;
			}
			int measuredWidth = viewLayout.getChildAt(i).getMeasuredWidth();
			if(measuredWidth==0){
				measuredWidth = viewLayout.getChildAt(i).getLayoutParams().width;
			}
			width += measuredWidth;
		}
		return width;
	}

	private void resize() {
		if (mOnGlobalLayoutListener == null) {
			mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Removing itself first makes each registration run once; update and
					// setVisibility re-register or re-run it when content changes.
					CommonUtil.removeLayoutListener(titleBar.getViewTreeObserver(), this);
					if (titleBar == null) {
						return;
					}

					final View viewL = titleBar.findViewById(R.id.layout_left);
					if (viewL == null) {
						return;
					}

					final View viewR = titleBar.findViewById(R.id.layout_right);
					if (viewR == null) {
						return;
					}

					final View viewC = titleBar.findViewById(R.id.layout_center);
					if (viewC == null) {
						return;
					}


					ViewGroup.LayoutParams lpl = viewL.getLayoutParams();
					ViewGroup.LayoutParams lpc = viewC.getLayoutParams();
					ViewGroup.LayoutParams lpr = viewR.getLayoutParams();

					// -2 is WRAP_CONTENT, so each slot can report its natural width below.
					lpl.width = -2;
					lpc.width = -2;
					lpr.width = -2;

					// measure(0, 0) passes an UNSPECIFIED spec, so the measured width is the width
					// the content wants, not a width the parent limits.
					viewL.measure(0, 0);
					viewC.measure(0, 0);
					viewR.measure(0, 0);

					int widthl = viewL.getMeasuredWidth();
					int widthr = viewR.getMeasuredWidth();
					int widthc = viewC.getMeasuredWidth();
					// The usable width is the screen width minus 10dp on each side.
					int width = ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 10f) * 2;
					// With both side slots empty, each gets a third; with only one empty, both get
					// the other's width so the two sides stay symmetric.
					if (widthl == 0 && widthr == 0) {
						widthl = widthr = width / 3;
					} else if (widthl == 0 || widthr == 0) {
						widthl = Math.max(widthl, widthr);
						widthr = Math.max(widthl, widthr);
					}

					// 计算各组件大小
					if (widthc == 0) {
						// Without center content, the left slot takes all the width the right slot
						// does not use.
						widthl = width - widthr;
					} else {
						// Example with width 1000, left 200, right 100: center = 1000 - 400 = 600.
						// With left 600, right 100: 1000 - 1200 < 0, so center = 1000 - 200 = 800
						// and right becomes 1000 - 600 = 400.
						widthc = width - Math.max(widthr, widthl) * 2;
						if (widthc < 0) {
							widthc = width - Math.min(widthr, widthl) * 2;
							if (widthl > widthr) {
								widthr = width - widthl;
							} else {
								widthl = width - widthr;
							}
						}
					}
					if(titleFillSpace){
						// Example with width 1000, left 200, right 100: center = 800 and gets
						// 100px left padding, so its content stays centered on the screen.
						widthc= width - Math.min(widthr, widthl) * 2;
						if (widthl > widthr) {
							viewC.setPadding(widthl-widthr, 0,0, 0);
						} else if (widthl < widthr) {
							viewC.setPadding(0, 0,widthr-widthl, 0);
						}
					}
					lpl.width = widthl;
					lpc.width = widthc;
					lpr.width = widthr;

					// Centering rules are set only for RelativeLayout or FrameLayout parents;
					// other parent types get only the new widths.
					if (titleBar instanceof RelativeLayout) {
						((RelativeLayout.LayoutParams) lpc).addRule(RelativeLayout.CENTER_HORIZONTAL);
						((RelativeLayout.LayoutParams) lpr).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					} else if (titleBar instanceof FrameLayout) {
						((FrameLayout.LayoutParams) lpc).gravity = Gravity.CENTER;
						((FrameLayout.LayoutParams) lpr).gravity = Gravity.RIGHT;
					}

					viewL.setLayoutParams(lpl);
					viewR.setLayoutParams(lpr);
					viewC.setLayoutParams(lpc);
				}
			};
		}
		titleBar.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
	}
	public View getActionView(String actionTag) {
		return actionTypeHashMap.get(actionTag);
	}

	public void setTitleFillSpace(boolean titleFillSpace) {
		this.titleFillSpace = titleFillSpace;
	}

	/**
	 * A descriptor for one title-bar item. It holds the tag used as its key, the slot, how its
	 * view is built (text, image or layout resource), its styling, its priority for the right
	 * slot, its insert index and its click listener.
	 */
	public static class ActionType {
		public static final String BACK = "back";
		public static final String TITLE = "title";

		/**
		 * The back item goes in the left slot as an ImageView with normal and light drawables, no
		 * color and priority 0.
		 */
		public static ActionType BACK() {
			return new ActionType(ActionType.BACK, LEFT, 0, R.drawable.host_btn_orange_back_selector, R.drawable.host_icon_back_white, 0, ImageView.class);
		}

		/**
		 * The title item goes in the center slot as a TextView. It uses the constructor that sets
		 * drawableLight to -1, so setTheme keeps the normal drawable.
		 */
		public static ActionType TITLE() {
			return new ActionType(ActionType.TITLE, TitleBar.CENTER, R.string.host_ximalaya, 0, R.color.host_theme_title_bar_text, TextView.class);
		}

		public int getContent() {
			return content;
		}

		public ActionType setContent(int res) {
			this.content = res;
			return this;
		}
		/**
		 * A non-empty string takes precedence over the content resource for TextViews; ImageViews
		 * ignore it.
		 */
		public ActionType setContentStr(String content) {
			this.contentStr = content;
			return this;
		}
		public ActionType setDrawable(int drawable) {
			this.drawable = drawable;
			return this;
		}
		//优先级 数字越小 优先级越高
		public int priority = 0;

		public int layout; // layout
		public int location; // 0为中，-1为左，1为右
		/**
		 * addView compares this by identity with TextView.class and ImageView.class, so subclasses
		 * fall through to the layout branch.
		 */
		public Class cls;
		public String tag;
		public int content; // content
		public int color;
		public String colorStr;
		public int drawable; // image
		public int drawableLight;
		public String drawableRes;
		public int fontSize;
		public Typeface typeface;

		// 插入位置，-1为末尾
		private int index = -1;
		private String contentStr;
		public int width; // width 自定义大小
		public int height; // height
		public View.OnClickListener listener;
		/**
		 * Value in dp, converted in addView to the outer-side margin for left and right items.
		 */
		public int space = SPACE; // icon's space
		public boolean hasMargin = true;

		public ActionType setIndex(int index) {
			this.index = index;
			return this;
		}

		public ActionType hasMargin(boolean hasMargin) {
			this.hasMargin = hasMargin;
			return this;
		}

		public ActionType(String tag, int location, @LayoutRes int layout) {
			this(tag, location, layout, SPACE);
		}
		public ActionType(String tag, int location, int content, int drawable, int color, Class cls) {
			this(tag,location,content,drawable,color,cls,0);
		}
		/**
		 * Layout-based item; only the tag is validated, and priority keeps its default of 0.
		 */
		public ActionType(String tag, int location, @LayoutRes int layout, int space) {
			// tag必须要有值，并指定控件排序位置
			if (TextUtils.isEmpty(tag)) {
				throw new IllegalStateException("ActionType TAG must not be empty");
			}

			this.tag = tag;
			this.location = location;
			this.layout = layout;
			this.space = space;
		}

		/**
		 *
 		 * @param actionTag 控件ID
		 * @param location 控件位置,左，中，右
		 * @param content 控件显示文字
		 * @param drawable 控件显示图标
		 * @param colorId 控件文字颜色
		 * @param cls 控件类型，参照TextView.class，ImageView.class
		 * @param priority 控件优先级，在右侧最多显示优先级低于3个的图标
		 */
		public ActionType(String actionTag, int location, @StringRes int content, @DrawableRes int drawable, @ColorRes int colorId, Class cls, int priority) {
			this(actionTag, location, content, drawable, colorId, cls,priority, SPACE);
		}
		public ActionType(String actionTag, int location, @StringRes int content, @DrawableRes int drawable,@DrawableRes int drawableLight, @ColorRes int colorId, Class cls) {
			this(actionTag, location, content, drawable, drawableLight,colorId, cls,0, SPACE);
		}

		/**
		 * Passes -1 as drawableLight, so setTheme falls back to the normal drawable.
		 */
		public ActionType(String tag, int location, @StringRes int content, @DrawableRes int drawable, @ColorRes int color, Class cls, int priority, int space) {
			this(tag,location,content,drawable,-1,color,cls,priority,space);
		}

		public ActionType(String tag, int location, @StringRes int content, @DrawableRes int drawable,@DrawableRes int drawableLight, @ColorRes int color, Class cls, int priority, int space) {
			// tag必须要有值，并指定控件排序位置
			if (TextUtils.isEmpty(tag)) {
				throw new IllegalStateException("ActionType TAG must not be empty");
			}

			this.tag = tag;
			this.location = location;
			this.content = content;
			this.drawable = drawable;
			this.drawableLight = drawableLight;
			this.color = color;
			this.cls = cls;
			this.priority = priority;
			this.space = space;
		}

		public ActionType setSize(int width, int height) {
			this.width = width;
			this.height = height;
			return this;
		}

		/**
		 * 控件颜色
		 */
		public ActionType setColor(int color) {
			this.color = color;
			return this;
		}

		public ActionType setColorStr(String colorStr) {
			this.colorStr = colorStr;
			return this;
		}

		/**
		 * 控件字体大小,仅对TextView有效
		 */
		public ActionType setFontSize(int size) {
			this.fontSize = size;
			return this;
		}

		/**
		 * 控件字体样式,仅对TextView有效
		 * 如字体为半粗
		 * 代码如下：
		 * Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		 * textView.setTypeface(font);
		 * @param typeface 控件字体样式
		 */
		public ActionType setFontStyle(Typeface typeface) {
			this.typeface = typeface;
			return this;
		}

		/**
		 * 控件点击事件
		 */
		public void setOnClickListener(View.OnClickListener listener) {
			this.listener = listener;
		}
	}

	/**
	 * Width defaults to WRAP_CONTENT and height to MATCH_PARENT unless the descriptor sets a size;
	 * for TextViews the default height is WRAP_CONTENT.
	 */
	private void addView(ActionType actionType, LinearLayout viewLayout) {
		int width = actionType.width == 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : actionType.width;
		int height = actionType.height == 0 ? LinearLayout.LayoutParams.MATCH_PARENT : actionType.height;
		View newView = null;

		if (actionType.cls == TextView.class) {
			height = actionType.height == 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : actionType.height;

			TextView textView = new TextView(context);
			// A color resource of zero or less falls back to a default resource; a non-empty
			// colorStr then overrides it, and Color.parseColor throws IllegalArgumentException for
			// text it cannot parse, which createLayout does not catch.
			textView.setTextColor(context.getResources().getColor(actionType.color > 0 ? actionType.color : R.color.host_color_000000_cfcfcf));
			if (!TextUtils.isEmpty(actionType.colorStr)) {
				textView.setTextColor(Color.parseColor(actionType.colorStr));
			}
			String contentStr = "";
			if (!TextUtils.isEmpty(actionType.contentStr)) {
				contentStr = actionType.contentStr;
			}else if (actionType.content > 0) {
				contentStr = context.getResources().getString(actionType.content);
			}
			textView.setContentDescription(contentStr);
			textView.setText(contentStr);
 			// setTextSize(float) uses sp units, so the default is 18sp.
 			textView.setTextSize(actionType.fontSize > 0 ? actionType.fontSize : (float) 18);
			textView.setTypeface(actionType.typeface == null ? Typeface.defaultFromStyle(Typeface.NORMAL) : actionType.typeface);
			textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			textView.setLines(1);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setMaxLines(1);
			if (actionType.drawable > 0) {
				textView.setCompoundDrawablePadding(ScreenUtil.dip2px(context, 5f));
				textView.setCompoundDrawables(DrawableUtil.getDrawable(context, actionType.drawable), null, null, null);
			}

			newView = textView;
		} else if (actionType.cls == ImageView.class && actionType.drawable > 0) { // ImageView
			ImageView imageView = new ImageView(context);
			Drawable drawable = DrawableUtil.getDrawable(context, actionType.drawable);
			if (actionType.color > 0) {
				drawable = DrawableUtil.getColorResDrawable(context, actionType.drawable, actionType.color);

			}
			// A hex color string takes precedence over the color resource for tinting.
			if (!TextUtils.isEmpty(actionType.colorStr)) {
				drawable = DrawableUtil.getHexColorDrawable(context, actionType.drawable, actionType.colorStr);
			}
			imageView.setImageDrawable(drawable);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			String contentStr = "";
			if (actionType.content > 0) {
				contentStr = context.getResources().getString(actionType.content);
			}
			imageView.setContentDescription(contentStr);
			newView = imageView;
		} else if (actionType.layout > 0) { // layout
			newView = LayoutInflater.from(context).inflate(actionType.layout, viewLayout, false);
		}

		if (newView != null) {
			newView.setOnClickListener(actionType.listener);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
			// 侧边留空
			if (actionType.hasMargin) {
				if (actionType.location == TitleBar.LEFT) {
					layoutParams.leftMargin = ScreenUtil.dip2px(context, actionType.space);
				} else if (actionType.location == TitleBar.RIGHT) {
					layoutParams.rightMargin = ScreenUtil.dip2px(context, actionType.space);
				}
			}

			// An index of -1 appends to the slot. The map entry and the record in actionTypesOld
			// together mark the descriptor as built.
			viewLayout.addView(newView, actionType.index, layoutParams);
			actionTypeHashMap.put(actionType.tag, newView);
			actionTypesOld.add(actionType);
		}
	}

	private void createLayout(LinearLayout viewLayout, List<ActionType> actionTypes) {
		for (final ActionType actionType : actionTypes) {
			if (actionTypesOld.contains(actionType)) {
				continue;
			}

			// Only NullPointerException is caught, per item, so one descriptor that fails that way
			// does not stop the rest from being built.
			try {
				addView(actionType, viewLayout);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
}
