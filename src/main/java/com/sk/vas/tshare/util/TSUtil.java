/*
 * Static helpers for a sign-in check, a Google Play services check, timestamp formatting and lists
 * of runtime permissions. checkNeedAuth reads the symmetric key, token, registered number and
 * phone number from SecurePref in that order, and compares phone numbers only once all four exist.
 * The permission helpers branch on API level: below 30, phone access means READ_PHONE_STATE, and
 * from 30 it means READ_PHONE_NUMBERS. For Bluetooth, BLUETOOTH is used from API 23 and
 * BLUETOOTH_CONNECT from API 31. Each list helper returns only the permissions not yet granted, so
 * an empty list means nothing is missing.
 */
package com.sk.vas.tshare.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.common.GoogleApiAvailability;
import com.galtanor.android.skeleton.util.LogTag;
import com.galtanor.android.skeleton.util.Util;
import com.sk.vas.tshare.common.c.CheckNeedAuthResults;
import com.sk.vas.tshare.prefs.SecurePref;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TSUtil {
    private static LogTag TAG = new LogTag("com.sk.vas.tshare.util.TSUtil", "TSUtil", Thread.currentThread());

    /**
     * Returns NO_HISTORY at the first of the four stored values that is null, so later values are
     * not read. A stored number that differs from the device's current one gives SIM_CHANGED, and
     * only a full match gives SAFE.
     */
    public static CheckNeedAuthResults checkNeedAuth(Context ctx) {
        String symKey = null;
        String token = null;
        String registedNumber = null;
        String phoneNumber = null;

        symKey = SecurePref.getSymKey(ctx);
        // The key and token are masked in the log, showing only whether they are present, while
        // the registered and phone numbers are logged as read.
        LogUtil.d(TAG, "[LJY][TSUtil][checkNeedAuth] symKey = "+(symKey == null ? "null" : "****"));
        if(symKey == null)
            return CheckNeedAuthResults.NO_HISTORY;

        token = SecurePref.getToken(ctx);
        LogUtil.d(TAG, "[LJY][TSUtil][checkNeedAuth] token = "+(token == null ? "null" : "****"));
        if(token == null)
            return CheckNeedAuthResults.NO_HISTORY;

        registedNumber = SecurePref.getRegnum(ctx);
        LogUtil.d(TAG, "[LJY][TSUtil][checkNeedAuth] regnum = "+registedNumber);
        if(registedNumber == null)
            return CheckNeedAuthResults.NO_HISTORY;

        //TSNum 저장돼있는거 가져오기.
        phoneNumber = SecurePref.getPhoneNumber(ctx);
        LogUtil.d(TAG, "[LJY][TSUtil][checkNeedAuth] storedPhoneNumber = "+phoneNumber);
        if(phoneNumber == null) {
            return CheckNeedAuthResults.NO_HISTORY;
        }

        // The phone's current number, compared with the number stored at sign-in.
        String curPhoneNumber = Util.getPhoneNumber(ctx);
        LogUtil.d(TAG, "[LJY][TSUtil][checkNeedAuth] phoneNumber = "+curPhoneNumber);
        //두개를 비교 함.
        if(!phoneNumber.equals(curPhoneNumber))
            return CheckNeedAuthResults.SIM_CHANGED;

        return CheckNeedAuthResults.SAFE;
    }

    //권한 상태를 체크하고 결과를 리턴함.
    public static boolean checkPermissionState(Context ctx) {
        boolean bRet = true;
        if(Util.hasM()) {
            //여기에서 상태를 판단해야 함.
            LogUtil.i(TAG, "[ljy] checkPermissionState ### 1 ####");

            // API 30 is the split point used by every phone-permission check here:
            // READ_PHONE_STATE below it, READ_PHONE_NUMBERS at or above it.
            if(Build.VERSION.SDK_INT < 30){
                //READ_PHONE_STATE 권한 체크 (기존 것)
                if(ctx.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    bRet = false;
                }
            }
            else { //API 버전 30 이상일때는 READ_PHONE_NUMBERS 체크 해야 함.
                LogUtil.i(TAG, "[ljy] checkPermissionState ### 2 ####");
                if(ctx.checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS)
                        != PackageManager.PERMISSION_GRANTED) {
                    bRet = false;
                }
            }

        }

        return bRet;
    }

    /**
     * Only ConnectionResult.SUCCESS gives true. Resolvable and unresolvable errors both return
     * false and differ only in what is logged, so callers cannot tell them apart from the result.
     */
    public static boolean checkGooglePlayServicesEnable(Context context) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int result = api.isGooglePlayServicesAvailable(context);
        if(result != com.google.android.gms.common.ConnectionResult.SUCCESS) {
            if(api.isUserResolvableError(result)) {
                LogUtil.i(TAG, "GoogleApiAvailability.isUserResolvableError." + result);
                return false;
            } else {
                LogUtil.i(TAG, "This device is not supported.");
                return false;
            }
        } else {
            return true;
        }
    }


    /**
     * 월-일 줄바꿈 시:분:초 형식의 문자열을 만들어 준다.
     */
    public static String formatTime(long timeStamp) {
        // A new formatter is built on each call, so no SimpleDateFormat state is shared between
        // threads. It uses the default locale and time zone, with month-day on one line and the
        // time with milliseconds on the next.
        return new SimpleDateFormat("MM-dd\nHH:mm:ss.SSS").format(new Date(timeStamp));
    }

    /**
     * Returns at most one entry, the phone-number permission for the API level, and an empty list
     * once that permission is granted.
     */
    public static List<String> getPhoneStatePermissions(Context ctx) {
        List<String> permissions = new ArrayList<>();

        if(Build.VERSION.SDK_INT < 30) { //전화기 관련 권한만 요청.
            //READ_PHONE_STATE 권한 체크 (기존 것)
            if (ctx.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                LogUtil.i(TAG, "[ljy] checkRequiredMPermission : add : READ_PHONE_STATE");
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
        }
        else {
            //READ_PHONE_NUMBERS 권한 체크
            if (ctx.checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS)
                    != PackageManager.PERMISSION_GRANTED) {
                LogUtil.i(TAG, "[ljy] checkRequiredMPermission : add : READ_PHONE_NUMBERS");
                permissions.add(Manifest.permission.READ_PHONE_NUMBERS);
            }
        }
        return permissions;
    }

    /**
     * Combines the phone-number permission with the Bluetooth one for the API level, in that
     * order, so the list holds at most two entries. For example, on API 30 with neither granted,
     * it is READ_PHONE_NUMBERS then BLUETOOTH.
     */
    public static List<String> getRequiredPhonePermissions(Context ctx) {
        List<String> permissions = new ArrayList<>();

        if(Build.VERSION.SDK_INT < 30) {
            //READ_PHONE_STATE 권한 체크 (기존 것)
            if(ctx.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                LogUtil.i(TAG, "[ljy] checkRequiredMPermission : add : READ_PHONE_STATE");
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }

            if(Build.VERSION.SDK_INT >= 23) {
                if (ctx.checkSelfPermission(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                    LogUtil.i(TAG, "[ljy] checkRequiredMPermission : add : BLUETOOTH");
                    permissions.add(Manifest.permission.BLUETOOTH);
                }
            }
        }
        else { //READ_PHONE_NUMBERS 권한 체크 -> 폰번호는 읽을 수 있어야 됨.
            if(ctx.checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS)
                    != PackageManager.PERMISSION_GRANTED) {
                LogUtil.i(TAG, "[ljy] checkRequiredMPermission : add : READ_PHONE_NUMBERS");
                permissions.add(Manifest.permission.READ_PHONE_NUMBERS);
            }

            //API 버전에 따라서 권한 요청을 다르게 함.
            if(Build.VERSION.SDK_INT >= 31) { //API 31 이상일때는 BLUETOOTH_CONNECT
                if (ctx.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    LogUtil.i(TAG, "[ljy] checkRequiredMPermission : add : BLUETOOTH_CONNECT");
                    permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
                }
            }
            else if(Build.VERSION.SDK_INT >= 23) { //기존 방식.
                if (ctx.checkSelfPermission(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                    LogUtil.i(TAG, "[ljy] checkRequiredMPermission : add : BLUETOOTH");
                    permissions.add(Manifest.permission.BLUETOOTH);
                }
            }
        }

        return permissions;
    }


    /**
     * Below API 23 neither branch runs and the list is always empty; otherwise it holds at most
     * the one Bluetooth permission for the level.
     */
    public static List<String> getBluetoothPermissions(Context ctx) {
        List<String> permissions = new ArrayList<>();

        //API 버전에 따라서 권한 요청을 다르게 함.
        if(Build.VERSION.SDK_INT >= 31) { //API 31 이상일때는 BLUETOOTH_CONNECT
            LogUtil.i(TAG, "[ljy] checkRequiredPermission ### 1 ####");
            if (ctx.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                LogUtil.i(TAG, "[ljy] checkRequiredPermission ### add : BLUETOOTH");
                permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
        }
        else if(Build.VERSION.SDK_INT >= 23) { //기존 방식.
            LogUtil.i(TAG, "[ljy] checkRequiredPermission ### 2 ####");
            if (ctx.checkSelfPermission(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.BLUETOOTH);
            }
        }

        return permissions;
    }

    //권한을 체크하고, 필요한 권한을 가져옴.
    public static List<String> checkRequiredPermission(Context ctx) {

        List<String> permissions = new ArrayList<>();

        if(Build.VERSION.SDK_INT < 30) {
            //READ_PHONE_STATE 권한 체크 (기존 것)
            LogUtil.i(TAG, "[ljy] checkRequiredPermission ### 1 ####");
            if(ctx.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
        }
        else { //READ_PHONE_NUMBERS 권한 체크 -> 폰번호는 읽을 수 있어야 됨.
            LogUtil.i(TAG, "[ljy] checkRequiredPermission ### 2 ####");
            if(ctx.checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_NUMBERS);
            }
        }

        //API 버전에 따라서 권한 요청을 다르게 함.
        if(Build.VERSION.SDK_INT >= 31) { //API 31 이상일때는 BLUETOOTH_CONNECT
            LogUtil.i(TAG, "[ljy] checkRequiredPermission ### 3 #### BLUETOOTH_CONNECT");
            if (ctx.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
        }
        else if(Build.VERSION.SDK_INT >= 23) { //기존 방식.
            LogUtil.i(TAG, "[ljy] checkRequiredPermission ### 4 #### BLUETOOTH");
            if (ctx.checkSelfPermission(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.BLUETOOTH);
            }
        }

        return permissions;
    }

}
