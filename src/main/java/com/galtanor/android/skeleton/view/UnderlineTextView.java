/*
 * An AppCompatTextView that reserves 2dp of extra bottom padding, converted to pixels from the
 * display density in init, and tints a Paint with the default text colour on each draw. Every
 * padding change made through setPadding has that reserved height added to the bottom value.
 */
package com.galtanor.android.skeleton.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class UnderlineTextView extends AppCompatTextView {
    private final Paint mPaint = new Paint();
    private int mUnderlineHeight = 0;

    public UnderlineTextView(final Context context) {
        this(context, null);
		init(context);
    }

    public UnderlineTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
		init(context);
    }

    public UnderlineTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

	private void init(Context context){
		// Example: at a display density of 3.0, 2dp becomes 6 pixels; the int cast drops any
		// fraction.
		mUnderlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
	}

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(getTextColors().getDefaultColor());
    }

    @Override
    public void setPadding(final int left, final int top, final int right, final int bottom) {
        // mUnderlineHeight is 0 until init runs, so any call made from the superclass constructor
        // adds nothing.
        super.setPadding(left, top, right, bottom + mUnderlineHeight);
    }
}
