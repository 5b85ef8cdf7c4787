package com.cysanix.card.alarm.app.flurry;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/**
 * Default card app event tracker
 *
 */
public abstract class CardEventTracker {
    private static final String TAG = CardEventTracker.class.getSimpleName();
    protected static final boolean DEBUG = true;
    protected static final boolean CHECK_WIFI = false;
    /**
     * This is the master switch. When it is false, neither setLogEnabled nor logEvent reaches
     * FlurryAgent.
     */
    public static final boolean ENABLED = true;
    
    //Flurry 세션키
    public static final String FLURRY_SESSION_ID = "YOUR_FLURRY_API_KEY";

    /**
     * Enables or disables Flurry SDK logging
     * @param isLogEnabled
     */
    public static void setLogEnabled(boolean isLogEnabled){
        if(ENABLED){
        	FlurryAgent.setLogEnabled(isLogEnabled);
        }
    }
    
    /**
     * 초기화
     * @param ctx
     */
    public static void init(Context ctx){
    }
 
    /**
     * onActivityStart 이벤트
     * @param ctx
     */
    public static void onActivityStartImpl(Context ctx){
    }
    
    /**
     * onActivityStop 이벤트
     * @param ctx
     */
    public static void onActivityStopImpl(Context ctx){
    }
    
    /**
     * Log Event
     * @param ctx
     * @param event
     */
    public static void logEvent(Context ctx, String event){
    	// Both shorter overloads end in the four-argument logEvent with timed set to false.
    	logEvent(ctx, event, null, false);
    }
    
    /**
     * Log Event
     * @param ctx
     * @param event
     * @param params
     */
    public static void logEvent(Context ctx, String event, HashMap<String, String> params){
    	logEvent(ctx, event, params, false);
    }
    
    /**
     * Log Event
     * @param ctx
     * @param event
     * @param params
     * @param timed
     */
    public static void logEvent(Context ctx, String event, HashMap<String, String> params, boolean timed){
    	if(DEBUG){
    		android.util.Log.d(TAG, "logEvent(" + event + ") called. params:" + params);
    	}
    	if(ENABLED){
    		// A null or empty map uses the plain FlurryAgent.logEvent overload, so the event is
    		// recorded with no parameters.
    		if(params != null && params.size() != 0){
    			FlurryAgent.logEvent(event, params);
    		} else {
    			FlurryAgent.logEvent(event);
    		}
    	}
    }
    
    //Wifi connected state
    private static boolean isConnectedWifiNetwork(Context context) {
		boolean isConnected = true;
		ConnectivityManager manager = null;
		try {
			manager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (ni != null) {
				if (!ni.isAvailable() || !ni.isConnected()) {
					isConnected = false;
				}
			} else {
				isConnected = false;
			}
		} catch (SecurityException e) {
			isConnected = false;
			e.printStackTrace();
		}

		return isConnected;
	}
    
    private static boolean isWifiConnected(Context ctx){
    	return isConnectedWifiNetwork(ctx);
    } 
   
}
