/*
 * Handles FCM data messages about Tshare and call-fork state. It parses the JSON in the "message"
 * field, copies its fields into a local broadcast intent and, for Tshare toggle requests, runs a
 * chain of two queued network requests. The chain first asks for call-forwarding status
 * (R_CALLFW). If the reply names the same w_mdn and the expected dmdn_p mode, it sends a handheld
 * or wearable change request (C_CALLFW). On success it pushes an update through TizenNativeManager
 * and records the toggle in TshareSettings. TshareSettings holds the call-fork flag and the last
 * toggle times that this class and its callbacks share. New FCM tokens are saved in
 * SharedPreferences and announced by a local broadcast.
 */
package com.sk.vas.tshare.sync.fcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galtanor.android.skeleton.net.ResultListner;
import com.galtanor.android.skeleton.util.LogTag;
import com.galtanor.android.skeleton.util.StringUtil;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_C_CALLFW_RES;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_R_CALLFW_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_R_CALLFW_RES;
import com.sk.vas.tshare.common.net.ResultErrorDetailListner;
import com.sk.vas.tshare.common.sync.fcm.FCMProfile;
import com.sk.vas.tshare.net.Network;
import com.sk.vas.tshare.net.NetworkExcuter;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.sync.TSNotificationManager;
import com.sk.vas.tshare.sync.tizennative.TizenNativeManager;
import com.sk.vas.tshare.util.TSUtil;
import com.sk.vas.tshare.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TSFCMListenerService extends FirebaseMessagingService {
	
	//로컬 브로드케스트 Action
	public static final String ACTION_FCM_TOKEN_RETRIEVED = "tshare.FCM_TOKEN_RETRIEVED";
	/**
	 * Action of the intent sent for every message that parses fully. It carries op, w_mdn and the
	 * fields specific to that op as extras. LocalBroadcastManager keeps it inside the app process.
	 */
	public static final String ACTION_GALTANOR_FCM_CF_RECEIVED = "tshare.FCM_CF_RECEIVED";
	
	private LogTag TAG;

	public TSFCMListenerService() {
		try {
			TAG = new LogTag("TSFCMListenerService", "TSFCMListenerService", Thread.currentThread());
		} catch (Throwable e) {
		}
	}


	//TOKEN 발급 Key, Value 저장/읽기 처리
	public static void setFCMTokenRetrieved(Context context, String strToken){

		// The preferences file and the key are both named "FCMTokenRetrieved". commit() writes
		// synchronously, so the token is stored before onNewToken sends its broadcast.
		SharedPreferences prefs_Main = context.getSharedPreferences("FCMTokenRetrieved",Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs_Main.edit();
		editor.putString("FCMTokenRetrieved", strToken);
		editor.commit();
	}
	public static String getFCMTokenRetrieved(Context context){

		SharedPreferences prefs_Main = context.getSharedPreferences("FCMTokenRetrieved",Activity.MODE_PRIVATE);
		// Returns null until onNewToken has stored a token.
		return prefs_Main.getString("FCMTokenRetrieved", null);
	}
	
	// 핸드헬드 토글 요청을 처리한다.
	private void toggleHandheld(final String w_mdn){
		
		
		// Nothing is queued without a target w_mdn, because the status reply is matched against it
		// later.
		if (StringUtil.isEmptyOrNullString(w_mdn)) {
			return;
		}
		
		if (!TSUtil.checkPermissionState(getApplicationContext())) {
			return;
		}
		
		final TizenNativeManager tnManager = TizenNativeManager.getInstance();
		tnManager.init(getApplicationContext());
		
		// The handheld toggle runs only while the Tizen native link is connected; toggleWearable
		// requires the opposite. So for a given link state, at most one of the two can send
		// requests.
		if (!tnManager.isConnected()) {
			return;
		}
		
		// One listener is shared by both requests in the chain. SSL and server errors are not
		// acted on here.
		ResultErrorDetailListner l = new ResultErrorDetailListner() {
			
			@Override
			public void onSSLException(Throwable e) {
				
			}
			
			@Override
			public void onServerError() {
				
			}
		};
		// 착신전환 상태 조회 요청
		Network network = new Network(getApplicationContext(), new IFS_TS_CSMS_R_CALLFW_REQ(getApplicationContext(), new ResultListner<IFS_TS_CSMS_R_CALLFW_RES>() {
			
			@Override
			public void onFail(IFS_TS_CSMS_R_CALLFW_RES result) {
				
				// On a failed status query the chain stops after logging, and no change request is
				// sent.
				LogUtil.w(getApplicationContext(), TAG, result.toString());
			}
			
			@Override
			public void onSuccess(IFS_TS_CSMS_R_CALLFW_RES result) {
				
				LogUtil.d(getApplicationContext(), TAG, result.toString());
				
				try {
					
					// The reply must refer to the same watch that asked for the toggle, or nothing
					// changes.
					if (!w_mdn.equals(result.smdn_p)) { // 동일 워치 아님
						return;
					}
					
					// The handheld change proceeds only when dmdn_p is "0", the Tshare case.
					// toggleWearable proceeds only when it is not "0".
					if (!"0".equals(result.dmdn_p)) { // Tshare와 Callfork를 구분한다..
						return;
					}
					
					// Captured before the change request is queued. The duration passed on success
					// is the time that request took; for example, queued at 1,000 ms and succeeded
					// at 1,350 ms gives 350.
					final long check_time = System.currentTimeMillis();
					
					// The HLR fields come from the status reply just received, so the change
					// request cannot be built before that reply arrives. The handheld variant
					// passes hlr_cf_ctrl_mode, while the wearable one passes hlr_cf_ctrl_mode_p.
					IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ req = new IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ(getApplicationContext(), new ResultListner<IFS_TS_CSMS_C_CALLFW_RES>() {
						
						@Override
						public void onFail(IFS_TS_CSMS_C_CALLFW_RES result) {
							
							LogUtil.d(getApplicationContext(), TAG, result.toString());
						}
						
						@Override
						public void onSuccess(IFS_TS_CSMS_C_CALLFW_RES result) {
							
							LogUtil.d(getApplicationContext(), TAG, result.toString());
							
							final long check_time_tshare = System.currentTimeMillis();
							
							// The fourth argument is true for the handheld toggle and false in the
							// wearable path.
							tnManager.broadcast_TshareUpdate(Util.getPhoneNumber(getApplicationContext()), check_time, check_time_tshare - check_time, true, false);
							
							// Recorded only after the change request succeeds; a failure leaves
							// the previous toggle time and call-fork flag untouched.
							TshareSettings.setToggleTimeTshare(getApplicationContext(), System.currentTimeMillis());
							
							// 정상처리이면, callfork 해제
							TshareSettings.setIsCfork(getApplicationContext(), false);
						}
					}, l, Util.getPhoneNumber(getApplicationContext()), w_mdn, result.hlr_volte, result.hlr_volte_p, result.hlr_cf_ctrl_mode, true);
					
					// 하위로 callfork 처리한다.
					Network network = new Network(getApplicationContext(), req);
					
					// Queued from inside the status callback, so it runs only after the first
					// request has answered.
					NetworkExcuter.put(network);
					
				}
				catch (Exception ex) {
					
				}
			}
		}, l, Util.getPhoneNumber(getApplicationContext()), w_mdn));
		
		// Both requests are asynchronous, so toggleHandheld returns before either has completed.
		NetworkExcuter.put(network);
	}
	
	// 워치 토글 요청을 처리한다.
	private void toggleWearable(final String w_mdn){
		
		if (StringUtil.isEmptyOrNullString(w_mdn)) {
			return;
		}
		
		if (!TSUtil.checkPermissionState(getApplicationContext())) {
			return;
		}
		
		final TizenNativeManager tnManager = TizenNativeManager.getInstance();
		// Unlike toggleHandheld, this path needs the Tizen native link to be disconnected.
		tnManager.init(getApplicationContext());
		
		if (tnManager.isConnected()) {
			return;
		}
		
		ResultErrorDetailListner l = new ResultErrorDetailListner() {
			
			@Override
			public void onSSLException(Throwable e) {
				
			}
			
			@Override
			public void onServerError() {
				
			}
		};
		
		// 착신전환 상태 조회 요청
		Network network = new Network(getApplicationContext(), new IFS_TS_CSMS_R_CALLFW_REQ(getApplicationContext(), new ResultListner<IFS_TS_CSMS_R_CALLFW_RES>() {
			
			@Override
			public void onFail(IFS_TS_CSMS_R_CALLFW_RES result) {
				
				LogUtil.w(getApplicationContext(), TAG, result.toString());
			}
			
			@Override
			public void onSuccess(IFS_TS_CSMS_R_CALLFW_RES result) {
				
				LogUtil.d(getApplicationContext(), TAG, result.toString());
				
				try {
					
					if (!w_mdn.equals(result.smdn_p)) { // 동일 워치 아님
						return;
					}
					
					// Mirror of the handheld check: the wearable change needs dmdn_p other than
					// "0".
					if ("0".equals(result.dmdn_p)) { // Tshare와 Callfork를 구분한다..
						return;
					}
					
					final long check_time = System.currentTimeMillis();
					
					IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ req = new IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ(getApplicationContext(), new ResultListner<IFS_TS_CSMS_C_CALLFW_RES>() {
						
						@Override
						public void onFail(IFS_TS_CSMS_C_CALLFW_RES result) {
							
							LogUtil.d(getApplicationContext(), TAG, result.toString());
						}
						
						@Override
						public void onSuccess(IFS_TS_CSMS_C_CALLFW_RES result) {
							
							LogUtil.d(getApplicationContext(), TAG, result.toString());
							
							final long check_time_tshare = System.currentTimeMillis();
							
							// Same update as the handheld path, but with false as the fourth
							// argument.
							tnManager.broadcast_TshareUpdate(Util.getPhoneNumber(getApplicationContext()), check_time, check_time_tshare - check_time, false, false);
							
							TshareSettings.setToggleTimeTshare(getApplicationContext(), System.currentTimeMillis());
							
							// 정상처리이면, callfork 해제
							TshareSettings.setIsCfork(getApplicationContext(), false);
						}
					}, l, Util.getPhoneNumber(getApplicationContext()), w_mdn, result.hlr_volte, result.hlr_volte_p, 
							result.hlr_cf_ctrl_mode_p, true);
					
					// 하위로 callfork 처리한다.
					Network network = new Network(getApplicationContext(), req);
					
					NetworkExcuter.put(network);
					
				}
				catch (Exception ex) {
					
				}
			}
		}, l, Util.getPhoneNumber(getApplicationContext()), w_mdn));
		
		// Starts the wearable chain; as in toggleHandheld, the method returns before any request
		// finishes.
		NetworkExcuter.put(network);
	}
	
	@Override
	public void onMessageReceived(RemoteMessage message){
		
		LogUtil.d(TAG, "[DEV][TSFCMListenerService][onMessageReceived] ######## Start #######");
		
		// Check if message contains a data payload.
		if (message.getData().size() > 0) {
			LogUtil.d(TAG, "Message data payload: " + message.getData());
		}
		
		// Payloads without a "message" key are ignored, and no broadcast is sent.
		String lastMsg = message.getData().get("message");
		if (lastMsg == null) {
			return;
		}
		
		LogUtil.d(TAG, "[DEV][TSFCMListenerService][onMessageReceived] message >>>>>> " + lastMsg);
		
		try {
			// getString, getLong and getBoolean throw JSONException when a key is missing. A
			// message lacking op, w_mdn or the check time and boolean of its branch therefore
			// lands in the catch below and is not broadcast.
			JSONObject jendayNode = new JSONObject(lastMsg);
			
			String op = jendayNode.getString(FCMProfile.JMSG_NODE_STRING_OP);
			String w_mdn = jendayNode.getString(FCMProfile.JMSG_NODE_STRING_W_MDN);
			
			Intent intent = new Intent(ACTION_GALTANOR_FCM_CF_RECEIVED);
			
			// Only the three CFORK ops take this branch. Every other op, including an unknown one,
			// goes to the Tshare branch and must carry the Tshare check time and handheld flag.
			if(op.equals(FCMProfile.FCM_BROADCAST_CFORK_STATE)
					|| op.equals(FCMProfile.FCM_BROADCAST_CFORK_UPDATE)
					|| op.equals(FCMProfile.FCM_BROADCAST_CFORK_TOGGLE)){
				//Callfork Broadcast
				
				long cfork_check_time = jendayNode.getLong(FCMProfile.JMSG_NODE_LONG_CFORK_CHECK_TIME);
				// In this branch IS_CFORK_ON is required; in the Tshare branch it is optional.
				boolean isCforkOn = jendayNode.getBoolean(FCMProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON);
				
				intent.putExtra(FCMProfile.JMSG_NODE_STRING_OP, op);
				intent.putExtra(FCMProfile.JMSG_NODE_STRING_W_MDN, w_mdn);
				intent.putExtra(FCMProfile.JMSG_NODE_LONG_CFORK_CHECK_TIME, cfork_check_time);
				intent.putExtra(FCMProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON, isCforkOn);
				
				// A state message carries only the common extras and changes no stored settings.
				if(op.equals(FCMProfile.FCM_BROADCAST_CFORK_STATE)) {
					
					//CallFork 상태 Broadcast들어옴

				}
				else if(op.equals(FCMProfile.FCM_BROADCAST_CFORK_UPDATE)){
					//CallFork 시간이 업데이트 되었다는 메세지 들어옴
					long cfork_duration_time = jendayNode.getLong(FCMProfile.JMSG_NODE_LONG_CFORK_TOGGLE_DURATION);
					
					intent.putExtra(FCMProfile.JMSG_NODE_LONG_CFORK_TOGGLE_DURATION, cfork_duration_time);
					
					//CallFork 마지막 토글 시간 업데이트
					TshareSettings.setToggleTimeCfork(getApplicationContext(), System.currentTimeMillis());
				}
				else if(op.equals(FCMProfile.FCM_BROADCAST_CFORK_TOGGLE)){
					//CallFork 토글 요청들어옴
					
					final long check_time = System.currentTimeMillis();
					
					// 5분 이상 경과한 Toggle 요청은 무효한다.
					if (check_time - cfork_check_time > 300000L) {
						// The limit is 300000 ms, that is 5 minutes. For example, check time
						// 1,000,000 and now 1,300,001 gives 300,001, which is over the limit, so
						// the message is dropped. A fresh call-fork toggle is only broadcast; no
						// network request is made here.
						return;
					}
				}
			}
			else{
				//Tshare Broadcast
				
				// 전달받은 내용 꺼내기.
				long check_time = jendayNode.getLong(FCMProfile.JMSG_NODE_LONG_TSHARE_CHECK_TIME);
				// Decides both the notification state and, for toggle messages, which toggle chain
				// runs.
				boolean isTshareHandheldOn = jendayNode.getBoolean(FCMProfile.JMSG_NODE_BOOLEAN_IS_TSHARE_HANDHELD_ON);
				
				intent.putExtra(FCMProfile.JMSG_NODE_STRING_OP, op);
				intent.putExtra(FCMProfile.JMSG_NODE_STRING_W_MDN, w_mdn);
				intent.putExtra(FCMProfile.JMSG_NODE_LONG_TSHARE_CHECK_TIME, check_time);
				intent.putExtra(FCMProfile.JMSG_NODE_BOOLEAN_IS_TSHARE_HANDHELD_ON, isTshareHandheldOn);
				
				if (op.equals(FCMProfile.FCM_BROADCAST_TSHARE_STATE)) {
					
					//Tshare 상태 Broadcast들어옴.
					
					try {
						
						LogUtil.d(TAG, "[DEV][TSFCMListenerService][onMessageReceived] GAC_BROADCAST_TSHARE_STATE START");
						// If this key is missing, the catch below leaves the stored flag and the
						// notification unchanged, but the broadcast still goes out without this
						// extra.
						boolean isCforkOn = jendayNode.getBoolean(FCMProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON);
						// Read before it is overwritten, so a change can be detected.
						boolean before_callfork_flag = TshareSettings.getIsCfork(getApplicationContext());
						
						// Callfork 정보를 업데이트한다.
						TshareSettings.setIsCfork(getApplicationContext(), isCforkOn);
						
						intent.putExtra(FCMProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON, isCforkOn);
						
						// Callfork 상태가 바뀐 경우에만 알림을 갱신한다.
						if (isCforkOn != before_callfork_flag) {
							
							// With call-fork on, the notification always shows handheld off. With
							// it off, the notification shows the Tshare handheld state from the
							// message.
							if (isCforkOn) {
								TSNotificationManager.notifyToggle(getApplicationContext(), false, true);
							}
							else {
								TSNotificationManager.notifyToggle(getApplicationContext(), isTshareHandheldOn, false);
							}
						}
						
						LogUtil.d(TAG, "[DEV][TSFCMListenerService][onMessageReceived] GAC_BROADCAST_TSHARE_STATE isCforkOn = " 
								+ isCforkOn);
						
					} catch (Exception ex) {
						
						LogUtil.d(TAG, "[DEV][TSFCMListenerService][onMessageReceived] GAC_BROADCAST_TSHARE_STATE : " + "error .... isCallfork 정보없음");
						ex.printStackTrace();
					}
				}
				else if (op.equals(FCMProfile.FCM_BROADCAST_TSHARE_UPDATE)) {
					
					//Tshare 시간이 업데이트 되었다는 메세지 들어옴
					
					long tshare_duration_time = jendayNode.getLong(FCMProfile.JMSG_NODE_LONG_TSHARE_TOGGLE_DURATION); 
					intent.putExtra(FCMProfile.JMSG_NODE_LONG_TSHARE_TOGGLE_DURATION, tshare_duration_time);
					
					
					try {
						
						LogUtil.d(TAG, "[DEV][TSFCMListenerService][onMessageReceived] FCM_BROADCAST_TSHARE_UPDATE" +  " : " + " START");
						// Unlike the state message, an update refreshes the notification even when
						// the call-fork flag has not changed.
						boolean isCforkOn = jendayNode.getBoolean(FCMProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON);
						
						LogUtil.d(TAG, "[DEV][TSFCMListenerService][onMessageReceived] FCM_BROADCAST_TSHARE_UPDATE isCforkOn : " + isCforkOn);
						
						// Callfork 정보를 업데이트한다.
						TshareSettings.setIsCfork(getApplicationContext(), isCforkOn);
						
						intent.putExtra(FCMProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON, isCforkOn);
						
						if (isCforkOn) {
							TSNotificationManager.notifyToggle(getApplicationContext(), false, true);
						}
						else {
							TSNotificationManager.notifyToggle(getApplicationContext(), isTshareHandheldOn, false);
						}
						
						LogUtil.d(TAG, "[DEV][TSFCMListenerService][onMessageReceived] FCM_BROADCAST_TSHARE_UPDATE " 
								+ ": isCforkOn = " + isCforkOn);
						
					} catch (Exception ex) {
						// A missing call-fork flag skips only the flag and notification update.
						// The Tshare toggle time is still recorded and the broadcast still sent.
						LogUtil.d(TAG, "[DEV][TSFCMListenerService][onMessageReceived] FCM_BROADCAST_TSHARE_UPDATE : error .... isCallfork 정보없음");
						ex.printStackTrace();
					}
					
					//Tshare 마지막 토글 시간 업데이트
					TshareSettings.setToggleTimeTshare(getApplicationContext(), System.currentTimeMillis());
					
				}
				else if (op.equals(FCMProfile.FCM_BROADCAST_TSHARE_TOGGLE)) {
					
					//Tshare 토글 요청들어옴
					
					final long check_time_ = System.currentTimeMillis();
					
					// 요청 시간이 5분 경과하면 무효화한다.
					if (check_time_ - check_time > 300000L) {
						// Same 5-minute window as the call-fork toggle, measured against the
						// message's Tshare check time. A stale request is neither executed nor
						// broadcast.
						return;
					}
					
					// 핸드헬드 토글 요청이면,
					if (isTshareHandheldOn) {
						
						// The handheld flag in the message chooses the direction: true runs the
						// handheld chain, false the wearable one. Both still broadcast the message
						// right away, before their network requests complete.
						toggleHandheld(w_mdn);
					}
					else {
						toggleWearable(w_mdn);
					}
				}
			}
			
			// 수신 내용을 로컬 브로드캐스트로 전달한다.
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
			
			
		} catch (JSONException e) {
			
			// A malformed or incomplete payload is only logged.
			LogUtil.d(TAG,"[DEV][TSFCMListenerService][onMessageReceived] error : " + e.getMessage());
		}
	}

	
	@Override
	public void onNewToken(String s) {

		try {
			// Stores the token read from FirebaseInstanceId, not the s argument. Any Throwable
			// while storing or broadcasting is swallowed, so receivers may never hear of the new
			// token.
			setFCMTokenRetrieved(TSFCMListenerService.this, FirebaseInstanceId.getInstance().getToken());

			// 토큰 발급을 로컬 브로드캐스트로 알린다.
			Intent intent = new Intent(ACTION_FCM_TOKEN_RETRIEVED);
			// The intent carries no extras; receivers read the token back with
			// getFCMTokenRetrieved.
			LocalBroadcastManager.getInstance(TSFCMListenerService.this).sendBroadcast(intent);

		}catch (Throwable e) {

		}

	}
}
