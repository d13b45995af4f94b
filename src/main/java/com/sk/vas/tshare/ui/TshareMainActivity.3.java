package com.sk.vas.tshare.ui;

import static com.sk.vas.tshare.util.LogUtil.d;

import com.galtanor.android.skeleton.net.ResultListner;
import com.galtanor.android.skeleton.os.GaltanorHandlerConnection;
import com.galtanor.android.skeleton.util.StringUtil;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.ServiceActivity;
import com.sk.vas.tshare.TshareBaseActivity;
import com.sk.vas.tshare.common.TshareJoinStatus;
import com.sk.vas.tshare.common.net.IFS_TS_CF_U_CFORK_V2_REQ;
import com.sk.vas.tshare.common.net.IFS_TS_CF_U_CFORK_V2_RES;
import com.sk.vas.tshare.common.net.lettering.IFS_TS_CNAP_OP_R_LETTERING_REQ;
import com.sk.vas.tshare.common.net.lettering.IFS_TS_CNAP_OP_R_LETTERING_RES;
import com.sk.vas.tshare.net.Network;
import com.sk.vas.tshare.net.NetworkExcuter;
import com.sk.vas.tshare.store.UserInfoStore;

public class TshareMainActivity extends TshareBaseActivity implements GaltanorHandlerConnection {
    private String groupid;
	String W_mdn;
	private String HH_mdn;
	private String dsvcmgmtnum;
	private String ssvcmgmtnum;
	private boolean isCallConfigReload = false;
	private TshareJoinStatus letteringStat = TshareJoinStatus.UNKNOWN;

    /** Requests switching between simultaneous (call fork) and normal incoming-call mode. */
    private void requestCforkV2(final boolean reqCallfork) {
        // Nothing is sent and no busy state is set when settings are disabled.
        if(!isSettingEnabled()){
            return;
        }
        d(TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ " + (reqCallfork ? "동시" : "일반") + " 착신모드 전환요청");

        // The busy flag is set before the request goes out; every failure path (onFail,
        // onCforkTerminationProcessing, onWithinToggleInterval) clears it, while onSuccess leaves
        // that to setCallFwStatus.
        setCforkBusy(true);
        startSettingWait();
        // Service numbers and group id are filled from UserInfoStore only when still empty or
        // null, so values already held by the activity win over stored ones.
        if (StringUtil.isEmptyOrNullString(ssvcmgmtnum)){
            ssvcmgmtnum = UserInfoStore.getSvcMgmtNumHH(getApplicationContext());
        }
        if (StringUtil.isEmptyOrNullString(dsvcmgmtnum)){
            dsvcmgmtnum = UserInfoStore.getSvcMgmtNumW(getApplicationContext());
        }
        if (StringUtil.isEmptyOrNullString(groupid)){
            groupid = UserInfoStore.getGroupId(getApplicationContext());
        }
        // The listener runs with the HH and W numbers, the mode flag "1" for simultaneous or "0"
        // for normal, the two service numbers and the group id, in that order, ending with false.
        IFS_TS_CF_U_CFORK_V2_REQ ifs = new IFS_TS_CF_U_CFORK_V2_REQ(getApplicationContext(), new ResultListner<IFS_TS_CF_U_CFORK_V2_RES>() {
            @Override
            public void onSuccess(final IFS_TS_CF_U_CFORK_V2_RES result) {
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ " + (reqCallfork ? "동시" : "일반") + " 착신모드 전환 성공");
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> onSuccess() #1 -> result: " + (result.result != null ? result.result : "null"));
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> onSuccess() #2 -> resulttext: " + (result.resulttext != null ? result.resulttext : "null"));
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> onSuccess() #3 -> mdn: " + (result.mdn != null ? result.mdn : "null"));
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> onSuccess() #4 -> w_mdn: " + (result.w_mdn != null ? result.w_mdn : "null"));
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> onSuccess() #5 -> confirm: " + (result.confirm != null ? result.confirm : "null"));
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> onSuccess() #6 -> header: " + (result.header != null ? result.header : "null"));
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> onSuccess() #7 -> jObject: " + (result.jObject != null ? (Object) result.jObject : "null"));

                // Marks that call configuration must be reloaded after a mode change has been
                // accepted.
                isCallConfigReload = true;
                // The target status follows the requested mode: JOIN_CFORK_ON for simultaneous,
                // JOIN_TSHARE_ON for normal.
                if (reqCallfork) {
                    setCallFwStatus(TshareJoinStatus.JOIN_CFORK_ON, true, reqCallfork);
                } else {
                    setCallFwStatus(TshareJoinStatus.JOIN_TSHARE_ON, true, reqCallfork);
                }

            }

            @Override
            public void onFail(IFS_TS_CF_U_CFORK_V2_RES result) {
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ " + (reqCallfork ? "동시" : "일반") + " 착신모드 전환 실패");
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> onFail() #1 -> result: " + (result.result != null ? result.result : "null"));
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> onFail() #2 -> resulttext: " + (result.resulttext != null ? result.resulttext : "null"));
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> onFail() #3 -> mdn: " + (result.mdn != null ? result.mdn : "null"));
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> onFail() #4 -> w_mdn: " + (result.w_mdn != null ? result.w_mdn : "null"));
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> onFail() #5 -> confirm: " + (result.confirm != null ? result.confirm : "null"));
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> onFail() #6 -> header: " + (result.header != null ? result.header : "null"));
                d(TshareMainActivity.this.TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> onFail() #7 -> jObject: " + (result.jObject != null ? (Object) result.jObject : "null"));

                // The default network-problem text is used when the server sends no result text; a
                // non-empty resulttext always replaces it.
                String message = getString(R.string.alert_net_problem);
                if (result != null) {
                    if (!StringUtil.isEmptyOrNullString(result.resulttext)) {
                        message = result.resulttext;
                    }
                }
                setCforkBusy(false);
                showDialogTermination(message);
            }
        }, new ServiceActivity.ErrorListner() {
            @Override
            public void onCforkTerminationProcessing(String message) {
                d(TAG, "[XYZ][ActivityTshareMain] IFS_TS_CF_U_CFORK_V2_REQ -> onCforkTerminationProcessing() message : " + message);
                setCforkBusy(false);

                // An empty or null message falls back to the generic network-problem text so the
                // dialog never shows blank.
                if (!StringUtil.isEmptyOrNullString(message)) {
                    showDialogTermination(message);
                } else {
                    showDialogTermination(getString(R.string.alert_net_problem));
                }
            }

            @Override
            public void onWithinToggleInterval(String message) {
                d(TAG, "[XYZ][ActivityTshareMain] request_IFS_TS_CF_U_CFORK_V2_REQ -> ErrorListner -> message: " + message);
                // Within the toggle interval only a toast is shown and the activity stays usable,
                // unlike the termination paths that open a dialog.
                setCforkBusy(false);
                Util.toastLong(getApplicationContext(), message);
            }
        }, this.HH_mdn, this.W_mdn, reqCallfork ? "1" : "0", this.ssvcmgmtnum, this.dsvcmgmtnum, this.groupid, false);
        // The request is queued on NetworkExcuter rather than sent directly.
        NetworkExcuter.put(new Network(getApplicationContext(), ifs));
    }
	/**
	 * Queries the lettering subscription for the given name, stores the result in the activity
	 * intent and then reapplies the call-forward state on every outcome.
	 */
	private void requestLettering(String plantlettlingname) {
        new IFS_TS_CNAP_OP_R_LETTERING_REQ(getApplicationContext(), new ResultListner<IFS_TS_CNAP_OP_R_LETTERING_RES>() {

            @Override
            public void onSuccess(final IFS_TS_CNAP_OP_R_LETTERING_RES result) {
                // A successful lookup always means subscribed, and the server's default content
                // name and code travel in the intent.
                letteringStat = TshareJoinStatus.JOIN_TSHARE;
                setIntent(createLetteringIntent(getApplicationContext(), letteringStat, result.defaultcontentname, result.defaultcontentcode));
                applyCallFwState();
            }

            @Override
            public void onFail(final IFS_TS_CNAP_OP_R_LETTERING_RES result) {
                // "1000" means no lettering subscription; anything else invalidates the cached result
                if (result.is("1000")) {
                    letteringStat = TshareJoinStatus.NOT_JOIN;
                } else {
                    IFS_TS_CNAP_OP_R_LETTERING_REQ.notifyDirty();
                }

                // Failures carry an empty content name and code -1 so the intent has no default
                // content.
                setIntent(createLetteringIntent(getApplicationContext(), letteringStat, "", Integer.valueOf(-1)));
                applyCallFwState();
            }
        }, new ServiceActivity.ErrorListner() {
            @Override
            public void onServerError() {
                applyCallFwState();
            }
        }, plantlettlingname).send();
    }
}
