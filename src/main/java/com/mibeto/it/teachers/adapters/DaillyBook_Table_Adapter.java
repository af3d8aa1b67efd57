/*
 * Backs a RecyclerView of timetable lessons in which each row shows the subject, a class label and
 * the lesson's note, and lets the teacher open a dialog to add or delete that note. The adapter
 * binds rows from the list it was given and returns that same list through getDailyList, so edits
 * the dialog makes to notes and user IDs are seen by whoever reads it. Tapping a note opens
 * Show_Add_Dailly_Dailog. Its button writes the trimmed text into both the row and the list, then
 * passes the lesson to the context's Sync_All_Dailly. The alertDialog and shown fields are shared
 * by every row, so only one note dialog is open at a time. Most methods catch their own failures,
 * write them to DbManager's catch log under a code, and fall back to a default value.
 */
package com.mibeto.it.teachers.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.DbManager;
import com.mibeto.it.teachers.DbookService;
import com.mibeto.it.teachers.Fragments.SyncDaillyBookCom;
import com.mibeto.it.teachers.R;
import com.mibeto.it.teachers.TimeTable;
import com.mibeto.ui.dailly_book.HomeWorkMarked;

import java.util.ArrayList;

public class DaillyBook_Table_Adapter extends RecyclerView.Adapter<DaillyBook_Table_Adapter.MyviewHolder> implements DbookService {
    LayoutInflater mlayoutInflater;
    View view;
    private ArrayList<TimeTable> TimeTablelist;
    Context context;
    /**
     * A single dialog shared by all rows. The close and save listeners dismiss whichever dialog
     * this field holds at the moment of the click.
     */
    AlertDialog alertDialog = null;
    /**
     * True while a note dialog is open. Show_Add_Dailly_Dailog skips creating another one while it
     * is set, and only the dialog's close and save buttons clear it.
     */
    boolean shown = false;
    /**
     * The user ID given to the constructor and passed to each note dialog, where delete mode
     * stamps it on the lesson.
     */
    int DUserID;
    /**
     * Class labels in order. A lesson's ClassID picks entry ClassID - 1, so ClassID 1 reads class1
     * and ClassID 14 reads class14.
     */
    ArrayList<String> ClassAray;
    static final String TAG="DaillyBook_Table_Adapter";
    /**
     * Shared by every instance. Each catch block overwrites it with its own code just before
     * logging, so it holds the code of the last logged failure.
     */
    static String ErrorCode="CE00";

    /**
     * Reads the inflater and the fourteen class label strings from context up front. Unlike the
     * other methods, the constructor catches nothing, so an exception here reaches the caller.
     */
    public DaillyBook_Table_Adapter(Context context, ArrayList<TimeTable> list,int DUserID) {
        mlayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.TimeTablelist = list;
        this.context = context;
        this.DUserID = DUserID;
        ClassAray = new ArrayList<String>();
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

    }

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // Inflated against the parent with attachToRoot false, so RecyclerView attaches the
            // row itself. The view is also kept in the view field.
            view = mlayoutInflater.inflate(R.layout.dailybook_table_row, parent, false);
            return new MyviewHolder(view);
        } catch (Exception e) {

            ErrorCode="CE01";

            DbManager dbManager = DbManager.getInstance(context);
            dbManager.insertCatchLog(TAG,ErrorCode, e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(final MyviewHolder holder, int position) {

        try {
            // Sended shows only when the trimmed note has at least two characters and the lesson's
            // sync flag is 0. A one-character note such as "a" has length 1 and hides it. Every
            // branch sets visibility, so a recycled row never keeps the previous lesson's state.
            if (TimeTablelist.get(position).getNote().trim().length() > 1) {
                if (TimeTablelist.get(position).getSync() == 0) {
                    holder.Sended.setVisibility(View.VISIBLE);
                } else {
                    holder.Sended.setVisibility(View.GONE);
                }
            } else {

                holder.Sended.setVisibility(View.GONE);

            }
            // Rows whose Homework flag is anything but 1 hide the assignment row; a recycled row
            // shows it again for a homework item.
            if (TimeTablelist.get(position).getHomework() != 1) {
                holder.assignment_layout.setVisibility(View.GONE);
            } else {
                holder.assignment_layout.setVisibility(View.VISIBLE);
            }
            // Tapping the assignment text reads the lesson's HWType on a new thread, then posts
            // back to the main looper because Toast and startActivity must run on the UI thread.
            // HWType 0 shows HWTypeMessage; any other value starts HomeWorkMarked with no extras.
            holder.isAssignment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                if (TimeTablelist.get(position).getHWType() == 0) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, context.getResources().getText(R.string.HWTypeMessage), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(context, HomeWorkMarked.class);
                                            context.startActivity(intent);
                                        }
                                    });

                                }


                            } catch (Exception e) {
                                Log.i(TAG, "run: "+e.getMessage());
                                ErrorCode="CE02";
                                DbManager dbManager = DbManager.getInstance(context);
                                dbManager.insertCatchLog(TAG,ErrorCode, e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
                            }
                        }
                    }).start();
                }
            });
            // Uses getAdapterPosition at click time rather than the bind position, so the dialog
            // edits the lesson the row currently shows.
            holder.Note.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    try {
                        Show_Add_Dailly_Dailog(TimeTablelist.get(holder.getAdapterPosition()).getNote(), holder.getAdapterPosition(), holder, DUserID);
                    } catch (Exception e) {
                        Log.i(TAG, "onClick: "+e.getMessage());
                        ErrorCode="CE03";

                        DbManager dbManager = DbManager.getInstance(context);
                        dbManager.insertCatchLog(TAG,ErrorCode, e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
                    }

                }
            });


            // Text is filled after the listeners are attached. If a step above throws, the catch
            // below logs CE04 and the row keeps the text from its previous binding.
            holder.setData(TimeTablelist.get(holder.getAdapterPosition()), holder.getAdapterPosition() + 1);

        } catch (Exception e) {
            Log.i(TAG, "onBindViewHolder: "+e.getMessage());
            ErrorCode="CE04";
            DbManager dbManager = DbManager.getInstance(context);
            dbManager.insertCatchLog(TAG,ErrorCode, e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
        }


    }


    @Override
    public int getItemCount() {
        try {
            // A null list makes size() throw. The catch logs CE05 and the count falls back to 0,
            // so the RecyclerView shows no rows.
            return TimeTablelist.size();
        } catch (Exception e) {
            Log.i(TAG, "getItemCount: "+e.getMessage());
            ErrorCode="CE05";
            DbManager dbManager = DbManager.getInstance(context);
            dbManager.insertCatchLog(TAG,ErrorCode, e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
        }
        return 0;
    }

    @Override
    public ArrayList<TimeTable> getDailyList() {
        try {
            // Returns the adapter's own list, not a copy. Callers see notes and user IDs changed
            // by the dialog, and changes they make reach the rows on the next bind.
            return TimeTablelist;

        } catch (Exception e) {
            Log.i(TAG, "getDailyList: "+e.getMessage());
            ErrorCode="CE06";
            DbManager dbManager = DbManager.getInstance(context);
            dbManager.insertCatchLog(TAG,ErrorCode, e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
        }
        return null;
    }

    /**
     * Looks up the row's views once per inflated row, so binding only has to set text, visibility
     * and listeners.
     */
    public class MyviewHolder extends RecyclerView.ViewHolder {
        private TextView SubjectName, subclass_name;
        private View ll;
        TextView Note;
        TextView isAssignment;
        ImageView Sended;
        LinearLayout assignment_layout;

        public MyviewHolder(View itemView) {
            super(itemView);
            try {
                SubjectName = (TextView) itemView.findViewById(R.id.subject_name);

                subclass_name = (TextView) itemView.findViewById(R.id.subclass_name);
                Note = (TextView) itemView.findViewById(R.id.NoteEditt);
                Sended = (ImageView) itemView.findViewById(R.id.Sended);
                isAssignment = itemView.findViewById(R.id.assignment);
                assignment_layout = itemView.findViewById(R.id.assignment_layout);

            } catch (Exception e) {
                Log.i(TAG, "MyviewHolder: "+e.getMessage());
                ErrorCode="CE07";
                DbManager dbManager = DbManager.getInstance(context);
                dbManager.insertCatchLog(TAG,ErrorCode, e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
            }


        }


        private void setData(TimeTable lesson, int position) {
            try {
                SubjectName.setText(lesson.getSubjectName());

                // ClassID is one-based: ClassID 3 reads ClassAray index 2, class3, and the
                // sub-class name is appended after a space. A ClassID below 1 or above 14 throws;
                // the catch logs CE08 and Note keeps its earlier text.
                subclass_name.setText(ClassAray.get(lesson.getClassID() - 1) + " " + lesson.getSubClassName());
                Note.setText(lesson.getNote().trim());
            } catch (Exception e) {
                Log.i(TAG, "setData: "+e.getMessage());
                ErrorCode="CE08";
                DbManager dbManager = DbManager.getInstance(context);
                dbManager.insertCatchLog(TAG,ErrorCode, e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
            }


        }


    }


    /**
     * Builds the add/delete note dialog for one row. The Note argument is the lesson's current
     * text and decides the mode: non-blank text opens delete mode with a red del button, and blank
     * text opens add mode. The layout and listeners are built on every call, but the dialog is
     * created and shown only when shown is false.
     */
    private void Show_Add_Dailly_Dailog(String Note, int position, final MyviewHolder holder, int U_ID) {
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.add_dailly_dailog, null);
            TextView button = (TextView) view.findViewById(R.id.add_btn);
            final EditText NoteEditt = (EditText) view.findViewById(R.id.NoteEditt);

            ImageView close = (ImageView) view.findViewById(R.id.close);

            final boolean hasNote;
            if (Note.trim().length() > 0) {
                hasNote = true;// show delete button

                button.setText(context.getResources().getString(R.string.del));
                button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialogbtn_red));
                button.setTextColor(context.getResources().getColor(R.color.colorWhite));
            } else {
                hasNote = false; //show add note
            }
            final int UserID = U_ID;
            NoteEditt.setText(Note);


            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // Dismissing and clearing shown together lets the next note tap open a
                        // dialog. Without the reset, every later tap would be ignored.
                        alertDialog.dismiss();
                        shown = false;

                    } catch (Exception e) {
                        Log.i(TAG, "onClick: "+e.getMessage());
                        ErrorCode="CE09";
                        DbManager dbManager = DbManager.getInstance(context);
                        dbManager.insertCatchLog(TAG,ErrorCode, e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
                    }
                }
            });


            final Spinner spinner = (Spinner) view.findViewById(R.id.HWType_check);
            final CheckBox homework = (CheckBox) view.findViewById(R.id.HWType);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    try {

                        // The mode chosen when the dialog opened decides the user ID stamped on
                        // the lesson: delete mode sets the adapter's DUserID, and add mode sets 0.
                        // In add mode, blank text puts an error on the field and returns before
                        // anything is saved.
                        if (hasNote) {

                            TimeTablelist.get(holder.getAdapterPosition()).setDUserID(UserID);
                        } else if (NoteEditt.getText().toString().trim().length() >= 1 && !NoteEditt.getText().toString().trim().isEmpty()) {
                            TimeTablelist.get(holder.getAdapterPosition()).setDUserID(0);

                        } else {
                            NoteEditt.setError(context.getResources().getString(R.string.Dailytext_enter));
                            return;
                        }
                    } catch (Exception e) {
                        Log.i(TAG, "onClick: "+e.getMessage());
                        ErrorCode="CE010";
                        DbManager dbManager = DbManager.getInstance(context);
                        dbManager.insertCatchLog(TAG,ErrorCode, e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
                    }


                    // These steps run after the try for a delete or a non-blank new note; an empty
                    // new note returned above with the error on the field. The trimmed text
                    // goes to both the row view and the list, the dialog closes, and the row is
                    // handed on for syncing. That hand-off needs context to implement
                    // SyncDaillyBookCom, and because the cast sits outside any try, a failure
                    // there is not logged.
                    holder.Note.setText(NoteEditt.getText().toString().trim());
                    TimeTablelist.get(holder.getAdapterPosition()).setNote(NoteEditt.getText().toString().trim());
                    alertDialog.dismiss();
                    shown = false;

                    ((SyncDaillyBookCom) context).Sync_All_Dailly(TimeTablelist.get(holder.getAdapterPosition()));
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(view);

            // Keeps a second dialog from stacking over the open one. When one is already open, the
            // view built above is dropped unused.
            if (!shown) {
                alertDialog = builder.create();
                // Not cancelable, so the back key and taps outside do not close it. That is why
                // shown is reset only by the close and save buttons.
                alertDialog.setCancelable(false);
                alertDialog.show();
                shown = true;
                // Set after show so the dialog window spans the full width and wraps its content
                // height.
                alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } catch (Exception e) {
            Log.i(TAG, "Show_Add_Dailly_Dailog: "+e.getMessage());
            ErrorCode="CE011";
            DbManager dbManager = DbManager.getInstance(context);
            dbManager.insertCatchLog(TAG,ErrorCode, e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
        }

    }

}
