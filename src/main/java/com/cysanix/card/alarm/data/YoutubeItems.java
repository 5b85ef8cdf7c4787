/*
 * Adds the video id and the two detail parts to YoutubeItem; each starts as an empty string or a
 * new object, so a fresh instance reads without null checks.
 */
package com.cysanix.card.alarm.data;

/**
 * A video of the YouTube Data API's videos list: its id with the snippet, and the duration and
 * view count that the details request fills in. Both of those are never null.
 */
public class YoutubeItems extends YoutubeItem
{
	public String id = "";
	public ContentDetails contentDetails = new ContentDetails();
	public Statistics statistics = new Statistics();

	public static class ContentDetails
	{
		public String duration = ""; // ISO 8601, e.g. "PT2M48S"
	}
}
