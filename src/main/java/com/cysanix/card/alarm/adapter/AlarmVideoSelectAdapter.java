/*
 * Binds rows of a media-store video cursor, each showing a thumbnail, title, duration, date taken
 * and a selection checkbox. newView inflates the row and stores a ViewHolder as its tag, and
 * bindView reads that holder back each time the row is bound or recycled. Thumbnails come from a
 * VideoImageLoader keyed by the row's _ID and file path. Tapping a thumbnail opens the video with
 * an ACTION_VIEW intent. The checked row is the cursor position stored through setPlayId.
 */
package com.cysanix.card.alarm.adapter;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.util.AlarmFontManager;
import com.cysanix.card.alarm.util.VideoImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AlarmVideoSelectAdapter extends CursorAdapter {

    private AlarmFontManager mAlarmFontManager;
    private Context mContext;
    /**
     * A cursor position, not a media _ID; the starting -1 matches no row, so every checkbox starts
     * cleared.
     */
    private int mPlayId = -1;

    private VideoImageLoader mVideoImageLoader;

    public AlarmVideoSelectAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);

        mContext = context;
        mAlarmFontManager = AlarmFontManager.getAlarmFontManager(context.getApplicationContext());
        mVideoImageLoader = new VideoImageLoader(context.getContentResolver(), true);
        mVideoImageLoader.setListener(this);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // 썸네일
        ViewHolder holder = (ViewHolder) view.getTag();

        final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
        // Builds the row's content URI under external video media from its _ID, so the intent
        // below opens this exact video.
        final Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));

        holder.mVideoImageView.setImageBitmap(mVideoImageLoader.getImage(id, path));
        // The listener captures this row's final uri; rebinding a recycled view replaces the old
        // listener, so a tap always opens the row now shown.
        holder.mVideoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                // Lets startActivity work when mContext is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        // 비디어 제목
        holder.mVideoTitleTextView.setText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE)));

        // 비디어 듀레이션
        String duration = getDuration(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)));
        holder.mVideoDurationTextView.setText(duration);

        // 비디오 일자
        String datetaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_TAKEN));
        // DATE_TAKEN is read as milliseconds since the epoch; a video without one shows no date.
        if (datetaken == null) {
            holder.mVideoDateTextView.setText("");
        } else {
            Date date = new Date(Long.valueOf(datetaken));
            // Renders a 12-hour clock with an AM/PM marker, using the default locale's text for
            // the marker.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd a hh:mm");
            holder.mVideoDateTextView.setText(simpleDateFormat.format(date));
        }

        // 폰트
        holder.mVideoTitleTextView.setTypeface(mAlarmFontManager.getFontSkpGo());
        // The date view is given no typeface here, so it keeps the one from the layout.
        holder.mVideoDurationTextView.setTypeface(mAlarmFontManager.getFontSkpGo());

        // 체크박스
        if (mPlayId == cursor.getPosition()) {
            holder.mVideoSelectCheckBox.setChecked(true);
        } else {
            holder.mVideoSelectCheckBox.setChecked(false);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cv10_card_alarm_video_select_line, parent, false);
        ViewHolder holder = new ViewHolder();

        // 이미지
        holder.mVideoImageView = (ImageView) view.findViewById(R.id.video_image);

        // 텍스트
        holder.mVideoTitleTextView = (TextView) view.findViewById(R.id.video_title);
        holder.mVideoDurationTextView = (TextView) view.findViewById(R.id.video_duration);
        holder.mVideoDateTextView = (TextView) view.findViewById(R.id.video_date);

        // CheckBox
        holder.mVideoSelectCheckBox = (CheckBox) view.findViewById(R.id.video_select);

        view.setTag(holder);

        return view;
    }

    private int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Parses the cursor's millisecond string and splits it into whole minutes plus leftover
     * seconds. For example, 125000 gives 2 minutes and 125 - 120 = 5 seconds, so "02:05" is
     * inserted into alarm_video_duration. Minutes do not wrap into hours: 3700000 gives "61:40". A
     * null or non-numeric string makes Long.valueOf throw NumberFormatException.
     */
    private String getDuration(String mills) {
        long value = Long.valueOf(mills);
        String duration = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(value),
                TimeUnit.MILLISECONDS.toSeconds(value) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(value)));
        return mContext.getString(R.string.alarm_video_duration, duration);
    }

    public int getPlayId() {
        return mPlayId;
    }

    /**
     * Only bindView reads this value, so checkbox states change when rows are next bound, not at
     * once.
     */
    public void setPlayId(int playId) {
        mPlayId = playId;
    }

    private class ViewHolder {
        ImageView mVideoImageView;
        TextView mVideoTitleTextView;
        TextView mVideoDurationTextView;
        TextView mVideoDateTextView;
        CheckBox mVideoSelectCheckBox;
    }
}
