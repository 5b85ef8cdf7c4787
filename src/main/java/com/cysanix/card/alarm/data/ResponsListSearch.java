package com.cysanix.card.alarm.data;

import java.util.ArrayList;

/**
 * Search list response. pageInfo and items stay null until assigned.
 */
public class ResponsListSearch {
	//	리소스 종류
	public String kind = "";
	//	Etag
	public String etag = ""; 	
	//	다음 페이지 토큰
	public String nextPageToken = "";
	//	페이지 정보
	public PageInfo pageInfo;
	//	요청 결과 아이템 리스트
	public ArrayList<SearchItem> items;
}
