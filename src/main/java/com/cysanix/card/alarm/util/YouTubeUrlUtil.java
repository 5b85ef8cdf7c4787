/*
 * Builds a top-rated video feed URL whose country path segment comes from the SIM country, but
 * only when that country is in a fixed list.
 */
package com.cysanix.card.alarm.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class YouTubeUrlUtil {

	private static String[] mCountry = { "AU", "BR", "CA", "CZ", "FR", "DE", "GB", "HK", "IN", "IE", "IT", "JP", "MX", "NL", "NZ", "PL", "RU", "KR", "ES", "SE", "TW", "US" };

	public static String getYouTubeUrl(Context context) {
		// gdata.youtube.com/feeds/api/standardfeeds/{국가코드}top_rated?v=2&alt=jsonc&max-results=50
		
		StringBuffer mURLBuffer = new StringBuffer();
		mURLBuffer.append("https://gdata.youtube.com/feeds/api/standardfeeds/");
		// An empty code drops the segment, giving standardfeeds/top_rated with no country between
		// them.
		mURLBuffer.append(getCountryCode(context));
		mURLBuffer.append("top_rated?v=2&alt=jsonc&max-results=50");

		return mURLBuffer.toString();
	}

	public static String getCountryCode(Context context) {
		StringBuffer sb = new StringBuffer();
		sb.append("");
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String iso = telephonyManager.getSimCountryIso();
		
		
		Set<String> countryset = new HashSet<String>(Arrays.asList(mCountry));
		// The country is checked in upper case but appended as the SIM reports it, so "kr" gives
		// "kr/". A country outside the list, or an empty one, gives "".
		if(countryset.contains(iso.toUpperCase())) {
			sb.append(iso);
			sb.append("/");
		}

		return sb.toString();
	}
}
