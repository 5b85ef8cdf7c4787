/*
 * Draws an analog clock from hand bitmaps. setPinDrawableType loads one of three bitmap sets into
 * mPin, and setCalendar converts a Calendar into hand angles. drawClock rotates the canvas about
 * the view center to paint the minute, hour, center and second pieces in that order. Each piece
 * has a day and a night bitmap, chosen by TimeUtil.isDayTime on the 24-hour value. The view has no
 * timer, so callers must call setCalendar and then invalidate to move the hands, and without
 * setPinDrawableType no hands are drawn.
 */
package com.cysanix.card.alarm.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.log.Log;
import com.cysanix.card.alarm.util.TimeUtil;

import java.util.Calendar;

public class AnalogClockView extends View {

	private static final String TAG = "AnalogClockView";

	/**
	 * Day/night pairs: 0/1 minute, 2/3 hour, 4/5 second, 6/7 center cap, with the even index used
	 * in daytime.
	 */
	private Bitmap[] mPin;

	/**
	 * mHour is the 12-hour value (Calendar.HOUR, 0-11) used for the angle; mHourOfDay (0-23) only
	 * selects day or night bitmaps.
	 */
	private int mHour, mMinute, mSecond;

	private int mHourOfDay;

	/**
	 * Angles in degrees, clockwise from 12 o'clock.
	 */
	private float rSecond, rMinute, rHour;

	/**
	 * Center of the view; it is the pivot for every rotation.
	 */
	private int mCx, mCy;

	/**
	 * Sizes are read from the daytime bitmaps, and the night bitmaps are placed with the same
	 * offsets.
	 */
	private int mHourPw, mHourPh;

	private int mMinutePw, mMinutePh;

	private int mSecondPw, mSecondPh;

	private Context mContext;

	public AnalogClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPin = new Bitmap[8];
		mContext = context;
	}

	/**
	 * Types 0, 1 and 5 select a bitmap set; any other value leaves mPin unchanged, and if nothing
	 * was loaded yet the size reads below throw a NullPointerException that is caught and logged.
	 */
	public void setPinDrawableType(int type) {
		Resources res = mContext.getResources();
		if (type == 0) {
			mPin[0] = BitmapFactory.decodeResource(res,
					R.drawable.analog_s_daytime_min);
			mPin[1] = BitmapFactory.decodeResource(res,
					R.drawable.analog_s_night_min);
			mPin[2] = BitmapFactory.decodeResource(res,
					R.drawable.analog_s_daytime_hour);
			mPin[3] = BitmapFactory.decodeResource(res,
					R.drawable.analog_s_night_hour);
			mPin[4] = BitmapFactory.decodeResource(res,
					R.drawable.analog_s_daytime_sec);
			mPin[5] = BitmapFactory.decodeResource(res,
					R.drawable.analog_s_night_sec);
			mPin[6] = BitmapFactory.decodeResource(res,
					R.drawable.analog_s_daytime_center);
			mPin[7] = BitmapFactory.decodeResource(res,
					R.drawable.analog_s_night_center);
		} else if (type == 1) {
			mPin[0] = BitmapFactory.decodeResource(res,
					R.drawable.analog_r_daytime_min);
			mPin[1] = BitmapFactory.decodeResource(res,
					R.drawable.analog_r_night_min);
			mPin[2] = BitmapFactory.decodeResource(res,
					R.drawable.analog_r_daytime_hour);
			mPin[3] = BitmapFactory.decodeResource(res,
					R.drawable.analog_r_night_hour);
			mPin[4] = BitmapFactory.decodeResource(res,
					R.drawable.analog_r_daytime_sec);
			mPin[5] = BitmapFactory.decodeResource(res,
					R.drawable.analog_r_night_sec);
			mPin[6] = BitmapFactory.decodeResource(res,
					R.drawable.analog_r_daytime_center);
			mPin[7] = BitmapFactory.decodeResource(res,
					R.drawable.analog_r_night_center);
		} else if (type == 5) {
			mPin[0] = BitmapFactory.decodeResource(res,
					R.drawable.list_clock_daytime_min);
			mPin[1] = BitmapFactory.decodeResource(res,
					R.drawable.list_clock_night_min);
			mPin[2] = BitmapFactory.decodeResource(res,
					R.drawable.list_clock_daytime_hour);
			mPin[3] = BitmapFactory.decodeResource(res,
					R.drawable.list_clock_night_hour);
			mPin[4] = BitmapFactory.decodeResource(res,
					R.drawable.list_clock_daytime_sec);
			mPin[5] = BitmapFactory.decodeResource(res,
					R.drawable.list_clock_night_sec);
			mPin[6] = BitmapFactory.decodeResource(res,
					R.drawable.list_clock_daytime_center);
			mPin[7] = BitmapFactory.decodeResource(res,
					R.drawable.list_clock_night_center);
		}

		try {
			mHourPw = mPin[2].getWidth();
			mHourPh = mPin[2].getHeight();
			mMinutePw = mPin[0].getWidth();
			mMinutePh = mPin[0].getHeight();
			mSecondPw = mPin[4].getWidth();
			mSecondPh = mPin[4].getHeight();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Only stores the angles; the caller must invalidate to redraw.
	 */
	public void setCalendar(Calendar calendar) {
		mHour = calendar.get(Calendar.HOUR);
		mMinute = calendar.get(Calendar.MINUTE);
		mSecond = calendar.get(Calendar.SECOND);
		mHourOfDay = calendar.get(Calendar.HOUR_OF_DAY);

		// 6 degrees per second or minute; the hour hand gets 30 degrees per hour plus 1/12 of the
		// minute angle, so 3:30 gives 90 + 180/12 = 105 degrees.
		rSecond = (float) mSecond * 6;
		rMinute = (float) mMinute * 6;
		rHour = (float) mHour * 30 + rMinute / 12;
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		mCx = w / 2;
		mCy = h / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawClock(canvas);
	}

	private void drawClock(Canvas c) {
		// Rotations accumulate, so these two net to rMinute, and each hand's rotation is undone
		// before the next hand is drawn.
		c.rotate(rHour, mCx, mCy);
		c.rotate(rMinute - rHour, mCx, mCy);

		if (TimeUtil.isDayTime(mHourOfDay)) {
			if (mPin[0] != null) {
				// Hands are drawn pointing up: x centers the bitmap and its bottom edge sits on
				// the pivot, so the rotation swings the tip around the center.
				c.drawBitmap(mPin[0], (mCx - mMinutePw / 2),
						(float) (mCy - mMinutePh), null);
			}

		} else {
			if (mPin[1] != null) {
				c.drawBitmap(mPin[1], (mCx - mMinutePw / 2),
						(float) (mCy - mMinutePh), null);
			}
		}
		c.rotate(-rMinute, mCx, mCy);

		c.rotate(rHour, mCx, mCy);

		if (TimeUtil.isDayTime(mHourOfDay)) {
			if (mPin[2] != null) {
				c.drawBitmap(mPin[2], ((float) mCx - mHourPw / 2),
						(float) (mCy - mHourPh), null);
			}
		} else {
			if (mPin[3] != null) {
				c.drawBitmap(mPin[3], ((float) mCx - mHourPw / 2),
						(float) (mCy - mHourPh), null);
			}
		}

		// The canvas is upright again, so the center cap is drawn unrotated, centered on both axes
		// and over the bases of the minute and hour hands.
		c.rotate(-rHour, mCx, mCy);

		if (TimeUtil.isDayTime(mHourOfDay)) {
			if (mPin[6] != null) {
				c.drawBitmap(mPin[6], (float) (mCx - mPin[6].getWidth() / 2),
						(float) (mCy - mPin[6].getHeight() / 2), null);
			}
		} else {
			if (mPin[7] != null) {
				c.drawBitmap(mPin[7], (float) (mCx - mPin[7].getWidth() / 2),
						(float) (mCy - mPin[7].getHeight() / 2), null);

			}
		}
		// The second hand is drawn last, above the cap, and its rotation is not reversed because
		// nothing is drawn after it.
		c.rotate(rSecond, mCx, mCy);

		if (TimeUtil.isDayTime(mHourOfDay)) {
			if (mPin[4] != null) {
				c.drawBitmap(mPin[4], (mCx - mSecondPw / 2),
						(float) (mCy - mSecondPh), null);
			}
		} else {
			if (mPin[5] != null) {
				c.drawBitmap(mPin[5], (mCx - mSecondPw / 2),
						(float) (mCy - mSecondPh), null);
			}
		}
	}
}
