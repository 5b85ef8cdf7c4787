/*
 * A full card with two tabs, an alarm list and world clocks, plus a floating add button whose
 * target depends on the active tab. onCreateView inflates the root, marks both tab views for
 * rebuild, and init wires the listeners and shows the tab matching mIsAlarmMode, which outlives
 * view recreation. onStart sets the running flag and runs the handler/runnable pair supplied by
 * AlarmCardContext, which repeats each second and refreshes clocks only on the clock tab. onStop
 * clears the flag and removes pending callbacks. setAlarmClockFullCardRunnable must therefore be
 * called before onStart. onDestroy closes both tab views' cursors, then drops the view references.
 */
package com.cysanix.card.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.cysanix.card.alarm.activity.AlarmSetActivity;
import com.cysanix.card.alarm.activity.WorldClockActivity;
import com.cysanix.card.alarm.flurry.AlarmEventTracker;
import com.cysanix.card.alarm.log.Log;
import com.cysanix.card.alarm.popup.AlarmGuideActivity;
import com.cysanix.card.alarm.view.MainTabAlarmView;
import com.cysanix.card.alarm.view.MainTabClockView;
import com.cysanix.cfw.FullCard;
import com.cysanix.cfw.L;

public class AlarmFullCard extends FullCard implements View.OnClickListener {

	private static final String TAG = "AlarmFullCard";

	/**
	 * Set in onAttach and used to start the add and guide activities.
	 */
	private Activity mActivity;

	private MainTabAlarmView mMainTabAlarmView;
	private MainTabClockView mMainTabClockView;

	private AlarmCardContext mAlarmCardContext = null;

	private ViewGroup mTabLayout1;
	private ViewGroup mTabLayout2;
	private Button mFloatingAddButton;
	
	private ViewGroup mRootLayout = null;
	
	/**
	 * Read by the repeating runnable in AlarmCardContext to decide whether to post the next tick.
	 */
	private boolean mIsRunning;
	
	private Handler mAlarmClockFullCardHandler;
	
	private Runnable mAlarmClockFullCardRunnable;

	/**
	 * Kept across view recreation, so init reopens the tab that was last shown.
	 */
	private boolean mIsAlarmMode = true;

	/**
	 * Set true in onCreateView so the first showAlarm or showClock afterwards builds a tab view on
	 * the new root layout instead of reusing one tied to the old layout.
	 */
	private boolean mForceInitTabAlarmView;
	private boolean mForceInitTabClockView;

	public AlarmFullCard(AlarmCardContext alarmCardContext) {
		super(alarmCardContext);
		mAlarmCardContext = alarmCardContext;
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

		// From here on, tab views and intents use the inflater's context.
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

		// Re-shows the alarm view only when it exists, is hidden and has content.
		if (mMainTabAlarmView != null && !mMainTabAlarmView.isShowingView() && !mMainTabAlarmView.isEmpty()) {
			mMainTabAlarmView.showView();
		}

		// Redraws clocks immediately instead of waiting for the next tick. This does nothing on
		// the alarm tab.
		updateAnalogClocks(true);
	}
	
	private void startQuery() {

		if (mMainTabAlarmView != null) {
			mMainTabAlarmView.startQuery();
			
		}

		if (mMainTabClockView != null) {
			mMainTabClockView.startQuery();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		startRepeatingTask();
	}
	
	@Override
	public void onStop() {
		// The repeating task stops before the superclass's onStop runs.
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

		// Cursors are closed before the references are nulled, since afterwards nothing can reach
		// them.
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

	/**
	 * Flips the mode and re-queries both tab views. It does not change which tab is selected or
	 * enabled.
	 */
	public void onToggle() {
		L.d();
		mIsAlarmMode = !mIsAlarmMode;
		changeAlarmMode();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.cv10_card_alarm_fullcard_tab_alarm:
			// Clicking the tab that is already selected does nothing, so its view is not rebuilt.
			if (mTabLayout1 != null && !mTabLayout1.isSelected()) {
				showAlarm();
			}
			break;
		case R.id.cv10_card_alarm_fullcard_tab_clock:
			if (mTabLayout2 != null && !mTabLayout2.isSelected()) {
				showClock();
			}
			break;
		default:
			break;
		}
	}

	private void init() {
		mTabLayout1 = (ViewGroup)mRootLayout.findViewById(R.id.cv10_card_alarm_fullcard_tab_alarm);
		mTabLayout1.setOnClickListener(this);

		mTabLayout2 = (ViewGroup)mRootLayout.findViewById(R.id.cv10_card_alarm_fullcard_tab_clock);
		mTabLayout2.setOnClickListener(this);

		mFloatingAddButton = (Button) mRootLayout.findViewById(R.id.cv10_card_alarm_add);
		mFloatingAddButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In alarm mode it opens the alarm editor for a new alarm; otherwise it opens the
				// world clock screen with a section taken from a string resource.
				if (isAlarmMode()) {				
					Intent intent = new Intent(mContext, AlarmSetActivity.class);
					// -1 means a new alarm
					intent.putExtra("id", -1);
					mActivity.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, WorldClockActivity.class);
					intent.putExtra("section", mContext.getResources().getString(R.string.world_clock_index));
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

		// Rebuilds when forced after view recreation, never built, or reporting empty; otherwise
		// the existing view is only re-enabled. The view replaced closes its cursor first.
		if (mForceInitTabAlarmView || mMainTabAlarmView == null || mMainTabAlarmView.isEmpty()) {
			if (mMainTabAlarmView != null) {
				mMainTabAlarmView.closeCursor();
			}
			mMainTabAlarmView = new MainTabAlarmView(mContext, mRootLayout, this, mActivity);
			mMainTabAlarmView.init();
			mForceInitTabAlarmView = false;
		}

		setEnableMainTabAlarmView(true);
		setEnableMainTabClockView(false);
	}

	public void showClock() {
		mIsAlarmMode = false;

		mTabLayout1.setSelected(false);
		mTabLayout2.setSelected(true);

		// Same rebuild rule as showAlarm. The clock view gets the card context, which holds the
		// shared world clock info, rather than this card.
		if (mForceInitTabClockView || mMainTabClockView == null || mMainTabClockView.isEmpty()) {
			if (mMainTabClockView != null) {
				mMainTabClockView.closeCursor();
			}
			mMainTabClockView = new MainTabClockView(mContext, mRootLayout, mAlarmCardContext, mActivity);
			mMainTabClockView.init();
			mForceInitTabClockView = false;
		}

		setEnableMainTabAlarmView(false);
		setEnableMainTabClockView(true);
	}

	private void setEnableMainTabAlarmView(boolean isEnabled) {
		if (mMainTabAlarmView != null) {
			mMainTabAlarmView.setEnable(isEnabled);
		}
	}

	private void setEnableMainTabClockView(boolean isEnabled) {
		if (mMainTabClockView != null) {
			mMainTabClockView.setEnable(isEnabled);
		}
	}

	private void changeAlarmMode() {
		startQuery();
	}

	public void setAlarmClockFullCardRunnable(Handler alarmClockFullCardHandler, Runnable alarmClockFullCardRunnable) {
		mAlarmClockFullCardHandler = alarmClockFullCardHandler;
		mAlarmClockFullCardRunnable = alarmClockFullCardRunnable;
	}

	/**
	 * Passes force through. Does nothing on the alarm tab or before the clock view exists.
	 */
	public void updateAnalogClocks(boolean force) {
		if (mMainTabClockView != null && !isAlarmMode()) {
			mMainTabClockView.updateClocks(force);
		}
	}

	public boolean isDigitalMode() {
		// True only when world clock info is loaded and its clock mode is 0. Null info or any
		// other mode gives false.
		return (mAlarmCardContext.getWorldClockInfoMinicardEnalble() != null && mAlarmCardContext.getWorldClockInfoMinicardEnalble().getClockMode() == 0);
	}

	/**
	 * 
	 *         true: alarm mode false: clock Mode
	 */
	public boolean isAlarmMode() {
		return mIsAlarmMode;
	}
	
	public void setAlarmMode(boolean isAlarmMode) {
		mIsAlarmMode = isAlarmMode;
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

		AlarmEventTracker.sendFlurryEvent(mContext, AlarmEventTracker.Event.EXECUTE_GUIDE);

		Intent popupIntent = new Intent(mContext, AlarmGuideActivity.class);
		mActivity.startActivity(popupIntent);
	}
	
	private void startRepeatingTask()
	{
		setIsRunning(true);
	    // Runs the first tick on the caller's thread; the runnable then posts the following ticks
	    // itself.
	    mAlarmClockFullCardRunnable.run(); 
	}

	private void stopRepeatingTask()
	{
		setIsRunning(false);
		// With the flag already false, removing the pending post ends the chain, and a tick that
		// runs before removal will not repost.
		mAlarmClockFullCardHandler.removeCallbacks(mAlarmClockFullCardRunnable);
	}
	
}
