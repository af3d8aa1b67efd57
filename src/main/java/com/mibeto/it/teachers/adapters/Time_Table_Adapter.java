/*
 * Binds a list of TimeTable lessons to a RecyclerView, one table_row per lesson, showing a lesson
 * label, the subject name and a line with school, class label and subclass. The constructor caches
 * the inflater and a fourteen-entry ClassAray of class labels. onCreateViewHolder inflates the
 * rows, and onBindViewHolder hands each TimeTable to MyviewHolder.setData, which maps lesson
 * numbers 1 to 8 to string resources and looks up class labels at index ID minus one. Each step
 * catches its own failures and logs them; every step except onBindViewHolder also stores a row
 * through DbManager.insertCatchLog under a code kept in the static ErrorCode.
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
import com.mibeto.it.teachers.R;
import com.mibeto.it.teachers.TimeTable;

import java.util.ArrayList;

public class Time_Table_Adapter extends RecyclerView.Adapter<Time_Table_Adapter.MyviewHolder> {
    /**
     * Item count and binding read this list directly, so changes to it show only after the
     * RecyclerView is notified.
     */
    private ArrayList<TimeTable> TimeTablelist;
    /**
     * Holds only the most recently inflated row; each holder keeps its own reference through
     * itemView.
     */
    View view;
    LayoutInflater mlayoutInflater;
    Context context;
    /**
     * Index i is the label for class ID i+1.
     */
    ArrayList<String> ClassAray;
    static final String TAG = "Time_Table_Adapter";
    static String ErrorCode = "CE00";

    public Time_Table_Adapter(Context ctx, ArrayList<TimeTable> TimeTablelist) {
        try {
            // The inflater is fetched once here and reused for every row in onCreateViewHolder.
            mlayoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.TimeTablelist = TimeTablelist;
            context = ctx;
            ClassAray = new ArrayList<>();
            // The order of these adds defines the mapping that setData reads with getClassID()-1.
            ClassAray.add(context.getResources().getString(R.string.class1));
            ClassAray.add(context.getResources().getString(R.string.class2));
            ClassAray.add(context.getResources().getString(R.string.class3));
            ClassAray.add(context.getResources().getString(R.string.class4));
            ClassAray.add(context.getResources().getString(R.string.class5));
            ClassAray.add(context.getResources().getString(R.string.class6));
            ClassAray.add(context.getResources().getString(R.string.class7));
            ClassAray.add(context.getResources().getString(R.string.class8));
            ClassAray.add(context.getResources().getString(R.string.class9));
            ClassAray.add(context.getResources().getString(R.string.class10));
            ClassAray.add(context.getResources().getString(R.string.class11));
            ClassAray.add(context.getResources().getString(R.string.class12));
            ClassAray.add(context.getResources().getString(R.string.class13));
            ClassAray.add(context.getResources().getString(R.string.class14));
        } catch (Exception ex) {
            // A failure part-way leaves ClassAray partly filled, or mlayoutInflater null, and the
            // later row-creation or binding calls then fail into their own catch blocks.
            Log.i(TAG, "Time_Table_Adapter: " + ex.getMessage());
            ErrorCode = "CE01";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
        }
    }

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
            // so that the row's XML layout params are resolved against it.
            view = mlayoutInflater.inflate(R.layout.table_row, parent, false);
            return new MyviewHolder(view);

        } catch (Exception ex) {
            Log.i(TAG, "onCreateViewHolder: " + ex.getMessage());
            ErrorCode = "CE02";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
        }
        // Reached only when inflation or holder construction throws.
        return null;
    }

    @Override
    public void onBindViewHolder(MyviewHolder holder, int position) {
        try {
            // The second argument is the one-based row number (position 0 gives 1); setData
            // receives it but does not read it.
            holder.setData(TimeTablelist.get(position), position + 1);
        } catch (Exception ex) {
            // Unlike the other methods, this catch only logs; it sets no ErrorCode and stores no
            // catch-log row.
            Log.i(TAG, "onBindViewHolder: " + ex.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        try {
            return TimeTablelist.size();
        } catch (Exception ex) {
            Log.i(TAG, "getItemCount: " + ex.getMessage());
            ErrorCode = "CE03";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
        }
        return 0;
    }

    /**
     * A non-static inner class, so setData can reach the adapter's context and ClassAray.
     */
    public class MyviewHolder extends RecyclerView.ViewHolder {
        private View ll;
        private TextView Lect_no, SubjectName,subclass_name;

        public MyviewHolder(View itemView) {
            super(itemView);
            try {
                // The views are looked up once per holder and reused on every rebind.
                Lect_no = (TextView) itemView.findViewById(R.id.lect_no);
                SubjectName = (TextView) itemView.findViewById(R.id.subject_name);
                subclass_name = (TextView) itemView.findViewById(R.id.subclass_name);

            } catch (Exception ex) {
                Log.i(TAG, "MyviewHolder: " + ex.getMessage());
                ErrorCode = "CE04";
                DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            }
        }

        private void setData(TimeTable subject, int pos) {
            try {
                // Lesson numbers 1 to 8 each get their own label. Any other value falls to default
                // and leaves Lect_no unchanged, so a recycled row keeps the label of the lesson it
                // showed last.
                switch (subject.getLesson_No()) {
                    case 1:
                        Lect_no.setText(context.getResources().getString(R.string.lesson1));
                        break;
                    case 2:
                        Lect_no.setText(context.getResources().getString(R.string.lesson2));
                        break;
                    case 3:
                        Lect_no.setText(context.getResources().getString(R.string.lesson3));
                        break;
                    case 4:
                        Lect_no.setText(context.getResources().getString(R.string.lesson4));
                        break;
                    case 5:
                        Lect_no.setText(context.getResources().getString(R.string.lesson5));
                        break;
                    case 6:
                        Lect_no.setText(context.getResources().getString(R.string.lesson6));
                        break;
                    case 7:
                        Lect_no.setText(context.getResources().getString(R.string.lesson7));
                        break;
                    case 8:
                        Lect_no.setText(context.getResources().getString(R.string.lesson8));
                        break;
                    default:
                        break;
                }
                SubjectName.setText(subject.getSubjectName());
                // Example: class ID 12 reads index 11, the class12 label. IDs outside 1 to 14
                // throw after the subject name is already set, leaving subclass_name with the
                // recycled row's old text.
                String className = ClassAray.get(subject.getClassID()-1);
                // The format is the school, " - ", the class label, a space, then the subclass
                // name.
                subclass_name.setText(subject.getSchoolName()+" - "+className + " "+subject.getSubClassName());
            } catch (Exception ex) {
                Log.i(TAG, "setData: " + ex.getMessage());
                ErrorCode = "CE05";
                DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            }
        }
    }
}
