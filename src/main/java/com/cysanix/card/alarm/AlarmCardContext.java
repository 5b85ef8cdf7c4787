/*
 * Creates one full card and two mini card variants (square and rectangle), and gives each a
 * Handler plus a self-rescheduling Runnable. The clock runnables repeat every 1000 ms while their
 * card reports running. The search runnables poll the persister every 1000 ms until world clock
 * info is loaded. That info is shared state: the full card reads it to derive digital mode, and
 * the mini card runnables pass that mode on each tick. getMiniCard picks a variant by type code
 * and records which shape was last asked for.
 */
package com.cysanix.card.alarm;

import android.content.Context;
import android.os.Handler;

import com.cysanix.card.alarm.data.WorldClockInfo;
import com.cysanix.card.alarm.log.Log;
import com.cysanix.card.alarm.util.AlarmCardPersister;
import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.FullCard;
import com.cysanix.cfw.MiniCard;

import java.util.HashMap;

public class AlarmCardContext extends CardContext {

	private static final String TAG = "AlarmCardContext";

	private AlarmCardPersister mAlarmCardPersister;

	/**
	 * Stays null until a persister lookup returns a value or the setter assigns one. Both search
	 * runnables stop polling once it is non-null, so whichever loads it first ends both polls.
	 */
	private WorldClockInfo mWorldClockInfoMinicardEnable;

	private AlarmMiniCardSquare mAlarmMiniCardSquare = null;
	private AlarmMiniCardRectangle mAlarmMiniCardRectangle = null;
	/**
	 * Set by getMiniCard: true for type 1, false for type 2.
	 */
	private boolean mIsSquareType = true;

	private AlarmFullCard mAlarmFullCard = null;

	private Handler mSearchWorldClockInfoMinicardEnableSquareHandler;
	private Handler mSearchWorldClockInfoMinicardEnableRectangleHandler;
	private Handler mAlarmClockFullCardHandler;
	private Handler mAlarmClockMiniCardSquareHandler;
	private Handler mAlarmClockMiniCardRectangleHandler;

	public AlarmCardContext(String cardId, Context appContext, HashMap<String, Object> metaInfo) {
		super(cardId, appContext, metaInfo);

		mAlarmCardPersister = AlarmCardPersister.getAlarmCardPersister(mContext);

		mAlarmMiniCardSquare = new AlarmMiniCardSquare(this);
		mAlarmMiniCardRectangle = new AlarmMiniCardRectangle(this);
		mAlarmFullCard = new AlarmFullCard(this);

		// No-argument Handlers bind to the looper of the thread running this constructor, so every
		// runnable below runs on that thread.
		mAlarmClockMiniCardSquareHandler = new Handler();
		mAlarmClockMiniCardRectangleHandler = new Handler();
		
		mAlarmMiniCardSquare.setAlarmClockMiniCardRunnable(mAlarmClockMiniCardSquareHandler, mAlarmClockMiniCardSquareRunnable);
		mAlarmMiniCardRectangle.setAlarmClockMiniCardRunnable(mAlarmClockMiniCardRectangleHandler, mAlarmClockMiniCardRectangleRunnable);

		mSearchWorldClockInfoMinicardEnableSquareHandler = new Handler();
		mSearchWorldClockInfoMinicardEnableRectangleHandler = new Handler();

		mAlarmMiniCardSquare.setSearchWorldClockInfoMinicardEnableRunnable(mSearchWorldClockInfoMinicardEnableSquareHandler, mSearchWorldClockInfoMinicardEnableSquareRunnable);
		mAlarmMiniCardRectangle.setSearchWorldClockInfoMinicardEnableRunnable(mSearchWorldClockInfoMinicardEnableRectangleHandler, mSearchWorldClockInfoMinicardEnableRectangleRunnable);

		mAlarmClockFullCardHandler = new Handler();
		mAlarmFullCard.setAlarmClockFullCardRunnable(mAlarmClockFullCardHandler, mAlarmClockFullCardRunnable);
	}

	/**
	 * While the info is null, it reads once and reposts itself after 1000 ms, even if the read
	 * succeeded. If the read succeeds, the next run sees non-null and does not repost. If the
	 * persister keeps returning null, polling goes on every second.
	 */
	private Runnable mSearchWorldClockInfoMinicardEnableRectangleRunnable = new Runnable() {
		@Override
		public void run() {
			if (mWorldClockInfoMinicardEnable == null) {
				mWorldClockInfoMinicardEnable = mAlarmCardPersister.getWorldClockInfoMinicardEnable();
				mSearchWorldClockInfoMinicardEnableRectangleHandler.postDelayed(mSearchWorldClockInfoMinicardEnableRectangleRunnable, 1000);				
			} 
		}
	};

	/**
	 * Same poll as the rectangle runnable, on the square handler, writing the same shared field.
	 */
	private Runnable mSearchWorldClockInfoMinicardEnableSquareRunnable = new Runnable() {
		@Override
		public void run() {
			if (mWorldClockInfoMinicardEnable == null) {
				mWorldClockInfoMinicardEnable = mAlarmCardPersister.getWorldClockInfoMinicardEnable();
				mSearchWorldClockInfoMinicardEnableSquareHandler.postDelayed(mSearchWorldClockInfoMinicardEnableSquareRunnable, 1000);				
			} 
		}
	};
	
	/**
	 * Ticks once a second only while the full card's running flag is set. Clearing that flag, or
	 * removing the callbacks, ends the chain.
	 */
	private Runnable mAlarmClockFullCardRunnable = new Runnable() {
		@Override
		public void run() {
			if (mAlarmFullCard.isRunning()) {
				mAlarmFullCard.updateAnalogClocks(false);
				mAlarmClockFullCardHandler.postDelayed(mAlarmClockFullCardRunnable, 1000);				
			} 
		}
	};

	/**
	 * Each tick asks the full card for digital mode, so a change to the shared world clock info
	 * shows up within a second.
	 */
	private Runnable mAlarmClockMiniCardSquareRunnable = new Runnable() {
		@Override
		public void run() {
			if (mAlarmMiniCardSquare.isRunning()) {
				mAlarmMiniCardSquare.setAlarmClock(mAlarmFullCard.isDigitalMode());
				mAlarmClockMiniCardSquareHandler.postDelayed(mAlarmClockMiniCardSquareRunnable, 1000);				
			} 
		}
	};

	private Runnable mAlarmClockMiniCardRectangleRunnable = new Runnable() {
		@Override
		public void run() {
			if (mAlarmMiniCardRectangle.isRunning()) {
				mAlarmMiniCardRectangle.setAlarmClock(mAlarmFullCard.isDigitalMode());
				mAlarmClockMiniCardRectangleHandler.postDelayed(mAlarmClockMiniCardRectangleRunnable, 1000);			
			} 
		}
	};

	/**
	 * Returns null until the info is found or set.
	 */
	public WorldClockInfo getWorldClockInfoMinicardEnalble() {
		return mWorldClockInfoMinicardEnable;
	}
	public void setWorldClockInfoMinicardEnalble(WorldClockInfo worldClockInfo) {
		mWorldClockInfoMinicardEnable = worldClockInfo;
	}

	@Override
	public FullCard getFullCard() {
		Log.d(TAG, "createFullCard()");
		return mAlarmFullCard;
	}

	@Override
	public MiniCard getMiniCard(int cardType) {
		MiniCard minicard = null;
		// Type 1 gives the square card and type 2 the rectangle. Any other code returns null and
		// leaves mIsSquareType unchanged.
		switch (cardType) {
		case 1:
			minicard = mAlarmMiniCardSquare;
			mIsSquareType = true;
			break;
		case 2:
			minicard = mAlarmMiniCardRectangle;
			mIsSquareType = false;
			break;
		default:
			break;
		}
		return minicard;
	}

	@Override
	public int[] getSupportMenuType() {
		// Reports one supported menu type, code 2.
		int[] menuType = {2};
		return menuType;
	}
}
