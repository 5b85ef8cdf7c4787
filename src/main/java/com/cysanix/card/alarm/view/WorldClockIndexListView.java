/*
 * The bar is painted after the rows in dispatchDraw and read in onTouchEvent. Both take the
 * letters from getSections, which gives null while the bar is off or the adapter is no
 * SectionIndexer, and the list then acts as a plain ListView.
 */
package com.cysanix.card.alarm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The world clock list with an index bar on its right edge: the adapter's sections, one letter
 * each. Touching a letter jumps to the first row of that section. Fast scroll turns this bar on in
 * place of the platform's fast scroller. A gesture that starts on the bar stays with the bar, so it
 * never scrolls the list or clicks a row.
 */
public class WorldClockIndexListView extends ListView {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mIndexWidth;
	private boolean mIndexEnabled;
	/**
	 * Set on each ACTION_DOWN and kept for the rest of the gesture, even when the finger leaves
	 * the bar.
	 */
	private boolean mIndexTouched;

	public WorldClockIndexListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mIndexWidth = 24 * density;
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		mIndexEnabled = enabled;
		// The platform's version is not called, so its own fast scroller stays off.
		invalidate();
	}

	private Object[] getSections() {
		ListAdapter adapter = getAdapter();
		return mIndexEnabled && adapter instanceof SectionIndexer ? ((SectionIndexer) adapter).getSections() : null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Object[] sections = getSections();
		if (sections == null || sections.length == 0) {
			return;
		}
		// Equal slots; a baseline (step + textSize) / 2 into a slot roughly centres the letter.
		// E.g. height 600 with 20 sections gives 30 px slots, and 11 px text puts the first
		// baseline at 20.5.
		float step = getHeight() / (float) sections.length;
		for (int i = 0; i < sections.length; i++) {
			canvas.drawText(sections[i].toString(), getWidth() - mIndexWidth / 2, step * i + (step + mPaint.getTextSize()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Object[] sections = getSections();
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mIndexTouched = sections != null && sections.length > 0 && ev.getX() >= getWidth() - mIndexWidth;
		}
		if (mIndexTouched) {
			if (sections != null && sections.length > 0 && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
				// E.g. y 315 of 600 with 20 sections gives 10.5, so section 10; the clamp keeps a
				// drag above the top or past the bottom on the first or last section.
				int section = Math.max(0, Math.min(sections.length - 1, (int) (ev.getY() / getHeight() * sections.length)));
				setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
			}
			// Consumed even on ACTION_UP and CANCEL, so the list never sees part of a bar gesture.
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
