/*
 * Animates three bars. initialise sets the paints and starts a Handler loop that redraws the view
 * every 300 ms while isPlaying is true. Each onDraw moves mType to the next of three height
 * patterns. stop clears the flag and removes the pending post, and it runs on detach; play starts
 * the loop again. The Handler is bound to the looper of the thread that constructs the view.
 */
package com.cysanix.card.alarm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.cysanix.card.alarm.R;

public class SoundBar extends View {
	
	Paint mBarPaint1, mBarPaint2, mBarPaint3;
	
	private Handler mHandler;
	private Runnable mRunnable;
	private boolean isPlaying;
	
	float mBar1height, mBar2height, mBar3height;
	
	/**
	 * Height pattern for the next draw, cycling 0, 1, 2, 0; it advances on every draw, including
	 * redraws the timer did not request.
	 */
	private int mType = 0;

	public SoundBar(Context context) {
		super(context);
		initialise();
	}
	
	public SoundBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
	}
	
	public SoundBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        initialise();
	}
	
	float mScaleFactor;
	
	void initialise(){
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		mScaleFactor = metrics.density;
		
		mBarPaint1 = new Paint();
		mBarPaint2 = new Paint();
		mBarPaint3 = new Paint();
		
		//Color
		mBarPaint1.setColor(getContext().getResources().getColor(R.color.primary));
		mBarPaint2.setColor(getContext().getResources().getColor(R.color.primary));
		mBarPaint3.setColor(getContext().getResources().getColor(R.color.primary));
		
		mHandler = new Handler();
		mRunnable = new Runnable() {

			@Override
			public void run() {
				// Re-posts itself only while playing, which keeps a single 300 ms loop alive.
				if (isPlaying) {
					postInvalidate();
					mHandler.postDelayed(mRunnable, 300);
				}
			}
		};

		// The animation starts as soon as the view is constructed, before it is attached.
		play();
	}

	public void play() {
		if (!isPlaying) {
			isPlaying = true;
			mHandler.postDelayed(mRunnable, 300);
		}
	}

	public void stop() {
		isPlaying = false;
		mHandler.removeCallbacks(mRunnable);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Stops the loop so no redraws are posted after the view leaves its window.
		stop();
		super.onDetachedFromWindow();
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = getWidth();
		int height = getHeight();
		
		// A 1 dp gap converted to pixels, for example 3 px at density 3.0.
		int margin = (int)(mScaleFactor*1f);
		
		float mBarHeight = height;
		
		// The full, half and three-quarter heights rotate across the bars; a height of 40 gives
		// 40/20/30, then 20/30/40, then 30/40/20.
		if( mType == 0 ){
			mBar1height = mBarHeight;
			mBar2height = mBarHeight*0.5f;
			mBar3height = mBarHeight*0.75f;
			mType = 1;
		} else if( mType == 1 ) {
			mBar1height = mBarHeight*0.5f;
			mBar2height = mBarHeight*0.75f;
			mBar3height = mBarHeight;
			mType = 2;
		} else if( mType == 2 ) {
			mBar1height = mBarHeight*0.75f;
			mBar2height = mBarHeight;
			mBar3height = mBarHeight*0.5f;
			mType = 0;
		}
		
		// Integer division happens before the cast: a width of 100 gives 33, so the third bar ends
		// at 99.
		float barWidth = (float)(width/3);
		
		// Bars are bottom-aligned, and each gap is 3 margins wide: bar 1 ends at barWidth-2m and
		// bar 2 starts at barWidth+m.
		canvas.drawRect(0, height-mBar1height, barWidth-margin*2, height, mBarPaint1);
		canvas.drawRect(barWidth+margin, height-mBar2height, barWidth*2-margin, height, mBarPaint2);
		canvas.drawRect(barWidth*2+margin*2, height-mBar3height, barWidth*3, height, mBarPaint3);
		
	}

}
