/*
 * Handles queued intents off the receiver thread. enqueueWork places them on one JobIntentService
 * job. onHandleWork posts a service notice and initialises the TizenManager singleton with the
 * application context. It then attaches this service as an extra and passes the action and intent
 * on to that singleton.
 */
package com.sk.vas.tshare.sync.tizen;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.galtanor.android.skeleton.util.LogTag;
import com.sk.vas.tshare.sync.TSNotificationManager;
import com.sk.vas.tshare.util.LogUtil;

import java.io.Serializable;

public class GearReceiverWorkerService extends JobIntentService implements Serializable {
    private LogTag TAG;

    public GearReceiverWorkerService(){
        try {
            TAG = new LogTag(GearReceiverWorkerService.class.getSimpleName(),"GearReceiverWorkerService", Thread.currentThread());
        } catch (Throwable e) {
        }
    }
    /**
     * One fixed id, so every intent from this class shares the same job queue.
     */
    private static final int JOB_ID = 1000;
    /**
     * Set after the first enqueue and not reset here; it is read only by the log lines.
     */
    private static boolean isServiceRun;

    public static void enqueueWork(Context context, Intent work) {
        System.out.println("[LJY][tshare][GearReceiverWorkerService] enqueueWork() ...... START : isServiceRun = "+isServiceRun);
        enqueueWork(context, GearReceiverWorkerService.class, JOB_ID, work);

        if(!isServiceRun)
            isServiceRun = true;

        System.out.println("[LJY][tshare][GearReceiverWorkerService] enqueueWork() ...... END : isServiceRun = "+isServiceRun);
    }

    public static final String EXTRA_GM_RECEIVER_SERVICE = "tshare.intent.extra.GM_RECEIVER_SERVICE";

    @Override
    protected void onHandleWork(Intent intent) {
        LogUtil.d(TAG, "[LJY][tshare][GearReceiverWorkerService] onHandleWork() ...... START");
        TSNotificationManager.notifyService(this, "GearReceiverWorkerService.onHandleWork()");

        String action = intent.getAction();

        TizenManager mHub = TizenManager.getInstance();
        // Called again for every work item, before the message is passed on.
        mHub.init(getApplicationContext());

        // Accepted as a Serializable extra because this class implements Serializable.
        intent.putExtra(EXTRA_GM_RECEIVER_SERVICE,this);
        mHub.onMessageReceived(getApplicationContext(), action, intent);

        LogUtil.d(TAG, "[LJY][tshare][GearReceiverWorkerService] onHandleWork() ...... action : "+((action == null) ? "\uc5c6\uc74c" : action));
    }
}
