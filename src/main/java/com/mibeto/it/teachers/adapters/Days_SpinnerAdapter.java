/*
 * Supplies the views for a spinner of day names. It inflates days_row for both the closed spinner
 * and its drop-down and writes the day at each position into the row's day_name text. Each
 * override catches its own failure, logs it to DbManager under a code, and falls back to null or
 * 0.
 */
package com.mibeto.it.teachers.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.DbManager;
import com.mibeto.it.teachers.R;

import java.util.ArrayList;

/**
 * Spinner adapter over day names. The superclass gets the layout and the list, so its getItem reads
 * the same days that getCount, getView and getDropDownView read.
 */
public class Days_SpinnerAdapter extends ArrayAdapter {

    Context context;
    ArrayList<String> days;
    static final String TAG = "Days_SpinnerAdapter";
    static String ErrorCode = "CE00";

    /**
     * A reused field rewritten on every getView and getDropDownView call. It refers to the text
     * view of the last row bound.
     */
    TextView day_name;


    public Days_SpinnerAdapter(Context context, ArrayList<String> days) {
        super(context, R.layout.days_row, days);
        try {
            this.context = context;
            this.days = days;

        } catch (Exception e) {
            Log.i(TAG, "Days_SpinnerAdapter: " + e.getMessage());
            ErrorCode = "CE01";
            DbManager dbManager = DbManager.getInstance(context);
            dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        try {
            // A recycled convertView is reused; otherwise the row is inflated with no parent.
            // Position indexes days directly, so position 0 shows the first day in the list.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.days_row, null);
            }
            day_name = (TextView) convertView.findViewById(R.id.day_name);
            day_name.setText(days.get(position));

            return convertView;
        } catch (Exception e) {
            Log.i(TAG, "getDropDownView: " + e.getMessage());
            ErrorCode = "CE02";
            DbManager dbManager = DbManager.getInstance(context);
            dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }


        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.days_row, null);
            }
            // Same binding as the drop-down, so the closed spinner shows the selected day in the
            // same row layout.
            day_name = (TextView) convertView.findViewById(R.id.day_name);
            day_name.setText(days.get(position));
            return convertView;
        } catch (Exception e) {
            Log.i(TAG, "getView: " + e.getMessage());
            ErrorCode = "CE03";
            DbManager dbManager = DbManager.getInstance(context);
            dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }
        return null;
    }

    @Override
    public int getCount() {
        try {
            // Counts the list given to the constructor, the same instance the superclass holds, so
            // the count and the superclass's items agree. A null list throws here, and the catch
            // logs CE04 and reports 0.
            return days.size();
        } catch (Exception e) {
            Log.i(TAG, "getCount: " + e.getMessage());
            ErrorCode = "CE04";
            DbManager dbManager = DbManager.getInstance(context);
            dbManager.insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));

        }

        return 0;
    }
}
