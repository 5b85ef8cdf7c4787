package com.cysanix.card.alarm.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One process-wide Volley RequestQueue built with HurlsStack; every alarm request goes through it.
 */
public class AlarmNetworkManager {
	
	private static final String TAG = AlarmNetworkManager.class.getSimpleName();
	
	public static final String NETWORK_CODE_SUCCESS = "200";
	public static final String NETWORK_CODE_UNAUTHORIZED = "401";
	
    private static AlarmNetworkManager instance;
    private RequestQueue requestQueue;
    
    /**
     * 생성자
     * @param context
     */
    private AlarmNetworkManager(Context context){
        requestQueue = Volley.newRequestQueue(context, new HurlsStack());
    }
    
    public void request(Request<?> request) {
    	requestQueue.add(request);
    }
	
    /**
     * Request를 큐에 추가한다
     * @param req
     * @param tag 식별 태그
     */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
	    // A null or empty tag falls back to the class name, so untagged requests still share one
	    // cancellable tag.
	    req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
	    requestQueue.add(req);
	}
    
    /**
     * 클라이언트에서 이 객체를 싱글턴객체로 사용하기위한 메소드
     * @param context 
     * @return
     */
    public static AlarmNetworkManager getInstance(Context context){

        // The context is used only on the first call; later calls return the same instance
        // whatever context they pass.
        if(instance == null)
            instance = new AlarmNetworkManager(context);

        return instance;
        
    }

    /**
     * RequestQueue 접근자 메소드
     * @return
     */
    public RequestQueue getRequestQueue() {

        return requestQueue;

    }
    
    /**
     * 태그가 붙어있는 리퀘스트 취소
     * @param context 취소할 태그
     */
    public void cancelAll(Context context) {
    	// Cancels only requests whose tag equals this context object; string-tagged requests are
    	// left alone.
    	requestQueue.cancelAll(context);
    }
    
    /**
     * Request의 Sequence 값을 리턴합니다.
     * @return
     */
    public int getSequenceNumber() {
    	return requestQueue.getSequenceNumber();
    }
    
    public void clearCache(String key) {
    	// Removes only the cache entry stored under that key.
    	requestQueue.getCache().remove(key);
    }
}
