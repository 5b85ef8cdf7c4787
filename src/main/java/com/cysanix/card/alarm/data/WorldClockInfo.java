/*
 * A mutable bean for one world-clock city. It holds Korean and English city and country names, a
 * GMT offset string such as "+9:00", a time zone ID, and integer settings for summer time, the
 * minicard and the clock mode. The six-argument constructor routes each value through its setter
 * and leaves the id and the three integer settings at 0.
 */
package com.cysanix.card.alarm.data;

/**
 *	세계 시간 정보 파라미터
 */
public class WorldClockInfo {
	
	public WorldClockInfo() {}
	
	/**
	 * Only names, offset and zone ID are set here. mId, mSummerTimeEnable, mMinicardEnable and
	 * mClockMode keep Java's default of 0.
	 */
	public WorldClockInfo(String cityK, String countryK, String cityE, String countryE, String gmtDiff, String timezoneId) {
		setCityK(cityK);
		setCountryK(countryK);
		setCityE(cityE);
		setCountryE(countryE);
		setGmtDiff(gmtDiff);
		setTimezoneId(timezoneId); 
	}
	
	
	public int getId() {
		return mId;
	}
	public void setId(int id) {
		this.mId = id;
	}
	public String getCityK() {
		return mCityK;
	}
	public void setCityK(String cityK) {
		this.mCityK = cityK;
	}
	public String getCountryK() {
		return mCountryK;
	}
	public void setCountryK(String countryK) {
		this.mCountryK = countryK;
	}
	public String getCityE() {
		return mCityE;
	}
	public void setCityE(String cityE) {
		this.mCityE = cityE;
	}
	public String getCountryE() {
		return mCountryE;
	}
	public void setCountryE(String countryE) {
		this.mCountryE = countryE;
	}
	public String getGmtDiff() {
		return mGmtDiff;
	}
	public void setGmtDiff(String gmtDiff) {
		this.mGmtDiff = gmtDiff;
	}
	public String getTimezoneId() {
		return mTimezoneId;
	}
	public void setTimezoneId(String timezoneId) {
		this.mTimezoneId = timezoneId;
	}
	public int getSummerTimeEnable() {
		return mSummerTimeEnable;
	}
	public void setSummerTimeEnable(int summerTimeEnable) {
		this.mSummerTimeEnable = summerTimeEnable;
	}
	public int getMinicardEnable() {
		return mMinicardEnable;
	}
	public void setMinicardEnable(int minicardEnable) {
		this.mMinicardEnable = minicardEnable;
	}
	public int getClockMode() {
		return mClockMode;
	}
	public void setClockMode(int clockMode) {
		this.mClockMode = clockMode;
	}

	private int mId;
	private String mCityK; //	도시명 한글
	private String mCountryK; //	국가명 한글
	private String mCityE; //	도시명 영어
	private String mCountryE; //	국가명 영어
	private String mGmtDiff; //	gmt변환 값 ex)+9:00
	private String mTimezoneId;	
	private int mSummerTimeEnable;
	private int mMinicardEnable;
	private int mClockMode;
	
	
}
