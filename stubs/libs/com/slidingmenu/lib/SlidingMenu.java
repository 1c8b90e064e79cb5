/*
 * Stand-in for the outside SlidingMenu library, which no registry serves. Written from the app's
 * callers (BaseFragmentActivity and its subclasses, ViewUtil), with only the members they use:
 * a FrameLayout holding the content with a menu and a secondary menu behind it. Showing a menu makes
 * it visible and shifts the content aside; a horizontal drag on the content opens or closes a menu.
 * No animation.
 */
package com.slidingmenu.lib;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** The menu is on the left. */
	public static final int LEFT = 0;
	/** The menu is on the right. */
	public static final int RIGHT = 1;
	/** The menu is on the left, the secondary menu on the right. */
	public static final int LEFT_RIGHT = 2;

	/** A drag starting near the edge of the content opens a menu. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** No drag opens a menu while the content shows. */
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private static final int SHOW_CONTENT = 0;
	private static final int SHOW_MENU = 1;
	private static final int SHOW_SECONDARY = 2;

	private View content;
	private View menu;
	private View secondaryMenu;
	private int mode = LEFT;
	private int touchMode = TOUCHMODE_MARGIN;
	private int showing = SHOW_CONTENT;
	private final List<View> ignoredViews = new ArrayList<View>();
	private OnOpenedListener openedListener;
	private OnClosedListener closedListener;

	/** Width of the content that stays visible beside an open menu. */
	private final int behindOffset;
	/** Width of the edge of the content where a drag may start in TOUCHMODE_MARGIN. */
	private final int touchMargin;
	private final int touchSlop;

	private float downX;
	private float downY;
	private boolean tracking;

	public SlidingMenu(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		behindOffset = (int) (60 * density);
		touchMargin = (int) (48 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Puts the view shown above the menus (the activity's content). */
	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		requestLayout();
	}

	public void setMenu(View view) {
		menu = replaceBehind(menu, view);
		updateVisibility();
	}

	public void setSecondaryMenu(View view) {
		secondaryMenu = replaceBehind(secondaryMenu, view);
		updateVisibility();
	}

	private View replaceBehind(View old, View view) {
		if (old != null) {
			removeView(old);
		}
		if (view.getParent() != null) {
			((android.view.ViewGroup) view.getParent()).removeView(view);
		}
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return view;
	}

	public void setMode(int mode) {
		if (mode != LEFT && mode != RIGHT && mode != LEFT_RIGHT) {
			throw new IllegalArgumentException("mode must be LEFT, RIGHT or LEFT_RIGHT");
		}
		this.mode = mode;
		shiftContent();
		requestLayout();
	}

	public void setTouchModeAbove(int touchMode) {
		if (touchMode != TOUCHMODE_MARGIN && touchMode != TOUCHMODE_NONE) {
			throw new IllegalArgumentException("touch mode must be TOUCHMODE_MARGIN or TOUCHMODE_NONE");
		}
		this.touchMode = touchMode;
	}

	public void addIgnoredView(View view) {
		if (!ignoredViews.contains(view)) {
			ignoredViews.add(view);
		}
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	public void showMenu(boolean animate) {
		show(SHOW_MENU);
	}

	public void showSecondaryMenu(boolean animate) {
		show(SHOW_SECONDARY);
	}

	public void showContent() {
		show(SHOW_CONTENT);
	}

	public void showContent(boolean animate) {
		show(SHOW_CONTENT);
	}

	/** True while either menu is open. */
	public boolean isMenuShowing() {
		return showing != SHOW_CONTENT;
	}

	public boolean isSecondaryMenuShowing() {
		return showing == SHOW_SECONDARY;
	}

	private void show(int what) {
		if (what == SHOW_MENU && menu == null || what == SHOW_SECONDARY && secondaryMenu == null
				|| what == showing) {
			return;
		}
		showing = what;
		updateVisibility();
		shiftContent();
		if (what == SHOW_CONTENT) {
			if (closedListener != null) {
				closedListener.onClosed();
			}
		} else if (openedListener != null) {
			openedListener.onOpened();
		}
	}

	private void updateVisibility() {
		if (menu != null) {
			menu.setVisibility(showing == SHOW_MENU ? VISIBLE : INVISIBLE);
		}
		if (secondaryMenu != null) {
			secondaryMenu.setVisibility(showing == SHOW_SECONDARY ? VISIBLE : INVISIBLE);
		}
	}

	/** The menu sits on the right only in RIGHT mode; the secondary menu always does. */
	private boolean onRight(int what) {
		return what == SHOW_SECONDARY || mode == RIGHT;
	}

	/** Moves the content aside by the width of the open menu, or back. */
	private void shiftContent() {
		if (content != null) {
			int menuWidth = Math.max(0, getWidth() - behindOffset);
			content.setTranslationX(showing == SHOW_CONTENT ? 0 : (onRight(showing) ? -menuWidth : menuWidth));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int menuWidth = Math.max(0, width - behindOffset);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child == content ? width : menuWidth;
			child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int menuWidth = Math.max(0, width - behindOffset);
		if (content != null) {
			content.layout(0, 0, width, height);
		}
		shiftContent();
		if (menu != null) {
			int left = onRight(SHOW_MENU) ? width - menuWidth : 0;
			menu.layout(left, 0, left + menuWidth, height);
		}
		if (secondaryMenu != null) {
			secondaryMenu.layout(width - menuWidth, 0, width, height);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			tracking = mayStartDrag(ev);
			// while a menu is open the content beside it takes no touches of its own
			return tracking && showing != SHOW_CONTENT;
		case MotionEvent.ACTION_MOVE:
			return tracking && drag(ev);
		default:
			tracking = false;
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			tracking = mayStartDrag(ev);
			return tracking;
		case MotionEvent.ACTION_MOVE:
			if (tracking) {
				drag(ev);
			}
			return true;
		case MotionEvent.ACTION_UP:
			// a tap on the content beside an open menu closes it
			if (tracking && showing != SHOW_CONTENT) {
				showContent();
			}
			tracking = false;
			return true;
		default:
			tracking = false;
			return true;
		}
	}

	/** Whether a gesture starting at this point may move the menus. */
	private boolean mayStartDrag(MotionEvent ev) {
		if (content == null) {
			return false;
		}
		for (View v : ignoredViews) {
			Rect rect = new Rect();
			if (v.isShown() && v.getGlobalVisibleRect(rect)
					&& rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return false;
			}
		}
		if (showing != SHOW_CONTENT) {
			// the part of the content still visible beside the open menu
			float x = ev.getX() - content.getTranslationX();
			return x >= 0 && x <= getWidth();
		}
		if (touchMode == TOUCHMODE_NONE) {
			return false;
		}
		return ev.getX() <= touchMargin || ev.getX() >= getWidth() - touchMargin;
	}

	/** Acts once the finger has moved far enough sideways; true when it did. */
	private boolean drag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx)) {
			// a vertical move is not for the menus
			tracking = false;
			return false;
		}
		if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		tracking = false;
		boolean toRight = dx > 0;
		int before = showing;
		if (showing != SHOW_CONTENT) {
			// dragging the content back over the open menu closes it
			if (toRight == onRight(showing)) {
				showContent();
			}
		} else if (toRight) {
			// the content moves right from the left edge and uncovers the menu on the left
			if (mode != RIGHT && downX <= touchMargin) {
				show(SHOW_MENU);
			}
		} else if (downX >= getWidth() - touchMargin) {
			if (mode == RIGHT) {
				show(SHOW_MENU);
			} else if (mode == LEFT_RIGHT) {
				show(SHOW_SECONDARY);
			}
		}
		return before != showing;
	}
}
