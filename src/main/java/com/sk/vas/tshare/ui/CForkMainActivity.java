/*
 * Shows and toggles the cfork status for a W_mdn and HH_mdn pair fetched from the server, and
 * keeps it in step with a peer through SyncManager and FCM broadcasts. After the environment check
 * it loads the status, initialises the sync manager, draws the toggle and starts a two-minute
 * countdown that ends the screen at zero. A toggle sends an update request after a delay the sync
 * manager supplies, then stores and broadcasts the new status and starts a settings wait. While
 * that wait has time left, further toggles are refused. CForkSyncCallback and the FCM receiver
 * write cforkStat and call refreshCforkView to redraw.
 */
package com.sk.vas.tshare.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtanor.android.skeleton.net.ResultListner;
import com.galtanor.android.skeleton.os.GaltanorHandler;
import com.galtanor.android.skeleton.os.GaltanorHandlerConnection;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.ServiceActivity;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.common.TshareJoinStatus;
import com.sk.vas.tshare.common.net.IFS_TS_CF_R_CFORK_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CF_R_CFORK_RES;
import com.sk.vas.tshare.common.net.IFS_TS_CF_U_CFORK_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CF_U_CFORK_RES;
import com.sk.vas.tshare.common.net.IFS_TS_STAT_C_REQ;
import com.sk.vas.tshare.common.net.TShareRequest;
import com.sk.vas.tshare.common.sync.fcm.FCMProfile;
import com.sk.vas.tshare.net.Network;
import com.sk.vas.tshare.net.NetworkExcuter;
import com.sk.vas.tshare.sync.SyncManager;
import com.sk.vas.tshare.sync.SyncManagerCallback;
import com.sk.vas.tshare.sync.TSNotificationManager;
import com.sk.vas.tshare.ui.dialog.TSDialogFragment;
import com.sk.vas.tshare.ui.settings.ActivitySettings;
import com.sk.vas.tshare.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class CForkMainActivity extends ServiceActivity implements GaltanorHandlerConnection {

	/**
	 * UNKNOWN until the first server response; while it stays UNKNOWN, refreshCforkView requests
	 * the state instead of drawing.
	 */
	TshareJoinStatus cforkStat = TshareJoinStatus.UNKNOWN;
	String W_mdn;
	private String HH_mdn;
	private boolean isTestScriptClosed;

	SyncManager syncManager;
	private Timer settingWaitTimer;
	private SettingWaitTimerTask settingWaitTimerTask;
	/**
	 * Remaining settings-wait time in ms, lowered by 1000 on each tick; zero or less lets toggles
	 * through.
	 */
	private AtomicLong settingWaitMilliSecond = new AtomicLong(0);

	/**
	 * Countdown length in seconds: 2 * 60 = 120, first shown as 02:00.
	 */
	private final int LOGIN_EXPIRE = 2 * 60;

	/**
	 * The sync manager and the FCM receiver both feed this one callback.
	 */
	SyncManagerCallback syncManagerCallback = new CForkSyncCallback(this);

	/**
	 * Static, so all instances share one timer slot; startLogoutTimer cancels any existing timer
	 * before it creates another.
	 */
	private static Timer logoutTimer;
	private static LogoutTimerTask logoutTimerTask;
	private AtomicInteger logoutTimerSecond;
    private TextView tv_timer;

	/**
	 * Runs once a second off the UI thread; each tick decrements the seconds left and passes the
	 * value to the handler, which formats it on the UI thread. Below zero the screen is
	 * terminated.
	 */
	private class LogoutTimerTask extends TimerTask {
	    public void run() {
			int second = logoutTimerSecond.decrementAndGet();
			if (second < 0) {
				terminate();
            }
			logoutTimerHandler.sendEmptyMessage(second);
		};
	}

	private GaltanorHandler logoutTimerHandler;

	/**
	 * Each field is null-checked, so this also works when no wait is running; zeroing the counter
	 * makes isToggleAllowed return true.
	 */
	private void cancelSettingWait() {
		if (settingWaitTimer != null) {
			settingWaitTimer.cancel();
			settingWaitTimer = null;
		}
		if (settingWaitTimerTask != null) {
			settingWaitTimerTask.cancel();
			settingWaitTimerTask = null;
		}
		settingWaitMilliSecond.set(0);
	}

	/**
	 * Subtracts one second per tick, and the wait cancels itself once the remaining time reaches
	 * zero or below.
	 */
	private class SettingWaitTimerTask extends TimerTask {
		public void run() {
			long ms = settingWaitMilliSecond.get();
			settingWaitMilliSecond.set(ms - 1000);
			if (settingWaitMilliSecond.get() <= 0) {
				cancelSettingWait();
			}
		}
	}

	/**
	 * Reads the time elapsed since startStopWatch.
	 */
	private long stopWatchAndStartSettingWait() {
		return startSettingWait(Util.stopWatchStop());
	}

	/**
	 * Cancels any running wait, then starts one for whatever is left of 30 seconds: an elapse of
	 * 12000 leaves 18000 ms, which is 18 ticks. An elapse of 30000 or more starts none. The elapse
	 * is returned unchanged for broadcasting.
	 */
	final long startSettingWait(long elapse) {
		cancelSettingWait();

		if (elapse < 30000L) {
			settingWaitMilliSecond.set(30000L - elapse);

			settingWaitTimer = new Timer();
			settingWaitTimerTask = new SettingWaitTimerTask();
			settingWaitTimer.scheduleAtFixedRate(settingWaitTimerTask, 1000, 1000);
		}

		return elapse;
	}

	/**
	 * Runs after the server accepts a toggle: it stores the status and both timestamps, redraws,
	 * shows a confirmation dialog, then starts the settings wait and broadcasts the update.
	 */
	private void applyCforkStatus(TshareJoinStatus reqStat) {
		cforkStat = reqStat;

		TshareSettings.setTshareJoinStatus( getApplicationContext(), cforkStat);
		TshareSettings.setCheckTimeCFork(getApplicationContext(), System.currentTimeMillis());
		TshareSettings.setToggleTimeCfork(getApplicationContext(), System.currentTimeMillis());

		refreshCforkView();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String message;
				if (cforkStat == TshareJoinStatus.JOIN_CFORK_ON) {
					message = getString(R.string.alert_msg_cfork_on);
				} else {
					message = getString(R.string.alert_msg_cfork_off);
				}
				TSDialogFragment.showDialog(CForkMainActivity.this, getSupportFragmentManager(),
						"dialog_cfork_toggle", getString(R.string.dialog_title_info), false,
						message, getString(R.string.dialog_btn_confirm), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TSDialogFragment.close(getSupportFragmentManager(), "dialog_cfork_toggle");
							}
						}, null, null, true);
			}
		});

		// The stopwatch was started in toggleCfork, so this elapse covers the request delay and
		// the network round trip; a receiver's onReceive_CForkUpdate starts its own wait from it.
		long elapse = stopWatchAndStartSettingWait();
		syncManager.broadcast_CForkUpdate(TshareSettings.getCheckTimeCFork(getApplicationContext()), elapse,
				(reqStat == TshareJoinStatus.JOIN_TSHARE_ON), (cforkStat == TshareJoinStatus.JOIN_CFORK_ON));
	}

	/**
	 * Receives FCM data relayed as local broadcasts and routes the state and update operations to
	 * the same callback the sync manager uses; any other op is ignored.
	 */
	private BroadcastReceiver cfFCMReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(final Context context, Intent intent) {
		String op = intent.getStringExtra(FCMProfile.JMSG_NODE_STRING_OP);
		String w_mdn = intent.getStringExtra(FCMProfile.JMSG_NODE_STRING_W_MDN);
		// Missing extras default to 0 and false; onReceive_CForkState drops a check time of 0
		// whenever a positive time is stored.
		long checkTime = intent.getLongExtra(FCMProfile.JMSG_NODE_LONG_CFORK_CHECK_TIME, 0L);
		boolean isCforkOn = intent.getBooleanExtra(FCMProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON, false);
		if (op.equals(FCMProfile.FCM_BROADCAST_CFORK_STATE)) {
			syncManagerCallback.onReceive_CForkState(w_mdn, checkTime, isCforkOn);
		} else if (op.equals(FCMProfile.FCM_BROADCAST_CFORK_UPDATE)) {
			long elapse = intent.getLongExtra(FCMProfile.JMSG_NODE_LONG_CFORK_TOGGLE_DURATION, 0L);
			syncManagerCallback.onReceive_CForkUpdate(w_mdn, checkTime, elapse, isCforkOn);
		}
	}
};

/**
 * Requests the state from the server while the status or either number is missing. It changes
 * views only when the activity is in the foreground and is not finishing, destroyed or being
 * recreated, and it hides the progress overlay after drawing.
 */
final void refreshCforkView(){
	if (cforkStat == TshareJoinStatus.UNKNOWN || HH_mdn == null || W_mdn == null) {
		   requestCforkState(true);
			return;
		}
	
		if (!isFinishing() && !isDestroyed() && !isChangingConfigurations() && isForground)	{
	
			runOnUiThread(new Runnable(){
				public void run() {
					TextView textServiceallState = (TextView) findViewById(R.id.tv_service_state);
					ImageView image = (ImageView) findViewById(R.id.iv_service_state);
					ImageView cforkImage = (ImageView) findViewById(R.id.checkbox_cfork);
					if (cforkStat == TshareJoinStatus.JOIN_CFORK_ON) {
						textServiceallState.setText(R.string.label_cfork_0);
						image.setImageResource(R.drawable.cfork_state_on);
						cforkImage.setImageResource(R.drawable.btn_m_toggle_on);
						cforkImage.setClickable(true);
					} else if(cforkStat == TshareJoinStatus.JOIN_CFORK_OFF){
						textServiceallState.setText(R.string.label_cfork_1);
						image.setImageResource(R.drawable.cfork_state_off);
						cforkImage.setImageResource(R.drawable.btn_m_toggle_off);
						cforkImage.setClickable(true);
					} else {
						textServiceallState.setText("");
						image.setImageResource(R.drawable.cfork_state_on);
						cforkImage.setImageResource(R.drawable.btn_m_toggle_off);
						cforkImage.setClickable(false);
					}		
					showProgress(false);
				}
			});
	    }
	 }
 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_cfork_main);

		// Registered here and removed only in onDestroy, so FCM updates keep arriving while the
		// activity is paused.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(cfFCMReceiver, new IntentFilter("tshare.FCM_CF_RECEIVED"));

		TSNotificationManager.cancelAuthReleased(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		// Failures to unregister are ignored, so release and super.onDestroy still run.
		try {
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(cfFCMReceiver);
		} catch (Exception e) {
			// do nothing.
		}

		if (syncManager != null) {
			syncManager.release();
		}

		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * The menu becomes clickable again in onPostCheckEnvironment. The toggle becomes clickable
	 * only when refreshCforkView draws an on or off status.
	 */
	protected void onPause() {
		findViewById(R.id.checkbox_cfork).setClickable(false);
		findViewById(R.id.btn_menu).setClickable(false);

		stopLogoutTimer();
		cancelSettingWait();
		super.onPause();
	}

	@Override
	protected void onPostCheckEnvironment() {
		findViewById(R.id.btn_menu).setClickable(true);
		findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivityAndFinish(ActivitySettings.getIntent(getApplicationContext(), cforkStat, null, -1));
			}
		});
		findViewById(R.id.checkbox_cfork).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toggleCfork(cforkStat == TshareJoinStatus.JOIN_CFORK_ON ? TshareJoinStatus.JOIN_CFORK_OFF : TshareJoinStatus.JOIN_CFORK_ON);
			}
		});
		// Assigned before refreshCforkView because its server path calls syncManager.init on
		// success.
		syncManager = SyncManager.getInstance();
		refreshCforkView();

		long settingWaitTime = TshareSettings.getToggleTimeCfork(getApplicationContext());
		// A toggle stored 10000 ms ago resumes a 20000 ms wait; one 30 s or older starts none.
		long elapse = System.currentTimeMillis() - settingWaitTime;
		startSettingWait(elapse);
		
		startLogoutTimer();
	}

	@Override
	public void onBackPressed() {
		terminate();
	}

	public static Intent getIntent(Context context) {
		return new Intent(context, CForkMainActivity.class);
	}

	/**
	 * requestCforkState reads these extras back and, when both are present, asks for the auth
	 * state after the status loads.
	 */
	public static Intent getIntent(Context context, String mappingKey, String symKey) {
		Intent intent = new Intent(context, CForkMainActivity.class);
		intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_REGNUM", mappingKey);
		intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_SYMKEY", symKey);
		return intent;
	}
	
	/**
	 * The timer is built on the UI thread, and the handler receives 120 at once, so 02:00 shows
	 * before the first tick.
	 */
	private void startLogoutTimer(){
		stopLogoutTimer();
		
		runOnUiThread(new Runnable(){
			public void run() {
				
				logoutTimerSecond = new AtomicInteger(LOGIN_EXPIRE);
				logoutTimer = new Timer();
				logoutTimerTask = new LogoutTimerTask();
				logoutTimer.scheduleAtFixedRate(logoutTimerTask, 1000, 1000);
				
				logoutTimerHandler = new GaltanorHandler(CForkMainActivity.this);
				logoutTimerHandler.sendEmptyMessage(LOGIN_EXPIRE);
				
				if (tv_timer == null) {
					tv_timer = (TextView) findViewById(R.id.tv_timer);
				}
				tv_timer.setVisibility(View.VISIBLE);

			}
		});
	}
	
	private void stopLogoutTimer(){
		runOnUiThread(new Runnable(){
			public void run() {
				if(logoutTimer != null){
					logoutTimer.cancel();
					logoutTimer = null;
				}
				
				if(logoutTimerTask != null){
					logoutTimerTask.cancel();
					logoutTimerTask = null;
				}

                if (tv_timer == null) {
                    tv_timer = (TextView) findViewById(R.id.tv_timer);
                }
                tv_timer.setVisibility(View.INVISIBLE);

			}
		});
	}

	/**
	 * msg.what carries the seconds left: 75 shows 01:15, and a negative value terminates the
	 * screen.
	 */
	@Override
	public void handleMessage(Message msg) {
		if (isFinishing()) {
			return;
		}
		
		if(logoutTimerHandler != null){
			int second = msg.what;			
			if (second < 0) {
				terminate();				
            } else{
				int minuts = second/60;
				second = second%60;
				String time = String.format("%02d:%02d", minuts, second);

				if(tv_timer != null){
					tv_timer.setText(time);
				}
            }
		}
	}

	@Override
	protected void onTestScriptClosed() {
		isTestScriptClosed = true;
		findViewById(R.id.tv_bt_state).setVisibility(View.GONE);
		findViewById(R.id.btn_bt_on).setVisibility(View.GONE);
	}

	/**
	 * Sends the current numbers, which are null on the first call. On success in the foreground it
	 * stores the status, initialises the sync manager, may request the auth state, broadcasts the
	 * state and redraws. A failure ends the screen through a termination dialog, and confirming
	 * either notice dialog repeats the request.
	 */
	private void requestCforkState(boolean networkOption) {
		showProgress(true);

		NetworkExcuter.put(new Network(getApplicationContext(), new IFS_TS_CF_R_CFORK_REQ(getApplicationContext(),
				new ResultListner<IFS_TS_CF_R_CFORK_RES>() {
					@Override
					public void onSuccess(IFS_TS_CF_R_CFORK_RES result) {
						if (!isFinishing() && !isDestroyed() && !isChangingConfigurations() && isForground) {
							if (TShareRequest.hh_servicecode != null) {
								new IFS_TS_STAT_C_REQ(getApplicationContext(), TShareRequest.hh_servicecode).send();
							}

							HH_mdn = result.HH_mdn;
							W_mdn = result.W_mdn;
							// Status "1" means on; any other value, null included, means off.
							cforkStat = "1".equals(result.status) ? TshareJoinStatus.JOIN_CFORK_ON : TshareJoinStatus.JOIN_CFORK_OFF;

							TshareSettings.setTshareJoinStatus(getApplicationContext(), cforkStat);
							TshareSettings.setCheckTimeCFork(getApplicationContext(), System.currentTimeMillis());

							LogUtil.d(TAG, "[XYZ][ActivityCForkMain][IFS_TS_COMMON_R_CFORK_REQ][IFS_TS_CF_R_CFORK_RES] syncManager.init Call .... SyncType = "
									+ TshareSettings.getSyncType(getApplicationContext(), "6"));
							syncManager.init(getApplicationContext(), syncManagerCallback,
									TshareSettings.getSyncType(getApplicationContext(), "6"), "ActivityCForkMain.call_IFS_TS_COMMON_R_CFORK_REQ() #1 call");

							String regnum = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_REGNUM");
							String symkey = getIntent().getStringExtra("tshare.intent.extra.ACTIVITY_STRING_SYMKEY");
							if (regnum != null && symkey != null) {
								syncManager.request_AuthState();
							}

							// Sends the freshly fetched state stamped with the check time just
							// stored.
							syncManager.broadcast_CForkState(TshareSettings.getCheckTimeCFork(getApplicationContext()),
									cforkStat == TshareJoinStatus.JOIN_CFORK_ON);
							syncManager.onServieSearchCompletedOnScreen(W_mdn, cforkStat);

							refreshCforkView();
						}
					}
					@Override
					public void onFail(IFS_TS_CF_R_CFORK_RES result) {
						showDialogTermination(getString(R.string.alert_net_problem));
					}

				}, new ServiceActivity.ErrorListner(){
					@Override
					public void onServiceInfo(String message, String from, String to) {
						TSDialogFragment.showDialog(CForkMainActivity.this, getSupportFragmentManager(),
								"dialog_bulletin_notice", getString(R.string.dialog_title_info), false,
								message + "\n\n" + from + " ~ " + to, getString(R.string.dialog_btn_confirm),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										TSDialogFragment.close(getSupportFragmentManager(), "dialog_bulletin_notice");
										requestCforkState(true);
									}
								}, null, null, true);
					}

					@Override
					public void onServiceNotice(String message, String from, String to) {
						TSDialogFragment.showDialog(CForkMainActivity.this, getSupportFragmentManager(),
								"dialog_bulletin_notice", getString(R.string.dialog_title_info), false,
								message + "\n\n" + from + " ~ " + to, getString(R.string.dialog_btn_continue),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										TSDialogFragment.close(getSupportFragmentManager(), "dialog_bulletin_notice");
										requestCforkState(true);
									}
								}, getString(R.string.dialog_btn_close), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										terminate();
									}
								}, false);
					}
				}, HH_mdn, W_mdn), networkOption));
	}

	/**
	 * Ignores the request during a settings wait or when it matches the current status. Otherwise
	 * it shows progress, starts the stopwatch and sends the update from a new thread after the
	 * sync manager's delay, because sleeping on the UI thread would freeze it.
	 */
	private void toggleCfork(TshareJoinStatus reqStat) {
		if (!isToggleAllowed()) {
			return;
		}

		if (reqStat == cforkStat) {
			return;
		}

		showProgress(true);
		startStopWatch();

		long requestDelay = syncManager.getTogglePrepare(reqStat == TshareJoinStatus.JOIN_CFORK_ON);
		// 요청 전에 requestDelay 동안 Sleep

		new Thread(new Runnable() {
			@Override
			public void run() {
				SystemClock.sleep(requestDelay);
				Context context = getApplicationContext();
				NetworkExcuter.put(new Network(context, new IFS_TS_CF_U_CFORK_REQ(getApplicationContext(),
						new ResultListner<IFS_TS_CF_U_CFORK_RES>() {
							@Override
							public void onSuccess(IFS_TS_CF_U_CFORK_RES result) {
								applyCforkStatus(reqStat);
							}
							@Override
							public void onFail(IFS_TS_CF_U_CFORK_RES result) {
								showDialogTermination(getString(R.string.alert_net_problem));
							}

						}, new ServiceActivity.ErrorListner(){
							// For the toggle-interval error it hides progress and shows the server
							// message, leaving the status unchanged.
							@Override
							public void onWithinToggleInterval(String message) {
								showProgress(false);
								Util.toastLong(getApplicationContext(), message);
							}
						}, HH_mdn, W_mdn, (reqStat == TshareJoinStatus.JOIN_CFORK_ON))));
			}
		}).start();
	}
	
	private void showProgress(boolean show){
		findViewById(R.id.v_progress).setVisibility(show?View.VISIBLE:View.GONE);
	}

	final void startStopWatch() {
		Util.stopWatchStart();
	}

	/**
	 * A toggle is refused while the settings wait has time left.
	 */
	private boolean isToggleAllowed() {
		// Integer division drops a partial second, so 800 ms left gives 0 and allows the toggle,
		// while 1000 ms gives 1 and blocks it.
		long settingWaitTime = (settingWaitMilliSecond.get() / 1000);
		if (settingWaitTime > 0) {
			return false;
		}

		return true;
	}

}
