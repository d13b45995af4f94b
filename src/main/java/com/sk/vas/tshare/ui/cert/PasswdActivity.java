/*
 * Runs the four-digit password step: onPostCheckEnvironment looks up the stored password with
 * TShareRequest.symkey and shows either the set-up panel or the entry panel, both inside
 * activity_passwd. Input on either panel goes to checkPasswdSet2 or checkPasswd. Each shows a
 * dialog and returns true when the input is rejected, or saves settings and calls goMain2 when it
 * is accepted. goMain2 takes regnum and symkey from the extras written by getIntent and hands them
 * to checkService, which asks the server for the service status and then opens the main screen or
 * ends with a dialog. The edit-text fields are assigned only when their panel is shown, so code
 * that touches them must run after that panel is set up.
 */
package com.sk.vas.tshare.ui.cert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.galtanor.android.skeleton.net.ResultListner;
import com.galtanor.android.skeleton.text.SimpleTextWatcher;
import com.galtanor.android.skeleton.util.StringUtil;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.ServiceActivity;
import com.sk.vas.tshare.common.TshareJoinStatus;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_SERVICE_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_SERVICE_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_SERVICE_V2_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_SERVICE_V2_RES;
import com.sk.vas.tshare.common.net.TShareRequest;
import com.sk.vas.tshare.net.Network;
import com.sk.vas.tshare.net.NetworkExcuter;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.ui.CForkMainActivity;
import com.sk.vas.tshare.ui.TshareMainActivity;
import com.sk.vas.tshare.ui.dialog.TSDialogFragment;
import com.sk.vas.tshare.util.LogUtil;

/**
 * 메인 > 패스워드 입력화면
 */
public class PasswdActivity extends ServiceActivity {

	/** 패스워드는 숫자 4자리 */
	private final int PASSWD_LENGTH = 4;
	
	/** 패스워드 입력 EditText */
	private AppCompatEditText et_input_passwd;
	
	/**
	 * Field for the new password, assigned in showPasswdSetView. It stays null on the entry panel,
	 * which is why hideKeyboard2 checks it for null.
	 */
	private AppCompatEditText et_input_passwd_set;
	
	/**
	 * Confirmation field. It is assigned later in the same showPasswdSetView call, before any user
	 * input can reach the listeners on et_input_passwd_set that read it.
	 */
	private AppCompatEditText et_input_passwd_confirm;
	
	/**
	 * Skip button on the set-up panel; it leaves the screen without storing a password.
	 */
	private Button btn_next;
	
	/**
	 * Explicit submit button; it runs the same validation as the Done key on the confirmation
	 * field.
	 */
	private Button btn_passwd_set;
	
	/**
	 * 패스워드 설정 화면을 보여준다.
	 */
	private void showPasswdSetView() {
		// Both panels sit in one layout, so choosing a mode only swaps their visibility.
		findViewById(R.id.v_passwd).setVisibility(View.GONE);
		findViewById(R.id.v_passwd_set).setVisibility(View.VISIBLE);

		et_input_passwd_set = (AppCompatEditText)findViewById(R.id.et_input_passwd_set);
		// When the fourth character is typed, focus moves to the confirmation field, so the user
		// does not have to tap it.
		et_input_passwd_set.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String passwd = et_input_passwd_set.getText().toString();
				String passwdConfirm = et_input_passwd_confirm.getText().toString();

				if(passwd.length() == PASSWD_LENGTH) {
					et_input_passwd_confirm.requestFocus();
				}
			}
		});
		// Consumes the Next action only when the field is full; returning false otherwise leaves
		// the keyboard's default handling in place.
		et_input_passwd_set.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_NEXT) {
					if(et_input_passwd_set.getText().toString().length() == PASSWD_LENGTH) {
						et_input_passwd_confirm.requestFocus();
						return true;
					}
				}
				return false;
			}
		});


		// 키보드를 띄운다.
		et_input_passwd_set.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs after the platform's long animation time. SHOW_FORCED together with
				// SOFT_INPUT_STATE_ALWAYS_VISIBLE keeps the keyboard open on the set-up field.
				et_input_passwd_set.requestFocus();
				InputMethodManager imm = (InputMethodManager) PasswdActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_input_passwd_set, InputMethodManager.SHOW_FORCED);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

				// The button bar becomes visible 300 ms after the keyboard request and slides in
				// with push_bottom_in.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.v_buttons).setVisibility(View.VISIBLE);
						findViewById(R.id.v_buttons).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_bottom_in));
					}
				}, 300);

			}
		}, getResources().getInteger(android.R.integer.config_longAnimTime));


		et_input_passwd_confirm = (AppCompatEditText)findViewById(R.id.et_input_passwd_confirm);
		// Validation starts by itself once both fields hold four characters; for example, with
		// "1357" set, typing the fourth confirmation digit calls checkPasswdSet2 with no key
		// press.
		et_input_passwd_confirm.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String passwd = et_input_passwd_set.getText().toString();
				String passwdConfirm = et_input_passwd_confirm.getText().toString();


				if(passwd.length() == PASSWD_LENGTH && passwdConfirm.length() == PASSWD_LENGTH) {
                    checkPasswdSet2();
                }
			}
		});
		// Done passes on checkPasswdSet2's result: true when a rejection dialog was shown, false
		// after success. With incomplete fields it returns false so the keyboard handles Done
		// normally.
		et_input_passwd_confirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					String passwd = et_input_passwd_set.getText().toString();
					String passwdConfirm = et_input_passwd_confirm.getText().toString();

					if(passwd.length() == PASSWD_LENGTH && passwdConfirm.length() == PASSWD_LENGTH) {
						return checkPasswdSet2();
					}
				}

				return false;
			}
		});

		btn_next = (Button)findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skipping still marks auto-password as enabled, without storing a password, and
				// then takes the same route to the main screen as a successful set-up.
				TshareSettings.setAutoPasswd(getApplicationContext(), true);
				goMain2();
			}
		});

		btn_passwd_set = (Button)findViewById(R.id.btn_passwd_set);
		btn_passwd_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkPasswdSet2();
			}
		});

	}

	/**
	 * Sends IFS_TS_COMMON_R_SERVICE_REQ for the device phone number and routes on svctype: "1"
	 * opens TshareMainActivity, "2" opens CForkMainActivity, and any other value ends with the
	 * need-subscribe termination dialog.
	 */
	private void checkService2(final String regnum, final String symkey) {
		LogUtil.i(getApplicationContext(), TAG, "checkService()");

		LogUtil.d(TAG, "[TMK][ActivityPasswd][checkService] IFS_TS_COMMON_R_SERVICE_REQ Call");

		LogUtil.d(TAG, "[TMK][ActivityPasswd][checkService] IFS_TS_COMMON_R_SERVICE_REQ Call ... regnum = " + regnum);
		// A non-empty symkey is logged as "****"; an empty or null symkey is logged as it is.
		LogUtil.d(TAG, "[TMK][ActivityPasswd][checkService] IFS_TS_COMMON_R_SERVICE_REQ Call ... symkey = " + (TextUtils.isEmpty(symkey) ? symkey : "****"));

		// The request is queued on NetworkExcuter. onFail ends with the default termination
		// dialog, and errListener is passed through for errors.
		NetworkExcuter.put(new Network(getApplicationContext(), new IFS_TS_COMMON_R_SERVICE_REQ(getApplicationContext(), new ResultListner<IFS_TS_COMMON_R_SERVICE_RES>() {
			@Override
			public void onFail(IFS_TS_COMMON_R_SERVICE_RES response) {
				showDialogTermination(getString(R.string.alert_default));
			}

			@Override
			public void onSuccess(IFS_TS_COMMON_R_SERVICE_RES response) {

				if("1".equals(response.svctype)) {
					startActivity(TshareMainActivity.getIntent(getApplicationContext(), regnum, symkey));
				} else if("2".equals(response.svctype)) {
					startActivity(CForkMainActivity.getIntent(getApplicationContext(), regnum, symkey));
				} else {
					showDialogTermination(getString(R.string.alert_need_subscribe));
				}
			}
		}, errListener, Util.getPhoneNumber(getApplicationContext()))));
	}

	/**
	 * Hides the keyboard for each field that has been assigned. Fields belonging to the panel that
	 * was never shown are null and are skipped.
	 */
	private void hideKeyboard2() {
		LogUtil.i(getApplicationContext(), TAG, "hideKeyboard()");

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if(et_input_passwd != null)
			imm.hideSoftInputFromWindow(et_input_passwd.getWindowToken(), 0);

		if(et_input_passwd_set != null)
			imm.hideSoftInputFromWindow(et_input_passwd_set.getWindowToken(), 0);

		if(et_input_passwd_confirm != null)
			imm.hideSoftInputFromWindow(et_input_passwd_confirm.getWindowToken(), 0);

	}

	/**
	 * Checks the new password in this order: length, last four digits of the phone number, the
	 * StringUtil digit-pattern checks, an empty confirmation, then a mismatch. Returns true when a
	 * dialog was shown and false after saving and calling goMain2.
	 */
	private boolean checkPasswdSet2() {
		LogUtil.i(getApplicationContext(), TAG, "checkPasswdSet()");

		// The keyboard is hidden before any result, on both the rejection and the success paths.
		hideKeyboard2();

		String passwd = et_input_passwd_set.getText().toString();
		String passwdConfirm = et_input_passwd_confirm.getText().toString();

		// This catches a button press with incomplete input; for example, "12" shows the
		// empty-password dialog and returns focus to the set-up field.
		if(passwd.length() != PASSWD_LENGTH) {
			TSDialogFragment.showDialog(this, getSupportFragmentManager(), "alert_msg_empty_passwd", getString(R.string.alert_msg_empty_passwd), false, null, getString(R.string.dialog_btn_confirm), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TSDialogFragment.close(getSupportFragmentManager(), "alert_msg_empty_passwd");
					et_input_passwd_set.requestFocus();
				}
			}, null, null, false);
			return true;
		}

		// 전화번호 끝 4자리는 패스워드로 사용할 수 없다.
        try {
            // Compares the password with the last four digits of the phone number; for example,
            // "01012345678" gives "5678", so "5678" is rejected and both fields are cleared. Any
            // exception, such as a null or shorter number, is caught and this rule is skipped.
            String mdn = Util.getPhoneNumber(getApplicationContext());
			LogUtil.i(TAG, "mdn.substring : " + mdn.substring(mdn.length() - 4));
            if(passwd.equals(mdn.substring(mdn.length() - 4))) {
                TSDialogFragment.showDialog(this, getSupportFragmentManager(), "alert_msg_invalid_passwd", getString(R.string.alert_msg_invalid_passwd), false, null, getString(R.string.dialog_btn_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TSDialogFragment.close(getSupportFragmentManager(), "alert_msg_invalid_passwd");
                        et_input_passwd_set.setText("");
                        et_input_passwd_confirm.setText("");
                        et_input_passwd_set.requestFocus();
                    }
                }, null, null, false);
                return true;
            }
        } catch (Exception e) {
		}

		// Rejects passwords flagged by StringUtil.checkEquallyNumbers or checkSerialNumbers, using
		// the same clear-and-refocus dialog as the phone-number rule.
		if(StringUtil.checkEquallyNumbers(passwd) || StringUtil.checkSerialNumbers(passwd)) {
			TSDialogFragment.showDialog(this, getSupportFragmentManager(), "alert_msg_invalid_passwd", getString(R.string.alert_msg_invalid_passwd), false, null, getString(R.string.dialog_btn_confirm), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TSDialogFragment.close(getSupportFragmentManager(), "alert_msg_invalid_passwd");
					et_input_passwd_set.setText("");
					et_input_passwd_confirm.setText("");
					et_input_passwd_set.requestFocus();
				}
			}, null, null, false);
			return true;
		}

		// Only a button press can reach this, because the automatic paths require four
		// confirmation characters.
		if(TextUtils.isEmpty(passwdConfirm)) {
			TSDialogFragment.showDialog(this, getSupportFragmentManager(), "alert_msg_empty_passwd_confirm", getString(R.string.alert_msg_empty_passwd_confirm), false, null, getString(R.string.dialog_btn_confirm), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TSDialogFragment.close(getSupportFragmentManager(), "alert_msg_empty_passwd_confirm");
					et_input_passwd_confirm.requestFocus();
				}
			}, null, null, false);
			return true;
		}

		// On a mismatch both fields are cleared, so the user types both again from the start.
		if(!passwd.equals(passwdConfirm)) {
			TSDialogFragment.showDialog(this, getSupportFragmentManager(), "alert_msg_passwd_confirm", getString(R.string.alert_msg_passwd_confirm), false, null, getString(R.string.dialog_btn_confirm), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TSDialogFragment.close(getSupportFragmentManager(), "alert_msg_passwd_confirm");
					et_input_passwd_set.setText("");
					et_input_passwd_confirm.setText("");
					et_input_passwd_set.requestFocus();
				}
			}, null, null, false);
			return true;
		}

		// Saves with TShareRequest.symkey, the same argument that onPostCheckEnvironment and
		// checkPasswd pass to getPasswd when reading it back.
		TshareSettings.setPasswd(getApplicationContext(), passwd, TShareRequest.symkey);
		goMain2();
		return false;
	}

	/** 입력된 패스워드가 유효한지 체크하고, 메인으로 이동한다. */
	private boolean checkPasswd() {

		// Checks the entered password against the stored one. Returns true when a dialog was
		// shown, false after saving the auto option and moving on.
		hideKeyboard2();

		String passwd = TshareSettings.getPasswd(getApplicationContext(), TShareRequest.symkey);
		String tempPasswd = et_input_passwd.getText().toString();

		// 1. 입력되지 않은 상태
		if(tempPasswd.length() != PASSWD_LENGTH) {
			TSDialogFragment.showDialog(this, getSupportFragmentManager(), "alert_msg_empty_passwd", getString(R.string.alert_msg_empty_passwd), false, null, getString(R.string.dialog_btn_confirm), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TSDialogFragment.close(getSupportFragmentManager(), "alert_msg_empty_passwd");
					et_input_passwd.requestFocus();
				}
			}, null, null, false);
			return true;
		}

		// 2. 비밀번호가 틀린 상태
		if(!tempPasswd.equals(passwd)) {
			// A wrong password only clears the field. Clearing fires afterTextChanged with length
			// 0, which does not check again, and this code places no limit on attempts.
			TSDialogFragment.showDialog(this, getSupportFragmentManager(), "alert_msg_wrong_passwd", getString(R.string.alert_msg_wrong_passwd), false, null, getString(R.string.dialog_btn_confirm), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TSDialogFragment.close(getSupportFragmentManager(), "alert_msg_wrong_passwd");
					et_input_passwd.setText("");
				}
			}, null, null, false);
			return true;
		}

		// The auto checkbox value is saved only after a correct password.
		CheckBox cb_auto = (CheckBox)findViewById(R.id.chk_auto);
		TshareSettings.setAutoPasswd(getApplicationContext(), cb_auto.isChecked());

		goMain2();
		return false;
	}
	
	/**
	 * 서버에서 사용자 정보를 받아 서비스 현황으로 화면이동한다.
	 */
	private void checkService(final String regnum, final String symkey) {
		LogUtil.i(getApplicationContext(), TAG, "checkService()");
		
		LogUtil.d(TAG, "[TMK][ActivityPasswd][checkService2] IFS_TS_COMMON_R_SERVICE_REQ Call");
		
		LogUtil.d(TAG, "[TMK][ActivityPasswd][checkService2] IFS_TS_COMMON_R_SERVICE_REQ Call ... regnum = " + regnum);
		LogUtil.d(TAG, "[TMK][ActivityPasswd][checkService2] IFS_TS_COMMON_R_SERVICE_REQ Call ... symkey = " + (TextUtils.isEmpty(symkey) ? symkey : "****"));
		
		// Uses the V2 request. Unlike checkService2, both accepted service types lead to
		// TshareMainActivity.
		NetworkExcuter.put(new Network(getApplicationContext(), new IFS_TS_COMMON_R_SERVICE_V2_REQ(getApplicationContext(), new ResultListner<IFS_TS_COMMON_R_SERVICE_V2_RES>() {
			@Override
			public void onFail(IFS_TS_COMMON_R_SERVICE_V2_RES response) {
				showDialogTermination(getString(R.string.alert_default));
			}

			@Override
			public void onSuccess(IFS_TS_COMMON_R_SERVICE_V2_RES response) {

				// svctype "2" stores the CFork flag as true and "1" stores it as false. Both set
				// the join status to JOIN_CFORK_ON; any other value ends with the need-subscribe
				// dialog.
				if("1".equals(response.svctype) || "2".equals(response.svctype)) {
                    TshareSettings.setIsCfork(getApplicationContext(), "2".equals(response.svctype));

					TshareSettings.setTshareJoinStatus(getApplicationContext(), TshareJoinStatus.JOIN_CFORK_ON);
                    // Availability is updated only when cancallfork is present, and "1" means
                    // available; otherwise the setting saved earlier is kept.
                    if(response.cancallfork != null) {
                        TshareSettings.setCforkAvailability(getApplicationContext(), "1".equals(response.cancallfork));
                    }

					startActivity(TshareMainActivity.getIntent(getApplicationContext(), regnum, symkey));
				} else {
					showDialogTermination(getString(R.string.alert_need_subscribe));
				}
			}
		}, errListener, Util.getPhoneNumber(getApplicationContext()))));
	}

	/** 서비스 가입 상태를 확인하고 메인으로 이동한다. */
	private void goMain2() {
		LogUtil.i(getApplicationContext(), TAG, "goMain()");
		
		// Reads the extra keys that getIntent writes. If the activity was started without them,
		// null values are passed on to checkService.
		checkService(getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_REGNUM"), getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_SYMKEY"));
	}
	
	/**
	 * 패스워드 입력 화면을 보여준다.
	 */
	private void showPasswdView() {
		findViewById(R.id.v_passwd).setVisibility(View.VISIBLE);
		findViewById(R.id.v_passwd_set).setVisibility(View.GONE);

		et_input_passwd = (AppCompatEditText)findViewById(R.id.et_input_passwd);
		et_input_passwd.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Checks automatically on the fourth character, so for a correct code no Done
				// press is needed.
				if(s.length() == PASSWD_LENGTH) {
					checkPasswd();
				}
			}
		});
		et_input_passwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning checkPasswd's result consumes Done only when a dialog was shown.
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					return checkPasswd();
				}
				
				return false;
			}
		});
		// 키보드를 띄운다.
		et_input_passwd.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Same delayed forced keyboard as the set-up panel, but there is no button bar to
				// reveal here.
				et_input_passwd.requestFocus();
				InputMethodManager imm = (InputMethodManager) PasswdActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_input_passwd, InputMethodManager.SHOW_FORCED);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		}, getResources().getInteger(android.R.integer.config_longAnimTime));
	}
	
	/**
	 * Builds the launch intent. The extra keys must match the strings read in goMain2.
	 */
	public static Intent getIntent(Context context, String regnum, String symkey) {
		Intent intent = new Intent(context, PasswdActivity.class);
		intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_REGNUM", regnum);
		intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_SYMKEY", symkey);
		return intent;
	}

	@Override
	public void onBackPressed() {
		// Back does not pop the activity; it calls terminate() instead.
		terminate();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets only the layout. The fields stay null until onPostCheckEnvironment picks a panel.
		setContentView(R.layout.activity_passwd);
	}

	/**
	 * 저장된 패스워드가 없으면 설정 화면을, 있으면 입력 화면을 보여준다.
	 */
	@Override
	protected void onPostCheckEnvironment() {
		
		// An empty or null stored password selects the set-up panel; anything else selects the
		// entry panel.
		if(TextUtils.isEmpty(TshareSettings.getPasswd(getApplicationContext(), TShareRequest.symkey))) {
			showPasswdSetView();
		} else {
			showPasswdView();
		}
	}
	
	@Override
	protected void onPause() {
		// Finishing on every pause means the screen is not kept once another activity, such as the
		// main screen, comes to the front. Returning to it needs a new launch through getIntent.
		hideKeyboard2();
		super.onPause();
		finish();
	}
	
}
