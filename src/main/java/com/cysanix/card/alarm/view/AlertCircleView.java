/*
 * A looping progress ring. A background thread steps mValue from 0 up to 36 every 40 ms and asks
 * for a redraw each time, and drawCircle turns the current step into an arc sweep of 10 degrees
 * per step. The drawing dimensions come from onSizeChanged. The thread is stopped in
 * onDetachedFromWindow and recreated in onAttachedToWindow.
 */
package com.cysanix.card.alarm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.log.Log;

/**
 * Draws a thin background ring plus an arc that grows clockwise from the top. A worker thread
 * started in the constructor drives the animation until the view leaves its window.
 */
public class AlertCircleView extends View implements Runnable {

	private static final String TAG = "AlertCircleView";

	private Thread mAnimator;

	/**
	 * Animation step in the range 0..36; drawCircle multiplies it by 10, so 36 draws a full
	 * 360-degree ring.
	 */
	private float mValue = 0;

	/**
	 * Full view width and height, not a center point; drawCircle halves them for the ring center.
	 */
	private int mCx, mCy;
	
	private int mAlarmCircleColor, mAlarmBgColor;

	public AlertCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAlarmCircleColor = context.getResources().getColor(R.color.alert_circle_color);
		mAlarmBgColor = context.getResources().getColor(R.color.alert_bg_color);
		start();
	}

	private void start() {
		mAnimator = new Thread(this);
		mAnimator.start();
	}

	@Override
	public void run() {

		// Counts 1, 2 ... 36 and then wraps to 0, so one cycle is 37 ticks of 40 ms, about 1.48 s.
		while (true) {
			if(mValue < 36) {
				mValue++;
			} else if(mValue == 36) {
				mValue = 0;
			}
			// postInvalidate rather than invalidate because this loop runs off the UI thread.
			postInvalidate();

			try {
				Thread.sleep(40, 0);
			} catch (InterruptedException e) {
				// An interrupt from onDetachedFromWindow lands here and ends the thread; sleep
				// throws even if the flag was set between sleeps.
				return;
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructor already started a thread, so this only restarts one after a detach
		// cleared mAnimator.
		if (mAnimator == null) {
			start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Leaving the window ends the worker thread; attaching again starts a new one.
		mAnimator.interrupt();
		mAnimator = null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mCx = w;
		mCy = h;
		Log.d(TAG, "mCx = " + mCx);
		Log.d(TAG, "mCy = " + mCy);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawCircle(canvas);
	}

	private void drawCircle(Canvas canvas) {

		float degree = mValue * 10;

		Paint bgPaint = new Paint();
		bgPaint.setAntiAlias(true);
		bgPaint.setStyle(Paint.Style.STROKE);
		bgPaint.setStrokeWidth(5f);
		bgPaint.setColor(mAlarmBgColor);
		
		// A radius of half the width minus 5 px keeps the 5 px stroke inside the view bounds.
		canvas.drawCircle((int) (mCx / 2), (int) (mCy / 2),
				(mCx - 10) / 2, bgPaint);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5f);

		// Same 5 px inset as the ring; the start angle of -90 in drawArc is 12 o'clock.
		RectF oval = new RectF(5f, 5f, mCx - 5, mCy - 5);
		paint.setColor(mAlarmCircleColor);

		canvas.drawArc(oval, -90, degree, false, paint);
	}

}
