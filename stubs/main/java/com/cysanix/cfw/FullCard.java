/*
 * Stand-in for the launcher's card framework (com.cysanix.cfw), the host program that loads this
 * plug-in: not rebuilt here. The full screen of a card; the launcher hands it each lifecycle call
 * and its menu picks. onCreateView inflates getCardLayout().
 */
package com.cysanix.cfw;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

	public void update() {
	}

	public void onToggle() {
	}

	public void onExecuteApp() {
	}

	public void onShowGuide() {
	}
}
