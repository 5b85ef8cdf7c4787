package com.cysanix.card.alarm.data;

/**
 * Identifies a referenced resource. Unset ids are empty strings, not null.
 */
public class ResourceId {
	//	리소스 종류
	public String kind = ""; //youtube#video
	
	//	비디오 ID
	public String videoId = "";
	
	//	채널 ID
	public String channelId = "";
}
