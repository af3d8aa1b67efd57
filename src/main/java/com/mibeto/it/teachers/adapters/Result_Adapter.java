/*
 * Shows one editable degree field per Student for the subject that the hosting context reports as
 * selected, and checks each entry before keeping it. The context must implement SubjectService,
 * whose selected subject supplies the maximum degree and the closed flag. Each keystroke copies
 * the trimmed text into the Student at the holder's adapter position. Pressing Done or leaving the
 * field re-checks the text: a number from 0 up to the maximum, or an exact match of the absence or
 * not-applicable code, is kept, and any other non-empty text is cleared and opens a single warning
 * dialog. getResultList hands the edited list back, and failures are recorded with a code in
 * DbManager's catch log.
 */
package com.mibeto.it.teachers.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.DbManager;
import com.mibeto.it.teachers.R;
import com.mibeto.it.teachers.Student;
import com.mibeto.it.teachers.SubjectService;

import java.util.ArrayList;

@SuppressWarnings("UnusedAssignment")
public class Result_Adapter extends RecyclerView.Adapter<Result_Adapter.MyviewHolder>{
    static final String TAG ="Result_Adapter" ;
    /**
     * Holds the caller's list by reference. Every edit is written into these Student objects, and
     * getResultList returns this same list.
     */
    private ArrayList<Student> ResultList;
    Context context;
    LayoutInflater mlayoutInflater;
    /**
     * Keeps only the most recently created holder.
     */
    MyviewHolder myviewHolder ;
    private RadioGroup LastChackedRadioGroup = null;
    /**
     * The context cast to SubjectService. getSelectedSubjectInfo() is called in each holder
     * constructor and each validation, supplying the closed flag and the maximum degree.
     */
    SubjectService subjectService;
    /**
     * alertDialog and shown together keep at most one warning dialog open. shown becomes true when
     * a dialog is created and goes back to false only when its yes button is pressed.
     */
    AlertDialog alertDialog;
    boolean shown = false ;
    static String ErrorCode = "CE00";
    boolean error = false;
    public Result_Adapter(Context context, ArrayList<Student> results){
        this.context =context;
        // Taken once from the constructor's context and reused for every row.
        mlayoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ResultList =results;
        // This cast isn't inside a try, so a context that doesn't implement SubjectService makes
        // the constructor throw ClassCastException.
        subjectService = (SubjectService)this.context ;
    }


    @NonNull
    @Override
    public MyviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
        View view = mlayoutInflater.inflate(R.layout.std_degree_row,parent,false);
         myviewHolder = new MyviewHolder(view);
             return myviewHolder;
        }catch (Exception e){
            Log.i(TAG, "onCreateViewHolder: "+e.getMessage());
            ErrorCode = "CE01";

            DbManager
                    .getInstance(context)
                    .insertCatchLog(TAG, ErrorCode,e.getMessage()+
                            " Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyviewHolder holder, final int position) {
        try {

            // A recycled holder drops the watcher of its previous bind before it gets a new one.
            holder.student_degree.removeTextChangedListener(holder.degreeWatcher);
            // Built fresh on every bind so it closes over the current holder. Storing it in the
            // holder is what lets the next bind remove it.
            holder.degreeWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        Log.i("Editer", " onEditorAction : Degree : "+holder.student_degree.getText().toString());

                        // Uses getAdapterPosition() rather than the bound position, so the text
                        // goes to the Student the row shows now. Every change is copied in trimmed
                        // form, valid or not, and Done or focus loss checks it afterwards.
                        ResultList.get(holder.getAdapterPosition()).setStdDegree(holder.student_degree.getText().toString().trim());
                    }catch (Exception e){
                        Log.i(TAG, "onTextChanged: "+e.getMessage());
                        ErrorCode = "CE02";

                        DbManager
                                .getInstance(context)
                                .insertCatchLog(TAG, ErrorCode,e.getMessage()+
                                        " Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            // Attached before setData, so the setText inside setData also fires this watcher and
            // writes the shown text back into the Student.
            holder.student_degree.addTextChangedListener(holder.degreeWatcher);
            holder.student_degree.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // Only the Done action runs the check; any other action goes straight to the
                    // return.
                    if (actionId == EditorInfo.IME_ACTION_DONE){

                        try{

                            // Empty text fails both isNumeric and CheckStringCode and has length
                            // 0, so it is left alone with no dialog.
                            if (isNumeric(holder.student_degree.getText().toString().trim())){
                                // Example with a maximum of 50: "60" and "-3" are cleared and the
                                // dialog opens, while "45" is stored. "50" itself is accepted,
                                // because the test is strictly greater than the maximum.
                                if (Float.parseFloat(holder.student_degree.getText().toString().trim())>subjectService.getSelectedSubjectInfo().getMaxDegree().floatValue() || Double.parseDouble(holder.student_degree.getText().toString().trim())<0){
                                    //back Degree un acceptable
                                    if (holder.student_degree.getText().toString().trim().length()>0){
                                        ResultList.get(holder.getAdapterPosition()).setStdDegree("");
                                        // Clearing the field fires the watcher, which also writes
                                        // the empty string into the Student.
                                        holder.student_degree.setText("");
                                        Show_Dialog();
                                    }

                                }
                                else {
                                    
                                    ResultList.get(holder.getAdapterPosition()).setStdDegree(holder.student_degree.getText().toString().trim());
                                }

                            }else {

                                //String  degree f code Exit and accept or Not

                                if (  CheckStringCode(holder.student_degree.getText().toString().trim())){
                                    ResultList.get(holder.getAdapterPosition()).setStdDegree(holder.student_degree.getText().toString().trim());
                                }
                                else {
                                    if (holder.student_degree.getText().toString().trim().length()>0){
                                        ResultList.get(holder.getAdapterPosition()).setStdDegree("");
                                        holder.student_degree.setText("");
                                        Show_Dialog();
                                    }
                                }
                            }
                        }catch(Exception e){
                            Log.i(TAG, "onEditorAction: "+e.getMessage());
                            ErrorCode = "CE03";

                            DbManager
                                    .getInstance(context)
                                    .insertCatchLog(TAG, ErrorCode,e.getMessage()+
                                            " Line : "+AppConst.stackTraceDetails(e.getStackTrace()));

                            Log.i("Editer", " onEditorAction : Degree : "+holder.student_degree.getText().toString());
                        }

                    }

                    // Returning false leaves the action unconsumed, so the default Done handling
                    // still runs.
                    return false;
                }
            });


            holder.student_degree.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    try {
                        Log.i("Editer", " onEditorAction : Degree : "+holder.student_degree.getText().toString());

                        // Same rules as on Done, run when the field loses focus (hasFocus is false), so
                        // leaving a field without pressing Done still validates it.
                        if (!hasFocus){
                            // With an empty list there is no Student to update, so nothing is
                            // checked.
                            if(ResultList.size()>0) {
                                if (isNumeric(holder.student_degree.getText().toString().trim())) {
                                    if (Float.parseFloat(holder.student_degree.getText().toString().trim()) > subjectService.getSelectedSubjectInfo().getMaxDegree().floatValue() || Double.parseDouble(holder.student_degree.getText().toString().trim()) < 0) {
                                        //back Degree un acceptable
                                        if (holder.student_degree.getText().toString().trim().length()>0){
                                            ResultList.get(holder.getAdapterPosition()).setStdDegree("");
                                            holder.student_degree.setText("");
                                            Show_Dialog();
                                        }
                                    } else {
                                        ResultList.get(holder.getAdapterPosition()).setStdDegree(holder.student_degree.getText().toString().trim());
                                    }

                                } else {
                                    //String  degree f code Exit and accept or Not

                                    if (CheckStringCode(holder.student_degree.getText().toString().trim())) {
                                        ResultList.get(holder.getAdapterPosition()).setStdDegree(holder.student_degree.getText().toString().trim());
                                    } else {
                                        if (holder.student_degree.getText().toString().trim().length()>0){
                                            ResultList.get(holder.getAdapterPosition()).setStdDegree("");
                                            holder.student_degree.setText("");
                                            Show_Dialog();
                                        }
                                    }
                                }
                            }
                        }
                    }catch (Exception e){
                        Log.i(TAG, "onFocusChange: "+e.getMessage());
                        ErrorCode = "CE04";

                        DbManager
                                .getInstance(context)
                                .insertCatchLog(TAG, ErrorCode,e.getMessage()+
                                        " Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
                    }
                    }
            });

            // Row content is set last, after every listener for this bind is in place.
            holder.setData(ResultList.get(position),position);
        }catch (Exception e){
            Log.i(TAG, "onBindViewHolder: "+e.getMessage());
            ErrorCode = "CE05";

            DbManager
                    .getInstance(context)
                    .insertCatchLog(TAG, ErrorCode,e.getMessage()+
                            " Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
        }
    }

    @Override
    public int getItemCount() {
        try {
            // A null list throws here, and the catch falls through to return 0.
            return ResultList.size();
        }catch (Exception e){
            Log.i(TAG, "getItemCount: "+e.getMessage());
            ErrorCode = "CE06";

            DbManager
                    .getInstance(context)
                    .insertCatchLog(TAG, ErrorCode,e.getMessage()+
                            " Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
        }
        return 0;
    }



    /**
     * Inner (non-static) class, because its constructor reads the adapter's subjectService.
     */
    public  class MyviewHolder extends RecyclerView.ViewHolder {
        private TextView cnt,student_name,student_degree;
        /**
         * Watcher from the current bind, kept so onBindViewHolder can remove it before adding the
         * replacement.
         */
        private TextWatcher degreeWatcher;
        public MyviewHolder(@NonNull View itemView) {
            super(itemView);
            try {
                cnt = (TextView)itemView.findViewById(R.id.cnt_value);
                student_name = (TextView)itemView.findViewById(R.id.student_name_value);
                student_degree = (TextView)itemView.findViewById(R.id.student_degree_value);

                // closed subjects can no longer be edited
                if (subjectService.getSelectedSubjectInfo().getClosed()==1){
                    // The closed flag is read once, when the holder is created, not on each bind.
                    student_degree.setEnabled(false);
                    // setBackground exists from API 16 (JELLY_BEAN); older versions fall back to
                    // setBackgroundDrawable.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                        student_degree.setBackgroundDrawable(itemView.getResources().getDrawable(R.drawable.ed_style_disabled));
                    }
                    else {
                        student_degree.setBackground(itemView.getResources().getDrawable(R.drawable.ed_style_disabled));
                    }

                }
            }catch (Exception e){
                Log.i(TAG, "MyviewHolder: "+e.getMessage());
                ErrorCode = "CE012";

                DbManager
                        .getInstance(context)
                        .insertCatchLog(TAG, ErrorCode,e.getMessage()+
                                " Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
            }
        }
        private void setData(Student student, int pos){
            try {
                // Numbering is 1-based: position 0 shows "1 -".
                cnt.setText((pos+1)+" -");
                student_name.setText(student.getStudentName());
                // String.valueOf turns whatever getStdDegree returns into text, and this setText
                // also passes through the degree watcher.
                student_degree.setText(String.valueOf(student.getStdDegree()));
            }catch (Exception e){
                Log.i(TAG, "setData: "+e.getMessage());
                ErrorCode = "CE013";

                DbManager
                        .getInstance(context)
                        .insertCatchLog(TAG, ErrorCode,e.getMessage()+
                                " Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
            }

        }

    }

    public   ArrayList<Student> getResultList(){
        try {
            // Returns the same list the rows edit, so the caller sees every stored degree and
            // every cleared entry.
            return ResultList;
        }catch (Exception e){
            Log.i(TAG, "getResultList: "+e.getMessage());
            ErrorCode = "CE07";

            DbManager
                    .getInstance(context)
                    .insertCatchLog(TAG, ErrorCode,e.getMessage()+
                            " Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
        }
        return null;
    }

    /**
     * Accepts whatever Double.parseDouble accepts. A NumberFormatException, including one for an
     * empty string, is logged as CE08 before false is returned, so every non-numeric entry, code
     * strings included, adds a log row. A null argument throws NullPointerException, which this
     * method doesn't catch; the caller's catch handles it.
     */
    public boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
        } catch(NumberFormatException nfe) {
            ErrorCode = "CE08";

            DbManager
                    .getInstance(context)
                    .insertCatchLog(TAG, ErrorCode,nfe.getMessage()+
                            " Line : "+AppConst.stackTraceDetails(nfe.getStackTrace()));
            return false;
        }
        return true;
    }
    /**
     * Exact, case-sensitive comparison with the absence_code and non_applicable_code string
     * resources. A null argument throws, is logged as CE09 and gives false.
     */
    public boolean CheckStringCode(String Str){
        try {

            return Str.equals(context.getResources().getString(R.string.absence_code)) || Str.equals(context.getResources().getString(R.string.non_applicable_code));
        }catch (Exception e){
            Log.i(TAG, "CheckStringCode: "+e.getMessage());
            ErrorCode = "CE09";

            DbManager
                    .getInstance(context)
                    .insertCatchLog(TAG, ErrorCode,e.getMessage()+
                            " Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
        }
        return false;
    }
    /**
     * Inflates the dialog view on every call but builds and shows a dialog only while shown is
     * false. Because setCancelable(false) blocks back and outside taps, only the yes button closes
     * the dialog and resets shown.
     */
    private void Show_Dialog(){
        try {

            final View v = LayoutInflater.from(context).inflate(R.layout.show_result_dailog,null);
            TextView yes_btn = v.findViewById(R.id.yes_btn);


            yes_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        alertDialog.dismiss();
                        shown =false;
                    }catch (Exception e){
                        Log.i(TAG, "onClick: "+e.getMessage());
                        ErrorCode = "CE010";

                        DbManager
                                .getInstance(context)
                                .insertCatchLog(TAG, ErrorCode,e.getMessage()+
                                        " Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
                    }

                }
            });

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setView(v);
            dialogBuilder.setCancelable(false);
            if (!shown ){
                alertDialog = dialogBuilder.create();
                alertDialog.show();
                shown =true;

                // The window is sized after show(), filling the screen width with its height
                // fitted to the content.
                alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            }


        }catch (Exception e){
            Log.i(TAG, "Show_Dialog: "+e.getMessage());
            ErrorCode = "CE011";

            DbManager
                    .getInstance(context)
                    .insertCatchLog(TAG, ErrorCode,e.getMessage()+
                            " Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
        }

    }
}
