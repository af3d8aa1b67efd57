/*
 * Binds each string into the day_name TextView of the row layout, reusing a recycled view when one
 * is given and inflating otherwise. getCount and both view methods index the same types list, so
 * every position the spinner asks for exists in it. On any exception a method logs it, records it
 * with DbManager.insertCatchLog under its own code and returns null for a view or 0 for the count.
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
 * Spinner adapter showing plain strings from types in the row layout, for both the closed spinner
 * and its drop-down.
 */
public class BType_SpinnerAdapter extends ArrayAdapter{
    Context context;
    /**
     * Read by position in both view methods, so it must hold at least position plus one strings
     * for each requested row.
     */
    ArrayList<String> types;
    /**
     * Holds the TextView of whichever row was bound last; both view methods overwrite it on every
     * call.
     */
    TextView day_name;
    static final String TAG = "BType_SpinnerAdapter";
    /**
     * Static and shared by every instance; it holds the code of the most recent caught exception.
     */
    static String ErrorCode="CE00";
    /**
     * The strings are kept in types and passed to super as well, so ArrayAdapter's getItem reads the
     * same items as getCount and both view methods.
     */
    public BType_SpinnerAdapter(Context context, ArrayList<String> types) {
        super(context, R.layout.row, types);
        try {
            this.context = context;
            this.types = types;
        }catch (Exception e){
            Log.i(TAG, "BType_SpinnerAdapter: " + e.getMessage());
            ErrorCode="CE01";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

        }
    }
    /**
     * Inflates only when no recycled view is given, then writes types.get(position) into it; an
     * out-of-range position throws inside the try, so CE02 is logged and null is returned.
     */
    @Override
    public View getDropDownView(int position, View convertView,ViewGroup parent) {
        try {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent, so the row's root layout params are not built for
                // the spinner.
                convertView = inflater.inflate(R.layout.row, null);
            }
            day_name = (TextView) convertView.findViewById(R.id.day_name);
            day_name.setText(types.get(position));
            return convertView;
        }catch (Exception e) {
            Log.i(TAG, "getDropDownView: " + e.getMessage());
            ErrorCode="CE02";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

        }return null;

    }

    /**
     * Same steps as the drop-down, for the item shown while the spinner is closed; failures log
     * CE03.
     */
    @Override
    public View getView(int position, View convertView,ViewGroup parent) {
        try {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row, null);
            }
            day_name = (TextView) convertView.findViewById(R.id.day_name);
            day_name.setText(types.get(position));
            return convertView;
        }catch (Exception e) {
            Log.i(TAG, "getView: " + e.getMessage());
            ErrorCode="CE03";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

        }
        return null;

    }

    /**
     * Sized by types, the list both view methods index. A null list makes size() throw, and the
     * method then logs CE04 and returns 0, so the spinner shows no items.
     */
    @Override
    public int getCount() {

        try {
            return types.size();
        }catch (Exception e) {
            Log.i(TAG, "getCount: " + e.getMessage());
            ErrorCode="CE04";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

        }
        return 0;
    }

}
