/*
 * Shows a list of YoutubeItems, each row with a thumbnail, channel name, title, play time, view
 * count and a selection checkbox. getView inflates a row when no recycled view is given, storing a
 * new ViewHolder as its tag; otherwise it reloads the holder from the tag. Either way, the shared
 * viewHolder field points at the current row's holder before setItem fills it. Thumbnails load
 * through CustomPicasso, and a thumbnail tap passes the row's list position to the
 * OnCustomClickListener given at construction. The checked row is the list position stored through
 * setPlayId.
 */
package com.cysanix.card.alarm.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.data.YoutubeItems;
import com.cysanix.card.alarm.picasso.CustomPicasso;
import com.cysanix.card.alarm.util.AlarmFontManager;
import com.cysanix.card.alarm.view.CustomOnClickListener;
import com.cysanix.card.alarm.view.OnCustomClickListener;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class AlarmYouTubeSoundSelectAdapater extends BaseAdapter {
    /**
     * Holds the holder of the row most recently passed through getView; setFont and setItem act on
     * whatever it points to, so it must be set before they run.
     */
    private ViewHolder viewHolder;
    private Context mContext;
    private OnCustomClickListener mCallback;    //클릭한 비디오 번호 확인
    private AlarmFontManager mAlarmFontManager;
    public onClickListener listener;
    private CustomPicasso mPicasso;
    /**
     * A list position; the starting -1 matches no row, so no checkbox starts checked.
     */
    private int mPlayId = -1;

    /**
     * Kept by reference, so getCount, getItem and setItem read the caller's list directly on every
     * call.
     */
    public ArrayList<YoutubeItems> mYoutubeItems;

    /**
     * Three patterns tried in order by setPlayTime, from hours-minutes-seconds down to seconds
     * only; the quoted letters must appear literally in the input, and parsing uses the default
     * locale and time zone.
     */
    SimpleDateFormat df = new SimpleDateFormat("'PT'hh'H'mm'M'ss'S'");
    SimpleDateFormat df1 = new SimpleDateFormat("'PT'mm'M'ss'S'");
    SimpleDateFormat df2 = new SimpleDateFormat("'PT'ss'S'");

    public AlarmYouTubeSoundSelectAdapater(Context context, ArrayList<YoutubeItems> lists, OnCustomClickListener callback) {
        mContext = context;
        mYoutubeItems = lists;
        mCallback = callback;
        mAlarmFontManager = AlarmFontManager.getAlarmFontManager(context.getApplicationContext());
        // The density is truncated to an int before multiplying, so a density of 3.0 gives 3 * 60
        // * 300 * 300 = 16200000, while 1.5 gives only 1 * 5400000 = 5400000.
        mPicasso = new CustomPicasso(mContext, (int)mContext.getResources().getDisplayMetrics().density * 60 * 300 * 300);
    }

    @Override
    public int getCount() {
        return mYoutubeItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mYoutubeItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal element, so this equals position unless an equal item
        // sits earlier in the list.
        return mYoutubeItems.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        Log.d("updateData","getView Call");
        if (v == null) {
            Log.d("updateData","getView v = null Call");

            // initView assigns the new holder to viewHolder and sets it as the view's tag, so the
            // lookups below fill the object the tag refers to.
            v = initView(parent);

            viewHolder.videoImage = (ImageView) v.findViewById(R.id.video_image);
            viewHolder.channelTitle = (TextView) v.findViewById(R.id.channeltitle);
            viewHolder.playTime = (TextView) v.findViewById(R.id.playtime);
            viewHolder.playName = (TextView) v.findViewById(R.id.playname);
            viewHolder.viewCount = (TextView) v.findViewById(R.id.view_count);
            viewHolder.selectCheckBox = (CheckBox) v.findViewById(R.id.youtube_sound_select);

            // Fonts are applied only when a row is first inflated; recycled rows keep the
            // typefaces they already have.
            setFont();


        } else {
            Log.d("updateData","getView v != null Call");
            viewHolder = (ViewHolder) v.getTag();
        }
        // Must run after viewHolder is pointed at this row's holder, since setItem writes through
        // the field.
        setItem(position);
        return v;
    }

    private void setFont() {
        //폰트 변경
        viewHolder.channelTitle.setTypeface(mAlarmFontManager.getFontSkpGo());
        viewHolder.playTime.setTypeface(mAlarmFontManager.getFontLatoReguler());
        viewHolder.playName.setTypeface(mAlarmFontManager.getFontSkpGo());
        viewHolder.viewCount.setTypeface(mAlarmFontManager.getFontSkpGo());

    }

    private void setItem(int position) {
        // When snippet is null, none of the row's views are updated, so a recycled view keeps what
        // it showed before.
        if (mYoutubeItems.get(position).snippet != null) {
            viewHolder.channelTitle.setText(mYoutubeItems.get(position).snippet.channelTitle);
            viewHolder.playName.setText(mYoutubeItems.get(position).snippet.title);

            // The click listener is set only when there is a thumbnail URL. The callback receives
            // the list position. Without a URL, a recycled view drops its old image and listener.
            if (!mYoutubeItems.get(position).snippet.thumbnails.high.url.isEmpty()) {
                mPicasso.with(mContext)
                        .load(mYoutubeItems.get(position).snippet.thumbnails.high.url)
                        .fit()
                        .centerCrop()
                        .into(viewHolder.videoImage);
                viewHolder.videoImage.setOnClickListener(new CustomOnClickListener(mCallback, position));
            } else {
                mPicasso.with(mContext).cancelRequest(viewHolder.videoImage);
                viewHolder.videoImage.setImageDrawable(null);
                viewHolder.videoImage.setOnClickListener(null);
            }

            //시간, 조회 수
            if (mYoutubeItems.get(position).contentDetails != null && mYoutubeItems.get(position).statistics != null) {
                Log.d("", "onResponse requestViewCount call" + mYoutubeItems.get(position).contentDetails.duration);
                viewHolder.playTime.setText(setPlayTime(mYoutubeItems.get(position).contentDetails.duration));

                if(mYoutubeItems.get(position).statistics.viewCount != null && !"".equals(mYoutubeItems.get(position).statistics.viewCount)) {
                    // The count string is parsed as a long and grouped for the default locale, for
                    // example "1234567" becomes "1,234,567" in English, then inserted into
                    // view_count; a non-numeric value throws NumberFormatException.
                    String viewCount = NumberFormat.getInstance().format(Long.valueOf(mYoutubeItems.get(position).statistics.viewCount));
                    viewHolder.viewCount.setText(mContext.getString(R.string.view_count, viewCount));
                    viewHolder.viewCount.setVisibility(View.VISIBLE);
                } else{
                    // INVISIBLE rather than GONE keeps the view's space, so the row layout does
                    // not shift.
                    viewHolder.viewCount.setVisibility(View.INVISIBLE);
                }

                //체크박스 처리
                if (mPlayId == position) {
                    viewHolder.selectCheckBox.setChecked(true);
                } else {
                    viewHolder.selectCheckBox.setChecked(false);
                }
            }
        }
    }

    private View initView(ViewGroup parent) {
        // Replaces the shared holder field, which from here on refers to the newly inflated row.
        viewHolder = new ViewHolder();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.cv10_card_alarm_youtube_sound_select_line, parent, false);
        v.setTag(viewHolder);
        return v;
    }

    private class ViewHolder {
        private ImageView videoImage;
        private TextView channelTitle;
        private TextView playTime;
        private TextView playName;
        private TextView viewCount;
        private CheckBox selectCheckBox;
    }

    public void setEventListener(onClickListener listener) {
        this.listener = listener;
    }

    public interface onClickListener {
        public void onYoutubeClick(View item);
    }

    /**
     * Turns a duration string into display text and falls back to "00:00" when no pattern matches.
     * "PT4M13S" gives "4:13" and "PT45S" gives "00:45". Seconds, and minutes after hours, are
     * zero-padded.
     */
    private String setPlayTime(String s) {
        String setTime = "00:00";
        Date d = null;
        // Each failed parse is swallowed and leaves d null, so the next, shorter pattern is tried;
        // if all three fail, the "00:00" default is returned.
        try {
            d = df.parse(s);
        } catch (ParseException e) {
        }
        if (d == null) {
            try {
                d = df1.parse(s);
            } catch (ParseException e) {
            }
        }
        if (d == null) {
            try {
                d = df2.parse(s);
            } catch (ParseException e) {
            }
        }
        if (d != null) {
            Calendar c = new GregorianCalendar();
            c.setTime(d);
            // The parsers also use the default zone, so the fields read below are the hours,
            // minutes and seconds taken from the string. For example, "PT1H05M09S" matches df,
            // giving HOUR 1 and MINUTE 5, which produces "1:05:09".
            c.setTimeZone(TimeZone.getDefault());
            String playTimeS = c.get(Calendar.SECOND) < 10 ? "0" + Integer.toString(c.get(Calendar.SECOND)) : Integer.toString(c.get(Calendar.SECOND));
            if (c.get(Calendar.HOUR) > 0) {
                setTime = Integer.toString(c.get(Calendar.HOUR)) + ":" + (c.get(Calendar.MINUTE) < 10 ? "0" : "") + Integer.toString(c.get(Calendar.MINUTE)) + ":" + playTimeS;
            } else if (c.get(Calendar.MINUTE) > 0) {
                setTime = Integer.toString(c.get(Calendar.MINUTE)) + ":" + playTimeS;
            } else {
                setTime = "00:" + playTimeS;
            }
        }
        return setTime;
    }

    public int getPlayId() {
        return mPlayId;
    }

    public void setPlayId(int playId) {
        mPlayId = playId;
    }

    /**
     * Wraps a single list position as a public int.
     */
    public class Position {
        public int position;

        public Position(int position) {
            this.position = position;
        }


    }
}
