/*
 * A toast with a custom layout. showToast inflates view_ctoast through the context kept from the
 * constructor and puts the title into its TextView. It then applies the duration, sets the view
 * and shows itself.
 */
package com.cysanix.card.alarm.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.card.alarm.R;

public class CToast extends Toast {
	Context mContext;
	
	public CToast(Context context) {
		super(context);
		mContext = context;
	}
	
	public void showToast(String title, int duration){
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View toastView = inflater.inflate(R.layout.view_ctoast, null);
		
		if(toastView != null){
			TextView textView = (TextView)toastView.findViewById(R.id.tviewToastTitle);
			textView.setText(title);
			// Adds 12 pixels between lines, and the multiplier 1.0 keeps the normal line height.
			textView.setLineSpacing(12, 1.0f);
			
			setDuration(duration);
			setView(toastView);
			show();
			
		}
	}
}
