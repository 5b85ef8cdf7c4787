package com.cysanix.card.alarm.data;

/**
 *	Youtube Api의 결과 아이템  파라미터
 */
public class YoutubeItem
{
	public String kind = ""; //youtube#video
    public String etag = "";
    /**
     * Never null unless reassigned.
     */
    public Snippet snippet = new Snippet();
}
