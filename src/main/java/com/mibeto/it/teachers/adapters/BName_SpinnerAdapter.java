/*
 * Feeds a Spinner with BehaviorSetting items and shows each item's behavior name in the row
 * layout, both in the closed spinner and in its drop-down. getCount and the two view methods read
 * the list kept in behaviorSettingArrayList, while getPosition looks items up through
 * ArrayAdapter. Each method catches its own exceptions, logs them, records them with
 * DbManager.insertCatchLog under a code and returns a fallback of null or 0.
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
import com.mibeto.it.teachers.BehaviorSetting;
import com.mibeto.it.teachers.DbManager;
import com.mibeto.it.teachers.R;

import java.util.ArrayList;

/**
 * Extends the raw ArrayAdapter type, so getItem returns Object and callers must cast it to
 * BehaviorSetting.
 */
public class BName_SpinnerAdapter extends ArrayAdapter{
    Context context;
    ArrayList<BehaviorSetting> behaviorSettingArrayList;
    /**
     * Holds the TextView of whichever row was bound last; both view methods overwrite it on every
     * call.
     */
    TextView day_name;
    static final String TAG = "BName_SpinnerAdapter";
    /**
     * Static and shared by every instance; it holds the code of the most recent caught exception.
     */
    static String ErrorCode="CE00";
    /**
     * The list is passed to super as well, so ArrayAdapter's getItem and getPosition read the same
     * items as getCount and both view methods.
     */
    public BName_SpinnerAdapter(Context context, ArrayList<BehaviorSetting> setting) {
        super(context, R.layout.row, setting);
        try {
            this.context = context;
            this.behaviorSettingArrayList = setting;
        }catch (Exception e) {
            Log.i(TAG, "BName_SpinnerAdapter: " + e.getMessage());
            ErrorCode="CE01";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

        }
    }
    /**
     * Reuses convertView when the spinner supplies one, so only calls without a recycled view
     * inflate the layout; for position 2 it shows the behavior name of the third setting. A
     * position past the end throws inside the try, so CE02 is logged and null is returned.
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
            day_name.setText(behaviorSettingArrayList.get(position).getBehaviorName());
            return convertView;
        }catch (Exception e){
            Log.i(TAG, "getDropDownView: " + e.getMessage());
            ErrorCode="CE02";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

        }return null;

    }

    /**
     * Same binding as the drop-down, used for the selected item while the spinner is closed;
     * failures log CE03.
     */
    @Override
    public View getView(int position, View convertView,ViewGroup parent) {
        try {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row, null);
            }
            day_name = (TextView) convertView.findViewById(R.id.day_name);
            day_name.setText(behaviorSettingArrayList.get(position).getBehaviorName());
            return convertView;
        }catch (Exception e) {
            Log.i(TAG, "getView: " + e.getMessage());
            ErrorCode="CE03";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

        }
        return null;
        }

    /**
     * The count comes from the field rather than from super, but both refer to the same list, so
     * they agree. A null list makes size() throw, and the method then logs CE04 and returns 0.
     */
    @Override
        public int getCount() {
           try {
               return behaviorSettingArrayList.size();
           }catch (Exception e){
               Log.i(TAG, "getCount: " + e.getMessage());
               ErrorCode="CE04";
               DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

           }return 0;
        }

        @Override
        public int getPosition(Object item) {
           // Delegates to ArrayAdapter, which searches the same list as
           // behaviorSettingArrayList. Returns 0 if the lookup throws.
           try
           { return super.getPosition(item);
        }
        catch (Exception e){
               Log.i(TAG, "getPosition: " + e.getMessage());
               ErrorCode="CE05";
               DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

           }return 0;
        }

    }
