/*
 * Lists students with a running number and name, and opens the behaviour detail screen for the
 * student in a tapped row. Each click builds an Intent with the student's id, name, guardian id
 * and the SubClassID given to the constructor. The list is also exposed by reference through
 * AttendenceInterface, so the caller sees the same objects the rows show.
 */
package com.mibeto.it.teachers.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.AttendenceInterface;
import com.mibeto.it.teachers.BehaiourDetailActivity;
import com.mibeto.it.teachers.DbManager;
import com.mibeto.it.teachers.R;
import com.mibeto.it.teachers.Student;

import java.util.ArrayList;

public class Behaviour_Adapter extends RecyclerView.Adapter<Behaviour_Adapter.MyviewHolder> implements AttendenceInterface {

    /**
     * Stays null if the constructor throws before assigning it, and getItemCount then reports 0.
     */
    private ArrayList<Student> AttendanceList=null;
    View view;
    Context context;
    LayoutInflater mlayoutInflater;
    static final String TAG = "Behaviour_Adapter";
    static String ErrorCode="CE00";
    /**
     * Not used for display; it is only passed on to the detail screen.
     */
    int SubClassID;

    public Behaviour_Adapter(Context context,ArrayList<Student> AttendanceList,int SubClassID) {
        try {
            mlayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.AttendanceList = AttendanceList;
            this.context=context;
            this.SubClassID=SubClassID;
        }catch (Exception e){
            Log.i(TAG, "Behaviour_Adapter: "+e.getMessage());
            ErrorCode="CE01";
            DbManager.getInstance(this.context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
        }
    }

    @Override
    public MyviewHolder onCreateViewHolder(final ViewGroup viewGroup, final int ViewType) {
        try {
            view = mlayoutInflater.inflate(R.layout.behaviour_row, viewGroup, false);
            return new MyviewHolder(view);
        }catch (Exception e){
            Log.i(TAG, "onCreateViewHolder: "+e.getMessage());
            ErrorCode="CE02";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final MyviewHolder holder, final int position) {
        // The student is read at getAdapterPosition while the number uses position; during a
        // normal bind the two are equal.
        holder.setData(AttendanceList.get(holder.getAdapterPosition()), position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each extra reads the list again at the click-time adapter position. If the row
                // has no position (-1), get throws, the exception is logged as CE03 and no screen
                // opens.
                try {
                    Intent i = new Intent(context, BehaiourDetailActivity.class);
                    i.putExtra("StdID", AttendanceList.get(holder.getAdapterPosition()).getStdID());
                    i.putExtra("StdName", AttendanceList.get(holder.getAdapterPosition()).getStudentName());
                    i.putExtra("GaurdianID", AttendanceList.get(holder.getAdapterPosition()).getGaurdianID());
                    i.putExtra("SubClassID", SubClassID);
                    context.startActivity(i);
                }catch (Exception e){
                    Log.i(TAG, "onClick: "+e.getMessage());
                    ErrorCode="CE03";
                    DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        try {
            return AttendanceList.size();
        }catch (Exception e){
            Log.i(TAG, "getItemCount: "+e.getMessage());
            ErrorCode="CE04";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
        }
        return 0;
    }


    public class MyviewHolder extends RecyclerView.ViewHolder {

        private View ll;
        private TextView StdName,StdNum;


        public MyviewHolder(View itemView) {
            super(itemView);
            try {

                StdName = itemView.findViewById(R.id.StdName);
                StdNum = itemView.findViewById(R.id.StdNum);

            }catch (Exception e){
                Log.i(TAG, "MyviewHolder: "+e.getMessage());
                ErrorCode="CE06";
                DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
            }
        }

        private void setData(Student Student, int position) {
            try {
                StdName.setText(Student.getStudentName());
                // The shown number is 1-based: position 0 shows "1 - ", position 4 shows "5 - ".
                StdNum.setText((position +1)+" - ");

            }catch (Exception e){
                Log.i(TAG, "setData: "+e.getMessage());
                ErrorCode="CE07";
                DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
            }

        }
    }

    @Override
    public ArrayList<Student> getAttendeceList() {
        try {
            // The same list object given to the constructor is returned, so changes made through
            // it affect the rows on their next bind.
            return AttendanceList;
        }catch (Exception e){
            Log.i(TAG, "getAttendeceList: "+e.getMessage());
            ErrorCode="CE05";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
        }
        return null;
    }

}
