/*
 * A search result item that adds an id holding the video ID, which the watch link is built from.
 */
package com.cysanix.card.alarm.data;

public class SearchItem extends YoutubeItem { 
	public Id id = new Id();
	
	public class Id{
		private String kind = ""; //youtube#video
		public String videoId = "";//	바로가기 동영상링크 URL:http://www.youtube.com/watch?v=videoId
		
	}
}
