/*
 * Holds a parsed video-list response in which each item carries content details. The duration is
 * an ISO 8601 period string such as "PT2M48S". Only items, contentDetails and duration are public.
 * The private nested PageInfo shadows the package-level PageInfo inside this class.
 */
package com.cysanix.card.alarm.data;

import java.util.ArrayList;

public class ResponsListContentDetails {
	//	리소스 종류
	private String kind = ""; //	youtube#videoGetListResponse
	//	Etag
	private String etag = "";
	//	페이지 정보
	private PageInfo pageInfo = new PageInfo();
	//	요청 결과 아이템 리스트
	public ArrayList<Items> items = new ArrayList<Items>();
	
	public class ContentDetails{
			//	영상 길이
			public String duration = "";//		duration":"PT2M48S"
			private String dimension = "";
			private String definition = "";
			private String caption = "";
		private boolean licensedContent = false;
	}

	public class Items {
	    private String kind = ""; //youtube#video
	    private String etag = "";
		private String id = "";
		public ContentDetails contentDetails = new ContentDetails(); 
	}

	private class PageInfo {
		private int totalResults = 0; 
		private int resultsPerPage = 0;
	}
}
