/*
 * Turns a plain view click into OnCustomClick, adding the list position captured when the listener
 * was built, so one callback can serve many rows.
 */
package com.cysanix.card.alarm.view;

import android.view.View;

public class CustomOnClickListener implements View.OnClickListener {

	private OnCustomClickListener mCallback;
	private int mPosition;

	public CustomOnClickListener(OnCustomClickListener callback, int position) {
		mPosition = position;
		mCallback = callback;
	}

	@Override
	public void onClick(View v) {
		mCallback.OnCustomClick(v, mPosition);
	}

}
