/*
 * Links this phone over Bluetooth LE with one remote device whose phone number must match a
 * target, then exchanges typed byte messages with it. Scanning for the service UUID finds
 * candidate devices, and each one moves through a per-address state machine in deviceGattMap:
 * connect, discover services, read a characteristic, enable notifications, and write a confirm
 * request carrying this phone's number. When the remote's confirm reply carries the target number,
 * btState becomes 6 and later scan results are ignored. Outgoing messages from the broadcast_
 * methods are queued and written by a processor thread to every confirmed device. start must
 * follow init, and stop tears down scanning, the queue thread and all GATT connections in that
 * order.
 */
package com.sk.vas.tshare.sync.blte;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import com.galtanor.android.skeleton.util.LogTag;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.common.sync.blte.BTProfile;
import com.sk.vas.tshare.sync.SyncManagerCallback;
import com.sk.vas.tshare.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Deprecation warnings are suppressed because the pre-Lollipop scan path calls startLeScan and
 * stopLeScan on the adapter.
 */
@SuppressWarnings("deprecation")
public class BTManager {
	private LogTag TAG = new LogTag(BTManager.class.getName(), "BTManager", Thread.currentThread());

	/**
	 * One queued outgoing payload; content already holds the message type in byte 0 followed by
	 * the data.
	 */
	private class Message{
		byte[] content;
		Message(byte[] content){
			this.content = content;
		}
	}
	/**
	 * Per-device connection record kept in deviceGattMap under the device address and mutated in
	 * place by scan and GATT callbacks.
	 */
	private class DeviceGatt{
		String mdn;
		BluetoothGatt gatt;
		/**
		 * One of the BT_LE_ constants below; scan callbacks choose their next action from this
		 * value.
		 */
		int state;
		/**
		 * Wall-clock millis of the last state change, compared against GATT_CONNECT_WAIT to decide
		 * when a failed or closing connection may be retried.
		 */
		long jobTime;
		DeviceGatt( String mdn, BluetoothGatt gatt, int state, long jobTime){
			this.mdn = mdn;
			this.gatt = gatt;
			this.state = state;
			this.jobTime = jobTime;
		}
	}

	final private int BT_LE_GATT_DISCONNECTED = 0;
	final private int BT_LE_GATT_DISCONNECTING = 1;
	final private int BT_LE_GATT_CONNECTING = 2;
	final private int BT_LE_GATT_DISCOVER_SERVICES = 3;
	final private int BT_LE_SERVICE_REQ_UUID = 4;
	final private int BT_LE_SERVICE_UNKNOWN_UUID = 5;
	final private int BT_LE_SERVICE_REQ_CONFIRM = 6;
	final private int BT_LE_SERVICE_REQ_UUID_UNACCEPTED = 7;
	final private int BT_LE_GATT_FAIL = 8;
	final private int BT_LE_GATT_UNKNOWN_STATE = 9;
	final private int BT_LE_SERVICE_CONNECTED = 10;
	final private int BT_LE_SERVICE_NOT_MY_DEVICE = 11;

	/**
	 * 3000 ms a device must stay in a failed, unknown or disconnecting state before a scan result
	 * moves it on.
	 */
	final private int GATT_CONNECT_WAIT = 3 * 1000;
	/**
	 * Pause in ms before each queued send and before each write retry.
	 */
	final private int MESSAGE_SEND_INTERVAL = 200;

	/**
	 * Last value passed to notifyBTState, or -1 right after start; value 4 lets scan results
	 * create connections and value 6 lets requestSendMessage queue data.
	 */
	private int btState = -1;
	private BluetoothManager bluetoothManager = null;
	private Context context;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Static, so it is shared by every instance; init replaces it only with a non-null callback,
	 * and release clears it.
	 */
	private static SyncManagerCallback btManagerCallback = null;
	/**
	 * Keyed by device address; a concurrent map because scan callbacks, the threads they start and
	 * GATT callbacks all read and write it.
	 */
	private ConcurrentHashMap<String, DeviceGatt> deviceGattMap;
	private BluetoothLeScanner bluetoothLeScanner;
	/**
	 * Scan callback for the pre-Lollipop path; its logic matches processResult in getScanCallback.
	 */
	private BluetoothAdapter.LeScanCallback bluetoothAdapterLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Results are handled only while btState is 4, so once a device confirms and btState
			// becomes 6 no new connections are made.
			if (btState != BT_LE_SERVICE_REQ_UUID) {
				return;
			}
			try {
				// No entry means the device is new: connect on a separate thread and record it as
				// CONNECTING; putIfAbsent keeps an entry another thread already stored.
				DeviceGatt deviceGatt = deviceGattMap.get(device.getAddress());
				if (deviceGatt == null) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							BluetoothGatt gatt = device.connectGatt(context, false, gattCallback);
							deviceGattMap.putIfAbsent(device.getAddress(), new DeviceGatt(null, gatt, BT_LE_GATT_CONNECTING, System.currentTimeMillis()));
						}
					}).start();
				}
				else if (deviceGatt.state == BT_LE_GATT_DISCONNECTED) {
					// A cleanly disconnected device is reconnected by reusing its record and
					// setting a fresh gatt, state and time.
					new Thread(new Runnable() {
						@Override
						public void run() {
							DeviceGatt deviceGatt = deviceGattMap.get(device.getAddress());
							deviceGatt.gatt = device.connectGatt(context, false, gattCallback);
							deviceGatt.state = BT_LE_GATT_CONNECTING;
							deviceGatt.jobTime = System.currentTimeMillis();
						}
					}).start();
				}
				else if ((deviceGatt.state == BT_LE_GATT_FAIL || deviceGatt.state == BT_LE_GATT_UNKNOWN_STATE)
						&& (System.currentTimeMillis() - deviceGatt.jobTime) > GATT_CONNECT_WAIT
						) {
					// Failed or unknown for over 3000 ms: mark DISCONNECTING and close the gatt,
					// or drop the entry when there is no gatt so the next result reconnects it as
					// new. Example: a failure at t is ignored by a result at t+2000 and closed by
					// one at t+3500.
					deviceGatt.state = BT_LE_GATT_DISCONNECTING;
					deviceGatt.jobTime = System.currentTimeMillis();
					if (deviceGatt.gatt == null) {
						deviceGattMap.remove(device.getAddress());
					}
					else {
						closeBluetoothGatt(deviceGatt.gatt);
					}
				}
				else if (deviceGatt.state == BT_LE_GATT_DISCONNECTING
						&& (System.currentTimeMillis() - deviceGatt.jobTime) > GATT_CONNECT_WAIT
						) {
					// After DISCONNECTING has lasted over 3000 ms, reconnect; following the
					// example above, a result after about t+6500 reconnects.
					new Thread(new Runnable() {
						@Override
						public void run() {
							DeviceGatt deviceGatt = deviceGattMap.get(device.getAddress());
							deviceGatt.gatt = device.connectGatt(context, false, gattCallback);
							deviceGatt.state = BT_LE_GATT_CONNECTING;
							deviceGatt.jobTime = System.currentTimeMillis();
						}
					}).start();
				}
			}
			catch (Exception e) {
			}
		}
	};

	/**
	 * Drives each device from connection through service discovery and the confirm request; state
	 * changes are keyed by the device address.
	 */
	private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(gatt, characteristic);
			String message = new String(characteristic.getValue());
			// Every notification from the remote is handed to onMessageReceived, which reads its
			// first byte as the header.
			onMessageReceived(gatt, characteristic.getValue());
		}
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicRead(gatt, characteristic, status);
			// Only a successful read of the wearable-send characteristic advances the handshake;
			// any other read marks the device unaccepted.
			if (status == BluetoothGatt.GATT_SUCCESS && BTProfile.CHARACTERISTIC_WEARABLE_SEND_UUID.equals(characteristic.getUuid())) {
				// Without notifications the remote's confirm reply could not reach
				// onCharacteristicChanged, so failure here marks the device unaccepted.
				if (!gatt.setCharacteristicNotification(characteristic, true)) {
					DeviceGatt deviceGatt = deviceGattMap.get(gatt.getDevice().getAddress());
					if (deviceGatt == null) {
						return;
					}
					else {
						deviceGatt.state = BT_LE_SERVICE_REQ_UUID_UNACCEPTED;
						deviceGatt.mdn = null;
						deviceGatt.jobTime = System.currentTimeMillis();
					}
					return;
				}
				
				// The confirm request is written on its own thread; a number of N bytes gives a
				// message of N+1 bytes with 0 at index 0. Exceptions there are swallowed and leave
				// the state as REQ_CONFIRM.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// confirm request: header byte 0 followed by this phone's number
							String mdn = Util.getPhoneNumber(context);
							byte[] my_mdn = mdn.getBytes();
							byte[] message = new byte[my_mdn.length + 1];
							message[0] = 0;
							System.arraycopy(my_mdn,  0,  message,  1,  my_mdn.length);
							BluetoothGattCharacteristic mutualCharacteristic = gatt.getService(BTProfile.TSHARE_SERVICE_UUID).getCharacteristic(BTProfile.CHARACTERISTIC_HANDHELD_SEND_UUID);
							mutualCharacteristic.setValue(message);
							gatt.writeCharacteristic(mutualCharacteristic);
						}
						catch (Exception e) {
						}
					}
				}).start();
				// State moves to REQ_CONFIRM without waiting for the write; the remote's header-0
				// reply decides the outcome in onMessageReceived.
				DeviceGatt deviceGatt = deviceGattMap.get(gatt.getDevice().getAddress());
				if (deviceGatt == null) {
					return;
				} 
				else {
					deviceGatt.state = BT_LE_SERVICE_REQ_CONFIRM;
					deviceGatt.jobTime = System.currentTimeMillis();
				}
			}
			else {
				// Failed read or a different characteristic: clear any number and mark the device
				// unaccepted.
				DeviceGatt deviceGatt = deviceGattMap.get(gatt.getDevice().getAddress());
				if (deviceGatt == null) {
					return;
				}
				else {
					deviceGatt.state = BT_LE_SERVICE_REQ_UUID_UNACCEPTED;
					deviceGatt.mdn = null;
					deviceGatt.jobTime = System.currentTimeMillis();
				}
			}
		}
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			
			// A successful connect starts service discovery only for a record still CONNECTING and
			// not already holding the target number; a non-success status marks FAIL, a clean
			// disconnect marks DISCONNECTED and anything else UNKNOWN_STATE, each clearing the
			// number.
			if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
				DeviceGatt deviceGatt = deviceGattMap.get(gatt.getDevice().getAddress());
				if (deviceGatt == null) {
					return;
				}
				else if (deviceGatt.state == BT_LE_GATT_CONNECTING) {
					// Connected, start service discovery.
					if (!targetDeviceMDN.equals(deviceGatt.mdn)) {
						deviceGatt.state = BT_LE_GATT_DISCOVER_SERVICES;
						deviceGatt.jobTime = System.currentTimeMillis();
						gatt.discoverServices();
					}
				}
			}
			else if (status != BluetoothGatt.GATT_SUCCESS) {
				DeviceGatt deviceGatt =deviceGattMap.get(gatt.getDevice().getAddress());
				if (deviceGatt == null) {
					return;
				}
				else {
					deviceGatt.state = BT_LE_GATT_FAIL;
					deviceGatt.mdn = null;
					deviceGatt.jobTime = System.currentTimeMillis();
				}
			}
			else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				DeviceGatt deviceGatt = deviceGattMap.get(gatt.getDevice().getAddress());
				if (deviceGatt == null) {
					return;
				}
				else {
					deviceGatt.state = BT_LE_GATT_DISCONNECTED;
					deviceGatt.mdn = null;
					deviceGatt.jobTime = System.currentTimeMillis();
				}
			}
			else {
				DeviceGatt deviceGatt =deviceGattMap.get(gatt.getDevice().getAddress());
				if (deviceGatt == null) {
					return;
				}
				else {
					deviceGatt.state = BT_LE_GATT_UNKNOWN_STATE;
					deviceGatt.mdn = null;
					deviceGatt.jobTime = System.currentTimeMillis();
				}
			}
			
			// After any handled change, if no device holds the target number the manager drops
			// back to state 4 so scan results create connections again; this is skipped while the
			// adapter is off.
			Set<String> keys = deviceGattMap.keySet();
			DeviceGatt deviceGatt;
			for (String key : keys) {
				deviceGatt = deviceGattMap.get(key);
				if (targetDeviceMDN.equals(deviceGatt.mdn)) {
					return;
				} 
			}
			if (bluetoothAdapter.getState() != BluetoothAdapter.STATE_OFF) {
				notifyBTState(4);
			}
		}
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);
			// Updates arriving for an address that is no longer in the map are ignored.
			DeviceGatt deviceGatt = deviceGattMap.get(gatt.getDevice().getAddress());
			if (deviceGatt == null) return;
			List<BluetoothGattService> gattServices = gatt.getServices();

			for (BluetoothGattService service : gattServices) {
				if (BTProfile.TSHARE_SERVICE_UUID.equals(service.getUuid())) {
					// Reads the characteristic only when discovery was expected; the read result
					// continues in onCharacteristicRead.
					if (deviceGatt.state == BT_LE_GATT_DISCOVER_SERVICES) {
						BluetoothGattCharacteristic mutualCharacteristic = service.getCharacteristic(BTProfile.CHARACTERISTIC_WEARABLE_SEND_UUID);
						gatt.readCharacteristic(mutualCharacteristic);
						deviceGatt.state = BT_LE_SERVICE_REQ_UUID;
						deviceGatt.mdn = null;
						deviceGatt.jobTime = System.currentTimeMillis();
					}
					// Returns whenever the service is found, so UNKNOWN_UUID below is set only
					// when no service matched.
					return;
				}
			}
			deviceGatt.state = BT_LE_SERVICE_UNKNOWN_UUID;
			deviceGatt.mdn = null;
			deviceGatt.jobTime = System.currentTimeMillis();
		}
	};

	/**
	 * Number the remote must send back in its confirm reply; set by start and reused when the
	 * adapter turns back on.
	 */
	private String targetDeviceMDN;

	/**
	 * Loop flag for Processor; cleared by stopProcessor together with an interrupt.
	 */
	private boolean runnable = false;
	/**
	 * Bounded to 300 messages by startProcessor; a new queue is created on each start.
	 */
	private BlockingQueue<Message> queue;
	private Thread processorThread;


	/**
	 * Sends queued messages one at a time, pausing 200 ms before each take, so sends are spaced at
	 * least 200 ms apart.
	 */
	private class Processor implements Runnable {
		@Override 
		public void run() {
			while (runnable) {
				try {
					Thread.sleep(MESSAGE_SEND_INTERVAL);
					Message message = queue.take();
					sendMessage(message);
				} 
				catch (InterruptedException e) {
					// Interrupt from stopProcessor ends the thread whether it is sleeping or
					// blocked in take.
					return;
				}
				catch (Exception e) {
					LogUtil.printStackTrace(e);
				}
			}
		}
	}
	/**
	 * Retry counter shared by all sends, not kept per message.
	 */
	private int sendMessageRetryCount = 0;
	private int RETRY_SEND_MAX = 3;
	/**
	 * Writes one message to every device whose recorded number equals the target, each on its own
	 * thread.
	 */
	private void sendMessage(Message message) {
		Set<String> keys = deviceGattMap.keySet();
		for (String key : keys) {
			DeviceGatt deviceGatt = deviceGattMap.get(key);
			// Only devices whose confirm matched have mdn set, so unconfirmed connections never
			// receive data.
			if (targetDeviceMDN != null && deviceGatt != null && targetDeviceMDN.equals(deviceGatt.mdn)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							BluetoothGattCharacteristic mvnoCharacteristic = deviceGatt.gatt.getService(BTProfile.TSHARE_SERVICE_UUID).getCharacteristic(BTProfile.CHARACTERISTIC_HANDHELD_SEND_UUID);
							// The payload is copied into a new array before being set as the
							// characteristic value.
							byte[] content = new byte[ message.content.length];
							for (int i=0; i< content.length; i++) {
								content[i] = message.content[i];
							}
							mvnoCharacteristic.setValue(content);
							// A failed write is retried by calling sendMessage again after 200 ms
							// while the shared counter is below 3; a success, or a failure once
							// the counter reaches 3, resets it to 0.
							if (!deviceGatt.gatt.writeCharacteristic(mvnoCharacteristic) && sendMessageRetryCount < RETRY_SEND_MAX) {
								SystemClock.sleep(MESSAGE_SEND_INTERVAL);
								sendMessage(message);
								sendMessageRetryCount++;
							}
							else {
								sendMessageRetryCount = 0;
							}
						}
						catch (Exception e) {
						}
					}
				}).start();
			}
		}
	}

	private static BTManager btManager = null;
	/**
	 * Created lazily on first call; all callers then share the one instance.
	 */
	public static BTManager getInstance() {
		if (btManager == null) {
			btManager = new BTManager();
		}
		return btManager;
	}

	private BTManager() {
		
	}
	
	/**
	 * Must be called before onTshareSearchCompletedOnScreen, since start reads context for the
	 * Bluetooth service and package manager.
	 */
	public void init(Context context, SyncManagerCallback callback) {
		if (callback != null) {
			btManagerCallback = callback;
		}
		this.context = context;
	}

	/**
	 * Unregistering a receiver that was never registered throws, which is ignored here.
	 */
	public void release() {
		btManagerCallback = null;
		
		try {
			context.unregisterReceiver(btStatesReceiver);
		}
		catch (Exception e) {}
		
		stop();

		// Context is null afterwards, so init must run again before the manager is restarted.
		context = null;
	}
	
	
	
	
	/**
	 * Builds the Lollipop scan callback once and caches it, because stopScan must receive the same
	 * instance that startScan registered.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private ScanCallback getScanCallback() {
		if (scanCallback == null) {
			scanCallback = new ScanCallback() {
				private void processResult(final ScanResult result) {
					// Same state machine as onLeScan: act only while btState is 4, create or
					// reconnect depending on the record, and apply the 3000 ms wait to failed and
					// disconnecting devices.
					if (btState != BT_LE_SERVICE_REQ_UUID) {
						return;
					}
					try {
						DeviceGatt deviceGatt = deviceGattMap.get(result.getDevice().getAddress());
						if (deviceGatt == null) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									BluetoothGatt gatt = result.getDevice().connectGatt(context, false, gattCallback);
									deviceGattMap.putIfAbsent(result.getDevice().getAddress(), new DeviceGatt(null, gatt, BT_LE_GATT_CONNECTING, System.currentTimeMillis()));
								}
							}).start();
						}
						else if (deviceGatt.state == BT_LE_GATT_DISCONNECTED) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									DeviceGatt deviceGatt = deviceGattMap.get(result.getDevice().getAddress());
									deviceGatt.gatt =  result.getDevice().connectGatt(context, false, gattCallback);
									deviceGatt.state = BT_LE_GATT_CONNECTING;
									deviceGatt.jobTime = System.currentTimeMillis();
								}
							}).start();
						}
						else if ((deviceGatt.state == BT_LE_GATT_FAIL || deviceGatt.state == BT_LE_GATT_UNKNOWN_STATE)
								&& (System.currentTimeMillis() - deviceGatt.jobTime) > GATT_CONNECT_WAIT) {
							// Failed or unknown for over 3000 ms: mark DISCONNECTING, then close
							// the gatt or remove a record that has none.
							deviceGatt.state = BT_LE_GATT_DISCONNECTING;
							deviceGatt.jobTime = System.currentTimeMillis();
							if (deviceGatt.gatt == null) {
								deviceGattMap.remove(result.getDevice().getAddress());
							}
							else {
								closeBluetoothGatt(deviceGatt.gatt);
							}
						}
						else if (deviceGatt.state == BT_LE_GATT_DISCONNECTING
								&& (System.currentTimeMillis() - deviceGatt.jobTime) > GATT_CONNECT_WAIT) {
							// Reconnects once DISCONNECTING has lasted over 3000 ms.
							new Thread(new Runnable() {
								@Override
								public void run() {
									DeviceGatt deviceGatt = deviceGattMap.get(result.getDevice().getAddress());
									deviceGatt.gatt =  result.getDevice().connectGatt(context, false, gattCallback);
									deviceGatt.state = BT_LE_GATT_CONNECTING;
									deviceGatt.jobTime = System.currentTimeMillis();
								}
							}).start();
						}
					}
					catch (Exception e) {
					}
				}
				@Override
				public void onScanResult(int callbackType, ScanResult result) {
					processResult(result);
				}
				@Override
				public void onBatchScanResults(List<ScanResult> results) {
				}
				@Override
				public void onScanFailed(int errorCode) {
				}
			};
		}
		// Held as Object and cast here, so the field's own type does not name ScanCallback.
		return (ScanCallback) scanCallback;
	}
	private Object scanCallback;

	/**
	 * Disconnect and close are tried separately so a failing disconnect still lets close run; a
	 * null gatt only logs two exceptions.
	 */
	private void closeBluetoothGatt(BluetoothGatt deviceGatt) {
		try {
			deviceGatt.disconnect();
		}
		catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
		try {
			deviceGatt.close();
		}
		catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
	}

	/**
	 * Closes every recorded connection, then empties the map; does nothing before the first start
	 * has created the map.
	 */
	private void closeBluetoothGatt() {
		if (deviceGattMap == null) {
			return;
		}
		Set<String> keys = deviceGattMap.keySet();
		DeviceGatt deviceGatt;
		for (String key : keys) {
			deviceGatt = deviceGattMap.get(key);
			if (deviceGatt != null) {
				try {
					closeBluetoothGatt(deviceGatt.gatt);
				}
				catch (Exception e) {
					LogUtil.printStackTrace(e);
				}
			}
		}
		
		deviceGattMap.clear();
	}
	
	/**
	 * Skips repeated values, so the callback hears each state only when it changes.
	 */
	private void notifyBTState(int state) {
		if (btState == state) return;
		btState = state;

		if (btManagerCallback != null)  {
			btManagerCallback.notifyBTState(state);
		}
	}
	
	/**
	 * Starts a fresh queue and thread on each call; stopProcessor must run first or the old thread
	 * keeps consuming its old queue.
	 */
	private void startProcessor() {
		queue = new ArrayBlockingQueue<Message>(300);
		
		runnable = true;
		processorThread = new Thread(new Processor());
		processorThread.start();
	}
	
	/**
	 * The queue is cleared so pending messages are dropped rather than sent after a restart.
	 */
	private void stopProcessor() {
		runnable = false;
		if (processorThread != null) processorThread.interrupt();
		if (queue != null) queue.clear();
	}
	
	/**
	 * Follows adapter power: turning off tears everything down and reports 3; turning on reports 5
	 * and restarts with the saved target.
	 */
	private final BroadcastReceiver btStatesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (bluetoothAdapter == null) return;
			if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
					stop();
					notifyBTState(3);
				}
				else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
					notifyBTState(5);
					// start resets btState to -1, so the following notifyBTState(4) is reported
					// even though 5 was sent just before.
					start(targetDeviceMDN);
				}
			}
		}
	};

	/**
	 * Scans only for devices advertising the service; Lollipop and later use a filter with
	 * balanced power, older systems the deprecated UUID filter.
	 */
	private void startScan() {
		if (bluetoothLeScanner != null && Util.hasLollipop()) {
			ScanFilter scanFilter = new ScanFilter.Builder().setServiceUuid(BTProfile.TSHARE_SERVICE_PUUID).build();
			List<ScanFilter> scanFilters = new ArrayList<ScanFilter>();
			scanFilters.add(scanFilter);
			ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();
			bluetoothLeScanner.startScan(scanFilters, scanSettings, getScanCallback());
		}
		else { // Deprecated scan method
			UUID[] uuids = new UUID[1];
			uuids[0] = BTProfile.TSHARE_SERVICE_UUID;
			bluetoothAdapter.startLeScan(uuids, bluetoothAdapterLeScanCallback);
		}
	}

	/**
	 * Both scan types are stopped and their errors ignored, since only one of them may be running.
	 */
	private void stopScan() {
		try {
			bluetoothAdapter.stopLeScan(bluetoothAdapterLeScanCallback);
		}  
		catch (Exception e) {
		}
		if (Util.hasLollipop()) {
			try {
				bluetoothLeScanner.stopScan(getScanCallback());
			}
			catch (Exception e) {}
		}
	}

	/**
	 * Restarts the link for a new remote number; unregistering first keeps the state receiver from
	 * being registered twice.
	 */
	public void onTshareSearchCompletedOnScreen(String hhMdn) {
		stop();
		try {
			context.unregisterReceiver(btStatesReceiver);
		}
		catch (Exception e) {}
		context.registerReceiver(btStatesReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		start(hhMdn);
	}


	/**
	 * A null number returns at once and leaves all state unchanged.
	 */
	private void start(String remoteMDN) {
		if (remoteMDN == null) {
			return;
		}
		targetDeviceMDN = remoteMDN;
		
		// Reset so notifyBTState below is not suppressed when the previous state had the same
		// value.
		btState = -1;
		bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (Util.hasLollipop() && bluetoothAdapter != null) {
			bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
		}
		// Without the BLE feature report 0; with BLE but no adapter or with Bluetooth off report
		// 2. In both cases no scan starts.
		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled() ||!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				notifyBTState(2);
			}
			else {
				notifyBTState(0);
			}
			return;
		}
		else {
			notifyBTState(4);
		}

		// A new map on each start, so records from an earlier session never carry over.
		deviceGattMap = new ConcurrentHashMap<String, DeviceGatt>();
		startProcessor();
		startScan();
	}

	/**
	 * Scanning stops first, then sending, then all connections close and the map is cleared.
	 */
	private void stop() {
		stopScan();
		stopProcessor();
		closeBluetoothGatt();
	}

	/**
	 * Sends the state as type 1 when needUI is true, else type 2; hh_mdn is only logged.
	 */
	public void broadcast_TshareState(String hh_mdn, long state, boolean needUI, boolean isCallFwModeDual) {
		try {
			LogUtil.d(TAG, "[XYZ][BTManager] broadcast_TshareState() #2 hh_mdn : " + (hh_mdn == null ? "null" : hh_mdn) + ", isHandheldOn : " + needUI + ", isCallFwModeDual : " + isCallFwModeDual);
			byte[] ledBuffer = BTProfile.long2Bytes(state);
			requestSendMessage(needUI ? (byte) 1 : (byte) 2, ledBuffer);
		}
		catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
	}

	/**
	 * Same encoding as broadcast_TshareState, but the type depends on isCallFwModeDual: 1 when
	 * true, else 2.
	 */
	public void broadcast_CForkState(String hh_mdn, long state, boolean isCallFwModeDual) {
		try {
			LogUtil.d(TAG, "[XYZ][BTManager] broadcast_CForkState() #2 hh_mdn : " + (hh_mdn == null ? "null" : hh_mdn) + ", isCallFwModeDual : " + isCallFwModeDual);
			byte[] ledBuffer = BTProfile.long2Bytes(state);
			requestSendMessage(isCallFwModeDual ? (byte) 1 : (byte) 2, ledBuffer);
		}
		catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
	}

	/**
	 * Sends statsUsed as type 3 when needUI is true, else type 4.
	 */
	public void broadcast_CForkUpdate( String hh_mdn, long diffValue, long statsUsed, boolean needUI) {
		LogUtil.d(TAG, "[XYZ][BTManager] broadcast_CForkUpdate() #2 hh_mdn : " + (hh_mdn == null ? "null" : hh_mdn) + ", isHandheldOn : " + needUI);
		try {
			byte[] stcUsedBuffer = BTProfile.long2Bytes(statsUsed);
			requestSendMessage(needUI ? (byte) 3 : (byte) 4, stcUsedBuffer);
		}
		catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
	}

	/**
	 * Uses the same types and payload as broadcast_CForkUpdate.
	 */
	public void broadcast_TshareUpdate( String hh_mdn, long diffValue, long statsUsed, boolean needUI) {
		LogUtil.d(TAG, "[XYZ][BTManager] broadcast_TshareUpdate() #2 hh_mdn : " + (hh_mdn == null ? "null" : hh_mdn) + ", isHandheldOn : " + needUI);
		try {
			byte[] stcUsedBuffer = BTProfile.long2Bytes(statsUsed);
			requestSendMessage(needUI ? (byte) 3 : (byte) 4, stcUsedBuffer);
		}
		catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
	}
	/**
	 * Sends the token as a header of type 5, then chunks. Example: three chunks give type 5, type
	 * 6 with index 0, type 6 with index 1, and type 7 carrying the last chunk.
	 */
	public void broadcast_FCMToken(String hh_mdn, String fcm_token) {
		byte[] fcmToken = fcm_token.getBytes();
		List<byte[]> list = BTProfile.splitByteArray(fcmToken);
		LogUtil.d(TAG, "[XYZ][BTManager] broadcast_CForkState() #2 hh_mdn : " + (hh_mdn == null ? "null" : hh_mdn) + ", fcm_token length : " + fcm_token.length());
		byte[] size = new byte[2];
		// The byte cast keeps only the low 8 bits, so a length of 300 is sent as 44.
		size[0] = (byte) fcmToken.length;
		size[1] = (byte) list.size();
		requestSendMessage((byte) 5, size);
		// Every chunk except the last goes into a fixed 19-byte buffer after a one-byte index, so
		// each must be at most 18 bytes long.
		for (int i = 0; i < list.size() - 1; i++ ) {
			byte[] chunk = list.get(i);
			byte[] content = new byte[19];
			content[0] = (byte)i;
			System.arraycopy(chunk, 0, content, 1, chunk.length);
			requestSendMessage((byte) 6, content);
		}
		// The final chunk is sent as is, with no index byte.
		byte[] last = list.get(list.size()-1);
		requestSendMessage((byte) 7, last);
	}


	/**
	 * Splits a notification into a header byte and payload; header 0 settles the handshake, while
	 * headers 1 to 4 are passed on only from a device already CONNECTED.
	 */
	private void onMessageReceived(BluetoothGatt bluetoothGatt, byte[] content) {
		if (bluetoothGatt == null || bluetoothGatt.getDevice() == null || bluetoothGatt.getDevice().getAddress() == null) {
			return;
		}
		if (content == null) return;

		// first byte is the message header, the rest is the payload
		byte header = content[0];
		byte[] passed = null;
		// A one-byte message leaves an empty payload.
		try {
			passed = new byte[content.length - 1];
			System.arraycopy(content,  1,  passed,  0,  content.length - 1);
		}
		catch (Exception e) {
			LogUtil.printStackTrace(e);
		}

		// Header 0 is the remote's confirm reply; its payload is read as a phone number and
		// compared with the target.
		if (header == 0) {
			LogUtil.d(TAG, "[XYZ][BTManager] onMessageReceived() HEADER_CONFIRM_RES ");
			DeviceGatt deviceGatt = deviceGattMap.get(bluetoothGatt.getDevice().getAddress());
			if (deviceGatt == null) {
				return;
			}
			else {
				String remoteMdn = new String(passed);
				if (targetDeviceMDN != null && targetDeviceMDN.equals(remoteMdn)) {
					deviceGatt.state = BT_LE_SERVICE_CONNECTED;
					deviceGatt.mdn = remoteMdn;
					deviceGatt.jobTime = System.currentTimeMillis();
					
					// A match records the number, sets btState to 6, which enables
					// requestSendMessage and stops scan handling, and tells the callback the link
					// is confirmed.
					notifyBTState(6);
					if (btManagerCallback != null) {
						btManagerCallback.onMutualConfirmed();
					}

				}
				else {
					deviceGatt.state = BT_LE_SERVICE_NOT_MY_DEVICE;
					deviceGatt.mdn = null;
					deviceGatt.jobTime = System.currentTimeMillis();
				}
				return;
			}
		}
		else {
			DeviceGatt deviceGatt = deviceGattMap.get(bluetoothGatt.getDevice().getAddress());
			// Data is ignored from devices that have not confirmed the target number.
			if (deviceGatt != null && deviceGatt.state == BT_LE_SERVICE_CONNECTED) {
				long longValue = 0;
				// Headers 1 and 2 call onReceive_TshareState with true or false; headers 3 and 4
				// call onReceive_TshareUpdate stamped with the current time. Decoding or callback
				// errors are swallowed.
				if (header == 1) {
					LogUtil.d(TAG, "[XYZ][BTManager] onMessageReceived() HEADER_CALL_STATE_HH ");
					try {
						longValue = BTProfile.bytes2Long(passed);
						btManagerCallback.onReceive_TshareState(targetDeviceMDN, longValue, true, false);
					}
					catch (Exception e) {
					}
				}
				else if (header == 2) {
					LogUtil.d(TAG, "[XYZ][BTManager] onMessageReceived() HEADER_CALL_STATE_W ");
					try {
						longValue = BTProfile.bytes2Long(passed);
						btManagerCallback.onReceive_TshareState(targetDeviceMDN, longValue, false, false);
					}
					catch (Exception e) {
					}
				}
				else if (header == 3) {
					LogUtil.d(TAG, "[XYZ][BTManager] onMessageReceived() HEADER_CALL_FORWARDED_HH ");
					try {
						longValue = BTProfile.bytes2Long(passed);
						btManagerCallback.onReceive_TshareUpdate(targetDeviceMDN, System.currentTimeMillis(), longValue, true, false);
					}
					catch (Exception e) {
					}
				}
				else if (header == 4) {
					LogUtil.d(TAG, "[XYZ][BTManager] onMessageReceived() HEADER_CALL_FORWARDED_W ");
					try {
						longValue = BTProfile.bytes2Long(passed);
						btManagerCallback.onReceive_TshareUpdate(targetDeviceMDN, System.currentTimeMillis(), longValue, false, false);
					}
					catch (Exception e) {
					}
				}
			}
		}
	}


	/**
	 * Messages are dropped unless btState is 6, meaning a device has confirmed.
	 */
	private void requestSendMessage(byte messageType, byte[] messageCotent) {
		if (btState != 6) {
			LogUtil.d(TAG, "[XYZ][BTManager][requestSendMessage][btManager] BT 미연결");
			return;
		}
		else {
			LogUtil.d(TAG, "[XYZ][BTManager][requestSendMessage][btManager] Send");
		}

		// Builds [type, payload...]; with a null payload the message is the type byte alone. A
		// 4-byte payload of type 3 becomes 5 bytes starting with 3.
		byte[] content = new byte[1];
		content[0] = messageType;
		if (messageCotent != null) {
			content = new byte[1 + messageCotent.length];
			content[0] = messageType;
			System.arraycopy(messageCotent,  0,  content,  1,  messageCotent.length);
		}
		try {
			// put blocks the caller while 300 messages are already waiting.
			queue.put(new Message(content));
		}
		catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
	}
}
