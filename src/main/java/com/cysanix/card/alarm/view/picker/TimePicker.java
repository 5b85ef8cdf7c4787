/*
 * Adds nothing to the platform picker; the two-argument constructor lets layouts inflate it under
 * this class name.
 */
package com.cysanix.card.alarm.view.picker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The alarm editor's hour and minute picker: the platform TimePicker.
 */
public class TimePicker extends android.widget.TimePicker {

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
