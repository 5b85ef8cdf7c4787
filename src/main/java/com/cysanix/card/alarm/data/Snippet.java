/*
 * Every field starts non-null, so a new Snippet needs no null checks.
 */
package com.cysanix.card.alarm.data;

/**
 * The snippet part of a YouTube video or search result.
 */
public class Snippet
{
	public String title = "";
	public String channelTitle = "";
	public Thumbnails thumbnails = new Thumbnails();
}
