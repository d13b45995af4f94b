/*
 * Groups static string constants for FCM messaging: broadcast names for tshare and cfork state,
 * update and toggle events, plus the JMSG_NODE keys for message fields. There are no methods;
 * other classes read these fields by name.
 */
package com.sk.vas.tshare.common.sync.fcm;

public class FCMProfile {
    /**
     * The only final field here, so as a compile-time constant its text is inlined into classes
     * that use it, while the other fields are read at run time.
     */
    public static final String FCM_API_KEY = "YOUR_FCM_SERVER_KEY";

    public static String FCM_BROADCAST_TSHARE_STATE = "fcm_broadcast_tshare_state";
    public static String FCM_BROADCAST_TSHARE_UPDATE = "fcm_broadcast_tshare_update";
    public static String FCM_BROADCAST_TSHARE_TOGGLE = "fcm_broadcast_tshare_toggle";

    public static String FCM_BROADCAST_CFORK_STATE = "fcm_broadcast_cfork_state";
    public static String FCM_BROADCAST_CFORK_UPDATE = "fcm_broadcast_cfork_update";
    public static String FCM_BROADCAST_CFORK_TOGGLE = "fcm_broadcast_cfork_toggle";

    public static String JMSG_NODE_STRING_W_MDN = "w_mdn";
    public static String JMSG_NODE_LONG_TSHARE_CHECK_TIME = "tshare_check_time";
    public static String JMSG_NODE_LONG_TSHARE_TOGGLE_DURATION = "tshare_toggle_duration";
    public static String JMSG_NODE_BOOLEAN_IS_TSHARE_HANDHELD_ON = "is_handheld_on";
    public static String JMSG_NODE_LONG_CFORK_CHECK_TIME = "cfork_check_time";
    public static String JMSG_NODE_LONG_CFORK_TOGGLE_DURATION = "cfork_toggle_duration";
    public static String JMSG_NODE_BOOLEAN_IS_CFORK_ON = "is_cfork_on";
    public static String JMSG_NODE_BOOLEAN_IS_CFORK_SUPPORT = "is_cfork_support";
    public static String JMSG_NODE_STRING_OP = "op";
}
