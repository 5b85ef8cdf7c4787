/*
 * Fills list rows from a cursor of world-clock cities: newView inflates a row and caches its three
 * TextViews in a ViewHolder tag, and bindView fills them with the city and country names plus the
 * GMT offset. The names come from the Korean or the English columns, chosen by locale. As a
 * SectionIndexer it makes each character of the sections string one section. getPositionForSection
 * scans the cursor from the first row for the first city whose leading letter, or leading Korean
 * initial consonant, matches that section. A match reports the section letter to the listener, so
 * a listener has to be set before a lookup can match.
 */
package com.cysanix.card.alarm.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.log.Log;
import com.cysanix.card.alarm.util.AlarmFontManager;
import com.cysanix.card.alarm.util.KoreanChar;
import com.cysanix.card.alarm.util.LocaleUtil;

public class WorldClockAdapter extends CursorAdapter implements
		SectionIndexer {
	
	private static final String TAG = "WorldClockAdapter";
	
	private Context mContext;	
	/**
	 * One section per character; e.g. "ABC" yields the sections "A", "B" and "C", and section
	 * index 1 looks up cities starting with B or b.
	 */
	private String mSections;
	
	private AlarmFontManager mAlarmFontManager;
	
	private WorldClockAdapterListener mListener;
	
	public interface WorldClockAdapterListener {
		public void setValue(String value);
	}

	private class ViewHolder {
		TextView mWorldClockCity;
		TextView mWorldClockCountry;
		TextView mWorldClockGmtDiff;
	}
	
	public WorldClockAdapter(Context context, Cursor c, boolean autoRequery, String sections) {
		super(context, c, autoRequery);
		
		mContext = context;
		mSections = sections;
		
		mAlarmFontManager = AlarmFontManager.getAlarmFontManager(context.getApplicationContext());
		
		Log.d(TAG, "mSections = " + mSections);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The tag is the ViewHolder stored by newView, so every view bound here must have been
		// created by newView.
		ViewHolder holder = (ViewHolder)view.getTag();
		
		String tmpCity = null;
		
		// Getting a column index throws IllegalArgumentException if the cursor lacks the column
		// for the current locale.
		if (LocaleUtil.isKorea(context)) {
			tmpCity = cursor.getString(cursor.getColumnIndexOrThrow("city_name_korea"));
		} else {
			tmpCity = cursor.getString(cursor.getColumnIndexOrThrow("city_name_english"));
		}
		
		holder.mWorldClockCity.setText(tmpCity);
				
		String tmpCountry;
		
		if (LocaleUtil.isKorea(mContext)) {
			tmpCountry = cursor.getString(cursor.getColumnIndexOrThrow("country_name_korea"));
		} else {
			tmpCountry = cursor.getString(cursor.getColumnIndexOrThrow("country_name_english"));
		}
		
    	holder.mWorldClockCountry.setText(tmpCountry);
    	
		String tmpGmtDiff = cursor.getString(cursor.getColumnIndexOrThrow("gmt_diff"));
		
		// e.g. a gmt_diff of +9 is shown as " (GMT +9)", with the leading space included.
		StringBuffer sb = new StringBuffer();
		sb.append(" (GMT ");
		sb.append(tmpGmtDiff);
		sb.append(")");

		holder.mWorldClockGmtDiff.setText(sb.toString());
		
		// Typefaces are applied on every bind, so rows that are recycled get them as well.
		holder.mWorldClockCity.setTypeface(mAlarmFontManager.getFontSkpGo());
		holder.mWorldClockCountry.setTypeface(mAlarmFontManager.getFontSkpGo());
		holder.mWorldClockGmtDiff.setTypeface(mAlarmFontManager.getFontLatoReguler());
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cv10_card_alarm_worldclock_line, parent, false);
		
    	ViewHolder holder = new ViewHolder();
    	
    	holder.mWorldClockCity = (TextView)v.findViewById(R.id.city_name);
    	holder.mWorldClockCountry = (TextView)v.findViewById(R.id.country_name);
    	holder.mWorldClockGmtDiff = (TextView)v.findViewById(R.id.gmt_diff);
    	
    	v.setTag(holder);
    	
		return v;
	}
	
	public void setWorldClockAdapterListener(WorldClockAdapterListener listener) {
		mListener = listener;
	}

	@Override
	public Object[] getSections() {
		
		String[] arr = new String[mSections.length()];
		
		for (int i=0; i<mSections.length(); i++) {
			arr[i] = String.valueOf(mSections.charAt(i));
		}
		
		return arr;
	}

	@Override
	public int getPositionForSection(int section) {
		
		// This moves the adapter's own cursor, leaving it on the matched row or past the last one;
		// bindView does not depend on that, since CursorAdapter positions the cursor before each
		// bind.
		int cursorCount = getCursor().getCount();
		Cursor cursor = getCursor();
		
		if (cursor != null) {
			cursor.moveToFirst();

			for (int i=0; i<cursorCount; i++) {
				String cityName = null;
				
				try {
					if (LocaleUtil.isKorea(mContext)) {
						cityName = cursor.getString(cursor.getColumnIndexOrThrow("city_name_korea"));
					} else {
						cityName = cursor.getString(cursor.getColumnIndexOrThrow("city_name_english"));
					}
				} catch (Exception e) {
					// A failed read leaves cityName null, and the row is skipped.
					Log.e(TAG, "getPositionForSection - Exception: " + e.getMessage());
				}

				if (cityName != null) {
					if (LocaleUtil.isKorea(mContext)) {
						// Korean names are indexed by the initial consonant of the first syllable
						if (String.valueOf(KoreanChar.getCompatChoseong(cityName.charAt(0))).equals(String.valueOf(mSections.charAt(section)))) {
							Log.d(TAG, "matching");
							
							mListener.setValue(String.valueOf(mSections.charAt(section)));
							
							return i;
						}			
					} else {
						// A case-insensitive first-letter match, so section "b" matches "Berlin".
						if (String.valueOf(cityName.charAt(0)).toLowerCase().equals(String.valueOf(mSections.charAt(section)).toLowerCase())) {
							Log.d(TAG, "matching");
							
							mListener.setValue(String.valueOf(mSections.charAt(section)));
							
							return i;
						}				
					}
				}
				
				cursor.moveToNext();
			}
		}
		
		// When no city matches, the list scrolls to the top.
		return 0;
	}

	@Override
	public int getSectionForPosition(int pos) {
		// Every position maps to section 0.
		return 0;
	}
}
