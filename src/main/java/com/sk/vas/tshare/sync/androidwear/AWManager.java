/*
 * Bridges the handheld app and paired wearables through Wearable messaging. Outgoing JSON messages
 * go to every connected node, and incoming messages are dispatched by their path (the op) to local
 * checks or server requests, whose results go back under the same message ID. Every send goes
 * through sendAWMessage, which registers an AWMessage in the shared sendMessageMap and counts
 * per-node results. It then either drops the entry or keeps it until a reply or a timeout.
 * onMessageReceived removes the matching entry when a reply arrives. The reply and the timeout
 * thread therefore race for one map entry, and only the first to remove it acts.
 */
package com.sk.vas.tshare.sync.androidwear;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.galtanor.android.skeleton.net.ResultListner;
import com.galtanor.android.skeleton.util.LogTag;
import com.galtanor.android.skeleton.util.StringUtil;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.prefs.SecurePref;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.common.net.IFS_TS_BASIC_RES;
import com.sk.vas.tshare.common.net.IFS_TS_CF_R_CFORK_V2_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CF_R_CFORK_V2_RES;
import com.sk.vas.tshare.common.net.IFS_TS_CF_U_CFORK_V2_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CF_U_CFORK_V2_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_C_TOKEN_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_C_TOKEN_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_SERVICE2_V2_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_SERVICE_V2_RES;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS2_C_ONENUMBER_ON_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS2_R_ONENUMBER_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS2_R_ONENUMBER_RES;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_C_CALLFW_RES;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_R_CALLFW_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_R_CALLFW_RES;
import com.sk.vas.tshare.common.net.ResultErrorDetailListner;
import com.sk.vas.tshare.common.sync.MessageSendingResult;
import com.sk.vas.tshare.common.sync.androidwear.AWProfile;
import com.sk.vas.tshare.db.TSDBM;
import com.sk.vas.tshare.net.Network;
import com.sk.vas.tshare.net.NetworkExcuter;
import com.sk.vas.tshare.sync.SyncManagerCallback;
import com.sk.vas.tshare.sync.TSNotificationManager;
import com.sk.vas.tshare.ui.ActivityIntro;
import com.sk.vas.tshare.util.LogUtil;
import com.sk.vas.tshare.util.TSUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached only through getInstance(), which also creates the shared pending-message map.
 * init() must run before any send so that googleApiClient and context are set, and release() drops
 * the callback, the pending map contents and the context.
 */
public class AWManager {
	
	/**
	 * Picks the node discovery and send path: true uses the Task-based NodeClient/MessageClient,
	 * and false (as set here) uses NodeApi/MessageApi on googleApiClient.
	 */
	private static boolean IS_MESSAGE_CLIENT_TEST = false;
	
	private LogTag TAG = new LogTag("AWManager", "AWManager", Thread.currentThread());
	/**
	 * Static, so every getInstance() call returns the same object for the whole process.
	 */
	private static AWManager awManager = null;
	/**
	 * Static listener shared by all connection, node and message events; a null value makes those
	 * events skip their callback step.
	 */
	private static SyncManagerCallback awManagerCallback = null;
	private GoogleApiClient googleApiClient;
	/**
	 * Set while a resolvable connection failure is being retried, so that further failures during
	 * that retry are ignored; onConnected and the unresolvable branch clear it.
	 */
	private boolean resolvingError = false;
	private Context context = null;
	/**
	 * Messages waiting for node send results or a reply, keyed by messageID. A concurrent map is
	 * used because send threads, timeout threads and the message receiver all add and remove
	 * entries.
	 */
	private static ConcurrentHashMap<String, AWMessage> sendMessageMap = null;
	/**
	 * Last known GoogleApiClient state, passed to onGACConnectResult whenever it changes or when
	 * init() finds the client already connected.
	 */
	private static boolean isGACConnnected = false;
	
	private AWManager() {}
	
	/**
	 * Receives GoogleApiClient connection state changes and forwards each new
	 * connected/disconnected state to the registered callback.
	 */
	private GoogleApiClient.ConnectionCallbacks GACConnectionCallback = new GoogleApiClient.ConnectionCallbacks() {
		@Override
		public void onConnected(Bundle connectionHint) {
			LogUtil.i(context, TAG, "onConnected(" + connectionHint + ")");
			LogUtil.d(context, TAG, "Google API Client was connected");
			// A successful connect ends any resolution attempt, so later failures are handled
			// again instead of being ignored.
			resolvingError = false;
			isGACConnnected = true;
			if(awManagerCallback != null) awManagerCallback.onGACConnectResult(isGACConnnected);
		}
		
		@Override
		public void onConnectionSuspended(int cause) {
			LogUtil.i(context, TAG, "onConnectionSuspended(" + cause + ")");
			LogUtil.d(context, TAG, "Connection to Google API client was suspended");
			isGACConnnected = false;
			if(awManagerCallback != null) awManagerCallback.onGACConnectResult(isGACConnnected);
		}
		
	};
	
	/**
	 * Handles failed GoogleApiClient connections. A failure that reports a resolution triggers one
	 * more connect() attempt, and any other failure is reported to the callback as disconnected.
	 */
	private GoogleApiClient.OnConnectionFailedListener GACConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed(ConnectionResult result) {
			/*
			 * Called when we try to connect to the Google Play services service
			 * but the connect call fails.
			 */
			LogUtil.i(context, TAG, "onConnectionFailed(" + result + ")");
			
			// While a retry is pending, nothing is reported, so the callback hears only the
			// outcome of that retry through onConnected or a later unresolvable failure.
			if(resolvingError) {
				// Already resolving an error, so ignore
				return;
			} else if(result.hasResolution()) {
				// The flag is set before connect() so that a failure arriving during this second
				// attempt is dropped by the branch above.
				resolvingError = true;
				googleApiClient.connect();
			} else {
				LogUtil.e(context, TAG, "Connection to Google API client has failed");
				resolvingError = false;
				// An unresolvable failure is reported as disconnected; a later init() builds and
				// connects a new client. The flag is left clear so the next failure is handled again.
				isGACConnnected = false;
				if(awManagerCallback != null) awManagerCallback.onGACConnectResult(isGACConnnected);
			}
		}
	};
	
	/**
	 * Blocking NodeApi query for the IDs of every currently connected node. It must run off the
	 * main thread, which is why sendAWMessage calls it from its own thread. The HashSet drops any
	 * duplicate IDs.
	 */
	private Collection<String> getConnectedNodes() {
		HashSet<String> results = new HashSet<>();
		
		// await() blocks until Play services answers, so the caller's thread stalls for as long as
		// node discovery takes.
		NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
		
		for(Node node : nodes.getNodes()) {
			results.add(node.getId());
			LogUtil.d(context, TAG, "getConnectedNodes  node " + node.getDisplayName() + ", " + node.getId());
		}
		return results;
	}
	
	/**
	 * Lazily creates the singleton and the pending map. Because the constructor is private, any
	 * caller holding an instance has gone through here, so sendMessageMap is non-null when sends
	 * run.
	 */
	public static AWManager getInstance() {
		if(awManager == null) awManager = new AWManager();
		if(sendMessageMap == null) sendMessageMap = new ConcurrentHashMap<String, AWMessage>();
		return awManager;
	}
	
	/**
	 * Task-based node lookup used when IS_MESSAGE_CLIENT_TEST is true. An empty or null node list
	 * yields an empty set, which sendAWMessage reports as NOTCONNECTED.
	 */
	private Collection<String> getMessageClientNodesIds() {
		HashSet<String> results = new HashSet<>();
		try {
			
			Task<List<Node>> nodeListTask = Wearable.getNodeClient(context).getConnectedNodes();
			// Block on a task and get the result synchronously (because this is on a background
			// thread).
			List<Node> nodes = Tasks.await(nodeListTask);
			if(nodes != null && nodes.size() > 0) {
				for(int i = 0; i < nodes.size(); i++) {
					LogUtil.d(TAG, "[DEV][AWManager]getMessageClientNodesIds] nodeId : " + nodes.get(i).getId());
					results.add(nodes.get(i).getId());
				}
			}
			LogUtil.d(TAG, "[DEV][AWManager][getMessageClientNodesIds] results : " + results.size());
			
		} catch(Exception exception) {
			LogUtil.d(TAG, "[DEV][AWManager][getMessageClientNodesIds] Error : " + exception.getMessage());
			// Any failure of the Task path falls back to the NodeApi lookup on googleApiClient, so
			// a send is not lost only because the Task API threw.
			return getConnectedNodes();
		}
		return results;
	}
	
	/**
	 * Sends one AWMessage to every connected node on a new thread, because both node lookups
	 * block. Each node's result feeds countNodeProcessed, which decides between success handling
	 * and responseToCallerFailed once all nodes have answered.
	 */
	private void sendAWMessage(final AWMessage awMessage) {
		Thread sendThread = new Thread(new Runnable() {
			@Override
			public void run() {
				final Collection<String> nodes;
				
				// The same flag picks the matching send API below, so discovery and sending always
				// use the same client family.
				if(IS_MESSAGE_CLIENT_TEST) {
					nodes = getMessageClientNodesIds();
				} else {
					nodes = getConnectedNodes();
				}
				// Resets the per-node counters before any result can arrive. With 2 nodes,
				// countNodeProcessed acts only after its second call.
				awMessage.setNodeCount(nodes.size());
				// putIfAbsent keeps an entry already present for this ID, so resending the same
				// AWMessage from responseToCallerFailed does not replace it. IDs come from the
				// millisecond clock, so two messages built in the same millisecond share one map
				// slot.
				sendMessageMap.putIfAbsent(awMessage.messageID, awMessage);
				
				LogUtil.d(TAG, "[DEV][AWManager][sendAWMessage] op : " + awMessage.op);
				// 인증 결과에는 토큰과 키가 담기므로 로그에 남기지 않는다
				if(!AWProfile.GAC_BROADCAST_AUTH_PROCESS_SUCCEED.equals(awMessage.op)) {
					LogUtil.d(TAG, "[DEV][AWManager][sendAWMessage] awMessage.jObject : " + awMessage.jObject);
				}
				
				// With no nodes, nothing is sent and the message goes straight to the failure
				// path. For broadcasts that path just removes the entry, and for an auth-state
				// request it reports authorized.
				if(nodes.size() == 0) {
					awMessage.responseToCallerFailed(MessageSendingResult.NOTCONNECTED);
					return;
				}
				
				// Task path: each node's send is awaited in turn, so nodes are handled one after
				// another on this thread.
				if(IS_MESSAGE_CLIENT_TEST) {
					for(final String nodeId : nodes) {
						try {
							
							// The payload is the JSON text as bytes, and the op string doubles as
							// the Wearable message path that the receiver dispatches on.
							Task<Integer> sendMessageTask = Wearable.getMessageClient(context).sendMessage(nodeId, awMessage.op, awMessage.jObject.toString().getBytes());
							
							// Block on a task and get the result synchronously (because this is on a background
							// thread).
							Integer result = Tasks.await(sendMessageTask);
							// The listeners are attached after await() has already finished the
							// task; the Task contract runs listeners added to a completed task,
							// and each one counts this node once.
							sendMessageTask.addOnSuccessListener(new OnSuccessListener<Integer>() {
								@Override
								public void onSuccess(Integer result) {
									LogUtil.d(TAG, "[DEV][AWManager][sendAWMessage][MessageClient] onSuccess ######## sendMessage ####### result : " + "성공 : " + result);
									awMessage.countNodeProcessed(true);
								}
							});
							
							sendMessageTask.addOnFailureListener(new OnFailureListener() {
								@Override
								public void onFailure(Exception exception) {
									LogUtil.d(TAG, "[DEV][AWManager][sendAWMessage][MessageClient] onFailure ######## sendMessage ####### result : " + "실패 ");
									awMessage.countNodeProcessed(false);
								}
							});
							
							LogUtil.d(TAG, "[DEV][AWManager][sendAWMessage][MessageClient] sendMessageTask ####### result = " + result);
							
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// NodeApi path: each send is asynchronous, and its ResultCallback counts the
					// node as succeeded or failed from the status.
					for(final String nodeId : nodes) {
						Wearable.MessageApi.sendMessage(googleApiClient, nodeId, awMessage.op, awMessage.jObject.toString().getBytes()).setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
							@Override
							public void onResult(MessageApi.SendMessageResult result) {
								awMessage.countNodeProcessed(result.getStatus().isSuccess());
							}
						});
						
					}
				}
			}
		});
		sendThread.start();
	}
	/**
	 * Builds an error reply on the incoming request's JSON. The op is replaced with the response
	 * op, and the message ID is kept so the wearable can match the reply. Permission is marked
	 * granted, and the server job is marked failed with the given reason code. A JSON failure is
	 * only printed and no reply is sent.
	 */
	private void sendErrResponse(String op, JSONObject jObject, String netjobFailReason) {
		try {
			jObject.put(AWProfile.JMSG_NODE_STRING_OP, op);
			String messageId = jObject.getString(AWProfile.JMSG_NODE_STRING_MESSAGE_ID);
			// Permission is set true because this path is reached only after the permission check
			// passed and the network request was made.
			jObject.put(AWProfile.JMSG_NODE_BOOLEAN_PERMISSION, true);
			jObject.put(AWProfile.JMSG_NODE_BOOLEAN_NETJOB_RESULT, false);
			jObject.put(AWProfile.JMSG_NODE_STRING_NETJOB_FAIL_REASON, netjobFailReason);
			sendAWMessage(new AWMessage(messageId, op, jObject, AWProfile.REQUEST_TIMEOUT, 0));
		} catch(Exception exception) {
			
			exception.printStackTrace();
		}
	}
	
	/**
	 * Same as sendErrResponse but adds the notice start and end times, so the wearable can show
	 * the service notice period.
	 */
	private void sendNoticeResponse(String op, JSONObject jObject, String netjobFailReason, String startTime, String endTime) {
		try {
			jObject.put(AWProfile.JMSG_NODE_STRING_OP, op);
			String messageId = jObject.getString(AWProfile.JMSG_NODE_STRING_MESSAGE_ID);
			jObject.put(AWProfile.JMSG_NODE_BOOLEAN_PERMISSION, true);
			jObject.put(AWProfile.JMSG_NODE_BOOLEAN_NETJOB_RESULT, false);
			jObject.put(AWProfile.JMSG_NODE_STRING_NETJOB_FAIL_REASON, netjobFailReason);
			jObject.put(AWProfile.JMSG_NODE_STRING_STARTTIME, startTime);
			jObject.put(AWProfile.JMSG_NODE_STRING_ENDTIME, endTime);
			sendAWMessage(new AWMessage(messageId, op, jObject, AWProfile.REQUEST_TIMEOUT, 0));
		} catch(Exception exception) {
			
			exception.printStackTrace();
		}
	}
	
	/**
	 * Tells every wearable that authentication was cancelled. Like the other broadcast_ methods,
	 * it tags the message as a handheld-made broadcast, so succeed() drops it after delivery
	 * without waiting for a reply.
	 */
	public void broadcast_AuthProcessCanceled() {
		try {
			// The millisecond clock doubles as the message ID used as the sendMessageMap key and
			// echoed back in replies.
			String messageID = String.valueOf(System.currentTimeMillis());
			String op = AWProfile.GAC_BROADCAST_AUTH_PROCESS_CANCELED;
			JSONObject jObject = new JSONObject();
			jObject.put(AWProfile.JMSG_NODE_STRING_MESSAGE_ID, messageID);
			jObject.put(AWProfile.JMSG_NODE_STRING_OP, op);
			jObject.put(AWProfile.JMSG_NODE_STRING_ISSUE_TYPE, AWProfile.ISSUE_TYPE_BROADCAST);
			jObject.put(AWProfile.JMSG_NODE_STRING_ISSUE_MAKER, AWProfile.ISSUE_MAKER_HH);
			sendAWMessage(new AWMessage(messageID, op, jObject, AWProfile.REQUEST_TIMEOUT, 0));
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Tells the wearables that authentication failed, carrying a human-readable reason. The
	 * background auth flow passes localized strings here for each server error case.
	 */
	public void broadcast_AuthProcessFailed(String netJobFailReason) {
		try {
			String messageID = String.valueOf(System.currentTimeMillis());
			String op = AWProfile.GAC_BROADCAST_AUTH_PROCESS_FAILED;
			JSONObject jObject = new JSONObject();
			jObject.put(AWProfile.JMSG_NODE_STRING_MESSAGE_ID, messageID);
			jObject.put(AWProfile.JMSG_NODE_STRING_OP, op);
			jObject.put(AWProfile.JMSG_NODE_STRING_NETJOB_FAIL_REASON, netJobFailReason);
			jObject.put(AWProfile.JMSG_NODE_STRING_ISSUE_TYPE, AWProfile.ISSUE_TYPE_BROADCAST);
			jObject.put(AWProfile.JMSG_NODE_STRING_ISSUE_MAKER, AWProfile.ISSUE_MAKER_HH);
			sendAWMessage(new AWMessage(messageID, op, jObject, AWProfile.REQUEST_TIMEOUT, 0));
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Broadcasts the credentials returned by the token request, plus the handheld and wearable
	 * numbers. sendAWMessage leaves this op's JSON out of its debug log because the payload holds
	 * the token and key.
	 */
	public void broadcast_AuthProcessSucceed(String regnum, String token, String symkey, String hhMdnNum, String wMdnNum, String rkey) {
		try {
			String messageID = String.valueOf(System.currentTimeMillis());
			String op = AWProfile.GAC_BROADCAST_AUTH_PROCESS_SUCCEED;
			JSONObject jObject = new JSONObject();
			jObject.put(AWProfile.JMSG_NODE_STRING_MESSAGE_ID, messageID);
			jObject.put(AWProfile.JMSG_NODE_STRING_OP, op);
			jObject.put(AWProfile.JMSG_NODE_STRING_REGNUM, regnum);// 등록번호
			jObject.put(AWProfile.JMSG_NODE_STRING_W_TOKEN, token);
			jObject.put(AWProfile.JMSG_NODE_STRING_SYMKEY, symkey);// 인증키
			jObject.put(AWProfile.JMSG_NODE_STRING_HH_MDN, hhMdnNum);
			jObject.put(AWProfile.JMSG_NODE_STRING_W_MDN, wMdnNum);
			jObject.put(AWProfile.JMSG_NODE_STRING_W_RKEY, rkey);
			jObject.put(AWProfile.JMSG_NODE_STRING_ISSUE_TYPE, AWProfile.ISSUE_TYPE_BROADCAST);
			jObject.put(AWProfile.JMSG_NODE_STRING_ISSUE_MAKER, AWProfile.ISSUE_MAKER_HH);
			sendAWMessage(new AWMessage(messageID, op, jObject, AWProfile.REQUEST_TIMEOUT, 0));
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Broadcasts the handheld number together with a push token to every connected wearable.
	 */
	public void broadcast_FCMToken(String hhmdn, String fcmToken) {
		try {
			String messageID = String.valueOf(System.currentTimeMillis());
			String op = AWProfile.GAC_BROADCAST_FCM_TOKEN;
			JSONObject jObject = new JSONObject();
			jObject.put(AWProfile.JMSG_NODE_STRING_MESSAGE_ID, messageID);
			jObject.put(AWProfile.JMSG_NODE_STRING_OP, op);
			jObject.put(AWProfile.JMSG_NODE_STRING_HH_MDN, hhmdn);
			jObject.put(AWProfile.JMSG_NODE_STRING_FCM_TOKEN, fcmToken);
			jObject.put(AWProfile.JMSG_NODE_STRING_ISSUE_TYPE, AWProfile.ISSUE_TYPE_BROADCAST);
			jObject.put(AWProfile.JMSG_NODE_STRING_ISSUE_MAKER, AWProfile.ISSUE_MAKER_HH);
			sendAWMessage(new AWMessage(messageID, op, jObject, AWProfile.REQUEST_TIMEOUT, 0));
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Asks the wearables to send their logs; they come back as GAC_BROADCAST_PUSH_WEARABLE_LOGS
	 * and are stored by onMessageReceived.
	 */
	public void broadcast_PullWearableLogs() {
		try {
			String messageID = String.valueOf(System.currentTimeMillis());
			String op = AWProfile.GAC_BROADCAST_PULL_WEARABLE_LOGS;
			JSONObject jObject = new JSONObject();
			jObject.put(AWProfile.JMSG_NODE_STRING_MESSAGE_ID, messageID);
			jObject.put(AWProfile.JMSG_NODE_STRING_OP, op);
			jObject.put(AWProfile.JMSG_NODE_STRING_ISSUE_TYPE, AWProfile.ISSUE_TYPE_BROADCAST);
			jObject.put(AWProfile.JMSG_NODE_STRING_ISSUE_MAKER, AWProfile.ISSUE_MAKER_HH);
			// Uses the six-argument constructor so that saveLog is false for this message only.
			sendAWMessage(new AWMessage(messageID, op, jObject, AWProfile.REQUEST_TIMEOUT, 0, false));
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Broadcasts the current sharing state. The one-number support flag is always sent as true, so
	 * a wearable always sees that the handheld supports it.
	 */
	public void broadcast_TshareState(String hhmdn, long tshareState, boolean handHeldOn, boolean wearableOn) {
		try {
			String messageID = String.valueOf(System.currentTimeMillis());
			String op = AWProfile.GAC_BROADCAST_TSHARE_STATE;
			JSONObject jObject = new JSONObject();
			jObject.put(AWProfile.JMSG_NODE_STRING_MESSAGE_ID, messageID);
			jObject.put(AWProfile.JMSG_NODE_STRING_OP, op);
			jObject.put(AWProfile.JMSG_NODE_STRING_HH_MDN, hhmdn);
			jObject.put(AWProfile.JMSG_NODE_LONG_TSHARE_CHECK_TIME, tshareState);
			jObject.put(AWProfile.JMSG_NODE_BOOLEAN_TSHARE_IS_HANDHELD_ON, handHeldOn);
			jObject.put(AWProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON, wearableOn);
			jObject.put(AWProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ONENUMBER_SUPPORT, true);
			jObject.put(AWProfile.JMSG_NODE_STRING_ISSUE_TYPE, AWProfile.ISSUE_TYPE_BROADCAST);
			jObject.put(AWProfile.JMSG_NODE_STRING_ISSUE_MAKER, AWProfile.ISSUE_MAKER_HH);
			sendAWMessage(new AWMessage(messageID, op, jObject, AWProfile.REQUEST_TIMEOUT, 0));
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same payload as broadcast_TshareState plus the toggle duration, and sent under the update
	 * op, which the receiving side handles separately.
	 */
	public void broadcast_TshareUpdate(String hhmdn, long tshareState, long tshareDuration, boolean handHeldOn, boolean wearableOn) {
		try {
			String messageID = String.valueOf(System.currentTimeMillis());
			String op = AWProfile.GAC_BROADCAST_TSHARE_UPDATE;
			JSONObject jObject = new JSONObject();
			jObject.put(AWProfile.JMSG_NODE_STRING_MESSAGE_ID, messageID);
			jObject.put(AWProfile.JMSG_NODE_STRING_OP, op);
			jObject.put(AWProfile.JMSG_NODE_STRING_HH_MDN, hhmdn);
			jObject.put(AWProfile.JMSG_NODE_LONG_TSHARE_CHECK_TIME, tshareState);
			jObject.put(AWProfile.JMSG_NODE_LONG_TSHARE_TOGGLE_DURATION, tshareDuration);
			jObject.put(AWProfile.JMSG_NODE_BOOLEAN_TSHARE_IS_HANDHELD_ON, handHeldOn);
			jObject.put(AWProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON, wearableOn);
			jObject.put(AWProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ONENUMBER_SUPPORT, true);
			jObject.put(AWProfile.JMSG_NODE_STRING_ISSUE_TYPE, AWProfile.ISSUE_TYPE_BROADCAST);
			jObject.put(AWProfile.JMSG_NODE_STRING_ISSUE_MAKER, AWProfile.ISSUE_MAKER_HH);
			sendAWMessage(new AWMessage(messageID, op, jObject, AWProfile.REQUEST_TIMEOUT, 0));
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Convenience overload that keeps whatever callback an earlier init() registered, because a
	 * null callback is never stored.
	 */
	public void init(Context context) {
		init(context, null);
	}
	
	/**
	 * Registers the callback, if one is given, and makes sure a GoogleApiClient is connected or
	 * connecting. Calling it again while the client is connected only replays the current state to
	 * the callback.
	 */
	public void init(Context context, SyncManagerCallback awManagerCallback) {
		// A null callback does not clear the stored one; only release() does that.
		if(awManagerCallback == null) {
			LogUtil.i(TAG, "#### init(context, " + awManagerCallback + ") ####");
		} else {
			LogUtil.i(context, TAG, "#### init(context, " + awManagerCallback + ") ####");
			AWManager.awManagerCallback = awManagerCallback;
		}
		// A new client is built only when none exists or the old one is neither connected nor
		// connecting. This avoids a second connect while one is pending and reuses a client that
		// release() left connected.
		if(googleApiClient == null || !(googleApiClient.isConnected() || googleApiClient.isConnecting())) {
			googleApiClient = new GoogleApiClient.Builder(context).addApi(Wearable.API).addConnectionCallbacks(GACConnectionCallback).addOnConnectionFailedListener(GACConnectionFailedListener).build();
			googleApiClient.connect();
		} else {
			// While the client is still connecting, nothing is reported here; onConnected reports
			// later.
			if(googleApiClient.isConnected()) {
				if(AWManager.awManagerCallback != null) AWManager.awManagerCallback.onGACConnectResult(isGACConnnected);
			}
		}
		// The context is stored after connect() starts. connect() returns at once and reports
		// through the callbacks, which read this field for logging.
		this.context = context;
	}
	
	/**
	 * Forwards a non-empty node list to the callback; null or empty lists are dropped.
	 */
	public void onConnectedNodes(List<Node> nodes) {
		if(nodes == null) return;
		if(nodes.size() > 0) {
			if(awManagerCallback != null) awManagerCallback.onConnectedNodes(nodes);
		}
	}
	
	/**
	 * Entry point for every message from a wearable. It parses the JSON, removes any pending
	 * AWMessage with the same ID, and branches on the path (op). Requests from the wearable get a
	 * reply built on the same JSON object. Broadcasts update local settings and notifications.
	 * Replies to our own requests reach the callback only if the request was still pending.
	 */
	public void onMessageReceived(final Context context, MessageEvent messageEvent) {
		String op = messageEvent.getPath();
		final JSONObject jObject;
		AWMessage caller = null;
		try {
			String jData = new String(messageEvent.getData());
			jObject = new JSONObject(jData);
			String messageID = null;
			
			LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] ###############");
			
			// A payload without a message ID throws here, and the whole message is dropped by the
			// catch below.
			messageID = jObject.getString(AWProfile.JMSG_NODE_STRING_MESSAGE_ID);
			if(messageID == null) return;
			
			LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] messageID = " + messageID);
			LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] jObject = " + jObject);
			
			// Removing the entry here is what stops the timeout thread in succeed() from reporting
			// a failure. A late reply after the timeout finds no entry and gets caller null.
			caller = sendMessageMap.remove(messageID);
			
			String issuetype = jObject.getString(AWProfile.JMSG_NODE_STRING_ISSUE_TYPE);
			
			LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] issue_type = " + issuetype);
			
			if(issuetype == null) return;
			String issuemaker = jObject.getString(AWProfile.JMSG_NODE_STRING_ISSUE_MAKER);
			if(issuemaker == null) return;
			// A message marked as made by the handheld is a reply to something sent from here.
			// Without a pending entry it is stale or unknown and is ignored. Messages made by the
			// wearable always pass.
			if(AWProfile.ISSUE_MAKER_HH.equals(issuemaker)) {// 웨어러블이 보낸 것은 수용한다
				if(caller == null) return;
				
			}
		} catch(JSONException e) {
			e.printStackTrace();
			return;
		}
		LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] op = " + op);
		// Auth-state query from the wearable: the reply reuses the request JSON with the response
		// op and carries the permission result and whether all four stored credentials exist.
		if(AWProfile.GAC_REQ_AUTH_STATE.equals(op)) {
			try {
				LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] " + AWProfile.GAC_REQ_AUTH_STATE + "START");
				jObject.put(AWProfile.JMSG_NODE_STRING_OP, AWProfile.GAC_RES_AUTH_STATE);
				boolean permission = TSUtil.checkPermissionState(context);// 권한
				jObject.put(AWProfile.JMSG_NODE_BOOLEAN_PERMISSION, permission);
				// Authorized only if every one of symKey, regnum, token and phone number is
				// non-null; one missing value reports false.
				boolean auth = SecurePref.getSymKey(context) != null && SecurePref.getRegnum(context) != null && SecurePref.getToken(context) != null && SecurePref.getPhoneNumber(context) != null;
				jObject.put(AWProfile.JMSG_NODE_BOOLEAN_AUTH, auth);
				String messageID = jObject.getString(AWProfile.JMSG_NODE_STRING_MESSAGE_ID);
				sendAWMessage(new AWMessage(messageID, AWProfile.GAC_RES_AUTH_STATE, jObject, AWProfile.REQUEST_TIMEOUT, 0));
			} catch(JSONException e) {
				LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] error #1 : " + e.getMessage());
				e.printStackTrace();
			}
		} else if(AWProfile.GAC_REQ_AUTH_PROCESS_FORGROUND.equals(op)) {
			// Foreground auth: opens the intro screen in a fresh task with the wearable number,
			// then acknowledges on the response op. The outcome arrives later as one of the auth
			// broadcasts.
			try {
				Intent intent = new Intent(context, ActivityIntro.class);
				intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_CALLER", "caller_android_wear");
				intent.putExtra("tshare.intent.extra.ACTIVITY_STRING_W_MDN", jObject.getString(AWProfile.JMSG_NODE_STRING_W_MDN));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(intent);
				
				jObject.put(AWProfile.JMSG_NODE_STRING_OP, AWProfile.GAC_RES_AUTH_PROCESS_FORGROUND);
				String messageID = jObject.getString(AWProfile.JMSG_NODE_STRING_MESSAGE_ID);
				sendAWMessage(new AWMessage(messageID, AWProfile.GAC_RES_AUTH_PROCESS_FORGROUND, jObject, AWProfile.REQUEST_TIMEOUT, 0));
			} catch(JSONException e) {
				e.printStackTrace();
			}
		} else if(AWProfile.GAC_REQ_AUTH_PROCESS_BACKGROUND.equals(op)) {
			// Background auth: acknowledges right away, then runs the token request without any
			// UI. The result reaches the wearable only through broadcast_AuthProcessSucceed or
			// broadcast_AuthProcessFailed.
			try {
				jObject.put(AWProfile.JMSG_NODE_STRING_OP, AWProfile.GAC_RES_AUTH_PROCESS_BACKGROUND);
				String messageID = jObject.getString(AWProfile.JMSG_NODE_STRING_MESSAGE_ID);
				sendAWMessage(new AWMessage(messageID, AWProfile.GAC_RES_AUTH_PROCESS_BACKGROUND, jObject, AWProfile.REQUEST_TIMEOUT, 0));
				
				// 인증처리
				boolean permission = TSUtil.checkPermissionState(context);// 권한
				// The acknowledgement above has already gone out, so a missing permission is
				// reported as a separate failure broadcast.
				if(!permission) {
					broadcast_AuthProcessFailed(context.getString(R.string.alert_permission_required));
					return;
				}
				// A fresh random key goes into each token request together with the wearable
				// number, and the returned rkey is broadcast on success.
				final String randomKey = Util.createStringRandomKey();
				final String wearableMdn = jObject.getString(AWProfile.JMSG_NODE_STRING_W_MDN);
				
				// On success, the handheld number is read at the moment of the response, so it
				// reflects the current SIM state rather than the time of the request.
				ResultListner netJobListener = new ResultListner<IFS_TS_COMMON_C_TOKEN_RES>() {
					@Override
					public void onSuccess(IFS_TS_COMMON_C_TOKEN_RES res) {
						String hhMdnNum = Util.getPhoneNumber(context);
						LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] GAC_REQ_AUTH_PROCESS_BACKGROUND ::: broadcast_AuthProcessSucceed() ###############");
						broadcast_AuthProcessSucceed(res.regnum, res.token, res.symkey, hhMdnNum, wearableMdn, res.rkey);
					}
					
					@Override
					public void onFail(IFS_TS_COMMON_C_TOKEN_RES res) {
						broadcast_AuthProcessFailed(context.getString(R.string.alert_default));
					}
				};
				// Each server error case is turned into a localized failure broadcast instead of a
				// coded reply, because this flow has no pending request to answer.
				ResultErrorDetailListner errorListener = new ResultErrorDetailListner() {
					@Override
					public void onAuthRequired() {
						broadcast_AuthProcessFailed(context.getString(R.string.alert_re_auth_required));
					}
					
					@Override
					public void onNeedJoinOnenumber() {
						broadcast_AuthProcessFailed(context.getString(R.string.alert_need_subscribe));
					}
					
					@Override
					public void onNeedJoinTshareMobile() {
						broadcast_AuthProcessFailed(context.getString(R.string.alert_need_subscribe_mobile));
					}
					
					@Override
					public void onNeedJoinTshareWatch() {
						broadcast_AuthProcessFailed(context.getString(R.string.alert_need_subscribe_watch));
					}
					@Override
					public void onSSLException(Throwable e) {
						broadcast_AuthProcessFailed(context.getString(R.string.alert_illegal_access));
					}
					@Override
					public void onServerError() {
						broadcast_AuthProcessFailed(context.getString(R.string.alert_default));
					}
					
					@Override
					public void onServiceUnavailable(String title, String description, String url) {
						broadcast_AuthProcessFailed(context.getString(R.string.alert_service_not_availabale));
					}
					@Override
					public void onSimChanged() {
						broadcast_AuthProcessFailed(context.getString(R.string.alert_msg_sim_changed));
					}
					@Override
					public void onUpdateRequired() {
						broadcast_AuthProcessFailed(context.getString(R.string.alert_update_required));
					}
					
				};
				
				final IFS_TS_COMMON_C_TOKEN_REQ netJob = new IFS_TS_COMMON_C_TOKEN_REQ(context, netJobListener, errorListener, wearableMdn, randomKey);
				// This Network is built with the extra true flag, unlike the other requests in
				// this method.
				final Network network = new Network(context, netJob, true);
				NetworkExcuter.put(network);
			} catch(JSONException e) {
				e.printStackTrace();
			}
			
		} else if(AWProfile.GAC_REQ_IFS_TS_CSMS_R_CALLFW.equals(op)) {// 현재단말상태조회
			// Call-forward state query. Without permission the reply carries permission false and
			// no server call is made; otherwise the server result is copied onto the request JSON.
			try {
				boolean permission = TSUtil.checkPermissionState(context);// 권한
				if(!permission) {
					jObject.put(AWProfile.JMSG_NODE_STRING_OP, AWProfile.GAC_RES_IFS_TS_CSMS_R_CALLFW);
					String messageID = jObject.getString(AWProfile.JMSG_NODE_STRING_MESSAGE_ID);
					jObject.put(AWProfile.JMSG_NODE_BOOLEAN_PERMISSION, false);
					sendAWMessage(new AWMessage(messageID, AWProfile.GAC_RES_IFS_TS_CSMS_R_CALLFW, jObject, AWProfile.REQUEST_TIMEOUT, 0));
					return;
				}
				String hhmdn = null;
				String wmdn = null;
				// Both numbers are read in one try block, so a missing handheld number also leaves
				// the wearable number null.
				try {
					hhmdn = jObject.getString(AWProfile.JMSG_NODE_STRING_HH_MDN);
					wmdn = jObject.getString(AWProfile.JMSG_NODE_STRING_W_MDN);
				} catch(Exception exeption) {}
				final String hhMdnReq = hhmdn;
				final String wMdnReq = wmdn;
				ResultListner ResultListner = new ResultListner<IFS_TS_CSMS_R_CALLFW_RES>() {
					@Override
					public void onSuccess(IFS_TS_CSMS_R_CALLFW_RES res) {
						try {
							jObject.put(AWProfile.JMSG_NODE_STRING_OP, AWProfile.GAC_RES_IFS_TS_CSMS_R_CALLFW);
							String messageID = jObject.getString(AWProfile.JMSG_NODE_STRING_MESSAGE_ID);
							jObject.put(AWProfile.JMSG_NODE_BOOLEAN_PERMISSION, true);
							jObject.put(AWProfile.JMSG_NODE_BOOLEAN_NETJOB_RESULT, true);
							jObject.put(AWProfile.JMSG_NODE_STRING_TSHARE_HH_MDN, res.smdn);
							jObject.put(AWProfile.JMSG_NODE_STRING_TSHARE_W_MDN, res.smdn_p);
							// Any value other than the string "0" reports handheld on. For
							// example, "1" gives true, "0" gives false, and a null field gives
							// true.
							jObject.put(AWProfile.JMSG_NODE_BOOLEAN_TSHARE_IS_HANDHELD_ON, !"0".equals(res.dmdn_p));
							jObject.put(AWProfile.JMSG_NODE_STRING_TSHARE_HLR_VOLTE, res.hlr_volte);
							jObject.put(AWProfile.JMSG_NODE_STRING_TSHARE_HLR_VOLTE_P, res.hlr_volte_p);
							jObject.put(AWProfile.JMSG_NODE_BOOLEAN_TSHARE_CF_CTRL_MODE, res.hlr_cf_ctrl_mode);
							jObject.put(AWProfile.JMSG_NODE_BOOLEAN_TSHARE_CF_CTRL_MODE_P, res.hlr_cf_ctrl_mode_p);
							sendAWMessage(new AWMessage(messageID, AWProfile.GAC_RES_IFS_TS_CSMS_R_CALLFW, jObject, AWProfile.REQUEST_TIMEOUT, 0));
						} catch(Exception exception) {
							exception.printStackTrace();
						}
					}
					
					@Override
					public void onFail(IFS_TS_CSMS_R_CALLFW_RES res) {
						// Both branches send the same service-unstable reason, so the wearable
						// sees no difference between code 701 and other failures.
						if(res != null && res.is("701")) {
							LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] GAC_REQ_IFS_TS_CSMS_R_CALLFW ::: 동시착신 상태에서 일반 착신 상태조회시 error ###############");
							sendErrResponse(AWProfile.GAC_RES_IFS_TS_CSMS_R_CALLFW, jObject, AWProfile.NETJOB_FAIL_REASON_SERVICE_UNSTABLE);
						} else {
							LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] IFS_TS_CSMS_R_CALLFW_REQ onFail() sendErrResponse()  ###############");
							sendErrResponse(AWProfile.GAC_RES_IFS_TS_CSMS_R_CALLFW, jObject, AWProfile.NETJOB_FAIL_REASON_SERVICE_UNSTABLE);
						}
					}
				};
				
				// Server error categories are mapped by AWErrorListner to reason codes and sent
				// back on this same response op.
				AWErrorListner errorListener = new AWErrorListner(AWProfile.GAC_RES_IFS_TS_CSMS_R_CALLFW, jObject);
				final IFS_TS_CSMS_R_CALLFW_REQ netJob = new IFS_TS_CSMS_R_CALLFW_REQ(context, ResultListner, errorListener, hhMdnReq, wMdnReq);
				final Network network = new Network(context, netJob);
				NetworkExcuter.put(network);
			} catch(JSONException e) {
				e.printStackTrace();
			}
			
		} else if(AWProfile.GAC_REQ_IFS_TS_CSMS2_R_ONENUMBER.equals(op)) {
			// One-number state query. The wearable number and the call-fork flag are optional in
			// the request.
			try {
				boolean permission = TSUtil.checkPermissionState(context);// 권한
				if(!permission) {
					jObject.put(AWProfile.JMSG_NODE_STRING_OP, AWProfile.GAC_RES_IFS_TS_CSMS2_R_ONENUMBER);
					String messageID = jObject.getString(AWProfile.JMSG_NODE_STRING_MESSAGE_ID);
					jObject.put(AWProfile.JMSG_NODE_BOOLEAN_PERMISSION, false);
					sendAWMessage(new AWMessage(messageID, AWProfile.GAC_RES_IFS_TS_CSMS2_R_ONENUMBER, jObject, AWProfile.REQUEST_TIMEOUT, 0));
					return;
				}
				String w_mdn = null;
				try {
					w_mdn = jObject.getString(AWProfile.JMSG_NODE_STRING_W_MDN);
					
				} catch(Exception exeption) {
					LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] GAC_REQ_IFS_TS_CSMS2_R_ONENUMBER w_mdn 없음  ###############");
				}
				
				// The flag comes from the request if present; otherwise the locally saved
				// call-fork setting is used, and it stays false if reading that setting fails too.
				boolean isCfork = false;
				try {
					isCfork = jObject.getBoolean(AWProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON);
					
				} catch(Exception exeption) {
					try {
						isCfork = TshareSettings.getIsCfork(context);
						LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] GAC_REQ_IFS_TS_CSMS2_R_ONENUMBER 로컬저장 정보 isCfork = " + isCfork + "  ###############");
						
					} catch(Exception e) {
						e.printStackTrace();
					}
					LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] GAC_REQ_IFS_TS_CSMS2_R_ONENUMBER isCfork 없음  ###############");
				}
				final String wMdn = w_mdn;
				final boolean reqIsCfork = isCfork;
				ResultListner ResultListner = new ResultListner<IFS_TS_CSMS2_R_ONENUMBER_RES>() {
					
					@Override
					public void onSuccess(IFS_TS_CSMS2_R_ONENUMBER_RES res) {
						try {
							jObject.put(AWProfile.JMSG_NODE_STRING_OP, AWProfile.GAC_RES_IFS_TS_CSMS2_R_ONENUMBER);
							String messageID = jObject.getString(AWProfile.JMSG_NODE_STRING_MESSAGE_ID);
							jObject.put(AWProfile.JMSG_NODE_BOOLEAN_PERMISSION, true);
							jObject.put(AWProfile.JMSG_NODE_BOOLEAN_NETJOB_RESULT, true);
							// The server's cid_change value is passed through as the one-number
							// on/off flag.
							jObject.put(AWProfile.JMSG_NODE_BOOLEAN_TSHARE_IS_ONENUMBER_ON, res.cid_change);
							sendAWMessage(new AWMessage(messageID, AWProfile.GAC_RES_IFS_TS_CSMS2_R_ONENUMBER, jObject, AWProfile.REQUEST_TIMEOUT, 0));
						} catch(Exception exception) {
							exception.printStackTrace();
						}
					}
					
					@Override
					public void onFail(IFS_TS_CSMS2_R_ONENUMBER_RES res) {
						
						sendErrResponse(AWProfile.GAC_RES_IFS_TS_CSMS2_R_ONENUMBER, jObject, AWProfile.NETJOB_FAIL_REASON_SERVICE_UNSTABLE);
					}
				};
				
				AWErrorListner errorListener = new AWErrorListner(AWProfile.GAC_RES_IFS_TS_CSMS2_R_ONENUMBER, jObject);
				final IFS_TS_CSMS2_R_ONENUMBER_REQ netJob = new IFS_TS_CSMS2_R_ONENUMBER_REQ(context, ResultListner, errorListener, wMdn, reqIsCfork);
				final Network network = new Network(context, netJob);
				NetworkExcuter.put(network);
			} catch(JSONException e) {
				e.printStackTrace();
			}
			
		} else if(AWProfile.GAC_REQ_IFS_TS_CSMS_C_CALLFW_WEARABLE.equals(op)) {
			// Requests call forwarding toward the wearable. Five fields are read in order from the
			// request, and the result is echoed back with only permission and success flags added.
			try {
				boolean permission = TSUtil.checkPermissionState(context);// 권한
				if(!permission) {
					jObject.put(AWProfile.JMSG_NODE_STRING_OP, AWProfile.GAC_RES_IFS_TS_CSMS_C_CALLFW_WEARABLE);
					String messageID = jObject.getString(AWProfile.JMSG_NODE_STRING_MESSAGE_ID);
					jObject.put(AWProfile.JMSG_NODE_BOOLEAN_PERMISSION, false);
					sendAWMessage(new AWMessage(messageID, AWProfile.GAC_RES_IFS_TS_CSMS_C_CALLFW_WEARABLE, jObject, AWProfile.REQUEST_TIMEOUT, 0));
					return;
				}
				String hhmdn = null;
				String wmdn = null;
				String h_cf_type = null;
				String h_cf_num = null;
				boolean cfControllModeP = false;
				
				// 앞 항목을 읽지 못하면 뒤 항목은 읽지 않는다
				try {
					hhmdn = jObject.getString(AWProfile.JMSG_NODE_STRING_HH_MDN);
					wmdn = jObject.getString(AWProfile.JMSG_NODE_STRING_W_MDN);
					
					h_cf_type = jObject.getString(AWProfile.JMSG_NODE_STRING_TSHARE_HLR_VOLTE);
					h_cf_num = jObject.getString(AWProfile.JMSG_NODE_STRING_TSHARE_HLR_VOLTE_P);
					
					// The partner control mode (_P key) is used here, while the handheld branch
					// below reads the non-P key.
					cfControllModeP = jObject.getBoolean(AWProfile.JMSG_NODE_BOOLEAN_TSHARE_CF_CTRL_MODE_P);
				} catch(Exception exeption) {}
				final String hhMdnReq = hhmdn;
				final String wMdnReq = wmdn;
				final String h_cf_type_s = h_cf_type;
				final String h_cf_num_r = h_cf_num;
				final boolean cfControllModeP_b = cfControllModeP;
				ResultListner ResultListner = new ResultListner<IFS_TS_CSMS_C_CALLFW_RES>() {
					
					@Override
					public void onSuccess(IFS_TS_CSMS_C_CALLFW_RES res) {
						try {
							jObject.put(AWProfile.JMSG_NODE_STRING_OP, AWProfile.GAC_RES_IFS_TS_CSMS_C_CALLFW_WEARABLE);
							String messageID = jObject.getString(AWProfile.JMSG_NODE_STRING_MESSAGE_ID);
							jObject.put(AWProfile.JMSG_NODE_BOOLEAN_PERMISSION, true);
							jObject.put(AWProfile.JMSG_NODE_BOOLEAN_NETJOB_RESULT, true);
							sendAWMessage(new AWMessage(messageID, AWProfile.GAC_RES_IFS_TS_CSMS_C_CALLFW_WEARABLE, jObject, AWProfile.REQUEST_TIMEOUT, 0));
						} catch(Exception exception) {
							exception.printStackTrace();
						}
					}
					
					@Override
					public void onFail(IFS_TS_CSMS_C_CALLFW_RES res) {
						
						sendErrResponse(AWProfile.GAC_RES_IFS_TS_CSMS_C_CALLFW_WEARABLE, jObject, AWProfile.NETJOB_FAIL_REASON_SERVICE_UNSTABLE);
					}
				};
				
				AWErrorListner errorListener = new AWErrorListner(AWProfile.GAC_RES_IFS_TS_CSMS_C_CALLFW_WEARABLE, jObject);
				// The trailing true is passed to the request constructor together with the fields
				// read above.
				final IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ netJob =
						new IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ(
								context,
								ResultListner,
								errorListener,
								hhMdnReq,
								wMdnReq,
								h_cf_type_s,
								h_cf_num_r,
								cfControllModeP_b, true);
				final Network network = new Network(context, netJob);
				NetworkExcuter.put(network);
			} catch(JSONException e) {
				e.printStackTrace();
			}
		} else if(AWProfile.GAC_REQ_IFS_TS_CSMS_C_CALLFW_HANDHELD.equals(op)) {
			// Handheld counterpart of the wearable call-forward request. The fields are the same
			// except that the control mode comes from the non-P key.
			try {
				boolean permission = TSUtil.checkPermissionState(context);// 권한
				if(!permission) {
					jObject.put(AWProfile.JMSG_NODE_STRING_OP, AWProfile.GAC_RES_IFS_TS_CSMS_C_CALLFW_HANDHELD);
					String messageID = jObject.getString(AWProfile.JMSG_NODE_STRING_MESSAGE_ID);
					jObject.put(AWProfile.JMSG_NODE_BOOLEAN_PERMISSION, false);
					sendAWMessage(new AWMessage(messageID, AWProfile.GAC_RES_IFS_TS_CSMS_C_CALLFW_HANDHELD, jObject, AWProfile.REQUEST_TIMEOUT, 0));
					return;
				}
				String hhmdn = null;
				String wmdn = null;
				String h_cf_type = null;
				String h_cf_num = null;
				boolean cfControllMode = false;
				
				// 앞 항목을 읽지 못하면 뒤 항목은 읽지 않는다
				try {
					hhmdn = jObject.getString(AWProfile.JMSG_NODE_STRING_HH_MDN);
					wmdn = jObject.getString(AWProfile.JMSG_NODE_STRING_W_MDN);
					
					h_cf_type = jObject.getString(AWProfile.JMSG_NODE_STRING_TSHARE_HLR_VOLTE);
					h_cf_num = jObject.getString(AWProfile.JMSG_NODE_STRING_TSHARE_HLR_VOLTE_P);
					
					cfControllMode = jObject.getBoolean(AWProfile.JMSG_NODE_BOOLEAN_TSHARE_CF_CTRL_MODE);
				} catch(Exception exeption) {}
				final String hhMdnReq = hhmdn;
				final String wMdnReq = wmdn;
				final String h_cf_type_s = h_cf_type;
				final String h_cf_num_r = h_cf_num;
				final boolean cfControllModeP_b = cfControllMode;
				ResultListner ResultListner = new ResultListner<IFS_TS_CSMS_C_CALLFW_RES>() {
					
					@Override
					public void onSuccess(IFS_TS_CSMS_C_CALLFW_RES res) {
						try {
							jObject.put(AWProfile.JMSG_NODE_STRING_OP, AWProfile.GAC_RES_IFS_TS_CSMS_C_CALLFW_HANDHELD);
							String messageID = jObject.getString(AWProfile.JMSG_NODE_STRING_MESSAGE_ID);
							jObject.put(AWProfile.JMSG_NODE_BOOLEAN_PERMISSION, true);
							jObject.put(AWProfile.JMSG_NODE_BOOLEAN_NETJOB_RESULT, true);
							sendAWMessage(new AWMessage(messageID, AWProfile.GAC_RES_IFS_TS_CSMS_C_CALLFW_HANDHELD, jObject, AWProfile.REQUEST_TIMEOUT, 0));
						} catch(Exception exception) {
							exception.printStackTrace();
						}
					}
					
					@Override
					public void onFail(IFS_TS_CSMS_C_CALLFW_RES res) {
						
						sendErrResponse(AWProfile.GAC_RES_IFS_TS_CSMS_C_CALLFW_HANDHELD, jObject, AWProfile.NETJOB_FAIL_REASON_SERVICE_UNSTABLE);
					}
				};
				
				AWErrorListner errorListener = new AWErrorListner(AWProfile.GAC_RES_IFS_TS_CSMS_C_CALLFW_HANDHELD, jObject);
				final IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ netJob =
						new IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ(
								context,
								ResultListner,
								errorListener,
								hhMdnReq,
								wMdnReq,
								h_cf_type_s,
								h_cf_num_r,
								cfControllModeP_b, true);
				final Network network = new Network(context, netJob);
				NetworkExcuter.put(network);
			} catch(JSONException e) {
				e.printStackTrace();
			}
			
		} else if(AWProfile.GAC_REQ_IFS_TS_CSMS2_C_ONENUMBER_ON.equals(op)) {
			// Turns the one-number service on for the given wearable number; a missing number is
			// passed on as null.
			try {
				boolean permission = TSUtil.checkPermissionState(context);// 권한
				if(!permission) {
					jObject.put(AWProfile.JMSG_NODE_STRING_OP, AWProfile.GAC_RES_IFS_TS_CSMS2_C_ONENUMBER_ON);
					String messageID = jObject.getString(AWProfile.JMSG_NODE_STRING_MESSAGE_ID);
					jObject.put(AWProfile.JMSG_NODE_BOOLEAN_PERMISSION, false);
					sendAWMessage(new AWMessage(messageID, AWProfile.GAC_RES_IFS_TS_CSMS2_C_ONENUMBER_ON, jObject, AWProfile.REQUEST_TIMEOUT, 0));
					return;
				}
				String w_mdn = null;
				try {
					w_mdn = jObject.getString(AWProfile.JMSG_NODE_STRING_W_MDN);
				} catch(Exception exeption) {}
				
				final String wMdn = w_mdn;
				ResultListner ResultListner = new ResultListner<IFS_TS_BASIC_RES>() {
					
					@Override
					public void onSuccess(IFS_TS_BASIC_RES res) {
						try {
							jObject.put(AWProfile.JMSG_NODE_STRING_OP, AWProfile.GAC_RES_IFS_TS_CSMS2_C_ONENUMBER_ON);
							String messageID = jObject.getString(AWProfile.JMSG_NODE_STRING_MESSAGE_ID);
							jObject.put(AWProfile.JMSG_NODE_BOOLEAN_PERMISSION, true);
							jObject.put(AWProfile.JMSG_NODE_BOOLEAN_NETJOB_RESULT, true);
							sendAWMessage(new AWMessage(messageID, AWProfile.GAC_RES_IFS_TS_CSMS2_C_ONENUMBER_ON, jObject, AWProfile.REQUEST_TIMEOUT, 0));
						} catch(Exception exception) {
							exception.printStackTrace();
						}
					}
					
					@Override
					public void onFail(IFS_TS_BASIC_RES res) {
						sendErrResponse(AWProfile.GAC_RES_IFS_TS_CSMS2_C_ONENUMBER_ON, jObject, AWProfile.NETJOB_FAIL_REASON_SERVICE_UNSTABLE);
					}
				};
				
				AWErrorListner errorListener = new AWErrorListner(AWProfile.GAC_RES_IFS_TS_CSMS2_C_ONENUMBER_ON, jObject);
				
				final IFS_TS_CSMS2_C_ONENUMBER_ON_REQ netJob = new IFS_TS_CSMS2_C_ONENUMBER_ON_REQ(context, ResultListner, errorListener, wMdn);
				final Network network = new Network(context, netJob);
				NetworkExcuter.put(network);
			} catch(JSONException e) {
				e.printStackTrace();
			}
			
		} else if(AWProfile.GAC_REQ_IFS_TS_CSMS2_C_ONENUMBER_OFF.equals(op)) {
			// Turns the one-number service off, mirroring the ON branch with its own response op.
			try {
				boolean permission = TSUtil.checkPermissionState(context);// 권한
				if(!permission) {
					jObject.put(AWProfile.JMSG_NODE_STRING_OP, AWProfile.GAC_RES_IFS_TS_CSMS2_C_ONENUMBER_OFF);
					String messageID = jObject.getString(AWProfile.JMSG_NODE_STRING_MESSAGE_ID);
					jObject.put(AWProfile.JMSG_NODE_BOOLEAN_PERMISSION, false);
					sendAWMessage(new AWMessage(messageID, AWProfile.GAC_RES_IFS_TS_CSMS2_C_ONENUMBER_OFF, jObject, AWProfile.REQUEST_TIMEOUT, 0));
					return;
				}
				String w_mdn = null;
				try {
					w_mdn = jObject.getString(AWProfile.JMSG_NODE_STRING_W_MDN);
				} catch(Exception exeption) {}
				
				final String wMdn = w_mdn;
				ResultListner ResultListner = new ResultListner<IFS_TS_BASIC_RES>() {
					
					@Override
					public void onSuccess(IFS_TS_BASIC_RES res) {
						try {
							jObject.put(AWProfile.JMSG_NODE_STRING_OP, AWProfile.GAC_RES_IFS_TS_CSMS2_C_ONENUMBER_OFF);
							String messageID = jObject.getString(AWProfile.JMSG_NODE_STRING_MESSAGE_ID);
							jObject.put(AWProfile.JMSG_NODE_BOOLEAN_PERMISSION, true);
							jObject.put(AWProfile.JMSG_NODE_BOOLEAN_NETJOB_RESULT, true);
							sendAWMessage(new AWMessage(messageID, AWProfile.GAC_RES_IFS_TS_CSMS2_C_ONENUMBER_OFF, jObject, AWProfile.REQUEST_TIMEOUT, 0));
						} catch(Exception exception) {
							exception.printStackTrace();
						}
					}
					
					@Override
					public void onFail(IFS_TS_BASIC_RES res) {
						sendErrResponse(AWProfile.GAC_RES_IFS_TS_CSMS2_C_ONENUMBER_OFF, jObject, AWProfile.NETJOB_FAIL_REASON_SERVICE_UNSTABLE);
					}
				};
				
				AWErrorListner errorListener = new AWErrorListner(AWProfile.GAC_RES_IFS_TS_CSMS2_C_ONENUMBER_OFF, jObject);
				
				final IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ netJob = new IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ(context, ResultListner, errorListener, wMdn);
				final Network network = new Network(context, netJob);
				NetworkExcuter.put(network);
			} catch(JSONException e) {
				e.printStackTrace();
			}
		} else if(AWProfile.GAC_REQ_IFS_TS_CF_R_CFORK_V2.equals(op)) {// 정보조회 처리
			LogUtil.d(TAG, "[DEV][AWManager] ######## onMessageReceived ####### 동시착신 상태정보 요청 : " + jObject);
			// Reads the call-fork (simultaneous ring) state for a wearable number and replies with
			// the flag plus the management numbers and group ID needed for a later update request.
			try {
				boolean permission = TSUtil.checkPermissionState(context);// 권한
				if(!permission) {
					jObject.put(AWProfile.JMSG_NODE_STRING_OP, AWProfile.GAC_RES_IFS_TS_CF_R_CFORK_V2);
					String messageID = jObject.getString(AWProfile.JMSG_NODE_STRING_MESSAGE_ID);
					jObject.put(AWProfile.JMSG_NODE_BOOLEAN_PERMISSION, false);
					sendAWMessage(new AWMessage(messageID, AWProfile.GAC_RES_IFS_TS_CF_R_CFORK_V2, jObject, AWProfile.REQUEST_TIMEOUT, 0));
					return;
				}
				String w_mdn = null;
				try {
					String receivedMdn = jObject.getString(AWProfile.JMSG_NODE_STRING_W_MDN);
					// An empty or missing number falls back to this phone's own number, so the
					// server query always gets a number.
					w_mdn = !StringUtil.isEmptyOrNullString(receivedMdn) ? receivedMdn : Util.getPhoneNumber(context);
					LogUtil.d(TAG, "[DEV][AWManager][GAC_REQ_IFS_TS_CF_R_CFORK_V2] 워치에서 착신모드 전환 요청 : w_mdn = " + receivedMdn);
					
				} catch(Exception e) {
					w_mdn = Util.getPhoneNumber(context);
					LogUtil.d(TAG, "[DEV][AWManager][GAC_REQ_IFS_TS_CF_R_CFORK_V2] 워치에서 착신모드 전환 요청 : error = " + e.getMessage());
					e.printStackTrace();
				}
				ResultListner ResultListner = new ResultListner<IFS_TS_CF_R_CFORK_V2_RES>() {
					@Override
					public void onSuccess(IFS_TS_CF_R_CFORK_V2_RES res) {
						try {
							LogUtil.d(TAG, "[DEV][AWManager] ######## onMessageReceived ####### onSuccess() .... 동시착신 상태정보 성공 ");
							jObject.put(AWProfile.JMSG_NODE_STRING_OP, AWProfile.GAC_RES_IFS_TS_CF_R_CFORK_V2);
							String messageID = jObject.getString(AWProfile.JMSG_NODE_STRING_MESSAGE_ID);
							
							jObject.put(AWProfile.JMSG_NODE_BOOLEAN_PERMISSION, true);
							jObject.put(AWProfile.JMSG_NODE_BOOLEAN_NETJOB_RESULT, true);
							
							// The server sends "1" or "0"; only "1" becomes true, so null or any
							// other value reports off.
							jObject.put(AWProfile.JMSG_NODE_BOOLEAN_CFORK_CALLFORK, "1".equals(res.callfork));// 1/0 true/false
							jObject.put(AWProfile.JMSG_NODE_STRING_CFORK_SSVCMGMTNUM, res.ssvcmgmtnum);
							jObject.put(AWProfile.JMSG_NODE_STRING_CFORK_DSVCMGMTNUM, res.dsvcmgmtnum);
							jObject.put(AWProfile.JMSG_NODE_STRING_CFORK_GROUPID, res.groupid);
							jObject.put(AWProfile.JMSG_NODE_STRING_HH_MDN, res.HH_mdn);
							jObject.put(AWProfile.JMSG_NODE_STRING_W_MDN, res.W_mdn);
							
							sendAWMessage(new AWMessage(messageID, AWProfile.GAC_RES_IFS_TS_CF_R_CFORK_V2, jObject, AWProfile.REQUEST_TIMEOUT, 0));
						} catch(Exception exception) {
							LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] onSuccess() GAC_REQ_IFS_TS_CF_R_CFORK_V2 #2 error : " + exception.getMessage());
							exception.printStackTrace();
						}
					}
					
					@Override
					public void onFail(IFS_TS_CF_R_CFORK_V2_RES res) {
						LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] onSuccess() GAC_REQ_IFS_TS_CF_R_CFORK_V2 #1 error : " + res.result + " / " + res.resulttext);
						
						try {
							// The server's own result text is attached when present, so the
							// wearable can show it alongside the generic reason code.
							if(jObject != null && !StringUtil.isEmptyOrNullString(res.resulttext)) jObject.put(AWProfile.JMSG_NODE_STRING_NETJOB_FAIL_REASON_MESSAGE, res.resulttext);
						} catch(Exception e) {}
						sendErrResponse(AWProfile.GAC_RES_IFS_TS_CF_R_CFORK_V2, jObject, AWProfile.NETJOB_FAIL_REASON_SERVICE_UNSTABLE);
					}
				};
				
				AWErrorListner errorListener = new AWErrorListner(AWProfile.GAC_RES_IFS_TS_CF_R_CFORK_V2, jObject);
				
				final IFS_TS_CF_R_CFORK_V2_REQ netJob = new IFS_TS_CF_R_CFORK_V2_REQ(context, ResultListner, errorListener, w_mdn);
				final Network network = new Network(context, netJob);
				NetworkExcuter.put(network);
			} catch(JSONException e) {
				LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] onSuccess() GAC_REQ_IFS_TS_CF_R_CFORK_V2 #3 error : " + e.getMessage());
				e.printStackTrace();
			}
		} else if(AWProfile.GAC_REQ_IFS_TS_CF_U_CFORK_V2.equals(op)) {// 전환 처리
			// Switches call-fork on or off. The handheld number is always this phone's own, and
			// the wearable supplies the IDs it got from the read request.
			try {
				LogUtil.d(TAG, "[DEV][AWManager] ######## onMessageReceived ####### 동시착신전환 모드전환 응답 : " + jObject);
				boolean permission = TSUtil.checkPermissionState(context);// 권한
				if(!permission) {
					jObject.put(AWProfile.JMSG_NODE_STRING_OP, AWProfile.GAC_RES_IFS_TS_CF_U_CFORK_V2);
					String messageID = jObject.getString(AWProfile.JMSG_NODE_STRING_MESSAGE_ID);
					jObject.put(AWProfile.JMSG_NODE_BOOLEAN_PERMISSION, false);
					sendAWMessage(new AWMessage(messageID, AWProfile.GAC_RES_IFS_TS_CF_U_CFORK_V2, jObject, AWProfile.REQUEST_TIMEOUT, 0));
					return;
				}
				String hh_mdn = Util.getPhoneNumber(context);
				String w_mdn = null;
				String ssvcmgmtnum = "";
				String dsvcmgmtnum = "";
				String groupid = "";
				boolean reqCallFork = false;
				
				// The fields are read in order, so a missing one leaves it and every field after
				// it at its default: empty IDs and callfork false.
				try {
					w_mdn = jObject.getString(AWProfile.JMSG_NODE_STRING_W_MDN);
					ssvcmgmtnum = jObject.getString(AWProfile.JMSG_NODE_STRING_CFORK_SSVCMGMTNUM);
					dsvcmgmtnum = jObject.getString(AWProfile.JMSG_NODE_STRING_CFORK_DSVCMGMTNUM);
					groupid = jObject.getString(AWProfile.JMSG_NODE_STRING_CFORK_GROUPID);
					reqCallFork = jObject.getBoolean(AWProfile.JMSG_NODE_BOOLEAN_CFORK_REQCALLFORK);
					
					LogUtil.d(TAG, "[DEV][AWManager][GAC_REQ_IFS_TS_CF_U_CFORK_V2] 워치에서 착신모드 전환 요청 : w_mdn = " + w_mdn);
					LogUtil.d(TAG, "[DEV][AWManager][GAC_REQ_IFS_TS_CF_U_CFORK_V2] 워치에서 착신모드 전환 요청 : ssvcmgmtnum = " + ssvcmgmtnum);
					LogUtil.d(TAG, "[DEV][AWManager][GAC_REQ_IFS_TS_CF_U_CFORK_V2] 워치에서 착신모드 전환 요청 : dsvcmgmtnum = " + dsvcmgmtnum);
					LogUtil.d(TAG, "[DEV][AWManager][GAC_REQ_IFS_TS_CF_U_CFORK_V2] 워치에서 착신모드 전환 요청 : dsvcmgmtnum = " + groupid);
					LogUtil.d(TAG, "[DEV][AWManager][GAC_REQ_IFS_TS_CF_U_CFORK_V2] 워치에서 착신모드 전환 요청 : dsvcmgmtnum = " + reqCallFork);
				} catch(Exception e) {
					LogUtil.d(TAG, "[DEV][AWManager][GAC_REQ_IFS_TS_CF_U_CFORK_V2] 워치에서 착신모드 전환 요청 : error = " + e.getMessage());
					e.printStackTrace();
				}
				
				final String w_mdnfinal = w_mdn;
				final String ssvcmgmtnumFinal = ssvcmgmtnum;
				final String dsvcmgmtnumFinal = dsvcmgmtnum;
				final String groupidFinal = groupid;
				final String hhmdnFinal = hh_mdn;
				final boolean reqCallForkF = reqCallFork;
				
				ResultListner ResultListner = new ResultListner<IFS_TS_CF_U_CFORK_V2_RES>() {
					@Override
					public void onSuccess(IFS_TS_CF_U_CFORK_V2_RES res) {
						try {
							LogUtil.d(TAG, "[DEV][AWManager][IFS_TS_CF_U_CFORK_V2_REQ] onSuccess() 착신전환 모드전환 성공");
							jObject.put(AWProfile.JMSG_NODE_STRING_OP, AWProfile.GAC_RES_IFS_TS_CF_U_CFORK_V2);
							String messageID = jObject.getString(AWProfile.JMSG_NODE_STRING_MESSAGE_ID);
							jObject.put(AWProfile.JMSG_NODE_BOOLEAN_PERMISSION, true);
							jObject.put(AWProfile.JMSG_NODE_BOOLEAN_NETJOB_RESULT, true);
							// The reply echoes the requested state rather than a value from the
							// server, since the update response is not read here.
							jObject.put(AWProfile.JMSG_NODE_BOOLEAN_CFORK_CALLFORK, reqCallForkF);
							sendAWMessage(new AWMessage(messageID, AWProfile.GAC_RES_IFS_TS_CF_U_CFORK_V2, jObject, AWProfile.REQUEST_TIMEOUT, 0));
						} catch(Exception exception) {
							exception.printStackTrace();
						}
					}
					
					@Override
					public void onFail(IFS_TS_CF_U_CFORK_V2_RES res) {
						LogUtil.d(TAG, "[DEV][AWManager][IFS_TS_CF_U_CFORK_V2_REQ] onFail() 착신전환 모드전환 실패 : " + res.result);
						res.is("901");
						LogUtil.d(TAG, "[DEV][AWManager]IFS_TS_CF_U_CFORK_V2_REQ]  ........ sendErrResponse call : " + String.valueOf(jObject));
						sendErrResponse(AWProfile.GAC_RES_IFS_TS_CF_U_CFORK_V2, jObject, AWProfile.NETJOB_FAIL_REASON_SERVICE_UNSTABLE);
					}
				};
				
				AWErrorListner errorListener = new AWErrorListner(AWProfile.GAC_RES_IFS_TS_CF_U_CFORK_V2, jObject);
				// The boolean is sent to the server as "1" for on and "0" for off.
				String callFork = reqCallFork ? "1" : "0";
				IFS_TS_CF_U_CFORK_V2_REQ netJob = new IFS_TS_CF_U_CFORK_V2_REQ(context, ResultListner, errorListener, hhmdnFinal, w_mdnfinal, callFork, ssvcmgmtnumFinal, dsvcmgmtnumFinal, groupidFinal, false);
				Network network = new Network(context, netJob);
				NetworkExcuter.put(network);
			} catch(JSONException e) {
				e.printStackTrace();
			}
		} else if(AWProfile.GAC_REQ_IFS_TS_CF_R_SVC_V2.equals(op)) {// 정보조회 처리
			// Service-type query. It is keyed by the handheld number, and the wearable number is
			// read only for logging.
			try {
				boolean permission = TSUtil.checkPermissionState(context);// 권한
				if(!permission) {
					jObject.put(AWProfile.JMSG_NODE_STRING_OP, AWProfile.GAC_RES_IFS_TS_CF_R_SVC_V2);
					String messageID = jObject.getString(AWProfile.JMSG_NODE_STRING_MESSAGE_ID);
					jObject.put(AWProfile.JMSG_NODE_BOOLEAN_PERMISSION, false);
					sendAWMessage(new AWMessage(messageID, AWProfile.GAC_RES_IFS_TS_CF_R_SVC_V2, jObject, AWProfile.REQUEST_TIMEOUT, 0));
					return;
				}
				String hhmdn = null;
				String w_mdn = null;
				try {
					hhmdn = Util.getPhoneNumber(context);
					w_mdn = jObject.getString(AWProfile.JMSG_NODE_STRING_W_MDN);
					LogUtil.d(TAG, "[DEV][AWManager][GAC_REQ_IFS_TS_CF_R_SVC_V2] 워치에서 착신모드 전환 요청 : w_mdn = " + w_mdn);
					
				} catch(Exception e) {
					LogUtil.d(TAG, "[DEV][AWManager][GAC_REQ_IFS_TS_CF_R_SVC_V2] 워치에서 착신모드 전환 요청 : error = " + e.getMessage());
					e.printStackTrace();
				}
				if(StringUtil.isEmptyOrNullString(w_mdn)) {
					
				}
				ResultListner ResultListner = new ResultListner<IFS_TS_COMMON_R_SERVICE_V2_RES>() {
					@Override
					public void onSuccess(IFS_TS_COMMON_R_SERVICE_V2_RES res) {
						try {
							jObject.put(AWProfile.JMSG_NODE_STRING_OP, AWProfile.GAC_RES_IFS_TS_CF_R_SVC_V2);
							String messageID = jObject.getString(AWProfile.JMSG_NODE_STRING_MESSAGE_ID);
							
							jObject.put(AWProfile.JMSG_NODE_BOOLEAN_PERMISSION, true);
							jObject.put(AWProfile.JMSG_NODE_BOOLEAN_NETJOB_RESULT, true);
							
							// cancallfork "1" means call-fork is supported, and svctype "2" means
							// call-fork is active. For example, "1" and "2" report support true
							// and callfork true.
							jObject.put(AWProfile.JMSG_NODE_BOOLEAN_IS_CFORK_SUPPORT, "1".equals(res.cancallfork));
							jObject.put(AWProfile.JMSG_NODE_BOOLEAN_CFORK_CALLFORK, "2".equals(res.svctype));
							
							sendAWMessage(new AWMessage(messageID, AWProfile.GAC_RES_IFS_TS_CF_R_SVC_V2, jObject, AWProfile.REQUEST_TIMEOUT, 0));
						} catch(Exception exception) {
							LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] onSuccess() GAC_REQ_IFS_TS_CF_R_SVC_V2 #2 error : " + exception.getMessage());
							exception.printStackTrace();
						}
					}
					
					@Override
					public void onFail(IFS_TS_COMMON_R_SERVICE_V2_RES res) {
						sendErrResponse(AWProfile.GAC_RES_IFS_TS_CF_R_SVC_V2, jObject, AWProfile.NETJOB_FAIL_REASON_SERVICE_UNSTABLE);
					}
				};
				
				AWErrorListner errorListener = new AWErrorListner(AWProfile.GAC_RES_IFS_TS_CF_R_SVC_V2, jObject);
				
				final IFS_TS_COMMON_R_SERVICE2_V2_REQ netJob = new IFS_TS_COMMON_R_SERVICE2_V2_REQ(context, ResultListner, errorListener, hhmdn);
				final Network network = new Network(context, netJob);
				NetworkExcuter.put(network);
			} catch(JSONException e) {
				LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] onSuccess() GAC_REQ_IFS_TS_CF_U_CFORK_V2 #3 error : " + e.getMessage());
				e.printStackTrace();
			}
		} else if(AWProfile.GAC_BROADCAST_TSHARE_STATE.equals(op)) {
			// State broadcast from the wearable. It saves the call-fork flag, records whether the
			// watch supports it, raises a notification only when the saved flag changed, and then
			// passes the state to the callback.
			try {
				String hhmdn = jObject.getString(AWProfile.JMSG_NODE_STRING_W_MDN);
				long tshareState = jObject.getLong(AWProfile.JMSG_NODE_LONG_TSHARE_CHECK_TIME);
				boolean pHHOn = jObject.getBoolean(AWProfile.JMSG_NODE_BOOLEAN_TSHARE_IS_HANDHELD_ON);
				// The saved value is read before the new one is stored, so the comparison below
				// can see a change.
				boolean current_cfork_Value = TshareSettings.getIsCfork(context);
				
				boolean pCForkOn = false;
				boolean isWatchCforkSupport = true;
				try {
					// Reading this key doubles as a version check. A wearable that omits it is
					// recorded as not supporting call-fork, and the local flag is left unchanged.
					pCForkOn = jObject.getBoolean(AWProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON);
					LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] GAC_BROADCAST_TSHARE_STATE : isCallFwModeDual = " + pCForkOn);
					TshareSettings.setIsCfork(context, pCForkOn);
					if(pCForkOn) TshareSettings.setCforkAvailability(context, true);
					// Any successful read also sets the Wos flag to true.
					if(!TshareSettings.getIsWos(context)) TshareSettings.setIsWos(context, true);
				} catch(Exception exception) {
					LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] GAC_BROADCAST_TSHARE_STATE : error .... isCallFwModeDual 정보없음");
					exception.printStackTrace();
					isWatchCforkSupport = false;
				}
				TshareSettings.setIsWatchCforkSupportVersion(context, isWatchCforkSupport);// 워치측 서비스 버전 정보 저장
				
				/* 로컬 정보에 변동이 있을 경우 알림을 띄워라 */
				if(isWatchCforkSupport && (pCForkOn != current_cfork_Value)) {
					// Example: saved false and received true gives notifyToggle(false, true).
					// Saved true and received false gives notifyToggle(pHHOn, false).
					if(pCForkOn) {
						TSNotificationManager.notifyToggle(context, false, true);
					} else {
						TSNotificationManager.notifyToggle(context, pHHOn, false);
					}
				}
				if(awManagerCallback != null) awManagerCallback.onReceive_TshareState(hhmdn, tshareState, pHHOn, pCForkOn);
			} catch(JSONException e) {
				e.printStackTrace();
			}
		} else if(AWProfile.GAC_BROADCAST_TSHARE_UPDATE.equals(op)) {
			// Update broadcast. Unlike the state broadcast it has no change check: it notifies
			// when no callback is registered, or otherwise hands everything to the callback.
			try {
				String hhmdn = jObject.getString(AWProfile.JMSG_NODE_STRING_W_MDN);
				long tshareState = jObject.getLong(AWProfile.JMSG_NODE_LONG_TSHARE_CHECK_TIME);
				long tshareToggleDuration = jObject.getLong(AWProfile.JMSG_NODE_LONG_TSHARE_TOGGLE_DURATION);
				jObject.put(AWProfile.JMSG_NODE_LONG_TSHARE_TOGGLE_DURATION, tshareToggleDuration);
				boolean pHHOn = jObject.getBoolean(AWProfile.JMSG_NODE_BOOLEAN_TSHARE_IS_HANDHELD_ON);
				boolean pCForkOn = false;
				boolean isWatchCforkSupport = true;
				try {
					pCForkOn = jObject.getBoolean(AWProfile.JMSG_NODE_BOOLEAN_IS_CFORK_ON);
					LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] GAC_BROADCAST_TSHARE_UPDATE : isCallFwModeDual = " + pCForkOn);
					TshareSettings.setIsCfork(context, pCForkOn);
					if(pCForkOn) TshareSettings.setCforkAvailability(context, true);
				} catch(Exception exception) {
					LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] GAC_BROADCAST_TSHARE_UPDATE : error .... isCallFwModeDual 정보없음");
					exception.printStackTrace();
					isWatchCforkSupport = false;
				}
				TshareSettings.setIsWatchCforkSupportVersion(context, isWatchCforkSupport);// 워치측 서비스 버전 정보 저장
				/* 콜백이 없으면 알림으로 반영 */
				if(awManagerCallback == null) {
					// The notification stands in for the callback when no UI is registered, so the
					// change is still shown to the user.
					try {
						if(pCForkOn) {
							TSNotificationManager.notifyToggle(context, false, true);
						} else {
							TSNotificationManager.notifyToggle(context, pHHOn, false);
						}
						LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] GAC_BROADCAST_TSHARE_UPDATE : 알림 설정");
					} catch(Exception e) {
						LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] GAC_BROADCAST_TSHARE_UPDATE : error .... 알림오류 : " + e.getMessage());
					}
				}
				/* 콜백결과 반영 */
				if(awManagerCallback != null) {
					LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] GAC_BROADCAST_TSHARE_UPDATE : onReceive_TshareUpdate() call");
					awManagerCallback.onReceive_TshareUpdate(hhmdn, tshareState, tshareToggleDuration, pHHOn, pCForkOn);
				}
			} catch(JSONException e) {
				e.printStackTrace();
			}
		} else if(AWProfile.GAC_BROADCAST_PUSH_WEARABLE_LOGS.equals(op)) {
			try {
				// Stores a batch of wearable log entries with source 1. An entry that fails to
				// parse is skipped without stopping the rest.
				JSONArray logs = jObject.getJSONArray(AWProfile.JMSG_NODE_STRING_LOGS);
				for(int i = 0; i < logs.length(); i++) {
					JSONObject log = null;
					try {
						log = logs.getJSONObject(i);
						int logType = log.getInt(AWProfile.JMSG_NODE_INTEGER_LOG_LEVEL);
						long logTime = log.getLong(AWProfile.JMSG_NODE_LONG_LOG_TIME);
						String logTag = log.getString(AWProfile.JMSG_NODE_STRING_LOG_TAG);
						String logText = log.getString(AWProfile.JMSG_NODE_STRING_LOG_TEXT);
						// Only the last entry uses the notifying insert, so observers refresh once
						// per batch. If that last entry fails to parse, no notify happens for the
						// batch.
						if(i == logs.length() - 1) {
							TSDBM.insertLogAndNotify(context, 1, logType, logTime, logTag, logText);
						} else {
							TSDBM.insertLog(context, 1, logType, logTime, logTag, logText);
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			} catch(JSONException e) {
				e.printStackTrace();
			}
		} else if(AWProfile.GAC_BROADCAST_OPEN_SOURCE_LICENSE.equals(op)) {
			LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] GAC_BROADCAST_OPEN_SOURCE_LICENSE call");
			try {
				// Shows a notification linking to the license page when the wearable asks for it.
				TSNotificationManager.notifyLicenseLinked(context, "https://service.example/app/tsv2/notice/license.html");
			} catch(Exception e) {
				LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] GAC_BROADCAST_OPEN_SOURCE_LICENSE : error : " + e.getMessage());
				e.printStackTrace();
			}
		} else if(caller != null && awManagerCallback != null) {
			// Replies to our own requests reach here only while still pending and with a listener
			// registered. Today only the auth-state reply is handled.
			if(AWProfile.GAC_RES_AUTH_STATE.equals(op)) {
				try {
					boolean auth = jObject.getBoolean(AWProfile.JMSG_NODE_BOOLEAN_AUTH);
					if(auth) {
						try {
							// An authorized watch is taken to support call-fork, and the flag is
							// written only if it was not already set.
							if(!TshareSettings.getIsWatchCforkSupportVersion(context)) {
								TshareSettings.setIsWatchCforkSupportVersion(context, true);
							} else {
								LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] 이미 동시착신 지원 상태");
							}
						} catch(Exception e) {
							LogUtil.d(TAG, "[DEV][AWManager][onMessageReceived] error #3 : " + e.getMessage());
						}
					}
					awManagerCallback.onResponse_AuthState(auth);
				} catch(JSONException e) {
					e.printStackTrace();
					// A reply without a readable auth flag is treated as authorized, matching the
					// send-failure handling in responseToCallerFailed.
					awManagerCallback.onResponse_AuthState(true);
				}
			}
		}
	}
	
	/**
	 * Forwards a peer-connected event to the callback, if one is registered.
	 */
	public void onPeerConnected() {
		if(awManagerCallback != null) {
			awManagerCallback.onPeerNearby();
		}
	}
	
	/**
	 * Drops the callback, the pending messages and the context, and closes the log database.
	 * googleApiClient is left as is, so a later init() can reuse it while it is still connected.
	 */
	public void release() {
		if(awManagerCallback == null) {
			LogUtil.i(TAG, "#### release() ####");
		} else {
			LogUtil.i(context, TAG, "#### release() ####");
		}
		awManagerCallback = null;
		// Clearing the map makes any running timeout thread find no entry and return without
		// reporting.
		if(sendMessageMap != null) sendMessageMap.clear();
		TSDBM.close();
		context = null;
	}
	
	/**
	 * Asks the wearables for their auth state as a handheld-made transaction, so succeed() keeps
	 * it pending for the long timeout. The answer arrives as GAC_RES_AUTH_STATE in
	 * onMessageReceived.
	 */
	public void request_AuthState() {
		try {
			String messageID = String.valueOf(System.currentTimeMillis());
			String op = AWProfile.GAC_REQ_AUTH_STATE;
			JSONObject jObject = new JSONObject();
			jObject.put(AWProfile.JMSG_NODE_STRING_MESSAGE_ID, messageID);// 아이디
			jObject.put(AWProfile.JMSG_NODE_STRING_OP, op);// 오피코드
			jObject.put(AWProfile.JMSG_NODE_STRING_ISSUE_TYPE, AWProfile.ISSUE_TYPE_TRANSACTION);
			jObject.put(AWProfile.JMSG_NODE_STRING_ISSUE_MAKER, AWProfile.ISSUE_MAKER_HH);
			sendAWMessage(new AWMessage(messageID, op, jObject, AWProfile.REQUEST_TIMEOUT_LONG, 0));
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * One outgoing message and its delivery bookkeeping. It is shared between sendAWMessage, the
	 * per-node result callbacks and the timeout thread, and is keyed in sendMessageMap by
	 * messageID.
	 */
	private class AWMessage {
		/**
		 * Counters reset by setNodeCount on each send. Once nodeProcessedCount reaches nodeCount,
		 * the message is resolved as success or failure.
		 */
		int nodeSuccessCount;
		int nodeProcessedCount;
		int nodeCount;
		String messageID;
		String op;
		JSONObject jObject;
		/**
		 * Attempts made so far; compared with RETRY_MAX in responseToCallerFailed.
		 */
		int retry = 0;
		/**
		 * Milliseconds the timeout thread sleeps before treating a missing reply as a timeout.
		 */
		long responseWait;
		/**
		 * Every caller in this class passes 0, so ++retry gives 1, which is not below 0, and a
		 * failed message is never resent.
		 */
		int RETRY_MAX;
		/**
		 * True by default; only the six-argument constructor can change it.
		 */
		boolean saveLog = true;
		
		AWMessage(String messageID, String op, JSONObject jObject, long responseWait, int retry_max) { 
			this.messageID = messageID;
			this.op = op;
			this.jObject = jObject;
			this.responseWait = responseWait;
			RETRY_MAX = retry_max;
		}
		
		
		AWMessage(String messageID, String op, JSONObject jObject, long responseWait, int retry_max, boolean saveLog) { 
			this.messageID = messageID;
			this.op = op;
			this.jObject = jObject;
			this.responseWait = responseWait;
			RETRY_MAX = retry_max;
			this.saveLog = saveLog;
		}
		
		/**
		 * Called once per node result. Example with nodeCount 2: a success then a failure leaves
		 * processed 2 and success 1, which is below 2, so the message fails as a whole.
		 */
		void countNodeProcessed(boolean result) {
			nodeProcessedCount++;
			if(result) nodeSuccessCount++;
			
			// Equality is checked after each count, so the decision is made exactly once, on the
			// last node's result.
			if(nodeProcessedCount == nodeCount) {
				if(nodeSuccessCount == nodeCount) {
					succeed();
				} else {
					responseToCallerFailed(MessageSendingResult.FAILED);
				}
			}
		}
		
		/**
		 * Handles a failed send, a missing node or a timeout. It either resends or removes the
		 * entry. Broadcast failures are silent, and a failed auth-state request reports authorized
		 * so the caller does not block on an unreachable watch.
		 */
		void responseToCallerFailed(MessageSendingResult messageSendingResult) {
			try {
				final String messageID = jObject.getString(AWProfile.JMSG_NODE_STRING_MESSAGE_ID);
				String op = jObject.getString(AWProfile.JMSG_NODE_STRING_OP);
				String issuetype = jObject.getString(AWProfile.JMSG_NODE_STRING_ISSUE_TYPE);
				
				// The counter is raised before the comparison; with RETRY_MAX 3, the first two
				// failures resend and the third gives up.
				if(++retry < RETRY_MAX) {// 재시도가 걸려 있다면
					sendAWMessage(this);
				} else {
					sendMessageMap.remove(messageID);
					if(AWProfile.ISSUE_TYPE_BROADCAST.equals(issuetype)) {// 브로드캐스팅은 Failed 내지 않음
						return;
					}
					// Other ops just end here after their entry is removed, with no callback.
					if(AWProfile.GAC_REQ_AUTH_STATE.equals(op)) {// 인증상태를 확인하는 거면서 비통신 상태면 인증 상태로 복귀
						if(awManagerCallback != null) {
							awManagerCallback.onResponse_AuthState(true);
						}
						return;
					}
				}
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Called before each send so that counts from an earlier attempt don't mix with this one.
		 */
		void setNodeCount(int nodeCount) {
			this.nodeCount = nodeCount;
			nodeProcessedCount = 0;
			nodeSuccessCount = 0;
		}
		
		/**
		 * Runs once every node has accepted the message. Handheld broadcasts and handheld replies
		 * to wearable transactions need no answer and are removed at once. Handheld transactions
		 * wait for a reply on a timer thread.
		 */
		void succeed() {
			try {
				String issuemaker = jObject.getString(AWProfile.JMSG_NODE_STRING_ISSUE_MAKER);
				String issuetype = jObject.getString(AWProfile.JMSG_NODE_STRING_ISSUE_TYPE);
				// The ISSUE_MAKER_W case covers a wearable request whose JSON was reused for our
				// reply, which still carries the wearable as maker.
				if(AWProfile.ISSUE_MAKER_HH.equals(issuemaker) && AWProfile.ISSUE_TYPE_BROADCAST.equals(issuetype)) {
					sendMessageMap.remove(messageID);
					return;
				} else if(AWProfile.ISSUE_MAKER_W.equals(issuemaker) && AWProfile.ISSUE_TYPE_TRANSACTION.equals(issuetype)) {
					sendMessageMap.remove(messageID);
					return;
				}
			} catch(JSONException e) {
				e.printStackTrace();
			}
			
			// 응답 대기 시간이 지나도 응답이 없으면 타임아웃 처리
			Thread responseWaitThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Blocks only this helper thread for the wait period.
					SystemClock.sleep(responseWait);
					// If onMessageReceived or release() already removed the entry, the reply came
					// in time and nothing is reported.
					AWMessage responseWaited = sendMessageMap.remove(messageID);
					if(responseWaited == null) {
						return;
					}
					responseToCallerFailed(MessageSendingResult.TIMEOUT);
				}
			});
			responseWaitThread.start();
		}
	}
	
	/**
	 * Maps each server error callback to a reason code and sends it as an error reply on the
	 * stored response op, reusing the request JSON so that the message ID matches.
	 */
	private class AWErrorListner extends ResultErrorDetailListner {
		private String op;
		private JSONObject jObject;
		
		AWErrorListner(String op, JSONObject jObject) {
			super();
			this.op = op;
			this.jObject = jObject;
		}
		
		@Override
		public void onAuthRequired() {
			sendErrResponse(op, jObject, AWProfile.NETJOB_FAIL_REASON_AUTH_REQUIRED);
		}
		
		@Override
		public void onExceedChangableLimit() {
			sendErrResponse(op, jObject, AWProfile.NETJOB_FAIL_REASON_EXCEED_CHANGABLE_LIMIT);
		}
		
		@Override
		public void onNeedJoinOnenumber() {
			sendErrResponse(op, jObject, AWProfile.NETJOB_FAIL_REASON_NEED_JOIN_ONENUMBER);
		}
		
		@Override
		public void onNeedJoinTshare() {
			sendErrResponse(op, jObject, AWProfile.NETJOB_FAIL_REASON_NEED_JOIN_TSHARE);
		}
		
		@Override
		public void onNeedJoinTshareMobile() {
			sendErrResponse(op, jObject, AWProfile.NETJOB_FAIL_REASON_NEED_JOIN_TSHARE_MOBILE);
		}
		
		@Override
		public void onNeedJoinTshareWatch() {
			sendErrResponse(op, jObject, AWProfile.NETJOB_FAIL_REASON_NEED_JOIN_TSHARE_WATCH);
		}
		@Override
		public void onSSLException(Throwable e) {
			sendErrResponse(op, jObject, AWProfile.NETJOB_FAIL_REASON_ILLEGAL_ACCESS);
		}
		@Override
		public void onServerError() {
			sendErrResponse(op, jObject, AWProfile.NETJOB_FAIL_REASON_SERVICE_UNSTABLE);
		}
		
		/**
		 * Notice and info share one reason code; only the start and end times are passed on, and
		 * the title is not.
		 */
		@Override
		public void onServiceNotice(String title, String startTime, String endTime) {
			sendNoticeResponse(op, jObject, AWProfile.NETJOB_FAIL_REASON_SERVICE_NOTICE, startTime, endTime);
		}
		@Override
		public void onServiceInfo(String title, String startTime, String endTime) {
			sendNoticeResponse(op, jObject, AWProfile.NETJOB_FAIL_REASON_SERVICE_NOTICE, startTime, endTime);
		}
		
		@Override
		public void onServiceUnavailable(String title, String description, String url) {
			sendErrResponse(op, jObject, AWProfile.NETJOB_FAIL_REASON_SERVICE_UNAVAILABLE);
		}
		@Override
		public void onSimChanged() {
			sendErrResponse(op, jObject, AWProfile.NETJOB_FAIL_REASON_SIM_CHANGED);
		}
		@Override
		public void onUpdateRequired() {
			sendErrResponse(op, jObject, AWProfile.NETJOB_FAIL_REASON_UPDATE_REQUIRED);
		}
		/**
		 * Call-fork termination still in progress is reported with its own reason code; the server
		 * message text is not forwarded.
		 */
		@Override
		public void onCforkTerminationProcessing(String msg) {
			LogUtil.d(TAG, "[DEV][AWManager]AWErrorListner] onCforkTerminationProcessing() ........ sendErrResponse call");
			sendErrResponse(op, jObject, AWProfile.NETJOB_FAIL_REASON_CFORK_TERMINATION_PROCESSING);
		}
		@Override
		public void onWithinToggleInterval(String msg) {
			sendErrResponse(op, jObject, AWProfile.NETJOB_FAIL_REASON_TOGGLE_INTERVAL);
		}
		
	}
}
