/*
 * Runs the start-up checks of the app's intro screen and decides which screen comes next. After
 * the base class's environment hook, a notice request leads to a version check, which leads to
 * prepareAuth. That step routes to the terms screen, SMS certification, manual login or automatic
 * auth. A successful auth either returns fresh credentials to an external caller through
 * SyncManager or opens the main screen after a one-second delay. The caller and W_MDN intent
 * extras steer the whole path and are read from getIntent() at each step, and the ignored flag,
 * set on resume and cleared before the flow hands off, lets onPause report an abandoned flow to
 * that caller.
 */
package com.sk.vas.tshare.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.common.GoogleApiAvailability;
import com.galtanor.android.skeleton.net.ResultListner;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.ServiceActivity;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.prefs.SecurePref;
import com.sk.vas.tshare.common.c.CheckNeedAuthResults;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_C_TOKEN_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_C_TOKEN_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_AUTH_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_AUTH_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_BULLETIN_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_BULLETIN_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_JOIN_CFORK_V2_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_SERVICE_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_SERVICE_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_VERSION_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_VERSION_RES;
import com.sk.vas.tshare.common.net.TShareRequest;
import com.sk.vas.tshare.net.Network;
import com.sk.vas.tshare.net.NetworkExcuter;
import com.sk.vas.tshare.sync.SyncManager;
import com.sk.vas.tshare.ui.cert.AuthActivity;
import com.sk.vas.tshare.ui.cert.SmsRetrieverCertActivity;
import com.sk.vas.tshare.ui.cert.SmsCertActivity;
import com.sk.vas.tshare.ui.cert.PasswdActivity;
import com.sk.vas.tshare.ui.contract.ActivityContractMain;
import com.sk.vas.tshare.ui.dialog.TSDialogFragment;
import com.sk.vas.tshare.util.LogUtil;
import com.sk.vas.tshare.util.TSUtil;
import com.sk.vas.tshare.util.GmsVersionUtil;

import java.util.List;

/**
 * Relies on members it does not declare, so they come from ServiceActivity: TAG, isForground,
 * errListener, ErrorListner, terminate(), showDialogTermination() and startActivityAndFinish().
 */
public class ActivityIntro extends ServiceActivity {

	/**
	 * Set true in every onResume and set false just before the flow moves to the terms, SMS, login
	 * or password screens or into the post-auth and failure handlers; if it is still true when
	 * onPause runs, no flow step caused the pause and a cancel is broadcast to the external
	 * caller.
	 */
	private boolean ignored;

	private boolean isFirstTestModeCheck = true;
	private boolean watchOsCheck = false;
	private boolean isServiceStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
		LogUtil.d(TAG, "[HGD][ActivityIntro] onCreate()");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replacing the stored intent makes later getIntent() reads, such as the caller check in
		// onResume and the extras forwarded to the next screens, see the newest caller and W_MDN
		// values instead of those from the first launch.
		if (intent != null) {
			intent.getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER");

			// Intent 를 다시 설정.
			this.setIntent(intent);
		}
	}

	// 저장된 인증정보로 인증 서버 호출
	private void auth(String regnum, String token, String symkey, boolean isAfter, String datetime) {
		// Sends the stored regnum, token and symkey through the NetworkExcuter queue; success
		// continues in onAuthCompleted with the same regnum and symkey, and the log lines mask
		// token and symkey as "****" when present.
		LogUtil.d(TAG, "[HGD][ActivityIntro] auth() regnum : " + regnum);
		LogUtil.d(TAG, "[HGD][ActivityIntro] auth() token : " + (token != null ? "****" : null));
		LogUtil.d(TAG, "[HGD][ActivityIntro] auth() symkey : " + (symkey != null ? "****" : null));

		NetworkExcuter.put(new Network(getApplicationContext(),
				new IFS_TS_COMMON_R_AUTH_REQ(getApplicationContext(), new ResultListner<IFS_TS_COMMON_R_AUTH_RES>() {
					@Override
					public void onSuccess(IFS_TS_COMMON_R_AUTH_RES response) {
						onAuthCompleted(regnum, symkey);
					}

					@Override
					public void onFail(IFS_TS_COMMON_R_AUTH_RES response) {
						// Stored credentials are wiped when the response is flagged null or its
						// result text equals the token re-authentication message; other failures
						// keep them, but every failure switches auto login off below.
						if (response.isNull()) {
							TshareSettings.clearAuthInfos(getApplicationContext());
						} else {
							if ("Token 재인증 필요".equals(response.resulttext)) {
								TshareSettings.clearAuthInfos(getApplicationContext());
							}
						}

						// 자동로그인을 해제한다.
						TshareSettings.setAutoLogin(getApplicationContext(), false);

						// Because auto login is now off, any later pass through prepareAuth that
						// reaches the auto-login test opens AuthActivity instead of repeating this
						// request.
						onPostResume();
					}
				}, errListener, regnum, token, symkey, isAfter, datetime)));
	}

	// 공지사항 체크
	private void checkBulletin() {
		// Sent directly with send() rather than queued on NetworkExcuter; success means no notice
		// is active and goes straight to checkVersion, while failure carries the notice text, its
		// time window and notistate.
		LogUtil.d(TAG, "[HGD][ActivityIntro][checkBulletin] Call");
		new IFS_TS_COMMON_R_BULLETIN_REQ(getApplicationContext(), new ResultListner<IFS_TS_COMMON_R_BULLETIN_RES>() {
			@Override
			public void onSuccess(IFS_TS_COMMON_R_BULLETIN_RES response) {
				// Results arriving after the activity has left the foreground are dropped, so
				// checkVersion and its dialogs are not started behind another screen.
				if (!isForground) {
					return;
				}
				LogUtil.d(TAG, "[HGD][ActivityIntro][checkBulletin] onSuccess....... checkVersion() Call");
				checkVersion();
			}

			@Override
			public void onFail(IFS_TS_COMMON_R_BULLETIN_RES response) {
				LogUtil.d(TAG, "[HGD][ActivityIntro][checkBulletin] onFail....... checkVersion() notistate : " + response.notistate);
				LogUtil.d(TAG, "[HGD][ActivityIntro][checkBulletin] onFail....... checkVersion() response : " +  response.notidesc);

				// A null or unrecognised notistate falls through to the default termination
				// message; each notice dialog shows the description, a blank line, then "start ~
				// end", and the continue buttons close the dialog by its tag before calling
				// checkVersion.
				if ("0".equals(response.notistate)) {
					// 0 : 확인 버튼만 있고 확인 선택시 버전 체크 진행
					TSDialogFragment.showDialog(ActivityIntro.this, getSupportFragmentManager(), "dialog_bulletin_notice",
							getString(R.string.dialog_title_info), false,
							response.notidesc + "\n\n" + response.starttime + " ~ " + response.endtime,
							getString(R.string.dialog_btn_confirm), new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									TSDialogFragment.close(getSupportFragmentManager(), "dialog_bulletin_notice");
									checkVersion();
								}
							}, null, null, true);
				} else if ("1".equals(response.notistate)) {
					// 1 선택: 확인시 앱 계속 진행 / 닫기시 앱 종료
					TSDialogFragment.showDialog(ActivityIntro.this, getSupportFragmentManager(), "dialog_bulletin_notice",
							getString(R.string.dialog_title_info), false,
							response.notidesc + "\n\n" + response.starttime + " ~ " + response.endtime,
							getString(R.string.dialog_btn_continue), new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									TSDialogFragment.close(getSupportFragmentManager(), "dialog_bulletin_notice");
									checkVersion();
								}
							}, getString(R.string.dialog_btn_close), new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									terminate();
								}
							}, false);
				} else if ("2".equals(response.notistate)) {
					// 2 서비스 중지: 얼럿 표출 후 앱 종료
					TSDialogFragment.showDialog(ActivityIntro.this, getSupportFragmentManager(), "dialog_bulletin_not_available",
							getString(R.string.dialog_title_info), false,
							response.notidesc + "\n\n" + response.starttime + " ~ " + response.endtime,
							getString(R.string.dialog_btn_close), new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									terminate();
								}
							}, null, null, false);
				} else {
					// 그 외 강제 종료 : 얼럿 표출 후 앱 종료
					showDialogTermination(getString(R.string.alert_default));
				}
			}
		}, new ErrorListner()).send();
	}


	// 서버 버전 정보 확인
	private void checkVersion() {
		// Made once per version check, sent with the version request and then handed through
		// prepareAuth to the terms or SMS certification screens, so the request and those screens
		// share the same value.
		final String newRkey = Util.createStringRandomKey();

		LogUtil.d(TAG, "[HGD][ActivityIntro] : checkVersion Call ");
		LogUtil.d(TAG, "[HGD][ActivityIntro] : checkVersion Call ");
		LogUtil.d(TAG, "[HGD][ActivityIntro] : checkVersion Call ");

		NetworkExcuter.put(new Network(getApplicationContext(),
				new IFS_TS_COMMON_R_VERSION_REQ(getApplicationContext(), new ResultListner<IFS_TS_COMMON_R_VERSION_RES>() {
			@Override
			public void onSuccess(final IFS_TS_COMMON_R_VERSION_RES response) {
				LogUtil.d(TAG, "[HGD][ActivityIntro] : checkVersion -> 성공 #1");
				if (!isForground) {
					return;
				}
				LogUtil.d(TAG, "[HGD][ActivityIntro] : checkVersion -> 성공 #2");

				// The server's final_version is compared with the literal 4.12, the same version
				// shown in the label; for example 4.13 raises an update dialog, while 4.11 goes
				// straight to prepareAuth.
				if (response.final_version > Float.valueOf("4.12")) {
					// final_enforce picks a forced update, whose only button leaves for a store
					// and finishes this screen, over an optional one whose No button closes the
					// dialog and continues to prepareAuth. Inside each, the install source picks
					// the target: Google Play installs open the Play listing, devices passing
					// isSupportOneStoreSpec open that store's product page, and the rest get a
					// page for installing that store first.
					if (response.final_enforce) {
						// 강제 업데이트
						if (Util.isInstallationSourceGoogle(getApplicationContext())) {
							TSDialogFragment.showDialog(ActivityIntro.this, getSupportFragmentManager(), "alert_update",
								getString(R.string.dialog_title_version), false, getString(R.string.dialog_msg_version_force), getString(R.string.dialog_btn_confirm), new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								updateFromGMarket();
								finish();
							}
						}, null, null, false);
						} else if (Util.isSupportOneStoreSpec(getApplicationContext())) {
							TSDialogFragment.showDialog(ActivityIntro.this, getSupportFragmentManager(), "alert_update",
								getString(R.string.dialog_title_version), false, getString(R.string.dialog_msg_version_force), getString(R.string.dialog_btn_confirm), new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								updateFromOnestore();
							}
						}, null, null, false);
						} else {
							TSDialogFragment.showDialog(ActivityIntro.this, getSupportFragmentManager(), "alert_update", getString(R.string.dialog_title_version), false, getString(R.string.dialog_msg_version_force_onestore),
								getString(R.string.dialog_btn_confirm), new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								installOneStore();
								finish();
							}
						}, null, null, false);
						}
					} else {
						// 선택 업데이트
						if (Util.isInstallationSourceGoogle(getApplicationContext())) {
							TSDialogFragment.showDialog(ActivityIntro.this, getSupportFragmentManager(), "alert_update", getString(R.string.dialog_title_version), false, getString(R.string.dialog_msg_version),
								getString(R.string.dialog_btn_yes), new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								updateFromGMarket();
								finish();
							}
						}, getString(R.string.dialog_btn_no), new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								TSDialogFragment.close(getSupportFragmentManager(), "alert_update");
								// Declining an optional update resumes the normal path with the
								// server's saved key and this check's new key.
								prepareAuth(response.savedRkey, newRkey);
							}
						}, false);
						} else if (Util.isSupportOneStoreSpec(getApplicationContext())) {
							TSDialogFragment.showDialog(ActivityIntro.this, getSupportFragmentManager(), "alert_update", getString(R.string.dialog_title_version), false, getString(R.string.dialog_msg_version),
								getString(R.string.dialog_btn_yes), new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								updateFromOnestore();
							}
						}, getString(R.string.dialog_btn_no), new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							TSDialogFragment.close(getSupportFragmentManager(), "alert_update");
							prepareAuth(response.savedRkey, newRkey);
						}
					}, false);
						} else {
							TSDialogFragment.showDialog(ActivityIntro.this, getSupportFragmentManager(), "alert_update", getString(R.string.dialog_title_version), false, getString(R.string.dialog_msg_version_onestore),
								getString(R.string.dialog_btn_yes), new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								installOneStore();
								finish();
							}
						}, getString(R.string.dialog_btn_no), new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									TSDialogFragment.close(getSupportFragmentManager(), "alert_update");
									prepareAuth(response.savedRkey, newRkey);
								}
							}, false);
						}
					}
				} else {
					LogUtil.d(TAG, "[HGD][ActivityIntro] : checkVersion -> prepareAuth call ");
					prepareAuth(response.savedRkey, newRkey);
				}
			}

			@Override
			public void onFail(IFS_TS_COMMON_R_VERSION_RES response) {
				LogUtil.d(TAG, "[HGD][ActivityIntro] : checkVersion -> 서비스가 원활하지 않습니다 ");
				// Any version-check failure, whatever its content, shows the default termination
				// message.
				showDialogTermination(getString(R.string.alert_default));
			}
		}, errListener, newRkey)));
	}

	/**
	 * Decides how to authenticate in a fixed order: a SIM change first, then an expired terms
	 * agreement, then missing certification history or symmetric key, and only then the stored
	 * credentials with or without auto login. Each earlier branch returns, so one path at most
	 * starts per call.
	 */
	private void prepareAuth(final String savedRkey, final String newRkey) {
		// NO_HISTORY and NO_SYM_KEY are treated alike throughout, both for the SMS branch and for
		// the flag passed to the terms screen.
		CheckNeedAuthResults checkResult = TSUtil.checkNeedAuth(getApplicationContext());
		LogUtil.d(TAG, "[HGD][ActivityIntro][prepareAuth] checkResult = " + checkResult + ")");
		LogUtil.d(TAG, "[HGD][ActivityIntro][prepareAuth] getSymKey = " + (SecurePref.getSymKey(getApplicationContext()) != null ? "****" : null) + ")");

		// Yes wipes all settings with TshareSettings.clear and re-runs onPostResume(); No
		// terminates. The early return keeps the checks below from running while the dialog is
		// open.
		if (checkResult == CheckNeedAuthResults.SIM_CHANGED) {
			TSDialogFragment.showDialog(ActivityIntro.this, getSupportFragmentManager(), "alert_sim_changed", getString(R.string.dialog_title_info), false,
					getString(R.string.alert_msg_sim_changed), getString(R.string.dialog_btn_yes), new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							TSDialogFragment.close(getSupportFragmentManager(), "alert_sim_changed");

							// USIM변경 이므로 데이터 초기화..
							TshareSettings.clear(getApplicationContext());
							onPostResume();
						}
					}, getString(R.string.dialog_btn_no), new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							terminate();
						}
					}, false);
			return;
		}

		// 약관 동의 후 1년이 지나면 약관 화면으로 이동
		long contractTime = TshareSettings.getContractTime(getApplicationContext());
		// The limit is 365 days in milliseconds: the int partial product 1*365*24*60*60 =
		// 31,536,000 fits, and the final multiply by 1000L is done in long, giving 31,536,000,000;
		// an agreement stored 366 days ago therefore opens the terms screen, which also learns
		// whether SMS certification is still needed.
		if (System.currentTimeMillis() - contractTime > 1 * 365 * 24 * 60 * 60 * 1000L) {
			ignored = false;
			Intent intent = ActivityContractMain.createIntent(getApplicationContext(), getIntent().getStringExtra(
					"tshare.intent.extra.ACTIVITY_STRING_CALLER"), getIntent().getStringExtra(
					"tshare.intent.extra.ACTIVITY_STRING_W_MDN"), newRkey,
					checkResult == CheckNeedAuthResults.NO_HISTORY || checkResult == CheckNeedAuthResults.NO_SYM_KEY);
			startActivity(intent);
			return;
		}

		// The provider-service flag and notification state are only read for logging, and any
		// exception is caught so the authentication decision below still runs.
		try {

			boolean getIsProvider = TshareSettings.isProviderServiceRun(getApplicationContext());
			LogUtil.d(TAG, "[HGD][ActivityIntro][prepareAuth] getIsProviderServiceRun = " + getIsProvider);

			boolean isNotificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
			if (isNotificationsEnabled) {
				LogUtil.d(TAG, "[HGD][ActivityIntro][prepareAuth] providerServiceStart 호출하지 말자 ----------------------------------");
			}

		} catch (Exception e) {
			LogUtil.d(TAG, "[HGD][ActivityIntro][prepareAuth] error : " + e.getMessage());
		}

		// 인증 이력이 없는 경우 SMS 인증 요청
		if (checkResult == CheckNeedAuthResults.NO_HISTORY || checkResult == CheckNeedAuthResults.NO_SYM_KEY) {
			// The dialog has a single confirm button; its click wipes the old auth data, logs what
			// remains, closes the dialog, clears ignored and opens one of two SMS certification
			// screens with the caller, W_MDN and newRkey.
			LogUtil.d(TAG, "[HGD][ActivityIntro][prepareAuth] :  SMS 인증요청  #1");

			TSDialogFragment.showDialog(ActivityIntro.this, getSupportFragmentManager(), "alert_need_sms_cert", getString(R.string.dialog_msg_cert_sms_request), false,
					null, getString(R.string.confirm), new View.OnClickListener() {

						@Override
						public void onClick(View view) {

							LogUtil.d(TAG,"[HGD][ActivityIntro][prepareAuth] ----------------------------------");
							LogUtil.d(TAG,"[HGD][ActivityIntro][prepareAuth] onClick - cert_sms_request");

							// sms인증 전에 이전 인증정보를 지운다.
							TshareSettings.clearAuthInfos(getApplicationContext());

							// 지운 이후 데이터 확인 로그
							String regnum = SecurePref.getRegnum(getApplicationContext());
							String phoneNumber = SecurePref.getPhoneNumber(getApplicationContext());
							LogUtil.d(TAG, "[HGD][ActivityIntro][prepareAuth] : SecurePref -> regnum = " + regnum);
							LogUtil.d(TAG, "[HGD][ActivityIntro][prepareAuth] : SecurePref -> getPhoneNumber = " + phoneNumber);

							// The close is guarded so that a failure to dismiss the dialog is
							// logged and does not stop the certification screen from opening.
							try {
								TSDialogFragment.close(getSupportFragmentManager(), "alert_need_sms_cert");
							} catch (Exception e) {
								LogUtil.d(TAG, "[HGD][ActivityIntro][prepareAuth] : error = " + e.getMessage());
								e.printStackTrace();
							}

							ignored = false;

							// 구글 Play 서비스 버전이 10.2.0 이상인 단말에서는 새로운 SMS 인증 프로세스 진행
							if (GmsVersionUtil.getGmsVersion(getApplicationContext()) >= 10200000) {
								LogUtil.d(TAG, "[HGD][ActivityIntro] ActivitySMSRetrieverCert : newRkey = " + newRkey);
								startActivity(SmsRetrieverCertActivity.getIntent(getApplicationContext(), getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER"),
								getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN"), newRkey));
							} else {
								LogUtil.d(TAG, "[HGD][ActivityIntro] ActivitySMSCert : newRkey = " + newRkey);
								startActivity(SmsCertActivity.getIntent(getApplicationContext(), getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER"),
										getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN"), newRkey));
							}

							LogUtil.d(TAG, "[HGD][ActivityIntro][prepareAuth] ----------------------------------");
						}
					}, null, null, false);

			return;
		}

		// 이후 인증 상태
		final String token = SecurePref.getToken(getApplicationContext());
		final String regnum = SecurePref.getRegnum(getApplicationContext());
		final String symkey = SecurePref.getSymKey(getApplicationContext());

		LogUtil.d(TAG, "[HGD][ActivityIntro] token : " + (token != null ? "****" : null));
		LogUtil.d(TAG, "[HGD][ActivityIntro] regnum : " + regnum);
		LogUtil.d(TAG, "[HGD][ActivityIntro] symkey : " + (symkey != null ? "****" : null));

		// With auto login on, the stored credentials go to auth() with isAfter false and an empty
		// datetime; otherwise AuthActivity is opened with the same credentials plus the caller
		// extras.
		boolean autoLogin = TshareSettings.getAutoLogin(getApplicationContext());

		if (autoLogin) {
			// 자동로그인인 경우
			auth(regnum, token, symkey, false, "");
		} else {
			// 자동로그인이 아닌 경우
			ignored = false;

			Intent intent = AuthActivity.getIntent(getApplicationContext(), getIntent().getStringExtra(
				"tshare.intent.extra.ACTIVITY_STRING_CALLER"), getIntent().getStringExtra(
				"tshare.intent.extra.ACTIVITY_STRING_W_MDN"), regnum, token, symkey);
			startActivity(intent);
		}
	}

	private void providerServiceStart(Context context) {
		LogUtil.d(TAG, "[HGD][ActivityIntro] providerServiceStart() ... (TEST) ProviderConsumerService 실행 안함");
	}

	// 인증 완료 후 수행할 프로세스
	private void onAuthCompleted(final String regnum, final String symkey) {
		// Cleared first so that pauses caused by the screens opened below are not reported to the
		// caller as a cancel in onPause.
		ignored = false;

		// 미드웨어 호출체크.
		final String caller = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER");
		LogUtil.d(TAG, "[HGD][ActivityIntro][onAuthCompleted] Call ------------ 1");
		LogUtil.d(TAG, "[HGD][ActivityIntro][onAuthCompleted] Call ------------ caller = " + caller);

		// Only these two caller values take the token branch, which sends a new random key and the
		// W_MDN extra; any other caller, including null, continues inside the app with the
		// password or subscription step.
		if ("caller_android_wear".equals(caller) || "caller_tizen_native".equals(caller)) {
			// Middleware 호출인 경우 토큰을 다시 요청한다.
			String rkey = Util.createStringRandomKey();

			Network nw = new Network(getApplicationContext(), new IFS_TS_COMMON_C_TOKEN_REQ(
					getApplicationContext(), new ResultListner<IFS_TS_COMMON_C_TOKEN_RES>() {
						@Override
						public void onSuccess(final IFS_TS_COMMON_C_TOKEN_RES response) {
							final String savedPhoneNumber = Util.getPhoneNumber(getApplicationContext());

							Intent intent = getIntent();
							final String wMdn = intent.getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN");

							final SyncManager syncManager = SyncManager.getInstance();
							try {
								if ("caller_android_wear".equals(caller)) {
									// Wear 호출인 경우

									LogUtil.d(TAG, "[HGD][ActivityIntro][onAuthCompleted] CALLER_ANDROID_WEAR ");
									LogUtil.d(TAG, "[HGD][ActivityIntro][onAuthCompleted] syncManager.init Call .... SyncType = 5");

									// The shared SyncManager from getInstance() is initialised
									// with the caller's sync type right before the broadcast and
									// released in finally, so it is released even if init or the
									// broadcast throws.
									syncManager.init(getApplicationContext(), null, "5", "ActivityIntro.onAuthCompleted() #3 call");
									// The fresh regnum, token, symkey and rkey from the token
									// response, not the stored ones, are sent back together with
									// the device phone number and W_MDN.
									syncManager.broadcast_AuthProcessSucceed(response.regnum, response.token, response.symkey, savedPhoneNumber, wMdn, response.rkey);
								} else if ("caller_tizen_native".equals(caller)) {
									// 타이젠 웨어러블 호출인 경우

									LogUtil.d(TAG, "[HGD][ActivityIntro][onAuthCompleted] CALLER_TIZEN_NATIVE ");
									LogUtil.d(TAG, "[HGD][ActivityIntro][onAuthCompleted] syncManager.init Call .... SyncType = 6");

									syncManager.init(getApplicationContext(), null, "6", "ActivityIntro.onAuthCompleted() #4 call");
									syncManager.broadcast_AuthProcessSucceed(response.regnum, response.token, response.symkey, savedPhoneNumber, wMdn, response.rkey);
								}
							} finally {
								syncManager.release();
							}

							// For an external caller the app does not open its own main screen:
							// after the success toast it terminates.
							Util.toastLong(getApplicationContext(), getString(R.string.alert_msg_auth));
							terminate();
						}

						@Override
						public void onFail(IFS_TS_COMMON_C_TOKEN_RES response) {
							onAuthProcessFailed(getString(R.string.alert_default));
						}
					}, new ErrorListner() {
						@Override
						public void onAuthRequired() {
							onAuthProcessFailed(getString(R.string.alert_re_auth_required));
						}

						@Override
						public void onNeedJoinOnenumber() {
							onAuthProcessFailed(getString(R.string.alert_need_subscribe));
						}

						@Override
						public void onNeedJoinTshareMobile() {
							onAuthProcessFailed(getString(R.string.alert_need_subscribe_mobile));
						}

						@Override
						public void onNeedJoinTshareWatch() {
							onAuthProcessFailed(getString(R.string.alert_need_subscribe_watch));
						}

						@Override
						public void onSSLException(Throwable error) {
							onAuthProcessFailed(getString(R.string.alert_illegal_access));
						}

						@Override
						public void onServerError() {
							onAuthProcessFailed(getString(R.string.alert_default));
						}

						@Override
						public void onServiceUnavailable(String resultCode, String resultMsg, String errLog) {
							onAuthProcessFailed(getString(R.string.alert_service_not_availabale));
						}

						@Override
						public void onSimChanged() {
							onAuthProcessFailed(getString(R.string.alert_msg_sim_changed));
						}

						@Override
						public void onUpdateRequired() {
							onAuthProcessFailed(getString(R.string.alert_update_required));
						}
					}, getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN"), rkey), true);
			NetworkExcuter.put(nw);
		} else {
			// A stored auto-password setting skips PasswdActivity and goes to the subscription
			// check; otherwise the password screen receives regnum and symkey.
			boolean autoPasswd = TshareSettings.getAutoPasswd(getApplicationContext());

			LogUtil.d(TAG, "[HGD][ActivityIntro][onAuthCompleted] autoPasswd : " + autoPasswd);

			if (autoPasswd) {
				checkServiceV2(regnum, symkey);
			} else {
				Intent intent = PasswdActivity.getIntent(getApplicationContext(), regnum, symkey);
				startActivity(intent);
			}
		}
	}

	// Middleware 에서 인증요청시 에러발생하면 호출자에게 결과 왓치로 전송후 터미네이션 한다.
	private void onAuthProcessFailed(String errMsg) {

		// A null or unrecognised caller gets only the toast and termination; an unrecognised
		// non-null caller still has SyncManager fetched and released without a broadcast.
		ignored = false;
		Util.toastLong(getApplicationContext(), errMsg);

		Intent intent = getIntent();
		String caller = intent.getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER");

		if (caller != null) {

			final SyncManager syncManager = SyncManager.getInstance();
			try {
				if ("caller_android_wear".equals(caller)) {
					syncManager.init(getApplicationContext(), null, "5", "ActivityIntro.onAuthProcessFailed() #5 call");
					syncManager.broadcast_AuthProcessFailed(errMsg);
				} else if ("caller_tizen_native".equals(caller)) {
					syncManager.init(getApplicationContext(), null, "6", "ActivityIntro.onAuthProcessFailed() #6 call");
					syncManager.broadcast_AuthProcessFailed(errMsg);
				}
			} finally {
				syncManager.release();
			}
		}
		terminate();
	}

	@Override
	protected void onPause() {

		LogUtil.d(TAG, "[HGD][ActivityIntro][onPause] ----------------------------------");
		LogUtil.d(TAG, "[HGD][ActivityIntro][onPause] START");

		// Phone permissions are only queried on M and later; on older releases the list stays null
		// and counts as nothing pending, while a non-empty list suppresses the cancel broadcast.
		List requiredMPermissions = null;
		if (Util.hasM()) {
			requiredMPermissions = TSUtil.getRequiredPhonePermissions(getApplicationContext());
			LogUtil.d(TAG, "[HGD][ActivityIntro][onPause] requiredMPermissions = " + requiredMPermissions.size());
		}

		LogUtil.d(TAG, "[HGD][ActivityIntro][onPause] ## 1 ## ");

		// For example, pressing Home while the notice dialog is open pauses with ignored still
		// true; with no pending permissions and a caller of "caller_tizen_native", the cancel is
		// broadcast with sync type "6".
		if ((requiredMPermissions == null || requiredMPermissions.size() == 0) && ignored) {
			Intent intent = getIntent();
			String caller = intent.getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER");

			LogUtil.d(TAG, "[HGD][ActivityIntro][onPause] requiredMPermissions = " + (requiredMPermissions == null ? 0 : requiredMPermissions.size()));

			if (caller != null) {

				LogUtil.d(TAG, "[HGD][ActivityIntro][onPause] ## 1-1 ## ");

				final SyncManager syncManager = SyncManager.getInstance();

				LogUtil.d(TAG, "[HGD][ActivityIntro][onPause] ## 1-2 ## ");

				try {
					if ("caller_android_wear".equals(caller)) {

						LogUtil.d(TAG, "[HGD][ActivityIntro][onPause] ## 1-2-1 ## ");
						LogUtil.d(TAG, "[HGD][ActivityIntro][onPause] syncManager.init Call .... SyncType = 5");

						syncManager.init(getApplicationContext(), null, "5", "ActivityIntro.onPause() #1 call");
						syncManager.broadcast_AuthProcessCanceled();
					} else if ("caller_tizen_native".equals(caller)) {

						LogUtil.d(TAG, "[HGD][ActivityIntro][onPause] ## 1-2-2 ## ");
						LogUtil.d(TAG, "[HGD][ActivityIntro][onPause] syncManager.init Call .... SyncType = 6");

						syncManager.init(getApplicationContext(), null, "6", "ActivityIntro.onPause() #2 call");
						syncManager.broadcast_AuthProcessCanceled();
					}
				} finally {
					LogUtil.d(TAG, "[HGD][ActivityIntro][onPause] ## 2 ## ");
					syncManager.release();
				}
			}
		}

		LogUtil.d(TAG, "[HGD][ActivityIntro][onPause] END");
		LogUtil.d(TAG, "[HGD][ActivityIntro][onPause] ----------------------------------");

		// The superclass onPause runs only after any cancel broadcast has been sent and
		// SyncManager released.
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset on every resume, so returning from a certification or login screen re-arms the
		// cancel report in onPause.
		ignored = true;

		Intent intent = getIntent();
		String caller = intent.getStringExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER");
		String wMdn = intent.getStringExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN");

		// && binds tighter than ||, so this tests that exactly one of the two extras is present:
		// caller "caller_android_wear" with an empty W_MDN is rejected with the illegal-access
		// dialog, while both present or both empty pass.
		if (!TextUtils.isEmpty(caller) && TextUtils.isEmpty(wMdn) || TextUtils.isEmpty(caller) && !TextUtils.isEmpty(wMdn)) {
			showDialogTermination(getString(R.string.alert_illegal_access));
		}
	}

	/**
	 * Override hook that starts this screen's chain: it sets the version label to the same 4.12
	 * used by checkVersion, then begins with checkBulletin.
	 */
	@Override
	protected void onPostCheckEnvironment() {

		TextView version_view = (TextView) findViewById(R.id.tv_version);
		version_view.setText("v4.12");

        GoogleApiAvailability gms = GoogleApiAvailability.getInstance();
        gms.isGooglePlayServicesAvailable(getApplicationContext());
        getResources().getInteger(R.integer.google_play_services_version);

		// 공지사항 체크
		checkBulletin();
	}

	/**
	 * Play Store 다운
	 */
	private void updateFromGMarket() {

		// Opens the app's Play listing with ACTION_VIEW; startActivityAndFinish then also closes
		// this screen.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.sk.vas.tshare"));
		startActivityAndFinish(intent);
	}

	/**
	 * Onestore 다운
	 */
	private void updateFromOnestore() {
		// Opens the product page of the other store with ACTION_VIEW in a new task, then closes
		// this screen through startActivityAndFinish.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("onestore://common/product/0000676955"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityAndFinish(intent);
	}

	private void installOneStore() {
		// Opens a web page for installing that store with ACTION_VIEW, then closes this screen
		// through startActivityAndFinish.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://m.onestore.co.kr"));
		startActivityAndFinish(intent);
	}

	/**
	 * Checks the subscription by the device phone number: svctype "1" stores isCfork false and "2"
	 * stores true, both then opening the main screen after WAIT, and any other value, including
	 * null, ends with the subscribe-needed message.
	 */
	private void checkService(final String regnum, final String symkey) {
		LogUtil.d(TAG, "[HGD][ActivityIntro][checkService] START");

		NetworkExcuter.put(new Network(getApplicationContext(), new IFS_TS_COMMON_R_SERVICE_REQ(
				getApplicationContext(), new ResultListner<IFS_TS_COMMON_R_SERVICE_RES>() {

			@Override
			public void onSuccess(IFS_TS_COMMON_R_SERVICE_RES response) {
				LogUtil.d(TAG, "[HGD][ActivityIntro][checkService] IFS_TS_COMMON_R_SERVICE_REQ.onSuccess ");

				if ("1".equals(response.svctype)) {
					TshareSettings.setIsCfork(getApplicationContext(), false);
					Intent intent = TshareMainActivity.getIntent(getApplicationContext(), regnum, symkey);
					delayedStartActivity(intent);
				} else if ("2".equals(response.svctype)) {
					TshareSettings.setIsCfork(getApplicationContext(), true);
					Intent intent = TshareMainActivity.getIntent(getApplicationContext(), regnum, symkey);
					delayedStartActivity(intent);
				} else {
					LogUtil.d(TAG, "[HGD][ActivityIntro][checkService] IFS_TS_COMMON_R_SERVICE_REQ() 미가입자 워치에 인증정보 보내자 ");
					showDialogTermination(getString(R.string.alert_need_subscribe));
				}
			}

			@Override
			public void onFail(IFS_TS_COMMON_R_SERVICE_RES response) {
				showDialogTermination(getString(R.string.alert_default));
			}
		}, errListener, Util.getPhoneNumber(getApplicationContext()))));
	}

	/**
	 * Fetches group and call-fork data plus HH_ and W_ device details, stores shared settings from
	 * them and opens the main screen in registration mode.
	 */
	private void checkServiceV2(final String regnum, final String symkey) {
		LogUtil.d(TAG, "[HGD][ActivityIntro][checkServiceV2] START");

		NetworkExcuter.put(new Network(getApplicationContext(), new IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ(
				getApplicationContext(), new ResultListner<IFS_TS_COMMON_R_JOIN_CFORK_V2_RES>() {

			@Override
			public void onSuccess(IFS_TS_COMMON_R_JOIN_CFORK_V2_RES response) {
				// These service codes are written to static fields of TShareRequest, so later
				// requests built through that class see them after this activity is gone.
				TShareRequest.hh_servicecode = response.HH_servicecode;
				TShareRequest.w_servicecode = response.W_servicecode;

				// callFork
				LogUtil.d(TAG, "[HGD][ActivityIntro][call_IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ] 기본정보 :    groupid = " + response.groupid + ", cancallfork = " + response.cancallfork + ", callfork = " + response.callfork);
				// Mobile 장비 정보
				LogUtil.d(TAG, "[HGD][ActivityIntro][call_IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ] 모단말 정보   HH_mdn = " + response.HH_mdn + ", HH_regdate = " + response.HH_regdate + ", HH_servicecode = " + response.HH_servicecode + ", HH_cust_ostype = " +
						response.HH_cust_ostype + ", HH_osname = " + response.HH_osname + ", HH_svcmgmtnum = " + response.HH_svcmgmtnum);
				// Wearable 장비 정보
				LogUtil.d(TAG, "[HGD][ActivityIntro][call_IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ] 자단말 정보   W_mdn = " + response.W_mdn + ", W_regdate = " + response.W_regdate + ", W_servicecode = " + response.W_servicecode + ", W_cust_ostype = " +
						response.W_cust_ostype + ", W_osname = " + response.W_osname + ", W_svcmgmtnum = " + response.W_svcmgmtnum);

				// W_osname containing "android" in any letter case sets isWos true and any other
				// name sets it false, e.g. "Android 9" gives true; a null name leaves the stored
				// flag unchanged.
				if (response.W_osname != null) {
					String temp_Wos = response.W_osname.toLowerCase();
					TshareSettings.setIsWos(getApplicationContext(), temp_Wos.indexOf("android") > -1 ? true : false);
				}

				LogUtil.d(TAG, "[HGD][ActivityIntro][IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ][IFS_TS_COMMON_R_JOIN_CFORK_V2_RES] ##2## " + (response.jObject != null ? response.jObject.toString() : response));

				// The main screen receives regnum, symkey, callfork, both service management
				// numbers and the group id, started after WAIT.
				Intent intent = TshareMainActivity.createRegistrationIntent(getApplicationContext(), regnum, symkey, response.callfork, response.HH_svcmgmtnum, response.W_svcmgmtnum, response.groupid);
				delayedStartActivity(intent);
			}

			@Override
			public void onFail(IFS_TS_COMMON_R_JOIN_CFORK_V2_RES aData) {
				LogUtil.d(TAG, "[HGD][ActivityIntro][checkServiceV2] onFail ");
			// Result code "99" ends with the subscribe-needed message, and the stored credentials
			// read in this branch are only logged; every other failure gets the default message.
			if (aData.is("99")) {
				LogUtil.d(TAG, "[HGD][ActivityIntro][checkServiceV2] 미가입도 인증정보 워치에 전달 ");

				String regnum = SecurePref.getRegnum(getApplicationContext());
				String token = SecurePref.getToken(getApplicationContext());
				String symkey = SecurePref.getSymKey(getApplicationContext());
				String phoneNumber = Util.getPhoneNumber(getApplicationContext());

				LogUtil.d(TAG, "[HGD][ActivityIntro][checkServiceV2] regnum = " + regnum);
				LogUtil.d(TAG, "[HGD][ActivityIntro][checkServiceV2] token = " + (token != null ? "****" : null));
				LogUtil.d(TAG, "[HGD][ActivityIntro][checkServiceV2] symkey = " + (symkey != null ? "****" : null));
				LogUtil.d(TAG, "[HGD][ActivityIntro][checkServiceV2] phoneNumber = " + phoneNumber);

				showDialogTermination(getString(R.string.alert_need_subscribe));
			} else {
				// 그 외 에러는 기본 메세지 표출후 종료한다.
				showDialogTermination(getString(R.string.alert_default));
			}
			}
		}, errListener)));
	}

	/**
	 * Posts the start onto the main looper after WAIT, so the launch happens on the UI thread
	 * whichever thread calls this.
	 */
	private void delayedStartActivity(final Intent intent) {
		// Handler 를 통해 1.0 초후에 전달받은 Activity 를 띄운다.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startActivity(intent);
			}
		}, WAIT);
	}

	/**
	 * Builds the launch intent for this screen; caller and wMdn must be both set or both empty, or
	 * onResume rejects the launch, and ACTIVITY_BOOLEAN_APPEAR_DIRECTION is always false here.
	 */
	public static Intent getIntent(Context context, String caller, String wMdn) {
		Intent intent = new Intent(context, ActivityIntro.class);
		intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER", caller);
		intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN", wMdn);
		intent.putExtra("tshare.intent.extra.ACTIVITY_BOOLEAN_APPEAR_DIRECTION", false);
		return intent;
	}

	/**
	 * Delay in milliseconds before delayedStartActivity opens the main screen.
	 */
	private static final int WAIT = 1000;
}
