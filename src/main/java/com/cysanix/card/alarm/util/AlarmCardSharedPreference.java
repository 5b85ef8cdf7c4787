/*
 * Stores int and boolean values under string keys in one named SharedPreferences file opened with
 * MODE_MULTI_PROCESS. Each put commits synchronously before returning. Each getValue returns the
 * caller's default when the key is missing, or when reading it throws, for example because the key
 * holds another type.
 */
package com.cysanix.card.alarm.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AlarmCardSharedPreference
{
	public static final String PREF_MINI_CARD_ENABLE 			= "PREF_MINI_CARD_ENABLE";
	
	private final String PREF_NAME = "com.cysanix.card.alarm";
	private Context mContext = null;
	
	public AlarmCardSharedPreference(Context c)
	{
		mContext = c;
	}

	public void put(String key, int value)
	{
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
		
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		// commit() writes to disk before returning, unlike apply().
		editor.commit();
	}
	
	public int getValue(String key, int dftValue)
	{
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
		
		int val = dftValue;	
		try{
			// getInt throws ClassCastException if the key holds a non-int; the catch keeps
			// dftValue.
			val = pref.getInt(key, dftValue);
		}
		catch(Exception e)
		{	
		}
		
		return val;
	}
	
	public void put(String key, boolean value)
	{
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
				
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public boolean getValue(String key, boolean dftValue)
	{
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
		
		boolean val = dftValue;
		
		try{
			val = pref.getBoolean(key, dftValue);
		}
		catch(Exception e)
		{	
		}
		
		return val;
	}
}
