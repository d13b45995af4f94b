package com.sk.vas.tshare.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import com.galtanor.android.skeleton.os.GaltanorHandler;
import com.galtanor.android.skeleton.os.GaltanorHandlerConnection;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.TshareBaseActivity;
import com.sk.vas.tshare.ui.dialog.TSDialogFragment;
import com.sk.vas.tshare.util.LogUtil;
import com.sk.vas.tshare.util.PermissionUtils;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Activity that can cycle Bluetooth off and on to re-link a paired watch, and runs a 120-second
 * countdown that ends in terminate(). The timer and its task are static, so they are shared by
 * every instance of this activity.
 */
public class TshareMainActivity extends TshareBaseActivity implements GaltanorHandlerConnection {
    private static Timer logoutTimer;
    private static LogoutTimerTask logoutTimerTask;
    private GaltanorHandler logoutTimerHandler;
    private AtomicInteger logoutTimerSecond;
    private TextView tv_timer;
    private int WatchLinkedConnectionCount = 0;

    /**
     * Re-links the watch by turning Bluetooth off and back on when at least one bonded device
     * exists. isAuto set to true suppresses toasts, the dialog close and the recheck, so an
     * automatic run stays silent. All waits are posted to the main looper, and the method returns
     * before any of them runs.
     */
    private void WatchLinkedConnection(final Context context, final boolean isAuto){
        // Counts every call, including ones that return early; it is only used in the log line.
        WatchLinkedConnectionCount++;
        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 워치 연결 시작 isAuto: " + isAuto + ", 연결 체크 "+WatchLinkedConnectionCount+"번째");
        try {
            BluetoothManager bm = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            final BluetoothAdapter bluetoothAdapter = bm.getAdapter();
            // A device without Bluetooth hardware has no adapter; nothing further can be done.
            if (bluetoothAdapter == null) {
                LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 블루투스를 사용할 수 없습니다 ");
                return;
            }
            int intPermission = ActivityCompat.checkSelfPermission(TshareMainActivity.this, Manifest.permission.BLUETOOTH_CONNECT);
            // BLUETOOTH_CONNECT is needed for getBondedDevices, disable and enable. When the
            // permission is missing and the helper returns no pending permissions (null or empty),
            // execution falls through and still tries the calls; any SecurityException lands in
            // the outer catch.
            if (intPermission != PackageManager.PERMISSION_GRANTED) {
                LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 블루투스 권한 없음 ");
                List<String> list = PermissionUtils.checkRequiredPermission(context);
                if (list != null) {
                    LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 요청권한 " + list.size() + "개");
                    if (list.size() > 0) {
                        requestPermissions(list);
                        return;
                    }
                }
            }
            // Counts bonded (paired) devices, not devices currently connected. Null entries are
            // skipped, so an empty or null set leaves the count at 0.
            int conCnt = 0;
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            if (pairedDevices != null) {
                for (BluetoothDevice device : pairedDevices) {
                    if(device != null){
                        String deviceName = device.getName();
                        String deviceHardwareAddress = device.getAddress(); // MAC address
                        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() Device name: " + deviceName + " Device address: " + deviceHardwareAddress);
                        int deviceBondState= device.getBondState();
                        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() Device BondState: " + deviceBondState);
                        int deviceType= device.getType();
                        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() Device Type: " + deviceType);
                        conCnt++;
                    }
                }
            }

            LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 블루투스 연결기기 : " + conCnt + "개");
            // With no paired device a toggle cannot help, so the manual path closes the auth
            // dialog, reports failure and rechecks, while the automatic path just stops.
            if(conCnt < 1){
                LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 블루투스 연결기기 없음");
                //연결기기가 없는 경우 종료
                if (!isAuto) {
                    TSDialogFragment.close(getSupportFragmentManager(), "dialog_watch_auth_info");
                    Util.newToastShort(context, context.getString(R.string.toast_BT_RECONNET_FAIL));
                    recheckWatchLinkedConnection();
                }
                return;
            }else{
                //연결기기가 하나이상 있는 경우 연결하기위해 블루투스 끄고 확인
                if (bluetoothAdapter.isEnabled()) {
                    // Permission is checked again before the disruptive disable, because the first
                    // check may have fallen through without a grant.
                    int intPermission2 = ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
                    if (intPermission2 != PackageManager.PERMISSION_GRANTED) {
                        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 퍼미션 없음 #1 ");
                        List<String> list = PermissionUtils.checkRequiredPermission(context);
                        if (list != null) {
                            if (list.size() > 0) {
                                requestPermissions(list);
                                return;
                            }
                        }
                    }

                    LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() @@@@@@@@@@@@@@@@@@@@@@@@");
                    LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 불루투스 OFF 시작");
                    // The return value is ignored. The next step polls isEnabled after 2000 ms to
                    // learn whether the off state was actually reached.
                    bluetoothAdapter.disable();
                    LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 불루투스 연결 하기 대기 2초");
                    LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() @@@@@@@@@@@@@@@@@@@@@@@@");

                    if (!isAuto) {
                        Util.newToastShort(context, context.getString(R.string.toast_BT_RECONNET));
                    }

                    // Sequence on the main thread: wait 2000 ms after disable, then 100 ms or 3000
                    // ms, then enable, then check after 1000 ms, then possibly retry and check
                    // again after 2000 ms. The worst case before the final result is 2000 + 3000 +
                    // 1000 + 2000 = 8000 ms. The runnables capture the activity, so they still run
                    // if it is finished in the meantime.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            long delay;
                            // If the adapter still reports on after disable, the step waits 3000
                            // ms instead of 100 ms before re-enabling. The permission call here
                            // only refreshes state; its result is discarded.
                            if (bluetoothAdapter.isEnabled()) {
                                LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 이전에 블루투스 OFF 했는데 지금도 ON 상태이면 3초 더 대기");
                                PermissionUtils.checkRequiredPermission(context);
                                delay = 3000;
                            } else {
                                LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 블루투스 OFF 상태");
                                delay = 100;
                            }

                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The permission may have been revoked during the waits; when
                                    // it must be requested, the re-enable is skipped and Bluetooth
                                    // stays off.
                                    int intPermission2 = ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
                                    if (intPermission2 != PackageManager.PERMISSION_GRANTED) {
                                        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 퍼미션 없음 #2");
                                        List<String> list = PermissionUtils.checkRequiredPermission(context);
                                        if (list != null) {
                                            if (list.size() > 0) {
                                                requestPermissions(list);
                                                return;
                                            }
                                        }
                                    }

                                    try {
                                        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() @@@@@@@@@@@@@@@@@@@@@@@@");
                                        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 불루투스 ON 시작");
                                        bluetoothAdapter.enable();
                                        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 불루투스 ON 대기 2초");
                                        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() @@@@@@@@@@@@@@@@@@@@@@@@");

                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Success is judged only by the adapter being
                                                // enabled, not by the watch actually reconnecting.
                                                if (bluetoothAdapter.isEnabled()) {
                                                    LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 불루투스 ON 완료");

                                                    long onPeerConnectedTime = TshareSettings.getOnPeerConnectedTime(context);
                                                    // peerCheck is true when the last peer-connected
                                                    // time is within the past 10 000 ms, for example
                                                    // when it is now minus 4000 ms. It is only logged.
                                                    boolean peerCheck = (onPeerConnectedTime > System.currentTimeMillis() - (10 * 1000)) ?  true : false;
                                                    LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() " + "창닫기 : " + isAuto);
                                                    LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() " + "연동확인 : " + peerCheck);
                                                    // This success toast is shown even when isAuto is
                                                    // true, unlike the failure toasts.
                                                    Util.newToastShort(context, context.getString(R.string.toast_BT_RECONNET_SUCCESS));
                                                    LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... " + context.getString(R.string.toast_BT_RECONNET_SUCCESS));
                                                    if (!isAuto) {
                                                        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() " + "창닫기 호출 ");
                                                        TSDialogFragment.close(getSupportFragmentManager(), "dialog_watch_auth_info");
                                                    }
                                                } else {
                                                    // The first enable did not take effect within 1 s,
                                                    // so it is tried once more, but only when the
                                                    // permission is granted.
                                                    LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... BT ON 했는데 ... BT OFF 상태");
                                                    int intPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT);

                                                    if (intPermission != PackageManager.PERMISSION_GRANTED) {
                                                        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... BT ON 권한 없음 ");
                                                    } else {
                                                        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 다시 BT ON 실행");
                                                        bluetoothAdapter.enable();
                                                    }

                                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (bluetoothAdapter.isEnabled()) {
                                                                LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 불루투스 ON 완료");
                                                                Util.newToastShort(context, context.getString(R.string.toast_BT_RECONNET_SUCCESS));
                                                                LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... " + context.getString(R.string.toast_BT_RECONNET_SUCCESS));
                                                                if (!isAuto) {
                                                                    TSDialogFragment.close(getSupportFragmentManager(), "dialog_watch_auth_info");
                                                                }
                                                            } else {
                                                                // The manual path retries enable after reporting
                                                                // failure and starting the recheck; the automatic
                                                                // path only logs, so Bluetooth may stay off.
                                                                if (!isAuto) {
                                                                    Util.newToastShort(context, context.getString(R.string.toast_BT_RECONNET_FAIL));
                                                                    recheckWatchLinkedConnection();

                                                                    int intPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT);

                                                                    if (intPermission != PackageManager.PERMISSION_GRANTED) {
                                                                        return;
                                                                    }

                                                                    bluetoothAdapter.enable();
                                                                }
                                                                LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... " + context.getString(R.string.toast_BT_RECONNET_FAIL));
                                                            }
                                                        }
                                                    }, 2000);

                                                }
                                            }
                                        }, 1000);

                                    } catch (Exception e) {
                                        // Reached when enable throws; the manual path reports
                                        // failure, closes the dialog and rechecks.
                                        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... BT 재연결 중 오류 e3 : " + e.getMessage());
                                        if (!isAuto) {
                                            Util.newToastShort(context, context.getString(R.string.toast_BT_RECONNET_FAIL));
                                        }
                                        if (!isAuto) {
                                            //자동 버튼이 아닌 경우만 창닫기
                                            TSDialogFragment.close(getSupportFragmentManager(), "dialog_watch_auth_info");
                                            recheckWatchLinkedConnection();
                                        }
                                    }
                                }
                            }, delay);
                        }
                    },  2000);
                }else{
                    //블루투스 OFF 상태의 경우 3초 후 ON 여부 확인
                    LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 불루투스 OFF 상태 -> 불루투스 ON");
                    try{
                        // The result is discarded; this call has no effect on the adapter.
                        bluetoothAdapter.isEnabled();

                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (bluetoothAdapter.isEnabled()) {
                                    LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... 불루투스 ON 완료");
                                    Util.newToastShort(context, context.getString(R.string.toast_BT_RECONNET_SUCCESS));
                                    LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... " + context.getString(R.string.toast_BT_RECONNET_SUCCESS));
                                    if (!isAuto) {
                                        TSDialogFragment.close(getSupportFragmentManager(), "dialog_watch_auth_info");
                                    }
                                } else {
                                    if (!isAuto) { //자동 버튼이 아닌 경우만 토스트 메시지를 띄움
                                        Util.newToastShort(context, context.getString(R.string.toast_BT_RECONNET_FAIL));
                                        recheckWatchLinkedConnection();
                                    }
                                    LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... " + context.getString(R.string.toast_BT_RECONNET_FAIL));
                                }
                            }
                        },3000);
                    } catch (Exception e){
                        LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... BT 재연결 중 오류 e3 : " + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            // Any failure before the delayed steps, such as a SecurityException, ends here; only
            // the manual path notifies the user and rechecks.
            LogUtil.d(TAG, "[XYZ][ActivityTshareMain] WatchLinkedConnection() ... BT 재연결 중 오류 : " + e.getMessage());
            if (!isAuto) {
                Util.toastShort(context, context.getString(R.string.toast_BT_RECONNET_FAIL));
                recheckWatchLinkedConnection();
            }

        }
    }

    /**
     * Restarts the 120-second countdown. The reset runs on the calling thread before the new timer
     * is created on the UI thread.
     */
    private void refreshCallFwState() {
        resetLogoutTimer();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new counter replaces the old one, so a task still running from an earlier
                // timer would not share its count.
                logoutTimerSecond = new AtomicInteger(120);
                logoutTimer = new Timer();
                logoutTimerTask = new LogoutTimerTask();
                // The first tick comes 1 s after start and then every second, so the values are
                // 119, 118 ... 0, then -1 at about 121 s.
                logoutTimer.scheduleAtFixedRate(logoutTimerTask, 1000, 1000);
                logoutTimerHandler = new GaltanorHandler(TshareMainActivity.this);
                // Sends the starting value of 120 so the display updates before the first tick.
                logoutTimerHandler.sendEmptyMessage(120);
                // The view is looked up only once and reused on later restarts.
                if (tv_timer == null) {
                    tv_timer = (TextView) findViewById(R.id.tv_timer);
                }
            }
        });
    }

    /**
     * Runs on the Timer's background thread. It only decrements the counter and forwards the value
     * through the handler, so UI work stays off this thread.
     */
    private class LogoutTimerTask extends TimerTask {
        @Override
        public void run() {
            int currentTimer = logoutTimerSecond.decrementAndGet();
            // Once the count drops below zero, terminate() is called on every later tick as well,
            // because this task does not cancel the timer itself.
            if (currentTimer < 0) {
                terminate();
            }
            // Negative values are still sent, so the handler receives -1, -2 and so on after
            // expiry.
            logoutTimerHandler.sendEmptyMessage(currentTimer);
        }
    }
}
