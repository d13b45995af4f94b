/*
 * Detects the soft keyboard opening and closing by watching global layout passes of a root view,
 * and tells the registered listeners. On each pass it subtracts the visible window frame's height
 * from the root view's height and treats the difference as the keyboard height. The
 * isSoftKeyboardOpened flag carries state between passes, so listeners hear only transitions, and
 * the last opened height is kept for later reads. The constructor registers the helper as a layout
 * listener right away.
 */
package com.galtanor.android.skeleton.app;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

  public interface SoftKeyboardStateListener {

    void onSoftKeyboardClosed();

    void onSoftKeyboardOpened(int keyboardHeightInPx);
  }

  private final View activityRootView;

  private boolean isSoftKeyboardOpened;

  private final List<SoftKeyboardStateListener> listeners = new LinkedList<SoftKeyboardStateListener>();

  private int lastSoftKeyboardHeightInPx;

  public SoftKeyboardStateHelper(View activityRootView) {
    this(activityRootView, false);
  }

  public SoftKeyboardStateHelper(View activityRootView, boolean isSoftKeyboardOpened) {
    this.activityRootView = activityRootView;
    this.isSoftKeyboardOpened = isSoftKeyboardOpened;
    activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
  }

  private void notifyOnSoftKeyboardClosed() {
    for (SoftKeyboardStateListener listener : listeners) {
      // Null entries are skipped, because addSoftKeyboardStateListener accepts null.
      if (listener != null) {
        listener.onSoftKeyboardClosed();
      }
    }
  }

  private void notifyOnSoftKeyboardOpened(int keyboardHeightInPx) {
    this.lastSoftKeyboardHeightInPx = keyboardHeightInPx;

    for (SoftKeyboardStateListener listener : listeners) {
      if (listener != null) {
        listener.onSoftKeyboardOpened(keyboardHeightInPx);
      }
    }
  }

  public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
    listeners.add(listener);
  }

  public int getLastSoftKeyboardHeightInPx() {
    return this.lastSoftKeyboardHeightInPx;
  }

  public boolean isSoftKeyboardOpened() {
    return isSoftKeyboardOpened;
  }

  @Override
  public void onGlobalLayout() {
    Rect r = new Rect();
    activityRootView.getWindowVisibleDisplayFrame(r);

    // Example: root height 2000 and a frame from 0 to 1200 give 800, which counts as opened with a
    // height of 800.
    int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);

    // Above 100 px while closed counts as opening, and below 100 while open counts as closing;
    // exactly 100 changes nothing.
    if (!isSoftKeyboardOpened && heightDiff > 100) {
			isSoftKeyboardOpened = true;
			notifyOnSoftKeyboardOpened(heightDiff);
    }
    else if (isSoftKeyboardOpened && heightDiff < 100) {
			isSoftKeyboardOpened = false;
			notifyOnSoftKeyboardClosed();
    }
  }

  public void removeSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
    listeners.remove(listener);
  }

	public void setIsSoftKeyboardOpened(boolean isSoftKeyboardOpened) {
		// Changes only the flag and notifies no listener, so the next layout pass reports
		// transitions relative to this state.
		this.isSoftKeyboardOpened = isSoftKeyboardOpened;
	}
}
