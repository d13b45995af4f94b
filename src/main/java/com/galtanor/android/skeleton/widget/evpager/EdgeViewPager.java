/*
 * A ViewPager that lets a horizontal swipe start only when the touch begins in the edge region
 * declared by the current page, and that forces page scrolls to a fixed 400 ms. The adapter must
 * be an EdgeViewPagerAdapter whose items implement EdgeViewFragmentImpl. onInterceptTouchEvent
 * asks the current item for its SwipeEdge, and getEdgeDirection classifies the down position using
 * swipeableRatio. An internal OnPageChangeListener tells the current item when dragging starts and
 * when scrolling goes idle, then forwards each event to the listener set through
 * setOnPageChangeListener.
 */
package com.galtanor.android.skeleton.widget.evpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galtanor.android.skeleton.util.Log;
import com.galtanor.android.skeleton.util.LogTag;

import java.lang.reflect.Field;

public class EdgeViewPager extends ViewPager {

	public static final float SWIPEABLE_RATIO_SMALL = 0.1f;
	public static final float SWIPEABLE_RATIO_MIDIUM = 0.2f;
	public static final float SWIPEABLE_RATIO_LARGE = 0.3f;

	protected LogTag TAG = new LogTag("com.galtanor.android.skeleton.widget.evpager.EdgeViewPager", "EdgeViewPager",
			Thread.currentThread());

	/**
	 * WHOLE hands every touch to ViewPager unchanged. For any other value, the down position must
	 * classify as that same value, and BOTH also accepts LEFT or RIGHT.
	 */
	public enum SwipeEdge {
		BOTH, //좌우에지, 다른에지도 가능
		LEFT,
		RIGHT,
		WHOLE, //전체영역이 에지모드
		NONE
	}

	private float mDownX;
	private float mSlop;
	/**
	 * Fraction of the width on each side that counts as an edge. Example: with 0.1 on a 1080-pixel
	 * view, x below 108 is LEFT and x above 972 is RIGHT.
	 */
	private float swipeableRatio = SWIPEABLE_RATIO_SMALL; //좌우에지로 설정된 fragment만 터치 가능
	/**
	 * Set on ACTION_DOWN when the touch begins in an allowed edge, and cleared on up, cancel or
	 * outside; a move can be intercepted only while it is set.
	 */
	private boolean drag;

	public EdgeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EdgeViewPager(Context context) {
		super(context);
		init(context);
	}

	private class FixedSpeedScroller extends Scroller {

		/**
		 * Once init installs this scroller, every scroll uses this duration, whatever duration was
		 * requested.
		 */
		private int mDuration = 400;

		public FixedSpeedScroller(Context context) {
			super(context);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
			super(context, interpolator, flywheel);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}
	}

	private ViewPager.OnPageChangeListener guestListener;

	public static interface OnPagerDragStart {
		void onPagerDragStarted();
	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		// Guards against repeated DRAGGING states, so onPagerDragStarted is sent once per gesture
		// until IDLE resets the flag.
		private boolean onDragStart = false;
		@Override
		public void onPageScrollStateChanged(int state) {

			if(state == ViewPager.SCROLL_STATE_DRAGGING) {
				if(!onDragStart){
					onDragStart = true;
					((EdgeViewFragmentImpl)getAdapter().getItem(getCurrentItem())).onPagerDragStarted();
				}
			}
			else if(state == ViewPager.SCROLL_STATE_IDLE){
				// Resetting the flag lets the next drag notify again; the item at the current
				// position, read at idle time, receives onPagerMoveFinished.
				onDragStart = false;
				((EdgeViewFragmentImpl)getAdapter().getItem(getCurrentItem())).onPagerMoveFinished();
			}

			if(guestListener != null)
				guestListener.onPageScrollStateChanged(state);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			if(guestListener != null)
				guestListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			if(guestListener != null)
				guestListener.onPageSelected(position);
		}
	};

	private void init(Context context) {

		// Registered through super, because this class's own setOnPageChangeListener only stores a
		// guest listener.
		super.setOnPageChangeListener(onPageChangeListener);

		// 체크할 최소한의 슬롭
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// Replace ViewPager's private scroller with a fixed-duration one
		try {
			Field mScroller = null;
			// Reflection on ViewPager's private mScroller field. If the field cannot be found or
			// set, the exception is logged and the default scroller stays, so durations are not
			// fixed.
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			Interpolator sInterpolator = AnimationUtils.loadInterpolator(context,
					android.R.anim.decelerate_interpolator);
			FixedSpeedScroller scroller = new FixedSpeedScroller(context, sInterpolator);
			mScroller.set(this, scroller);
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}

	@Override
	public void setCurrentItem(int item) {
		// The current page is told a drag started before the jump. If anything throws, such as a
		// missing adapter, the exception is swallowed and the page does not change.
		try{
			((EdgeViewFragmentImpl)getAdapter().getItem(getCurrentItem())).onPagerDragStarted();
			super.setCurrentItem(item);
		}catch (Exception e){}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			// Multi-touch gestures skip the edge rules.
			if (ev.getPointerCount() != 1)
				return super.onInterceptTouchEvent(ev);
			
			SwipeEdge swipeEdge = ((EdgeViewFragmentImpl)getAdapter().getItem(getCurrentItem())).getSwipeEdge();
			if (swipeEdge == SwipeEdge.WHOLE) {
				return super.onInterceptTouchEvent(ev);
			}

			// Masking strips the pointer-index bits, so each action compares as its plain value.
			final int action = ev.getAction() & MotionEvent.ACTION_MASK;

			switch (action) {
				case MotionEvent.ACTION_DOWN:
					mDownX = ev.getX();
					SwipeEdge edgeDirection = getEdgeDirection(ev);
					// A touch starting in an edge allowed by the current page may become a pager
					// drag; BOTH accepts either side edge.
					if (swipeEdge == edgeDirection ||
							(swipeEdge == SwipeEdge.BOTH && (edgeDirection == SwipeEdge.LEFT || edgeDirection == SwipeEdge.RIGHT))) {
						drag = true;
						// ViewPager sees the down event, so it records its own start point for
						// later moves, but the pager does not intercept yet.
						super.onInterceptTouchEvent(ev);
						return false;
					} else {
						drag = false;
						return false;
					}
				case MotionEvent.ACTION_MOVE:
					if (drag) {
						final float x = ev.getX();

						// Example: with a touch slop of 24 pixels, a move from x=10 to x=40 (30 >
						// 24) is handed to ViewPager, which may start dragging; a move from 10 to
						// 20 stays with the child.
						if (Math.abs(x - mDownX) > mSlop) {
							return super.onInterceptTouchEvent(ev);
						}
						return false;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_UP:
					drag = false;
					break;
			}
			return super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
		}
		// An exception, for instance from a missing adapter or a current item that does not
		// implement EdgeViewFragmentImpl, ends up here, and the pager intercepts the event.
		return true;
	}

	private SwipeEdge getEdgeDirection(MotionEvent ev) {
		float screenWidth = getWidth();
		// x is truncated to an int before the comparisons; getWidth is this view's width, not the
		// screen's.
		int x = (int) ev.getX();
		float edgeLeft = screenWidth * swipeableRatio;
		float edgeRight = screenWidth - screenWidth * swipeableRatio;
		if (x < edgeLeft) {
			return SwipeEdge.LEFT;
		}

		if (edgeRight < x) {
			return SwipeEdge.RIGHT;
		}

		return SwipeEdge.NONE;
	}


	@Override
	public void setAdapter(PagerAdapter adapter) {
		// Other adapters are rejected because the page hooks cast getAdapter results to
		// EdgeViewPagerAdapter and its items to EdgeViewFragmentImpl; null also fails instanceof
		// and is rejected.
		if(!(adapter instanceof EdgeViewPagerAdapter)){
			throw new IllegalArgumentException("PagerAdapter should extends EdgeViewPagerAdapter!");
		}
		super.setAdapter(adapter);
	}

	public void setAdapter(PagerAdapter adapter, float swipeableRatio) {
		setAdapter(adapter);
		setSwipeableRatio(swipeableRatio);
	}

	@Override
	public EdgeViewPagerAdapter  getAdapter() {
		return (EdgeViewPagerAdapter)super.getAdapter();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener lis){
		guestListener = lis;
	}

	public void setSwipeableRatio(final float swipeableRatio) {
		this.swipeableRatio = swipeableRatio;
	}
}
