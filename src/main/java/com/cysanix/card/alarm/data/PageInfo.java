package com.cysanix.card.alarm.data;

/**
 * Paging counts of a list response. Both start at zero.
 */
public class PageInfo {
	

	//	전체 검색 결과 개수
	public int totalResults = 0;
	
	//	한 페이지에 표시되는 결과 개수
	public int resultsPerPage = 0;
}
