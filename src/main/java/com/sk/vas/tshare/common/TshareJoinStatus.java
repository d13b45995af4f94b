/*
 * Join states: UNKNOWN, NOT_JOIN, and TSHARE or CFORK joins, each in plain, ON and OFF forms.
 */
package com.sk.vas.tshare.common;

public enum TshareJoinStatus {
    UNKNOWN,
    NOT_JOIN,
    JOIN_TSHARE, JOIN_TSHARE_ON, JOIN_TSHARE_OFF,
    JOIN_CFORK, JOIN_CFORK_ON, JOIN_CFORK_OFF, ;
}
