/*
 * Holds the high-resolution thumbnail's URL and pixel size, which stay empty and zero until
 * filled.
 */
package com.cysanix.card.alarm.data;

/**
 *	썸네일 정보 파라미터
 */
public class Thumbnails
{
	public High high = new High();
	
	public class High
	{
		public String url = ""; //http://i.ytimg.com/vi/k2eKYratndw/hqdefault.jpg
		public int width = 0;
		public int height = 0;
		
	}
}
