package com.sk.vas.tshare.ui;
import android.content.pm.ServiceInfo;
import android.os.SystemClock;

import com.galtanor.android.skeleton.net.ResultListner;
import com.galtanor.android.skeleton.os.GaltanorHandlerConnection;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.ServiceActivity;
import com.sk.vas.tshare.TshareBaseActivity;
import com.sk.vas.tshare.common.TshareJoinStatus;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_C_CALLFW_RES;
import com.sk.vas.tshare.common.net.IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ;
import com.sk.vas.tshare.net.Network;
import com.sk.vas.tshare.net.NetworkExcuter;
import com.sk.vas.tshare.sync.SyncManager;
import com.sk.vas.tshare.util.LogUtil;

public class TshareMainActivity extends TshareBaseActivity implements GaltanorHandlerConnection {
	
	SyncManager syncManager;
	
	private String HH_mdn;
	String W_mdn;
	private String hlr_volte;
	private String hlr_volte_p;
	private boolean hlr_cf_ctrl_mode  = false;
	private boolean hlr_cf_ctrl_mode_p = false;
	
    TshareJoinStatus tshareStat = TshareJoinStatus.UNKNOWN;
    
    /**
     * Sends a call-forwarding change for req_stat on a background thread after a delay.
     * JOIN_TSHARE_ON sends the handheld request and every other status, UNKNOWN included, sends
     * the wearable request.
     */
    private void sendCallForwardRequest(final TshareJoinStatus req_stat) {
    	
    	// When settings are disabled nothing is sent and the wait state is left as it was.
    	if(!isSettingEnabled()) return;
    	
    	// 이전 요청과 같다면 리퀘스트 날리지 말자..
    	if(req_stat==tshareStat) return;
    	
    	// The wait state is set before the delay so the UI shows waiting for the whole sleep and
    	// request time. It is cleared again only by onWithinToggleInterval in the code here.
    	setSettingWaitState(true);
    	startSettingWait();
    	
    	// The delay is read on the calling thread, before the worker starts, so it reflects the
    	// manager's state at the moment of the toggle.
    	final long requestDelay = syncManager.getTogglePrepare(req_stat == TshareJoinStatus.JOIN_TSHARE_ON);
    	
    	// A new thread is started for each accepted request and is never joined, so two quick
    	// toggles to different states can both be in flight.
    	new Thread(new Runnable() {
			@Override
			public void run() {
				
				LogUtil.d(TAG, "[DEV][ActivityTshareMain] SystemClock.sleep("+requestDelay+") call");
				// Sleeping here keeps the delay off the caller's thread. With a delay of 0 the
				// request is queued at once.
				SystemClock.sleep(requestDelay);
				
				if(req_stat == TshareJoinStatus.JOIN_TSHARE_ON) {
					
					// The handheld request carries hlr_cf_ctrl_mode, while the wearable branch
					// below carries hlr_cf_ctrl_mode_p. The other four arguments are the same in
					// both branches.
					NetworkExcuter.put(new Network(getApplicationContext(), new IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ(getApplicationContext(), 
							new ResultListner<IFS_TS_CSMS_C_CALLFW_RES>() {
						@Override
						public void onFail(IFS_TS_CSMS_C_CALLFW_RES res) {
							
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ -> onFail() #1 -> result: "+(res.result!=null?res.result:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ -> onFail() #2 -> resulttext: "+(res.resulttext!=null?res.resulttext:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ -> onFail() #3 -> mdn: "+(res.mdn!=null?res.mdn:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ -> onFail() #4 -> w_mdn: "+(res.w_mdn!=null?res.w_mdn:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ -> onFail() #5 -> confirm: "+(res.confirm!=null?res.confirm:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ -> onFail() #6 -> header: "+(res.header!=null?res.header:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ -> onFail() #7 -> jObject: "+(res.jObject!=null?(Object)res.jObject:"null"));
							
							if(res!=null) {
								String result = res.result;
								String resulttext = res.resulttext;
							}
							
							// Any failure ends in the termination dialog with the network-problem
							// message, whatever result code came back.
							showDialogTermination(getString(R.string.alert_net_problem));
						}
						
						@Override
						public void onSuccess(IFS_TS_CSMS_C_CALLFW_RES res) {
							
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ -> onSuccess() #1 -> result: "+(res.result!=null?res.result:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ -> onSuccess() #2 -> resulttext: "+(res.resulttext!=null?res.resulttext:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ -> onSuccess() #3 -> mdn: "+(res.mdn!=null?res.mdn:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ -> onSuccess() #4 -> w_mdn: "+(res.w_mdn!=null?res.w_mdn:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ -> onSuccess() #5 -> confirm: "+(res.confirm!=null?res.confirm:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ -> onSuccess() #6 -> header: "+(res.header!=null?res.header:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ -> onSuccess() #7 -> jObject: "+(res.jObject!=null?(Object)res.jObject:"null"));
							
							// On success the status passed in is the one that was requested, not a
							// value read from the response.
							setCallFwStatus(req_stat, false, false);
						}
					}, new ServiceActivity.ErrorListner() {
								
								@Override
								public void onWithinToggleInterval(String message) {

									LogUtil.d(TAG,"[DEV][ActivityTshareMain] call_IFS_TS_CSMS_C_CALLFW_REQ -> ErrorListner -> message: "+message);
									setSettingWaitState(false);
									Util.toastLong(getApplicationContext(), message);
								}
							}, HH_mdn, W_mdn, hlr_volte, hlr_volte_p,
							hlr_cf_ctrl_mode  ))
							
					);
					
				} else {
					
					// This branch is taken for every status other than JOIN_TSHARE_ON.
					NetworkExcuter.put(new Network(getApplicationContext(), new IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ(getApplicationContext(), 
							new ResultListner<IFS_TS_CSMS_C_CALLFW_RES>() {
						@Override
						public void onFail(IFS_TS_CSMS_C_CALLFW_RES res) {
							
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> onFail() #1 -> result: "+(res.result!=null?res.result:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> onFail() #2 -> resulttext: "+(res.resulttext!=null?res.resulttext:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> onFail() #3 -> mdn: "+(res.mdn!=null?res.mdn:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> onFail() #4 -> w_mdn: "+(res.w_mdn!=null?res.w_mdn:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> onFail() #5 -> confirm: "+(res.confirm!=null?res.confirm:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> onFail() #6 -> header: "+(res.header!=null?res.header:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> onFail() #7 -> jObject: "+(res.jObject!=null?(Object)res.jObject:"null"));
							
							if(res!=null) {
								String result = res.result;
								String resulttext = res.resulttext;
							}
							
							// The failure handling matches the handheld branch.
							showDialogTermination(getString(R.string.alert_net_problem));
						}
						
						@Override
						public void onSuccess(IFS_TS_CSMS_C_CALLFW_RES res) {
							
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> onSuccess() #1 -> result: "+(res.result!=null?res.result:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> onSuccess() #2 -> resulttext: "+(res.resulttext!=null?res.resulttext:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> onSuccess() #3 -> mdn: "+(res.mdn!=null?res.mdn:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> onSuccess() #4 -> w_mdn: "+(res.w_mdn!=null?res.w_mdn:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> onSuccess() #5 -> confirm: "+(res.confirm!=null?res.confirm:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> onSuccess() #6 -> header: "+(res.header!=null?res.header:"null"));
							LogUtil.d(TAG, "[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> onSuccess() #7 -> jObject: "+(res.jObject!=null?(Object)res.jObject:"null"));
							
							setCallFwStatus(req_stat, false, false);
						}
					}, new ServiceActivity.ErrorListner() {

						// The rejection handling matches the handheld branch.
						@Override
						public void onWithinToggleInterval(String message) {

							LogUtil.d(TAG,"[DEV][ActivityTshareMain] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> ErrorListner -> message: "+message);
							setSettingWaitState(false);
							Util.toastLong(getApplicationContext(), message);
						}
						
					}, HH_mdn, W_mdn, hlr_volte, hlr_volte_p,
					hlr_cf_ctrl_mode_p  ))
					
					);
				}
			}
		}).start();
    }

    // Checks whether the ProviderConsumerService is declared in this package's manifest
    private boolean isProviderConsumerServiceRun2() {
    	
    	LogUtil.d(TAG, "[DEV][ActivityTshareMain] isProviderConsumerServiceRun() START");
    	
    	// This stays false when the package lookup throws or the manifest declares no services.
    	boolean isServiceRunning = false;
    	
    	try {
    		LogUtil.d(TAG, "[DEV][ActivityTshareMain] isProviderConsumerServiceRun() #1");
    		// 4 == PackageManager.GET_SERVICES
    		ServiceInfo[] services = getPackageManager().getPackageInfo(getPackageName(), 4).services;
    		// services is null when the package declares no services.
    		if(services != null) {
    			for(ServiceInfo info : services) {
    				// The match is an exact comparison on the fully qualified class name, so
    				// moving or renaming the service class makes this return false.
    				if(info.name.equals("com.sk.vas.tshare.sync.tizennative.ProviderConsumerService")) {
    					// This only means the service is declared. The enabled flags are logged
    					// but do not change the result.
    					isServiceRunning = true;
    					LogUtil.d(TAG, "[DEV][ActivityTshareMain] isProviderConsumerServiceRun() serviceInfo.name : " + info.name);
    					LogUtil.d(TAG, "[DEV][ActivityTshareMain] isProviderConsumerServiceRun() serviceInfo.enabled : " + info.enabled);
    					LogUtil.d(TAG, "[DEV][ActivityTshareMain] isProviderConsumerServiceRun() serviceInfo.isEnabled : " + info.isEnabled());
    					// The first matching entry decides the result.
    					break;
    				}
    			}
    		}
    	} catch(Exception exception) {
    		// The exception is swallowed and the method reports false.
    		LogUtil.d(TAG, "[DEV][ActivityTshareMain] isProviderConsumerServiceRun() error : " + exception.getMessage());
    		exception.printStackTrace();
    	}
    	
    	LogUtil.d(TAG, "[DEV][ActivityTshareMain] isProviderConsumerServiceRun() isServiceRunning = " + isServiceRunning);
    	
    	return isServiceRunning;
    }

}
