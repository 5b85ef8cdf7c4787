/*
 * Lists YouTube videos to pick as an alarm sound, either a default feed or the results of a typed
 * search, and loads more pages as the list is scrolled to its end. onCreateView raises the music
 * stream volume, and init wires the views and starts the first feed request; onStop puts the saved
 * volume back. Feed and search requests go through AlarmNetworkManager with one page token kept
 * per mode, and addDatas either replaces the shared item list behind a fresh adapter or appends to
 * it. mMode, mIsLoading and mIsEnd tell onScroll which request to page and when to stop. Search
 * results get a follow-up detail request that fills in duration and view count by video id. A row
 * tap returns the chosen title and id to the host activity, and the adapter's custom click opens
 * the video in the standalone player.
 */
package com.cysanix.card.alarm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.adapter.AlarmYouTubeSoundSelectAdapater;
import com.cysanix.card.alarm.data.ResponsListSearch;
import com.cysanix.card.alarm.data.ResponsListSnippet;
import com.cysanix.card.alarm.data.YoutubeItems;
import com.cysanix.card.alarm.db.AlarmCardConstants;
import com.cysanix.card.alarm.log.Log;
import com.cysanix.card.alarm.network.AlarmNetworkManager;
import com.cysanix.card.alarm.network.request.RequestFactory;
import com.cysanix.card.alarm.picasso.CustomPicasso;
import com.cysanix.card.alarm.popup.AlarmAlertDialog;
import com.cysanix.card.alarm.util.AlarmExceptionUtil;
import com.cysanix.card.alarm.view.OnCustomClickListener;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own item-click, custom-click and scroll listener, so the list and adapter call back
 * into this fragment instead of separate listener objects.
 */
public class AlarmYouTubeSoundSelectFragment extends Fragment implements AdapterView.OnItemClickListener, OnCustomClickListener, AbsListView.OnScrollListener{
    private static final String TAG = AlarmYouTubeSoundSelectFragment.class.getSimpleName();
    
    /**
     * The host, cast in onCreateView; it supplies the initial selection and receives the picked
     * video through sendResult.
     */
    private AlarmSountSelectActivity mActivity;
    private Context mContext;
    
    private EditText mSearchEditText;
    private Button mSearchButton;
    
    /**
     * Passed as a string to the default feed request, so each feed page asks for this many items.
     */
    private static final String MAXRESULTS = "8";
    /**
     * Static, so it is shared by every instance and replaced each time init runs.
     */
    public static CustomPicasso mPicasso;

    private ListView mAlarmYouTubeSoundSelectList;
    
    private RelativeLayout mNetworkErrorLayout;

    private RequestFactory mVolleyFactory;
    
    private SwipeRefreshLayout mListViewSwipeRefreshLayout;

    /**
     * Backing list handed to the adapter; addDatas clears and refills this same object rather than
     * swapping it, so the adapter and requestDetail always see the current rows.
     */
    private ArrayList<YoutubeItems> mYoutubeItemList = new ArrayList<YoutubeItems>();
    private AlarmYouTubeSoundSelectAdapater mAlarmYouTubeSoundSelectAdapater;
    private AudioManager mAudioManager;
    /**
     * Music stream volume saved before it is overridden, so onStop can restore it.
     */
    private int mOrigVolume;
    private View mFooter;

    private String mRetData;
    private String mRetBellTitle;

    /**
     * Chooses which request onScroll repeats for the next page; set by requestCardList and
     * requestSearch as each starts.
     */
    private Mode mMode = Mode.DEFAULT;

    /**
     * Page token of the default feed; an empty value means there is no further page, so a
     * load-more call ends paging at once.
     */
    private String mMainNextPageToken = "";
    /**
     * Same role as mMainNextPageToken, but for search results, and cleared when a new search finds
     * nothing.
     */
    private String mInterestNextPageToken = "";
    
    private static final int YOUTUBE_STANDALONE_PLAYER_REQUEST = 0;

    /**
     * True while a feed or search request is in flight; onScroll skips while it is set, so one
     * scroll burst sends at most one page request.
     */
    public boolean mIsLoading = false;
    /**
     * Set when a load-more call finds no next-page token; onScroll then removes the loading
     * footer.
     */
    public boolean mIsEnd = false;
    
    private enum Mode{
        DEFAULT, 
        SEARCH,
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mContentView = inflater.inflate(R.layout.cv10_card_alarm_youtube_sound_select, container, false);
        // Throws ClassCastException if the fragment is hosted by any other activity type.
        mActivity = (AlarmSountSelectActivity) getActivity();
        // The application context is used for system services, resources and requests, so none of
        // them hold a reference to the activity.
        mContext = getActivity().getApplicationContext();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Read before the override on the next line; reversing the two would save 7 and make
        // onStop restore the raised level.
        mOrigVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Fixes the music stream at index 7 without showing the system volume UI (flags 0) while
        // videos are browsed.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        init(mContentView);
        return mContentView;
    }
    
    private void init(View rootView){
        // Density is truncated to int before the multiply, so a 2.0 screen gives 2*60*300*300 =
        // 10,800,000 and a 1.5 screen gives 5,400,000.
        mPicasso = new CustomPicasso(mContext, 
                (int) mContext.getResources().getDisplayMetrics().density * 60 * 300 * 300);
        mVolleyFactory = new RequestFactory();

        mListViewSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.alarm_youtube_sound_select_listview_swiperefresh);
        mListViewSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // A pull-to-refresh without a network only stops the spinner and shows the error dialog;
        // with a network it reloads the default feed, whatever the current mode.
        mListViewSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (AlarmExceptionUtil.isNetworkConnected(mContext) == false) {
                    setRefreshingOff();
                    AlarmAlertDialog alertDialog = new AlarmAlertDialog(
                            mActivity,
                            mContext.getString(R.string.cv10_common_exception_network_error_title),
                            mContext.getString(R.string.cv10_common_exception_network_error_message),
                            R.drawable.ex_top_networkerror,
                            R.drawable.ex_top_icon_networkerror);
                    alertDialog.show();
                }else{
                    refresh();
                }
            }
        });

        mNetworkErrorLayout = (RelativeLayout) rootView.findViewById(R.id.alarm_youtube_sound_select_network_error_layout);

        mSearchEditText = (EditText) rootView.findViewById(R.id.alarm_youtube_sound_select_search_edittext);
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the editor's default handling in place after the search
                // starts.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                }
                return false;
            }
        });
        mSearchButton = (Button) rootView.findViewById(R.id.alarm_youtube_sound_select_search_button);
        mSearchButton.setOnClickListener(new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch(id){
                case R.id.alarm_youtube_sound_select_search_button:
                    doSearch();
                   break;
                }
                
            }
        });
        
        mAlarmYouTubeSoundSelectList = (ListView) rootView.findViewById(R.id.alarm_youtube_sound_select_listview);
        mAlarmYouTubeSoundSelectList.setOnScrollListener(this);
        mAlarmYouTubeSoundSelectList.setOnItemClickListener(this);

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFooter =  inflater.inflate(R.layout.cv10_card_alarm_list_footer_loadingbar, null, false);
        // The loading footer is added before any adapter is set, because older platform versions
        // accept footers only then; addDatas re-adds it the same way.
        mAlarmYouTubeSoundSelectList.addFooterView(mFooter);

        mNetworkErrorLayout.setVisibility(View.GONE);
        // Starts with the error layout hidden; the first feed load runs only with a network,
        // otherwise the error layout stays visible and a dialog explains why.
        if (AlarmExceptionUtil.isNetworkConnected(mContext)) {
            /*
             * insert spinner
             */
            mListViewSwipeRefreshLayout.post(new Runnable() {

                @Override
                public void run() {
                    mListViewSwipeRefreshLayout.setRefreshing(true);
                }
            });
            requestCardList(false, false);
        }else{
            mNetworkErrorLayout.setVisibility(View.VISIBLE);
            AlarmAlertDialog alertDialog = new AlarmAlertDialog(
                    mActivity,
                    mContext.getString(R.string.cv10_common_exception_network_error_title),
                    mContext.getString(R.string.cv10_common_exception_network_error_message), 
                    R.drawable.ex_top_networkerror, 
                    R.drawable.ex_top_icon_networkerror);
            alertDialog.show();
        }
        // Seeds the current selection from the host; onItemClick overwrites it when a row is
        // tapped.
        mRetData = mActivity.getRetData();
    }

    private void doSearch(){
        
        // A blank or whitespace-only query goes back to the default feed, which needs a network
        // check here; a real query goes straight to requestSearch with category "0" and relies on
        // its own availability check.
        if(mSearchEditText.getText() == null || "".equals(mSearchEditText.getText().toString().trim())){
            if (AlarmExceptionUtil.isNetworkConnected(mContext)) {
                requestCardList(false, false);
                hideVirtualKeyboard();
            }else {
                AlarmAlertDialog alertDialog = new AlarmAlertDialog(
                        mActivity,
                        mContext.getString(R.string.cv10_common_exception_network_error_title),
                        mContext.getString(R.string.cv10_common_exception_network_error_message),
                        R.drawable.ex_top_networkerror,
                        R.drawable.ex_top_icon_networkerror);
                alertDialog.show();
            }
        }else{
            requestSearch("0", mSearchEditText.getText().toString().trim(), false);
            hideVirtualKeyboard();
        }
        
    }
    
    
    /**
     * Loads the default feed; with m_bAddList false it replaces the list from the first page, with
     * true it appends the page named by mMainNextPageToken. mIsLoading and the spinner are cleared
     * on every exit path, including the early returns and both callbacks.
     */
    public void requestCardList(final boolean m_bAddList, boolean m_bTopList) {

        mMode = Mode.DEFAULT;
        mIsLoading = true;
        mIsEnd = false;
        String nextPageToken = ""; 
        // Load-more with no stored token means the feed is exhausted: mIsEnd is set so onScroll
        // drops the footer, and no request is sent.
        if (m_bAddList) {
            nextPageToken = mMainNextPageToken;
            if(nextPageToken.equals("")){
                mIsLoading = false;
                mIsEnd = true;
                setRefreshingOff();
                return;
            }
        }
        
        // When the availability check fails, nothing is sent and the loading flag is cleared so
        // later scrolls can retry.
        boolean isException = !AlarmExceptionUtil.isCardAvailable(mContext);
        if(isException){
            Log.d("isException", "isException1");
            mIsLoading = false;
            setRefreshingOff();
            return;
        }
        
        // Sends the locale's country code, for example "US", not a language code.
        String language = mContext.getResources().getConfiguration().locale.getCountry();
        AlarmNetworkManager.getInstance(mContext).request(
                mVolleyFactory.getListData(
                        new Response.Listener<ResponsListSnippet>() {

                            @Override
                            public void onResponse(ResponsListSnippet data) {
                                // An empty page leaves the current rows and the stored token
                                // unchanged.
                                if(data.items.isEmpty()){
                                    mIsLoading = false;
                                    setRefreshingOff();
                                    return;
                                }
                                try {
                                    // The token is stored before addDatas, so the next load-more
                                    // uses this response's next page even if adding the rows then
                                    // throws.
                                    mMainNextPageToken = data.nextPageToken;
                                    addDatas(m_bAddList, data.items);
                                } catch (NullPointerException e) {
                                    return;
                                } catch (IllegalArgumentException e) {
                                    return;
                                } finally{
                                    mIsLoading = false;
                                    setRefreshingOff();
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                try {
                                    // Only the default feed shows the error layout on failure; a
                                    // later refresh hides it again.
                                    mNetworkErrorLayout.setVisibility(View.VISIBLE);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                } finally{
                                    mIsLoading = false;
                                    setRefreshingOff();
                                }
                            }
                        }, 
                        "10", 
                        MAXRESULTS, 
                        nextPageToken,
                        language));
    }
    
    /**
     * Runs a search for videoSearch; isMoreLoad false replaces the list from the first page, true
     * appends the page named by mInterestNextPageToken. Unlike the feed, each non-empty page
     * triggers requestDetail for the new rows.
     */
    private void requestSearch(final String videoCategoryId, final String videoSearch, final boolean isMoreLoad){

        mMode = Mode.SEARCH;
        mIsLoading = true;
        mIsEnd = false;
        String nextPageToken = "";
        // Load-more with no stored token marks the end and sends nothing, as in requestCardList.
        if(isMoreLoad){
            nextPageToken = mInterestNextPageToken;
            if(nextPageToken.equals("")){
                mIsLoading = false;
                mIsEnd = true;
                setRefreshingOff();
                return;
            }
        }

        
        boolean isException = !AlarmExceptionUtil.isCardAvailable(mContext);
        if(isException){
            mIsLoading = false;
            setRefreshingOff();
            return;
        }
        
        String language = mContext.getResources().getConfiguration().locale.getCountry();
        AlarmNetworkManager.getInstance(mContext).request(
                mVolleyFactory.getListSearch(
                        new Response.Listener<ResponsListSearch>(){

                            @Override
                            public void onResponse(ResponsListSearch data) {
                                if(data.items.isEmpty()){
                                    // A new search that finds nothing empties the list and ends
                                    // its paging. The footer goes here, not in onScroll, which the
                                    // list's own layout calls and where a removal is left undrawn.
                                    if(!isMoreLoad){
                                        mInterestNextPageToken = "";
                                        addDatas(false, new ArrayList<YoutubeItems>());
                                        mIsEnd = true;
                                        mAlarmYouTubeSoundSelectList.removeFooterView(mFooter);
                                    }
                                    mIsLoading = false;
                                    setRefreshingOff();
                                    return;
                                }
                                try {

                                    // Search results carry the video id inside a nested id object,
                                    // so each is copied into a YoutubeItems whose id is the plain
                                    // video id; that is the key requestDetail matches on.
                                    ArrayList<YoutubeItems> item = new ArrayList<YoutubeItems>();
                                    ArrayList<String> mSearchId = new ArrayList<String>();
                                    for(int i=0; i<data.items.size(); i++){
                                        mSearchId.add(data.items.get(i).id.videoId);
                                        
                                        YoutubeItems itemsTemp = new YoutubeItems();
                                        itemsTemp.id = data.items.get(i).id.videoId;
                                        itemsTemp.etag = data.items.get(i).etag;
                                        itemsTemp.kind = data.items.get(i).kind;
                                        itemsTemp.snippet = data.items.get(i).snippet;
                                        item.add(itemsTemp);
                                    }
                                    // details of appended items start after the items already listed
                                    int position = isMoreLoad ? mYoutubeItemList.size() : 0;
                                    mInterestNextPageToken = data.nextPageToken;
                                    addDatas(isMoreLoad, item);
                                    // Sent after addDatas, so the rows it updates are already in
                                    // mYoutubeItemList when the details arrive.
                                    requestDetail(mSearchId, position, isMoreLoad);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                                finally{
                                    mIsLoading = false;
                                    setRefreshingOff();
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failed search keeps the current rows and shows no error
                                // layout; only the loading state is cleared.
                                mIsLoading = false;
                                setRefreshingOff();
                            }
                        }, 
                        videoCategoryId, 
                        "10",
                        videoSearch,
                        nextPageToken,
                        language));
    }

    /**
     * m_bAddList false replaces all rows and builds a new adapter, which also resets the scroll
     * position; true appends and only notifies, so it needs an adapter left by an earlier replace
     * call.
     */
    private void addDatas(boolean m_bAddList, ArrayList<YoutubeItems> items) {

        if (!m_bAddList) {
            mYoutubeItemList.clear();
            mYoutubeItemList.addAll(items);
            // The footer may have been removed by onScroll or by an empty search, so a fresh list
            // puts it back before the adapter is set.
            if(mAlarmYouTubeSoundSelectList.getFooterViewsCount() == 0){
                mAlarmYouTubeSoundSelectList.addFooterView(mFooter);
            }
            mAlarmYouTubeSoundSelectAdapater = new AlarmYouTubeSoundSelectAdapater(mContext, mYoutubeItemList, this);
            mAlarmYouTubeSoundSelectList.setAdapter(mAlarmYouTubeSoundSelectAdapater);
            mAlarmYouTubeSoundSelectList.setOnItemClickListener(this);

        } else {
            mYoutubeItemList.addAll(items);
            mAlarmYouTubeSoundSelectAdapater.notifyDataSetChanged();
        }
    }

    /**
     * Fetches details for the ids just listed and copies duration and view count into matching
     * rows at or after position. Failures are only logged, and the rows keep whatever detail
     * values they already had.
     */
    private void requestDetail(ArrayList<String> itemId, final int position, final boolean isMoreLoad){
        AlarmNetworkManager.getInstance(mContext).request(
                mVolleyFactory.getListContentDetails(
                        new Response.Listener<ResponsListSnippet>() {
                            @Override
                            public void onResponse(ResponsListSnippet data) {
                                try {
                                    // Each response item is compared with every row from position
                                    // on, so one id that appears in several of those rows updates
                                    // all of them.
                                    for(int i=0; i<data.items.size(); i++){
                                        // Writes details back by video id, to the rows listed from
                                        // position on, as the response leaves out videos that
                                        // are unavailable.
                                        for(int j=position; j<mYoutubeItemList.size(); j++){
                                            if(mYoutubeItemList.get(j).id.equals(data.items.get(i).id)){
                                                mYoutubeItemList.get(j).contentDetails.duration = data.items.get(i).contentDetails.duration;
                                                mYoutubeItemList.get(j).statistics.viewCount = data.items.get(i).statistics.viewCount;
                                            }
                                        }
                                    }
                                    // A NullPointerException inside the loop jumps past this call,
                                    // so rows written before it are not redrawn until the next
                                    // notify.
                                    mAlarmYouTubeSoundSelectAdapater.notifyDataSetChanged();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                        },new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                            }
                        }, 
                        itemId));
    }
    
    private void setRefreshingOff(){
        mListViewSwipeRefreshLayout.setRefreshing(false);
    }
    
    /**
     * Clears the error layout and reloads the default feed from its first page, which switches out
     * of search mode.
     */
    private void refresh(){
        mNetworkErrorLayout.setVisibility(View.GONE);
        requestCardList(false, false);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        
        // Restores the volume saved in onCreateView each time the fragment stops; the raise is
        // applied again only when the view is created anew.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOrigVolume, 0);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        
        // Marks the tapped row as playing and redraws the list. Then the title and video id go
        // back to the activity. The loading footer after the last row is no video.
        if(position >= mAlarmYouTubeSoundSelectAdapater.getCount()){
            return;
        }
        // The play mark is set by list position, so it refers to whichever row is at that position
        // after the next data change.
        mAlarmYouTubeSoundSelectAdapater.setPlayId(position);
        mAlarmYouTubeSoundSelectAdapater.notifyDataSetChanged();
        YoutubeItems itemTemp = (YoutubeItems) mAlarmYouTubeSoundSelectAdapater.getItem(position);
        mRetBellTitle = itemTemp.snippet.title;
        mRetData = itemTemp.id;

        Intent intent = new Intent();
        intent.putExtra("bell_title", mRetBellTitle);
        // The host receives three extras: the bell title, a type marking the bell as YouTube, and
        // the video id under "data".
        intent.putExtra("bell_type", AlarmCardConstants.BELL_TYPE_YOUTUBE);
        intent.putExtra("data", mRetData);
        mActivity.sendResult(intent);
    }

    /**
     * The adapter's own control on a row opens the video for preview without changing the
     * selection sent to the host.
     */
    @Override
    public void OnCustomClick(View view, int position) {
        YoutubeItems itemTemp = (YoutubeItems)mAlarmYouTubeSoundSelectAdapater.getItem(position);
        startYouTubeStandalonePlayer(itemTemp.id);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        
        View firstChild = view.getChildAt(0);
        // True once the last item, the footer included, is on screen; for example first 5, visible
        // 4 and total 9 (eight rows plus footer) gives 9 >= 9.
        boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
        
        // No child means no laid-out rows yet, so the scroll values cannot be trusted.
        if(firstChild == null){
            return;
        }
        if(mAlarmYouTubeSoundSelectList == null){
            return;
        }
        if(mIsLoading == true){
            return;
        }
        // firstVisibleItem != 0 keeps a short list that fits on screen from paging at once; the
        // total below 200 caps how many rows the list grows to.
        if(loadMore && firstVisibleItem != 0 && totalItemCount < 200) {
            if(Mode.DEFAULT == mMode){
                requestCardList(true, false);
            }else{
                // Repeats the search with the edit box's current trimmed text, so editing the box
                // without searching changes the next page's query.
                requestSearch("0", mSearchEditText.getText().toString().trim(), true);
            }
        }
        // Runs after the request above, which may itself set mIsEnd when no token is left, so the
        // footer goes in the same scroll pass.
        if(mIsEnd == true && mAlarmYouTubeSoundSelectList.getFooterViewsCount() > 0){
            mAlarmYouTubeSoundSelectList.removeFooterView(mFooter);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }
    
    private void startYouTubeStandalonePlayer(String id){
        // Starts playback 1000 ms in, with autoplay and lightbox mode both on.
        Intent intent = YouTubeStandalonePlayer.createVideoIntent(
                getActivity(), 
                "YOUR_YOUTUBE_API_KEY", 
                id, 
                1000, 
                true, 
                true);
        if (intent != null) {
            // When no installed activity can handle the player intent, nothing happens, and
            // startActivityForResult is never reached.
            if (canResolveIntent(intent)) {
                startActivityForResult(intent, YOUTUBE_STANDALONE_PLAYER_REQUEST);
            } 
        }
    }
    
    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo = mContext.getPackageManager().queryIntentActivities(intent, 0);
        // True only when the package manager reports at least one activity for the intent.
        return resolveInfo != null && !resolveInfo.isEmpty();
    }
    
    
    private void hideVirtualKeyboard(){
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search box's window token; the fragment calls this after each search is
        // started.
        imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
    }
}
