package com.sk.vas.tshare.common.c;

/**
 * Result of the check that decides whether authentication must be repeated.
 */
public enum CheckNeedAuthResults {
    NO_HISTORY,         // 첫실행임
    SIM_CHANGED,        // IMSI가 변경되었음
    NO_SYM_KEY,         // SymKey가 없음
    SAFE,               // 안전한 실행임
}
