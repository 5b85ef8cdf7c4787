/*
 * Decides whether the card can be used by checking three device conditions: airplane mode, network
 * roaming and an active data connection. isCardAvailable is the entry point and combines the three
 * public checks. Each check reads a system service or setting, logs its result under TAG and
 * returns it, with no state kept between calls.
 */
package com.cysanix.card.alarm.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

public class AlarmExceptionUtil {
    private static final String TAG = AlarmExceptionUtil.class.getSimpleName();

    /**
     * 로밍 상태 체크
     */
    public static boolean isNetworkRoaming(Context context) {
        boolean isRoaming = false;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        isRoaming = telephonyManager.isNetworkRoaming();
        Log.d(TAG, "Result : " + isRoaming);
        return isRoaming;
    }

    /**
     * 비행기 모드인지 체크
     */
    @SuppressWarnings("deprecation")
    public static boolean isAirplaneMode(Context context) {
        boolean isAirplane = false;
        ContentResolver contentResolver = context.getContentResolver();
        // Airplane mode is read from the global settings table from API 17 (JELLY_BEAN_MR1) on and
        // from the system table on earlier releases, so the lookup is chosen by SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isAirplane = isAirplaneModeGlobal(contentResolver);
        } else {
            isAirplane = isAirplaneModeSystem(contentResolver);
        }
        Log.d(TAG, "Result : " + isAirplane);
        return isAirplane;
    }

    @TargetApi(17)
    private static boolean isAirplaneModeGlobal(ContentResolver contentResolver) {
        // A missing setting reads as 0, so the mode is reported off unless the stored value is
        // exactly 1.
        return Settings.Global.getInt(contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    @SuppressWarnings("deprecation")
    private static boolean isAirplaneModeSystem(ContentResolver contentResolver) {
        return Settings.System.getInt(contentResolver, Settings.System.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * 네트워크 사용을 위한 데이터 통신상태를 체크한다.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no active network this is null, which leaves the result false; a network that is
        // still connecting already counts as connected.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            isConnected = activeNetwork.isConnectedOrConnecting();
        }
        Log.d(TAG, "Result : " + isConnected);
        return isConnected;
    }

    /**
     * 카드 사용 조건 : 비행기 모드가 아니고, 로밍 중이 아니며, 네트워크가 연결되어 있을 때
     */
    public static boolean isCardAvailable(Context context) {
        if (context == null)
            return false;
        // Checks run left to right and stop at the first failing one, so roaming and connectivity
        // are not queried while airplane mode is on.
        if (isAirplaneMode(context) || isNetworkRoaming(context) || !isNetworkConnected(context))
            return false;
        return true;
    }

    private AlarmExceptionUtil() {
    }

}
