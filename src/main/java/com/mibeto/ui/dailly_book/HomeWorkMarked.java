/*
 * Activity that shows each student's stored degree for a selected class subject and exam in a
 * RecyclerView, and writes edited degrees back to the local database. Degrees are read from
 * DbManager cursors into Student objects. A stored -1 or -2 is shown as the absence or
 * not-applicable label, and on save those labels are turned back into the numbers. Both save
 * buttons go through onClick into validateTask, whose onPostExecute calls SaveDegrees only for a
 * positive result. SaveDegrees writes in a background transaction; on success it records the close
 * flag and starts a degree sync. ChangButtons runs after each load and save, and
 * SelectedSubClassSubject and SelectedExam are the shared state these steps read.
 */
package com.mibeto.ui.dailly_book;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibeto.it.teachers.DbManager;
import com.mibeto.it.teachers.Exam;
import com.mibeto.it.teachers.R;
import com.mibeto.it.teachers.Student;
import com.mibeto.it.teachers.SubClassSubject;
import com.mibeto.it.teachers.SubjectService;
import com.mibeto.it.teachers.SyncStudentsDegrees;
import com.mibeto.it.teachers.adapters.Result_Adapter;
import com.mibeto.it.teachers.adapters.SubClassSubject_SpinnerAdapter;
import com.mibeto.it.teachers.custom_font.MyTextView;

import java.util.ArrayList;

public class HomeWorkMarked extends AppCompatActivity implements View.OnClickListener, SubjectService {

    /**
     * Rows shown in the list; onClick and the save callback replace it with the adapter's own
     * list, so the edits typed into rows are the ones saved.
     */
    ArrayList<Student> StudentsDegreesList;
    Result_Adapter adapter;
    RecyclerView recyclerView;
    Spinner SubClassSubject_Spinnser, Exams_spinnser;

    View MainContent, SaveDegree, no_tables;
    MyTextView SaveAndClose, OpenSubject, NoteText, FromServerNoteText, NoDataText;
    /**
     * Currently chosen subject, null until set; ChangButtons treats null as nothing chosen, but
     * SaveDegrees reads it without a check, so it must be set before a save runs.
     */
    SubClassSubject SelectedSubClassSubject;
    ArrayList<SubClassSubject> SubClassSubject_List;
    ArrayList<Exam> Exam_List;
    SubClassSubject_SpinnerAdapter subClassSubject_SpinnerAdapter;
    DbManager dbManager;
    Exam SelectedExam;
    AlertDialog alertDialog;

    String User_Name = "-";
    int Index = 0 ;
    boolean shown;
    /**
     * Read by ChangButtons: when 1 the published note shows, unless a result note replaces it
     * later in the same call.
     */
    int SubjectPublished = 0;
    /**
     * Written on the background thread when a degree fails to parse, then shown by the save
     * callback's toast.
     */
    String DegreeValidationMsg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_work_marked);

        // Shared database helper used by every load and save on this screen.
        dbManager = DbManager.getInstance(this);



        recyclerView = (RecyclerView) findViewById(R.id.degrees_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(HomeWorkMarked.this);
        recyclerView.setLayoutManager(mLayoutManager);


        SubClassSubject_Spinnser = (Spinner) findViewById(R.id.MySubClasses_spinnser);
        Exams_spinnser = (Spinner) findViewById(R.id.Exams_spinnser);

        MainContent = findViewById(R.id.container_layout);
        SaveDegree = (View) findViewById(R.id.SaveDegrees_btn);
        SaveAndClose = (MyTextView) findViewById(R.id.SaveClose_btn);
        OpenSubject = (MyTextView) findViewById(R.id.OpenSubject_btn);

        StudentsDegreesList = new ArrayList<>();

        SaveDegree.setOnClickListener(this);
        SaveAndClose.setOnClickListener(this);
        OpenSubject.setOnClickListener(this);

        no_tables = findViewById(R.id.no_tables);
        NoteText = (MyTextView) findViewById(R.id.NoteText);
        FromServerNoteText = (MyTextView) findViewById(R.id.FromServerNoteText);
        NoDataText = (MyTextView) findViewById(R.id.no_text);

        // MySubClasses Spinner
        SubClassSubject_List = new ArrayList<>();
        Exam_List = new ArrayList<>();
        // Until an exam is chosen the hint entry (exam ID -1) is the selected exam, as in the
        // results screen.
        SelectedExam = new Exam(-1, getString(R.string.exam_hint));
        SubClassSubject_List = new ArrayList<>();
        // Placeholder labelled with the subjects hint, so the spinner has a first item before real
        // subjects are listed.
        SubClassSubject subClassSubject = new SubClassSubject(-1, -1, getString(R.string.subjects_hint), 0, 0,
                0f, 0f,  0,  0, 0);
        SubClassSubject_List.add(subClassSubject);


        subClassSubject_SpinnerAdapter = new SubClassSubject_SpinnerAdapter(HomeWorkMarked.this, SubClassSubject_List);
        SubClassSubject_Spinnser.setAdapter(subClassSubject_SpinnerAdapter);
        subClassSubject_SpinnerAdapter.notifyDataSetChanged();

        adapter = new Result_Adapter(HomeWorkMarked.this, StudentsDegreesList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }


    /**
     * Builds one Student per cursor row for the given subject and exam, and also switches the
     * screen between the list and the no-data view. A subclass ID of 0 returns an empty list and
     * changes no view. Degrees are read as floats, so a stored 15 shows as "15.0", a stored -1
     * becomes "-1.0" and is replaced by the absence label, -2 becomes "-2.0" and gets the
     * not-applicable label, and a null degree stays empty.
     */
    private ArrayList<Student> getStudentDegree(SubClassSubject subClassSubject, int ExamID) {

        ArrayList<Student> students = new ArrayList<>();

        if (subClassSubject.getSubClassID() != 0) {

            Cursor StudentCursor = dbManager.getStudentsDegrees(subClassSubject.getSubClassID(), subClassSubject.getSubjectID(), ExamID);
            if (StudentCursor != null && StudentCursor.getCount() > 0){
                StudentCursor.moveToFirst();

                do {

                    String StudentName = StudentCursor.getString(StudentCursor.getColumnIndex("StudentName"));

                    int StudentID = StudentCursor.getInt(StudentCursor.getColumnIndex("StdID"));
                    int SubClassID = StudentCursor.getInt(StudentCursor.getColumnIndex("SubClassID"));

                    String Degree = "";
                    if (!StudentCursor.isNull(StudentCursor.getColumnIndex("Degree"))) {
                        Degree = String.valueOf(StudentCursor.getFloat(StudentCursor.getColumnIndex("Degree")));

                        if (Degree.equals("-1.0")) {
                            Degree = getString(R.string.student_absence);
                        } else if (Degree.equals("-2.0")) {
                            Degree = getString(R.string.student_NA);
                        }

                    }

                    Student student = new Student(StudentName, StudentID, SubClassID, Degree);
                    students.add(student);

                }while (StudentCursor.moveToNext());

                // With rows present the list and save button are shown; ChangButtons may then hide
                // or disable them based on the subject's state.
                MainContent.setVisibility(View.VISIBLE);
                no_tables.setVisibility(View.GONE);
                SaveDegree.setVisibility(View.VISIBLE);
                ChangButtons();

            }else {
                // No rows: hides the list and both save buttons and shows the empty view, though
                // ChangButtons turns SaveAndClose back on for a real subject that is not closed.
                MainContent.setVisibility(View.GONE);
                SaveDegree.setVisibility(View.GONE);
                SaveAndClose.setVisibility(View.GONE);
                no_tables.setVisibility(View.VISIBLE);
                ChangButtons();
            }



        }

        return students;

    }

    @Override
    public void onClick(View v) {

        // Taken before dispatch so the task gets what was typed in the rows, not the list as first
        // loaded.
        StudentsDegreesList = adapter.getResultList();

        switch (v.getId()) {

            case R.id.SaveDegrees_btn:

                // The last argument is the close flag later passed to UpdateExamSubjects: 0 here
                // saves and keeps the subject open, while the Save and Close case passes 1.
                validateTask validateTask = new validateTask(SelectedExam.getExamID(), StudentsDegreesList, 0);
                validateTask.execute();

                break;

            case R.id.SaveClose_btn:

                validateTask validateCloseTask = new validateTask(SelectedExam.getExamID(), StudentsDegreesList, 1);
                validateCloseTask.execute();

                break;
        }
    }

    /**
     * Hides both notes and the open button, then rebuilds the screen from the selected subject,
     * with later checks overriding earlier ones. Save is re-enabled first on every call, so a
     * subject that is no longer closed gets an active button back. A closed subject disables save
     * and hides save-and-close, showing the open button only when ResultID is 0 or less. A
     * ResultID above 0 hides all three buttons, and its note replaces any published note because
     * it sets NoteText last.
     */
    private void ChangButtons() {

        NoteText.setVisibility(View.GONE);
        FromServerNoteText.setVisibility(View.GONE);
        OpenSubject.setVisibility(View.GONE);

        if (SelectedSubClassSubject != null) {

            if (SelectedSubClassSubject.getSubjectID() != -1) {

                SaveAndClose.setVisibility(View.VISIBLE);
                SaveDegree.setEnabled(true);

                // Views have no setBackground before API 16, so the older setBackgroundDrawable is
                // used there.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    SaveDegree.setBackgroundDrawable(getResources().getDrawable(R.drawable.addbah_click));
                } else {
                    SaveDegree.setBackground(getResources().getDrawable(R.drawable.addbah_click));
                }

                if (SelectedSubClassSubject.getClosed() == 1) {

                    SaveDegree.setEnabled(false);
                    SaveAndClose.setVisibility(View.GONE);

                    if (SelectedSubClassSubject.getResultID() > 0){
                        OpenSubject.setVisibility(View.GONE);
                    }else {
                        OpenSubject.setVisibility(View.VISIBLE);
                    }

                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        SaveDegree.setBackgroundDrawable(getResources().getDrawable(R.drawable.save_but_disabled));
                    } else {
                        SaveDegree.setBackground(getResources().getDrawable(R.drawable.save_but_disabled));
                    }

                }

                if (SubjectPublished == 1) {
                    NoteText.setVisibility(View.VISIBLE);
                    NoteText.setText(R.string.published_note);
                }

                if (SelectedSubClassSubject.getFromServer() == 1) {

                    FromServerNoteText.setVisibility(View.VISIBLE);
                    FromServerNoteText.setText(R.string.from_server_note);

                }

                if (SelectedSubClassSubject.getResultID() > 0) {

                    NoteText.setVisibility(View.VISIBLE);
                    NoteText.setText(R.string.result_note);
                    SaveDegree.setVisibility(View.GONE);
                    SaveAndClose.setVisibility(View.GONE);
                    OpenSubject.setVisibility(View.GONE);

                }

            }else {
                FromServerNoteText.setVisibility(View.GONE);
                NoteText.setVisibility(View.GONE);
            }

        } else {
            FromServerNoteText.setVisibility(View.GONE);
            NoteText.setVisibility(View.GONE);
        }
    }


    /**
     * Saves in the background. It updates or creates the subject results record, deletes every
     * stored degree for this subclass, subject and exam, then inserts one row per student with a
     * non-empty degree, so a cleared entry ends up removed rather than kept. Closed is not used in
     * the transaction; only the success callback uses it.
     */
    private void SaveDegrees(int ExamID, final ArrayList<Student> ResultList,  int Closed) {

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {

                // One transaction, so a failed save leaves the stored degrees as they were.
                SQLiteDatabase db = dbManager.getWritableDatabase();
                db.beginTransaction();
                try {
                    // Whether this cursor has rows decides only between updating the existing
                    // results record and saving a new one.
                    Cursor subjectResults = dbManager.getSubjectsResults(SelectedSubClassSubject.getSubClassID(), SelectedSubClassSubject.getSubjectID(), ExamID);
                    if (subjectResults != null && subjectResults.getCount() > 0) {

                        subjectResults.moveToFirst();
                        dbManager.Update_SubjectsResults(SelectedSubClassSubject.getSubClassID(), SelectedSubClassSubject.getSubjectID(), ExamID, 0, 1);

                    } else {
                        dbManager.SaveSubjectsResults(SelectedSubClassSubject.getSubClassID(), SelectedSubClassSubject.getSubjectID(), ExamID, 0, 0, 0, 0,  1);
                    }
                    dbManager.DeleteDegrees(SelectedSubClassSubject.getSubClassID(), SelectedSubClassSubject.getSubjectID(), ExamID);

                    // Absence marks are stored as -1, "not applicable" marks as -2
                    for (int i = 0; i < ResultList.size(); i++) {
                        // Empty text means no degree: that student's row was deleted above and
                        // nothing is inserted in its place.
                        String StdDegree = ResultList.get(i).getStdDegree();

                        if (!StdDegree.isEmpty()) {

                            // Only these exact tokens are translated; any other text, such as "Na", is
                            // passed unchanged to Float.parseFloat, and text that does not parse
                            // fails the whole save.
                            if (StdDegree.equals("غ") || StdDegree.equals("A") || StdDegree.equals("a")){
                                StdDegree = "-1";
                            }else if (StdDegree.equals("لا") || StdDegree.equals("NA") || StdDegree.equals("na")){
                                StdDegree = "-2";
                            }

                            // For example, "A" becomes -1 and is stored as -1.0, "17.5" is stored
                            // as 17.5, and "x" throws and is caught below.
                            dbManager.SaveDegrees(SelectedSubClassSubject.getSubClassID(), SelectedSubClassSubject.getSubjectID(), ExamID, ResultList.get(i).getStdID(), Float.parseFloat(StdDegree));
                        }

                    }

                    db.setTransactionSuccessful();
                    return true;
                } catch (NumberFormatException e) {
                    DegreeValidationMsg = getString(R.string.result_dailog_mess);
                    return false;
                } finally {
                    db.endTransaction();
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // On success the close flag is written and a sync starts for the same subclass,
                // subject and exam; on failure only the validation message is shown.
                if (result) {


                    dbManager.UpdateExamSubjects(SelectedSubClassSubject.getSubClassID(), SelectedSubClassSubject.getSubjectID(), ExamID, Closed);

                    Toast.makeText(HomeWorkMarked.this, getString(R.string.degree_saved), Toast.LENGTH_SHORT).show();

                    SyncStudentsDegrees syncStudentsDegrees = new SyncStudentsDegrees(HomeWorkMarked.this);
                    syncStudentsDegrees.SyncDegrees(SelectedSubClassSubject.getSubClassID(), SelectedSubClassSubject.getSubjectID(), ExamID);

                } else {

                    Toast.makeText(HomeWorkMarked.this, DegreeValidationMsg, Toast.LENGTH_SHORT).show();

                }

                // Rebuilds the adapter from its own list so the rows redraw after the save, but an
                // empty list leaves the current adapter in place; ChangButtons then shows any
                // state change.
                StudentsDegreesList = adapter.getResultList();
                if (StudentsDegreesList.size() != 0) {
                    adapter = new Result_Adapter(HomeWorkMarked.this, StudentsDegreesList);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

                ChangButtons();
            }
        }.execute();
    }


    /** Result_Adapter reads the selected subject through this, as on the results screen. */
    @Override
    public SubClassSubject getSelectedSubjectInfo() {
        return SelectedSubClassSubject;
    }

    /**
     * Carries the list and close flag from onClick to the save. onPostExecute calls SaveDegrees
     * only when doInBackground returns a value above 0, and it passes the exam ID that
     * SelectedExam holds at that moment rather than the stored mExamID.
     */
    public  class validateTask extends AsyncTask<Void, Void, Integer> {

        ArrayList<Student> StudentsDegreesList;
        int mExamID;
        int mClosed;

        public validateTask(int ExamID, ArrayList<Student> StudentsDegreesList, int mClosed) {

            this.StudentsDegreesList = StudentsDegreesList;
            this.mExamID = ExamID;
            this.mClosed = mClosed;
        }

        @Override
        protected Integer doInBackground(Void... params) {

            return 0;
        }


        @Override
        protected void onPostExecute(Integer Result) {
            super.onPostExecute(Result);

            if (Result > 0) {

                SaveDegrees(SelectedExam.getExamID(), StudentsDegreesList, mClosed);

            }
        }
    }

}
