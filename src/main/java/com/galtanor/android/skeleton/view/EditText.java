/*
 * An AppCompatEditText that tells an optional listener when a released Back key arrives before the
 * input method handles it, so callers can react when Back dismisses the soft keyboard.
 */
package com.galtanor.android.skeleton.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class EditText extends AppCompatEditText {

	public EditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditText(Context context) {
		super(context);
	}

	private ImeBackListener listener;

	/**
	 * 当弹出键盘时按下返回键隐藏软键盘
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if(listener != null)
				listener.onImeBack();
		}
		// The event is always passed on to the superclass, so the listener only observes Back and
		// cannot consume it.
		return super.onKeyPreIme(keyCode, event);
	}

	/**
	 * 暴露给外部的接口
	 * @param listener
	 */
	public void setImeBackListener(ImeBackListener listener) {
		this.listener = listener;
	}


	/**
	 * 用以实现当点击返回键时的事件监听
	 */
	public interface ImeBackListener {
		void onImeBack();
	}
}
