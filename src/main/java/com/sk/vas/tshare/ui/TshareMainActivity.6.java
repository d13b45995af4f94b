package com.sk.vas.tshare.ui;

import android.os.Handler;
import android.os.Looper;
import com.galtanor.android.skeleton.os.GaltanorHandlerConnection;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.TshareBaseActivity;
import com.sk.vas.tshare.common.TshareJoinStatus;
import com.sk.vas.tshare.sync.SyncManager;
import com.sk.vas.tshare.util.LogUtil;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

//@formatter:off
/**
 * t-share 설정 화면
 * 
 */
public class TshareMainActivity extends TshareBaseActivity implements GaltanorHandlerConnection
{
    SyncManager syncManager;

    private Timer settingWaitTimer;
    private SettingWaitTimerTask settingWaitTimerTask;

    TshareJoinStatus tshareStat = TshareJoinStatus.UNKNOWN;
    boolean isCfork = false;

    private boolean isCallConfigReload = false;
    private boolean isEnableCallFwStateToast = false;

    private long save_job_duration;
    private AtomicLong settingWaitMilliSecond = new AtomicLong(0);

    /**
     * Each run takes one second off the remaining wait and ends the wait once it reaches zero or
     * below. For example, 3000 ms ends on the third run.
     */
    private class SettingWaitTimerTask extends TimerTask
    {
        public void run()
        {
            long remainSecond = settingWaitMilliSecond.get();
            remainSecond -= 1000;
            settingWaitMilliSecond.set(remainSecond);

            if (settingWaitMilliSecond.get() <= 0)
                cancelSettingEnableWait();
        }
    }

    /**
     * Records the new call forwarding state, persists it, applies it after a delay and broadcasts
     * it to sync.
     */
    private void setCallFwStatus(final TshareJoinStatus stat, final boolean updateCfork, final boolean cforkOnOff)
    {
        LogUtil.d(TAG, "[DEV][ActivityTshareMain][setCallFW] tshareStat = " + tshareStat + "(" + tshareStat.ordinal() + ")");

        // isCfork is always replaced, even when updateCfork is false.
        isCfork = cforkOnOff;

        // If cfork is being turned off, tshareStat keeps its previous value and the config reload
        // is flagged instead.
        if (updateCfork)
        {
            if (isCfork)
            {
                tshareStat = stat;
            }
            else
            {
                isCallConfigReload = true;
                isEnableCallFwStateToast = true;
            }
        }
        else
        {
            tshareStat = stat;
        }

        // These values are stored right away, about four seconds before applyCallFwState runs.
        TshareSettings.setIsCfork(getApplicationContext(), isCfork);
        TshareSettings.setTshareJoinStatus(getApplicationContext(), tshareStat);
        TshareSettings.setCheckTimeTshare(getApplicationContext(), System.currentTimeMillis());
        TshareSettings.setToggleTimeTshare(getApplicationContext(), System.currentTimeMillis());

        // The job duration is read before the new exe time is stored.
        final long savejobduration = getJobDuration();
        TshareSettings.setCallfwExeTime(getApplicationContext(), System.currentTimeMillis());
        // applyCallFwState and its toast run 4000 ms later on the main looper. The toast fields
        // are read at that time, not now.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            public void run()
            {
                applyCallFwState();
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // When a cfork update turns cfork off, no toast is shown here.
                            if (updateCfork)
                            {
                                if (isCfork)
                                {
                                    Util.toastShort(getApplicationContext(), getString(R.string.toast_msg_callfw_dual));
                                }
                            }
                            else
                            {
                                Util.toastShort(getApplicationContext(), (tshareStat == TshareJoinStatus.JOIN_TSHARE_ON) ? getString(R.string.toast_msg_callfw_hh) : getString(R.string.toast_msg_callfw_w));
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, 4000L);

        // The duration is kept only for the cfork-off case, together with the reload and toast
        // flags.
        if (updateCfork && !isCfork)
        {
            isCallConfigReload = true;
            isEnableCallFwStateToast = true;
            save_job_duration = savejobduration;
        }

        // Only one broadcast can happen: a cfork update with cfork on, or a tshare update while
        // cfork is off and the status is JOIN_TSHARE_ON or JOIN_TSHARE_OFF.
        if (updateCfork)
        {
            if (isCfork)
                syncManager.broadcast_CForkUpdate(TshareSettings.getCheckTimeCFork(getApplicationContext()), savejobduration, (tshareStat == TshareJoinStatus.JOIN_TSHARE_ON), isCfork);
        }
        else
        {
            if (!isCfork && (tshareStat == TshareJoinStatus.JOIN_TSHARE_ON || tshareStat == TshareJoinStatus.JOIN_TSHARE_OFF))
                syncManager.broadcast_TshareUpdate(TshareSettings.getCheckTimeTshare(getApplicationContext()), savejobduration, (tshareStat == TshareJoinStatus.JOIN_TSHARE_ON), isCfork);
        }

        refreshCallFwState();
    }

    /**
     * Stops the countdown and resets the remaining wait to zero.
     */
    private void cancelSettingEnableWait()
    {
        LogUtil.d(TAG, "[DEV][ActivityTshareMain][cancelSettingEnableWait] ");
        if (settingWaitTimer != null)
        {
            settingWaitTimer.cancel();
            settingWaitTimer = null;
        }

        if (settingWaitTimerTask != null)
        {
            settingWaitTimerTask.cancel();
            settingWaitTimer = null;
        }

        settingWaitMilliSecond.set(0);
    }
}
