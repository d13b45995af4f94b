package com.sk.vas.tshare.sync.tizennative;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.galtanor.android.skeleton.util.LogTag;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAAuthenticationToken;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.sk.vas.tshare.common.sync.MessageSendingResult;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.sync.TSNotificationManager;
import com.sk.vas.tshare.util.LogUtil;

import java.io.IOException;

/**
 * ProviderService
 * Samsung Accessory provider agent that accepts peer connections and
 * relays messages between the connected peer and the TizenNativeManager.
 */
public class ProviderService extends SAAgent implements TizenNativeManager.SAPMessenger {
	private LogTag TAG = new LogTag("ProviderService", "ProviderService", Thread.currentThread());

	private static final Class<TshareSASocket> SASOCKET_CLASS =
			TshareSASocket.class;
	private static final int TSHAREACCESSORY_CHANNEL_ID = 104;

	private final IBinder localBinder = new LocalBinder();
	private TizenNativeManager tnManager;
	private TshareSASocket tshareSASocket = null;
	private boolean isServiceRunning = false;
	private int runCount = 0;
	//---------------------------------------------------------------------------------------------

	/**
	 * constructor that simply fills the super-constructor 
	 * parameters: a name for this service and the socket class to use
	 */
	public ProviderService() {
		super("ProviderService", SASOCKET_CLASS);
	}

	//---------------------------------------------------------------------------------------------

	/**
	 * Initialization method, gets the manager instance, registers this service
	 * as its messenger and initializes the accessory SDK
	 */
	private void init() {
		LogUtil.i(TAG, "[LJY][tshare][ProviderService] init()");
		tnManager = TizenNativeManager.getInstance();
		// The manager is set up and given this messenger before the SDK initializes. It keeps that
		// messenger even when initialization fails and stopSelf() follows.
		tnManager.init(getApplicationContext());
		tnManager.setSAPMessenger(this);

		LogUtil.i(TAG, "[LJY][tshare][ProviderService] init() ## 1");
		SA mAccessory = new SA();

		try {
			LogUtil.i(TAG, "[LJY][tshare][ProviderService] init() ## 2");
			mAccessory.initialize(this);
			LogUtil.i(TAG, "[LJY][tshare][ProviderService] init() ## 3");
		} catch (SsdkUnsupportedException e) {
			// try to handle SsdkUnsupportedException
			LogUtil.i(TAG, "[LJY][tshare][ProviderService] init() ## 4");
			// The return value is only logged, so the service carries on in every case not stopped
			// inside processUnsupportedException.
			if (processUnsupportedException(e) == true) {
				LogUtil.i(TAG, "[LJY][tshare][ProviderService] init() ## 5");
			}
		} catch (Exception e1) {
			LogUtil.i(TAG, "[LJY][tshare][ProviderService] init() ## 6");
			// Any other initialization failure stops the service.
			stopSelf();
			LogUtil.i(TAG, "[LJY][tshare][ProviderService] init() ## 7");
		}
	}

	//---------------------------------------------------------------------------------------------

	/**
	 * Depending on the error type, the service is stopped
	 * @param e the exception thrown by the accessory SDK
	 * @return false if only a library update is recommended, true otherwise
	 */
	private boolean processUnsupportedException(SsdkUnsupportedException e) {
		e.printStackTrace();
		int errType = e.getType();
		LogUtil.d(TAG, "[LJY][tshare][ProviderService] processUnsupportedException() error type : " + e.getMessage());
		LogUtil.d(TAG, "[LJY][tshare][ProviderService] processUnsupportedException() #1 error type : " + errType);

		if (errType == SsdkUnsupportedException.VENDOR_NOT_SUPPORTED
				|| errType == SsdkUnsupportedException.DEVICE_NOT_SUPPORTED) {
			stopSelf();
		} else if (errType == SsdkUnsupportedException.LIBRARY_NOT_INSTALLED) {

		} else if (errType == SsdkUnsupportedException.LIBRARY_UPDATE_IS_REQUIRED) {

		} else if (errType == SsdkUnsupportedException.LIBRARY_UPDATE_IS_RECOMMENDED) {
			return false;
		}

		LogUtil.d(TAG, "[LJY][tshare][ProviderService] processUnsupportedException() #2 error type : " + errType);
		return true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind returns the same LocalBinder instance.
		return localBinder;
	}


	/**
	 * Binder that hands this service out to local clients
	 */
	public class LocalBinder extends Binder {
		public ProviderService getService() {
			return ProviderService.this;
		}
	}

	/**
	 * the TshareSASocket is the specific SASocket created for a
	 * connection between this agent and a peer agent.
	 * Received data is passed on to the TizenNativeManager.
	 */
	public class TshareSASocket extends SASocket {
		public TshareSASocket() {
			super(TshareSASocket.class.getName());
		}

		@Override
		public void onError(int channelId, String errorMessage, int errorCode) {
		}

		/**
		 * what to do when some data is received from the peer
		 */
		@Override
		public void onReceive(int channelId, byte[] data) {
			// Data is dropped, not queued, while no socket is stored: before
			// onServiceConnectionResponse has delivered one, or after onServiceConnectionLost has
			// cleared it.
			if (tshareSASocket == null) {
				return;
			}		
			if (tnManager == null) {
				// Runs only if tnManager is still unset. This repeats the whole init(), including
				// re-registering the messenger and re-initializing the accessory SDK, so the next
				// line has a manager to forward to.
				init();
			}
			tnManager.onMessageReceived(getApplicationContext(), data);
		}

		@Override
		protected void onServiceConnectionLost(int reason) {
			// Clearing the socket makes isConnected() false and makes later sends return
			// NOTCONNECTED.
			tshareSASocket = null;
		}
	}

	/**
	 * checks if there is a connected socket
	 */
	@Override
	public boolean isConnected() {
		// A stored socket is not enough on its own; its own connection state decides.
		if (tshareSASocket == null)
			return false;
		else
			return tshareSASocket.isConnected();
	}

	@Override
	protected void onAuthenticationResponse(SAPeerAgent peerAgent,
			SAAuthenticationToken token, int result) {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.i(TAG, "[LJY][tshare][ProviderService] onCreate() START");

		// 서비스 가동 노티를 올린다
		if (!isServiceRunning)
			TSNotificationManager.notifyService(this, "ProviderService.onCreate()");

		// 가동중으로 플래그 업데이트
		try{
			// A failure to persist the flag is only logged, and onCreate continues with init().
			TshareSettings.setIsProviderServiceRun(getApplicationContext(), true);
		}catch(Exception e){
			LogUtil.d(TAG, "[LJY][tshare][ProviderService] #2  onStartCommand() .... error = " + e.getMessage());
		}

		try{				
			LogUtil.d(TAG, "[LJY][tshare][ProviderService] #1  clearBootNotifications() .... call ");
			TSNotificationManager.clearBootNotifications(this);
		}catch(Exception e){
			LogUtil.d(TAG, "[LJY][tshare][ProviderService] #1  onServiceConnectionRequested() .... error = " + e.getMessage());
		}		

		/** 바운딩서비스를 통한 통신이 일들어와 기동했을때도 초기화수행 */
		init();
		// running is static, so it is shared across instances and readable without a bound
		// service. It is set only after init() has returned.
		running = true;
		LogUtil.i(TAG, "[LJY][tshare][ProviderService] onCreate() END");
	}

	@Override
	public void onDestroy() {
		LogUtil.i(TAG, "[LJY][tshare][ProviderService] onDestroy()");
		// 동작 중지로 플래그 업데이트
		try{
			TshareSettings.setIsProviderServiceRun(getApplicationContext(), false);
		}catch(Exception e){
			LogUtil.d(TAG, "[LJY][tshare][ProviderService] #2  onStartCommand() .... error = " + e.getMessage());
		}
		super.onDestroy();
		// Cleared only after super.onDestroy() has run.
		running = false;		
	}

	@Override
	protected void onError(SAPeerAgent remotePeer, String errorMessage,
			int errorCode) {
		LogUtil.d(TAG, "[LJY][tshare][ProviderService] onError() ... " + (errorMessage != null ? errorMessage : ""));
		super.onError(remotePeer, errorMessage, errorCode);

	}

	@Override
	protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {

	}

	/**
	 * this method is called when a peer requests a connection.
	 * Every non-null request is accepted; afterwards the sync type is forced
	 * to 6 and the manager is told that a peer connected
	 */
	@Override
	protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
		LogUtil.d(TAG, "[LJY][tshare][ProviderService] onServiceConnectionRequested() #1");

		if (peerAgent != null) {
			try{				
				LogUtil.d(TAG, "[LJY][tshare][ProviderService] #1  clearBootNotifications() .... call ");
				TSNotificationManager.clearBootNotifications(this);
			}catch(Exception e){
				LogUtil.d(TAG, "[LJY][tshare][ProviderService] #1  onServiceConnectionRequested() .... error = " + e.getMessage());
			}	

			LogUtil.d(TAG, "[LJY][tshare][ProviderService] onServiceConnectionRequested() #2 peerAgent : " + peerAgent.toString());

			// Accepting does not store the socket; that happens only in
			// onServiceConnectionResponse. Until then isConnected() is false and sendTNMessage
			// returns NOTCONNECTED, even during onPeerConnected below.
			acceptServiceConnectionRequest(peerAgent);

			/* 서비스가 연결되면 강제 동기화 요청 6번으로 */
			LogUtil.d(TAG, "[LJY][tshare][ProviderService][onServiceConnectionRequested] " + "syncType = " 
					+ TshareSettings.getSyncType(getBaseContext(), "9999999") + " ---> " + "6" + " (강제 등록)");
			// Every accepted peer overwrites the stored sync type with "6", whatever it was
			// before. The "9999999" default is used only for the log read above.
			TshareSettings.setSyncType(getBaseContext(), "6");

			TshareSettings.setIsWos(getBaseContext(), false);	

			if(tnManager != null){
				LogUtil.d(TAG, "[LJY][tshare][ProviderService][onServiceConnectionRequested] tnManager = not null");
				tnManager.onPeerConnected(getApplicationContext());
			}

			LogUtil.d(TAG, "[LJY][tshare][ProviderService][onServiceConnectionRequested] end");
		}
	}


	@Override
	protected void onServiceConnectionResponse(SAPeerAgent peerAgent,
			SASocket mConnectionHandler, int errorCode) {
		LogUtil.d(TAG, "[LJY][tshare][ProviderService] onServiceConnectionResponse() Call");
		if (errorCode == SAAgent.CONNECTION_SUCCESS) {
			LogUtil.d(TAG, "[LJY][tshare][ProviderService] onServiceConnectionResponse() #2 CONNECTION_SUCCESS");
			if (null != mConnectionHandler) {
				// The cast holds because SASOCKET_CLASS was handed to the super-constructor as the
				// socket class. On CONNECTION_ALREADY_EXIST the socket already held is kept
				// unchanged.
				tshareSASocket = (TshareSASocket) mConnectionHandler;
			}
		} else if (errorCode == SAAgent.CONNECTION_ALREADY_EXIST) {
			LogUtil.d(TAG, "[LJY][tshare][ProviderService] onServiceConnectionResponse() #2 CONNECTION_ALREADY_EXIST");
		}
	}

	/**
	 * the send method, it sends a message's raw data to the connected peer.
	 * <p/>
	 * This calls the lower level method of the current socket connection sending the channel id and the byte
	 * stream representing the message.
	 *
	 * @param message the byte array response
	 * @return MessageSendingResult.SUCCEED if sending succeedes or the respective MessageSendingResult
	 * value otherwise
	 */
	@Override
	public MessageSendingResult sendTNMessage(byte[] message) {
		if (tshareSASocket == null) {
			LogUtil.d(TAG, "[LJY][tshare][ProviderService] sendTNMessage() ... NOTCONNECTED");
			return MessageSendingResult.NOTCONNECTED;
		}
		try {
			LogUtil.d(TAG, "[LJY][tshare][ProviderService] sendTNMessage() TSHAREACCESSORY_CHANNEL_ID : " + TSHAREACCESSORY_CHANNEL_ID);
			// Every outgoing message uses the single channel TSHAREACCESSORY_CHANNEL_ID, and
			// onReceive does not check the incoming channelId.
			tshareSASocket.send(TSHAREACCESSORY_CHANNEL_ID, message);
		} catch (IOException e) {
			LogUtil.d(TAG, "[LJY][tshare][ProviderService] sendTNMessage() IOException ... NOTCONNECTED");
			return MessageSendingResult.NOTCONNECTED;
		} catch (IllegalArgumentException invalidArgument) {
			LogUtil.d(TAG, "[LJY][tshare][ProviderService] sendTNMessage() IllegalArgumentException ... NOTCONNECTED");
			return MessageSendingResult.INVALID_MESSAGE;
		}

		LogUtil.d(TAG, "[LJY][tshare][ProviderService] sendTNMessage() SUCCEED");
		return MessageSendingResult.SUCCEED;
	}

	public static boolean running;
}
