package com.cysanix.card.alarm.network;

import com.cysanix.cfw.old.lib.parser.DataParser;

/**
 * Callback pair for alarm network requests; success and error both hand over the DataParser.
 */
public interface AlarmNetwork {
	public static final String RESULT_CODE_SUCCESS = "CommonSuccess";
	public static final String RESULT_CODE_FAIL = "CommonFail";
	
	/**
	 * 네트워크 요청 성공 시 리스너
	 * @param dataParser
	 */
	public void onCompleteNetRequest(DataParser dataParser);
	
	
	/**
	 * 네트워크 요청 오류 시 리스너
	 * @param dataParser
	 */
	public void onErrorNetRequest(DataParser dataParser);
}
