/*
 * Turns sync events into changes on the main activity. Incoming state events are dropped unless
 * their MDN matches activity.W_mdn, and the State variants also drop events older than the stored
 * check time. Accepted events set activity.tshareStat; the Tshare variants also set isCfork and
 * save it to settings. Each accepted event then calls activity.invalidate() to redraw, and the
 * Update variants call startSettingWait and getJobDuration first. On mutual confirmation or peer
 * proximity the current status is broadcast through activity.syncManager. Auth and GM-removal
 * events open or close dialogs whose listeners hold this callback to reach the activity.
 */
package com.sk.vas.tshare.ui;

import android.text.TextUtils;

import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.common.TshareJoinStatus;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_C_TOKEN_REQ;
import com.sk.vas.tshare.net.Network;
import com.sk.vas.tshare.net.NetworkExcuter;
import com.sk.vas.tshare.sync.SyncManagerCallback;
import com.sk.vas.tshare.ui.dialog.TSDialogFragment;
import com.sk.vas.tshare.util.LogUtil;

/**
 * @class class TshareMainSyncCallback
 * @brief 동기화 콜백 
 */
class TshareMainSyncCallback extends SyncManagerCallback {
	
	// MainActivity instance
	final TshareMainActivity activity ;

	TshareMainSyncCallback(TshareMainActivity activity) {
		this.activity = activity ;
	}

	/**
	 * @brief 인증 상태 수신
	 */
	@Override
	public void onReceive_AuthState(boolean authed) {
		if (authed == false) {
			// Only a false state opens the alert. Its confirm listener closes this same tag and
			// moves to ActivityIntro.
			TSDialogFragment.showDialog(activity, activity.getSupportFragmentManager(), "alert_msg_need_auth", activity.getString(R.string.alert_msg_need_auth), false, null, activity.getString(R.string.dialog_btn_confirm), new AuthAlertClickListener(this), null, null, false);
		}
	}

	/**
	 * @brief 인증 상태 수신
	 */
	@Override
	public void onResponse_AuthState(boolean authed) {
		// 인증 성공한 경우
		if (authed == true) {
			LogUtil.d(activity.TAG, "[DEV][ActivityTshareMain][SyncManagerCallback][onResponse_AuthState] ######## syncManagerCallback ####### authed = " + authed);

		// 인증이 필요한 경우
		} else {
			// A fresh random key is made for each token request and sent with the MDN in
			// IFS_TS_COMMON_C_TOKEN_REQ.
			String rkey = Util.createStringRandomKey() ;

            Network n = new Network(activity.getApplicationContext(),
                                                new IFS_TS_COMMON_C_TOKEN_REQ(activity.getApplicationContext(), new TokenResponseListener(this), new ErrorDetailListener(this), activity.W_mdn, rkey), true) ;

			// The request is queued on NetworkExcuter rather than run here. The reply goes to
			// TokenResponseListener, and server or SSL errors go to ErrorDetailListener, whose
			// handlers take no action.
			NetworkExcuter.put(n);
		}
	}
	
	/**
	 * @brief   눌방수신상태 
	 */
	@Override
	public void onReceive_TshareState(String w_mdn, long check_time, boolean isHandheldOn, boolean _isCfork) {
		long DB_CheckTimeTshare = TshareSettings.getCheckTimeTshare(activity.getApplicationContext()) ;
		LogUtil.d(activity.TAG, "[DEV][ActivityTshareMain][SyncManagerCallback][onReceive_TshareState] w_mdn=" + w_mdn + ", check_time=" + check_time + ", isHandheldOn=" + isHandheldOn + ", _isCfork=" + _isCfork);
		
		// Stale check: with a stored check time of 200, an event stamped 150 returns here, while
		// one stamped 200 or later goes on.
		if (DB_CheckTimeTshare > check_time) return;
		// An empty MDN, or one that differs from activity.W_mdn, is ignored.
		if (TextUtils.isEmpty(w_mdn) || !w_mdn.equals(activity.W_mdn)) return;
		
		activity.isCfork = _isCfork;
		// C-fork takes priority: _isCfork true gives JOIN_CFORK_ON even when isHandheldOn is also
		// true. Only otherwise does the handheld flag choose ON or OFF.
		if (activity.isCfork)		 	 activity.tshareStat = TshareJoinStatus.JOIN_CFORK_ON;
		else	if(isHandheldOn) 		 activity.tshareStat = TshareJoinStatus.JOIN_TSHARE_ON;
		else				 		     activity.tshareStat = TshareJoinStatus.JOIN_TSHARE_OFF;
		
		// Settings keep the same isCfork value as the activity field.
		TshareSettings.setIsCfork(activity.getApplicationContext(), activity.isCfork);
		
		LogUtil.d(activity.TAG, "[DEV][ActivityTshareMain][SyncManagerCallback][onReceive_TshareState] tshareStat=" + activity.tshareStat + ", isCfork=" + activity.isCfork);
		
        activity.invalidate() ;

	}

	/**
	 * @brief    눌방동작상태(연탈)수신 
	 */
	@Override
	public void onReceive_TshareUpdate(String w_mdn, long check_time, long intervalSec, boolean isHandheldOn, boolean _isCfork) {
		long DB_CheckTimeTshare = TshareSettings.getCheckTimeTshare(activity.getApplicationContext());
		LogUtil.d(activity.TAG, "[DEV][ActivityTshareMain][SyncManagerCallback][onReceive_TshareUpdate] w_mdn=" + w_mdn + ", check_time=" + check_time + ", isHandheldOn=" + isHandheldOn + ", _isCfork=" + _isCfork);

		// Unlike onReceive_TshareState, this event has no check time comparison; only the MDN
		// filter applies.
		if (TextUtils.isEmpty(w_mdn) || !w_mdn.equals(activity.W_mdn)) return;
		
		activity.isCfork = _isCfork;
		if (activity.isCfork)		 	 activity.tshareStat = TshareJoinStatus.JOIN_CFORK_ON;
		else if(isHandheldOn) 		     activity.tshareStat = TshareJoinStatus.JOIN_TSHARE_ON;
		else			 		         activity.tshareStat = TshareJoinStatus.JOIN_TSHARE_OFF;

		TshareSettings.setIsCfork(activity.getApplicationContext(), activity.isCfork);
		LogUtil.i(activity.TAG, "[DEV][ActivityTshareMain][SyncManagerCallback][onReceive_TshareUpdate] tshareStat=" + activity.tshareStat);
		
		activity.startSettingWait();

        // A non-positive interval is replaced by 30 * 1000 before it goes to getJobDuration. For
        // example, 0 or -5 becomes 30000, while 10 passes unchanged.
        if (intervalSec <= 0) intervalSec = 30 * 1000 ;

		activity.getJobDuration(intervalSec) ;
		activity.invalidate() ;

	}
	
	/**
	 * @brief   언탈 수신상태 
	 */
	@Override
	public void onReceive_CForkState(String w_mdn, long check_time, boolean isCForkOn) {
		// C-fork events use their own stored check time, separate from the T-share one, for the
		// same stale check.
		long DB_CheckTimeTshare = TshareSettings.getCheckTimeCFork(activity.getApplicationContext()) ;
		
		if (DB_CheckTimeTshare > check_time) return;
		if (TextUtils.isEmpty(w_mdn) || !w_mdn.equals(activity.W_mdn)) return;
		
		LogUtil.i(activity.TAG, "[DEV][ActivityTshareMain][SyncManagerCallback][onReceive_CForkState] isCForkOn=" + isCForkOn);
		
		// Only an "on" report changes the status. If isCForkOn is false, tshareStat stays as it
		// was, yet the view is still redrawn.
		if (isCForkOn) activity.tshareStat = TshareJoinStatus.JOIN_CFORK_ON;
	    activity.invalidate() ;
	}

	/**
	 * @brief    언탈 동작 상태(연탈)수신 
	 */
	@Override
	public void onReceive_CForkUpdate(String w_mdn, long check_time, long intervalSec, boolean isCForkOn) {
		// As in onReceive_TshareUpdate, there is no check time test, and isCfork and settings are
		// not touched here.
		if (TextUtils.isEmpty(w_mdn) || !w_mdn.equals(activity.W_mdn)) return;

		LogUtil.i(activity.TAG, "[DEV][ActivityTshareMain][SyncManagerCallback][onReceive_CForkUpdate] isCForkOn=" + isCForkOn );
		if (isCForkOn) 					activity.tshareStat = TshareJoinStatus.JOIN_CFORK_ON;

		activity.startSettingWait();

		if (intervalSec <= 0) intervalSec = 30 * 1000 ;

		activity.getJobDuration(intervalSec) ;
		activity.invalidate();
	}
	
	/**
	 * @brief 상호 확인 시 눌방/언탈 상태 전송
	 */
	@Override
	public void onMutualConfirmed() {
		// All three C-fork states count as C-fork, so isCfork is derived from the status
		// before it is broadcast.
		if(activity.tshareStat == TshareJoinStatus.JOIN_CFORK || activity.tshareStat == TshareJoinStatus.JOIN_CFORK_ON || activity.tshareStat == TshareJoinStatus.JOIN_CFORK_OFF)
			activity.isCfork = true;
		else
			activity.isCfork = false;
		
		// Saved before broadcasting, so settings match the value that is sent.
		TshareSettings.setIsCfork(activity.getApplicationContext(), activity.isCfork);
		
		// The handheld flag sent is true only for JOIN_TSHARE_ON. Any C-fork status sends false,
		// with isCfork true.
		activity.syncManager.broadcast_TshareState(TshareSettings.getCheckTimeTshare(activity.getApplicationContext()), activity.tshareStat == TshareJoinStatus.JOIN_TSHARE_ON, activity.isCfork);
	    activity.syncManager.broadcast_FCMToken() ;
	} 
	
	/**
	 * @brief   상대 기기 근접 시 눌방/언탈 상태 전송
	 */	
	@Override
	public void onPeerNearby() { // received from handheld, give status of handheld! 
		LogUtil.d(activity.TAG, "[DEV][ActivityTshareMain][SyncManagerCallback][onPeerNearby] ######## syncManagerCallback ####### (tshareStat == TshareJoinStatus.JOIN_TSHARE_ON) = " + (activity.tshareStat == TshareJoinStatus.JOIN_TSHARE_ON));

		// The same three C-fork statuses as in onMutualConfirmed choose the broadcast: C-fork
		// state with the C-fork check time, otherwise T-share state with the T-share check time.
		if(activity.tshareStat == TshareJoinStatus.JOIN_CFORK || activity.tshareStat == TshareJoinStatus.JOIN_CFORK_ON || activity.tshareStat == TshareJoinStatus.JOIN_CFORK_OFF) {
			activity.isCfork = true;

			// Sends true only for JOIN_CFORK_ON; JOIN_CFORK and JOIN_CFORK_OFF send false.
			activity.syncManager.broadcast_CForkState(TshareSettings.getCheckTimeCFork(activity.getApplicationContext()), activity.tshareStat == TshareJoinStatus.JOIN_CFORK_ON);
		} else {
			activity.isCfork = false;

			activity.syncManager.broadcast_TshareState(TshareSettings.getCheckTimeTshare(activity.getApplicationContext()), activity.tshareStat == TshareJoinStatus.JOIN_TSHARE_ON, activity.isCfork);
		}
	}
	
	@Override
	public void notifyBTState(int state) {
		if (activity.isForground == false) return;
	}

	/**
	 * @brief   GM 삭제시 설치유도 아래내림바 콜백
	 */
	@Override
	public void onGMInstall(boolean testMode) {
		// When testMode is true, the GM removal notice is closed. When it is false, the notice is
		// shown under the same tag with a ticker text and a confirm button whose listener closes
		// it.
		if (testMode == true) {
			TSDialogFragment.close(activity.getSupportFragmentManager(), "noti_msg_gm_removed");
		} else {
			TSDialogFragment.showDialog(activity, activity.getSupportFragmentManager(), "noti_msg_gm_removed", activity.getString(R.string.noti_msg_gm_removed), false, activity.getString(R.string.noti_ticker_gm_removed), activity.getString(R.string.dialog_btn_confirm), new DismissGmRemovedListener(this), null, null, false);
		}
	}
	
}
