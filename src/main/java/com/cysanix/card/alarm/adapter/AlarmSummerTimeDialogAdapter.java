/*
 * Fills each row of a list of SummerTimeDialog.Items with the item's text in the SkpGo font and a
 * checkbox that mirrors the item's checked flag. Rows are inflated from the layout resource passed
 * in, unless the list hands back a recycled view. Each row's item is looked up by position in the
 * same array given to the ArrayAdapter superclass.
 */
package com.cysanix.card.alarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.popup.SummerTimeDialog;
import com.cysanix.card.alarm.util.AlarmFontManager;

public class AlarmSummerTimeDialogAdapter extends ArrayAdapter<SummerTimeDialog.Items> {

    private Context mContext;
    private int mLayoutRes;
    /**
     * Holds the same array handed to super, so the positions the superclass counts are valid
     * indexes here.
     */
    private SummerTimeDialog.Items[] mData;
    private AlarmFontManager mAlarmFontManager;

    public AlarmSummerTimeDialogAdapter(Context context, int resource, SummerTimeDialog.Items[] data,
                                        AlarmFontManager alarmFontManager) {
        super(context, resource, data);

        mContext = context;
        mLayoutRes = resource;
        mData = data;
        mAlarmFontManager = alarmFontManager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(mLayoutRes, parent, false);
        }

        // get data
        SummerTimeDialog.Items item = mData[position];

        // A fresh holder is built on every call and never stored as a tag, so both views are found
        // again by id each time, recycled rows included.
        ViewHolder holder = new ViewHolder();
        holder.mSummerTimeName = (TextView) convertView.findViewById(R.id.summer_time_name);
        holder.mSummerTimeName.setText(item.getData());
        holder.mSummerTimeName.setTypeface(mAlarmFontManager.getFontSkpGo());
        holder.mSummerTimeNameButton = (CheckBox) convertView.findViewById(R.id.summer_time_name_button);
        // The checkbox only displays item.isCheck(); no listener is set here, so its state comes
        // from the data on each call.
        holder.mSummerTimeNameButton.setChecked(item.isCheck());

        return convertView;
    }

    private class ViewHolder {
        TextView mSummerTimeName;
        CheckBox mSummerTimeNameButton;
    }
}
