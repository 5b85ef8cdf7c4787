/*
 * Callback for a click on a child view inside a list row, together with that row's position.
 */
package com.cysanix.card.alarm.view;

import android.view.View;

public interface OnCustomClickListener {
	
	void OnCustomClick(View view, int position);
}
