package com.cysanix.card.alarm.data;

/**
 *	조회, lieveCount. 싫어요 개수 파라미터
 */
public class Statistics {
	/**
	 * Counts are kept as strings and are empty, not zero, by default.
	 */
	public String viewCount = "";	//조회수
	public String likeCount = "";
	public String dislikeCount = "";
	public String favoriteCount = "";
	public String commentCount = "";
}
