/*
 * Lists the outcomes a message send can report: success plus six failure kinds.
 */
package com.sk.vas.tshare.common.sync;

public enum MessageSendingResult {
    SUCCEED,
    FAILED,
    NOTCONNECTED,
    TIMEOUT,
    INSUFFICIENT_PERMISSION,
    INVALID_MESSAGE,
    BAD_SYNC
}
