/*
 * Base class for a card's full screen: every lifecycle hook is a no-op for subclasses to override,
 * and only getCardLayout must be given. The card context and its Context are taken once, in the
 * constructor.
 */
package com.cysanix.card.alarm.app.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The full screen of a card. Its host fragment hands it each lifecycle call; onCreateView
 * inflates getCardLayout().
 */
public abstract class FullCard {
	protected CardContext mCardContext;
	protected android.content.Context mContext;

	public FullCard(CardContext cardContext) {
		mCardContext = cardContext;
		mContext = cardContext.getContext();
	}

	public abstract int getCardLayout();

	public void onAttach(Activity activity) {
	}

	/**
	 * attachToRoot is false, so the returned view is not yet in the container; the host fragment
	 * returns it to the platform, which adds it.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getCardLayout(), container, false);
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onStop() {
	}

	public void onDestroyView() {
	}

	public void onDetach() {
	}

	public void onDestroy() {
	}

	/** Returns true when the card used the back press itself. */
	public boolean onBackPressed() {
		return false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void update() {
	}

	public void onToggle() {
	}

	public void onExecuteApp() {
	}

	public void onShowGuide() {
	}
}
