/*
 * Pages of EdgeViewPager implement this to declare their swipe edge and to hear when a pager drag
 * starts or a move settles.
 */
package com.galtanor.android.skeleton.widget.evpager;

public interface EdgeViewFragmentImpl {
	EdgeViewPager.SwipeEdge getSwipeEdge();

	public void onPagerDragStarted();

	public void onPagerMoveFinished();
}
