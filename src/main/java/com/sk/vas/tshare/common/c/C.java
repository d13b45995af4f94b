package com.sk.vas.tshare.common.c;

import android.app.AlarmManager;

/**
 * T-Share Compile Constants
 *
 */
public class C {
    /**
     * BlueToothLE Enable
     */
    public static final boolean enableBTLE = false;

    /**
     * 로그 보관 기간 (ms)
     */
    public static final long LOG_MAINTAIN_DAYS = 3 * AlarmManager.INTERVAL_DAY;

    /**
     * 대기 timeout (ms)
     */
    public static final int SETTING_WAIT = 30000;
    /**
     * Waits are in milliseconds: 10000 is 10 s and 30000 is 30 s.
     */
    public static final int ONENUMBER_WAIT = 10000;
    public static final int AUTO_CHECK_WAIT = 30000;
    public static final int SETTING_CALLFW_MODE_WAIT = 30000;
}
