/*
 * Builds and posts the app's status-bar notifications, and reports whether the service notice can
 * be shown. Each kind of notice has three parts: a channel id string, a NotificationChannel kept
 * in a static field and created lazily, and a fixed integer id used both to post and to cancel it.
 * On Android O and later, a method first creates any channel it needs that is still null in this
 * process, then builds with Notification.Builder on that channel. Below O it builds with
 * NotificationCompat.Builder instead. Several posting methods cancel related notices first, so
 * only one notice of a group stays visible.
 */
package com.sk.vas.tshare.sync;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.galtanor.android.skeleton.util.LogTag;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.sync.tizennative.ProviderConsumerService;
import com.sk.vas.tshare.ui.ActivityIntro;
import com.sk.vas.tshare.util.LogUtil;

/**
 * Has no instance state. Every member is static, so the cached channels live for the whole process
 * and are shared by all callers of every method below.
 */
public class TSNotificationManager {
    /**
     * Built once, when the class is loaded. The Thread argument is whichever thread first touched
     * this class, not the thread calling a given method.
     */
    private static LogTag TAG = new LogTag("TSNotificationManager", "TSNotificationManager", Thread.currentThread());

    /**
     * Channel id, cached channel and notification id for the auth-released notice.
     * notifyAuthReleased creates its channel with IMPORTANCE_HIGH, the only channel here at that
     * level.
     */
    private static final String NOTI_CHANNEL_AUTH_RELEASED = "noti_channel_auth_released";
    /**
     * Null until the first post on O or later in this process. The null check only skips repeat
     * createNotificationChannel calls; the system itself keeps channels across restarts.
     */
    private static NotificationChannel notificationChannelAuthReleased;
    private static int NOTI_ID_AUTH_RELEASED = 1234;

    /**
     * The three call-forwarding notices use ids 1235 (watch), 1236 (phone) and 1239 (CFork).
     * notifyToggle cancels the competing ids before posting one of them, so at most one of the
     * three is meant to be showing.
     */
    private static final String NOTI_CHANNEL_CFW_WATCH = "noti_channel_cfw_watch";
    private static NotificationChannel notificationChannelCFWWatch;
    private static int NOTI_ID_CFW_WATCH = 1235;

    private static final String NOTI_CHANNEL_CFW_PHONE = "noti_channel_cfw_phone";
    private static NotificationChannel notificationChannelCFWPhone;
    private static int NOTI_ID_CFW_PHONE = 1236;

    /**
     * The CFork channel has its own id string. It is created alongside the watch and phone
     * channels in notifyToggle and notifyLicenseLinked.
     */
    private static final String NOTI_CHANNEL_CFW_CFORK = "noti_channel_cfw_cfork";
    private static NotificationChannel notificationChannelCFWCFork;
    private static int NOTI_ID_CFW_CFORK = 1239;


    /**
     * License-linked notice, id 1240. bootNotifyService and notifyLicenseLinked both cancel it
     * before posting, and the channel is created eagerly by notifyToggle as well as by
     * notifyLicenseLinked.
     */
    private static final String NOTI_CHANNEL_LICENSE_LINKED = "noti_channel_license_linked";
    private static NotificationChannel notificationChannelLicenseLinked;
    private static int NOTI_ID_LICENSE_LINKED = 1240;

    /**
     * Boot notice, id 1241. It is posted by bootNotifyService and removed by the one-argument
     * clearBootNotifications. Its channel is the only one here at IMPORTANCE_DEFAULT.
     */
    private static final String NOTI_CHANNEL_BOOT_ID = "noti_channel_boot";
    private static NotificationChannel notificationChannelBoot;
    private static int NOTI_ID_BOOT = 1241;

    /**
     * Notice shown while GM is not installed, id 1237. It is managed entirely by onGMInstall.
     */
    private static final String NOTI_CHANNEL_GM_REMOVED = "noti_channel_gm_removed";
    private static NotificationChannel notificationChannelGMRemoved;
    private static int NOTI_ID_GM_REMOVED = 1237;

    /**
     * The service channel is shared by notifyService and notifyService2, and it is the channel
     * that notifyServiceCheck and notifyServiceCheck2 inspect.
     */
    private static final String NOTI_CHANNEL_SERVICE = "noti_channel_service";
    private static NotificationChannel notificationChannelService;
    /**
     * Unlike the other ids this one is public, so code outside this class can refer to the
     * foreground service notice.
     */
    public static int NOTI_ID_SERVICE = 1238;


    /**
     * Reports whether notices on the given channel can be shown. It returns false for a null or
     * empty id, for an id with no channel created yet, and for a channel the user set to
     * IMPORTANCE_NONE. It also returns false on any API below O, because enable is only changed
     * inside the O branch. It never calls the manager's app-wide areNotificationsEnabled(), so
     * only the channel's own importance is judged.
     */
    public static boolean areNotificationsEnabled(Context context, String channelId) {
        try {
            // Older LG devices are always reported as disabled
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                if ("LGE".equals(Build.MANUFACTURER)) {
                    return false;
                }

            }
        }catch (Exception ee){
            ee.printStackTrace();
        }


        try {
            if (channelId == null || channelId.isEmpty()) {
                return false;
            }

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            boolean enable = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // getNotificationChannel returns null for an id that was never created. The else
                // branch below maps that case to false rather than dereferencing it.
                NotificationChannel channel = manager.getNotificationChannel(channelId);
                if (channel != null) {
                    enable = channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
                } else {
                    enable = false;
                }
            }
            return enable;
        }catch (Exception ee){
            LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager] areNotificationsEnabled () ...  error : " + ee.getMessage());
            ee.printStackTrace();
        }
        return false;
    }

    /**
     * Removes the notice posted by notifyAuthReleased. Cancelling an id that is not showing has no
     * effect.
     */
    public static void cancelAuthReleased(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTI_ID_AUTH_RELEASED);
    }

    /**
     * Cancels whatever notice has the given id, so any id from this class can be passed here. It
     * goes through NotificationManagerCompat, and failures are logged instead of thrown.
     */
    public static void clearBootNotifications(Context context, int notiId) {
        try {
            LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager] clearNotifications (,) ... ☆☆☆☆☆☆ 알림 취소 시작 : " + notiId);
            NotificationManagerCompat.from(context).cancel(notiId);
            LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager] clearNotifications (,) ...  ☆☆☆☆☆☆ 알림 취소 끝");
        }catch (Exception e){
            LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager] clearNotifications (,) ...  error : " + e.getMessage());
        }

    }

    /**
     * Same as the overload above, fixed to the boot notice id 1241 that bootNotifyService posts.
     */
    public static void clearBootNotifications(Context context) {
        try {
            LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager] clearNotifications () ... ☆☆☆☆☆☆ 알림 취소 시작");
            NotificationManagerCompat.from(context).cancel(NOTI_ID_BOOT);
            LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager] clearNotifications () ...  ☆☆☆☆☆☆ 알림 취소 끝");
        }catch (Exception e){
            LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager] clearNotifications () ...  error : " + e.getMessage());
        }

    }


    /**
     * Posts the auth-released notice under id 1234, replacing any earlier notice with that id.
     * Tapping it opens ActivityIntro, and auto-cancel then removes it. Unlike most posting methods
     * here it has no try/catch, so a failure in getSystemService, resource loading or notify
     * reaches the caller.
     */
    public static void notifyAuthReleased(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;

        Intent intent = new Intent(context, ActivityIntro.class);
        // NEW_TASK is required because the activity is launched from outside an activity context.
        // CLEAR_TOP brings an existing ActivityIntro to the top instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // From Android 12 (S), a PendingIntent must state its mutability, so IMMUTABLE is added
        // there. FLAG_UPDATE_CURRENT makes a later request with an equal intent and request code 0
        // refresh the stored PendingIntent rather than create a second one.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }else{
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        // Decoded anew on every call. The same large icon is used by every notice in this class.
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_noti_tshare);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Created only on the first post in this process. Later calls reuse the cached object
            // and do not call createNotificationChannel again.
            if (notificationChannelAuthReleased == null) {
                notificationChannelAuthReleased = new NotificationChannel(NOTI_CHANNEL_AUTH_RELEASED,
                        "NOTI_CHANNEL_AUTH_RELEASED", NotificationManager.IMPORTANCE_HIGH);
                notificationChannelAuthReleased.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                manager.createNotificationChannel(notificationChannelAuthReleased);
            }

            // VISIBILITY_PUBLIC on both the channel and the notice lets the full text show on the
            // lock screen.
            notification = new Notification.Builder(context, NOTI_CHANNEL_AUTH_RELEASED)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setTicker(context.getResources().getText(R.string.noti_ticker_auth_released))
                    .setContentTitle(context.getResources().getText(R.string.noti_title_auth_released))
                    .setContentText(context.getResources().getText(R.string.noti_msg_auth_released))
                    .setSmallIcon(R.drawable.ic_noti_auth_released)
                    .setLargeIcon(largeIcon)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
        } else {
            // Before O the system has no channels, so the id passed here is not used by the
            // platform, and the notice gets the builder's default priority.
            notification = new NotificationCompat.Builder(context, NOTI_CHANNEL_AUTH_RELEASED)
                    .setTicker(context.getResources().getText(R.string.noti_ticker_auth_released))
                    .setContentTitle(context.getResources().getText(R.string.noti_title_auth_released))
                    .setContentText(context.getResources().getText(R.string.noti_msg_auth_released))
                    .setSmallIcon(R.drawable.ic_noti_auth_released)
                    .setLargeIcon(largeIcon)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
        }

        // Posting under a fixed id replaces the previous auth-released notice instead of adding a
        // second one.
        manager.notify(NOTI_ID_AUTH_RELEASED, notification);
    }


    /**
     * Posts the boot or service notice under id 1241. It first clears the license-linked notice
     * and both the phone and watch call-forwarding notices; the CFork notice, 1239, is not
     * cleared. isBoot equal to 0 selects the service strings, and any other value, including
     * negatives, selects the boot strings. Every failure after the cancels is printed and
     * swallowed, so the caller never sees one.
     */
    public static void bootNotifyService(Context context, int isBoot) {
        LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager][notifyLicenseLinked] START ");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;

        // The cancels are wrapped on their own, so a failure there is logged and does not stop the
        // new notice from being posted.
        try {
            manager.cancel(NOTI_ID_LICENSE_LINKED);
            manager.cancel(NOTI_ID_CFW_WATCH);
            manager.cancel(NOTI_ID_CFW_PHONE);
        } catch (Exception e) {
            LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager][notifyToggle] error : " + e.getMessage());
        }

        try {
            Intent intent = new Intent(context, ActivityIntro.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Pins the intent to the app's own package in addition to the explicit ActivityIntro
            // component.
            intent.setPackage("com.sk.vas.tshare");

            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }

            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_noti_tshare);

            CharSequence ticker;
            CharSequence title;

            // Worked cases: with isBoot 0, both ticker and title come from
            // noti_title_tshare_service. With isBoot 1, both come from noti_ticker_tshare_boot.
            if(isBoot == 0){
                ticker = context.getResources().getText(R.string.noti_title_tshare_service);
            }else {
                ticker = context.getResources().getText(R.string.noti_ticker_tshare_boot);
            }

            if(isBoot == 0){
                title = context.getResources().getText(R.string.noti_title_tshare_service);
            }else {
                title = context.getResources().getText(R.string.noti_ticker_tshare_boot);
            }

            // The body text is the same resource whatever isBoot is.
            CharSequence Msg = context.getResources().getText(R.string.noti_title_tshare_boot);

            LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager][notifyLicenseLinked] ticker : " + ticker);
            LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager][notifyLicenseLinked] ticker : " + title);
            LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager][notifyLicenseLinked] ticker : " + Msg);
            LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager][notifyLicenseLinked] Notification call");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (notificationChannelBoot == null) {
                    // The boot channel is created at IMPORTANCE_DEFAULT, one level above the LOW
                    // used by most channels here.
                    notificationChannelBoot = new NotificationChannel(NOTI_CHANNEL_BOOT_ID,
                            "NOTI_CHANNEL_BOOT", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannelBoot.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    manager.createNotificationChannel(notificationChannelBoot);
                }

                notification = new Notification.Builder(context, NOTI_CHANNEL_BOOT_ID)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setTicker(ticker)
                        .setContentTitle(title)
                        .setContentText(Msg)
                        .setSmallIcon(R.drawable.ic_noti_auth_released)
                        .setLargeIcon(largeIcon)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .build();
            } else {
                // The pre-O build sets no content text, so Msg is shown only on O and later.
                // setOnlyAlertOnce is set on this branch only.
                notification = new NotificationCompat.Builder(context)
                        .setTicker(ticker)
                        .setContentTitle(title)
                        .setSmallIcon(R.drawable.ic_noti_auth_released)
                        .setLargeIcon(largeIcon)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .build();
            }

            // Reusing id 1241 makes repeated boot notices replace one another, and
            // clearBootNotifications can remove them by that id.
            manager.notify(NOTI_ID_BOOT, notification);
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Builds the low-importance service notice and moves the given Service into the foreground
     * under id 1238. It returns the built notification, or null if an exception is thrown before
     * build completes. If startForeground itself throws, the built notification is still returned,
     * but the service has not entered the foreground.
     */
    public static Notification notifyService(Service context, String serviceName) {
        LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager] notifyService() ...... START ... " + serviceName +" Call");
        Notification notification = null;
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(context, ActivityIntro.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Pins the intent to the app's own package, as bootNotifyService does.
            intent.setPackage("com.sk.vas.tshare");


            PendingIntent pendingIntent;
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }else{
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }

            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_noti_tshare);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This channel is shared with notifyService2, so whichever of the two runs first
                // in the process creates it.
                if (notificationChannelService == null) {
                    notificationChannelService = new NotificationChannel(NOTI_CHANNEL_SERVICE,
                            "NOTI_CHANNEL_SERVICE", NotificationManager.IMPORTANCE_LOW);
                    notificationChannelService.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    manager.createNotificationChannel(notificationChannelService);
                }

                notification = new Notification.Builder(context, NOTI_CHANNEL_SERVICE)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setTicker(context.getResources().getText(R.string.noti_ticker_tshare_service))
                        .setContentTitle(context.getResources().getText(R.string.noti_title_tshare_service))
                        .setSmallIcon(R.drawable.ic_noti_auth_released)
                        .setLargeIcon(largeIcon)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .build();
            } else {
                // The pre-O branch sets the same ticker, title, icons and intent as the O branch,
                // but has no visibility setting.
                notification = new NotificationCompat.Builder(context)
                        .setTicker(context.getResources().getText(R.string.noti_ticker_tshare_service))
                        .setContentTitle(context.getResources().getText(R.string.noti_title_tshare_service))
                        .setSmallIcon(R.drawable.ic_noti_auth_released)
                        .setLargeIcon(largeIcon)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .build();
            }


            // startForeground both posts the notice and marks the service as foreground. On O and
            // later, a service started with startForegroundService has to reach this call soon
            // after it starts.
            context.startForeground(NOTI_ID_SERVICE, notification);
        }catch (Exception e){
            e.printStackTrace();
        }


        return notification;
    }


    /**
     * Builds the same service notice as notifyService, but from a plain Context. It starts
     * ProviderConsumerService as a foreground service, then posts the notice itself with notify
     * under id 1238. Nothing here is inside a try/catch, so a failure while starting the service
     * or posting the notice reaches the caller, and no notification is returned.
     */
    public static Notification notifyService2(Context context) {
        LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager] notifyService() ...... START ... ");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;

        Intent intent = new Intent(context, ActivityIntro.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setPackage("com.sk.vas.tshare");


        PendingIntent pendingIntent;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }else{
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_noti_tshare);


        // The service channel is created here too, so this method can post on it even if
        // notifyService has not run yet in this process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationChannelService == null) {
                notificationChannelService = new NotificationChannel(NOTI_CHANNEL_SERVICE,
                        "NOTI_CHANNEL_SERVICE", NotificationManager.IMPORTANCE_LOW);
                notificationChannelService.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                manager.createNotificationChannel(notificationChannelService);
            }

            notification = new Notification.Builder(context, NOTI_CHANNEL_SERVICE)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setTicker(context.getResources().getText(R.string.noti_ticker_tshare_service))
                    .setContentTitle(context.getResources().getText(R.string.noti_title_tshare_service))
                    .setSmallIcon(R.drawable.ic_noti_auth_released)
                    .setLargeIcon(largeIcon)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
        } else {
            notification = new NotificationCompat.Builder(context)
                    .setTicker(context.getResources().getText(R.string.noti_ticker_tshare_service))
                    .setContentTitle(context.getResources().getText(R.string.noti_title_tshare_service))
                    .setSmallIcon(R.drawable.ic_noti_auth_released)
                    .setLargeIcon(largeIcon)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
        }


        Intent restoreService = new Intent(context, ProviderConsumerService.class);
        // ContextCompat calls startForegroundService on O and later and startService below O. On O
        // and later, the started service must then call startForeground itself.
        ContextCompat.startForegroundService(context, restoreService);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(restoreService);
        }

        // Posting under NOTI_ID_SERVICE uses the same slot as notifyService, so either notice
        // replaces the other.
        manager.notify(NOTI_ID_SERVICE, notification);

        return notification;
    }

    /**
     * Returns true only on O and later, when the app's notifications are enabled overall and the
     * service channel is not set to IMPORTANCE_NONE. Every other path returns false: API N through
     * N_MR1, a null manager, a disabled channel or app, and any caught exception.
     */
    public static boolean notifyServiceCheck(Service context) {
        LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager] notifyServiceCheck() ...... START ... 서비스 알림 표시 여부");
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The outer check admits N, but the channel lookup needs O. On N and N_MR1 the method
            // falls through and returns false.
            if(manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = manager.getNotificationChannel(NOTI_CHANNEL_SERVICE);
                    boolean enabled = manager.areNotificationsEnabled();
                    if (enabled && channel.getImportance() != NotificationManager.IMPORTANCE_NONE) {
                        LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager] notifyServiceCheck() ...... 구동중 활성화 중");
                        return true;
                    } else {
                        LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager] notifyServiceCheck() ...... 구동중 비활성화 중");
                    }
                }
            }

        }catch (Exception e){
            LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager] notifyServiceCheck() ...... error : " + e.getMessage());
            e.printStackTrace();
        }



        return false;
    }

    /**
     * Checks only the service channel, not the app-wide switch. A missing channel, or one at
     * IMPORTANCE_NONE, counts as unavailable. Below O it returns false, because there is no
     * channel to check. Below M it returns false without logging, because getSystemService(Class)
     * only exists from API 23.
     */
    public static boolean notifyServiceCheck2(Context context) {
        boolean bIfNotificationIsAvailable = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = notificationManager.getNotificationChannel(NOTI_CHANNEL_SERVICE);
                if (channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_NONE) {
                    bIfNotificationIsAvailable = true;
                }
            }

            if (bIfNotificationIsAvailable) {
                LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager] notifyServiceCheck2() ...... 특정 알림 채널이 활성화된 상태 ");
            } else {
                LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager] notifyServiceCheck2() ...... 특정 알림 채널이 비활성화된 상태 ");
            }
        }

        return bIfNotificationIsAvailable;
    }


    /**
     * Shows one call-forwarding notice and clears the competing ones. With isCFork true, it
     * cancels 1235 and 1236 and posts 1239 on the CFork channel, and isMobile is ignored. With
     * isCFork false and isMobile true, it cancels 1235 and 1239 and posts 1236 on the phone
     * channel. With both false, it cancels 1236 and 1239 and posts 1235 on the watch channel.
     */
    public static void notifyToggle(Context context, boolean isMobile, boolean isCFork) {
        LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager][notifyToggle] START ");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;

        // Cancel failures are only logged, so the new notice is still posted after them.
        try {
            if (isCFork) {
                manager.cancel(NOTI_ID_CFW_WATCH);
                manager.cancel(NOTI_ID_CFW_PHONE);
                LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager][notifyToggle] isCfork ");
            } else {
                if(isMobile){
                    manager.cancel(NOTI_ID_CFW_WATCH);
                }else {
                    manager.cancel(NOTI_ID_CFW_PHONE);
                }
                manager.cancel(NOTI_ID_CFW_CFORK);

            }
        } catch (Exception e) {
            LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager][notifyToggle] error : " + e.getMessage());
        }

        Intent intent = new Intent(context, ActivityIntro.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }else{
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_noti_tshare);

        CharSequence ticker;
        CharSequence title;
        CharSequence msg;
        int resId;

        // Text and small icon are chosen by the same branches that choose the channel and the id.
        // For example, isCFork false and isMobile false gives the watch strings and
        // ic_noti_callfw_w.
        if (isCFork) {
            ticker = context.getResources().getText(R.string.noti_ticker_cfw_cfork);
            title = context.getResources().getText(R.string.noti_title_cfw_cfork);
            msg = context.getResources().getText(R.string.noti_msg_cfw_cfork);
            resId = R.drawable.ic_noti_callfw_cfork;
        } else {
            if(isMobile) {
                ticker = context.getResources().getText(R.string.noti_ticker_cfw_mobile);
                title  = context.getResources().getText(R.string.noti_title_cfw_mobile);
                msg    = context.getResources().getText(R.string.noti_msg_cfw_mobile);
                resId  = R.drawable.ic_noti_callfw_hh;
            }else {
                ticker = context.getResources().getText(R.string.noti_ticker_cfw_watch);
                title  = context.getResources().getText(R.string.noti_title_cfw_watch);
                msg    = context.getResources().getText(R.string.noti_msg_cfw_watch);
                resId  = R.drawable.ic_noti_callfw_w;
            }
        }

        LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager][notifyToggle] Notification call");

        // All four low-importance channels are created on first use, including the license-linked
        // one this method never posts to. This keeps their creation independent of which method
        // runs first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationChannelCFWWatch == null) {
                notificationChannelCFWWatch = new NotificationChannel(NOTI_CHANNEL_CFW_WATCH,
                        "NOTI_CHANNEL_CFW_WATCH", NotificationManager.IMPORTANCE_LOW);
                notificationChannelCFWWatch.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                manager.createNotificationChannel(notificationChannelCFWWatch);
            }

            if (notificationChannelCFWPhone == null) {
                notificationChannelCFWPhone = new NotificationChannel(NOTI_CHANNEL_CFW_PHONE,
                        "NOTI_CHANNEL_CFW_PHONE", NotificationManager.IMPORTANCE_LOW);
                notificationChannelCFWPhone.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                manager.createNotificationChannel(notificationChannelCFWPhone);
            }

            if (notificationChannelCFWCFork == null) {
                notificationChannelCFWCFork = new NotificationChannel(NOTI_CHANNEL_CFW_CFORK,
                        "NOTI_CHANNEL_CFW_PHONE", NotificationManager.IMPORTANCE_LOW);
                notificationChannelCFWCFork.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                manager.createNotificationChannel(notificationChannelCFWCFork);
            }

            if (notificationChannelLicenseLinked == null) {
                notificationChannelLicenseLinked = new NotificationChannel(NOTI_CHANNEL_LICENSE_LINKED,
                        "NOTI_ID_LICENSE_LINKED", NotificationManager.IMPORTANCE_LOW);
                notificationChannelLicenseLinked.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                manager.createNotificationChannel(notificationChannelLicenseLinked);
            }

            // Starts at the watch channel and is overwritten only for CFork or mobile. For
            // example, isCFork false and isMobile true gives NOTI_CHANNEL_CFW_PHONE.
            String channelId = NOTI_CHANNEL_CFW_WATCH;
            if(isCFork){
                channelId = NOTI_CHANNEL_CFW_CFORK;
            }else {
                if(isMobile){
                    channelId = NOTI_CHANNEL_CFW_PHONE;
                }
            }

            // setOnlyAlertOnce keeps a re-post under the same id from alerting again while the
            // earlier notice is still showing.
            notification = new Notification.Builder(context, channelId)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setTicker(ticker)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setSmallIcon(resId)
                    .setLargeIcon(largeIcon)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
        } else {
            // The pre-O build uses the same text, icon and alert-once settings, with no channel.
            notification = new NotificationCompat.Builder(context)
                    .setTicker(ticker)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setSmallIcon(resId)
                    .setLargeIcon(largeIcon)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
        }

        // A CFork notice is posted under the CFork id; otherwise the id depends on isMobile.
        manager.notify(isCFork ? NOTI_ID_CFW_CFORK : (isMobile) ? NOTI_ID_CFW_PHONE : NOTI_ID_CFW_WATCH, notification);
    }

    /**
     * Posts the license-linked notice under id 1240. It first cancels 1240 itself and both the
     * phone and watch call-forwarding notices; the CFork notice, 1239, stays. Only the cancels are
     * guarded, so a failure while building or posting reaches the caller.
     */
    public static void notifyLicenseLinked(Context context, String result) {
        LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager][notifyLicenseLinked] START ");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;

        try {
            manager.cancel(NOTI_ID_LICENSE_LINKED);
            manager.cancel(NOTI_ID_CFW_WATCH);
            manager.cancel(NOTI_ID_CFW_PHONE);
        } catch (Exception e) {
            LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager][notifyToggle] error : " + e.getMessage());
        }

        // Tapping this notice opens a web page through ACTION_VIEW instead of ActivityIntro.
        // CLEAR_TASK together with NEW_TASK starts the task of the app that handles it fresh.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setData(Uri.parse("https://notice.example/app/tsv2/notice/license.html"));

        PendingIntent pendingIntent;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }else{
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_noti_tshare);

        CharSequence ticker = context.getResources().getText(R.string.noti_ticker_license_linked);
        CharSequence title  = context.getResources().getText(R.string.noti_title_license_linked);
        CharSequence msg    = context.getResources().getText(R.string.noti_msg_license_linked);

        LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager][notifyLicenseLinked] ticker : " + ticker);
        LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager][notifyLicenseLinked] ticker : " + title);
        LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager][notifyLicenseLinked] ticker : " + msg);
        LogUtil.d(TAG, "[DEV][tshare][TSNotificationManager][notifyLicenseLinked] Notification call");

        // Creates the same four channels as notifyToggle, so whichever of the two runs first sets
        // them all up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationChannelCFWWatch == null) {
                notificationChannelCFWWatch = new NotificationChannel(NOTI_CHANNEL_CFW_WATCH,
                        "NOTI_CHANNEL_CFW_WATCH", NotificationManager.IMPORTANCE_LOW);
                notificationChannelCFWWatch.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                manager.createNotificationChannel(notificationChannelCFWWatch);
            }

            if (notificationChannelCFWPhone == null) {
                notificationChannelCFWPhone = new NotificationChannel(NOTI_CHANNEL_CFW_PHONE,
                        "NOTI_CHANNEL_CFW_PHONE", NotificationManager.IMPORTANCE_LOW);
                notificationChannelCFWPhone.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                manager.createNotificationChannel(notificationChannelCFWPhone);
            }

            if (notificationChannelCFWCFork == null) {
                notificationChannelCFWCFork = new NotificationChannel(NOTI_CHANNEL_CFW_CFORK,
                        "NOTI_CHANNEL_CFW_PHONE", NotificationManager.IMPORTANCE_LOW);
                notificationChannelCFWCFork.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                manager.createNotificationChannel(notificationChannelCFWCFork);
            }

            if (notificationChannelLicenseLinked == null) {
                notificationChannelLicenseLinked = new NotificationChannel(NOTI_CHANNEL_LICENSE_LINKED,
                        "NOTI_ID_LICENSE_LINKED", NotificationManager.IMPORTANCE_LOW);
                notificationChannelLicenseLinked.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                manager.createNotificationChannel(notificationChannelLicenseLinked);
            }

            // Unlike bootNotifyService's O branch, this one also sets setOnlyAlertOnce, matching
            // its pre-O branch.
            notification = new Notification.Builder(context, NOTI_CHANNEL_LICENSE_LINKED)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setTicker(ticker)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setSmallIcon(R.drawable.ic_noti_auth_released)
                    .setLargeIcon(largeIcon)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
        } else {
            notification = new NotificationCompat.Builder(context)
                    .setTicker(ticker)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setSmallIcon(R.drawable.ic_noti_auth_released)
                    .setLargeIcon(largeIcon)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
        }

        // Because of the cancel above, this always posts a fresh notice rather than updating one
        // already showing.
        manager.notify(NOTI_ID_LICENSE_LINKED, notification);
    }

    /**
     * Keeps the GM-removed notice in step with isInstalled. It always cancels 1237 first, then
     * returns if isInstalled is true, or posts the notice again if it is false. Calling it twice
     * with false therefore leaves a single notice. Every failure is printed and swallowed.
     */
    public static void onGMInstall(Context context, boolean isInstalled) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(NOTI_ID_GM_REMOVED);
            // The cancel comes before this check, so passing true is enough to clear a notice left
            // from an earlier false call.
            if(isInstalled){
                return;
            }


            Notification notification;

            Intent intent = new Intent(context, ActivityIntro.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent;
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }else{
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }

            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_noti_tshare);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (notificationChannelGMRemoved == null) {
                    notificationChannelGMRemoved = new NotificationChannel(NOTI_CHANNEL_GM_REMOVED,
                            "NOTI_CHANNEL_GM_REMOVED", NotificationManager.IMPORTANCE_LOW);
                    notificationChannelGMRemoved.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    manager.createNotificationChannel(notificationChannelGMRemoved);
                }

                // The content title reuses the generic dialog_title_info string, and the small
                // icon is the GM-specific one.
                notification = new Notification.Builder(context, NOTI_CHANNEL_GM_REMOVED)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setTicker(context.getResources().getText(R.string.noti_ticker_gm_removed))
                        .setContentTitle(context.getResources().getText(R.string.dialog_title_info))
                        .setContentText(context.getResources().getText(R.string.noti_msg_gm_removed))
                        .setSmallIcon(R.drawable.ic_noti_gm)
                        .setLargeIcon(largeIcon)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .build();
            } else {
                notification = new NotificationCompat.Builder(context)
                        .setTicker(context.getResources().getText(R.string.noti_ticker_gm_removed))
                        .setContentTitle(context.getResources().getText(R.string.dialog_title_info))
                        .setContentText(context.getResources().getText(R.string.noti_msg_gm_removed))
                        .setSmallIcon(R.drawable.ic_noti_gm)
                        .setLargeIcon(largeIcon)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .build();
            }

            // Posting under the fixed id 1237 matches the cancel at the top of this method.
            manager.notify(NOTI_ID_GM_REMOVED, notification);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
