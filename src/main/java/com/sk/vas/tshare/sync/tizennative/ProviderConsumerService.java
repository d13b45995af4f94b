/*
 * Runs a bound and started service that obtains a ProviderService2 agent through
 * SAAgentV2.requestAgent. onCreate posts one task to its handler that requests the agent, posts
 * the service notification, marks the provider service as running and clears boot notifications.
 * The agent callback stores the agent in providerService2. onStartCommand later reads that field
 * to raise a stored socket state of 0 to 1 when the socket is connected. onStartCommand also
 * reposts a missing notification, records a peer-check time on the first start and returns
 * START_NOT_STICKY. onDestroy resets the running flag and socket state and unregisters
 * gearReceiver if it is set.
 */
package com.sk.vas.tshare.sync.tizennative;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.galtanor.android.skeleton.util.LogTag;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.sync.TSNotificationManager;
import com.sk.vas.tshare.sync.tizen.GearReceiver;
import com.sk.vas.tshare.util.LogUtil;

public class ProviderConsumerService extends Service {
	private LogTag TAG = new LogTag("ProviderConsumerService", "ProviderConsumerService", Thread.currentThread());

	/**
	 * Returned from every onBind, so in-process clients can call getService and reach this
	 * instance directly.
	 */
	private final IBinder localBinder = new LocalBinder();
	private ProviderService2 providerService2;
	private Handler handler;
	private boolean isServiceRunning = false;
	private int runCount = 0;

	GearReceiver gearReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return localBinder;
	}

	public class LocalBinder extends Binder {
		public ProviderConsumerService getService() {
			return ProviderConsumerService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		LogUtil.d(TAG,"[DEV][tshare][ProviderConsumerService] #1  onCreate() START ----------------");
		try {
			// Handler() uses the looper of the thread running onCreate, which for a service is the
			// main thread. Posting defers the agent request until after onCreate returns.
			handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					 if (!isServiceRunning) {
						 try {
								// The result arrives asynchronously through mAgentCallback. Until
								// onAgentAvailable runs, providerService2 stays null and
								// onStartCommand skips its socket check.
								SAAgentV2.requestAgent(getApplicationContext(), ProviderService2.class.getName(), mAgentCallback);
								TSNotificationManager.notifyService(ProviderConsumerService.this, "ProviderConsumerService.onCreate()");
						} catch (Exception e) {
							LogUtil.d(TAG, "[DEV][tshare][ProviderConsumerService] #2-1  onCreate() .... error = " + e.getMessage());
						}

						 isServiceRunning = false;
					 }

					LogUtil.d(TAG, "[DEV][tshare][ProviderConsumerService] #1  onCreate() "
							+ " ##### 1 #####");

					try {
						// Written whatever the outcome of the agent request, because the try block
						// above swallows its errors.
						TshareSettings.setIsProviderServiceRun(getApplicationContext(), true);
					} catch (Exception e) {
						LogUtil.d(TAG, "[DEV][tshare][ProviderConsumerService] #2-2  onStartCommand() .... error = " + e.getMessage());
					}

					LogUtil.d(TAG, "[DEV][tshare][ProviderConsumerService] #1  onCreate() "
							+ " ##### 2 #####");
					try {
						LogUtil.d(TAG, "[DEV][tshare][ProviderConsumerService] #1  clearBootNotifications() "
								+ ".... call ");
						// Runs after the service notification was posted above, so the boot-time
						// notifications are replaced rather than leaving nothing shown.
						TSNotificationManager.clearBootNotifications(getApplicationContext());
					} catch (Exception e) {
						LogUtil.d(TAG, "[DEV][tshare][ProviderConsumerService] #2-3  onServiceConnectionRequested() .... error = " + e.getMessage());
					}

				}
			});
		} catch (Exception e) {
			LogUtil.d(TAG, "[DEV][tshare][ProviderConsumerService] #1  onServiceConnectionRequested() .... error = " + e.getMessage());
		}
		LogUtil.d(TAG,"[DEV][tshare][ProviderConsumerService] #2  onCreate() END ----------------");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 1) ProviderService 비 활성화
		try {
			LogUtil.d(TAG,"[DEV][tshare][ProviderConsumerService] #1  onDestroy() START ----------------");
			// Sets the running flag to false and the socket state to 0, the same values
			// BootReceiver writes at boot.
			TshareSettings.setIsProviderServiceRun(getApplicationContext(), false);
			TshareSettings.setTshareSASocketState(getApplicationContext(), 0L, "onServiceConnectionResponse(CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE)");
		}catch (Exception e){
			LogUtil.d(TAG,"[DEV][tshare][ProviderConsumerService] #1  onDestroy() error : " + e.getMessage());
			e.printStackTrace();
		}

		try {
			// Guarded because unregistering a receiver that was never registered throws
			// IllegalArgumentException; the catch covers any other failure.
			if (gearReceiver != null) {
				getApplicationContext().unregisterReceiver(gearReceiver);
			}
		}catch (Exception e){
			LogUtil.d(TAG,"[DEV][tshare][ProviderConsumerService] #2  onDestroy() : unregisterReceiver(gearReceiver) : error : " + e.getMessage());
		}
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {

		LogUtil.d(TAG,"[DEV][tshare][ProviderConsumerService] #1  onStartCommand() START ----------------");

		LogUtil.d(TAG,"[DEV][tshare][ProviderConsumerService] #1  onStartCommand() runCount = " + runCount);

		// Defaults to an empty string for a null intent; getAction() may still return null, which
		// only reaches the log line.
		String action = "";
		if (intent != null) {
			action = intent.getAction();
		}
		LogUtil.d(TAG,"[DEV][tshare][ProviderConsumerService] #1  onStartCommand() action = " + action);

		// Null until the agent callback has fired, so a start command that arrives early skips the
		// socket check entirely.
		if (providerService2 != null) {

			LogUtil.d(TAG,"[DEV][tshare][ProviderConsumerService] #1  onStartCommand() "
					+ "isConnected(Socket) : "	+ providerService2.isConnected());

			if (!providerService2.isConnected()) {
				LogUtil.d(TAG,"[DEV][tshare][ProviderConsumerService] #1  onStartCommand() "
						+ "소켓 미연결 상태 : providerService2.init() 호출");
			} else {
				LogUtil.d(TAG,"[DEV][tshare][ProviderConsumerService] #1  onStartCommand() 소켓 연결 상태");

				// 강제 소켓 연결 상태로 변경
				if (TshareSettings.getTshareSASocketState(getApplicationContext()) == 0L) {
					TshareSettings.setTshareSASocketState(getApplicationContext(), 1L, "onStartCommand(소켓 연결 상태)");
				}
			}
		}

		try {
			// Skipped when getIsWos is true; otherwise the notification is reposted only when
			// notifyServiceCheck returns false.
			if (!TshareSettings.getIsWos(getApplicationContext()) && TSNotificationManager.notifyServiceCheck(this) == false) {
				TSNotificationManager.notifyService(this, "ProviderConsumerService.onCreate()");
			}
		} catch (Exception e) {
			LogUtil.d(TAG,	"[DEV][tshare][ProviderConsumerService] #1 onStartCommand() error = " + e.getMessage());
			e.printStackTrace();
		}

		try {
			// 2) 최초 구동인 경우, 동기화 연결 체크하라고 등록
			if (runCount < 1) {
				LogUtil.d(TAG,"[DEV][tshare][ProviderConsumerService] #2 onStartCommand() "
						+ "서비스가 처음 구동되면, 동기화 연결 체크하라고 등록하자");
				TshareSettings.setRqsPeerConnectedTime(getApplicationContext(), System.currentTimeMillis());
			}
		} catch (Exception e) {
			LogUtil.d(TAG,"[DEV][tshare][ProviderConsumerService] #2 onStartCommand() "
					+ "error = " + e.getMessage());
		}
		runCount++;
		// With START_NOT_STICKY, if the process is killed the system does not recreate the service
		// until a new start request arrives.
		return START_NOT_STICKY;
	}

	///// SAAgentV2 영억 구역  /////
	private SAAgentV2.RequestAgentCallback mAgentCallback = new SAAgentV2.RequestAgentCallback() {
		// Receives the result of the requestAgent call posted from onCreate.
		@Override
		public void onAgentAvailable(SAAgentV2 agent) {
			try {
				// The cast comes before the null check, and a null agent casts to null without
				// error. An agent of another type throws ClassCastException, which is caught below
				// and leaves providerService2 unchanged.
				providerService2 = (ProviderService2) agent;
				LogUtil.d(TAG, "[DEV][tshare][ProviderConsumerService] "
						+ "mAgentCallback.onAgentAvailable() Call");

				if (agent != null) {
					LogUtil.d(TAG, "[DEV][tshare][ProviderConsumerService] "
							+ "mAgentCallback.onAgentAvailable() isConnected(Socket) : "
							+ providerService2.isConnected());

					providerService2.isConnected();
				}
			} catch (Exception e) {
				LogUtil.d(TAG, "[DEV][tshare][ProviderConsumerService] "
						+ "mAgentCallback.onAgentAvailable() onStart error : " + e.getMessage());
			}
		}

		@Override
		public void onError(int errorCode, String errorMsg) {
			// Errors are only logged: providerService2 keeps its previous value and no new request
			// is made here.
			LogUtil.d(TAG,
					"[DEV][tshare][ProviderConsumerService] SAAgentV2.RequestAgentCallback() ... onError() : "
					+ errorCode + ". ErrorMsg: " + errorMsg);
		}
	};
}
