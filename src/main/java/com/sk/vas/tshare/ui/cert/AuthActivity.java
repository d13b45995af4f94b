/*
 * Runs the sign-in screen. A start view lets the user pick personal or corporate entry, and an
 * input view takes a code of fixed length and sends it to the server. After a successful auth
 * request, proceedAfterAuth goes one of two ways. With a caller extra, it requests a token and
 * broadcasts the result through SyncManager to the caller. Without one, it opens the password
 * screen or runs a service check that opens the main screen. Caller, watch number, regnum, token
 * and symkey arrive as intent extras built by getIntent, and onResume checks them. The fields
 * authed and ignored tell onPause what to save and broadcast, and onPause then always finishes the
 * activity.
 */
package com.sk.vas.tshare.ui.cert;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.textfield.TextInputLayout;
import com.galtanor.android.skeleton.net.ResultListner;
import com.galtanor.android.skeleton.text.SimpleTextWatcher;
import com.galtanor.android.skeleton.util.Log;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.ServiceActivity;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.common.TshareJoinStatus;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_C_TOKEN_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_C_TOKEN_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_AUTH_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_AUTH_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_SERVICE_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_SERVICE_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_SERVICE_V2_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_SERVICE_V2_RES;
import com.sk.vas.tshare.net.Network;
import com.sk.vas.tshare.net.NetworkExcuter;
import com.sk.vas.tshare.sync.SyncManager;
import com.sk.vas.tshare.sync.TSNotificationManager;
import com.sk.vas.tshare.ui.ActivityIntro;
import com.sk.vas.tshare.ui.CForkMainActivity;
import com.sk.vas.tshare.ui.TshareMainActivity;
import com.sk.vas.tshare.ui.dialog.TSDialogFragment;

public class AuthActivity extends ServiceActivity{

	/**
	 * Required code lengths: a personal entry must be exactly 6 characters and a corporate entry
	 * either 10 or 13. Both the confirm button and the keyboard send action in showInputView check
	 * these.
	 */
	private final int PERSONAL_AUTH_LENGTH = 6;
	private final int CORP_AUTH_LENGTH = 10;
	private final int CORP_AUTH_LENGTH_2 = 13;

	/**
	 * Stays true until finishWithFailure clears it, so onPause broadcasts a cancel only when no
	 * failure has already been sent to the caller.
	 */
	private boolean ignored = true;
	private AppCompatEditText et_input;
	private Button btn_confirm;

	/**
	 * Token and symkey are read from the intent in onResume and passed to the auth request; they
	 * stay null until then.
	 */
	private String token;
	private String symkey;
	/**
	 * Set only after auth succeeds, and reset by showInputView. When it is true, onPause saves the
	 * auto-login checkbox and skips the cancel broadcast.
	 */
	private boolean authed;

	/**
	 * Chooses which length rule, hint and description apply. It is set by the start-view buttons,
	 * or inferred from the length of a regnum extra.
	 */
	private boolean type_corporation = false;

	@Override
	public void onBackPressed() {
		// Back from the input view returns to the start view instead of closing; from any other
		// state the activity terminates.
		if(findViewById(R.id.v_input).getVisibility() == View.VISIBLE){
			showStartView();
		}else{
			terminate();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "[DEV][ActivityAuth] onCreate() START");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if(intent != null){
			intent.getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER");

			setIntent(intent);			
		}
	}

	@Override
	protected void onPause() {
		// Hides the keyboard tied to the input field before the screen goes away.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);

		// The checkbox is stored only for a completed auth, so leaving mid-entry keeps the saved
		// auto-login choice unchanged.
		if(authed){
			CheckBox chk = (CheckBox)findViewById(R.id.chk_auto);
			TshareSettings.setAutoLogin(getApplicationContext(), chk.isChecked());
		}

		final String caller = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER");

		if(caller != null){
			final SyncManager handler = SyncManager.getInstance();
			try{
				// When neither a success nor an earlier failure was broadcast, a watch caller is
				// told the process was cancelled. Each of the two caller strings selects its own
				// init value, and any other caller value broadcasts nothing.
				if(authed == false && ignored){
					if("caller_android_wear".equals(caller)){
						handler.init(getApplicationContext(), null, "5", "ActivityAuth.onPause() #1 call");
						handler.broadcast_AuthProcessCanceled();
					}else if("caller_tizen_native".equals(caller)){
						handler.init(getApplicationContext(), null, "6", "ActivityAuth.onPause() #2 call");
						handler.broadcast_AuthProcessCanceled();
					}
				}
			}finally{
				// release sits in a finally block paired with getInstance, so it runs even when
				// init or the broadcast throws.
				handler.release();
			}
		}

		super.onPause();
		// The activity finishes on every pause, so opening another activity from here also ends
		// it.
		finish();
	}

	@Override
	protected void onPostCheckEnvironment() {
		Log.d(TAG, "[DEV][ActivityAuth] onPostCheckEnvironment() START");
		et_input = (AppCompatEditText)findViewById(R.id.et_input);
		btn_confirm = (Button)findViewById(R.id.btn_confirm);

		// A regnum extra skips the start view. A 6-character value selects personal mode and any
		// other length selects corporate mode; for example, a 10-character regnum sets
		// type_corporation to true and opens the input view directly.
		final String regnum = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_REGNUM");
		Log.d(TAG, "[DEV][ActivityAuth] goAuthInfo() regnum : " + regnum);
		if(regnum == null){
			Log.d(TAG, "[DEV][ActivityAuth] goAuthInfo() call");
			showStartView();
		}else{
			type_corporation = !(regnum.length() == PERSONAL_AUTH_LENGTH); 
			Log.d(TAG, "[DEV][ActivityAuth] goInput() call");
			showInputView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "[DEV][ActivityAuth] onResume() START");
		final String caller = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER");
		final String w_mdn = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN");
		// Caller and watch number must be both present or both absent. Exactly one of them, such
		// as a caller with an empty w_mdn, counts as illegal access and shows the termination
		// dialog.
		if((!TextUtils.isEmpty(caller) && TextUtils.isEmpty(w_mdn)) || (TextUtils.isEmpty(caller) && !TextUtils.isEmpty(w_mdn))){
			showDialogTermination(getString(R.string.alert_illegal_access));
			return;
		}

		// When both token and symkey are non-empty, nothing more happens here and the screen stays
		// as set up.
		token = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_TOKEN");
		symkey = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_SYMKEY");
		if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(symkey)){
		}else{
			// At this point caller and w_mdn are both set or both empty. A watch caller without
			// token or symkey is rejected, while a launch with neither is sent to the intro screen
			// with the same extras.
			if(!TextUtils.isEmpty(caller) && !TextUtils.isEmpty(w_mdn)){
				showDialogTermination(getString(R.string.alert_illegal_access));
				return;
			}
			final Intent intent = ActivityIntro.getIntent(getApplicationContext(), getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER"), getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN"));
			startActivity(intent);
		}
	}

	/**
	 * Shows the text as a long toast, forwards the same text to a watch caller through
	 * SyncManager, then terminates. Clearing ignored first stops onPause from also broadcasting a
	 * cancel.
	 */
	private void finishWithFailure(String text){
		ignored = false;

		Util.toastLong(getApplicationContext(), text);
		final String caller = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER");
		if(caller != null){
			final String errortext = text;

			final SyncManager handler = SyncManager.getInstance();
			try{
				if("caller_android_wear".equals(caller)){
					handler.init(getApplicationContext(), null, "5", "ActivityAuth.onAuthProcessFailed() #5 call");
					handler.broadcast_AuthProcessFailed(errortext);
				}else if("caller_tizen_native".equals(caller)){
					handler.init(getApplicationContext(), null, "6", "ActivityAuth.onAuthProcessFailed() #6 call");
					handler.broadcast_AuthProcessFailed(errortext);
				}
			}finally{
				handler.release();
			}
		}

		terminate();
	}

	/**
	 * Asks the server for the service type of this phone's number. svctype 1 opens the main
	 * activity, 2 opens the CFork main activity, and any other value shows the subscribe-needed
	 * termination dialog. Network errors go to the shared errListener.
	 */
	private void checkServiceType(final String regnum, final String symkey){
		NetworkExcuter.put(new Network(getApplicationContext(), new IFS_TS_COMMON_R_SERVICE_REQ(getApplicationContext(), new ResultListner<IFS_TS_COMMON_R_SERVICE_RES>() {
			@Override
			public void onSuccess(IFS_TS_COMMON_R_SERVICE_RES result) {
				if("1".equals(result.svctype)){
					startActivity(TshareMainActivity.getIntent(getApplicationContext(), regnum, symkey));
				}else if("2".equals(result.svctype)){
					startActivity(CForkMainActivity.getIntent(getApplicationContext(), regnum, symkey));
				}else{
					showDialogTermination(getString(R.string.alert_need_subscribe));
				}
			}
			@Override
			public void onFail(IFS_TS_COMMON_R_SERVICE_RES result) {
				showDialogTermination(getString(R.string.alert_default));
			}
		}, errListener, Util.getPhoneNumber(getApplicationContext()))));
	}

	/**
	 * Animates only when the start view is not already visible, so repeated calls do not replay
	 * the slide. The progress indicator is hidden and both type buttons are rebound and re-enabled
	 * on each call, since showInputView disables them.
	 */
	private void showStartView(){
		if(findViewById(R.id.v_start).getVisibility() != View.VISIBLE){
			final Animation slide_in_left = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);
			final Animation slide_out_right = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_right);

			findViewById(R.id.v_start).startAnimation(slide_in_left);
			findViewById(R.id.v_input).startAnimation(slide_out_right);

			findViewById(R.id.v_start).setVisibility(View.VISIBLE);
			findViewById(R.id.v_input).setVisibility(View.GONE);
		}

		findViewById(R.id.v_progress).setVisibility(View.GONE);

		findViewById(R.id.btn_personal).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type_corporation = false;
				showInputView();
			}
		});
		findViewById(R.id.btn_corporation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type_corporation = true;
				showInputView();
			}
		});
		findViewById(R.id.btn_personal).setEnabled(true);
		findViewById(R.id.btn_corporation).setEnabled(true);
	}

	/**
	 * Sends the typed code to the auth endpoint along with the token and symkey read in onResume.
	 * The field is disabled and the progress indicator shown while the request runs. Every call in
	 * this file passes force false and an empty cforkcode.
	 */
	private void requestAuth(final String input_text, final boolean force, final String cforkcode){
		et_input.setEnabled(false);
		Log.d(TAG, "[DEV][ActivityAuth] reqAuth() call START : " + force);
		findViewById(R.id.v_start).setVisibility(View.GONE);
		findViewById(R.id.v_input).setVisibility(View.VISIBLE);

		findViewById(R.id.v_progress).setVisibility(View.VISIBLE);
		NetworkExcuter.put(new Network(getApplicationContext(), new IFS_TS_COMMON_R_AUTH_REQ(getApplicationContext(), new ResultListner<IFS_TS_COMMON_R_AUTH_RES>() {
			@Override
			public void onSuccess(IFS_TS_COMMON_R_AUTH_RES result) {
				// Continues with the typed code as regnum and the symkey field taken from the
				// intent.
				proceedAfterAuth(input_text, symkey);
				Log.d(TAG, "[DEV][ActivityAuth] reqAuth() onSuccess ...... symkey = ***");
				Log.d(TAG, "[DEV][ActivityAuth] reqAuth() onSuccess ...... token = ***");
			}

			@Override
			public void onFail(IFS_TS_COMMON_R_AUTH_RES result) {
				Log.d(TAG, "[DEV][ActivityAuth] reqAuth() onFail ...... ");
				// Result codes 80, 81 and 82 show an invalid-input dialog whose confirm button
				// returns to the start view, and stored auth data is left untouched.
				if(result.is("80") || result.is("81") || result.is("82")){
					TSDialogFragment.showDialog(AuthActivity.this, getSupportFragmentManager(), "alert_msg_invalid_input", getString(R.string.alert_msg_invalid_input), false, null,
							getString(R.string.dialog_btn_confirm), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TSDialogFragment.close(getSupportFragmentManager(), "alert_msg_invalid_input");
							showStartView();
						}
					}, null, null, false);
				// 가입처리오류(80/81/82) 제외한 응답경우, 재인증이 필요하면 로컬 인증 데이터를 clear 한다
				}else{
					// Stored auth data is cleared for a null result, code 501, or one fixed result
					// text. Every other failure keeps it, but all of them end with the need-auth
					// termination dialog.
					if(result.isNull() || result.is("501") || "Token 재인증 필요".equals(result.resulttext)){
						TshareSettings.clearAuthInfos(getApplicationContext());
					}

					if(result != null) Log.d(TAG, "[DEV][ActivityAuth] IFS_TS_COMMON_R_AUTH_REQ  : " + result.result + " / " + result.resulttext);
					showDialogTermination(getString(R.string.alert_msg_need_auth));
				}
			}

		}, new ErrorListner() {
			@Override
			public void onServerError() {
				TSDialogFragment.showDialog(AuthActivity.this, getSupportFragmentManager(), "alert_default", getString(R.string.alert_default), false, null,
						getString(R.string.dialog_btn_confirm), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TSDialogFragment.close(getSupportFragmentManager(), "alert_default");
						showStartView();
					}
				}, null, null, false);
			}
		}, input_text, token, symkey, force, cforkcode)));
	}

	/**
	 * Without a caller, it marks auth as done and then opens the password screen, or goes straight
	 * to the V2 service check when auto-password is on. With a caller, it cancels the
	 * auth-released notification, requests a token using a fresh random key and the watch number,
	 * broadcasts the response to the caller, and terminates.
	 */
	private void proceedAfterAuth(final String regnum, final String symkey){
		final String caller = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER");
		if(caller != null){
			TSNotificationManager.cancelAuthReleased(getApplicationContext());

			String newRandkey = Util.createStringRandomKey();

			NetworkExcuter.put(new Network(getApplicationContext(), new IFS_TS_COMMON_C_TOKEN_REQ(getApplicationContext(), new ResultListner<IFS_TS_COMMON_C_TOKEN_RES>() {
				@Override
				public void onSuccess(IFS_TS_COMMON_C_TOKEN_RES result) {
					// The broadcast carries the regnum, token and symkey from the token response,
					// not the values this activity received, plus the phone's own number and the
					// watch number.
					final String caller_mdn = Util.getPhoneNumber(getApplicationContext());
					final String w_mdn = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN");

					final SyncManager handler = SyncManager.getInstance();
					try{
						if("caller_android_wear".equals(caller)){
							Log.d(TAG, "[DEV][ActivityAuth] broadcast_AuthProcessSucceed  call (CALLER_ANDROID_WEAR)");
							handler.init(getApplicationContext(), null, "5", "ActivityAuth.onSuccess() #3 call");
							handler.broadcast_AuthProcessSucceed(result.regnum, result.token, result.symkey, caller_mdn, w_mdn, result.rkey);
						}else if("caller_tizen_native".equals(caller)){
							Log.d(TAG, "[DEV][ActivityAuth] broadcast_AuthProcessSucceed  call (CALLER_TIZEN_NATIVE)");
							handler.init(getApplicationContext(), null, "6", "ActivityAuth.onSuccess() #4 call");
							handler.broadcast_AuthProcessSucceed(result.regnum, result.token, result.symkey, caller_mdn, w_mdn, result.rkey);
						}
					}finally{
						handler.release();
					}

					// authed is set after the broadcast, so the following onPause saves the
					// auto-login choice and sends no cancel.
					authed = true;
					Util.toastLong(getApplicationContext(), getString(R.string.alert_msg_auth));
					terminate();
				}

				@Override
				public void onFail(IFS_TS_COMMON_C_TOKEN_RES result) {
					finishWithFailure(getString(R.string.alert_default));
				}
			}, new ErrorListner() {
				@Override
				public void onAuthRequired() {
					finishWithFailure(getString(R.string.alert_re_auth_required));
				}

				@Override
				public void onSimChanged() {
					finishWithFailure(getString(R.string.alert_msg_sim_changed));
				}

				@Override
				public void onNeedJoinTshareWatch() {
					finishWithFailure(getString(R.string.alert_need_subscribe_watch));
				}

				@Override
				public void onNeedJoinTshareMobile() {
					finishWithFailure(getString(R.string.alert_need_subscribe_mobile));
				}

				@Override
				public void onNeedJoinOnenumber() {
					finishWithFailure(getString(R.string.alert_need_subscribe));
				}

				@Override
				public void onServerError() {
					finishWithFailure(getString(R.string.alert_default));
				}

				@Override
				public void onUpdateRequired() {
					finishWithFailure(getString(R.string.alert_update_required));
				}

				@Override
				public void onSSLException(Throwable originalThrowable){
					finishWithFailure(getString(R.string.alert_illegal_access));
				}

				@Override
				public void onServiceUnavailable(String code, String title, String message) {
					finishWithFailure(getString(R.string.alert_service_not_availabale));
				}
			}, getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN"), newRandkey), true));
		}else{
			// authed is set before navigating, so the pause caused by the next activity saves the
			// auto-login choice.
			authed = true;

			if(TshareSettings.getAutoPasswd(getApplicationContext()) == false){
				final Intent intent = PasswdActivity.getIntent(getApplicationContext(), regnum, symkey);
				startActivity(intent);
			}else{
				checkServiceV2(regnum, symkey);
			}
		}
	}

	/**
	 * svctype 1 or 2 stores the CFork flag (true only for 2) and sets the join status. It stores
	 * call-fork availability only when the response carries it, then opens the main activity for
	 * both types. Any other svctype shows the subscribe-needed dialog.
	 */
	private void checkServiceV2(final String regnum, final String symkey){
		NetworkExcuter.put(new Network(getApplicationContext(), new IFS_TS_COMMON_R_SERVICE_V2_REQ(getApplicationContext(), new ResultListner<IFS_TS_COMMON_R_SERVICE_V2_RES>() {
			@Override
			public void onSuccess(IFS_TS_COMMON_R_SERVICE_V2_RES result) {
				if("1".equals(result.svctype) || "2".equals(result.svctype)){
					TshareSettings.setIsCfork(getApplicationContext(), "2".equals(result.svctype));
					TshareSettings.setTshareJoinStatus(getApplicationContext(), TshareJoinStatus.JOIN_CFORK_ON);

					if(result.cancallfork != null){
						TshareSettings.setCforkAvailability(getApplicationContext(), "1".equals(result.cancallfork));
					}
					startActivity(TshareMainActivity.getIntent(getApplicationContext(), regnum, symkey));
				}else{
					showDialogTermination(getString(R.string.alert_need_subscribe));
				}
			}
			@Override
			public void onFail(IFS_TS_COMMON_R_SERVICE_V2_RES result) {
				showDialogTermination(getString(R.string.alert_default));
			}
		}, errListener, Util.getPhoneNumber(getApplicationContext()))));
	}

	/**
	 * Attached in showInputView and removed there before being re-added, so repeated calls never
	 * stack more than one instance on the field.
	 */
	private SimpleTextWatcher inputTextWatcher = new SimpleTextWatcher(){
		@Override
		public void afterTextChanged(Editable s) {
			if(TextUtils.isEmpty(s)) return;
			if(type_corporation){
				s.length();
			}else{
				s.length();
			}
		}
	};

	/**
	 * Disables the type buttons, slides the views and sets the description and hint for the
	 * current mode. It then clears the field and binds both submit paths. The confirm button stays
	 * hidden until 300 ms after the slide-in ends and the field has received focus and the
	 * keyboard.
	 */
	private void showInputView(){
		authed = false;
		findViewById(R.id.btn_personal).setEnabled(false);
		findViewById(R.id.btn_corporation).setEnabled(false);

		final Animation slide_in_right = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
		final Animation slide_out_left = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_left);

		findViewById(R.id.v_start).startAnimation(slide_out_left);
		findViewById(R.id.v_input).startAnimation(slide_in_right);

		findViewById(R.id.v_start).setVisibility(View.GONE);
		findViewById(R.id.v_input).setVisibility(View.VISIBLE);

		findViewById(R.id.v_progress).setVisibility(View.GONE);
		findViewById(R.id.btn_confirm).setVisibility(View.GONE);

		final TextView tv_auth_description = (TextView)findViewById(R.id.tv_auth_description);

		if(type_corporation){
			// Below API 24 (N) the flag-less fromHtml is used, because the overload that takes
			// flags is unavailable there; both branches render the same string.
			tv_auth_description.setText(Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? 
					Html.fromHtml(getString(R.string.text_auth_description_corporation)) : 
						Html.fromHtml(getString(R.string.text_auth_description_corporation), Html.FROM_HTML_MODE_LEGACY));
		}else{
			tv_auth_description.setText(Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? 
					Html.fromHtml(getString(R.string.text_auth_description_personal)) : 
						Html.fromHtml(getString(R.string.text_auth_description_personal), Html.FROM_HTML_MODE_LEGACY));
		}
		tv_auth_description.setTypeface(Typeface.DEFAULT);

		slide_in_right.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				et_input.requestFocus();
				final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_input, InputMethodManager.SHOW_FORCED);

				// Posting to the main looper delays the confirm button's push-in by 300 ms after
				// the keyboard is requested.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.btn_confirm).setVisibility(View.VISIBLE);
						findViewById(R.id.btn_confirm).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_bottom_in));
					}
				}, 300);
			}
		});

		// Removing the watcher first keeps repeated calls from stacking it, and any exception from
		// the removal is ignored. The setText below also runs with the watcher detached.
		try{
			et_input.removeTextChangedListener(inputTextWatcher);
		}catch(Exception e){
		}

		et_input.setText("");
		et_input.setEnabled(true);
		final TextInputLayout til_input = (TextInputLayout)findViewById(R.id.til_input);
		if(type_corporation){
			til_input.setHint(getText(R.string.hint_auth_input_corporation));
		}else{
			til_input.setHint(getText(R.string.hint_auth_input));
		}

		et_input.addTextChangedListener(inputTextWatcher);
		et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The send action applies the same length rules as the confirm button. For
				// example, a 5-character personal entry shows a toast and sends nothing, while
				// exactly 6 characters calls requestAuth.
				if(actionId == EditorInfo.IME_ACTION_SEND){
					String input = et_input.getText().toString();
					if(type_corporation){
						// A corporate code passes at 10 or 13 characters; any other length, such
						// as 11, shows the incomplete toast.
						if((input.length() == CORP_AUTH_LENGTH) || (input.length() == CORP_AUTH_LENGTH_2)){
							;
						} else {
							Util.toastShort(getApplicationContext(), getString(R.string.toast_msg_input_corporation_incomplete));
							return false;
						}
					}else if(input.length() != PERSONAL_AUTH_LENGTH){
						Util.toastShort(getApplicationContext(), getString(R.string.toast_msg_input_personal_incomplete));
						return true;
					}
					requestAuth(input, false, "");
					return true;
				}else{
					return false;
				}
			}
		});

		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String input = et_input.getText().toString();
				if(type_corporation){
					// Same check as the send action, but here a rejected entry simply returns
					// after the toast.
					if((input.length() == CORP_AUTH_LENGTH) || (input.length() == CORP_AUTH_LENGTH_2)){
						;
					} else {
						Util.toastShort(getApplicationContext(), getString(R.string.toast_msg_input_corporation_incomplete));
						return;
					}
				}else if(input.length() != PERSONAL_AUTH_LENGTH){
					Util.toastShort(getApplicationContext(), getString(R.string.toast_msg_input_personal_incomplete));
					return;
				}
				requestAuth(input, false, "");
			}
		});
	}

	/**
	 * All five values travel as string extras that onResume, onPostCheckEnvironment, onPause and
	 * proceedAfterAuth read back. A null regnum opens the screen on the start view; a non-null one
	 * opens the input view directly.
	 */
	public static Intent getIntent(final Context context, final String caller, final String w_mdn, final String regnum, final String token, final String symkey){
		final Intent intent = new Intent(context, AuthActivity.class);
		intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER", caller);
		intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN", w_mdn);
		intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_REGNUM", regnum);
		intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_TOKEN", token);
		intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_SYMKEY", symkey);
		return intent;
	}
}
