/*
 * Defines intent action names, extra keys, their values, a permission name and error code texts
 * for exchange with the package named by PACKAGE_NAME_GM. Every field is a static final
 * compile-time constant, so its text is inlined into the classes that use it and changing one
 * means recompiling them.
 */
package com.sk.vas.tshare.common.sync.tizen;

public class GMProfile {
    /*
     * Action Intent from GearManager to Mobile *
     */
    public static final String ACTION_GM_REQUEST_UPDATE = "com.android.gear.tshare.forward.update";
    public static final String ACTION_GM_REQUEST_TOGGLE = "com.android.gear.tshare.forward.request";
    public static final String ACTION_GM_REQUEST_STATE = "com.android.gear.tshare.forward.state";
    public static final String ACTION_GM_REQUEST_SET_LOGIN = "com.android.gear.tshare.forward.setloginstate";
    public static final String ACTION_GM_REQUEST_GET_LOGIN = "com.android.gear.tshare.forward.getloginstate";

    /*
     * Intent's Extra KEY from GearManager to Mobile *
     */
    public static final String EXTRA_INT_STATE_LOGIN = "login_state";

    /*
     * Login State Values
     */
    // Value of EXTRA_INT_STATE_LOGIN
    public static final int STATE_LOGIN_OFF = 0;
    /**
     * OFF is 0 and ON is 1, so any other integer in that extra matches neither constant.
     */
    public static final int STATE_LOGIN_ON = 1;

    /**
     * These state texts are plain lowercase words, with STATE_ERROR set apart from the three
     * normal states.
     */
    public static final String STATE_MOBILE = "mobile";
    public static final String STATE_GEAR = "gear";
    public static final String STATE_BOTH = "both";
    // for error
    public static final String STATE_ERROR = "error";

    /*
     * Action Intent from Mobile to GearManager *
     */
    public static final String ACTION_GM_SEND_STATE_LOGIN = "com.android.gear.tshare.forward.loginstate";
    public static final String ACTION_GM_SEND_TOGGLE = "com.android.gear.tshare.forward.changestate";
    public static final String ACTION_GM_RESPONSE_STATE = "com.android.gear.tshare.forward.curstate";

    /*
     * Intent's Extra KEY from Mobile to GearManager *
     */
    public static final String EXTRA_IS_CFORK_ON = "is_cfork_on";
    /**
     * Same text as FCMProfile's and TNProfile's is_handheld_on key, and EXTRA_IS_CFORK_ON matches
     * their is_cfork_on key, so one map key is read the same way in each profile.
     */
    public static final String EXTRA_IS_HANDHELD_ON = "is_handheld_on";
    public static final String EXTRA_STRING_DESC = "desc";
    public static final String EXTRA_STRING_STATE = "state";
    public static final String EXTRA_STRING_SELECT = "select";

    public static final String STATE_CFORK_ON = "mobile";

    public static final String STATE_CFORK_OFF = "mobile";

    /**
     * Kept as a plain package name string next to the full dotted permission name below.
     */
    public static final String PACKAGE_NAME_GM = "com.samsung.android.app.watchmanager";

    public static final String PERMISSION_ACCESS_UNIFIED_HOST_MANAGER = "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER";

    /*
     * Error codes *
     */
    public static final String REQUEST_PERFORM_SERVICE_NOT_AVAILABLE = "request_perform_service_not_available";
    /**
     * All error code texts share the request_perform_ prefix followed by a lowercase reason.
     */
    public static final String REQUEST_PERFORM_INSUFFICIENT_PERMISSION = "request_perform_insufficient_permission";
    public static final String REQUEST_PERFORM_INVALID_STATE = "request_perform_invalid_state";
    public static final String REQUEST_PERFORM_ILLEGAL_ACCESS = "request_perform_illegal_access";
    public static final String REQUEST_PERFORM_AUTH_FAILURE = "request_perform_auth_failure";
    public static final String REQUEST_PERFORM_ERROR = "request_perform_error";
}
