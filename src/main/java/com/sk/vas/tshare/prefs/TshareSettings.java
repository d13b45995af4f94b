/*
 * Keeps this app's persisted settings as a set of static getters and setters, each value sitting
 * in its own private SharedPreferences file whose file name and key are the same string. Most
 * setters write synchronously with commit(), and every getter supplies a fixed default when the
 * key is absent. Values handled by SecurePref (the service numbers, the group id, the auth fields)
 * are passed straight through to it. clearAuthInfos, logout and clear bundle several resets into
 * fixed sequences, and logout and clear also clear the TSDBM database. The only shared in-memory
 * state is the static log tag and the mutable static notice flag, both visible to every caller in
 * the process.
 */
package com.sk.vas.tshare.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galtanor.android.skeleton.util.AESCrypto;
import com.galtanor.android.skeleton.util.LogTag;
import com.sk.vas.tshare.common.TshareJoinStatus;
import com.sk.vas.tshare.db.TSDBM;
import com.sk.vas.tshare.util.LogUtil;

public class TshareSettings {

	/**
	 * One static log tag shared by every logging call in this class; the thread captured is
	 * whichever thread first loads the class.
	 */
	private static LogTag TAG = new LogTag("com.sk.vas.tshare.c.RI", "RI", Thread.currentThread());

	// T share API V2 사용 여부
	public static final boolean IS_API_V2 = true;

	// CFork의 ONE번호 기능 지원 여부
	public static final boolean IS_CFORK_ONENUMBER_SUPPORT = true;

	// 워치 CFork 버전업 안내 관련 설정값
	public static boolean isCforkNotSupportVersionNotice = true;

	// 모번호 고객관리번호 저장
	public static void setSvcMgmtNumHH(Context context, String svcMgmtNumHH){
		// The dashed lines set this write apart in the debug log; the value itself is stored only
		// by SecurePref, not in a preferences file here.
		LogUtil.d(TAG, "[KSH][RI] ----------------------------------------------------------------------");
		LogUtil.d(TAG, "[KSH][RI] setSvcMgmtNumHH() 모번호 고객관리번호 저장 : " + svcMgmtNumHH);
		LogUtil.d(TAG, "[KSH][RI] ----------------------------------------------------------------------");
		SecurePref.setSvcMgmtNumHH(context, svcMgmtNumHH);
	}

	// 자번호 고객관리번호 저장
	public static void setSvcMgmtNumW(Context context, String svcMgmtNumW){
		LogUtil.d(TAG, "[KSH][RI] ----------------------------------------------------------------------");
		LogUtil.d(TAG, "[KSH][RI] setSvcMgmtNumW() 자번호 고객관리번호 저장 : " + svcMgmtNumW);
		LogUtil.d(TAG, "[KSH][RI] ----------------------------------------------------------------------");
		SecurePref.setSvcMgmtNumW(context, svcMgmtNumW);
	}

	// 모번호 고객관리번호 조회
	public static String getSvcMgmtNumHH(Context context){
		// Passes straight through, so the result and its default come entirely from SecurePref.
		return SecurePref.getSvcMgmtNumHH(context);
	}

	// 자번호 고객관리번호 조회
	public static String getSvcMgmtNumW(Context context){
		return SecurePref.getSvcMgmtNumW(context);
	}

	// ReportPhoneNumber 저장
	public static void setReportPhoneNumber(Context context, String reportPhoneNumber) {
		// Each setting gets its own preferences file named after its key, so the file name and the
		// key must both match the ones the reader uses.
		Editor editor = context.getSharedPreferences("ReportPhoneNumber", Activity.MODE_PRIVATE).edit();
		editor.putString("ReportPhoneNumber", reportPhoneNumber);
		editor.commit();
	}

	// 계약정보 시간 저장
	public static void setContractTime(Context context, long ContractTime) {
		// commit() writes to disk before returning, so a read made right after this call sees the
		// new value.
		Editor editor = context.getSharedPreferences("ContractTime", Activity.MODE_PRIVATE).edit();
		editor.putLong("ContractTime", ContractTime);
		editor.commit();
	}

	// 광고 계약정보 시간 저장
	public static void setAdContractTime(Context context, long AdContractTime) {
		Editor editor = context.getSharedPreferences("AdContractTime", Activity.MODE_PRIVATE).edit();
		editor.putLong("AdContractTime", AdContractTime);
		editor.commit();
	}

	// 광고 계약동의 팝업 노출 여부 저장
	public static void setAgreedAdContractDisplay(Context context, boolean AgreedAdContractDisplay) {
		Editor editor = context.getSharedPreferences("AgreedAdContractDisplay", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("AgreedAdContractDisplay", AgreedAdContractDisplay);
		editor.commit();
	}

	// 계약정보 시간 조회
	public static long getContractTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("ContractTime", Activity.MODE_PRIVATE);
		// 0 is returned both when no time was ever stored and after clear() resets it, so callers
		// cannot tell those two cases apart.
		long data = prefs.getLong("ContractTime", 0);
		return data;
	}

	// 광고 계약정보 시간 조회
	public static long getAdContractTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("AdContractTime", Activity.MODE_PRIVATE);
		long data = prefs.getLong("AdContractTime", 0);
		return data;
	}
	// 광고 계약동의 팝업 노출 여부 조회
	public static boolean getAgreedAdContractDisplay(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("AgreedAdContractDisplay", Activity.MODE_PRIVATE);
		// Returns false until setAgreedAdContractDisplay has written a value.
		return prefs.getBoolean("AgreedAdContractDisplay", false);
	}

	public static void setOnPeerConnectedTime(Context context, long value) {
        // Uses the same one-key-per-file pattern as the other timestamps; a read before any write
        // yields 0.
        Editor editor = context.getSharedPreferences("OnPeerConnectedTime",Activity.MODE_PRIVATE).edit();
        editor.putLong("OnPeerConnectedTime",value);
        editor.commit();
    }

    public static long getOnPeerConnectedTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("OnPeerConnectedTime", Activity.MODE_PRIVATE);
        return prefs.getLong("OnPeerConnectedTime", 0);
    }

	public static void setRqsPeerConnectedTime(Context context, long value) {
		// Stored separately from OnPeerConnectedTime, so the two times never overwrite each other.
		Editor editor = context.getSharedPreferences("RqsPeerConnectedTime",Activity.MODE_PRIVATE).edit();
		editor.putLong("RqsPeerConnectedTime",value);
		editor.commit();
	}

	public static long getRqsPeerConnectedTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("RqsPeerConnectedTime", Activity.MODE_PRIVATE);
		return prefs.getLong("RqsPeerConnectedTime", 0);
	}

	// 폰 부팅 시간 저장
	public static void setPhoneBootingTime(Context context, long value) {
		// Whatever long the caller passes is stored as given; no clock is read here.
		Editor editor = context.getSharedPreferences("PhoneBootingTime",Activity.MODE_PRIVATE).edit();
		editor.putLong("PhoneBootingTime", value);
		editor.commit();
	}
	
	public static long getPhoneBootingTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("PhoneBootingTime", Activity.MODE_PRIVATE);
		return prefs.getLong("PhoneBootingTime", 0);
	}
	
	public static void setIsProviderServiceRun(Context context, boolean isProviderServiceRun) {
		// Any exception from getting or writing the preferences is caught and printed, so a failed
		// write leaves the old value in place without the caller knowing.
		try {
			Editor editor = context.getSharedPreferences("IsProviderServiceRun",Activity.MODE_PRIVATE).edit();
			editor.putBoolean("IsProviderServiceRun", isProviderServiceRun);
			editor.commit();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isProviderServiceRun(Context context) {
		// Starts as false so that a failure inside the try block reports the provider service as
		// not running.
		boolean isProviderServiceRun = false;
		try {
			SharedPreferences prefs = context.getSharedPreferences("IsProviderServiceRun", Activity.MODE_PRIVATE);
			isProviderServiceRun = prefs.getBoolean("IsProviderServiceRun", false);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return isProviderServiceRun;
	}

	
	public static void clearAuthInfos(Context context) {
		// Removes the four SecurePref auth fields first, then resets the local flags: the stored
		// password is cleared, AutoPasswd goes back to its default of true, auto-login is switched
		// off, TizenInitialAuth is set to true and the join status becomes UNKNOWN.
		SecurePref.clearSymKey(context);
		SecurePref.clearToken(context);
		SecurePref.clearPhoneNumber(context);
		SecurePref.clearRegnum(context);

		// 인증 삭제 시 패스워드도 같이 삭제
		clearPasswd(context);

		// 스킵여부 초기화
		setAutoPasswd(context, true);

		// AutoLogin is set to false explicitly, so it reads as false after the reset whatever it
		// was before.
		setAutoLogin(context, false);
		setTizenInitialAuth(context, true);
		setTshareJoinStatus(context, TshareJoinStatus.UNKNOWN);
    }

	// gear_Login 상태값 set
	public static void setGearLoginState(Context context, boolean value) {
		Editor editor = context.getSharedPreferences("gearLoginState",Activity.MODE_PRIVATE).edit();
		editor.putBoolean("gearLoginState", value);
		editor.commit();
	}
	// gear_Login 상태값 get
	public static boolean getGearLoginState(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("gearLoginState", Activity.MODE_PRIVATE);
		return prefs.getBoolean("gearLoginState", false);
	}
	
	/**
	 * When isWebTokenRemove is false, the SecurePref auth fields, the password and both auto flags
	 * are kept; only TizenInitialAuth, the join status and the database are reset.
	 */
	public static void logout(Context context, boolean isWebTokenRemove) {

		// Same steps as the first part of clearAuthInfos, done only when the caller asks for the
		// token to be removed.
		if(isWebTokenRemove) {
			SecurePref.clearSymKey(context);
			SecurePref.clearToken(context);
			SecurePref.clearPhoneNumber(context);
			SecurePref.clearRegnum(context);

			// 인증 삭제 시 패스워드도 같이 삭제
			clearPasswd(context);
			// 스킵여부 초기화
			setAutoPasswd(context, true);

			setAutoLogin(context, false);
		}

		// Tizen Initial Auth를 TRUE로 다시 설정
		setTizenInitialAuth(context, true);
		setTshareJoinStatus(context, TshareJoinStatus.UNKNOWN);

		// Runs on both branches, so the database is cleared even when the auth data is kept.
		TSDBM.clear(context);
	}
	
	/**
	 * Does a full reset: everything clearAuthInfos resets, plus the contract time and the T share
	 * check time set back to 0, and then the database is cleared.
	 */
	public static void clear(Context context) {
		//인증 삭제
		clearAuthInfos(context);
		//시간 필드 초기화
		setContractTime(context, 0);
		// Only the T share check time is reset here; the CFork check and toggle times, the T share
		// toggle time and the other stored values stay as they were.
		setCheckTimeTshare(context, 0);
		//DB삭제
		TSDBM.clear(context);
	}
	
	public static String getTizenSyncPopupShowDate(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("TizenSyncPopupShowDate",
				Activity.MODE_PRIVATE);
		// Returns null when no date was ever stored; the value is whatever string
		// setTizenSyncPopupShowDate was given, with no date parsing here.
		return prefs.getString("TizenSyncPopupShowDate", null);
	}
	
	public static boolean getAutoLogin(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("AutoLogin", Activity.MODE_PRIVATE);
		return prefs.getBoolean("AutoLogin", false);
	}

	public static boolean getAutoPasswd(Context context){
		SharedPreferences prefs = context.getSharedPreferences("AutoPasswd", Activity.MODE_PRIVATE);
		// Unlike most flags here, this one defaults to true, which matches the value
		// clearAuthInfos and logout write back.
		return prefs.getBoolean("AutoPasswd", true);
	}

	public static boolean getIsTizen(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("IsTizen", Activity.MODE_PRIVATE);
		return prefs.getBoolean("IsTizen", false);
	}

	public static boolean getCforkAvailability(Context context) {
		// The file and key are named "cancallfork" and must match setCforkAvailability exactly, so
		// a change in one place alone would make reads return false.
		SharedPreferences prefs = context.getSharedPreferences("cancallfork", Activity.MODE_PRIVATE);
		return prefs.getBoolean("cancallfork", false);
	}

	public static long getCheckTimeCFork(Context context) {
		// Key case matters: "checkTimeCFork" and "toggleTimeCFork" are written with a lowercase
		// first letter, while the T share keys start with a capital.
		SharedPreferences prefs = context.getSharedPreferences("checkTimeCFork", Activity.MODE_PRIVATE);
		return prefs.getLong("checkTimeCFork", 0);
	}

	public static long getToggleTimeCfork(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("toggleTimeCFork", Activity.MODE_PRIVATE);
		return prefs.getLong("toggleTimeCFork", 0);
	}

	public static long getCheckTimeTshare(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CheckTimeTshare", Activity.MODE_PRIVATE);
		return prefs.getLong("CheckTimeTshare", 0);
	}

	public static long getToggleTimeTshare(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("ToggleTimeTshare",
				Activity.MODE_PRIVATE);
		return prefs.getLong("ToggleTimeTshare", 0);
	}

	/**
	 * The caller picks the default, so a missing SyncType comes back as defaultValue, which may be
	 * null.
	 */
	public static String getSyncType(Context context, String defaultValue){
		SharedPreferences prefs = context.getSharedPreferences("SyncType", Activity.MODE_PRIVATE);
		return prefs.getString("SyncType", defaultValue);
	}

	public static String getGroupId(Context context) {
		return SecurePref.getGroupId(context);
	}

	public static boolean getIsCfork(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("isCfork", Activity.MODE_PRIVATE);
		return prefs.getBoolean("isCfork", false);
	}

	// 동시착신 기능 지원 워치 버전 여부 조회
	public static boolean getIsWatchCforkSupportVersion(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("IsWatchCforkSupportVersion", Activity.MODE_PRIVATE);
		// The value is stored as a string rather than a boolean, and "none" is used as the default
		// so that a value never written can be told apart in the log.
		String mResult = prefs.getString("IsWatchCforkSupportVersion", "none");
		LogUtil.d(TAG, "[KSH][RI] getIsWatchCforkSupportVersion() 워치 동시착신 지원 버전여부 : " + mResult);
		// Only the exact string "true" gives true; for example, a value never set reads as "none"
		// and returns false, and a stored "false" also returns false.
		return (mResult.equals("true") ? true : false);
	}

	// 동시착신 기능 지원 워치 버전 여부 저장
	public static void setIsWatchCforkSupportVersion(Context context, boolean IsWatchCforkSupportVersion) {
		LogUtil.d(TAG, "[KSH][RI] ----------------------------------------------------------------------");
		LogUtil.d(TAG, "[KSH][RI] setIsWatchCforkSupportVersion() 워치 동시착신 지원 버전 저장 : " + IsWatchCforkSupportVersion);
		LogUtil.d(TAG, "[KSH][RI] ----------------------------------------------------------------------");
		Editor editor = context.getSharedPreferences("IsWatchCforkSupportVersion", Activity.MODE_PRIVATE).edit();
		// The boolean is written as the text "true" or "false" so that the getter's string
		// comparison can read it back.
		editor.putString("IsWatchCforkSupportVersion", IsWatchCforkSupportVersion ? "true" : "false");
		editor.commit();
	}

	public static boolean getIsWos(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("IsWos", Activity.MODE_PRIVATE);
		return prefs.getBoolean("IsWos", false);
	}

	public static void clearPasswd(Context context) {
		Editor editor = context.getSharedPreferences("Passwd", Activity.MODE_PRIVATE).edit();
		// Putting null for a key in SharedPreferences removes that key, so checkPasswd returns
		// false and getPasswd returns null afterwards.
		editor.putString("Passwd", null);
		editor.commit();
	}

	public static boolean checkPasswd(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("Passwd", Activity.MODE_PRIVATE);
		// Reports only whether some password string is present; it does not decrypt the value or
		// check it.
		return prefs.getString("Passwd", null) == null ? false : true;
	}

	public static String getPasswd(Context context, String tKey) {
		SharedPreferences prefs = context.getSharedPreferences("Passwd", Activity.MODE_PRIVATE);
		String passwd = prefs.getString("Passwd", null);
		// The AES call happens only when a value is stored; with no stored password the method
		// returns null without touching tKey.
		if (passwd != null)
			return AESCrypto.decAES(passwd, tKey);
		return null;
	}

	public static void setPasswd(Context context, String passwd, String tKey) {
		// The password is encrypted with a key made by AESCrypto.generalKeyCreate from tKey before
		// it is stored, so the file holds only the result of encAES.
		String encPasswd = AESCrypto.encAES(passwd, AESCrypto.generalKeyCreate(tKey));
		Editor editor = context.getSharedPreferences("Passwd", Activity.MODE_PRIVATE).edit();
		editor.putString("Passwd", encPasswd);
		editor.commit();
	}

	/**
	 * Marked synchronized, so two threads calling this method cannot mix their four writes; other
	 * methods that touch the same SecurePref fields are not synchronized and can still run
	 * alongside it.
	 */
	public static synchronized void setAuthInfos(Context context, String regnum, String token, String symKey, String szPhnNum) {
        // The fields are written in the order regnum, phone number, token, symmetric key; the
        // logging that follows reads them back after all four writes.
        SecurePref.setRegnum(context, regnum);	
        SecurePref.setPhoneNumber(context, szPhnNum);
        SecurePref.setToken(context, token);
        SecurePref.setSymKey(context, symKey);

	    LogUtil.d(TAG, "[ksh] setAuthInfos regnum : " + regnum);
        // The token and the symmetric key are logged only as "null" or "***", so their values
        // never reach the log, while regnum and the phone number are logged in full.
        LogUtil.d(TAG, "[ksh] setAuthInfos token : " + (token == null ? "null" : "***"));
        LogUtil.d(TAG, "[ksh] setAuthInfos symkey : " + (symKey == null ? "null" : "***"));
        LogUtil.d(TAG, "[ksh] setAuthInfos mdn : " + szPhnNum);

        // Reads each value back from SecurePref to log what was actually stored, which can differ
        // from the arguments if the store changed them.
        LogUtil.d(TAG, "[ksh] setAuthInfos getRegnum : " + SecurePref.getRegnum(context));	
        LogUtil.d(TAG, "[ksh] setAuthInfos getPhoneNumber : " + SecurePref.getPhoneNumber(context));		
        LogUtil.d(TAG, "[ksh] setAuthInfos getToken : " + (SecurePref.getToken(context) == null ? "null" : "***"));		
        LogUtil.d(TAG, "[ksh] setAuthInfos getSymKey : " + (SecurePref.getSymKey(context) == null ? "null" : "***"));		

	}

	public static void setAutoLogin(Context context, boolean AutoLogin) {
		Editor editor = context.getSharedPreferences("AutoLogin", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("AutoLogin", AutoLogin);
		editor.commit();
	}

	public static void setAutoPasswd(Context context, boolean AutoPasswd){
		Editor editor = context.getSharedPreferences("AutoPasswd", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("AutoPasswd", AutoPasswd);
		editor.commit();
	}

	public static long getCallfwExeTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("callfwExeTime", Activity.MODE_PRIVATE);
		return prefs.getLong("callfwExeTime", 0);
	}

	/**
	 * The parameter is named toggleTimeCFork, but the value is stored under the callfwExeTime key,
	 * separate from the key that setToggleTimeCfork writes.
	 */
	public static void setCallfwExeTime(Context context,long toggleTimeCFork) {
		LogUtil.d(TAG, "[KSH][RI] ----------------------------------------------------------------------");
		LogUtil.d(TAG, "[KSH][RI] setCallfwExeTime() 착시 및 모드변경 시간 : " + toggleTimeCFork);
		LogUtil.d(TAG, "[KSH][RI] ----------------------------------------------------------------------");
		Editor editor = context.getSharedPreferences("callfwExeTime", Activity.MODE_PRIVATE).edit();
		editor.putLong("callfwExeTime", toggleTimeCFork);
		editor.commit();
	}

	public static void setCforkAvailability(Context context, boolean cAvailability) {
		LogUtil.d(TAG, "[KSH][RI] ----------------------------------------------------------------------");
		LogUtil.d(TAG, "[KSH][RI] setCforkAvailability() 동시착신 가능 사용가능 여부저장 : " + cAvailability);
		LogUtil.d(TAG, "[KSH][RI] ----------------------------------------------------------------------");
		// Writes the "cancallfork" key that getCforkAvailability reads; this is a different key
		// from "isCfork", which setIsCfork writes.
		Editor editor = context.getSharedPreferences("cancallfork", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("cancallfork", cAvailability);
		editor.commit();
	}

	public static void setCheckTimeCFork(Context context, long checkTime) {
	
		// Stores the caller's time as given; 0 is also the value getCheckTimeCFork returns when
		// nothing was stored.
		Editor editor = context.getSharedPreferences("checkTimeCFork", Activity.MODE_PRIVATE).edit();
		editor.putLong("checkTimeCFork", checkTime);
		editor.commit();
	}

	public static void setToggleTimeCfork(Context context, long toggleTime) {
		
		Editor editor = context.getSharedPreferences("toggleTimeCFork", Activity.MODE_PRIVATE).edit();
		editor.putLong("toggleTimeCFork", toggleTime);
		editor.commit();
	}

	public static void setCheckTimeTshare(Context context, long checkTime) {
		
		// clear() calls this with 0, which makes the stored value the same as the unset default.
		Editor editor = context.getSharedPreferences("CheckTimeTshare", Activity.MODE_PRIVATE).edit();
		editor.putLong("CheckTimeTshare", checkTime);
		editor.commit();
	}

	public static void setToggleTimeTshare(Context context, long toggleTime) {
		
		Editor editor = context.getSharedPreferences("ToggleTimeTshare", Activity.MODE_PRIVATE).edit();
		editor.putLong("ToggleTimeTshare", toggleTime);
		editor.commit();
	}

	public static void setIsTizen(Context context, boolean isTizen) {
		// IsTizen and IsWos are separate keys; nothing here keeps them from both being true.
		Editor editor = context.getSharedPreferences("IsTizen", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("IsTizen", isTizen);
		editor.commit();
		LogUtil.d(TAG, "[KSH][RI][setIsTizen()] ######## ▲▲▲ 자단말 IsTizen 저장 : " + isTizen + " ####### ");
	}

	public static void setIsWos(Context context, boolean isWos) {
		Editor editor = context.getSharedPreferences("IsWos", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("IsWos", isWos);
		editor.commit();
		LogUtil.d(TAG, "[KSH][RI][setIsWos()] ######## ▲▲▲ 자단말 IsWos 저장 : " + isWos + " ####### ");
	}

	public static void setSyncType(Context context, String syncType){
		Editor editor = context.getSharedPreferences("SyncType", Activity.MODE_PRIVATE).edit();
		editor.putString("SyncType", syncType);
		// The log line comes before commit(), so it is written even if the commit then fails.
		LogUtil.d(TAG, "[KSH][RI][setSyncType()] ######## 자단말 syncType 저장 : " + syncType + " ####### ");
		editor.commit();
	}

	public static void setGroupId(Context context, String GroupId) {
		LogUtil.d(TAG, "[KSH][RI] ----------------------------------------------------------------------");
		LogUtil.d(TAG, "[KSH][RI] setGroupId() GroupId 저장 : " + GroupId);
		LogUtil.d(TAG, "[KSH][RI] ----------------------------------------------------------------------");
		// Stored through SecurePref, like the other identifiers that have no preferences file
		// here.
		SecurePref.setGroupId(context, GroupId);
	}

	public static void setIsCfork(Context context, boolean isCfork) {
		LogUtil.d(TAG, "[KSH][RI] ----------------------------------------------------------------------");
		LogUtil.d(TAG, "[KSH][RI] setIsCfork() 동시착신 여부 저장 : " + isCfork);
		LogUtil.d(TAG, "[KSH][RI] ----------------------------------------------------------------------");
		Editor editor = context.getSharedPreferences("isCfork", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("isCfork", isCfork);
		editor.commit();
	}

	// 동기화 팝업 노출 날짜 저장
	public static void setTizenSyncPopupShowDate(Context context, String today) {
		LogUtil.d(TAG, "[KSH][RI] ----------------------------------------------------------------------");
		LogUtil.d(TAG, "[KSH][RI] setTizenSyncPopupShowDate() 동기화 노출 시간 : " + today);
		LogUtil.d(TAG, "[KSH][RI] ----------------------------------------------------------------------");
		// The date string is stored exactly as passed in, with no format check.
		Editor editor = context.getSharedPreferences("TizenSyncPopupShowDate",
				Activity.MODE_PRIVATE).edit();
		editor.putString("TizenSyncPopupShowDate", today);
		editor.commit();
		
	}

	/**
	 * Each enum constant is written as its own name, so getTshareJoinStatus can map it back.
	 */
	public static void setTshareJoinStatus(Context context, TshareJoinStatus tshareJoinStatus){
		Editor editor = context.getSharedPreferences("tshareJoinStatus", Activity.MODE_PRIVATE).edit();
		// A null argument and any constant not listed here fall through to "UNKNOWN"; for example,
		// setTshareJoinStatus(ctx, null) stores "UNKNOWN" and the getter then returns UNKNOWN.
		if(tshareJoinStatus == TshareJoinStatus.NOT_JOIN){
			editor.putString("tshareJoinStatus", "NOT_JOIN");
		}else if(tshareJoinStatus == TshareJoinStatus.JOIN_TSHARE){
			editor.putString("tshareJoinStatus", "JOIN_TSHARE");
		}else if(tshareJoinStatus == TshareJoinStatus.JOIN_TSHARE_ON){
			editor.putString("tshareJoinStatus", "JOIN_TSHARE_ON");
		}else if(tshareJoinStatus == TshareJoinStatus.JOIN_TSHARE_OFF){
			editor.putString("tshareJoinStatus", "JOIN_TSHARE_OFF");
		}else if(tshareJoinStatus == TshareJoinStatus.JOIN_CFORK){
			editor.putString("tshareJoinStatus", "JOIN_CFORK");
		}else if(tshareJoinStatus == TshareJoinStatus.JOIN_CFORK_ON){
			editor.putString("tshareJoinStatus", "JOIN_CFORK_ON");
		}else if(tshareJoinStatus == TshareJoinStatus.JOIN_CFORK_OFF){
			editor.putString("tshareJoinStatus", "JOIN_CFORK_OFF");
		}else{

			editor.putString("tshareJoinStatus", "UNKNOWN");
		}
		// Unlike the other setters, this one uses apply(), which queues the disk write in the
		// background; a read through the same process's preferences still sees the new value right
		// away.
		editor.apply();
	}
	
	public static TshareJoinStatus getTshareJoinStatus(Context context){
		// UNKNOWN is the fallback both for a missing key and for any stored string that does not
		// match a listed name.
		TshareJoinStatus tjs = TshareJoinStatus.UNKNOWN;
		try{
			SharedPreferences prefs = context.getSharedPreferences("tshareJoinStatus", Activity.MODE_PRIVATE);
			// The default "UNKNOWN" matches none of the branches below, so tjs stays UNKNOWN when
			// the key is missing.
			String value = prefs.getString("tshareJoinStatus", "UNKNOWN");
			
			if("NOT_JOIN".equals(value)){
				tjs = TshareJoinStatus.NOT_JOIN;
			}else if("JOIN_TSHARE".equals(value)){
				tjs = TshareJoinStatus.JOIN_TSHARE;
			}else if("JOIN_TSHARE_ON".equals(value)){
				tjs = TshareJoinStatus.JOIN_TSHARE_ON;
			}else if("JOIN_TSHARE_OFF".equals(value)){
				tjs = TshareJoinStatus.JOIN_TSHARE_OFF;
			}else if("JOIN_CFORK".equals(value)){
				tjs = TshareJoinStatus.JOIN_CFORK;
			}else if("JOIN_CFORK_ON".equals(value)){
				tjs = TshareJoinStatus.JOIN_CFORK_ON;
			}else if("JOIN_CFORK_OFF".equals(value)){
				tjs = TshareJoinStatus.JOIN_CFORK_OFF;
			}
		}catch(Exception e){e.printStackTrace();}
		return tjs;
	}
	
	/**
	 * preClassNm is used only in the log message and is not stored.
	 */
	public static void setTshareSASocketState(Context context, long tshareSASocketState, String preClassNm) {
        LogUtil.d(TAG, "[KSH][RI] ----------------------------------------------------------------------");
		LogUtil.d(TAG, "[KSH][RI] setTshareSASocketState() SAP 연결상태 저장 : " + tshareSASocketState + " ---> 호출 : " + preClassNm );
		LogUtil.d(TAG, "[KSH][RI] ----------------------------------------------------------------------");
		// The state is stored as a raw long; the meaning of each value depends on the callers.
		Editor editor = context.getSharedPreferences("TshareSASocketState",Activity.MODE_PRIVATE).edit();
		editor.putLong("TshareSASocketState", tshareSASocketState);
		editor.commit();
	}

	public static long getTshareSASocketState(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("TshareSASocketState", Activity.MODE_PRIVATE);
		// Returns 0 until a state has been saved.
		return prefs.getLong("TshareSASocketState", 0);
	}
	
	
	// T share 업데이트 팝업 skip기능
	public static boolean getUpdatePopupSkip(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("UpdatePopupSkip", Activity.MODE_PRIVATE);
		// Defaults to false, so the popup is not skipped until this flag is set.
		return prefs.getBoolean("UpdatePopupSkip", false);
	}
	
	public static void setUpdatePopupSkip(Context context, boolean value) {
		Editor editor = context.getSharedPreferences("UpdatePopupSkip",Activity.MODE_PRIVATE).edit();
		editor.putBoolean("UpdatePopupSkip", value);
		editor.commit();
	}

	// 티끌 최초 실행 및 로그인 상태 저장
	public static void setTizenInitialAuth(Context context, boolean value) {
		Editor editor = context.getSharedPreferences("TizenInitialAuth",Activity.MODE_PRIVATE).edit();
		editor.putBoolean("TizenInitialAuth", value);
		editor.commit();
	}
	
	public static boolean getTizenInitialAuth(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("TizenInitialAuth", Activity.MODE_PRIVATE);
		// Defaults to true, matching what clearAuthInfos and logout write, so a fresh install and
		// a reset both read true.
		return prefs.getBoolean("TizenInitialAuth", true);
	}

	// 자단말 OS 체크여부
	public static void setOsCheck(Context context, boolean value) {
		// The log message names setWatchOsCheck, but the value is stored under the OsCheck key.
		Editor editor = context.getSharedPreferences("OsCheck",Activity.MODE_PRIVATE).edit();
		editor.putBoolean("OsCheck", value);
		editor.commit();
		LogUtil.d(TAG, "[KSH][RI][setWatchOsCheck()] ######## ▲▲▲ 자단말 OS 체크여부 저장 : " + value + " ####### ");
	}

	public static boolean getOsCheck(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("OsCheck", Activity.MODE_PRIVATE);
		return prefs.getBoolean("OsCheck", false);
	}

	public static void setFirstUpdateRun(Context context, int firstUpdateRun) {
		// Stored as an int, unlike the other flags; the getter returns 0 when it was never set.
		Editor editor = context.getSharedPreferences("firstUpdateRun", Activity.MODE_PRIVATE).edit();
		editor.putInt("firstUpdateRun", firstUpdateRun);
		editor.commit();
	}

	public static int getFirstUpdateRun(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("firstUpdateRun", Activity.MODE_PRIVATE);
		return prefs.getInt("firstUpdateRun", 0);
	}

	// 티끌 Auth 화면 노출 시 동기화 인증 팝업 skip 설정 저장
	public static void setTizenWatchAuthInfoPopupSkip(
			Context context, boolean value) {
		// Kept in its own file, so resetting other popup flags such as UpdatePopupSkip does not
		// change this one.
		Editor editor = context.getSharedPreferences("TizenWatchAuthInfoPopupSkip", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("TizenWatchAuthInfoPopupSkip", value);
		editor.commit();
	}

	// 티끌 Auth 화면 노출 시 동기화 인증 팝업 skip 설정 조회
	public static boolean getTizenWatchAuthInfoPopupSkip(
			Context context) {
		SharedPreferences prefs = context.getSharedPreferences("TizenWatchAuthInfoPopupSkip", Activity.MODE_PRIVATE);
		// Returns false until the skip setting has been saved.
		return prefs.getBoolean("TizenWatchAuthInfoPopupSkip", false);
	}

}
