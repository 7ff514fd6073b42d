/*
 * A horizontal pager built on AdapterView. setSelection jumps and snapToScreen animates through
 * the Scroller; both set mCurrentScreen, rebuild the child window with fill, and restart the
 * auto-advance timer. Pages are changed by scrolling this view itself, not by moving the children,
 * and computeScroll steps the animation frame by frame. Touch handling drags at most one page
 * either way and, on release, picks a neighbour by fling speed or else the nearest page. A
 * main-looper Handler drives auto flow, and the adapter observer reselects the current page
 * whenever the data changes.
 */
package com.pelnelio.oohaction.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.pelnelio.oohaction.R;

/**
 * Shows the adapter's views one screen at a time, side by side. Only the views within
 * mSideBuffer of the current one are kept as children; child for position p sits at p * width.
 */
public class ViewFlow extends AdapterView<Adapter> {
	/**
	 * Fling speed in pixels per second, compared with VelocityTracker after
	 * computeCurrentVelocity(1000); above it a release moves one page however short the drag was.
	 */
	private static final int SNAP_VELOCITY = 1000;
	private Adapter mAdapter;
	private int mCurrentScreen = 0;
	/**
	 * Adapter position of child 0, used to turn positions into child indexes and back, as in
	 * getSelectedView and onLayout.
	 */
	private int mFirstPosition = 0;
	/**
	 * Positions kept on each side of the current one; with 2, current 4 and five items, fill
	 * builds positions 2 to 4.
	 */
	private int mSideBuffer = 2;
	private long timeSpan = 3000;
	private boolean mAutoFlow = false;
	private boolean mDragging = false;
	private float mLastMotionX;
	private int mTouchSlop;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Every schedule first removes pending posts of mFlowRunnable, so at most one auto step is
	 * ever queued here.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mFlowRunnable = new Runnable() {
		public void run() {
			// At the last page it wraps to the first with an instant jump rather than an
			// animation; both branches reschedule, so the cycle continues while auto flow is on.
			if (mCurrentScreen + 1 >= getCount()) {
				setSelection(0);
			} else {
				snapToScreen(mCurrentScreen + 1);
			}
		}
	};

	private DataSetObserver mObserver = new DataSetObserver() {
		// Reselecting the same index clamps it into the new count and rebuilds the children from
		// the changed data.
		public void onChanged() {
			setSelection(mCurrentScreen);
		}
	};

	public ViewFlow(Context context) {
		super(context);
		init(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		// Falls back to 2 when the layout does not set sidebuffer.
		mSideBuffer = styledAttrs.getInt(R.styleable.ViewFlow_sidebuffer, 2);
		styledAttrs.recycle();
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Rebuilds at once, so the new buffer size applies without a selection change.
	 */
	public void setmSideBuffer(int buffer) {
		mSideBuffer = buffer;
		fill();
	}

	public void setTimeSpan(long span) {
		timeSpan = span;
	}

	public void startAutoFlowTimer() {
		mAutoFlow = true;
		reschedule();
	}

	public void stopAutoFlowTimer() {
		mAutoFlow = false;
		mHandler.removeCallbacks(mFlowRunnable);
	}

	/**
	 * Removing first makes each selection change restart the full timeSpan, so a swipe pushes the
	 * next automatic step back.
	 */
	private void reschedule() {
		mHandler.removeCallbacks(mFlowRunnable);
		if (mAutoFlow) {
			mHandler.postDelayed(mFlowRunnable, timeSpan);
		}
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Starts at position 0; with a null adapter getCount is 0, so fill adds no children.
		setSelection(0);
	}

	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	public int getSelectedItemPosition() {
		return mCurrentScreen;
	}

	public View getSelectedView() {
		// Outside the built window, or with no children, there is no selected view and null is
		// returned.
		int index = mCurrentScreen - mFirstPosition;
		return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
	}

	public void setSelection(int position) {
		// Stops a running snap so computeScroll cannot carry the view away from the jump target.
		mScroller.forceFinished(true);
		// Clamps into 0 to count - 1; with an empty adapter min gives -1 and max lifts it back to
		// 0.
		mCurrentScreen = Math.max(0, Math.min(position, getCount() - 1));
		fill();
		scrollTo(mCurrentScreen * getWidth(), 0);
		reschedule();
	}

	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getCount() - 1));
		mCurrentScreen = whichScreen;
		fill();
		// Distance from wherever the view is now, so after a partial drag only the rest is
		// animated: width 480, target 2, scrollX 700 gives dx 260 over 400 ms.
		int dx = whichScreen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, dx, 0, 400);
		invalidate();
		reschedule();
	}

	private void fill() {
		// Children are recreated with a null convertView on every call. The InLayout variants skip
		// a layout request per child, and the single requestLayout below covers them all.
		removeAllViewsInLayout();
		int count = getCount();
		mFirstPosition = Math.max(0, mCurrentScreen - mSideBuffer);
		int last = Math.min(count - 1, mCurrentScreen + mSideBuffer);
		for (int p = mFirstPosition; p <= last; p++) {
			View child = mAdapter.getView(p, null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
		}
		requestLayout();
		invalidate();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child is forced to exactly this view's own size, whatever its layout params ask
		// for.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Children sit at their absolute page offset, not from 0, so scrollX alone decides
			// which page shows.
			int left = (mFirstPosition + i) * width;
			getChildAt(i).layout(left, 0, left + width, b - t);
		}
		// Realigns to the current page after a size change, but only when no snap is running, so
		// an animation is never cut short.
		if (changed && mScroller.isFinished()) {
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			// Asks for another frame until the Scroller reports it has finished.
			postInvalidate();
		}
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch that lands during an animation is taken over at once, so a moving page can
			// be caught.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Past the touch slop the gesture becomes a drag and is taken from the child.
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		default:
			// Up, cancel and any other action end the drag.
			mDragging = false;
			break;
		}
		return mDragging;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		int width = getWidth();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Halts a snap in progress so the drag starts from where the page is now.
			mScroller.forceFinished(true);
			mLastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left lowers x, so scrollX grows by the difference since the last
			// event.
			int x = getScrollX() + (int) (mLastMotionX - ev.getX());
			mLastMotionX = ev.getX();
			// The drag is held to the neighbouring pages: at page 0 with width 480, min is 0 and
			// max 480; on the last page max is that page itself.
			int min = Math.max(0, mCurrentScreen - 1) * width;
			int max = Math.max(0, Math.min(getCount() - 1, mCurrentScreen + 1)) * width;
			scrollTo(Math.max(min, Math.min(x, max)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			// Positive velocity is a rightward swipe and goes back a page; the guards stop at
			// either end.
			if (velocity > SNAP_VELOCITY && mCurrentScreen > 0) {
				snapToScreen(mCurrentScreen - 1);
			} else if (velocity < -SNAP_VELOCITY && mCurrentScreen < getCount() - 1) {
				snapToScreen(mCurrentScreen + 1);
			} else if (width > 0) {
				// Otherwise rounds to the nearest page: width 480 and scrollX 700 give 940 / 480 =
				// 1, scrollX 750 gives 990 / 480 = 2. The width check avoids dividing by zero
				// before layout.
				snapToScreen((getScrollX() + width / 2) / width);
			}
			// Recycled and nulled, so the next gesture obtains a fresh tracker.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the timer only if auto flow was on when the view was detached.
		reschedule();
	}

	protected void onDetachedFromWindow() {
		// Removed first so the runnable cannot snap a view that is no longer in a window.
		mHandler.removeCallbacks(mFlowRunnable);
		super.onDetachedFromWindow();
	}
}
