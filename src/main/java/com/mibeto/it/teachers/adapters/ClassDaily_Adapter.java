/*
 * Shows daily-book entries in rows, each with a note and a date. Each row's edit control passes
 * its TimeTable to the hosting Context through DbookCommunicator. setData fills the text, and
 * onBindViewHolder attaches the listener inside one try. If the listener cannot be attached, the
 * failure is logged as CE03 and the row has no edit action.
 */
package com.mibeto.it.teachers.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.DbManager;
import com.mibeto.it.teachers.DbookCommunicator;
import com.mibeto.it.teachers.R;
import com.mibeto.it.teachers.TimeTable;

import java.util.ArrayList;

public class ClassDaily_Adapter extends RecyclerView.Adapter<ClassDaily_Adapter.MyviewHolder>
{

    static final String TAG = "ClassDaily_Adapter";
    static String ErrorCode="CE00";
    /**
     * Held by reference; the count and every bind read the caller's list directly.
     */
    private ArrayList<TimeTable> DailyList;
    View view;
    Context context;
    LayoutInflater mlayoutInflater;

    public ClassDaily_Adapter(Context context, ArrayList<TimeTable> DailyList) {
        try {
            mlayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.DailyList = DailyList;
            this.context = context;
        }catch (Exception e){
            Log.i(TAG, "ClassDaily_Adapter: "+e.getMessage());
            ErrorCode="CE01";
            DbManager.getInstance(this.context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
        }
    }

    @Override
    public MyviewHolder onCreateViewHolder(final ViewGroup viewGroup, final int ViewType)
    {
        try {
            view = mlayoutInflater.inflate(R.layout.daily_row, viewGroup, false);
            return new MyviewHolder(view);
        }catch (Exception e){
            Log.i(TAG, "onCreateViewHolder: "+e.getMessage());
            ErrorCode="CE02";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final MyviewHolder holder, final int position)
    {
        try {
            holder.setData(DailyList.get(position));
            // Only the edit control gets a listener, not the whole row. The click uses the
            // position captured at bind time, and the cast to DbookCommunicator happens only at
            // click time, outside this try, so a host that does not implement it fails when
            // tapped.
            holder.EditDailyBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((DbookCommunicator) context).setDailyObject(DailyList.get(position));
                }
            });
        }catch (Exception e){
            Log.i(TAG, "onBindViewHolder: "+e.getMessage());
            ErrorCode="CE03";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
        }
    }

    @Override
    public int getItemCount() {
        try {
            // A null list throws; the exception is logged as CE04 and the list is treated as empty
            // through the return 0 below.
            return DailyList.size();
        }catch (Exception e){
            Log.i(TAG, "getItemCount: "+e.getMessage());
            ErrorCode="CE04";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
        }
        return 0;
    }


    public class MyviewHolder extends RecyclerView.ViewHolder
    {

         private View ll;
         private TextView DailyBookText;
         /**
          * Not private, so onBindViewHolder can reach EditDailyBook to attach the click listener.
          */
         TextView DailyBookDate,EditDailyBook;


        public MyviewHolder(View itemView)
        {
            super(itemView);
            try {

                DailyBookText = itemView.findViewById(R.id.DailyBookText);
                DailyBookDate = itemView.findViewById(R.id.DailyBookDate);
                EditDailyBook = itemView.findViewById(R.id.EditDailyBook);

            }catch (Exception e){
                Log.i(TAG, "MyviewHolder: "+e.getMessage());
                ErrorCode="CE05";
                DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
            }
        }

        /**
         * A failure while filling the views is logged as CE06 and does not stop the bind from
         * attaching the edit listener.
         */
        private void setData(TimeTable Daily)
        {
            try {
                DailyBookText.setText(Daily.getNote());
                DailyBookDate.setText(Daily.getDdate());

            }catch (Exception e){
                Log.i(TAG, "setData: "+e.getMessage());
                ErrorCode="CE06";
                DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
            }


        }
    }


}
