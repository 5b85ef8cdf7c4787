/*
 * Hosts the sound-selection screen: a tab host with YouTube, default, music and video fragments,
 * plus a close control. The bell path passed in under bell_path is held for the fragments, which
 * read it through getRetData while building their views. A fragment records a choice by calling
 * sendResult. Closing by the control or the back key returns that intent with RESULT_OK, and sets
 * no result when no choice was made.
 */
package com.cysanix.card.alarm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.app.util.AppUtils;

public class AlarmSountSelectActivity extends FragmentActivity {
	
	private ViewGroup mClose;
	private FragmentTabHost mTabHost;
	private static final String TAB_DEFAULT = "tab_default";
	private static final String TAB_MUSIC = "tab_music";
	private static final String TAB_YOUTUBE = "tab_youtube";
	private static final String TAB_VIDEO = "tab_video";
	/**
	 * Latest choice from a fragment. Each sendResult replaces the previous one, so only the last
	 * tap is returned.
	 */
	private Intent mResultData;
	
	private String mRetData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cv10_card_alarm_sound_select);
		AppUtils.setStatusBarColor(this, getResources().getColor(R.color.primary));
		
		Bundle sData = getIntent().getExtras();
		// Without the extra, mRetData stays null and the fragments preselect no row.
		if(sData != null && sData.containsKey("bell_path")) {
			mRetData = sData.getString("bell_path");
		}
		
		mClose = (ViewGroup) findViewById( R.id.alarm_select_cancel);
		mClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No result is set when nothing was chosen, leaving the activity's default result.
				if(mResultData != null) {
					setResult(Activity.RESULT_OK, mResultData);
				}
				
				finish();
			}
		});
		
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);
		
		// Tabs are added in this order, and the first one added is the tab shown initially.
		setupTab(TAB_YOUTUBE, getString(R.string.alarm_sound_select_tab_youtube), AlarmYouTubeSoundSelectFragment.class);
		setupTab(TAB_DEFAULT, getString(R.string.alarm_sound_select_tab_default), AlarmDefaultSoundSelectFragment.class);
		setupTab(TAB_MUSIC, getString(R.string.alarm_sound_select_tab_music), AlarmMusicSoundSelectFragment.class);
		setupTab(TAB_VIDEO, getString(R.string.alarm_sound_select_tab_video), AlarmVideoSelectFragment.class);
		
		// Must follow the setupTab calls, since it resizes each tab indicator already in the
		// widget.
		setTabsHeight();
	}
	
	private void setupTab(String tag, String tabName, Class<?> tabFragment) {
		View tabview;
		// The YouTube tab gets an image indicator; every other tag gets a text indicator built
		// from tabName.
		if(TAB_YOUTUBE.equals(tag)) {
			tabview = createTabImageView(mTabHost.getContext(), R.drawable.cv10_logo_youtube_selector);
		} else {
			tabview = createTabView(mTabHost.getContext(), tabName);
		}
		
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(tabview);
		mTabHost.addTab(tabSpec, tabFragment, null);
	}
	
	private View createTabImageView(Context context, int resId) {
		View view = LayoutInflater.from(context).inflate(R.layout.cv10_tabs_image_background, null);
		ImageView titleImageView = (ImageView) view.findViewById(R.id.tabs_title_imageview);
		titleImageView.setImageResource(resId);
		
		return view;
	}
	
	private View createTabView(Context context, String tabName) {
		View view = LayoutInflater.from(context).inflate(R.layout.cv10_tabs_background, null);
		TextView titleTextView = (TextView) view.findViewById(R.id.tabs_title_textview);
		TextView indicatorTextView = (TextView) view.findViewById(R.id.tabs_title_indicator);
		
		titleTextView.setText(tabName);
		// The same name goes into both text views of the indicator layout.
		indicatorTextView.setText(tabName);
		return view;
	}
	
	private void setTabsHeight() {
		for(int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
			mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.cv10_tab_height);
		}
	}
	
	public String getRetData() {
		return mRetData;
	}

	@Override
	public void onBackPressed() {
		if(mResultData != null) {
			setResult(Activity.RESULT_OK, mResultData);
		}
			
		finish();
	}
	
	/**
	 * Fragments call this on each tap that starts a preview. The intent is held until the activity
	 * finishes.
	 */
	public void sendResult(Intent i) {
		mResultData = i;
	}
}
