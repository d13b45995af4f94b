package com.sk.vas.tshare.common.c;

/**
 * T-Share 핸드폰과 와치간의 intent에 거래될 내용
 *
 */
public class TSIntent {

    /**
     * Caller type의 note
     */
    public static final String CALLER_TIZEN_NATIVE = "caller_tizen_native";
    /**
     * Caller type values are compared as exact strings.
     */
    public static final String CALLER_ANDROID_WEAR = "caller_android_wear";

    /**
     * 콜포크 모드 (bulletin)
     */
    public static final String EXTRA_BOOLEAN_IS_CFORK_ON = "tshare.intent.extra.ACTIVITY_BOOLEAN_IS_CFORK_ON";

    /**
     * 1회선 on/off
     */
    public static final String EXTRA_BOOLEAN_IS_ONENUMBER_ON = "tshare.intent.extra.ACTIVITY_BOOLEAN_IS_ONENUMBER_ON";

    /**
     * 1회선 join status
     */
    public static final String EXTRA_ENUM_ONENUMBER_JOIN_STAT = "tshare.intent.extra.ACTIVITY_ENUM_ONENUMBER_JOIN_STAT";

    /**
     * 정회원 galaxywear join status
     */
    public static final String EXTRA_ENUM_TSHARE_JOIN_STAT = "tshare.intent.extra.ACTIVITY_ENUM_TSHARE_JOIN_STAT";

    /**
     * 콜폴스타입
     */
    public static final String EXTRA_ENUM_JOIN_LETTERING = "tshare.intent.extra.ACTIVITY_ENUM_JOIN_LETTERING";

    /**
     * 시계회선의 등록번호
     */
    public static final String EXTRA_STRING_REGNUM = "tshare.intent.extra.ACTIVITY_STRING_REGNUM";

    /**
     * 시계회선의 공유방 서비스 관리번호
     */
    public static final String EXTRA_STRING_GROUPID = "tshare.intent.extra.ACTIVITY_STRING_GROUPID";

    /**
     * 시계회선의 대표회선 서비스 관리번호
     */
    public static final String EXTRA_STRING_SSVCMGMTNUM = "tshare.intent.extra.ACTIVITY_STRING_SSVCMGMTNUM";

    /**
     * 시계회선의 시계회선 서비스 관리번호
     */
    public static final String EXTRA_STRING_DSVCMGMTNUM = "tshare.intent.extra.ACTIVITY_STRING_DSVCMGMTNUM";

    /**
     * 시계회선으로부터 오는 콜포크 기기의 아이디
     */
    public static final String EXTRA_STRING_CALLFORK = "tshare.intent.extra.ACTIVITY_STRING_CALLFORK";

    /**
     * 암호화를 위한 Symmetric Key
     */
    public static final String EXTRA_STRING_SYMKEY = "tshare.intent.extra.ACTIVITY_STRING_SYMKEY";

    /**
     * RKEY
     */
    public static final String EXTRA_STRING_RKEY = "tshare.intent.extra.ACTIVITY_STRING_RKEY";

    /**
     * Token
     */
    public static final String EXTRA_STRING_TOKEN = "tshare.intent.extra.ACTIVITY_STRING_TOKEN";

    /**
     * DeviceType
     */
    public static final String EXTRA_STRING_LETTERING = "tshare.intent.extra.ACTIVITY_STRING_LETTERING";

    /**
     * 거래의 목적
     */
    public static final String EXTRA_STRING_MESSAGE = "tshare.intent.extra.ACTIVITY_STRING_MESSAGE";

    /**
     * 타입별로 구분하기 위해 사용되는 unique code
     */
    public static final String EXTRA_INTEGER_ICON = "tshare.intent.extra.ACTIVITY_INTEGER_ICON";

    /**
     * 타입별로 구분하기 위해 사용되는 unique lettering code
     */
    public static final String EXTRA_INTEGER_LETTERING_CODE = "tshare.intent.extra.ACTIVITY_INTEGER_LETTERING_CODE";

    /**
     * 표시되는 메시지의 ID
     */
    public static final String EXTRA_STRING_MESSAGE_ID = "tshare.intent.extra.ACTIVITY_STRING_MESSAGE_ID";

    /**
     * HTML바디를 포함한 메시지
     */
    public static final String EXTRA_STRING_HTML_MESSAGE = "tshare.intent.extra.ACTIVITY_STRING_HTML_MESSAGE";

    /**
     * Leaf 모델로부터 매시지를 수신한 경우 message_name
     */
    public static final String EXTRA_STRING_MESSAGE_NAME = "tshare.intent.extra.ACTIVITY_STRING_MESSAGE_NAME";

    /**
     * 수신한 메시지의 string body
     */
    public static final String EXTRA_STRING_TXT_MESSAGE = "tshare.intent.extra.ACTIVITY_STRING_TXT_MESSAGE";

    /**
     * Leaf 모델로부터 메시지를 수신한 경우 message_mode
     */
    public static final String EXTRA_STRING_MESSAGE_MODE = "tshare.intent.extra.ACTIVITY_STRING_MESSAGE_MODE";

    /**
     * 호출하는 논리적 함수
     */
    public static final String EXTRA_STRING_CALLER = "tshare.intent.extra.ACTIVITY_STRING_CALLER";

    /**
     * 콜포크의 내부 상태
     */
    public static final String EXTRA_BOOLEAN_HLR_CF_CTRL_MODE = "tshare.intent.extra.ACTIVITY_BOOLEAN_HLR_CF_CTRL_MODE";
    /**
     * The _P key is a separate extra from EXTRA_BOOLEAN_HLR_CF_CTRL_MODE and is read
     * independently.
     */
    public static final String EXTRA_BOOLEAN_HLR_CF_CTRL_MODE_P = "tshare.intent.extra.ACTIVITY_BOOLEAN_HLR_CF_CTRL_MODE_P";

    /**
     * CALLFW_ON_MODE
     */
    public static final String EXTRA_BOOLEAN_IS_CALLFW_DUAL = "tshare.intent.extra.ACTIVITY_BOOLEAN_IS_CALLFW_DUAL ";
    /**
     * Keys match only as exact strings, including every trailing character.
     */
    public static final String EXTRA_BOOLEAN_IS_CALLFW_DUAL_SUPPORT = "tshare.intent.extra.ACTIVITY_BOOLEAN_IS_CALLFW_DUAL_SUPPORT ";

    /**
     * 폰의 2회선 데이터
     */
    public static final String EXTRA_STRING_HH_MDN = "tshare.intent.extra.ACTIVITY_STRING_HH_MDN";
    public static final String EXTRA_STRING_HLR_VOLTE = "tshare.intent.extra.ACTIVITY_STRING_HLR_VOLTE";
    /**
     * The _P key is distinct from EXTRA_STRING_HLR_VOLTE.
     */
    public static final String EXTRA_STRING_HLR_VOLTE_P = "tshare.intent.extra.ACTIVITY_STRING_HLR_VOLTE_P";

    /**
     * 와치의 2회선 데이터
     */
    public static final String EXTRA_STRING_W_MDN = "tshare.intent.extra.ACTIVITY_STRING_W_MDN";

    /**
     * 수행시간
     */
    public static final String EXTRA_LONG_JOB_DURATION = "tshare.intent.extra.ACTIVITY_JOB_DURATION";

    /**
     * Joining Contract의 페이지 번호로 1페이지부터 2,3,4,5 등으로 사용됨
     */
    public static final String EXTRA_INTEGER_CONTRACT_PAGE = "tshare.intent.extra.ACTIVITY_INTEGER_CONTRACT_PAGE";

    /**
     * Activity의 appear 방향을 지정함
     */
    public static final String EXTRA_BOOLEAN_APPEAR_DIRECTION = "tshare.intent.extra.ACTIVITY_BOOLEAN_APPEAR_DIRECTION";

    /**
     * 재구동하지 않고 캐시를 무효화하고 새로 데이터를 읽어오기 위해 사용됨
     */
    public static final String EXTRA_BOOLEAN_INVALIDATE_RELOAD = "tshare.intent.extra.ACTIVITY_BOOLEAN_INVALIDATE_RELOAD";

    /**
     * Go to specified activity
     */
    public static final String EXTRA_STRING_GOTO_CLASS = "tshare.intent.extra.ACTIVITY_STRING_GOTO_CLASS";

    /**
     * Permission Acquirement
     */
    public static final String EXTRA_BOOLEAN_PERMISSION_ACQUIREMENT = "tshare.intent.extra.ACTIVITY_BOOLEAN_PERMISSION_ACQUIREMENT";

    /**
     * Tshare 가입여부 확인을 위한 hww인증
     */
    public static final String EXTRA_BOOLEAN_NEED_SMS_CERT = "tshare.intent.extra.ACTIVITY_BOOLEAN_NEED_SMS_CERT";
}
