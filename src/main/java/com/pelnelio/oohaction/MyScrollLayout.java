/*
 * A horizontal pager. Every child is measured and laid out to the same page width, placed one
 * after another along x, and the view scrolls its own content to show one page. Touches are
 * intercepted once a move passes the touch slop, and dragging then scrolls directly. On release,
 * the velocity or the nearest page picks the target. snapToScreen animates the move through the
 * Scroller, and computeScroll applies each step. The page width is the one given to SetWidth when
 * it is positive, otherwise the view's own width.
 */
package com.pelnelio.oohaction;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.pelnelio.oohaction.port.OnViewChangeListener;

/** Lays its children side by side, one page wide each, and swipes between them. */
public class MyScrollLayout extends ViewGroup {
	/**
	 * Fling speed in pixels per second, matching computeCurrentVelocity(1000) below. A release
	 * faster than this moves a whole page.
	 */
	private static final int SNAP_VELOCITY = 600;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Index of the page shown or being snapped to. snapToScreen keeps it between 0 and the last
	 * child.
	 */
	private int mCurScreen = 0;
	private int mWidth = 0;
	private float mLastMotionX;
	private boolean mDragging = false;
	private int mTouchSlop;
	private OnViewChangeListener mOnViewChangeListener;

	public MyScrollLayout(Context context) {
		this(context, null);
	}

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void SetWidth(int width) {
		// Requests a layout so the children are remeasured and placed at the new width.
		mWidth = width;
		requestLayout();
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	private int pageWidth() {
		return mWidth > 0 ? mWidth : getWidth();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child gets exactly one page of width and the full height, whatever its own layout
		// params say.
		int w = MeasureSpec.makeMeasureSpec(mWidth > 0 ? mWidth : getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = mWidth > 0 ? mWidth : r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i spans i*width to (i+1)*width; at width 480 the third child sits at 960 to
			// 1440.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// After a size change the scroll is realigned to the current page, but not while an
		// animation is running.
		if (changed && mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	public void snapToScreen(int whichScreen) {
		// Clamped to the children, so asking for -1 or a page past the end lands on the first or
		// last page.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int dx = whichScreen * pageWidth() - getScrollX();
		// The duration is twice the distance in milliseconds. From scroll 300 to page 1 at width
		// 480, dx is 180 and the scroll takes 360 ms.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
		mCurScreen = whichScreen;
		invalidate();
		if (mOnViewChangeListener != null) {
			// The listener is called as the snap starts, before the animation ends. It is also
			// called when the target is the current page.
			mOnViewChangeListener.OnViewChange(mCurScreen);
		}
	}

	public void computeScroll() {
		// computeScrollOffset returns false once the animation is done, which ends the redraw
		// loop.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch that lands during a running snap is taken at once, so the user can catch the
			// moving page.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		default:
			// Up and cancel end interception, so taps still reach the children.
			mDragging = false;
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent.
		return mDragging;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		int width = pageWidth();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a running snap where it is, so the drag continues from the current offset.
			mScroller.forceFinished(true);
			mLastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left raises the scroll offset. The delta is measured from the last
			// event, not from the down point.
			int x = getScrollX() + (int) (mLastMotionX - ev.getX());
			mLastMotionX = ev.getX();
			// The drag is clamped between the first and last page; with 3 children at width 480
			// the range is 0 to 960.
			int max = Math.max(0, getChildCount() - 1) * width;
			scrollTo(Math.max(0, Math.min(x, max)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			// A positive velocity means the finger moved right, so the previous page is shown.
			if (velocity > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocity < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else if (width > 0) {
				// Rounds to the nearest page. At width 480, scroll 700 gives (700+240)/480 = 1,
				// and scroll 730 gives 2.
				snapToScreen((getScrollX() + width / 2) / width);
			}
			// The tracker is recycled after every gesture and obtained again on the next event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		// Every event is consumed, including a down that no child handled.
		return true;
	}
}
