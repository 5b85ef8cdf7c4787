/*
 * Full card with two tabs, an alarm list and a world clock view, drawn into the layout that
 * getCardLayout returns. mIsAlarmMode records the active tab. showAlarm and showClock switch tabs,
 * build each tab view lazily and enable only the visible one. The floating add button opens
 * AlarmSetActivity or WorldClockActivity according to that mode. Between onStart and onStop, the
 * Handler and Runnable given by setAlarmClockFullCardRunnable call updateAnalogClocks every
 * second, which draws only while the clock tab is active. onDestroy closes both tab views' cursors
 * and drops the view references.
 */
package com.cysanix.card.alarm.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.activity.AlarmSetActivity;
import com.cysanix.card.alarm.activity.WorldClockActivity;
import com.cysanix.card.alarm.app.card.FullCard;
import com.cysanix.card.alarm.app.flurry.AlarmEventTracker;
import com.cysanix.card.alarm.app.view.MainTabAlarmView;
import com.cysanix.card.alarm.app.view.MainTabClockView;
import com.cysanix.card.alarm.log.Log;
import com.cysanix.card.alarm.popup.AlarmGuideActivity;

public class AlarmAppFullCard extends FullCard implements OnClickListener {
	private static final String TAG = "AlarmFullCard";

	/**
	 * The owning context; it supplies the world-clock info for isDigitalMode and is handed to the
	 * clock tab view.
	 */
	private AlarmAppCardContext mAlarmCardContext = null;
	private ViewGroup mRootLayout = null;

	private MainTabAlarmView mMainTabAlarmView;
	private MainTabClockView mMainTabClockView;

	private ViewGroup mTabLayout1;
    private ViewGroup mTabLayout2;
	
	private Button mFloatingAddButton;

	/**
	 * Not reset in onCreateView, so a re-created view reopens the tab that was last shown.
	 */
	private boolean mIsAlarmMode = true;
	/**
	 * Read by the context's refresh runnable; false makes it stop reposting itself.
	 */
	private boolean mIsRunning;

	/**
	 * Supplied by the card context; these must be set before onStart, which runs the runnable.
	 */
	private Handler mAlarmClockFullCardHandler;
	private Runnable mAlarmClockFullCardRunnable;
	
	/**
	 * Saved in onAttach and used to start every activity this card opens.
	 */
	private Activity mActivity; 

	/**
	 * Set on every onCreateView so that the next showAlarm or showClock builds its tab view
	 * against the new root layout, instead of reusing one tied to the old views.
	 */
	private boolean mForceInitTabAlarmView;
	private boolean mForceInitTabClockView;

	public AlarmAppFullCard(AlarmAppCardContext cardContext) {
		super(cardContext);

		mAlarmCardContext = cardContext;
	}

	@Override
	public int getCardLayout() {
		return R.layout.cv10_card_alarm_clock_fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		Log.d(TAG, "onAttach()");
		
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView()");
		
		mContext = inflater.getContext();
		mRootLayout = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState);

		mForceInitTabAlarmView = true;
		mForceInitTabClockView = true;
		
		init();

		return mRootLayout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (mMainTabAlarmView != null) {
			// Shows the alarm list again when it has entries but is hidden.
			if (!mMainTabAlarmView.isShowingView() && !mMainTabAlarmView.isEmpty()) {
				mMainTabAlarmView.showView();
			}
		}
		
		// A forced draw, so the clocks are correct at once instead of on the next tick; nothing is
		// drawn while the alarm tab is active.
		updateAnalogClocks(true);
	}

	private void startQuery() {
		// Tab views that are not yet built are skipped.
		if (mMainTabAlarmView != null)
			mMainTabAlarmView.startQuery();

		if (mMainTabClockView != null)
			mMainTabClockView.startQuery();
	}

	@Override
	public void onStart() {
		super.onStart();
		
		startRepeatingTask();
	}

	@Override
    public void onStop() {
    	// Stopped before super.onStop, so no tick runs after the card has stopped.
    	stopRepeatingTask();
    	
	    super.onStop();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		Log.d(TAG, "onDestroyView()");
	}

	@Override
	public void onDetach() {
		super.onDetach();

		Log.d(TAG, "onDetach()");
	}
	
	@Override
	public void onDestroy() {
		
		// Cursors are closed before the references to their owners are cleared below.
		if (mMainTabAlarmView != null) {
			mMainTabAlarmView.closeCursor();
		}
		
		if (mMainTabClockView != null) {
			mMainTabClockView.closeCursor();		
		}
		
		mTabLayout1 = null;
		mTabLayout2 = null;
		mMainTabAlarmView = null;
		mMainTabClockView = null;
		mFloatingAddButton = null;
		mRootLayout = null;

		super.onDestroy();
	}

	@Override
    public void onToggle() {
		// Flips the mode flag, then requeries both built tab views through changeAlarmMode.
		mIsAlarmMode = !mIsAlarmMode;
		changeAlarmMode();
    }

	@Override
	public void onClick(View v) {
        final int id = v.getId();

        switch (id) {
            case R.id.cv10_card_alarm_fullcard_tab_alarm:
            {
                // A click on the tab that is already selected does nothing, so that tab view is
                // not rebuilt or re-enabled.
                if (mTabLayout1 != null && !mTabLayout1.isSelected()) {
                    showAlarm();
                }
            }
            break;
            case R.id.cv10_card_alarm_fullcard_tab_clock:
            {
                if (mTabLayout2 != null && !mTabLayout2.isSelected()) {
                    showClock();
                }
            }
            break;
            default:
                break;
        }
	}

	private void init() {
        // Needs mRootLayout from onCreateView; it wires both tabs and the add button, then opens
        // the tab that matches mIsAlarmMode.
        mTabLayout1 = (ViewGroup) mRootLayout.findViewById(R.id.cv10_card_alarm_fullcard_tab_alarm);
        mTabLayout1.setOnClickListener(this);
        mTabLayout2 = (ViewGroup) mRootLayout.findViewById(R.id.cv10_card_alarm_fullcard_tab_clock);
        mTabLayout2.setOnClickListener(this);

		mFloatingAddButton = (Button)mRootLayout.findViewById(R.id.cv10_card_alarm_add);
		mFloatingAddButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (isAlarmMode()) {
					Intent intent = new Intent(mContext, AlarmSetActivity.class);
					intent.putExtra("id", -1);
					mActivity.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, WorldClockActivity.class);
					
					// The world_clock_index string resource is passed on as the section extra.
					String section = mContext.getResources().getString(R.string.world_clock_index);
					
					intent.putExtra("section", section);
					mActivity.startActivity(intent);
				}

			}
		});
		
		if (isAlarmMode()) {			
			showAlarm();
		} else {
			showClock();
		}
	}

    public void showAlarm() {
        mIsAlarmMode = true;
        mTabLayout1.setSelected(true);
        mTabLayout2.setSelected(false);

        // Rebuilt when forced by a new view, when never built, or when empty. Otherwise the
        // existing view is reused. The view replaced closes its cursor first.
        if (mForceInitTabAlarmView || mMainTabAlarmView == null || mMainTabAlarmView.isEmpty()) {
            if (mMainTabAlarmView != null) {
                mMainTabAlarmView.closeCursor();
            }
		    mMainTabAlarmView = new MainTabAlarmView(mContext, mRootLayout, this, mActivity);
		    mMainTabAlarmView.init();

            mForceInitTabAlarmView = false;
        }

        // The clock view, if built, stays built with its cursor open and is only disabled.
        setEnableMainTabAlarmView(true);
        setEnableMainTabClockView(false);
    }

    public void showClock() {
        mIsAlarmMode = false;
        mTabLayout1.setSelected(false);
        mTabLayout2.setSelected(true);

        if (mForceInitTabClockView || mMainTabClockView == null || mMainTabClockView.isEmpty()) {
            if (mMainTabClockView != null) {
                mMainTabClockView.closeCursor();
            }
            // The clock tab receives the card context rather than this card.
            mMainTabClockView = new MainTabClockView(mContext, mRootLayout, mAlarmCardContext, mActivity);
            mMainTabClockView.init();

            mForceInitTabClockView = false;
        }

        setEnableMainTabAlarmView(false);
        setEnableMainTabClockView(true);
    }

	private void setEnableMainTabAlarmView(boolean enable) {
        if (mMainTabAlarmView != null) {
            mMainTabAlarmView.setEnable(enable);
        }
	}

	private void setEnableMainTabClockView(boolean enable) {
        if (mMainTabClockView != null) {
            mMainTabClockView.setEnable(enable);
        }
	}

	private void changeAlarmMode() {
		startQuery();
	}

	public void setAlarmClockFullCardRunnable(
			Handler alarmClockFullCardHandler,
			Runnable alarmClockFullCardRunnable) {
		mAlarmClockFullCardHandler = alarmClockFullCardHandler;
		mAlarmClockFullCardRunnable = alarmClockFullCardRunnable;
	}

	public void updateAnalogClocks(boolean forceDraw) {
		
		// Does nothing before the clock view is built or while the alarm tab is active; forceDraw
		// is passed through unchanged.
		if (mMainTabClockView != null) {
			if (!isAlarmMode()) {
				mMainTabClockView.updateClocks(forceDraw);
			}
		}
	}

	public boolean isDigitalMode() {
		// True only when world-clock info exists and its clock mode is 0; when there is no info
		// yet, the result is false.
		if (mAlarmCardContext.getWorldClockInfoMinicardEnalble() != null) {
			if (mAlarmCardContext.getWorldClockInfoMinicardEnalble()
					.getClockMode() == 0) {
				return true;
			}
		}

		return false;
	}

	public boolean isAlarmMode() {
		return mIsAlarmMode;
	}

	public void setAlarmMode(boolean alarmMode) {
		mIsAlarmMode = alarmMode;
	}

	public boolean isRunning() {
		return mIsRunning;
	}

	public void setIsRunning(boolean isRunning) {
		mIsRunning = isRunning;
	}

	@Override
	public void update() {
		Log.d(TAG, "update()");
	}

	@Override
	public void onExecuteApp() {
		super.onExecuteApp();

		Toast.makeText(mContext, "ExecuteApp pressed", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onShowGuide() {
		super.onShowGuide();

		// The guide event is tracked before the guide activity starts.
		AlarmEventTracker.sendFlurryEvent(mContext, AlarmEventTracker.Event.EXECUTE_GUIDE);

		Intent popupIntent = new Intent(mContext, AlarmGuideActivity.class);

		mActivity.startActivity(popupIntent);
	}

	private void startRepeatingTask() {
		setIsRunning(true);
		// Called directly rather than posted, so the first refresh happens synchronously in
		// onStart; the runnable then reposts itself every 1000 ms while running.
		mAlarmClockFullCardRunnable.run();
	}

	private void stopRepeatingTask() {
		// The flag and the removal end the loop together: the cleared flag stops a tick already in
		// progress from reposting, and the removal drops the tick still waiting in the queue.
		setIsRunning(false);
		mAlarmClockFullCardHandler.removeCallbacks(mAlarmClockFullCardRunnable);
	}

}
