/*
 * Lets a teacher pick an exam and then one of that exam's subjects, loads each student's stored
 * degree for that subject from the local database into a list, and saves, closes or reopens the
 * subject's degrees. Choosing an exam calls FillSubjectsSpinner, whose subject listener calls
 * getStudentDegree and rebinds the RecyclerView. The save buttons run validateTask, which hands a
 * valid list to SaveDegrees, and the open button runs OpenSubject. SelectedExam,
 * SelectedSubClassSubject, StudentsDegreesList and the adapter are shared mutable state that these
 * steps read and replace, and ChangButtons is called after each change to recompute which buttons
 * and notes show. The catch blocks follow one pattern: log the message, set ErrorCode, write a
 * catch-log row through DbManager with stack details, and show an error toast.
 */
package com.mibeto.it.teachers;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.adapters.Exam_SpinnerAdapter;
import com.mibeto.it.teachers.adapters.Result_Adapter;
import com.mibeto.it.teachers.adapters.SubClassSubject_SpinnerAdapter;
import com.mibeto.it.teachers.custom_font.MyTextView;

import java.util.ArrayList;

public class ResultsActivity extends AppCompatActivity implements View.OnClickListener, SubjectService {
    static final String TAG="ResultsActivity";
    /**
     * Static, so it is shared by every instance; each catch block overwrites it with its own code
     * just before logging, so it holds only the code of the most recent failure.
     */
    static String ErrorCode ="CE00";
    String User_Name ="-";
    RecyclerView recyclerView;
    DbManager dbManager;
    Result_Adapter adapter;
    ArrayList<SubClassSubject> SubClassSubject_List;
    ArrayList<Student> StudentsDegreesList;
    ArrayList<Exam> Exam_List;
    MyTextView NoDataText;
    Spinner SubClassSubject_Spinnser;
    /**
     * Last position chosen in whichever spinner fired most recently; both listeners write it and
     * then index their own list with it.
     */
    int Index=0;
    /**
     * Entry chosen in the subject spinner, possibly the hint placeholder; null until a subject is
     * picked, and set back to null when an exam has no subjects.
     */
    SubClassSubject SelectedSubClassSubject;
    /**
     * Set by the exam listener; degree loading, saving and reopening all read its ID.
     */
    Exam SelectedExam;
    MyTextView SaveAndClose,OpenSubject;
    View MainContent;
    View SaveDegree;
    SubClassSubject_SpinnerAdapter subClassSubject_SpinnerAdapter;
    MyTextView NoteText,FromServerNoteText;
    /**
     * Read only by ChangButtons, where a value of 1 shows the published note; it starts at 0.
     */
    int SubjectPublished=0;
    AlertDialog alertDialog;
    /**
     * Guards Show_Dialog so that a second validation failure cannot stack another dialog; set when
     * the dialog is shown and cleared only by the dialog's button.
     */
    boolean shown;
    Spinner Exams_spinnser;
    /**
     * Written by ValidateDegree and read by Show_Dialog and by the failed-save toast in
     * SaveDegrees, so it carries the reason the last list was rejected.
     */
    String DegreeValidationMsg="";
    View no_tables;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
        setContentView(R.layout.activity_results);
        dbManager=DbManager.getInstance(this);
        recyclerView=(RecyclerView)findViewById(R.id.degrees_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
            SubClassSubject_Spinnser = (Spinner) findViewById(R.id.MySubClasses_spinnser);
            Exams_spinnser= (Spinner) findViewById(R.id.Exams_spinnser);
        MainContent=findViewById(R.id.container_layout);
        SaveDegree=findViewById(R.id.SaveDegrees_btn);
        SaveAndClose=(MyTextView) findViewById(R.id.SaveClose_btn);
        OpenSubject=(MyTextView) findViewById(R.id.OpenSubject_btn);
        // Created before any listener is attached because both spinner listeners clear it on their
        // first call.
        StudentsDegreesList=new ArrayList<Student>();
        SaveDegree.setOnClickListener(this);
        SaveAndClose.setOnClickListener(this);
        OpenSubject.setOnClickListener(this);
            no_tables = findViewById(R.id.no_tables);
            NoteText = (MyTextView) findViewById(R.id.NoteText);
            FromServerNoteText = (MyTextView) findViewById(R.id.FromServerNoteText);
            NoDataText = (MyTextView) findViewById(R.id.no_text);
        SubClassSubject_List=new ArrayList<SubClassSubject>();
            Exam_List = new ArrayList<Exam>();
            Cursor c = dbManager.getExams();
            // Index 0 of the exam list is always this placeholder with ID -1, so spinner position
            // 0 means no exam is chosen; real exams follow in cursor order.
            Exam ExamItem = new Exam(-1,getString(R.string.exam_hint));
            Exam_List.add(ExamItem);
            // The exam spinner gets an adapter and a listener only when at least one exam row
            // exists; otherwise it stays empty and only the no-exam message is shown.
            if (c!=null && c.getCount() > 0) {
                try {
                    c.moveToFirst();
                    do {
                        int _ExamID = c.getInt(c.getColumnIndex("ExamID"));
                        String _ExamName = c.getString(c.getColumnIndex("ExamName"));
                        ExamItem = new Exam(_ExamID, _ExamName);
                        Exam_List.add(ExamItem);
                    } while (c.moveToNext());
                }
                catch (Exception ex){
                    Log.i(TAG, "onCreate: "+ex.getMessage());
                    // A row that fails to read ends the loop, but exams read before it stay in the
                    // list and the spinner below is still set up with them.
                    ErrorCode = "CE01";
                    DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : "+AppConst.stackTraceDetails(ex.getStackTrace()));
                    AppConst.getInstance(this).ShowErrorToast(ErrorCode);
                }
                Exam_SpinnerAdapter examSpinnerAdapter = new Exam_SpinnerAdapter(this, Exam_List);
                Exams_spinnser.setAdapter(examSpinnerAdapter);


                // The spinner reports its initial position 0 to this listener once laid out, so
                // the placeholder branch runs at start-up and seeds the subject spinner with its
                // hint entry.
                Exams_spinnser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                        try {
                            Index = position;
                            SelectedExam = Exam_List.get(Index);
                            // For a real exam both lists are cleared before reloading, so subjects
                            // or degrees from the previous exam are not left on screen if the
                            // reload fails.
                            if (Exam_List.get(Index).getExamID()!=-1) {

                                SubClassSubject_List.clear();

                                StudentsDegreesList.clear();
                                FillSubjectsSpinner(SelectedExam.getExamID());
                            } else{
                                StudentsDegreesList.clear();
                                SubClassSubject_List=new ArrayList<SubClassSubject>();
                                SubClassSubject subClassSubject = new SubClassSubject(-1,-1,getString(R.string.subjects_hint),0,0,0f,0f,0,0,0);
                                SubClassSubject_List.add(subClassSubject);
                                subClassSubject_SpinnerAdapter=new  SubClassSubject_SpinnerAdapter(ResultsActivity.this,SubClassSubject_List);
                                SubClassSubject_Spinnser.setAdapter(subClassSubject_SpinnerAdapter);
                                subClassSubject_SpinnerAdapter.notifyDataSetChanged();
                                adapter = new Result_Adapter(ResultsActivity.this, StudentsDegreesList);
                                recyclerView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                ChangButtons();
                            }
                        }
                        catch (Exception ex){
                            Log.i(TAG, "onItemSelected: "+ex.getMessage());
                            ErrorCode = "CE02";
                            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : "+AppConst.stackTraceDetails(ex.getStackTrace()));
                            AppConst.getInstance(ResultsActivity.this).ShowErrorToast(ErrorCode);
                        }




                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


            }
            else{
                // Shown only when getExams returned no rows; nothing else on the screen is set up
                // in that case.
                NoDataText.setText(getString(R.string.no_exam_error));
            }
        }
        catch (Exception greatEx) {
            Log.i(TAG, "onCreate: "+greatEx.getMessage());
            // Covers failures in view lookup or setup outside the inner try blocks, for example a
            // missing view ID.
            ErrorCode = "CE04";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,greatEx.getMessage()+" Line : "+AppConst.stackTraceDetails(greatEx.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }

    }

    /**
     * Shows DegreeValidationMsg in a dialog that the back button cannot dismiss, so its single
     * button is the only path that clears the shown flag. A new view and builder are made on each
     * call, but a dialog is created and shown only while shown is false, so repeated failures
     * leave the open dialog as it is.
     */
    private void Show_Dialog() {
    try {
        View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.show_result_dailog, null);
        TextView MSG = (TextView) dialogView.findViewById(R.id.txt_msg);
        MSG.setText(DegreeValidationMsg);
        TextView YES = (TextView) dialogView.findViewById(R.id.yes_btn);
        YES.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    alertDialog.dismiss();
                    shown = false;

                }
                catch (Exception ex){
                    Log.i(TAG, "onClick: "+ex.getMessage());
                    ErrorCode = "CE05";
                    DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : "+AppConst.stackTraceDetails(ex.getStackTrace()));
                    AppConst.getInstance(ResultsActivity.this).ShowErrorToast(ErrorCode);
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);
        if (!shown) {
            alertDialog = builder.create();
            alertDialog.show();
            shown = true;
            // The window is stretched to full width after show(); the height still wraps the
            // message.
            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        }
    }
    catch (Exception ex){
        Log.i(TAG, "Show_Dialog: "+ex.getMessage());
        ErrorCode = "CE06";
        DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : "+AppConst.stackTraceDetails(ex.getStackTrace()));
        AppConst.getInstance(this).ShowErrorToast(ErrorCode);
    }
    }

    /**
     * Rebuilds the subject spinner for one exam: index 0 is a hint placeholder, then one entry per
     * getExamSubjects row, each tagged with the passed ExamID. When rows exist it installs the
     * listener that loads degrees for the chosen subject; when none exist it hides the degree area
     * and buttons, shows the no-subject message, clears the selection and binds an empty degree
     * list.
     */
    public void FillSubjectsSpinner(int ExamID){
        try {
            SubClassSubject_List.clear();
            SubClassSubject subClassSubject = new SubClassSubject(-1,-1,getString(R.string.subjects_hint),0,0,0f,0f,0,0,0);
            SubClassSubject_List.add(subClassSubject);
            // The placeholder is added before the query so position 0 stays the hint even when the
            // cursor is empty or a row fails.
            Cursor c = dbManager.getExamSubjects(ExamID);
            if(c!=null && c.getCount()>0){
                try {
                    c.moveToFirst();
                    do {
                        int ClassID = c.getInt(c.getColumnIndex("ClassID"));
                        int SubClassID = c.getInt(c.getColumnIndex("SubClassID"));
                        int SubjectID = c.getInt(c.getColumnIndex("SubjectID"));
                        String SubjectName = c.getString(c.getColumnIndex("SubjectName"));
                        float MaxDegree = c.getFloat(c.getColumnIndex("MaxDegree"));
                        float PassDegree = c.getFloat(c.getColumnIndex("PassDegree"));
                        int Closed = c.getInt(c.getColumnIndex("Closed"));
                        int ResultID = c.getInt(c.getColumnIndex("ResultID"));
                        int FromServer=c.getInt(c.getColumnIndex("FromServer"));
                        // Constructor order is ExamID, SubjectID, name, ClassID, SubClassID,
                        // MaxDegree, PassDegree, Closed, ResultID, FromServer; the hint
                        // placeholder uses the same order with zeros.
                        subClassSubject = new SubClassSubject(ExamID, SubjectID, SubjectName, ClassID, SubClassID, MaxDegree, PassDegree, Closed,ResultID,FromServer);
                        SubClassSubject_List.add(subClassSubject);

                    } while (c.moveToNext());
                }
                catch (Exception e){
                    Log.i(TAG, "FillSubjectsSpinner: "+e.getMessage());
                    ErrorCode = "CE07";
                    DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
                    AppConst.getInstance(ResultsActivity.this).ShowErrorToast(ErrorCode);
                }
                subClassSubject_SpinnerAdapter=new  SubClassSubject_SpinnerAdapter(ResultsActivity.this,SubClassSubject_List);
                SubClassSubject_Spinnser.setAdapter(subClassSubject_SpinnerAdapter);
                subClassSubject_SpinnerAdapter.notifyDataSetChanged();


        // Set again on each call that has subjects, replacing the listener from the previous exam;
        // it reads the SubClassSubject_List field when it fires.
        SubClassSubject_Spinnser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                    try {
                        Index = position;
                        // The hint entry is still stored as the selection, so ChangButtons sees
                        // SubjectID -1 and hides both notes.
                        if (SubClassSubject_List.get(Index).ClassID == -1 && SubClassSubject_List.get(Index).getSubjectID() == -1) {
                            SelectedSubClassSubject = SubClassSubject_List.get(Index);
                            StudentsDegreesList.clear();
                            adapter = new Result_Adapter(ResultsActivity.this, StudentsDegreesList);
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            ChangButtons();
                        } else {
                            SelectedSubClassSubject = SubClassSubject_List.get(Index);
                            // For a real entry the degrees are read for its subclass and subject
                            // and the selected exam; the returned list replaces
                            // StudentsDegreesList and a fresh adapter is bound to it.
                            StudentsDegreesList = getStudentDegree(SelectedSubClassSubject, SelectedExam.getExamID());
                            adapter = new Result_Adapter(ResultsActivity.this, StudentsDegreesList);
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            ChangButtons();
                        }


                    }
                    catch (Exception ex){
                        Log.i(TAG, "onItemSelected: "+ex.getMessage());
                        ErrorCode = "CE08";
                        DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : "+AppConst.stackTraceDetails(ex.getStackTrace()));
                        AppConst.getInstance(ResultsActivity.this).ShowErrorToast(ErrorCode);
                    }

                }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


            }
            else{
               try{
                   // No subjects for this exam: the degree area and all three buttons are hidden
                   // and the no-tables view carries the message.
                   MainContent.setVisibility(View.GONE);
                   SaveDegree.setVisibility(View.GONE);
                   SaveAndClose.setVisibility(View.GONE);
                   OpenSubject.setVisibility(View.GONE);
                   no_tables.setVisibility(View.VISIBLE);
                   NoDataText.setText(getString(R.string.no_subject_error));
               }
               catch (Exception e){
                   Log.i(TAG, "FillSubjectsSpinner: "+e.getMessage());
                   ErrorCode = "CE09";
                   DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
                   AppConst.getInstance(ResultsActivity.this).ShowErrorToast(ErrorCode);
               }
                // The placeholder-only adapter is still set so the spinner shows its hint entry.
                subClassSubject_SpinnerAdapter=new  SubClassSubject_SpinnerAdapter(ResultsActivity.this,SubClassSubject_List);
                SubClassSubject_Spinnser.setAdapter(subClassSubject_SpinnerAdapter);
                subClassSubject_SpinnerAdapter.notifyDataSetChanged();
                // Cleared so that ChangButtons takes its null branch and the save paths have no
                // subject from the previous exam to act on.
                SelectedSubClassSubject = null;
                StudentsDegreesList.clear();
                adapter = new Result_Adapter(ResultsActivity.this, StudentsDegreesList);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                ChangButtons();
            }
        }catch (Exception ex){
            Log.i(TAG, "FillSubjectsSpinner: "+ex.getMessage());
            ErrorCode = "CE010";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : "+AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(ResultsActivity.this).ShowErrorToast(ErrorCode);
        }

    }

    /**
     * Builds one Student per getStudentsDegrees row for the subject's subclass and subject and the
     * given exam. As a side effect it shows or hides the degree area depending on whether any rows
     * came back. A SubClassID of 0, which the placeholder carries in that position, skips the
     * query and returns an empty list without touching the views. Returns null only if something
     * outside the row loop throws.
     */
    private ArrayList<Student> getStudentDegree(SubClassSubject subClassSubject,int ExamID) {
     try {
        ArrayList<Student> studentList = new ArrayList<>();
        if (subClassSubject.getSubClassID() != 0) {
            Cursor c = dbManager.getStudentsDegrees(subClassSubject.getSubClassID(), subClassSubject.getSubjectID(), ExamID);
            if (c != null && c.getCount() > 0) {
                String StudentName = "", Degree = "";
                int StdID = 0, SubClassID = 0;
                try {
                    c.moveToFirst();
                    do {

                        StudentName = c.getString(c.getColumnIndex("StudentName"));
                        StdID = c.getInt(c.getColumnIndex("StdID"));
                        SubClassID = c.getInt(c.getColumnIndex("SubClassID"));
                        Degree = "";
                        // A null degree stays an empty string, which ValidateDegree treats as not
                        // entered and SaveDegrees skips.
                        if (!c.isNull((c.getColumnIndex("Degree")))) {
                            // String.valueOf(float) always adds a fractional part, so stored 15
                            // reads as "15.0" and the codes -1 and -2 read as "-1.0" and "-2.0",
                            // which is why those exact strings are compared below. Example: -1
                            // becomes the absence text, -2 the not-applicable text, and 12.5 stays
                            // "12.5".
                            Degree = String.valueOf(c.getFloat(c.getColumnIndex("Degree")));
                            if (Degree.equals("-1.0"))
                                Degree = getString(R.string.student_absence);
                            else if (Degree.equals("-2.0"))
                                Degree = getString(R.string.student_NA);

                        }


                        studentList.add(new Student(StudentName, StdID, SubClassID, Degree));

                    } while (c.moveToNext());

                }
                catch (Exception e){
                    Log.i(TAG, "getStudentDegree: "+e.getMessage());
                    // A row that fails to read ends the loop; students read before it are still
                    // returned and the views below are still updated.
                    ErrorCode = "CE011";
                    DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
                    AppConst.getInstance(ResultsActivity.this).ShowErrorToast(ErrorCode);
                }

                // With rows, the degree area and save button become visible; ChangButtons then
                // disables or hides them according to the subject's closed and result state.
                MainContent.setVisibility(View.VISIBLE);
                no_tables.setVisibility(View.GONE);
                SaveDegree.setVisibility(View.VISIBLE);
                ChangButtons();
            } else {
               // Without rows the degree area is hidden and the no-tables view shown; OpenSubject
               // is not touched here because ChangButtons hides it first.
               MainContent.setVisibility(View.GONE);
               SaveDegree.setVisibility(View.GONE);
               SaveAndClose.setVisibility(View.GONE);
               no_tables.setVisibility(View.VISIBLE);
                ChangButtons();
            }
        }
        return studentList;
    }
    catch (Exception e){
        Log.i(TAG, "getStudentDegree: "+e.getMessage());
        ErrorCode = "CE011";
        DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
        AppConst.getInstance(ResultsActivity.this).ShowErrorToast(ErrorCode);
    }
        return null;
    }

    @Override
    public void onClick(View view) {
        try {
            // The list is read back from the adapter first, so validation and saving see the
            // degrees as the teacher typed them rather than as they were loaded.
            StudentsDegreesList=adapter.getResultList();
            switch (view.getId()){
                case R.id.SaveDegrees_btn:
                  // Save passes 0 and Save & Close passes 1 as the closed flag; both go through
                  // validation before anything is written.
                  validateTask task=new validateTask(SelectedExam.getExamID(),StudentsDegreesList,0);
                  task.execute();
                  break;
                case R.id.SaveClose_btn:
                    task=new validateTask(SelectedExam.getExamID(),StudentsDegreesList,1);
                    task.execute();
                    break;
                case R.id.OpenSubject_btn:
                    // Reopening skips validation because it writes only the closed flag, not the
                    // degrees.
                    OpenSubject(SelectedExam.getExamID());
                    break;
            }

        }
        catch (Exception ex){
            Log.i(TAG, "onClick: "+ex.getMessage());
            ErrorCode = "CE012";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : "+AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(ResultsActivity.this).ShowErrorToast(ErrorCode);
        }
    }
    /**
     * Runs ValidateDegree off the main thread and then, on the main thread, either saves the list
     * with the stored closed flag or shows the validation dialog.
     */
    public class validateTask extends AsyncTask<Void,Void,Integer> {
        ArrayList<Student> StudentsDegreesList;
        int mExamID,mClosed;
        public validateTask(int ExamID,ArrayList<Student> RList,int Closed){
            StudentsDegreesList=RList;
            mExamID=ExamID;
            mClosed=Closed;
        }
        @Override
        protected Integer doInBackground(Void... voids) {

            try {
                // MaxDegree is read from the current selection when the task runs, not when it was
                // created.
                return ValidateDegree(StudentsDegreesList, SelectedSubClassSubject.getMaxDegree(), mClosed);
            }
            catch (Exception ex){
                Log.i(TAG, "doInBackground: "+ex.getMessage());
                ErrorCode = "CE013";
                DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : "+AppConst.stackTraceDetails(ex.getStackTrace()));
                AppConst.getInstance(ResultsActivity.this).ShowErrorToast(ErrorCode);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try {
                // Only a result of 1 passes; both 0 (a rule failure) and -1 (an unparsable degree)
                // show the dialog with the message ValidateDegree just set.
                if (result > 0) {
                    SaveDegrees(SelectedExam.getExamID(), StudentsDegreesList, mClosed);
                } else {
                    Show_Dialog();
                }
            }
            catch (Exception ex){
                Log.i(TAG, "onPostExecute: "+ex.getMessage());
                ErrorCode = "CE014";
                DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : "+AppConst.stackTraceDetails(ex.getStackTrace()));
                AppConst.getInstance(ResultsActivity.this).ShowErrorToast(ErrorCode);
            }
        }
    }
    /**
     * Recomputes notes and buttons from SelectedSubClassSubject. It first hides both notes and the
     * open button, then for a real subject shows Save & Close and enables saving. A closed subject
     * disables save, hides Save & Close, and shows the open button only when ResultID is 0 or
     * less. ResultID above 0 hides all three buttons and shows the result note. It never makes
     * SaveDegree visible; getStudentDegree does that. Example: Closed 1 and ResultID 0 gives a
     * disabled save and a visible open button, while Closed 1 and ResultID 4 hides all three.
     */
    private void ChangButtons() {
    try {
        NoteText.setVisibility(View.GONE);
        FromServerNoteText.setVisibility(View.GONE);
        OpenSubject.setVisibility(View.GONE);
        if (SelectedSubClassSubject != null) {
            if (SelectedSubClassSubject.getSubjectID() != -1) {
                SaveAndClose.setVisibility(View.VISIBLE);
                SaveDegree.setEnabled(true);
                // setBackground exists only from API 16, so older devices use the
                // setBackgroundDrawable call instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    SaveDegree.setBackgroundDrawable(getResources().getDrawable(R.drawable.addbah_click));
                else
                    SaveDegree.setBackground(getResources().getDrawable(R.drawable.addbah_click));
                // Runs after the enabled state above, so a closed subject ends up disabled with
                // the disabled background.
                if (SelectedSubClassSubject.getClosed() == 1) {
                    SaveDegree.setEnabled(false);

                    SaveAndClose.setVisibility(View.GONE);
                    if(SelectedSubClassSubject.getResultID()>0){
                        OpenSubject.setVisibility(View.GONE);
                    }
                    else{
                        OpenSubject.setVisibility(View.VISIBLE);
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        SaveDegree.setBackgroundDrawable(getResources().getDrawable(R.drawable.save_but_disabled));
                    else
                        SaveDegree.setBackground(getResources().getDrawable(R.drawable.save_but_disabled));

                }
                if (SubjectPublished == 1) {
                    NoteText.setVisibility(View.VISIBLE);
                    NoteText.setText(R.string.published_note);
                }
                // Independent of the closed state; FromServerNoteText is separate, so this note
                // can show alongside either note in NoteText.
                if (SelectedSubClassSubject.getFromServer() == 1) {
                    FromServerNoteText.setVisibility(View.VISIBLE);
                    FromServerNoteText.setText(R.string.from_server_note);
                }
                // Checked last so its text replaces the published note in the shared NoteText and
                // its hiding overrides the button states set above.
                if(SelectedSubClassSubject.getResultID()>0){
                    NoteText.setVisibility(View.VISIBLE);
                    NoteText.setText(R.string.result_note);
                    SaveDegree.setVisibility(View.GONE);
                    SaveAndClose.setVisibility(View.GONE);
                    OpenSubject.setVisibility(View.GONE);
                }
            } else {
                FromServerNoteText.setVisibility(View.GONE);
                NoteText.setVisibility(View.GONE);
            }
        } else {
            FromServerNoteText.setVisibility(View.GONE);
            NoteText.setVisibility(View.GONE);
        }
    }
    catch (Exception greatEx) {
        Log.i(TAG, "ChangButtons: "+greatEx.getMessage());
        ErrorCode = "CE015";
        DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,greatEx.getMessage()+" Line : "+AppConst.stackTraceDetails(greatEx.getStackTrace()));
        AppConst.getInstance(this).ShowErrorToast(ErrorCode);
    }
    }
    /**
     * Writes one subject's degrees in a background task: the subject-results row is updated if one
     * exists or inserted otherwise, every stored degree for the subclass, subject and exam is
     * deleted, and each non-empty degree is inserted again. On success the main thread records the
     * closed flag in memory and in the exam-subjects table, confirms with a toast and starts a
     * degree sync. In either case it then rebinds the list and recomputes the buttons.
     */
    private void SaveDegrees(final int ExamID, final ArrayList<Student> ResultList, final int Closed) {
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
             try{
                 Cursor c=dbManager.getSubjectsResults(SelectedSubClassSubject.getSubClassID(),SelectedSubClassSubject.getSubjectID(),ExamID);
                 if(c!=null && c.getCount()>0){
                     c.moveToFirst();
                     dbManager.Update_SubjectsResults(SelectedSubClassSubject.getSubClassID(),SelectedSubClassSubject.getSubjectID(),ExamID,Closed,1);
                 }
                 else
                     dbManager.SaveSubjectsResults(SelectedSubClassSubject.getSubClassID(),SelectedSubClassSubject.getSubjectID(),ExamID,Closed,0,0,0,1);
                // Because rows are deleted and then re-inserted, a degree the teacher cleared to
                // an empty string ends up with no row at all.
                dbManager.DeleteDegrees(SelectedSubClassSubject.getSubClassID(), SelectedSubClassSubject.getSubjectID(), ExamID);

                    // Example: degrees "15", "" and "A" store 15 and -1 for the first and third
                    // students and nothing for the second.
                    for (int i = 0; i < ResultList.size(); i++) {
                        String Degree = ResultList.get(i).getStdDegree();
                        if (!Degree.isEmpty()) {
                            // absence is stored as -1, not applicable as -2
                            if (Degree.equals("غ") || Degree.equals("A") || Degree.equals("a"))
                                Degree = "-1";
                            else if (Degree.equals("لا") || Degree.equals("NA") || Degree.equals("na"))
                                Degree = "-2";
                            // ValidateDegree has already rejected text that does not parse, so by
                            // this point each degree is a number or one of the mapped codes.
                            dbManager.SaveDegrees(SelectedSubClassSubject.getSubClassID(),SelectedSubClassSubject.getSubjectID(),SelectedSubClassSubject.getExamID(),ResultList.get(i).getStdID(),Float.parseFloat(Degree));
                        }
                    }

                    return true;
                }
                catch (Exception ex){
                    Log.i(TAG, "doInBackground: "+ex.getMessage());
                    ErrorCode = "CE016";
                    DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : "+AppConst.stackTraceDetails(ex.getStackTrace()));
                    AppConst.getInstance(ResultsActivity.this).ShowErrorToast(ErrorCode);
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                super.onPostExecute(saved);
               try {
                   if (saved) {
                       // The in-memory closed flag is set first so that ChangButtons, called
                       // further down, already sees the new state.
                       setSelectedSubClassSubject(Closed);
                       dbManager.UpdateExamSubjects(SelectedSubClassSubject.getSubClassID(), SelectedSubClassSubject.getSubjectID(), ExamID, Closed);
                       Toast.makeText(ResultsActivity.this, getString(R.string.degree_saved), Toast.LENGTH_SHORT).show();
                       SyncStudentsDegrees syncStudentsDegrees = new SyncStudentsDegrees(ResultsActivity.this);
                       // Sync runs after the local write has completed, for the same subclass,
                       // subject and exam.
                       syncStudentsDegrees.SyncDegrees(SelectedSubClassSubject.getSubClassID(), SelectedSubClassSubject.getSubjectID(), ExamID);
                   } else {
                       Toast.makeText(ResultsActivity.this, DegreeValidationMsg, Toast.LENGTH_SHORT).show();
                   }
               }
               catch (Exception e) {
                   Log.i(TAG, "onPostExecute: "+e.getMessage());
                   ErrorCode = "CE017";
                   DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
                   AppConst.getInstance(ResultsActivity.this).ShowErrorToast(ErrorCode);
               }
                try {
                    // A fresh adapter over the current list redraws the rows under the new closed
                    // state; an empty list keeps the adapter already bound.
                    StudentsDegreesList = adapter.getResultList();

                    if (StudentsDegreesList.size() != 0) {
                        adapter = new Result_Adapter(ResultsActivity.this, StudentsDegreesList);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                    ChangButtons();
                }
                catch (Exception ex){
                    Log.i(TAG, "onPostExecute: "+ex.getMessage());
                    ErrorCode = "CE018";
                    DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : "+AppConst.stackTraceDetails(ex.getStackTrace()));
                    AppConst.getInstance(ResultsActivity.this).ShowErrorToast(ErrorCode);
                }


            }

        };
        asyncTask.execute();
    }

    /**
     * Matches rows by subject and subclass ID, so the entry for the same subject in another
     * subclass keeps its own closed flag.
     */
    private void setSelectedSubClassSubject(int closed) {
    // The selection is itself one of the list entries, taken by index, so the loop sets it again
    // and also updates any other entry with the same subject and subclass.
    try {
        SelectedSubClassSubject.setClosed(closed);
        for (int i = 0; i < SubClassSubject_List.size(); i++) {
            if (SubClassSubject_List.get(i).getSubjectID() == SelectedSubClassSubject.getSubjectID()
                    && SubClassSubject_List.get(i).getSubClassID() == SelectedSubClassSubject.getSubClassID()) {
                SubClassSubject_List.get(i).setClosed(closed);
            }
        }
    }
    catch (Exception ex){
        Log.i(TAG, "setSelectedSubClassSubject: "+ex.getMessage());
        ErrorCode = "CE019";
        DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : "+AppConst.stackTraceDetails(ex.getStackTrace()));
        AppConst.getInstance(ResultsActivity.this).ShowErrorToast(ErrorCode);
    }
    }
    /**
     * Reopens the selected subject by writing closed 0 to its exam-subjects row in the background,
     * using the returned row count to decide success. The in-memory flag is cleared only when at
     * least one row changed, so the screen stays closed if nothing was updated; the list is then
     * rebound and the buttons recomputed either way.
     */
    private void OpenSubject(final int ExamID) {
            AsyncTask<Void,Void,Long> asyncTask=new AsyncTask<Void,Void,Long>() {
                @Override
                protected Long doInBackground(Void... voids) {
                    try{
                        return dbManager.UpdateExamSubjects(SelectedSubClassSubject.getSubClassID(), SelectedSubClassSubject.getSubjectID(), ExamID, 0);

                    }
                    catch (Exception ex){
                        Log.i(TAG, "doInBackground: "+ex.getMessage());
                        ErrorCode = "CE020";
                        DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : "+AppConst.stackTraceDetails(ex.getStackTrace()));
                        AppConst.getInstance(ResultsActivity.this).ShowErrorToast(ErrorCode);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Long updatedRows) {
                    super.onPostExecute(updatedRows);
                   try {
                       if (updatedRows > 0) {
                           setSelectedSubClassSubject(0);
                           Toast.makeText(ResultsActivity.this, getString(R.string.subject_opened), Toast.LENGTH_SHORT).show();
                       } else {
                           Toast.makeText(ResultsActivity.this, getString(R.string.subject_open_error), Toast.LENGTH_SHORT).show();
                       }
                       StudentsDegreesList = adapter.getResultList();
                       if (StudentsDegreesList.size() != 0) {
                           adapter = new Result_Adapter(ResultsActivity.this, StudentsDegreesList);
                           recyclerView.setAdapter(adapter);
                           adapter.notifyDataSetChanged();
                       }
                       ChangButtons();
                   }
                   catch (Exception ex){
                       Log.i(TAG, "onPostExecute:  "+ex.getMessage());
                       ErrorCode = "CE021";
                       DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : "+AppConst.stackTraceDetails(ex.getStackTrace()));
                       AppConst.getInstance(ResultsActivity.this).ShowErrorToast(ErrorCode);
                   }
                }
            };
        asyncTask.execute();
    }

    /**
     * Checks each typed degree in list order and stops at the first problem. An empty degree
     * passes when saving but fails with degree_close_error when closing, the absence and
     * not-applicable markers pass in exactly the listed spellings, and anything else must parse as
     * a float between 0 and MaxDegree inclusive. Returns 1 when all pass, 0 for a rule failure and
     * -1 when a degree cannot be parsed. With MaxDegree 20: "20" passes, "20.5" and "-3" return 0,
     * and "x" returns -1; typing "-1" is also rejected, so the markers are the only way to enter
     * absence.
     */
    public int ValidateDegree(ArrayList<Student> StudentsDegreesList,Float MaxDegree,int ClosedOrNot) {
        try {
        // Cleared first so that a message from an earlier run cannot be shown after this run.
        DegreeValidationMsg = "";
        for (int i = 0; i < StudentsDegreesList.size(); i++) {
            try {
                String Degree = StudentsDegreesList.get(i).getStdDegree();
                if (Degree.isEmpty()) {
                    if (ClosedOrNot == 1) {
                        DegreeValidationMsg = getString(R.string.degree_close_error);
                        return 0;
                    }
                } else {
                    if (!(Degree.equals("غ") || Degree.equals("A") || Degree.equals("a") || Degree.equals("لا") || Degree.equals("NA") || Degree.equals("na"))) {
                        // Each check parses the string once per comparison; a
                        // NumberFormatException from either parse reaches the inner catch below.
                        if (Float.parseFloat(Degree) < 0 || Float.parseFloat(Degree) > MaxDegree) {
                            DegreeValidationMsg = getString(R.string.result_dailog_mess);
                            return 0;
                        }
                    }
                }
            }
            catch (Exception ep){
                Log.i(TAG, "ValidateDegree: "+ep.getMessage());
                ErrorCode = "CE022";
                DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,ep.getMessage()+" Line : "+AppConst.stackTraceDetails(ep.getStackTrace()));
                AppConst.getInstance(ResultsActivity.this).ShowErrorToast(ErrorCode);
                DegreeValidationMsg = getString(R.string.result_dailog_mess);
                // A parse failure sets the general range message too, so the dialog always has
                // text to show.
                return -1;
            }
        }
        return 1;
    }
    catch (Exception ex){
        Log.i(TAG, "ValidateDegree: "+ex.getMessage());
        ErrorCode = "CE023";
        DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : "+AppConst.stackTraceDetails(ex.getStackTrace()));
        AppConst.getInstance(ResultsActivity.this).ShowErrorToast(ErrorCode);
    }
        return 0;
    }
    @Override
    public SubClassSubject getSelectedSubjectInfo() {
       try {
        return SelectedSubClassSubject;
    }
    catch (Exception ex){
        Log.i(TAG, "getSelectedSubjectInfo: "+ex.getMessage());
        ErrorCode = "CE024";
        DbManager.getInstance(getBaseContext()).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : "+AppConst.stackTraceDetails(ex.getStackTrace()));
        AppConst.getInstance(ResultsActivity.this).ShowErrorToast(ErrorCode);
    }
       return null;
    }

}
