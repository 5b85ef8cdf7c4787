/*
 * Works with a separate launcher package to reach its card store. It checks whether that launcher
 * is installed at a usable version, running, or set as the default home app, and opens the
 * launcher or its store screen by intent. showCardStoreByAlarm schedules the store to open later
 * through AlarmManager, and showLauncherStore hands off to MarketType for the market page. All
 * calls go through the Context given to the constructor.
 */
package com.cysanix.card.alarm.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CardStoreUtil {
    private static final String tag = CardStoreUtil.class.getSimpleName();

    public static final String ACTION_CARD_STORE = "com.cysanix.card.VIEW_CARD_STORE2";
    public static final String LAUNCHER_PACKAGE = "com.cysanix.launcher";
    public static final String STOM_TSTORE_PID = "0000400599";
    public static final String EXTRA_DELAY_SPLASH = "com.cysanix.launcher.intent.extra.delay.splash";
    private static final int DOWNLOADABLE_LAUNCHER_VERSION_CODE = 154;

    private Context mContext;

    public CardStoreUtil(Context context) {
        mContext = context;
    }

    /**
     * 런처가 깔려있는지 체크한다.
     */
    public boolean isLauncherInstalled() {
        boolean isInstalled = false;
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo pkgInfo;
        try {
            // Only versionCode 154 or higher counts as installed; an older version or a missing
            // package both return false.
            pkgInfo = packageManager.getPackageInfo(LAUNCHER_PACKAGE, PackageManager.GET_META_DATA);
            if (pkgInfo.versionCode >= DOWNLOADABLE_LAUNCHER_VERSION_CODE) {
                isInstalled = true;
            } else {
                isInstalled = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * 런처가 실행중인지 체크한다.
     */
    public boolean isLauncherRunning() {
        boolean isRunning = false;

        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the two most recent tasks are inspected, and a match on any task's base activity
        // package marks the launcher as running.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(2);
        if (taskInfo != null) {
            for (ActivityManager.RunningTaskInfo info : taskInfo) {
                ComponentName name = info.baseActivity;
                Log.d(tag, name.getPackageName());
                if (name.getPackageName().equals(LAUNCHER_PACKAGE)) {
                    isRunning = true;
                }
            }
        }
        return isRunning;
    }

    public boolean isLauncherDefault() {
        boolean isDefault = false;

        IntentFilter launcherIntent = new IntentFilter(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_HOME);
        launcherIntent.addCategory(Intent.CATEGORY_DEFAULT);
        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        filters.add(launcherIntent);
        List<ComponentName> activityList = new ArrayList<ComponentName>();
        // Fills activityList with the preferred activities whose filters match the home intent;
        // the launcher is the default when its package is among them.
        mContext.getPackageManager().getPreferredActivities(filters, activityList, null);
        for (ComponentName cn : activityList) {
            Log.d(tag, cn.getPackageName());
            if (LAUNCHER_PACKAGE.equals(cn.getPackageName())) {
                isDefault = true;
                break;
            }
        }

        return isDefault;
    }
    

    public void executeLauncher() {
        Intent launcherIntent = new Intent();
        launcherIntent.addCategory(Intent.CATEGORY_HOME);
        launcherIntent.setPackage("com.cysanix.launcher");

        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_FORWARD_RESULT
                | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        launcherIntent.putExtra(EXTRA_DELAY_SPLASH, true);
        mContext.startActivity(launcherIntent);
    }

    public void showCardStore() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(LAUNCHER_PACKAGE, "com.cysanix.launcher.LauncherAlias"));
            // The launcher is told that the request comes from an external card and is given this
            // package's name. mContext must be an Activity here or the cast throws
            // ClassCastException. A missing launcher only prints the stack trace.
            intent.putExtra("launch_from_external_card", true);
            intent.putExtra("external_card_pkg_name", mContext.getPackageName());
            ((Activity) mContext).startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void showCardStoreByAlarm(long delay) {
        Intent mIntent = new Intent(CardStoreUtil.ACTION_CARD_STORE);
        // A fixed request code with FLAG_CANCEL_CURRENT means each call cancels the PendingIntent
        // made by the previous call and creates a new one.
        int mPendingIntentId = 147291;
        PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, mPendingIntentId, mIntent,
                android.app.PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // RTC fires after the delay in ms without waking a sleeping device.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delay, mPendingIntent);
    }

    public void showLauncherStore() {
        // The market is looked up for the current context first and is then asked to show its
        // detail page.
        MarketType mt = MarketType.getCurrentMarket(mContext);
        mt.callMarketDetail(mContext);
    }

}
