/*
 * Builds a LinearLayout of TextView entries inside a focusable PopupWindow. addActionItem appends
 * an entry, and show drops the popup below an anchor. The listener may be set before or after the
 * items, since it is read at click time.
 */
package com.cysanix.card.alarm.view.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small popup menu shown at a row's menu button: one line per action item, icon and title.
 * Picking an item tells the listener its position and id, then closes the menu.
 */
public class QuickAction {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context mContext;
	private final LinearLayout mTrack;
	private final PopupWindow mWindow;
	private OnActionItemClickListener mListener;
	private int mCount;

	public QuickAction(Context context, int orientation) {
		mContext = context;
		mTrack = new LinearLayout(context);
		// Any value other than HORIZONTAL gives a vertical list.
		mTrack.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		mTrack.setBackgroundColor(Color.WHITE);
		mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// With a background set and outside touches allowed, a touch outside the popup closes it.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
	}

	public void addActionItem(final ActionItem item) {
		// Positions count up from 0 in the order the items are added.
		final int pos = mCount++;
		// 12 dp in pixels, e.g. 24 px at density 2; it pads each entry and spaces the icon from
		// the title.
		int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
		TextView entry = new TextView(mContext);
		entry.setText(item.getTitle());
		entry.setTextColor(Color.DKGRAY);
		entry.setGravity(Gravity.CENTER_VERTICAL);
		entry.setPadding(padding, padding, padding, padding);
		entry.setCompoundDrawablePadding(padding);
		entry.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		entry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(QuickAction.this, pos, item.getActionId());
				}
				// Closes after the listener has run, whether or not one is set.
				mWindow.dismiss();
			}
		});
		mTrack.addView(entry);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	public void show(View anchor) {
		mWindow.showAsDropDown(anchor);
	}
}
