/*
 * Opens an app store page or an app store search for this app. The store is chosen by a number
 * read from the bundled asset store.txt. callMarketDetail and callMarketSearch call
 * getCurrentMarket, which calls queryAppStoreType, and then hand off to a store-specific launcher.
 * Each launcher tries a first intent and, where one exists, a web fallback. It swallows
 * ActivityNotFoundException, so a missing store app does not throw to the caller. The enum
 * constant a method is called on has no effect on which store is used.
 */
package com.cysanix.card.alarm.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public enum MarketType {

	GOOGLE_PLAY("GP"),
	TSTORE("TS");
	
	/**
	 * Short code for each store, returned by getTypeInitial; the launch paths never read it.
	 */
	private String typeInitial = "";
	
	/**
	 * Store numbers queryAppStoreType can return. Only APPSTORE_TSTORE changes the choice; every
	 * other number, including 2 to 4, leads to GOOGLE_PLAY.
	 */
	static final int APPSTORE_GOOGLE = 0;
	static final int APPSTORE_TSTORE = 1; 
	static final int APPSTORE_OLLEH = 2;
	static final int APPSTORE_UPLUS = 3;
	static final int APPSTORE_SAMSUNG = 4;

	private MarketType(String type) {
		this.typeInitial = type;
	}

	/**
	 * Opens the detail page for a fixed package name or product ID, in whichever store
	 * getCurrentMarket picks.
	 */
	void callMarketDetail(Context context) {
		switch (getCurrentMarket(context)) {
		case GOOGLE_PLAY:
			callGoogleMarketDetail(context, "com.cysanix.launcher");
			break;

		case TSTORE:
			callTstoreMarketDetail(context, "0000400599");
			break;
		}

	}

	void callMarketSearch(Context context, String keyword) {
		switch (getCurrentMarket(context)) {
		case GOOGLE_PLAY:
			callGoogleMarketSearch(context, keyword);
			break;

		case TSTORE:
			callTstoreMarketSearch(context, keyword);
			break;
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity. If no app
	 * handles the market scheme, the same page opens through the Play web address. If that also
	 * fails, nothing happens.
	 */
	private void callGoogleMarketDetail(Context context, String title) {
		try {
			Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
			marketLaunch.setData(Uri.parse("market://details?id=" + title));
			marketLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(marketLaunch);
		} catch (ActivityNotFoundException e) {
			try {
				Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
				marketLaunch.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + title));
				marketLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(marketLaunch);
			} catch (ActivityNotFoundException e2) {
			}
		}
	}

	/**
	 * Same two-step pattern as the detail launcher, with the keyword appended to the query as
	 * given.
	 */
	private void callGoogleMarketSearch(Context context, String keyword) {
		try {
			Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
			marketLaunch.setData(Uri.parse("market://search?q=" + keyword));
			marketLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(marketLaunch);
		} catch (ActivityNotFoundException e) {
			try {
				Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
				marketLaunch.setData(Uri.parse("http://play.google.com/store/search?q=" + keyword));
				marketLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(marketLaunch);
			} catch (ActivityNotFoundException e2) {
			}
		}
	}

	/**
	 * Targets the store app by explicit component and passes the request as bytes in the form
	 * PRODUCT_VIEW/title/1/PAYMENT. If that app is missing, it falls back to a short web link
	 * built from the same title.
	 */
	private void callTstoreMarketDetail(Context context, String title) {
		try {
			Intent marketLaunch = new Intent();
			marketLaunch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			marketLaunch.setClassName("com.skt.skaf.A000Z00040",
					"com.skt.skaf.A000Z00040.A000Z00040");
			marketLaunch.setAction("COLLAB_ACTION");
			marketLaunch.putExtra("com.skt.skaf.COL.URI",
					("PRODUCT_VIEW/" + title + "/1/PAYMENT").getBytes());
			marketLaunch.putExtra("com.skt.skaf.COL.REQUESTER",
					"A000Z00040");
			context.startActivity(marketLaunch);
		} catch (ActivityNotFoundException e) {
			try {
				Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
				marketLaunch.setData(Uri.parse("http://tsto.re/" + title));
				marketLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(marketLaunch);
			} catch (ActivityNotFoundException e2) {
			}
		}
	}

	/**
	 * Unlike the detail launcher this has no web fallback, so without the store app the call does
	 * nothing.
	 */
	private void callTstoreMarketSearch(Context context, String keyword) {
		try {
			Intent marketLaunch = new Intent();
			marketLaunch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			marketLaunch.setClassName("com.skt.skaf.A000Z00040",
					"com.skt.skaf.A000Z00040.A000Z00040");
			marketLaunch.setAction("COLLAB_ACTION");
			marketLaunch.putExtra("com.skt.skaf.COL.URI",
					("SEARCH_ACTION/0/" + keyword + "/0").getBytes());
			marketLaunch.putExtra("com.skt.skaf.COL.REQUESTER",
					"A000Z00040");
			context.startActivity(marketLaunch);
		} catch (ActivityNotFoundException e) {

		}
	}

	/**
	 * Reads the asset again on every call; nothing is cached.
	 */
	static MarketType getCurrentMarket(Context context) {
		MarketType mMarketType = null;
		if (queryAppStoreType(context) == APPSTORE_TSTORE) {
			mMarketType = MarketType.TSTORE;
		}else{
			mMarketType = MarketType.GOOGLE_PLAY;
		}
		
		return mMarketType;
	}

	String getTypeInitial() {
		return typeInitial;
	}

	/**
	 * @return 0(Google Play)/1(T스토어)/2(Olleh마켓)/3(우플러스마켓)/4(Samsung Apps)
	 */
	private static int queryAppStoreType(Context context) {
		// Changes only after a successful parse, so a missing asset, an IOException or non-numeric
		// text all leave Google Play.
		int cType = APPSTORE_GOOGLE;
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		
		AssetManager assetManager = context.getAssets();
		try {
			inputStream = assetManager.open("store.txt");
			inputStreamReader = new InputStreamReader(inputStream);

			int bufferSize = 128;
			char[] buffer = new char[bufferSize];
			// One read of at most 128 characters; only the first token is used.
			int readCount = inputStreamReader.read(buffer);
			// An empty file makes read return -1, so the default "0" is kept.
			String value = "0";
			if(readCount > 0) {
				// Splits on whitespace and takes the first token: "1\n" gives "1", which selects
				// TSTORE. Leading whitespace makes the first token empty, parseInt throws, and the
				// result stays 0.
				String[] arrLine = new String(buffer, 0, readCount).split("\\s");
				if(arrLine != null && arrLine.length > 0) {
					value = arrLine[0];
				}
			}
			cType = Integer.parseInt(value);
		} catch (IOException e) {
		} catch (NumberFormatException e) {
		} finally {
			// Maps 0 and 1 to themselves; any other parsed number passes through unchanged.
			switch (cType) {
			case 0:
				cType = APPSTORE_GOOGLE;
				break;
				
			case 1:
				cType = APPSTORE_TSTORE;
				break;
			}
	
			// The reader and the stream are closed in separate try blocks, so a failure closing
			// one still lets the other be closed.
			try {
				if (inputStreamReader != null) {
					inputStreamReader.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e2) {
			}
		}

		return cType;
	}
}
