package com.cysanix.card.alarm.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.app.card.CardContext;
import com.cysanix.card.alarm.app.card.FullCard;
import com.cysanix.card.alarm.app.flurry.AlarmEventTracker;
import com.cysanix.card.alarm.app.util.AppUtils;

import java.util.HashMap;

/**
 * Standalone activity that hosts the alarm full card inside a fragment.
 */
public class FullCardActivity extends FragmentActivity {
	private String mId = "com.cysanix.card.alarm:com.cysanix.card.alarm.AlarmCardContext:\uc54c\ub78c/\uc2dc\uacc4_1";
	private HashMap<String, Object> mMetaInfo = new HashMap<String, Object>();
	private CardContext mCardContext;
	private FullCardFragment mFullCardFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initCard builds the card and its fragment anew each time, so the fragments of a saved
		// state, e.g. after the activity is re-created, are not restored beside it.
		super.onCreate(null);

		// 윈도우 스타일을 정의하기 위해 아래 두행이 최초에 실행되어야 합니다.
		// This two lines should be performed firstly to define window style. 
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fullcard);
		// The status bar color is set after the content view.
		AppUtils.setStatusBarColor(FullCardActivity.this, FullCardActivity.this.getResources().getColor(R.color.alarm_color_title));
		
		initCard();

		AlarmEventTracker.sendFlurryEvent(this, AlarmEventTracker.Event.USER_SOLO);
	}

	@Override
	public void onBackPressed() {
		
		// The full card gets the back press first. The activity finishes when there is no card or
		// the card does not consume it.
		if (mCardContext == null || mCardContext.getFullCard() == null || !mCardContext.getFullCard().onBackPressed()) {
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Activity results are passed on to the full card.
		FullCard fullCard = mCardContext.getFullCard();
		
		if (fullCard != null) {
			fullCard.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void initCard() {
		mCardContext = new AlarmAppCardContext(mId, this, mMetaInfo);

		mFullCardFragment = new FullCardFragment(mCardContext.getFullCard());
		try {

			final FragmentManager fragmentManager = getSupportFragmentManager();
			final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			fragmentTransaction.add(R.id.container, mFullCardFragment, "FullCard");
			// The fragment goes on the back stack, but onBackPressed finishes the activity instead
			// of popping it.
			fragmentTransaction.addToBackStack("FullCard");
			// Commits even if state was already saved, at the cost of this transaction not being
			// restored.
			fragmentTransaction.commitAllowingStateLoss();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
}
