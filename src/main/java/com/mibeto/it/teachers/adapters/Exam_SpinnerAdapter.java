/*
 * Supplies the views for a spinner of exams. It inflates spinner_list_item for both the closed
 * spinner and its drop-down and puts each Exam's getExamName into the row's std_subclassname text.
 * Each override catches its own failure, logs it to DbManager under a code, and falls back to null
 * or 0.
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
import com.mibeto.it.teachers.Exam;
import com.mibeto.it.teachers.R;

import java.util.ArrayList;

/**
 * Spinner adapter showing exam names. The superclass is given Exam_List too, so counts, views and
 * its getItem all come from Exam_List.
 */
public class Exam_SpinnerAdapter extends ArrayAdapter
{
    static final String TAG="Exam_SpinnerAdapter";
    static String ErrorCode="CE00";

    Context context;

    /**
     * A shared field reassigned on each view call. It refers to the text view of the last row
     * bound.
     */
    TextView ItemName;
    ArrayList<Exam> Exam_List;
    ArrayList<String> ClassAray;
    public Exam_SpinnerAdapter(Context context, ArrayList<Exam> Exam_List)
    {
        super(context, R.layout.spinner_list_item, Exam_List);
        try{
            this.context=context;
            this.Exam_List=Exam_List;
            ClassAray=new ArrayList<>();

        }catch (Exception e){
            Log.i(TAG, "Exam_SpinnerAdapter: "+e.getMessage());
            ErrorCode="CE01";
            DbManager dbManager = DbManager.getInstance(context);
            dbManager.insertCatchLog(TAG,ErrorCode, e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));

        }
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        try{
            // Reuses a recycled row when one is given, else inflates a new row with no parent. The
            // exam is read from Exam_List at the same position, so position 2 shows the third
            // exam's name.
            if (convertView==null)
            {
                LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.spinner_list_item, null);
            }
            ItemName=(TextView)convertView.findViewById(R.id.std_subclassname);
            ItemName.setText(Exam_List.get(position).getExamName());

            return convertView;
        }catch (Exception e){
            Log.i(TAG, "getDropDownView: "+e.getMessage());
            ErrorCode="CE02";
            DbManager dbManager = DbManager.getInstance(context);
            dbManager.insertCatchLog(TAG,ErrorCode, e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));

        }


        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try{
            // The closed spinner uses the same layout and text view as the drop-down rows, so the
            // selected exam's name looks the same in both.
            if(convertView == null) {
                LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.spinner_list_item, null);
            }
            ItemName=(TextView)convertView.findViewById(R.id.std_subclassname);

            ItemName.setText(Exam_List.get(position).getExamName());
            return convertView;
        }catch (Exception e){
            Log.i(TAG, "getView: "+e.getMessage());
            ErrorCode="CE03";
            DbManager dbManager = DbManager.getInstance(context);
            dbManager.insertCatchLog(TAG,ErrorCode, e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));

        }
        return null;
    }

    @Override
    public int getCount()
    {
        try{
            // A null Exam_List makes size() throw. The catch logs CE04 and the spinner reports 0
            // items.
            return Exam_List.size();
        }catch (Exception e){
            Log.i(TAG, "getCount: "+e.getMessage());
            ErrorCode="CE04";
            DbManager dbManager = DbManager.getInstance(context);
            dbManager.insertCatchLog(TAG,ErrorCode, e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));

        }

        return 0;
    }
}
