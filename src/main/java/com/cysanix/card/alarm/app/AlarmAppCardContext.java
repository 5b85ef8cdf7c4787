/*
 * Card context that owns one AlarmAppFullCard and drives its once-per-second clock refresh. The
 * constructor hands the full card a Handler and mAlarmClockFullCardRunnable, and the card starts
 * and stops that loop itself. It also holds the world-clock info read by the full card's
 * isDigitalMode. Two polling runnables load that info from AlarmCardPersister, retrying every
 * second while it is still null. No mini card is supplied, since getMiniCard returns null for
 * every size.
 */
package com.cysanix.card.alarm.app;

import android.content.Context;
import android.os.Handler;

import com.cysanix.card.alarm.app.card.CardContext;
import com.cysanix.card.alarm.app.card.FullCard;
import com.cysanix.card.alarm.app.card.MiniCard;
import com.cysanix.card.alarm.data.WorldClockInfo;
import com.cysanix.card.alarm.log.Log;
import com.cysanix.card.alarm.util.AlarmCardPersister;

import java.util.HashMap;

public class AlarmAppCardContext extends CardContext {
    private static final String TAG = "AlarmCardContext";

    @SuppressWarnings("unused")
	private boolean mIsSquareType = true;
    private AlarmAppFullCard mAlarmFullCard = null;

    /**
     * Null means the info is not loaded yet; both polling runnables share this field, so the first
     * non-null load ends both loops.
     */
    private WorldClockInfo mWorldClockInfoMinicardEnable;

    private Handler mAlarmClockMiniCardSquareHandler;
    private Handler mAlarmClockMiniCardRectangleHandler;
    private Handler mSearchWorldClockInfoMinicardEnableSquareHandler;
    private Handler mSearchWorldClockInfoMinicardEnableRectangleHandler;
    private Handler mAlarmClockFullCardHandler;

    /**
     * Field initializers run after the super constructor returns, so this sees whatever mContext
     * CardContext has set.
     */
    private AlarmCardPersister mAlarmCardPersister = AlarmCardPersister.getAlarmCardPersister(mContext);

    public AlarmAppCardContext(String id, Context context, HashMap<String, Object> metaInfo) {
        super(id, context, metaInfo);

        mAlarmFullCard = new AlarmAppFullCard(this);

        // Each Handler() binds to the Looper of the thread running this constructor, so every
        // runnable posted through these handlers runs on that thread.
        mAlarmClockMiniCardSquareHandler = new Handler();
        mAlarmClockMiniCardRectangleHandler = new Handler();
        mSearchWorldClockInfoMinicardEnableSquareHandler = new Handler();
        mSearchWorldClockInfoMinicardEnableRectangleHandler = new Handler();
        mAlarmClockFullCardHandler = new Handler();

        // The runnable field is already set here, because field initializers run before the
        // constructor body.
        mAlarmFullCard.setAlarmClockFullCardRunnable(mAlarmClockFullCardHandler, mAlarmClockFullCardRunnable);
    }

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
    public MiniCard getMiniCard(int cardSize) {
        return null;
    }

    @Override
    public int[] getSupportMenuType() {
        final int[] menuType = {2};
        return menuType;
    }

    private Runnable mSearchWorldClockInfoMinicardEnableRectangleRunnable = new Runnable() {
        public void run() {
            // Each run makes at most one load; once the persister returns non-null, the runnable
            // stops reposting.
            if (mWorldClockInfoMinicardEnable == null) {
                mWorldClockInfoMinicardEnable = mAlarmCardPersister.getWorldClockInfoMinicardEnable();
                mSearchWorldClockInfoMinicardEnableRectangleHandler.postDelayed(mSearchWorldClockInfoMinicardEnableRectangleRunnable, 1000);
            }
        }
    };

    private Runnable mSearchWorldClockInfoMinicardEnableSquareRunnable = new Runnable() {
        public void run() {
            if (mWorldClockInfoMinicardEnable == null) {
                mWorldClockInfoMinicardEnable = mAlarmCardPersister.getWorldClockInfoMinicardEnable();
                mSearchWorldClockInfoMinicardEnableSquareHandler.postDelayed(mSearchWorldClockInfoMinicardEnableSquareRunnable, 1000);
            }
        }
    };

    // Refreshes the full card clocks every second while the card is running
    private Runnable mAlarmClockFullCardRunnable = new Runnable() {

        public void run() {
            // Once the full card has cleared its running flag, the chain ends here, even if a
            // callback was already queued.
            if (mAlarmFullCard.isRunning()) {
        		mAlarmFullCard.updateAnalogClocks(false);
                mAlarmClockFullCardHandler.postDelayed(mAlarmClockFullCardRunnable, 1000);
            }
        }
    };

    private Runnable mAlarmClockMiniCardSquareRunnable = new Runnable() {
        public void run() {
        }
    };

    private Runnable mAlarmClockMiniCardRectangleRunnable = new Runnable() {
        public void run() {
        }
    };
}
