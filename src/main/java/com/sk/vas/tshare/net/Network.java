/*
 * Drives one TShareRequest to completion as a chain of server calls. run() picks the first call
 * from the request's type and from whether a session ID exists, and each call's callbacks either
 * hand the result to the request's listeners or start the next call that request needs. Without a
 * session the chain starts with a version check, then a stored-credential check and
 * authentication, then a bulletin check, before the request-specific calls. Each step that takes
 * arguments copies them into instance fields so retry() can resend it from a sleeping background
 * thread; all resends share one counter and one 30-second window measured from run(). Ending paths
 * call finallize(), which removes the instance from NetworkExcuter.
 */
package com.sk.vas.tshare.net;

import android.content.Context;
import android.os.SystemClock;

import com.android.volley.Response;
import com.galtanor.android.skeleton.net.ResultListner;
import com.galtanor.android.skeleton.util.LogTag;
import com.galtanor.android.skeleton.util.StringUtil;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.prefs.SecurePref;
import com.sk.vas.tshare.common.TshareJoinStatus;
import com.sk.vas.tshare.common.c.CheckNeedAuthResults;
import com.sk.vas.tshare.common.net.IFS_TS_BASIC_RES;
import com.sk.vas.tshare.common.net.IFS_TS_CF_R_CFORK_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CF_R_CFORK_RES;
import com.sk.vas.tshare.common.net.IFS_TS_CF_R_CFORK_V2_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CF_R_CFORK_V2_RES;
import com.sk.vas.tshare.common.net.IFS_TS_CF_U_CFORK_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CF_U_CFORK_RES;
import com.sk.vas.tshare.common.net.IFS_TS_CF_U_CFORK_V2_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CF_U_CFORK_V2_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_C_TOKEN_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_C_TOKEN_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_AUTH_NO_SESSION_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_AUTH_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_AUTH_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_BULLETIN_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_BULLETIN_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_JOIN_CFORK_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_JOIN_CFORK_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_JOIN_CFORK_V2_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_JOIN_ONENUMBER_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_JOIN_TSHARE_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_JOIN_TSHARE_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_SERVICE2_V2_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_SERVICE_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_SERVICE_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_SERVICE_V2_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_SERVICE_V2_RES;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_VERSION_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_COMMON_R_VERSION_RES;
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
import com.sk.vas.tshare.common.net.TShareRequest;
import com.sk.vas.tshare.util.LogUtil;
import com.sk.vas.tshare.util.TSUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tshare Flow Control Class
 */
public class Network {
	/**
	 * Built once when the class loads, so the thread it records is the thread that loaded the
	 * class, not the one running a particular request.
	 */
	private static LogTag TAG = new LogTag(Network.class.getName(), "Network", Thread.currentThread());
	/**
	 * Cap on resends for one Network. retry_count is shared by every step of the chain, so three
	 * resends in total use it up, not three per call. Example: one bulletin resend and two
	 * service-query resends leave nothing for a later failing step, which then reports its error
	 * at once.
	 */
	private final int RETRY_MAX = 3;
	/**
	 * Window in milliseconds counted from runStartTime, which run() sets; once 30 seconds have
	 * passed, retry() refuses whatever the count.
	 */
	private final long NET_EXPIRE = 30000;
	/**
	 * Delay slept on the new thread retry() starts, before most resends.
	 */
	private final long RETRY_SLEEP = 2700;
	/**
	 * Longer delay used only for the two call-forwarding change requests and the counted V2
	 * call-fork update.
	 */
	private final long CALLFW_RETRY_SLEEP = 4500;
	/**
	 * When true, call_IFS_TS_COMMON_R_BULLETIN_REQ routes non-bulletin requests straight to their
	 * next step without sending the bulletin call; set only by the constructor.
	 */
	private boolean skipBulletin = false;

	/**
	 * Passed to every request object this class builds.
	 */
	private Context context;
	/**
	 * Key sent with the version request. A result of 100 from any step swaps in a fresh random key
	 * before asking retry() for a version resend, and puts the old key back when that resend is
	 * refused.
	 */
	private String _newRkey;
	/**
	 * _regnum, _token and _symkey hold the last auth arguments so a resent auth call repeats them;
	 * token issue also copies _regnum and _symkey into its response.
	 */
	private String _regnum;
	private String _token;
	private String _symkey;
	/**
	 * Watch number shared by several steps: written by the call-fork, token, no-session and
	 * forwarding calls and by the V2 join check, and read by their resends and by the result-99
	 * fallbacks into the one-number check.
	 */
	private String _w_mdn;
	private String _w_rkey;
	/**
	 * Handheld number of the latest call-fork or forwarding step, read back by that step's resend.
	 */
	private String _hh_mdn;
	/**
	 * Number for the three service queries, read back by their resends.
	 */
	private String _smdn;
	/**
	 * Last number given to a one-number step; each of those steps writes it before sending.
	 */
	private String _onenumber_mdn;
	/**
	 * Written only by the one-number join check. The ON and OFF routes and the result-99 fallbacks
	 * pass this field on, so until a join check has run on this instance it is false.
	 */
	private boolean _onenumber_isCfork;
	/**
	 * _cfork_active and the fields below hold the last arguments of the update and
	 * forwarding-change calls, kept for their delayed resends.
	 */
	private Boolean _cfork_active;
	/**
	 * Gates the handheld forwarding change; its _p twin gates the wearable change. A false value
	 * ends the chain with onExceedChangableLimit before anything is sent.
	 */
	private Boolean _hlr_cf_ctrl_mode;
	private Boolean _hlr_cf_ctrl_mode_p;
	private String _hlr_volte;
	private String _hlr_volte_p;

	private boolean isFirstTestModeCheck = true;

	//콜포크 변경 요청 값
	String _callfork = "";
	/**
	 * Read by the delayed resend of the V2 update. Both V2 update methods overwrite all four
	 * values before they send.
	 */
	String _ssvcmgmtnum = "";
	String _dsvcmgmtnum = "";
	String _groupid = "";

	//콜포크 변경 재시도 횟수
	int uCforkRetryCount = 0;

	/**
	 * Reads the call-fork state for a handheld and watch number pair. It is reached from run()
	 * when both numbers are given, from the join check with numbers taken from that check's
	 * response, and from its own resend. Success either continues into the update for an update
	 * request or ends the chain; only a read request receives the response.
	 */
	private void call_IFS_TS_CF_R_CFORK_REQ(final String hh_mdn, final String w_mdn){
		// Stored first so the delayed resend in retry() repeats the call with the same pair.
		_hh_mdn = hh_mdn;
		_w_mdn = w_mdn;
		new IFS_TS_CF_R_CFORK_REQ(this.context, new ResultListner<IFS_TS_CF_R_CFORK_RES>() {

			@Override
			public void onFail(IFS_TS_CF_R_CFORK_RES res) {
				// Result 100 resends the version call with a new random key instead of this call,
				// and a successful version call runs the chain again from authentication. If
				// retry() refuses because the count or the time is used up, the old key is
				// restored and the code falls to this call's own retry. That retry is refused for
				// the same reason, so the failure is reported.
				if(res.is("100")){
					String backup = _newRkey;
					_newRkey = Util.createStringRandomKey();
					if(retry("IFS_TS_COMMON_R_VERSION_REQ")) return;
					_newRkey = backup;
				}
				if(retry("IFS_TS_CF_R_CFORK_REQ")) return;

				// The cast requires the request's error listener to be a ResultErrorDetailListner;
				// any other type throws ClassCastException here and at the other casts in this
				// class.
				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();

			}

			@Override
			public void onSuccess(IFS_TS_CF_R_CFORK_RES res) {
				// For an update request this read was only a step toward it. The numbers just
				// read are sent to the update with the request's active value.
				if(request instanceof IFS_TS_CF_U_CFORK_REQ){
					Boolean active = ((IFS_TS_CF_U_CFORK_REQ)request).active;
					// The numbers passed on are this call's own arguments. On this path they came
					// from the join check's response; the read response itself is not handed to
					// the update.
					call_IFS_TS_COMMON_U_CFORK_REQ(hh_mdn, w_mdn, active);

				}else{
					// The chain ends here for any request that is not an update; the listener is
					// told only when the original request is this read.
					finallize();
					if(request instanceof IFS_TS_CF_R_CFORK_REQ)
						((ResultListner<IFS_TS_CF_R_CFORK_RES>) _listener).onSuccess(res);
				}
			}
		}, new ResultErrorDetailListner() {

			@Override
			public void onSSLException(Throwable e) {
				// SSL failures are never retried: the chain ends at once and the exception goes to
				// the error listener.
				finallize();
				((ResultErrorDetailListner)_errListener).onSSLException(e);
			}

			@Override
			public void onServerError() {
				// Transport or server errors resend this same read after RETRY_SLEEP, within
				// retry()'s shared limits.
				if(retry("IFS_TS_CF_R_CFORK_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}
		}, hh_mdn, w_mdn).send();

	}


	/**
	 * Reads V2 call-fork state for a handheld number. For a V2 update request it supplies the
	 * service numbers and group ID that the update needs. For a V2 read request it stores them in
	 * TshareSettings and returns the response. The watch number is not an argument; the update
	 * branch falls back to _w_mdn, which the V2 join check sets before calling here.
	 */
	private void call_IFS_TS_CF_R_CFORK_V2_REQ(final String hh_mdn){
		_hh_mdn = hh_mdn;
		new IFS_TS_CF_R_CFORK_V2_REQ(this.context, new ResultListner<IFS_TS_CF_R_CFORK_V2_RES>() {

			@Override
			public void onFail(IFS_TS_CF_R_CFORK_V2_RES res) {
				if(res.is("100")){
					String backup = _newRkey;
					_newRkey = Util.createStringRandomKey();
					if(retry("IFS_TS_COMMON_R_VERSION_REQ")) return;
					_newRkey = backup;
				}
				if(retry("IFS_TS_CF_R_CFORK_V2_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();

			}

			@Override
			public void onSuccess(IFS_TS_CF_R_CFORK_V2_RES res) {
				if(request instanceof IFS_TS_CF_U_CFORK_V2_REQ){
					LogUtil.d(request.getContext(), TAG,"[DEV][call_IFS_TS_CF_R_CFORK_V2_REQ][IFS_TS_CF_R_CFORK_V2_REQ] " + (res.jObject != null ? res.jObject.toString() : res));

					// The request's own watch number wins; an empty or null one falls back to
					// _w_mdn. Example: a request with W_mdn "" after a join check that returned a
					// watch number sends the returned number.
					String W_mdn = StringUtil.isEmptyOrNullString(((IFS_TS_CF_U_CFORK_V2_REQ)request).W_mdn) ? _w_mdn : ((IFS_TS_CF_U_CFORK_V2_REQ)request).W_mdn;
					String callfork = ((IFS_TS_CF_U_CFORK_V2_REQ)request).callfork;
					// Goes to the uncounted V2 update with isAuto false, whatever the request
					// carried; ssvcmgmtnum, dsvcmgmtnum and groupid come from this read, and
					// callfork from the request.
					call_IFS_TS_COMMON_U_CFORK_V2_REQ(hh_mdn, W_mdn, callfork, res.ssvcmgmtnum, res.dsvcmgmtnum, res.groupid, false);

				}else{
					if(request instanceof IFS_TS_CF_R_CFORK_V2_REQ){
						// callfork "1" stores true; any other value, null included, stores false.
						TshareSettings.setIsCfork(request.getContext(), "1".equals(res.callfork));  //상태값 셋팅
						TshareSettings.setSvcMgmtNumW(request.getContext(), res.ssvcmgmtnum); //스마트워치 서비스관리번호 셋팅
						TshareSettings.setSvcMgmtNumHH(request.getContext(), res.dsvcmgmtnum); //스마트폰 서비스관리번호 셋팅
						TshareSettings.setGroupId(request.getContext(), res.groupid);  //페어링 그룹ID 셋팅
					}

					// The settings are written before finallize and the callback, so they are
					// already stored when the listener runs.
					finallize();
					if(request instanceof IFS_TS_CF_R_CFORK_V2_REQ){
						LogUtil.d(request.getContext(), TAG,"[DEV][call_IFS_TS_CF_R_CFORK_V2_REQ][IFS_TS_CF_R_CFORK_V2_REQ] " + (res.jObject != null ? res.jObject.toString() : res));
						((ResultListner<IFS_TS_CF_R_CFORK_V2_RES>) _listener).onSuccess(res);
					}
				}
			}
		}, new ResultErrorDetailListner() {

			@Override
			public void onSSLException(Throwable e) {
				finallize();
				((ResultErrorDetailListner)_errListener).onSSLException(e);
			}

			@Override
			public void onServerError() {
				if(retry("IFS_TS_CF_R_CFORK_V2_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}
		}, hh_mdn).send();

	}

	/**
	 * Sends the V2 call-fork change with all identifying numbers. Unlike
	 * call_IFS_TS_COMMON_U_CFORK_V2_REQ it counts its own sends in uCforkRetryCount. retry()
	 * resends V2 updates through this method only, so both V2 update paths end up bounded by that
	 * counter as well as by retry()'s own limits.
	 */
	private void call_IFS_TS_CF_U_CFORK_V2_REQ(final String HH_mdn, final String W_mdn, final String callfork, final String ssvcmgmtnum,
											   final String dsvcmgmtnum, final String groupid, final Boolean isAuto
											   ){
		_hh_mdn = HH_mdn;
		_w_mdn = W_mdn;
		_callfork = callfork;
		_ssvcmgmtnum = ssvcmgmtnum;
		_dsvcmgmtnum = dsvcmgmtnum;
		_groupid   = groupid;

		//콜포크 API 호출 재시도 횟수 제한
		if(uCforkRetryCount > 2){
			// With the counter at 3 or more, nothing is sent and a server error is reported.
			// Counts 0, 1 and 2 send, so this method sends at most three times per Network, since
			// nothing resets the counter.
			finallize();
			((ResultErrorDetailListner)_errListener).onServerError();
            return;
		}
		// Raised before sending, so a send that never reaches the server still uses a slot.
		uCforkRetryCount++;

		new IFS_TS_CF_U_CFORK_V2_REQ(this.context, new ResultListner<IFS_TS_CF_U_CFORK_V2_RES>() {

			@Override
			public void onFail(IFS_TS_CF_U_CFORK_V2_RES res) {
				if(res!=null) LogUtil.d(TAG,"[DEV][Network][call_IFS_TS_CF_U_CFORK_V2_REQ] onFail() " + "result="+res.result +", resulttext="+res.resulttext +", ----- isAuto="+isAuto);

				//콜포크 토글 시간 제한(501)
				if(res.is("501")){
					// 501 ends the chain with the server text passed to onWithinToggleInterval,
					// and 901 ends it with onCforkTerminationProcessing; neither is retried.
					finallize();
					((ResultErrorDetailListner)_errListener).onWithinToggleInterval(res.resulttext);
					return;
				}else if(res.is("901")){
					finallize();
					((ResultErrorDetailListner)_errListener).onCforkTerminationProcessing(res.resulttext);
					return;
				}

				// Same version-call recovery on result 100 as the other steps.
				if(res.is("100")){
					String backup = _newRkey;
					_newRkey = Util.createStringRandomKey();
					if(retry("IFS_TS_COMMON_R_VERSION_REQ")) return;
					_newRkey = backup;
				}

				if(res.is("901")){
					finallize();
					((ResultErrorDetailListner)_errListener).onCforkTerminationProcessing(res.resulttext);
					return;
				}
				// The resend sleeps CALLFW_RETRY_SLEEP and comes back into this method with isAuto
				// false, so it is counted again.
				if(retry("IFS_TS_CF_U_CFORK_V2_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();

			}

			@Override
			public void onSuccess(IFS_TS_CF_U_CFORK_V2_RES res) {
				LogUtil.d(request.getContext(), TAG,"[DEV][Network][call_IFS_TS_CF_U_CFORK_V2_REQ] " + (res.jObject != null ? res.jObject.toString() : res));

				// Success ends the chain; only a V2 update request receives the response.
				finallize();
				if(request instanceof IFS_TS_CF_U_CFORK_V2_REQ)
					((ResultListner<IFS_TS_CF_U_CFORK_V2_RES>) _listener).onSuccess(res);
			}
		}, new ResultErrorDetailListner() {

			@Override
			public void onSSLException(Throwable e) {
				finallize();
				((ResultErrorDetailListner)_errListener).onSSLException(e);
			}

			@Override
			public void onServerError() {
				if(retry("IFS_TS_CF_U_CFORK_V2_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}
		}, HH_mdn, W_mdn, callfork, ssvcmgmtnum, dsvcmgmtnum, groupid, isAuto).send();

	}



	/**
	 * Requests a token for a watch number and key. This is the last step of the token chain,
	 * reached after the service or join checks accept the subscriber. On success the response is
	 * completed with _regnum and _symkey from the auth step and with the key sent here, then
	 * handed to the listener.
	 */
	private void call_IFS_TS_COMMON_C_TOKEN_REQ(final String w_mdn, final String w_rkey){
		_w_mdn = w_mdn;
		_w_rkey = w_rkey;
		new IFS_TS_COMMON_C_TOKEN_REQ(this.context, new ResultListner<IFS_TS_COMMON_C_TOKEN_RES>() {

			@Override
			public void onFail(IFS_TS_COMMON_C_TOKEN_RES res) {
				LogUtil.w(request.getContext(), TAG, res.toString());

				// Result 100 uses the version-call recovery; any other failure resends this call
				// with the stored watch number and key.
				if(res.is("100")){
					String backup = _newRkey;
					_newRkey = Util.createStringRandomKey();
					if(retry("IFS_TS_COMMON_R_VERSION_REQ")) return;
					_newRkey = backup;
				}
				if(retry("IFS_TS_COMMON_C_TOKEN_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}

			@Override
			public void onSuccess(final IFS_TS_COMMON_C_TOKEN_RES res) {
				LogUtil.d(request.getContext(), TAG, res.result);
				LogUtil.d(TAG, res.toString());


				finallize();
				if(request instanceof IFS_TS_COMMON_C_TOKEN_REQ){
					// These values come from this instance's state, not from the server: regnum
					// and symkey from the auth call, rkey from this call's argument.
					res.regnum = _regnum;
					res.symkey = _symkey;
					res.rkey = w_rkey;
					((ResultListner<IFS_TS_COMMON_C_TOKEN_RES>) _listener).onSuccess(res);
				}

			}
		}, new ResultErrorDetailListner() {

			@Override
			public void onSSLException(Throwable e) {
				finallize();
				((ResultErrorDetailListner)_errListener).onSSLException(e);
			}

			@Override
			public void onServerError() {
				if(retry("IFS_TS_COMMON_C_TOKEN_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}
		}, w_mdn, w_rkey).send();
	}

	/**
	 * Checks the subscriber without a session, using the watch number and registration number. In
	 * the token chain it runs after authentication and leads on to the bulletin step. For other
	 * requests, success only removes the instance from the executor.
	 */
	private void call_IFS_TS_COMMON_R_AUTH_NO_SESSION_REQ(final String w_mdn, final String regnum){
		_w_mdn = w_mdn;
		_regnum = regnum;
		new IFS_TS_COMMON_R_AUTH_NO_SESSION_REQ(this.context, new ResultListner<IFS_TS_BASIC_RES>() {

			@Override
			public void onFail(IFS_TS_BASIC_RES res) {
				if(res.is("100")){
					String backup = _newRkey;
					_newRkey = Util.createStringRandomKey();
					if(retry("IFS_TS_COMMON_R_VERSION_REQ")) return;
					_newRkey = backup;
				}

				if(retry("IFS_TS_COMMON_R_AUTH_NO_SESSION_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}

			@Override
			public void onSuccess(IFS_TS_BASIC_RES res) {
				// Only the token chain continues; run() also reaches this step directly for a
				// token request when auth fields are already set.
				if(request instanceof IFS_TS_COMMON_C_TOKEN_REQ){
					call_IFS_TS_COMMON_R_BULLETIN_REQ();
				}else{
					finallize();
				}
			}
		}, new ResultErrorDetailListner() {

			@Override
			public void onSSLException(Throwable e) {
				finallize();
				((ResultErrorDetailListner)_errListener).onSSLException(e);
			}

			@Override
			public void onServerError() {
				if(retry("IFS_TS_COMMON_R_AUTH_NO_SESSION_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}
		}, w_mdn, regnum).send();

	}

	/**
	 * Authenticates with registration number, token and symmetric key. It is reached from run()
	 * for an auth request, from prepareAuth() after the version step, and from its own resend.
	 * Success stores the credentials, then answers an auth request, moves a token request to the
	 * no-session check, or sends any other request on to the bulletin step.
	 */
	private void call_IFS_TS_COMMON_R_AUTH_REQ(final String regnum, final String token, final String symkey){
		_regnum = regnum;
		_token = token;
		_symkey = symkey;

		new IFS_TS_COMMON_R_AUTH_REQ(this.context, new ResultListner<IFS_TS_COMMON_R_AUTH_RES>() {

			@Override
			public void onFail(IFS_TS_COMMON_R_AUTH_RES res) {
				// Failure results are not retried; only server or transport errors are. Codes 80
				// and 81 keep the stored credentials, and every other failure code clears them.
				finallize();
				if(res.is("80") || res.is("81")){

				}else{
					TshareSettings.clearAuthInfos(request.getContext());
				}
				// An auth request gets the failure response itself; any other request is told that
				// authentication is required.
				if(request instanceof IFS_TS_COMMON_R_AUTH_REQ)
					((ResultListner<IFS_TS_COMMON_R_AUTH_RES>) _listener).onFail(res);
				else
					((ResultErrorDetailListner)_errListener).onAuthRequired();
			}

			@Override
			public void onSuccess(IFS_TS_COMMON_R_AUTH_RES res) {
				// A response without a token keeps the token that was sent. The phone number is
				// read from the device at this point, not taken from the server.
				TshareSettings.setAuthInfos(request.getContext(), regnum, (res.token != null ? res.token : token), symkey, Util.getPhoneNumber(request.getContext()));

				if(request instanceof IFS_TS_COMMON_R_AUTH_REQ){
					finallize();
					((ResultListner<IFS_TS_COMMON_R_AUTH_RES>) _listener).onSuccess(res);
				}else if(request instanceof IFS_TS_COMMON_C_TOKEN_REQ){  //토큰 발급시 서비스 유효여부 체크
					call_IFS_TS_COMMON_R_AUTH_NO_SESSION_REQ(((IFS_TS_COMMON_C_TOKEN_REQ)request).w_mdn, regnum);
				}else{
					call_IFS_TS_COMMON_R_BULLETIN_REQ();
				}
			}
		}, new ResultErrorDetailListner() {

			@Override
			public void onSSLException(Throwable e) {
				finallize();
				((ResultErrorDetailListner)_errListener).onSSLException(e);
			}

			@Override
			public void onServerError() {
				if(retry("IFS_TS_COMMON_R_AUTH_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}
		}, regnum, token, symkey, false, "").send();
	}


	/**
	 * Checks service notices, then routes the request to its first request-specific step. With
	 * skipBulletin set, non-bulletin requests skip the send and go straight to that step. The two
	 * routing lists, here and in onSuccess, map the same types to the same steps: one-number
	 * requests to the join-number check, token to service V2, call-fork requests to the matching
	 * join check, and everything else to the JOIN_TSHARE check.
	 */
	private void call_IFS_TS_COMMON_R_BULLETIN_REQ(){
		LogUtil.d(request.getContext(), TAG, "[DEV][Network][call_IFS_TS_COMMON_R_BULLETIN_REQ] START");

		// skipBulletin never applies to a bulletin request, which always sends its own call.
		if(skipBulletin && !(request instanceof IFS_TS_COMMON_R_BULLETIN_REQ)){
			if(request instanceof IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ){

				LogUtil.d(request.getContext(), TAG, "[DEV][Network][call_IFS_TS_COMMON_R_BULLETIN_REQ] call_IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ() call");

				call_IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ(((IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ)request).onenumber_mdn, ((IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ)request).isCfork);
			}else if(request instanceof IFS_TS_CSMS2_R_ONENUMBER_REQ){

				LogUtil.d(request.getContext(), TAG, "[DEV][Network][call_IFS_TS_COMMON_R_BULLETIN_REQ] call_IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ() call");

				call_IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ(((IFS_TS_CSMS2_R_ONENUMBER_REQ)request).onenumber_mdn, ((IFS_TS_CSMS2_R_ONENUMBER_REQ)request).isCfork);

			}else if(request instanceof IFS_TS_CSMS2_C_ONENUMBER_ON_REQ){

				LogUtil.d(request.getContext(), TAG, "[DEV][Network][call_IFS_TS_COMMON_R_BULLETIN_REQ] call_IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ() call");

				// ON and OFF requests supply only a number here; the isCfork passed is the field
				// value, false unless a join-number check already ran on this instance.
				call_IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ(((IFS_TS_CSMS2_C_ONENUMBER_ON_REQ)request).onenumber_mdn, _onenumber_isCfork);

			}else if(request instanceof IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ){

				LogUtil.d(request.getContext(), TAG, "[DEV][Network][call_IFS_TS_COMMON_R_BULLETIN_REQ] call_IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ() call");

				call_IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ(((IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ)request).onenumber_mdn, _onenumber_isCfork);

			}
			else if(request instanceof IFS_TS_COMMON_C_TOKEN_REQ){

				LogUtil.d(request.getContext(), TAG, "[DEV][Network][call_IFS_TS_COMMON_R_BULLETIN_REQ] IFS_TS_COMMON_C_TOKEN_REQ --> call_IFS_TS_COMMON_R_SERVICE_V2_REQ() call");

				call_IFS_TS_COMMON_R_SERVICE_V2_REQ(((IFS_TS_COMMON_C_TOKEN_REQ)request).w_mdn);
			}
			else if(request instanceof IFS_TS_CF_R_CFORK_REQ || request instanceof IFS_TS_CF_U_CFORK_REQ){

				LogUtil.d(request.getContext(), TAG, "[DEV][Network][call_IFS_TS_COMMON_R_BULLETIN_REQ] call_IFS_TS_COMMON_R_JOIN_CFORK_REQ() call");

				call_IFS_TS_COMMON_R_JOIN_CFORK_REQ();

			}else if(request instanceof IFS_TS_CF_R_CFORK_V2_REQ || request instanceof IFS_TS_CF_U_CFORK_V2_REQ){

				LogUtil.d(request.getContext(), TAG, "[DEV][Network][call_IFS_TS_COMMON_R_BULLETIN_REQ] IFS_TS_CF_R_CFORK_V2_REQ() call");

				call_IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ();

			}else{

				LogUtil.d(request.getContext(), TAG, "[DEV][Network][call_IFS_TS_COMMON_R_BULLETIN_REQ] call_IFS_TS_COMMON_R_JOIN_TSHARE_REQ() call");

				call_IFS_TS_COMMON_R_JOIN_TSHARE_REQ();
			}
			// Returning keeps the bulletin call from also being sent after routing.
			return;
		}

		new IFS_TS_COMMON_R_BULLETIN_REQ(this.context, new ResultListner<IFS_TS_COMMON_R_BULLETIN_RES>() {

			@Override
			public void onFail(final IFS_TS_COMMON_R_BULLETIN_RES res) {

				LogUtil.d(request.getContext(), TAG, "[DEV][Network][IFS_TS_COMMON_R_BULLETIN_REQ] onFail() #1 : response : " + res);

				// Result 100 uses the version-call recovery before the notice state is checked.
				if(res.is("100")){
					String backup = _newRkey;
					_newRkey = Util.createStringRandomKey();
					if(retry("IFS_TS_COMMON_R_VERSION_REQ")) return;
					_newRkey = backup;
				}



				// 서비스 상태 : 0(중지), 1(공지), 2(중단)
				if("0".equals(res.notistate)){
					// For non-bulletin requests, notistate 0 ends the chain with onServiceInfo, 1
					// with onServiceNotice and 2 with onServiceUnavailable. A bulletin request
					// gets onFail with the response in each case. None of them is retried.
					LogUtil.d(request.getContext(), TAG, "[DEV][Network][IFS_TS_COMMON_R_BULLETIN_REQ] onFail() #2 : response.notistate : " + res.notistate);
					finallize();
					if(request instanceof IFS_TS_COMMON_R_BULLETIN_REQ){
						((ResultListner<IFS_TS_COMMON_R_BULLETIN_RES>) _listener).onFail(res);
					}else{
						((ResultErrorDetailListner)_errListener).onServiceInfo(res.notidesc, res.starttime, res.endtime);
					}
					return;
				}else if("1".equals(res.notistate)){
					LogUtil.d(request.getContext(), TAG, "[DEV][Network][IFS_TS_COMMON_R_BULLETIN_REQ] onFail() #3  : response.notistate : " + res.notistate);
					finallize();
					if(request instanceof IFS_TS_COMMON_R_BULLETIN_REQ){
						LogUtil.d(request.getContext(), TAG, "[DEV][Network][IFS_TS_COMMON_R_BULLETIN_REQ] onFail() @2-1 : response.notistate : " + res.notistate);
						((ResultListner<IFS_TS_COMMON_R_BULLETIN_RES>) _listener).onFail(res);
					}else{
						LogUtil.d(request.getContext(), TAG, "[DEV][Network][IFS_TS_COMMON_R_BULLETIN_REQ] onFail() @2-2 : response.notistate : " + res.notistate);
						((ResultErrorDetailListner)_errListener).onServiceNotice(res.notidesc, res.starttime, res.endtime);
					}
					return;
				}else if("2".equals(res.notistate)){
					LogUtil.d(request.getContext(), TAG, "[DEV][Network][IFS_TS_COMMON_R_BULLETIN_REQ] onFail() #4  : response.notistate : " + res.notistate);
					finallize();

					if(request instanceof IFS_TS_COMMON_R_BULLETIN_REQ){
						LogUtil.d(request.getContext(), TAG, "[DEV][Network][IFS_TS_COMMON_R_BULLETIN_REQ] onFail() @4 : response.notistate : " + res.notistate);
						((ResultListner<IFS_TS_COMMON_R_BULLETIN_RES>) _listener).onFail(res);
					}else{
						LogUtil.d(request.getContext(), TAG, "[DEV][Network][IFS_TS_COMMON_R_BULLETIN_REQ] onFail() @5 : response.notistate : " + res.notistate);
						((ResultErrorDetailListner)_errListener).onServiceUnavailable(res.notidesc, res.starttime, res.endtime);
					}
					return;
				}

				LogUtil.d(request.getContext(), TAG, "[DEV][Network][IFS_TS_COMMON_R_BULLETIN_REQ] onSuccess() : response.notistate : " + res.notistate);

				// Any other notistate, null included, treats the failed response as a success and
				// continues the chain.
				onSuccess(res);
			}

			@Override
			public void onSuccess(IFS_TS_COMMON_R_BULLETIN_RES res) {
				
				// A bulletin request ends its chain here with the response.
				if(request instanceof IFS_TS_COMMON_R_BULLETIN_REQ){
					LogUtil.d(request.getContext(), TAG, "[DEV][Network][IFS_TS_COMMON_R_BULLETIN_REQ] onSuccess() : " + (res.jObject != null ? res.jObject.toString() : res));
					((ResultListner<IFS_TS_COMMON_R_BULLETIN_RES>) _listener).onSuccess(res);

				}else{
					// Same routing as the skipBulletin branch; the order of the instanceof checks
					// decides which step a request goes to.
					if(request instanceof IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ){
						LogUtil.d(request.getContext(), TAG, "[DEV][Network][IFS_TS_COMMON_R_BULLETIN_REQ] onSuccess() : call_IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ() call ");
						call_IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ(((IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ)request).onenumber_mdn, ((IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ)request).isCfork);
					}else if(request instanceof IFS_TS_CSMS2_R_ONENUMBER_REQ){
						LogUtil.d(request.getContext(), TAG, "[DEV][Network][IFS_TS_COMMON_R_BULLETIN_REQ] onSuccess() : call_IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ() call ");
						call_IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ(((IFS_TS_CSMS2_R_ONENUMBER_REQ)request).onenumber_mdn, ((IFS_TS_CSMS2_R_ONENUMBER_REQ)request).isCfork);
					}else if(request instanceof IFS_TS_CSMS2_C_ONENUMBER_ON_REQ){
						LogUtil.d(request.getContext(), TAG, "[DEV][Network][IFS_TS_COMMON_R_BULLETIN_REQ] onSuccess() : call_IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ() call ");
						call_IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ(((IFS_TS_CSMS2_C_ONENUMBER_ON_REQ)request).onenumber_mdn, _onenumber_isCfork);
					}else if(request instanceof IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ){
						LogUtil.d(request.getContext(), TAG, "[DEV][Network][IFS_TS_COMMON_R_BULLETIN_REQ] onSuccess() : call_IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ() call ");
						call_IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ(((IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ)request).onenumber_mdn, _onenumber_isCfork);
					}else if(request instanceof IFS_TS_COMMON_C_TOKEN_REQ){
						LogUtil.d(request.getContext(), TAG, "[DEV][Network][IFS_TS_COMMON_R_BULLETIN_REQ] onSuccess() : call_IFS_TS_COMMON_R_SERVICE_V2_REQ() call ");
						call_IFS_TS_COMMON_R_SERVICE_V2_REQ(((IFS_TS_COMMON_C_TOKEN_REQ)request).w_mdn);

					}else if(request instanceof IFS_TS_CF_R_CFORK_REQ || request instanceof IFS_TS_CF_U_CFORK_REQ){
						LogUtil.d(request.getContext(), TAG, "[DEV][Network][IFS_TS_COMMON_R_BULLETIN_REQ] onSuccess() : call_IFS_TS_COMMON_R_JOIN_CFORK_REQ() call ");
						call_IFS_TS_COMMON_R_JOIN_CFORK_REQ();

					//통합페어링 - 콜포크
					}else if(request instanceof IFS_TS_CF_R_CFORK_V2_REQ || request instanceof IFS_TS_CF_U_CFORK_V2_REQ){
						LogUtil.d(request.getContext(), TAG, "[DEV][Network][IFS_TS_COMMON_R_BULLETIN_REQ] onSuccess() : call_IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ() call ");
						call_IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ();

					}else{
						LogUtil.d(request.getContext(), TAG, "[DEV][Network][IFS_TS_COMMON_R_BULLETIN_REQ] onSuccess() : call_IFS_TS_COMMON_R_JOIN_TSHARE_REQ() call ");
						call_IFS_TS_COMMON_R_JOIN_TSHARE_REQ();

					}
				}

			}
		}, new ResultErrorDetailListner() {

			@Override
			public void onSSLException(Throwable e) {
				LogUtil.d(request.getContext(), TAG, "[DEV][Network][IFS_TS_COMMON_R_BULLETIN_REQ] onSSLException() ");
				finallize();
				((ResultErrorDetailListner)_errListener).onSSLException(e);
			}

			@Override
			public void onServerError() {
				LogUtil.d(request.getContext(), TAG, "[DEV][Network][IFS_TS_COMMON_R_BULLETIN_REQ] onServerError() ");
				// Resend after RETRY_SLEEP on a background thread, within retry()'s shared limits.
				if(retry("IFS_TS_COMMON_R_BULLETIN_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}
		}).send();
	}



	/**
	 * Reads call-fork join details, which carry both numbers of the pair. Success saves the
	 * service codes into the TShareRequest statics, the sync type and the OS flags. It then
	 * answers a join request or continues to the call-fork read with the numbers from this
	 * response.
	 */
	private void call_IFS_TS_COMMON_R_JOIN_CFORK_REQ(){
		new IFS_TS_COMMON_R_JOIN_CFORK_REQ(this.context, new ResultListner<IFS_TS_COMMON_R_JOIN_CFORK_RES>() {

			@Override
			public void onFail(IFS_TS_COMMON_R_JOIN_CFORK_RES res) {
				if(res.is("100")){
					String backup = _newRkey;
					_newRkey = Util.createStringRandomKey();
					if(retry("IFS_TS_COMMON_R_VERSION_REQ")) return;
					_newRkey = backup;
				}
				
				// Result 99 means not joined, and it is never retried. A token request falls back
				// to the join-number check with _w_mdn; for others the chain ends, a join request
				// getting onFail and anything else onNeedJoinTshare.
				if(res.is("99")){

					if(request instanceof IFS_TS_COMMON_C_TOKEN_REQ)
						call_IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ(_w_mdn, _onenumber_isCfork);
					else{
						finallize();
						if(request instanceof IFS_TS_COMMON_R_JOIN_CFORK_REQ)
							((ResultListner<IFS_TS_COMMON_R_JOIN_CFORK_RES>) _listener).onFail(res);

						else
							((ResultErrorDetailListner)_errListener).onNeedJoinTshare();
					}
					return;
				}

				if(retry("IFS_TS_COMMON_R_JOIN_CFORK_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}

			@Override
			public void onSuccess(IFS_TS_COMMON_R_JOIN_CFORK_RES res) {

				// These fields are static, so the codes are shared by all requests in the process,
				// not only this chain.
				TShareRequest.hh_servicecode = res.HH_servicecode;
				TShareRequest.w_servicecode = res.W_servicecode;

				String syncType = TshareSettings.getSyncType(request.getContext(), null);
				LogUtil.d(request.getContext(), TAG, "[DEV][Network][call_IFS_TS_COMMON_R_JOIN_CFORK_REQ] response.cust_ostype = "+res.cust_ostype);

				LogUtil.d(request.getContext(), TAG, "[DEV][Network][call_IFS_TS_COMMON_R_JOIN_CFORK_REQ] response.cust_ostype = "+res.cust_ostype);

				// Unlike the JOIN_TSHARE check, this overwrites the stored sync type on every
				// success, without checking the value first.
				TshareSettings.setSyncType(request.getContext(), res.cust_ostype);

                // The OS flags are set only when osname is present. A name containing "tizen" in
                // any case sets isTizen true and isWos false; every other name sets the reverse.
                // Example: "Tizen 4.0" lowercases to "tizen 4.0", so tizen true and wos false.
                if (res.osname != null) {
                    String osVersion = res.osname.toLowerCase();
                    TshareSettings.setIsTizen(request.getContext(), osVersion.indexOf("tizen") > -1);
                    TshareSettings.setIsWos(request.getContext(), osVersion.indexOf("tizen") > -1 ? false : true);
                }

				if(request instanceof IFS_TS_COMMON_R_JOIN_CFORK_REQ){
					finallize();
					((ResultListner<IFS_TS_COMMON_R_JOIN_CFORK_RES>) _listener).onSuccess(res);
				}else{
					// The numbers for the read come from this response, not from the request.
					call_IFS_TS_CF_R_CFORK_REQ(res.HH_mdn, res.W_mdn);
				}
			}
		}, new ResultErrorDetailListner() {

			@Override
			public void onSSLException(Throwable e) {
				finallize();
				((ResultErrorDetailListner)_errListener).onSSLException(e);
			}

			@Override
			public void onServerError() {
				if(retry("IFS_TS_COMMON_R_JOIN_CFORK_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}
		}).send();

	}

	//통합페어링 - 콜포크 가입정보 조회
	private void call_IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ(){
		// V2 join check. Success stores availability, current state, both service management
		// numbers and the group ID. Then the token chain goes on to token issue, a V2 join request
		// is answered, and other requests save the watch number to _w_mdn and continue to the V2
		// read with the handheld number.
		new IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ(context, new ResultListner<IFS_TS_COMMON_R_JOIN_CFORK_V2_RES>() {

			@Override
			public void onFail(IFS_TS_COMMON_R_JOIN_CFORK_V2_RES res) {
				if(res.is("100")){
					String backup = _newRkey;
					_newRkey = Util.createStringRandomKey();
					if(retry("IFS_TS_COMMON_R_VERSION_REQ")) return;
					_newRkey = backup;
				}

				// Same 99 handling as the first join check: a token request falls back to the
				// join-number check, others end without a retry.
				if(res.is("99")){
					if(request instanceof IFS_TS_COMMON_C_TOKEN_REQ)
						call_IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ(_w_mdn, _onenumber_isCfork);
					else{
						finallize();
						if(request instanceof IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ)
							((ResultListner<IFS_TS_COMMON_R_JOIN_CFORK_V2_RES>) _listener).onFail(res);
						else
							((ResultErrorDetailListner)_errListener).onNeedJoinTshare();
					}
					return;
				}

				if(retry("IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}

			@Override
			public void onSuccess(IFS_TS_COMMON_R_JOIN_CFORK_V2_RES res) {

				TShareRequest.hh_servicecode = res.HH_servicecode;
				TShareRequest.w_servicecode = res.W_servicecode;

				String syncType = TshareSettings.getSyncType(request.getContext(), null);

				//W_cust_ostype가 null로 내려오면 기존값을 유지 한다.
				if(res.W_cust_ostype!=null){
					TshareSettings.setSyncType(request.getContext(), res.W_cust_ostype);
				}

				//IFS_TS_COMMON_R_JOIN_CFORK_REQ 과 몇가지 변수가 다름
				TshareSettings.setCforkAvailability(request.getContext(), "1".equals(res.cancallfork));  //콜포크 서비스 가입여부
				// cancallfork and callfork store true only for "1"; any other value, null
				// included, stores false.
				TshareSettings.setIsCfork(request.getContext(), "1".equals(res.callfork));  //상태값 셋팅
				TshareSettings.setSvcMgmtNumW(request.getContext(), res.W_svcmgmtnum); //스마트워치 서비스관리번호 셋팅
				TshareSettings.setSvcMgmtNumHH(request.getContext(), res.HH_svcmgmtnum); //스마트폰 서비스관리번호 셋팅
				TshareSettings.setGroupId(request.getContext(), res.groupid);  //페어링 그룹ID 셋팅

				// Same OS flag rule as the first join check, but taken from the watch's W_osname.
				if (res.W_osname != null) {
					String osVersion = res.W_osname.toLowerCase();
					TshareSettings.setIsTizen(request.getContext(), osVersion.indexOf("tizen") > -1);
					TshareSettings.setIsWos(request.getContext(), osVersion.indexOf("tizen") > -1 ? false : true);
				}

				LogUtil.d(request.getContext(), TAG, "[DEV][Network][call_IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ] 기본정보 :   groupid = " + res.groupid +", cancallfork = "+res.cancallfork +", callfork = "+res.callfork);
				LogUtil.d(request.getContext(), TAG, "[DEV][Network][call_IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ] 모단말 정보 , HH_mdn = " + res.HH_mdn +", HH_regdate = "+res.HH_regdate +", HH_servicecode = "+res.HH_servicecode +", HH_cust_ostype = "+res.HH_cust_ostype +", HH_osname = "+res.HH_osname +", HH_svcmgmtnum = "+res.HH_svcmgmtnum);
				LogUtil.d(request.getContext(), TAG, "[DEV][Network][call_IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ] 자단말 정보 , W_mdn = " + res.W_mdn +", W_regdate = "+res.W_regdate +", W_servicecode = "+res.W_servicecode +", W_cust_ostype = "+res.W_cust_ostype +", W_osname = "+res.W_osname +", W_svcmgmtnum = "+res.W_svcmgmtnum);

				if(request instanceof IFS_TS_COMMON_C_TOKEN_REQ){  //토큰발급
					LogUtil.d(request.getContext(), TAG, "[DEV][Network][call_IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ] .... instanceof IFS_TS_COMMON_C_TOKEN_REQ .... call_IFS_TS_COMMON_C_TOKEN_REQ call");
					// The token chain goes straight to token issue here, skipping the call-fork
					// read.
					call_IFS_TS_COMMON_C_TOKEN_REQ(((IFS_TS_COMMON_C_TOKEN_REQ)request).w_mdn, ((IFS_TS_COMMON_C_TOKEN_REQ)request).w_rkey);  //토큰 발급요청
				}else if(request instanceof IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ){  //페어링상태 조회
					LogUtil.d(request.getContext(), TAG, "[DEV][Network][call_IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ] .... instanceof IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ .... onSuccess call");
					finallize();
					((ResultListner<IFS_TS_COMMON_R_JOIN_CFORK_V2_RES>) _listener).onSuccess(res);
				}else{
					// Stored before the read because the V2 read takes only the handheld number;
					// its update branch falls back to this field.
					_w_mdn = res.W_mdn;
					call_IFS_TS_CF_R_CFORK_V2_REQ(res.HH_mdn);  //콜포크 정보 요청
				}
			}
		}, new ResultErrorDetailListner() {

			@Override
			public void onSSLException(Throwable e) {
				finallize();
				((ResultErrorDetailListner)_errListener).onSSLException(e);
			}

			@Override
			public void onServerError() {
				if(retry("IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}
		}).send();

	}


	/**
	 * Checks whether the one-number service is joined. A join request receives the response. For
	 * other requests, a joined result continues to the read, on, off or token step. A not-joined
	 * result ends with onNeedJoinTshare for a token request or onNeedJoinOnenumber otherwise.
	 */
	private void call_IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ(final String onenumber_mdn, final boolean isCfork){
		_onenumber_mdn = onenumber_mdn;
		_onenumber_isCfork = isCfork;
		new IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ(context, new ResultListner<IFS_TS_COMMON_R_JOIN_ONENUMBER_RES>() {

			@Override
			public void onFail(IFS_TS_COMMON_R_JOIN_ONENUMBER_RES res) {

				if(res.is("100")){
					String backup = _newRkey;
					_newRkey = Util.createStringRandomKey();
					if(retry("IFS_TS_COMMON_R_VERSION_REQ")) return;
					_newRkey = backup;
				}

				// Result 100 uses the version-call recovery; other failures resend with the stored
				// number and flag.
				if(retry("IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}

			@Override
			public void onSuccess(IFS_TS_COMMON_R_JOIN_ONENUMBER_RES res) {

				if(request instanceof IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ){
					finallize();
					((ResultListner<IFS_TS_COMMON_R_JOIN_ONENUMBER_RES>) _listener).onSuccess(res);
				}else{
					// res.join decides between continuing and ending; the routing below follows
					// the original request type, not this step.
					if(res.join){
						if(request instanceof IFS_TS_CSMS2_R_ONENUMBER_REQ){

							call_IFS_TS_CSMS2_R_ONENUMBER_REQ(((IFS_TS_CSMS2_R_ONENUMBER_REQ)request).onenumber_mdn);
						}else if(request instanceof IFS_TS_CSMS2_C_ONENUMBER_ON_REQ){

							call_IFS_TS_CSMS2_C_ONENUMBER_ON_REQ(((IFS_TS_CSMS2_C_ONENUMBER_ON_REQ)request).onenumber_mdn);

						}else if(request instanceof IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ){

							call_IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ(((IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ)request).onenumber_mdn);

						}else if(request instanceof IFS_TS_COMMON_C_TOKEN_REQ){
							call_IFS_TS_COMMON_C_TOKEN_REQ(((IFS_TS_COMMON_C_TOKEN_REQ)request).w_mdn, ((IFS_TS_COMMON_C_TOKEN_REQ)request).w_rkey);  //토큰 발급요청

						}else{
							// Joined results for request types not listed end here without a
							// listener call.
							finallize();
						}

					}else{
						finallize();
						if(request instanceof IFS_TS_COMMON_C_TOKEN_REQ)  //가입여부 확인
							((ResultErrorDetailListner)_errListener).onNeedJoinTshare();
						else{
							LogUtil.d(request.getContext(), TAG,"[DEV][IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ][IFS_TS_COMMON_R_JOIN_ONENUMBER_RES] " + (res.jObject != null ? res.jObject.toString() : res));
							((ResultErrorDetailListner)_errListener).onNeedJoinOnenumber();
						}
					}
				}
			}
		}, new ResultErrorDetailListner() {

			@Override
			public void onSSLException(Throwable e) {
				finallize();
				((ResultErrorDetailListner)_errListener).onSSLException(e);
			}

			@Override
			public void onServerError() {
				if(retry("IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}
		},onenumber_mdn, isCfork).send();
	}


	//가입여부 확인
	private void call_IFS_TS_COMMON_R_JOIN_TSHARE_REQ(){
		// JOIN_TSHARE check. It is the default step after the bulletin and the fallback when a
		// forwarding request lacks numbers.
		new IFS_TS_COMMON_R_JOIN_TSHARE_REQ(context, new ResultListner<IFS_TS_COMMON_R_JOIN_TSHARE_RES>() {

			@Override
			public void onFail(IFS_TS_COMMON_R_JOIN_TSHARE_RES res) {
				LogUtil.d(request.getContext(), TAG,"[DEV][Network][call_IFS_TS_COMMON_R_JOIN_TSHARE_REQ] onFail() : response = " + res.result +" / "+res.resulttext);
				if(res.is("100")){
					String backup = _newRkey;
					_newRkey = Util.createStringRandomKey();
					if(retry("IFS_TS_COMMON_R_VERSION_REQ")) return;
					_newRkey = backup;
				}

				// Same 99 handling as the call-fork join checks, with the JOIN_TSHARE request
				// getting onFail itself.
				if(res.is("99")){
					if(request instanceof IFS_TS_COMMON_C_TOKEN_REQ)
						call_IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ(_w_mdn, _onenumber_isCfork);
					else{
						finallize();
						if(request instanceof IFS_TS_COMMON_R_JOIN_TSHARE_REQ) {
							LogUtil.d(request.getContext(), TAG, "[DEV][Network][call_IFS_TS_COMMON_R_JOIN_TSHARE_REQ] onFail() --------------------- 1 ");
							((ResultListner<IFS_TS_COMMON_R_JOIN_TSHARE_RES>) _listener).onFail(res);
						}else {
							LogUtil.d(request.getContext(), TAG, "[DEV][Network][call_IFS_TS_COMMON_R_JOIN_TSHARE_REQ] onFail() --------------------- 2 ");
							((ResultErrorDetailListner) _errListener).onNeedJoinTshare();
						}
					}
					return;
				}

				if(retry("IFS_TS_COMMON_R_JOIN_TSHARE_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}

			@Override
			public void onSuccess(IFS_TS_COMMON_R_JOIN_TSHARE_RES res) {

				// Service codes are saved to the shared statics before any branching, so even the
				// ending paths below update them.
				TShareRequest.hh_servicecode = res.HH_servicecode;
				TShareRequest.w_servicecode = res.W_servicecode;

				LogUtil.d(request.getContext(), TAG,"[DEV][Network][call_IFS_TS_COMMON_R_JOIN_TSHARE_REQ] onSuccess() : response = " + res);

				String syncType = TshareSettings.getSyncType(request.getContext(), null);
				//저장된 syncType이 없을 때만 셋팅한다.
				if(StringUtil.isEmptyOrNullString(syncType)){
					TshareSettings.setSyncType(request.getContext(), res.cust_ostype);
				}

				LogUtil.d(request.getContext(), TAG,"[DEV][tshare][Network][call_IFS_TS_COMMON_R_JOIN_TSHARE_REQ] onSuccess() : response.cust_ostype = " + res.cust_ostype);
				LogUtil.d(request.getContext(), TAG,"[DEV][tshare][Network][call_IFS_TS_COMMON_R_JOIN_TSHARE_REQ] onSuccess() : response.model = " + res.model);
				LogUtil.d(request.getContext(), TAG,"[DEV][tshare][Network][call_IFS_TS_COMMON_R_JOIN_TSHARE_REQ] onSuccess() : response.osname = " + res.osname);



				// Same OS flag rule as the call-fork join checks.
				if (res.osname != null) {
					String osVersion = res.osname.toLowerCase();
					TshareSettings.setIsTizen(request.getContext(), osVersion.indexOf("tizen") > -1);
					TshareSettings.setIsWos(request.getContext(), osVersion.indexOf("tizen") > -1 ? false : true);
				}

				if(request instanceof IFS_TS_COMMON_R_JOIN_TSHARE_REQ){
					finallize();
					((ResultListner<IFS_TS_COMMON_R_JOIN_TSHARE_RES>) _listener).onSuccess(res);
				}else{
					// HH_iscf is checked before W_iscf, so with both 0 the mobile callback wins.
					// With both non-zero, a token request goes to token issue and any other
					// request to the forwarding read with the numbers from this response.
					if(res.HH_iscf == 0) {
						finallize();
						((ResultErrorDetailListner) _errListener).onNeedJoinTshareMobile();
					}else if(res.W_iscf == 0) {
						finallize();
						((ResultErrorDetailListner) _errListener).onNeedJoinTshareWatch();
					}else{
						if(request instanceof IFS_TS_COMMON_C_TOKEN_REQ)  //토큰 발급
							call_IFS_TS_COMMON_C_TOKEN_REQ(((IFS_TS_COMMON_C_TOKEN_REQ)request).w_mdn, ((IFS_TS_COMMON_C_TOKEN_REQ)request).w_rkey);  //토큰 발급요청
						else
							call_IFS_TS_CSMS_R_CALLFW_REQ(res.HH_mdn, res.W_mdn);
					}
				}
			}
		}, new ResultErrorDetailListner() {

			@Override
			public void onSSLException(Throwable e) {
				LogUtil.d(request.getContext(), TAG,"[DEV][Network][call_IFS_TS_COMMON_R_JOIN_TSHARE_REQ] onSSLException() ");
				finallize();
				((ResultErrorDetailListner)_errListener).onSSLException(e);
			}

			@Override
			public void onServerError() {
				LogUtil.d(request.getContext(), TAG,"[DEV][Network][call_IFS_TS_COMMON_R_JOIN_TSHARE_REQ] onServerError() ");
				if(retry("IFS_TS_COMMON_R_JOIN_TSHARE_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}
		}).send();

	}


	/**
	 * Service query by number. Success records the call-fork flag and availability when present
	 * and upgrades the join status. It then moves a token request to token issue or ends the
	 * chain, answering only a SERVICE2_V2 request.
	 */
	private void call_IFS_TS_COMMON_R_SERVICE2_V2_REQ(final String smdn){
		_smdn = smdn;
		new IFS_TS_COMMON_R_SERVICE2_V2_REQ(this.context, new ResultListner<IFS_TS_COMMON_R_SERVICE_V2_RES>() {

			@Override
			public void onFail(IFS_TS_COMMON_R_SERVICE_V2_RES res) {
				LogUtil.d(request.getContext(), TAG,"[DEV][Network][call_IFS_TS_COMMON_R_SERVICE2_V2_REQ] onFail : " + res.result +" ... "+res.resulttext);
				if(res.is("100")){
					String backup = _newRkey;
					_newRkey = Util.createStringRandomKey();
					if(retry("IFS_TS_COMMON_R_VERSION_REQ")) return;
					_newRkey = backup;
				}

				//99: 가입이력 없음
				if(res.is("99")){
					// 99 marks the status NOT_JOIN first; a token request then switches to the
					// join-number check instead of retrying.
					TshareSettings.setTshareJoinStatus(request.getContext(), TshareJoinStatus.NOT_JOIN);

					if(request instanceof IFS_TS_COMMON_C_TOKEN_REQ){
						call_IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ(_w_mdn, _onenumber_isCfork);
						return;
					}
				}

				// This retries this service query. After retries run out, result 99 is reported
				// as onNeedJoinTshare and any other failure as a server error.
				if(retry("IFS_TS_COMMON_R_SERVICE2_V2_REQ")) return;

				finallize();
				if(res.is("99"))
					((ResultErrorDetailListner)_errListener).onNeedJoinTshare();
				else
					((ResultErrorDetailListner)_errListener).onServerError();
			}

			@Override
			public void onSuccess(IFS_TS_COMMON_R_SERVICE_V2_RES res) {
				// Read before the writes below, so the keep-on/off rule compares with the value
				// stored before this response.
				TshareJoinStatus status = TshareSettings.getTshareJoinStatus(request.getContext());
				LogUtil.d(request.getContext(), TAG,"[DEV][Network][call_IFS_TS_COMMON_R_SERVICE2_V2_REQ] onSuccess ");

				// svctype "2" stores the call-fork flag true; any other non-null value stores
				// false; null leaves it unchanged.
				if(res.svctype!=null){
					TshareSettings.setIsCfork(request.getContext(), "2".equals(res.svctype));  //상태값 셋팅
				}

				//콜포크 서비스 가능여부 셋팅
				if(res.cancallfork!=null){
					TshareSettings.setCforkAvailability(request.getContext(), "1".equals(res.cancallfork));  //콜포크 서비스 가입여부
				}

				// svctype "1" sets JOIN_TSHARE unless the status is already JOIN_TSHARE_ON or
				// JOIN_TSHARE_OFF, so an on/off choice survives. Example: a stored JOIN_TSHARE_OFF
				// stays OFF, while a stored NOT_JOIN becomes JOIN_TSHARE.
				if("1".equals(res.svctype)){  //페어링

					//한번 페어링한뒤에는 페어링만 된걸로 간주 할것. 콜포크 가입여부와 상관없음
					if(status != TshareJoinStatus.JOIN_TSHARE_ON && status != TshareJoinStatus.JOIN_TSHARE_OFF)
						TshareSettings.setTshareJoinStatus(request.getContext(), TshareJoinStatus.JOIN_TSHARE);

				}else if("2".equals(res.svctype)){
					// svctype "2" keeps JOIN_CFORK_ON or JOIN_CFORK_OFF and otherwise sets
					// JOIN_CFORK_ON; other svctype values leave the status alone.
					if(status != TshareJoinStatus.JOIN_CFORK_ON && status != TshareJoinStatus.JOIN_CFORK_OFF)
						TshareSettings.setTshareJoinStatus(request.getContext(), TshareJoinStatus.JOIN_CFORK_ON);
				}

				if(request instanceof IFS_TS_COMMON_C_TOKEN_REQ){
					call_IFS_TS_COMMON_C_TOKEN_REQ(((IFS_TS_COMMON_C_TOKEN_REQ)request).w_mdn, ((IFS_TS_COMMON_C_TOKEN_REQ)request).w_rkey);  //토큰 발급요청

				}else{
					finallize();
					if(request instanceof IFS_TS_COMMON_R_SERVICE2_V2_REQ)
						((ResultListner<IFS_TS_COMMON_R_SERVICE_V2_RES>) _listener).onSuccess(res);
				}
			}
		}, new ResultErrorDetailListner() {

			@Override
			public void onSSLException(Throwable e) {
				LogUtil.d(request.getContext(), TAG,"[DEV][Network][call_IFS_TS_COMMON_R_SERVICE2_V2_REQ] onSSLException ");
				finallize();
				((ResultErrorDetailListner)_errListener).onSSLException(e);
			}

			@Override
			public void onServerError() {
				LogUtil.d(request.getContext(), TAG,"[DEV][Network][call_IFS_TS_COMMON_R_SERVICE2_V2_REQ] onServerError ");
				if(retry("IFS_TS_COMMON_R_SERVICE2_V2_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}
		}, smdn).send();

	}


	/**
	 * Older service query. Unlike the V2 queries it stores neither the call-fork flag nor
	 * availability, and svctype "2" sets JOIN_CFORK rather than JOIN_CFORK_ON.
	 */
	private void call_IFS_TS_COMMON_R_SERVICE_REQ(final String smdn){
		_smdn = smdn;
		new IFS_TS_COMMON_R_SERVICE_REQ(this.context, new ResultListner<IFS_TS_COMMON_R_SERVICE_RES>() {

			@Override
			public void onFail(IFS_TS_COMMON_R_SERVICE_RES res) {
				if(res.is("100")){
					String backup = _newRkey;
					_newRkey = Util.createStringRandomKey();
					if(retry("IFS_TS_COMMON_R_VERSION_REQ")) return;
					_newRkey = backup;
				}

				//99: 가입이력 없음
				if(res.is("99")){
					// Same 99 handling as the SERVICE2_V2 query: NOT_JOIN is stored, and a token
					// request moves to the join-number check.
					TshareSettings.setTshareJoinStatus(request.getContext(), TshareJoinStatus.NOT_JOIN);

					if(request instanceof IFS_TS_COMMON_C_TOKEN_REQ){
						call_IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ(_w_mdn, _onenumber_isCfork);
						return;
					}
				}

				// Failure retries this service query. After that, result 99 ends with
				// onNeedJoinTshare and any other failure with a server error.
				if(retry("IFS_TS_COMMON_R_SERVICE_REQ")) return;

				finallize();
				if(res.is("99"))
					((ResultErrorDetailListner)_errListener).onNeedJoinTshare();
				else
					((ResultErrorDetailListner)_errListener).onServerError();
			}

			@Override
			public void onSuccess(IFS_TS_COMMON_R_SERVICE_RES res) {
				TshareJoinStatus status = TshareSettings.getTshareJoinStatus(request.getContext());

				if("1".equals(res.svctype)){  //페어링

					//한번 페어링한뒤에는 페어링만 된걸로 간주 할것. 콜포크 가입여부와 상관없음
					if(status != TshareJoinStatus.JOIN_TSHARE_ON && status != TshareJoinStatus.JOIN_TSHARE_OFF)
						TshareSettings.setTshareJoinStatus(request.getContext(), TshareJoinStatus.JOIN_TSHARE);

				}else if("2".equals(res.svctype)){
					// The keep rule matches the V2 queries, but the value set here is JOIN_CFORK.
					if(status != TshareJoinStatus.JOIN_CFORK_ON && status != TshareJoinStatus.JOIN_CFORK_OFF)
						TshareSettings.setTshareJoinStatus(request.getContext(), TshareJoinStatus.JOIN_CFORK);
				}

				if(request instanceof IFS_TS_COMMON_C_TOKEN_REQ){
					call_IFS_TS_COMMON_C_TOKEN_REQ(((IFS_TS_COMMON_C_TOKEN_REQ)request).w_mdn, ((IFS_TS_COMMON_C_TOKEN_REQ)request).w_rkey);  //토큰 발급요청

				}else{
					finallize();
					if(request instanceof IFS_TS_COMMON_R_SERVICE_REQ)
						((ResultListner<IFS_TS_COMMON_R_SERVICE_RES>) _listener).onSuccess(res);
				}
			}
		}, new ResultErrorDetailListner() {

			@Override
			public void onSSLException(Throwable e) {
				finallize();
				((ResultErrorDetailListner)_errListener).onSSLException(e);
			}

			@Override
			public void onServerError() {
				if(retry("IFS_TS_COMMON_R_SERVICE_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}
		}, smdn).send();

	}

	//고객정보조회 (IFS_TS_COMMON_R_SERVICE_REQ와 중복된다.)
	private void call_IFS_TS_COMMON_R_SERVICE_V2_REQ(final String smdn){
		// Same handling as the SERVICE2_V2 query. It is also the token chain's step after the
		// bulletin, with the watch number used as smdn.
		_smdn = smdn;

		LogUtil.d(request.getContext(), TAG,"[DEV][IFS_TS_COMMON_R_BULLETIN_REQ][Network] call_IFS_TS_COMMON_R_SERVICE_V2_REQ("+smdn+")");
		new IFS_TS_COMMON_R_SERVICE_V2_REQ(this.context, new ResultListner<IFS_TS_COMMON_R_SERVICE_V2_RES>() {

			@Override
			public void onFail(IFS_TS_COMMON_R_SERVICE_V2_RES res) {
				if(res.is("100")){
					String backup = _newRkey;
					_newRkey = Util.createStringRandomKey();
					if(retry("IFS_TS_COMMON_R_VERSION_REQ")) return;
					_newRkey = backup;
				}

				//99: 가입이력 없음
				if(res.is("99")){
					TshareSettings.setTshareJoinStatus(request.getContext(), TshareJoinStatus.NOT_JOIN);

					if(request instanceof IFS_TS_COMMON_C_TOKEN_REQ){
						call_IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ(_w_mdn, _onenumber_isCfork);
						return;
					}
				}

				// A 99 result for a non-token request still goes through retry() first; only after
				// refusal does it end with onNeedJoinTshare.
				if(retry("IFS_TS_COMMON_R_SERVICE_V2_REQ")) return;

				finallize();
				if(res.is("99"))
					((ResultErrorDetailListner)_errListener).onNeedJoinTshare();
				else
					((ResultErrorDetailListner)_errListener).onServerError();
			}

			@Override
			public void onSuccess(IFS_TS_COMMON_R_SERVICE_V2_RES res) {
				LogUtil.d(request.getContext(), TAG,"[DEV][IFS_TS_COMMON_R_BULLETIN_REQ][Network] onSuccess()");

				TshareJoinStatus status = TshareSettings.getTshareJoinStatus(request.getContext());

				if(res.svctype!=null){
					TshareSettings.setIsCfork(request.getContext(), "2".equals(res.svctype));  //상태값 셋팅
				}

				//콜포크 서비스 가능여부 셋팅
				if(res.cancallfork!=null){
					TshareSettings.setCforkAvailability(request.getContext(), "1".equals(res.cancallfork));  //콜포크 서비스 가입여부
				}

				if("1".equals(res.svctype)){  //페어링

					//한번 페어링한뒤에는 페어링만 된걸로 간주 할것. 콜포크 가입여부와 상관없음
					if(status != TshareJoinStatus.JOIN_TSHARE_ON && status != TshareJoinStatus.JOIN_TSHARE_OFF) {
						TshareSettings.setTshareJoinStatus(request.getContext(), TshareJoinStatus.JOIN_TSHARE);
					}

				}else if("2".equals(res.svctype)){
					if(status != TshareJoinStatus.JOIN_CFORK_ON && status != TshareJoinStatus.JOIN_CFORK_OFF) {
						TshareSettings.setTshareJoinStatus(request.getContext(), TshareJoinStatus.JOIN_CFORK_ON);
					}
				}

				if(request instanceof IFS_TS_COMMON_C_TOKEN_REQ){
					call_IFS_TS_COMMON_C_TOKEN_REQ(((IFS_TS_COMMON_C_TOKEN_REQ)request).w_mdn, ((IFS_TS_COMMON_C_TOKEN_REQ)request).w_rkey);  //토큰 발급요청

				}else{
					finallize();
					if(request instanceof IFS_TS_COMMON_R_SERVICE_V2_REQ) {
						((ResultListner<IFS_TS_COMMON_R_SERVICE_V2_RES>) _listener).onSuccess(res);
					}
				}
			}
		}, new ResultErrorDetailListner() {

			@Override
			public void onSSLException(Throwable e) {
				finallize();
				((ResultErrorDetailListner)_errListener).onSSLException(e);
			}

			@Override
			public void onServerError() {
				if(retry("IFS_TS_COMMON_R_SERVICE_V2_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}
		}, smdn).send();

	}


	/**
	 * Checks the app version with a key. It is the entry point when no session exists and the step
	 * that a result of 100 restarts from. Success copies the stored credentials from SecurePref
	 * into TshareSettings when all four are present, then answers a version request or, unless an
	 * enforced newer version exists, continues with prepareAuth().
	 */
	private void call_IFS_TS_COMMON_R_VERSION_REQ(String rkey){

		// Kept so the result-100 recovery in other steps can back it up and restore it.
		_newRkey = rkey;

		new IFS_TS_COMMON_R_VERSION_REQ(this.context, new ResultListner<IFS_TS_COMMON_R_VERSION_RES>() {

			@Override
			public void onFail(IFS_TS_COMMON_R_VERSION_RES res) {
				// Its own failures use retry()'s shared count; a resend reuses _newRkey.
				if(retry("IFS_TS_COMMON_R_VERSION_REQ")) return;

				finallize();
				if(request instanceof IFS_TS_COMMON_R_VERSION_REQ)
					((ResultListner<IFS_TS_COMMON_R_VERSION_RES>) _listener).onFail(res);
				else
					((ResultErrorDetailListner)_errListener).onServerError();
			}

			@Override
			public void onSuccess(IFS_TS_COMMON_R_VERSION_RES res) {
				String RegNum = SecurePref.getRegnum(request.getContext());
				String Token = SecurePref.getToken(request.getContext());
				String SymKey =  SecurePref.getSymKey(request.getContext());
				String PhoneNo = SecurePref.getPhoneNumber(request.getContext());

				// All four must be non-empty; a single missing value leaves TshareSettings as it
				// was.
				if(!StringUtil.isEmptyOrNullString(RegNum) && !StringUtil.isEmptyOrNullString(Token) && !StringUtil.isEmptyOrNullString(SymKey) && !StringUtil.isEmptyOrNullString(PhoneNo)){
					TshareSettings.setAuthInfos(request.getContext(), RegNum, Token, SymKey, PhoneNo);
				}

				if(request instanceof IFS_TS_COMMON_R_VERSION_REQ) {
					finallize();
					((ResultListner<IFS_TS_COMMON_R_VERSION_RES>) _listener).onSuccess(res);
				}else{
					
					// Compared with the app version 4.12, the same value given to
					// TShareRequest.init. Example: final_version 4.2 with final_enforce true ends
					// with onUpdateRequired; exactly 4.12, or 4.2 without enforce, goes on to
					// prepareAuth().
					if(res.final_version > Float.valueOf("4.12") && res.final_enforce){//버전비교후 처리

						finallize();
						((ResultErrorDetailListner) _errListener).onUpdateRequired();
					}
					else
						prepareAuth();
				}
			}
		}, new ResultErrorDetailListner() {

			@Override
			public void onSSLException(Throwable e) {
				finallize();
				((ResultErrorDetailListner)_errListener).onSSLException(e);
			}

			@Override
			public void onServerError() {
				if(retry("IFS_TS_COMMON_R_VERSION_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}
		}, rkey).send();

	}

	/**
	 * Sends the call-fork on/off change for a number pair with the active flag. It is reached from
	 * run() when both numbers are set and from the read step for an update request. 501 ends the
	 * chain with onWithinToggleInterval; other failures use the usual recovery and resend.
	 */
	private void call_IFS_TS_COMMON_U_CFORK_REQ(final String HH_mdn, final String W_mdn, final Boolean active){
		_hh_mdn = HH_mdn;
		_w_mdn = W_mdn;
		_cfork_active = active;
		new IFS_TS_CF_U_CFORK_REQ(this.context, new ResultListner<IFS_TS_CF_U_CFORK_RES>() {

			@Override
			public void onFail(IFS_TS_CF_U_CFORK_RES res) {

				// Checked before result 100, so a toggle-interval reply is never retried.
				if(res.is("501")){
					finallize();
					((ResultErrorDetailListner)_errListener).onWithinToggleInterval(res.resulttext);
					return;
				}

				if(res.is("100")){
					String backup = _newRkey;
					_newRkey = Util.createStringRandomKey();
					if(retry("IFS_TS_COMMON_R_VERSION_REQ")) return;
					_newRkey = backup;
				}
				if(retry("IFS_TS_CF_U_CFORK_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}

			@Override
			public void onSuccess(IFS_TS_CF_U_CFORK_RES res) {
				finallize();
				if(request instanceof IFS_TS_CF_U_CFORK_REQ){
					((ResultListner<IFS_TS_CF_U_CFORK_RES>) _listener).onSuccess(res);
				}
			}
		}, new ResultErrorDetailListner() {

			@Override
			public void onSSLException(Throwable e) {
				finallize();
				((ResultErrorDetailListner)_errListener).onSSLException(e);
			}

			@Override
			public void onServerError() {
				if(retry("IFS_TS_CF_U_CFORK_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}
		}, HH_mdn, W_mdn, active).send();

	}


	/**
	 * V2 change sent after the V2 read filled in the numbers. It does not touch uCforkRetryCount,
	 * but its resends go through the counted method, so any later attempts are counted.
	 */
	private void call_IFS_TS_COMMON_U_CFORK_V2_REQ(final String HH_mdn, final String W_mdn, final String callfork, final String ssvcmgmtnum, final String dsvcmgmtnum, final String groupid, final Boolean isAuto){
		_hh_mdn = HH_mdn;
		_w_mdn = W_mdn;
		_callfork = callfork;
		_ssvcmgmtnum = ssvcmgmtnum;
		_dsvcmgmtnum = dsvcmgmtnum;
		_groupid = groupid;

		new IFS_TS_CF_U_CFORK_V2_REQ(this.context, new ResultListner<IFS_TS_CF_U_CFORK_V2_RES>() {

			@Override
			public void onFail(IFS_TS_CF_U_CFORK_V2_RES res) {

				// 501 and 901 end the chain before any recovery or resend, as in the counted
				// method.
				if(res.is("501")){
					finallize();
					((ResultErrorDetailListner)_errListener).onWithinToggleInterval(res.resulttext);
					return;

				}else if(res.is("901")){
					finallize();
					((ResultErrorDetailListner)_errListener).onCforkTerminationProcessing(res.resulttext);
					return;
				}

				if(res.is("100")){
					String backup = _newRkey;
					_newRkey = Util.createStringRandomKey();
					if(retry("IFS_TS_COMMON_R_VERSION_REQ")) return;
					_newRkey = backup;
				}
				if(retry("IFS_TS_CF_U_CFORK_V2_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}

			@Override
			public void onSuccess(IFS_TS_CF_U_CFORK_V2_RES res) {
				LogUtil.d(request.getContext(), TAG,"[DEV][call_IFS_TS_COMMON_U_CFORK_V2_REQ][IFS_TS_CF_U_CFORK_V2_REQ] " + (res.jObject != null ? res.jObject.toString() : res));

				finallize();
				if(request instanceof IFS_TS_CF_U_CFORK_V2_REQ){
					((ResultListner<IFS_TS_CF_U_CFORK_V2_RES>) _listener).onSuccess(res);
				}
			}
		}, new ResultErrorDetailListner() {

			@Override
			public void onSSLException(Throwable e) {
				finallize();
				((ResultErrorDetailListner)_errListener).onSSLException(e);
			}

			@Override
			public void onServerError() {
				if(retry("IFS_TS_CF_U_CFORK_V2_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}
		}, HH_mdn, W_mdn, callfork, ssvcmgmtnum, dsvcmgmtnum, groupid, isAuto).send();

	}



	/**
	 * Turns the one-number service off. It is reached directly from run() or after the join-number
	 * check confirms a join; success ends the chain.
	 */
	private void call_IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ(final String onenumber_mdn){
		_onenumber_mdn = onenumber_mdn;
		new IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ(this.context, new ResultListner<IFS_TS_BASIC_RES>() {

			@Override
			public void onFail(IFS_TS_BASIC_RES res) {
				if(res.is("100")){
					String backup = _newRkey;
					_newRkey = Util.createStringRandomKey();
					if(retry("IFS_TS_COMMON_R_VERSION_REQ")) return;
					_newRkey = backup;
				}
				if(retry("IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}

			@Override
			public void onSuccess(IFS_TS_BASIC_RES res) {
				finallize();
				if(request instanceof IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ){
					((ResultListner<IFS_TS_BASIC_RES>) _listener).onSuccess(res);
				}
			}
		}, new ResultErrorDetailListner() {

			@Override
			public void onSSLException(Throwable e) {
				finallize();
				((ResultErrorDetailListner)_errListener).onSSLException(e);
			}

			@Override
			public void onServerError() {
				if(retry("IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}
		}, onenumber_mdn).send();

	}

	/**
	 * Turns the one-number service on; reached the same ways as the off call, with the same
	 * recovery.
	 */
	private void call_IFS_TS_CSMS2_C_ONENUMBER_ON_REQ(final String onenumber_mdn){
		_onenumber_mdn = onenumber_mdn;
		new IFS_TS_CSMS2_C_ONENUMBER_ON_REQ(this.context, new ResultListner<IFS_TS_BASIC_RES>() {

			@Override
			public void onFail(IFS_TS_BASIC_RES res) {

				if(res.is("100")){
					String backup = _newRkey;
					_newRkey = Util.createStringRandomKey();
					if(retry("IFS_TS_COMMON_R_VERSION_REQ")) return;
					_newRkey = backup;
				}
				if(retry("IFS_TS_CSMS2_C_ONENUMBER_ON_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}

			@Override
			public void onSuccess(IFS_TS_BASIC_RES res) {
				finallize();
				if(request instanceof IFS_TS_CSMS2_C_ONENUMBER_ON_REQ){
					((ResultListner<IFS_TS_BASIC_RES>) _listener).onSuccess(res);
				}
			}
		}, new ResultErrorDetailListner() {

			@Override
			public void onSSLException(Throwable e) {
				finallize();
				((ResultErrorDetailListner)_errListener).onSSLException(e);
			}

			@Override
			public void onServerError() {
				if(retry("IFS_TS_CSMS2_C_ONENUMBER_ON_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}
		}, onenumber_mdn).send();

	}

	/**
	 * Reads the one-number state. It is reached only after the join-number check confirms a join,
	 * since run() sends this request through the bulletin route.
	 */
	private void call_IFS_TS_CSMS2_R_ONENUMBER_REQ(final String onenumber_mdn){
		_onenumber_mdn = onenumber_mdn;
		new IFS_TS_CSMS2_R_ONENUMBER_REQ(this.context, new ResultListner<IFS_TS_CSMS2_R_ONENUMBER_RES>() {

			@Override
			public void onFail(IFS_TS_CSMS2_R_ONENUMBER_RES res) {

				if(res.is("100")){
					String backup = _newRkey;
					_newRkey = Util.createStringRandomKey();
					if(retry("IFS_TS_COMMON_R_VERSION_REQ")) return;
					_newRkey = backup;
				}
				if(retry("IFS_TS_CSMS2_R_ONENUMBER_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}

			@Override
			public void onSuccess(IFS_TS_CSMS2_R_ONENUMBER_RES res) {
				finallize();
				if(request instanceof IFS_TS_CSMS2_R_ONENUMBER_REQ){
					((ResultListner<IFS_TS_CSMS2_R_ONENUMBER_RES>) _listener).onSuccess(res);
				}
			}
		}, new ResultErrorDetailListner() {

			@Override
			public void onSSLException(Throwable e) {
				finallize();
				((ResultErrorDetailListner)_errListener).onSSLException(e);
			}

			@Override
			public void onServerError() {
				if(retry("IFS_TS_CSMS2_R_ONENUMBER_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}
		}, onenumber_mdn).send();

	}

	// hh_mdn, w_mdn, hlr_volte, hlr_volte_p, Boolean hlr_cf_ctrl_mode
	private void call_IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ(String hh_mdn, String w_mdn, String hlr_volte, String hlr_volte_p, Boolean hlr_cf_ctrl_mode) {
		// Changes call forwarding toward the handheld. The arguments come from the request in
		// run() or from the forwarding read's response. The fields are stored first so a delayed
		// resend uses the same values.
		_hh_mdn = hh_mdn;
		_w_mdn = w_mdn;
		_hlr_volte = hlr_volte;
		_hlr_volte_p = hlr_volte_p;
		_hlr_cf_ctrl_mode = hlr_cf_ctrl_mode;
		// A false control mode ends the chain before any send. The Boolean is unboxed here; run()
		// passes it only after a null check, while the forwarding read passes its response value
		// on directly.
		if(hlr_cf_ctrl_mode == false) {
			finallize();
			((ResultErrorDetailListner)_errListener).onExceedChangableLimit();
			return;
		}
		LogUtil.d(request.getContext(), TAG,"[DEV][Network][call_IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ] ----- START");
		new IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ(this.context, new ResultListner<IFS_TS_CSMS_C_CALLFW_RES>() {

			@Override
			public void onFail(IFS_TS_CSMS_C_CALLFW_RES res) {

				if(res != null) {
					LogUtil.d(request.getContext(), TAG,"[DEV][Network][IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ] " + res.toString());
					LogUtil.d(TAG,"[DEV][Network] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ() -> onFail() #1 -> result: " + ((res.result != null) ? res.result : "null"));
					LogUtil.d(TAG,"[DEV][Network] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ() -> onFail() #2 -> resulttext: " + ((res.resulttext != null) ? res.resulttext : "null"));
					LogUtil.d(TAG,"[DEV][Network] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ() -> onFail() #3 -> mdn: " + ((res.mdn != null) ? res.mdn : "null"));
					LogUtil.d(TAG,"[DEV][Network] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ() -> onFail() #4 -> w_mdn: " + ((res.w_mdn != null) ? res.w_mdn : "null"));
					LogUtil.d(TAG,"[DEV][Network] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ() -> onFail() #5 -> confirm: " + ((res.confirm != null) ? res.confirm : "null"));
					LogUtil.d(TAG,"[DEV][Network] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ() -> onFail() #6 -> header: " + ((res.header != null) ? res.header : "null"));
					LogUtil.d(TAG,"[DEV][Network] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ() -> onFail() #7 -> jObject: " + ((res.jObject != null) ? res.jObject : "null"));
					LogUtil.d(TAG,"[DEV][Network] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ() -> onFail() -> response: " + res);
				}

				// 501 ends the chain without a retry.
				if(res.is("501")){
					finallize();
					((ResultErrorDetailListner)_errListener).onWithinToggleInterval(res.resulttext);
					LogUtil.d(request.getContext(), TAG,"[DEV][IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ][IFS_TS_CSMS_C_CALLFW_RES] 501");
					return;
				}

				if(res.is("100")){
					String backup = _newRkey;
					_newRkey = Util.createStringRandomKey();
					LogUtil.d(request.getContext(), TAG,"[DEV][IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ][IFS_TS_CSMS_C_CALLFW_RES] 100");
					if(retry("IFS_TS_COMMON_R_VERSION_REQ")) return;
					_newRkey = backup;
				}
				// Failure resends wait CALLFW_RETRY_SLEEP and pass the stored control mode back
				// in, so the gate above runs again.
				if(retry("IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ")) return;

				finallize();
				if(_errListener != null && _errListener instanceof ResultErrorDetailListner){
					((ResultErrorDetailListner)_errListener).onServerError();
				}
			}

			@Override
			public void onSuccess(IFS_TS_CSMS_C_CALLFW_RES res) {

				LogUtil.d(TAG,"[DEV][Network] IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ() -> onSuccess() -> jObject: "+(res.jObject != null ? res.jObject : "null"));

				finallize();
				if(request instanceof IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ){
					((ResultListner) _listener).onSuccess(res);
				}
			}
		}, new ResultErrorDetailListner() {

			@Override
			public void onSSLException(Throwable e) {
				LogUtil.d(request.getContext(), TAG,"[DEV][IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ][IFS_TS_CSMS_C_CALLFW_RES] onSSLException()");
				finallize();
				((ResultErrorDetailListner)_errListener).onSSLException(e);
			}

			@Override
			public void onServerError() {
				// Unlike a failure result, a server error does not use retry(); it does one
				// forwarding read instead, and that read's own failures end the chain.
				LogUtil.d(request.getContext(), TAG,"[DEV][IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ][IFS_TS_CSMS_C_CALLFW_RES] onServerError()");

				//변경 요청 오류시 현재 착신전환 상태를 다시 조회한다.
				new IFS_TS_CSMS_R_CALLFW_REQ(context, new ResultListner<IFS_TS_CSMS_R_CALLFW_RES>() {

					@Override
					public void onFail(IFS_TS_CSMS_R_CALLFW_RES res) {
						finallize();
						((ResultErrorDetailListner)_errListener).onServerError();
					}

					
					@Override
					public void onSuccess(IFS_TS_CSMS_R_CALLFW_RES res) {
						// A successful read is reported as a successful change with a response
						// built locally; the read's content is not used, only the fact that it
						// succeeded.
						finallize();
						
						if(request instanceof IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ){
							try{
								// create dummy response
								JSONObject jObject = new JSONObject();
								// JSONObject.put replaces an existing key, so the built response
								// ends with result "SUCC", not "0".
								jObject.put("result", "0");
								jObject.put("confirm", "0");
								jObject.put("header", "착신전환");
								jObject.put("resulttext", "0");
								jObject.put("result", "SUCC");
								
								// dummy response
								IFS_TS_CSMS_C_CALLFW_RES _res = new IFS_TS_CSMS_C_CALLFW_RES(jObject, hh_mdn, w_mdn);
								
								((ResultListner)_listener).onSuccess(_res);								
							}catch(JSONException e){
								((ResultErrorDetailListner)_errListener).onServerError();
							}
						}
					}
				}, new ResultErrorDetailListner() {

					@Override
					public void onSSLException(Throwable e) {
						finallize();
						
						((ResultErrorDetailListner)_errListener).onSSLException(e);
					}

					@Override
					public void onServerError() {
						finallize();
						
						((ResultErrorDetailListner)_errListener).onServerError();
					}
				}, hh_mdn, w_mdn).send();
			}
		}, hh_mdn, w_mdn, hlr_volte, hlr_volte_p, hlr_cf_ctrl_mode).send();
	}

	/**
	 * Wearable counterpart of the handheld change, gated by hlr_cf_ctrl_mode_p and reached in the
	 * same ways.
	 */
	private void call_IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ(String hh_mdn, String w_mdn, String hlr_volte, String hlr_volte_p, Boolean hlr_cf_ctrl_mode_p) {
		_hh_mdn = hh_mdn;
		_w_mdn = w_mdn;
		_hlr_volte = hlr_volte;
		_hlr_volte_p = hlr_volte_p;
		_hlr_cf_ctrl_mode_p = hlr_cf_ctrl_mode_p;
		if(hlr_cf_ctrl_mode_p == false) {  //기기교체 횟수 제한
			finallize();
			((ResultErrorDetailListner)_errListener).onExceedChangableLimit();
			return;
		}
		LogUtil.d(request.getContext(), TAG,"[DEV][Network][call_IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ] ----- START");
		new IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ(this.context, new ResultListner<IFS_TS_CSMS_C_CALLFW_RES>() {

			@Override
			public void onFail(IFS_TS_CSMS_C_CALLFW_RES res) {
				if(res != null) {
					LogUtil.d(request.getContext(), TAG,"[DEV][Network][IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ]" + res.toString());
					LogUtil.d(TAG,"[DEV][Network] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ() -> onFail() #1 -> result: " + ((res.result != null) ? res.result : "null"));
					LogUtil.d(TAG,"[DEV][Network] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ() -> onFail() #2 -> resulttext: " + ((res.resulttext != null) ? res.resulttext : "null"));
					LogUtil.d(TAG,"[DEV][Network] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ() -> onFail() #3 -> mdn: " + ((res.mdn != null) ? res.mdn : "null"));
					LogUtil.d(TAG,"[DEV][Network] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ() -> onFail() #4 -> w_mdn: " + ((res.w_mdn != null) ? res.w_mdn : "null"));
					LogUtil.d(TAG,"[DEV][Network] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ() -> onFail() #5 -> confirm: " + ((res.confirm != null) ? res.confirm : "null"));
					LogUtil.d(TAG,"[DEV][Network] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ() -> onFail() #6 -> header: " + ((res.header != null) ? res.header : "null"));
					LogUtil.d(TAG,"[DEV][Network] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ() -> onFail() #7 -> jObject: " + ((res.jObject != null) ? res.jObject : "null"));
					LogUtil.d(TAG,"[DEV][Network] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ() -> onFail() -> response: " + res);

				}

				// 501 ends the chain without a retry.
				if(res.is("501")){
					finallize();
					((ResultErrorDetailListner)_errListener).onWithinToggleInterval(res.resulttext);
					LogUtil.d(request.getContext(), TAG,"[DEV][IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ][IFS_TS_CSMS_C_CALLFW_RES] 501");
					return;
				}
				if(res.is("100")){
					String backup = _newRkey;
					_newRkey = Util.createStringRandomKey();
					LogUtil.d(request.getContext(), TAG,"[DEV][IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ][IFS_TS_CSMS_C_CALLFW_RES] 100" );
					if(retry("IFS_TS_COMMON_R_VERSION_REQ")) return;
					_newRkey = backup;
				}
				else if(res.is("500")){
					if(res.resulttext != null) {
						res.resulttext.indexOf("착신전환 처리중입니다");
					}
				}
				// Resends wait CALLFW_RETRY_SLEEP and repeat the wearable change with the stored
				// values.
				if(retry("IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}

			@Override
			public void onSuccess(IFS_TS_CSMS_C_CALLFW_RES res) {
				LogUtil.d(TAG,"[DEV][Network] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ() -> onSuccess() -> jObject: "+(res.jObject != null ? res.jObject : "null"));

				finallize();
				if(request instanceof IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ){
					((ResultListner) _listener).onSuccess(res);
				}
			}
		}, new ResultErrorDetailListner() {

			@Override
			public void onSSLException(Throwable e) {
				LogUtil.d(request.getContext(), TAG,"[DEV][IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ][IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ] onSSLException()");
				finallize();
				((ResultErrorDetailListner)_errListener).onSSLException(e);
			}

			@Override
			public void onServerError() {
				// Same recovery as the handheld change: one forwarding read, and a locally built
				// success response if that read succeeds.
				LogUtil.d(TAG,"[DEV][Network] IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ() -> onServerError()");
				//변경 요청 오류시 현재 착신전환 상태를 다시 조회한다.
				new IFS_TS_CSMS_R_CALLFW_REQ(context, new ResultListner<IFS_TS_CSMS_R_CALLFW_RES>() {

					@Override
					public void onFail(IFS_TS_CSMS_R_CALLFW_RES res) {
						finallize();

						((ResultErrorDetailListner)_errListener).onServerError();
					}

					@Override
					public void onSuccess(IFS_TS_CSMS_R_CALLFW_RES res) {
						finallize();
						if(request instanceof IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ){
							try{
								// create dummy response
								JSONObject jObject = new JSONObject();
								jObject.put("result", "0");
								jObject.put("confirm", "0");
								jObject.put("header", "착신전환");
								jObject.put("resulttext", "0");
								jObject.put("result", "SUCC");

								// dummy response
								IFS_TS_CSMS_C_CALLFW_RES _res = new IFS_TS_CSMS_C_CALLFW_RES(jObject, hh_mdn, w_mdn);
								((ResultListner)_listener).onSuccess(_res);
							}catch(JSONException e){
								((ResultErrorDetailListner)_errListener).onServerError();
							}
						}
					}
				}, new ResultErrorDetailListner() {

					@Override
					public void onSSLException(Throwable e) {
						finallize();

						((ResultErrorDetailListner)_errListener).onSSLException(e);
					}

					@Override
					public void onServerError() {
						finallize();

						((ResultErrorDetailListner)_errListener).onServerError();
					}
				}, hh_mdn, w_mdn).send();
			}
		}, hh_mdn, w_mdn, hlr_volte, hlr_volte_p, hlr_cf_ctrl_mode_p).send();
	}

	/**
	 * Reads the forwarding state for smdn and cpn. For the change requests it supplies the missing
	 * line values and then issues the change; a read request gets the response.
	 */
	private void call_IFS_TS_CSMS_R_CALLFW_REQ(final String smdn, final String cpn){
		_hh_mdn = smdn;
		_w_mdn = cpn;
		LogUtil.d(request.getContext(), TAG,"[DEV][Network][call_IFS_TS_CSMS_R_CALLFW_REQ] START");
		new IFS_TS_CSMS_R_CALLFW_REQ(this.context, new ResultListner<IFS_TS_CSMS_R_CALLFW_RES>() {

			@Override
			public void onFail(IFS_TS_CSMS_R_CALLFW_RES res) {
				LogUtil.d(request.getContext(), TAG,"[DEV][Network][call_IFS_TS_CSMS_R_CALLFW_REQ] onFail() : " + res.result+"/"+res.resulttext);
				if(res.is("100")){
					String backup = _newRkey;
					_newRkey = Util.createStringRandomKey();
					if(retry("IFS_TS_COMMON_R_VERSION_REQ")) return;
					_newRkey = backup;
				}
				//701, 10005 는 재시도하지 않는다.
				if(res.is("701") || res.is("10005")){
					LogUtil.d(request.getContext(), TAG,"[DEV][Network][call_IFS_TS_CSMS_R_CALLFW_REQ] false() : 동시착신 상태에서 일반 착신 상태조회시 error : 701 or 10005");

				}else{
					if(retry("IFS_TS_CSMS_R_CALLFW_REQ")) return;
				}

				// Codes 701 and 10005 therefore end the chain at once with a server error; other
				// codes reach this point only after retry() refuses.
				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}

			@Override
			public void onSuccess(IFS_TS_CSMS_R_CALLFW_RES res) {
				LogUtil.d(request.getContext(), TAG,"[DEV][Network][call_IFS_TS_CSMS_R_CALLFW_REQ] onSuccess()");
				if(request instanceof IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ){
					LogUtil.d(request.getContext(), TAG,"[DEV][Network][call_IFS_TS_CSMS_R_CALLFW_REQ] onSuccess() : IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ() call " + (res.jObject != null ? res.jObject.toString() : res));
					// The response's smdn and smdn_p become the handheld and watch numbers of the
					// change, replacing the request's own numbers.
					call_IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ(res.smdn, res.smdn_p, res.hlr_volte, res.hlr_volte_p, res.hlr_cf_ctrl_mode);
					
				}else if(request instanceof IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ){
					LogUtil.d(request.getContext(), TAG,"[DEV][Network][call_IFS_TS_CSMS_R_CALLFW_REQ] onSuccess() : call_IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ() call " + (res.jObject != null ? res.jObject.toString() : res));
					call_IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ(res.smdn, res.smdn_p, res.hlr_volte, res.hlr_volte_p, res.hlr_cf_ctrl_mode_p);
				}else{
					finallize();
					if(request instanceof IFS_TS_CSMS_R_CALLFW_REQ){
						LogUtil.d(TAG,"[DEV][Network][call_IFS_TS_CSMS_R_CALLFW_REQ]  onSuccess() #1 -> onSuccess() call");
						((ResultListner) _listener).onSuccess(res);
					}
				}
			}
		}, new ResultErrorDetailListner() {

			@Override
			public void onSSLException(Throwable e) {
				LogUtil.d(request.getContext(), TAG,"[DEV][Network][call_IFS_TS_CSMS_R_CALLFW_REQ] onSSLException() ");
				finallize();
				((ResultErrorDetailListner)_errListener).onSSLException(e);
			}

			@Override
			public void onServerError() {
				LogUtil.d(request.getContext(), TAG,"[DEV][Network][call_IFS_TS_CSMS_R_CALLFW_REQ] onServerError() ");
				if(retry("IFS_TS_CSMS_R_CALLFW_REQ")) return;

				finallize();
				((ResultErrorDetailListner)_errListener).onServerError();
			}
		}, smdn, cpn).send();
	}

	/**
	 * Success listener taken from the request, cast to ResultListner at each use.
	 */
	private Response.Listener _listener;

	/**
	 * Error listener taken from the request, cast to ResultErrorDetailListner at each use.
	 */
	private Response.ErrorListener _errListener;

	/**
	 * Decides every routing choice: each callback tests this original request's type with
	 * instanceof, not the type of the step that just ran.
	 */
	private TShareRequest request;

	/**
	 * The bulletin check is on by default.
	 */
	public Network(Context _context, TShareRequest _request){
		this(_context, _request, false);
	}

	public Network(Context _context, TShareRequest _request, boolean _skipBulletin){
		this.context = _context;
		LogUtil.d(TAG, "[DEV][Network][Network]Network() skipBulletin = " + _skipBulletin);
		// Runs only if TShareRequest is not initialized yet, with app version 4.12, the value the
		// version check compares against.
		if(!TShareRequest.initialized())
			TShareRequest.init(this.context, "4.12", "0", false);
		this.request = _request;
		// The listeners are captured once here; later steps of the chain all report to them.
		this._listener = request.getListener();
		this._errListener = request.getErrorListener();

		skipBulletin = _skipBulletin;
	}

	/**
	 * Removes this instance from NetworkExcuter; ending paths call it, usually just before a
	 * listener callback.
	 */
	private void finallize(){
		NetworkExcuter.remove(this);
	}

	/**
	 * Checks stored credentials after the version step. A SIM change, or missing history or key,
	 * ends the chain with a callback; otherwise the auth call runs with the values in SecurePref.
	 */
	private void prepareAuth(){
		CheckNeedAuthResults res = TSUtil.checkNeedAuth(request.getContext());

		if(res == CheckNeedAuthResults.SIM_CHANGED){
			finallize();
			((ResultErrorDetailListner)_errListener).onSimChanged();

		}else if(res == CheckNeedAuthResults.NO_HISTORY || res ==  CheckNeedAuthResults.NO_SYM_KEY){
			finallize();
			((ResultErrorDetailListner)_errListener).onAuthRequired();

		}else{
			String token = SecurePref.getToken(request.getContext());
			call_IFS_TS_COMMON_R_AUTH_REQ(SecurePref.getRegnum(request.getContext()), token, SecurePref.getSymKey(request.getContext()));
		}
	}

	/**
	 * Counts resends for the whole chain. It is only ever increased, so RETRY_MAX caps resends per
	 * Network.
	 */
	private int retry_count;

	/**
	 * Set at the start of run(); retry() measures NET_EXPIRE from it.
	 */
	private long runStartTime;

	/**
	 * Schedules a resend of the named step and returns true, or returns false when the window or
	 * count is used up. Example: with run() at t=0, a failure at t=31 s gets false at once;
	 * earlier, the fourth resend request gets false because retry_count becomes 4. The version
	 * step is resent at once on the calling thread; every other step sleeps on a new thread and
	 * reads its arguments from the fields when it wakes.
	 */
	private boolean retry(String req){

		// Checked before the count, so a refusal for time does not use up a slot.
		if(System.currentTimeMillis() - runStartTime > NET_EXPIRE) return false;

		// Pre-increment: requests 1 to 3 pass, and the 4th raises the count to 4 and is refused.
		if(++retry_count <= RETRY_MAX){

			if(req.equals("IFS_TS_COMMON_R_VERSION_REQ")){
				// No delay for the version resend; it runs on the thread that reported the
				// failure.
				call_IFS_TS_COMMON_R_VERSION_REQ(_newRkey);
				return true;

			}else if(req.equals("IFS_TS_COMMON_R_AUTH_REQ")){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// The sleep is on the new thread, so the callback thread is not held
						// during the delay.
						SystemClock.sleep(RETRY_SLEEP);
						call_IFS_TS_COMMON_R_AUTH_REQ(_regnum, _token, _symkey);
					}
				}).start();
				return true;

			}else if(req.equals("IFS_TS_COMMON_R_BULLETIN_REQ")){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						SystemClock.sleep(RETRY_SLEEP);
						call_IFS_TS_COMMON_R_BULLETIN_REQ();
					}
				}).start();
				return true;

			}else if(req.equals("IFS_TS_COMMON_R_JOIN_CFORK_REQ")){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						SystemClock.sleep(RETRY_SLEEP);
						call_IFS_TS_COMMON_R_JOIN_CFORK_REQ();
					}
				}).start();
				return true;

			}else if(req.equals("IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ")){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						SystemClock.sleep(RETRY_SLEEP);
						call_IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ();
					}
				}).start();
				return true;

			}else if(req.equals("IFS_TS_CF_R_CFORK_REQ")){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						SystemClock.sleep(RETRY_SLEEP);
						call_IFS_TS_CF_R_CFORK_REQ(_hh_mdn, _w_mdn);
					}
				}).start();
				return true;

			}else if(req.equals("IFS_TS_CF_R_CFORK_V2_REQ")){
				new Thread(new Runnable() {

					@Override
					public void run() {
						SystemClock.sleep(RETRY_SLEEP);
						call_IFS_TS_CF_R_CFORK_V2_REQ(_hh_mdn);
					}
				}).start();
				return true;

			}else if(req.equals("IFS_TS_CF_U_CFORK_REQ")){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						SystemClock.sleep(RETRY_SLEEP);
						call_IFS_TS_COMMON_U_CFORK_REQ(_hh_mdn, _w_mdn, _cfork_active);
					}
				}).start();

				return true;


			}else if(req.equals("IFS_TS_CF_U_CFORK_V2_REQ")){
				new Thread(new Runnable() {

					@Override
					public void run() {
						SystemClock.sleep(CALLFW_RETRY_SLEEP);
						// isAuto is set to false on every resend, and the counted method is used,
						// so uCforkRetryCount applies.
						call_IFS_TS_CF_U_CFORK_V2_REQ(_hh_mdn, _w_mdn, _callfork, _ssvcmgmtnum, _dsvcmgmtnum, _groupid, false);
					}
				}).start();

				return true;

			}else if(req.equals("IFS_TS_COMMON_R_JOIN_TSHARE_REQ")){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						SystemClock.sleep(RETRY_SLEEP);
						call_IFS_TS_COMMON_R_JOIN_TSHARE_REQ();
					}
				}).start();

				return true;

			}else if(req.equals("IFS_TS_CSMS_R_CALLFW_REQ")){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						SystemClock.sleep(RETRY_SLEEP);
						call_IFS_TS_CSMS_R_CALLFW_REQ(_hh_mdn, _w_mdn);
					}
				}).start();

				return true;


			}else if(req.equals("IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ")){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						SystemClock.sleep(CALLFW_RETRY_SLEEP);
						// The stored control mode goes back into the change method, whose gate
						// checks it again.
						call_IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ(_hh_mdn, _w_mdn, _hlr_volte, _hlr_volte_p, _hlr_cf_ctrl_mode);
					}
				}).start();

				return true;

			}else if(req.equals("IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ")){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						SystemClock.sleep(CALLFW_RETRY_SLEEP);
						call_IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ(_hh_mdn, _w_mdn, _hlr_volte, _hlr_volte_p, _hlr_cf_ctrl_mode_p);
					}
				}).start();

				return true;

			}else if(req.equals("IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ")){
				new Thread(new Runnable() {

					@Override
					public void run() {
						SystemClock.sleep(RETRY_SLEEP);
						call_IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ(_onenumber_mdn, _onenumber_isCfork);
					}
				}).start();

				return true;

			}else if(req.equals("IFS_TS_CSMS2_R_ONENUMBER_REQ")){
				new Thread(new Runnable() {

					@Override
					public void run() {
						SystemClock.sleep(RETRY_SLEEP);
						call_IFS_TS_CSMS2_R_ONENUMBER_REQ(_onenumber_mdn);
					}
				}).start();

				return true;

			}else if(req.equals("IFS_TS_CSMS2_C_ONENUMBER_ON_REQ")){
				new Thread(new Runnable() {

					@Override
					public void run() {
						SystemClock.sleep(RETRY_SLEEP);
						call_IFS_TS_CSMS2_C_ONENUMBER_ON_REQ(_onenumber_mdn);
					}
				}).start();

				return true;

			}else if(req.equals("IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ")){
				new Thread(new Runnable() {

					@Override
					public void run() {
						SystemClock.sleep(RETRY_SLEEP);
						call_IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ(_onenumber_mdn);
					}
				}).start();

				return true;

			}else if(req.equals("IFS_TS_COMMON_R_AUTH_NO_SESSION_REQ")){
				new Thread(new Runnable() {

					@Override
					public void run() {
						SystemClock.sleep(RETRY_SLEEP);
						call_IFS_TS_COMMON_R_AUTH_NO_SESSION_REQ(_w_mdn, _regnum);
					}
				}).start();

				return true;

			}else if(req.equals("IFS_TS_COMMON_C_TOKEN_REQ")){
				new Thread(new Runnable() {

					@Override
					public void run() {
						SystemClock.sleep(RETRY_SLEEP);
						call_IFS_TS_COMMON_C_TOKEN_REQ(_w_mdn, _w_rkey);
					}
				}).start();

				return true;

			}else if(req.equals("IFS_TS_COMMON_R_SERVICE_REQ")){
				new Thread(new Runnable() {

					@Override
					public void run() {
						SystemClock.sleep(RETRY_SLEEP);
						call_IFS_TS_COMMON_R_SERVICE_REQ(_smdn);
					}
				}).start();

				return true;

			}else if(req.equals("IFS_TS_COMMON_R_SERVICE_V2_REQ")){
				new Thread(new Runnable() {

					@Override
					public void run() {
						SystemClock.sleep(RETRY_SLEEP);
						call_IFS_TS_COMMON_R_SERVICE_V2_REQ(_smdn);
					}
				}).start();

				return true;

			}else if(req.equals("IFS_TS_COMMON_R_SERVICE2_V2_REQ")){
				new Thread(new Runnable() {

					@Override
					public void run() {
						SystemClock.sleep(RETRY_SLEEP);
						call_IFS_TS_COMMON_R_SERVICE2_V2_REQ(_smdn);
					}
				}).start();

				return true;
			}
		}

		return false;
	}

	public TShareRequest getTShareRequest() {
		return request;
	}
	
	/**
	 * Entry point: records the start time, then picks the first step. Version and auth requests
	 * start directly. Other requests need a session ID; without one, the chain starts at the
	 * version check with a random key and reaches the request's own steps only after auth and the
	 * bulletin. With a session, each type goes to its step, and types missing key numbers fall
	 * back to an earlier step that looks them up.
	 */
	void run() {

		// Must come before any send: retry() compares against it, and the initial zero would make
		// every resend look expired.
		runStartTime = System.currentTimeMillis();

		LogUtil.d(TAG, "[DEV][Network][getTShareRequest][run] run() START");

		// These two types start at once, with or without a session ID.
		if(request instanceof IFS_TS_COMMON_R_VERSION_REQ){
			LogUtil.d(TAG, "[DEV][Network][getTShareRequest][run] : IFS_TS_COMMON_R_VERSION_REQ call");
			call_IFS_TS_COMMON_R_VERSION_REQ(((IFS_TS_COMMON_R_VERSION_REQ) request).newRkey);
			
		}else if(request instanceof IFS_TS_COMMON_R_AUTH_REQ){
			LogUtil.d(TAG, "[DEV][Network][getTShareRequest][run] : IFS_TS_COMMON_R_AUTH_REQ call");
			call_IFS_TS_COMMON_R_AUTH_REQ(((IFS_TS_COMMON_R_AUTH_REQ)request).regnum, ((IFS_TS_COMMON_R_AUTH_REQ) request).token, ((IFS_TS_COMMON_R_AUTH_REQ) request).symkey);
			
		}else if(!StringUtil.isEmptyOrNullString(request.getSessionID())){
			
			if(request instanceof IFS_TS_COMMON_R_BULLETIN_REQ){
				LogUtil.d(TAG, "[DEV][Network][getTShareRequest][run] : call_IFS_TS_COMMON_R_BULLETIN_REQ call");
				call_IFS_TS_COMMON_R_BULLETIN_REQ();
			}else if(request instanceof IFS_TS_COMMON_R_SERVICE_REQ){
				LogUtil.d(TAG, "[DEV][Network][getTShareRequest][run] : IFS_TS_COMMON_R_SERVICE_REQ call");
				call_IFS_TS_COMMON_R_SERVICE_REQ(((IFS_TS_COMMON_R_SERVICE_REQ)request).smdn);
			}else if(request instanceof IFS_TS_COMMON_R_SERVICE_V2_REQ){
				LogUtil.d(TAG, "[DEV][Network][getTShareRequest][run] : IFS_TS_COMMON_R_SERVICE_REQ call");
				call_IFS_TS_COMMON_R_SERVICE_V2_REQ(((IFS_TS_COMMON_R_SERVICE_V2_REQ)request).smdn);
			}else if(request instanceof IFS_TS_COMMON_R_SERVICE2_V2_REQ){
				LogUtil.d(TAG, "[DEV][Network][getTShareRequest][run] : IFS_TS_COMMON_R_SERVICE_REQ call");
				call_IFS_TS_COMMON_R_SERVICE2_V2_REQ(((IFS_TS_COMMON_R_SERVICE2_V2_REQ)request).mdn);
			}else if(request instanceof IFS_TS_COMMON_R_JOIN_TSHARE_REQ){
				LogUtil.d(TAG, "[DEV][Network][getTShareRequest][run] : IFS_TS_COMMON_R_JOIN_TSHARE_REQ call");
				call_IFS_TS_COMMON_R_JOIN_TSHARE_REQ();
			}else if(request instanceof IFS_TS_CSMS_R_CALLFW_REQ){
				String smdn = ((IFS_TS_CSMS_R_CALLFW_REQ)request).smdn;
				String cpn = ((IFS_TS_CSMS_R_CALLFW_REQ)request).cpn;

				LogUtil.d(TAG, "[DEV][Network][getTShareRequest][run] : IFS_TS_CSMS_R_CALLFW_REQ --> smdn : "+smdn +", cpn : "+cpn);
				// Both numbers are needed; otherwise the bulletin route leads through the
				// JOIN_TSHARE check, whose response supplies them.
				if(!StringUtil.isEmptyOrNullString(smdn) && !StringUtil.isEmptyOrNullString(cpn)) {
					LogUtil.d(TAG, "[DEV][Network][getTShareRequest][run] : IFS_TS_CSMS_R_CALLFW_REQ --> call_IFS_TS_CSMS_R_CALLFW_REQ call");
					call_IFS_TS_CSMS_R_CALLFW_REQ(smdn, cpn);
				}else {
					LogUtil.d(TAG, "[DEV][Network][getTShareRequest][run] : IFS_TS_CSMS_R_CALLFW_REQ --> call_IFS_TS_COMMON_R_BULLETIN_REQ call");
					call_IFS_TS_COMMON_R_BULLETIN_REQ();
				}

			}else if(request instanceof IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ){
				String smdn = ((IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ)request).smdn;
				String cpn = ((IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ)request).cpn;
				String hlr_volte = ((IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ)request).hlr_volte;
				String hlr_volte_p = ((IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ)request).hlr_volte_p;
				Boolean hlr_cf_ctrl_mode = ((IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ)request).hlr_cf_ctrl_mode;

				if(!StringUtil.isEmptyOrNullString(smdn) && !StringUtil.isEmptyOrNullString(cpn)){
					// With numbers but missing line values or control mode, the forwarding read
					// fetches them and then issues the change.
					if(StringUtil.isEmptyOrNullString(hlr_volte) || StringUtil.isEmptyOrNullString(hlr_volte_p) || hlr_cf_ctrl_mode==null){
						LogUtil.d(TAG, "[DEV][Network][getTShareRequest][run] : IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ --> call_IFS_TS_CSMS_R_CALLFW_REQ call");
						call_IFS_TS_CSMS_R_CALLFW_REQ(smdn, cpn);

					}else{
						LogUtil.d(TAG, "[DEV][Network][getTShareRequest][run] : IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ --> call_IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ call");
						call_IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ(smdn, cpn, hlr_volte, hlr_volte_p, hlr_cf_ctrl_mode);
					}
				}else{
					// Without numbers it starts at the JOIN_TSHARE check directly, skipping the
					// bulletin.
					LogUtil.d(TAG, "[DEV][Network][getTShareRequest][run] : IFS_TS_CSMS_C_CALLFW_HANDHELD_REQ --> call_IFS_TS_COMMON_R_JOIN_TSHARE_REQ call");
					call_IFS_TS_COMMON_R_JOIN_TSHARE_REQ();
				}
			}
			else if(request instanceof IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ){
				String smdn = ((IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ)request).smdn;
				String cpn = ((IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ)request).cpn;
				String hlr_volte = ((IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ)request).hlr_volte;
				String hlr_volte_p = ((IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ)request).hlr_volte_p;
				Boolean hlr_cf_ctrl_mode_p = ((IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ)request).hlr_cf_ctrl_mode_p;

				LogUtil.d(TAG,"[DEV][Network] run() -> IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> req data : "
						+ "hh_mdn=" + ((smdn != null) ? smdn : "null") + ", "
						+ "w_mdn=" + ((cpn != null) ? cpn : "null") + ", "
						+ "hh_mdn=" + ((hlr_volte != null) ? hlr_volte : "null") + ", "
						+ "hlr_volte_p=" + ((hlr_volte_p != null) ? hlr_volte_p : "null") + ", "
						+ "hlr_cf_ctrl_mode_p=" + ((hlr_cf_ctrl_mode_p != null) ? hlr_cf_ctrl_mode_p : "null"));

				// Same checks as the handheld branch, using the wearable control mode.
				if(!StringUtil.isEmptyOrNullString(smdn) && !StringUtil.isEmptyOrNullString(cpn)){
					if(StringUtil.isEmptyOrNullString(hlr_volte) || StringUtil.isEmptyOrNullString(hlr_volte_p) || hlr_cf_ctrl_mode_p==null){
						LogUtil.d(TAG,"[DEV][Network] run() -> IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> NULL check (hlr_volte or hlr_volte_p or hlr_cf_ctrl_mode_p) -> call_IFS_TS_CSMS_R_CALLFW_REQ()");
						call_IFS_TS_CSMS_R_CALLFW_REQ(smdn, cpn);

					}else{
						LogUtil.d(TAG,"[DEV][Network] run() -> IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> check else -> call_IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ()");
						call_IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ(smdn, cpn, hlr_volte, hlr_volte_p, hlr_cf_ctrl_mode_p);
					}
				}else{
					LogUtil.d(TAG,"[DEV][Network] run() -> IFS_TS_CSMS_C_CALLFW_WEARABLE_REQ -> NULL check (hh_mdn or w_mdn) -> call_IFS_TS_COMMON_R_JOIN_TSHARE_REQ()");
					call_IFS_TS_COMMON_R_JOIN_TSHARE_REQ();
				}
			}else if(request instanceof IFS_TS_COMMON_R_JOIN_CFORK_REQ){
				LogUtil.d(TAG,"[DEV][Network] run() -> IFS_TS_COMMON_R_JOIN_CFORK_REQ ->  call_IFS_TS_COMMON_R_JOIN_CFORK_REQ()");
				call_IFS_TS_COMMON_R_JOIN_CFORK_REQ();
			}
			else if(request instanceof IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ){
				LogUtil.d(TAG,"[DEV][Network] run() -> IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ ->  call_IFS_TS_COMMON_R_JOIN_CFORK_REQ()");
				call_IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ();
			}
			else if(request instanceof IFS_TS_CF_R_CFORK_REQ){
				String smdn = ((IFS_TS_CF_R_CFORK_REQ)request).smdn;
				String dmdn = ((IFS_TS_CF_R_CFORK_REQ)request).dmdn;

				// Without both numbers, the bulletin route leads through the call-fork join check,
				// which supplies them before the read.
				if(!StringUtil.isEmptyOrNullString(smdn) && !StringUtil.isEmptyOrNullString(dmdn)){
					LogUtil.d(TAG, "[DEV][Network][getTShareRequest][run] : IFS_TS_CF_R_CFORK_REQ --> call_IFS_TS_CF_R_CFORK_REQ call");
					call_IFS_TS_CF_R_CFORK_REQ(smdn, dmdn);

				}else{
					LogUtil.d(TAG, "[DEV][Network][getTShareRequest][run] : IFS_TS_CF_R_CFORK_REQ --> call_IFS_TS_COMMON_R_BULLETIN_REQ call");
					call_IFS_TS_COMMON_R_BULLETIN_REQ();
				}
			}

			else if(request instanceof IFS_TS_CF_R_CFORK_V2_REQ){
				String smdn = ((IFS_TS_CF_R_CFORK_V2_REQ)request).smdn;

				// Without smdn, the bulletin route leads through the V2 join check, which supplies
				// the handheld number.
				if(StringUtil.isEmptyOrNullString(smdn)){
					LogUtil.d(TAG, "[DEV][Network][getTShareRequest][run] : IFS_TS_CF_R_CFORK_V2_REQ --> call_IFS_TS_COMMON_R_BULLETIN_REQ call");
					call_IFS_TS_COMMON_R_BULLETIN_REQ();

				}else{
					LogUtil.d(TAG, "[DEV][Network][getTShareRequest][run] : IFS_TS_CF_R_CFORK_V2_REQ --> call_IFS_TS_CF_R_CFORK_V2_REQ call");
					call_IFS_TS_CF_R_CFORK_V2_REQ(smdn);
				}
			}

			else if(request instanceof IFS_TS_CF_U_CFORK_REQ){
				String HH_mdn = ((IFS_TS_CF_U_CFORK_REQ)request).HH_mdn;
				String W_mdn = ((IFS_TS_CF_U_CFORK_REQ)request).W_mdn;
				Boolean active = ((IFS_TS_CF_U_CFORK_REQ)request).active;

				// Without both numbers, the join check is called directly, skipping the bulletin;
				// its success reads the state and then sends the update.
				if(!StringUtil.isEmptyOrNullString(HH_mdn) && !StringUtil.isEmptyOrNullString(W_mdn)){
					LogUtil.d(TAG, "[DEV][Network][getTShareRequest][run] : IFS_TS_CF_U_CFORK_REQ --> call_IFS_TS_COMMON_U_CFORK_REQ call");
					call_IFS_TS_COMMON_U_CFORK_REQ(HH_mdn, W_mdn, active);

				}else{
					LogUtil.d(TAG, "[DEV][Network][getTShareRequest][run] : IFS_TS_CF_U_CFORK_REQ --> call_IFS_TS_COMMON_R_JOIN_CFORK_REQ call");
					call_IFS_TS_COMMON_R_JOIN_CFORK_REQ();
				}

			}else if(request instanceof IFS_TS_CF_U_CFORK_V2_REQ){
				LogUtil.d(TAG, "[DEV][Network][run] IFS_TS_CF_U_CFORK_V2_REQ call");

				String HH_mdn = ((IFS_TS_CF_U_CFORK_V2_REQ)request).HH_mdn;
				String W_mdn = ((IFS_TS_CF_U_CFORK_V2_REQ)request).W_mdn;
				String callfork = ((IFS_TS_CF_U_CFORK_V2_REQ)request).callfork;
				String ssvcmgmtnum = ((IFS_TS_CF_U_CFORK_V2_REQ)request).ssvcmgmtnum;
				String dsvcmgmtnum = ((IFS_TS_CF_U_CFORK_V2_REQ)request).dsvcmgmtnum;
				String groupid = ((IFS_TS_CF_U_CFORK_V2_REQ)request).groupid;
				Boolean isAuto = ((IFS_TS_CF_U_CFORK_V2_REQ)request).isAuto;

				LogUtil.d(TAG,"[DEV][Network] run() -> IFS_TS_CF_U_CFORK_V2_REQ -> req data : "
						+ " hh_mdn=" + ((HH_mdn != null) ? HH_mdn : "null")
						+ ", w_mdn=" + ((W_mdn != null) ? W_mdn : "null")
						+ ", callfork=" + ((callfork != null) ? callfork : "null")
						+ ", ssvcmgmtnum=" + ((ssvcmgmtnum != null) ? ssvcmgmtnum : "null")
						+ ", dsvcmgmtnum=" + ((dsvcmgmtnum != null) ? dsvcmgmtnum : "null")
						+ ", groupid=" + ((groupid != null) ? groupid : "null")
						+ ", isAuto="+ isAuto);

				if(!StringUtil.isEmptyOrNullString(HH_mdn) && !StringUtil.isEmptyOrNullString(W_mdn)){
					// Only null counts as missing here, so empty strings go straight to the
					// update, unlike the number checks, which use isEmptyOrNullString. A missing
					// value sends a V2 read first, which then runs the uncounted update.
					if(ssvcmgmtnum==null || dsvcmgmtnum==null || groupid == null){
						LogUtil.d(TAG,"[DEV][Network] run() -> IFS_TS_CF_U_CFORK_V2_REQ -> NULL check (hlr_volte or hlr_volte_p or hlr_cf_ctrl_mode_p) -> call_IFS_TS_CF_R_CFORK_V2_REQ()");
						call_IFS_TS_CF_R_CFORK_V2_REQ(HH_mdn);

					}else{
						LogUtil.d(TAG,"[DEV][Network] run() -> IFS_TS_CF_U_CFORK_V2_REQ -> check else -> call_IFS_TS_CF_U_CFORK_V2_REQ()");
						call_IFS_TS_CF_U_CFORK_V2_REQ(HH_mdn, W_mdn, callfork, ssvcmgmtnum, dsvcmgmtnum, groupid, isAuto);
					}
				}else{
					LogUtil.d(TAG,"[DEV][Network] run() -> IFS_TS_CF_U_CFORK_V2_REQ -> NULL check (hh_mdn or w_mdn) -> call_IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ()");
					// Without numbers it starts at the V2 join check, skipping the bulletin.
					call_IFS_TS_COMMON_R_JOIN_CFORK_V2_REQ();
				}
			}

			else if(request instanceof IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ){
				// A join-number request skips the bulletin and is answered directly by that check.
				call_IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ(((IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ) request).onenumber_mdn, (((IFS_TS_COMMON_R_JOIN_ONENUMBER_REQ)request).isCfork));

			}else if(request instanceof IFS_TS_CSMS2_R_ONENUMBER_REQ){
				// The one-number read always goes through the bulletin route, which leads to the
				// join-number check first.
				call_IFS_TS_COMMON_R_BULLETIN_REQ();

			}else if(request instanceof IFS_TS_CSMS2_C_ONENUMBER_ON_REQ){
				// On and off are sent directly, with no join-number check.
				call_IFS_TS_CSMS2_C_ONENUMBER_ON_REQ(((IFS_TS_CSMS2_C_ONENUMBER_ON_REQ) request).onenumber_mdn);

			}else if(request instanceof IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ){
				call_IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ(((IFS_TS_CSMS2_C_ONENUMBER_OFF_REQ) request).onenumber_mdn);

			}else if(request instanceof IFS_TS_COMMON_C_TOKEN_REQ){
				//서비스 가입이력 체크
				if(!StringUtil.isEmptyOrNullString(_regnum) && !StringUtil.isEmptyOrNullString(_symkey)){
					// Used only when _regnum and _symkey are already set; only this class's auth
					// calls write them, so on a first run() the version branch below is taken.
					call_IFS_TS_COMMON_R_AUTH_NO_SESSION_REQ(((IFS_TS_COMMON_C_TOKEN_REQ)request).w_mdn, _regnum);
				}else{
					call_IFS_TS_COMMON_R_VERSION_REQ(Util.createStringRandomKey());
				}
			}else {

				LogUtil.d(TAG, "[DEV][Network][getTShareRequest][run] run() END");

				((ResultErrorDetailListner)_errListener).invalidRequest();
			}
			
		}else{
			LogUtil.d(TAG, "[DEV][Network][getTShareRequest][run] : call_IFS_TS_COMMON_R_VERSION_REQ call");
			// No session: a random key and the full chain from the version check.
			call_IFS_TS_COMMON_R_VERSION_REQ(Util.createStringRandomKey());
		}
	}
}
