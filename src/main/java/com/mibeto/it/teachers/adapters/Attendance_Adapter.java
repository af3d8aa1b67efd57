/*
 * Shows one row per Student in a RecyclerView for taking attendance: a name, a running number, six
 * attendance choices and a note link. The adapter edits the Student objects in the list it was
 * given directly, writing an attendance code 0 to 5 with setAttend and note text with setNote, so
 * the caller reads the results back through getAttendeceList. onBindViewHolder wires the two note
 * links first, then shows the saved note state and attendance choice, then attaches the choice
 * listener, and fills the name and number last. Every method catches its own exceptions, logs them
 * and records them through DbManager.insertCatchLog with a code.
 */
package com.mibeto.it.teachers.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.AttendenceInterface;
import com.mibeto.it.teachers.DbManager;
import com.mibeto.it.teachers.R;
import com.mibeto.it.teachers.RecursiveRadioGroup;
import com.mibeto.it.teachers.Student;

import java.util.ArrayList;

/**
 * Also serves as AttendenceInterface, whose getAttendeceList hands back the same list that the
 * rows edit.
 */
public class Attendance_Adapter extends RecyclerView.Adapter<Attendance_Adapter.MyviewHolder> implements AttendenceInterface {
    LayoutInflater mlayoutInflater;
    /**
     * The caller's list, held by reference, so rows read and write its Student objects directly
     * and nothing needs to be copied back.
     */
    private ArrayList<Student> AttendanceList;
    private RadioGroup LastChackedRadioGroup = null;
    Context context;
    static final String TAG = "Attendance_Adapter";
    /**
     * Static, so all instances share it; it is overwritten before each catch-log call and holds
     * the code of the most recent caught exception, such as CE02 for a failed row inflation.
     */
    static String ErrorCode="CE00";

    /**
     * Takes the inflater from the given context's system service and keeps the list itself rather
     * than a copy, so changes the caller later makes to that list show up once the adapter is
     * notified.
     */
    public  Attendance_Adapter(Context context , ArrayList<Student> Attendance_Student_List){
        try {
            this.mlayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.AttendanceList = Attendance_Student_List;
            this.context = context;
        }catch (Exception e) {
            Log.i(TAG, "Attendance_Adapter: " + e.getMessage());
            ErrorCode="CE01";
            DbManager.getInstance(this.context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

        }
    }


    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try{
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so that the row's layout params are built for it.
        View view = mlayoutInflater.inflate(R.layout.attendance_row, parent, false);
        return new MyviewHolder(view);
    }catch (Exception e){
        // On failure the code is logged and the method returns null instead of a holder.
        Log.i(TAG, "onCreateViewHolder: " + e.getMessage());
        ErrorCode="CE02";
        DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

    }return null;
    }



    /**
     * Rebinds a possibly recycled holder for the Student at position, setting every listener again
     * because the listeners from an earlier student would otherwise stay on the reused views. The
     * note dialogs capture position as a final value, while the attendance listener asks the
     * holder for its current adapter position when it fires.
     */
    @Override
    public void onBindViewHolder(MyviewHolder holder, final int position) {
        try {
            // Opens an edit dialog prefilled with the current note; it can only be reached while a
            // note exists, because Show_Note is visible only in that case.
            holder.Show_Note.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //inflate a custom layout
                        final View add_note_view = LayoutInflater.from(context).inflate(R.layout.add_note__dialog, null);
                        final EditText add_note_edt = (EditText) add_note_view.findViewById(R.id.add_note_edt);
                        // Prefills the field so the teacher edits the existing note instead of
                        // retyping it.
                        add_note_edt.setText("" + AttendanceList.get(position).getNote());
                        //AlertDialog Builder get contenxt ,if we use out side the activity use Parent Context
                        AlertDialog.Builder builder = new  AlertDialog.Builder(context);
                        builder.setPositiveButton(context.getResources().getString(R.string.modify),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    String noteText = add_note_edt.getText().toString();
                                    // Saving non-empty text keeps the show link and stores the
                                    // text. Saving an empty field sets the note to an empty string
                                    // and swaps back to the add link, so deleting all the text
                                    // removes the note.
                                    if (noteText.length() > 0) {
                                        holder.add_Note.setVisibility(View.GONE);
                                        holder.Show_Note.setVisibility(View.VISIBLE);
                                        AttendanceList.get(position).setNote(noteText);

                                    } else {
                                        holder.add_Note.setVisibility(View.VISIBLE);
                                        holder.Show_Note.setVisibility(View.GONE);
                                        AttendanceList.get(position).setNote("");
                                    }
                                }catch (Exception e){
                                    Log.i(TAG, "onClick: " + e.getMessage());
                                    ErrorCode="CE03";
                                    DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

                                }
                            }

                        });
                        try {
                            builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                    }catch (Exception e){
                                        Log.i(TAG, "onClick: " + e.getMessage());
                                        ErrorCode="CE04";
                                        DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

                                    }
                                }
                            });

                            builder.setView(add_note_view);
                            // Not cancelable, so tapping outside or pressing back does not close
                            // the dialog; only its two buttons end it.
                            builder.setCancelable(false);
                            AlertDialog dialog = builder.create();

                            dialog.show();
                        }catch (Exception e)
                        {   Log.i(TAG, "onClick: "+e.getMessage());
                            ErrorCode="CE05";

                            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

                        }
                    }catch (Exception e){
                        Log.i(TAG, "onClick: " + e.getMessage());
                        ErrorCode="CE06";
                        DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

                    }
                }
            });


            // Opens the same dialog layout with an empty field and an add button. Unlike the
            // modify dialog, an empty entry changes nothing, so the row keeps showing the add
            // link.
            holder.add_Note.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        //inflate a custom layout
                        final View add_note_view = LayoutInflater.from(context).inflate(R.layout.add_note__dialog, null);
                        final EditText add_note_edt = (EditText) add_note_view.findViewById(R.id.add_note_edt);
                        //AlertDialog Builder get contenxt ,if we use out side the activity use Parent Context
                        AlertDialog.Builder builder = new  AlertDialog.Builder(context);
                        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    dialog.dismiss();
                                }catch (Exception e){
                                    Log.i(TAG, "onClick: " + e.getMessage());
                                    ErrorCode="CE07";
                                    DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

                                }
                            }
                        });

                        builder.setPositiveButton(context.getResources().getString(R.string.add), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    String noteText = add_note_edt.getText().toString();
                                    if (noteText.length() > 0) {
                                        holder.add_Note.setVisibility(View.GONE);
                                        holder.Show_Note.setVisibility(View.VISIBLE);
                                        AttendanceList.get(position).setNote(noteText);
                                    }
                                }catch (Exception e){
                                    Log.i(TAG, "onClick: " + e.getMessage());
                                    ErrorCode="CE08";
                                    DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

                                }
                            }
                        });
                        builder.setView(add_note_view);
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.create();

                        dialog.show();
                    }catch (Exception e){
                        Log.i(TAG, "onClick: " + e.getMessage());
                        ErrorCode="CE09";

                        DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

                    }
                }
            });

//check if student note contain anything

            try {
                // A note counts as present only when it has at least one character; then the show
                // link replaces the add link, otherwise the add link is shown, so each row shows
                // one of the two. If getNote returns null, the length call throws, the catch logs
                // CE010 and the attendance switch below is skipped for this bind.
                if (AttendanceList.get(position).getNote() != "" && AttendanceList.get(position).getNote().length() > 0 && !AttendanceList.get(position).getNote().isEmpty()) {
                    holder.Show_Note.setVisibility(View.VISIBLE);
                    holder.add_Note.setVisibility(View.GONE);

                } else {
                    holder.Show_Note.setVisibility(View.GONE);
                    holder.add_Note.setVisibility(View.VISIBLE);

                }

                //select the attendance type
                switch (AttendanceList.get(holder.getAdapterPosition()).getAttend()) {
                    // Codes map to buttons as 0 not taken, 1 present, 2 late with reason, 3 late
                    // without reason, 4 absent with reason and 5 absent without reason, the same
                    // table the listener below writes back. For example, a Student with attend 3
                    // gets late_without_res checked. Any other code checks nothing here.
                    case 1:
                        holder.Present.setChecked(true);
                        break;
                    case 2:
                        holder.late_with_res.setChecked(true);
                        break;
                    case 3:
                        holder.late_without_res.setChecked(true);
                        break;
                    case 4:
                        holder.absent_with_res.setChecked(true);
                        break;
                    case 5:
                        holder.absent.setChecked(true);
                        break;
                    case 0:
                        holder.Not_Taken.setChecked(true);
                        break;

                }
            }catch (Exception e){
                Log.i(TAG, "onBindViewHolder: " + e.getMessage());
               ErrorCode="CE010";

                DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

            }
            //get the student attendance choice
            holder.AttendRadioGroup.setOnCheckedChangeListener(new RecursiveRadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RecursiveRadioGroup radioGroup, int checkedId) {

                    // Stores the code for the checked button in the Student at the holder's
                    // current adapter position; for example, checking absent_with_res stores 4. An
                    // id that matches no case leaves the Student unchanged, and all six cases log
                    // failures under the same code, CE011.
                    switch (checkedId) {
                        case R.id.Not_Taken:
                            try {
                                AttendanceList.get(holder.getAdapterPosition()).setAttend(0);

                            } catch (Exception e) {
                                Log.i(TAG, "onCheckedChanged: " + e.getMessage());
                                ErrorCode="CE011";

                                DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

                            }
                            break;

                        case R.id.present:
                            try {
                                AttendanceList.get(holder.getAdapterPosition()).setAttend(1);
                            } catch (Exception e) {
                                Log.i(TAG, "onCheckedChanged: " + e.getMessage());
                                ErrorCode="CE011";

                                DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

                            }
                            break;
                        case R.id.late_with_res:
                            try {
                                AttendanceList.get(holder.getAdapterPosition()).setAttend(2);
                            } catch (Exception e) {
                                Log.i(TAG, "onCheckedChanged: " + e.getMessage());
                                ErrorCode="CE011";

                                DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

                            }
                            break;
                        case R.id.late_without_res:
                            try {
                                AttendanceList.get(holder.getAdapterPosition()).setAttend(3);
                            } catch (Exception e) {
                                Log.i(TAG, "onCheckedChanged: " + e.getMessage());
                                ErrorCode="CE011";

                                DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

                            }
                            break;
                        case R.id.absent_with_res:
                            try {
                                AttendanceList.get(holder.getAdapterPosition()).setAttend(4);
                            } catch (Exception e) {
                                Log.i(TAG, "onCheckedChanged: " + e.getMessage());
                                ErrorCode="CE011";

                                DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

                            }
                            break;
                        case R.id.absent_without_res:
                            try {
                                AttendanceList.get(holder.getAdapterPosition()).setAttend(5);
                            } catch (Exception e) {
                                Log.i(TAG, "onCheckedChanged: " + e.getMessage());
                                ErrorCode="CE011";

                                DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

                            }
                            break;

                    }
                }
            });



            // Runs last, after the note and attendance state are shown; if setting the listeners
            // throws, the outer catch logs CE012 and this call is skipped.
            holder.setData(AttendanceList.get(position), position);
        }catch (Exception e){
            Log.i(TAG, "onBindViewHolder: " + e.getMessage());
            ErrorCode="CE012";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

        }
    }

    @Override
    public int getItemCount() {
        // A null list makes size() throw; the catch then logs CE013 and the count falls back to 0,
        // so no rows are shown.
        try {

            return AttendanceList.size();
        }catch (Exception e){
            Log.i(TAG, "getItemCount: " + e.getMessage());
            ErrorCode="CE013";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

        }return 0;
    }

    /**
     * An inner, non-static class, so its constructor can use the adapter's context for the font
     * and the catch log.
     */
    public class MyviewHolder extends RecyclerView.ViewHolder{
        private TextView StdName, StdNum;
        private View ll;
        private TextView Show_Note;
        private TextView add_Note;
        public RecursiveRadioGroup AttendRadioGroup;
        /**
         * The field absent is bound to the absent_without_res button, which matches code 5 in both
         * switches.
         */
        RadioButton Present, late_with_res, absent, late_without_res, absent_with_res, Not_Taken;


        public MyviewHolder(View itemView) {

            super(itemView);
            try {
                StdName = (TextView) itemView.findViewById(R.id.StdName);
                StdNum = (TextView) itemView.findViewById(R.id.StdNum);
                AttendRadioGroup = (RecursiveRadioGroup) itemView.findViewById(R.id.AttendRadioGroup);
                add_Note = (TextView) itemView.findViewById(R.id.add_Note);
                Show_Note = (TextView) itemView.findViewById(R.id.show_Note);
                // The buttons are looked up inside AttendRadioGroup rather than in the whole row;
                // if the group is missing, these calls throw, the remaining setup is skipped and
                // CE015 is logged.
                Not_Taken = (RadioButton) AttendRadioGroup.findViewById(R.id.Not_Taken);
                Present = (RadioButton) AttendRadioGroup.findViewById(R.id.present);
                late_with_res = (RadioButton) AttendRadioGroup.findViewById(R.id.late_with_res);
                absent = (RadioButton) AttendRadioGroup.findViewById(R.id.absent_without_res);
                late_without_res = (RadioButton) AttendRadioGroup.findViewById(R.id.late_without_res);
                absent_with_res = (RadioButton) AttendRadioGroup.findViewById(R.id.absent_with_res);

                // The font is loaded from assets each time a holder is created and is applied to
                // the six choice buttons only, not to the name or number text.
                Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "fonts/Tajawal-Regular.ttf");
                Present.setTypeface(custom_font);
                late_with_res.setTypeface(custom_font);
                absent.setTypeface(custom_font);
                late_without_res.setTypeface(custom_font);
                absent_with_res.setTypeface(custom_font);
                Not_Taken.setTypeface(custom_font);
            }catch (Exception e){
                Log.i(TAG, "MyviewHolder: " + e.getMessage());
                ErrorCode="CE015";
                DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

            }
        }

        /**
         * Shows the name and a one-based number followed by a dash: position 0 gives "1 -" and
         * position 9 gives "10 -". The addition happens before the string join because + groups
         * from left to right.
         */
        private void setData(Student myData, int position) {
            try {
                StdName.setText(myData.getStudentName());
                StdNum.setText(position + 1 + " -");
            }catch (Exception e){
                Log.i(TAG, "setData: " + e.getMessage());
                ErrorCode="CE016";
                DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

            }
        }

    }

    @Override
    public ArrayList<Student> getAttendeceList() {
        try {
            return AttendanceList;
        }catch (Exception e){
            Log.i(TAG, "getAttendeceList: " + e.getMessage());
            ErrorCode="CE014";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : " +AppConst.stackTraceDetails(e.getStackTrace()));

        }
        return null;
    }
}
