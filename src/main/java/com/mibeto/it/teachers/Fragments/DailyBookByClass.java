/*
 * Lets a teacher list, add and edit class daily book notes. onCreateView builds the list and note
 * form, and onActivityCreated loads the account IDs from the local database. The host pushes
 * entries in through the two Update methods, or opens one for editing through setDailyObject.
 * onClick saves the form by sending either an add or an update POST through Volley, and on an
 * ALL_OK reply asks the host activity to reload the entries. The isEditing flag and the visibility
 * of the list, form, loading and empty panels are the state these methods share and switch
 * between. Most caught exceptions are logged locally under the code held in ErrorCode and shown as
 * an error toast.
 */
package com.mibeto.it.teachers.Fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.DataService;
import com.mibeto.it.teachers.DbManager;
import com.mibeto.it.teachers.DbookCommunicator;
import com.mibeto.it.teachers.MySingleton;
import com.mibeto.it.teachers.R;
import com.mibeto.it.teachers.TimeTable;
import com.mibeto.it.teachers.UpdateService;
import com.mibeto.it.teachers.adapters.ClassDaily_Adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DailyBookByClass#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DailyBookByClass extends Fragment implements UpdateService, View.OnClickListener {
    /**
     * Account identity read in onActivityCreated and sent with each request; these stay 0 if the
     * account cursor has no rows.
     */
    int SchoolID, ClassID, SubClassID, UserID,staff_id;
    RecyclerView recyclerView;
    ClassDaily_Adapter daily_adapter;
    DbManager dbManager;
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place, never replaced,
     * so the adapter always reads this same list object.
     */
    ArrayList<TimeTable> Daily_Class_List;
    /**
     * Entry being edited; setDailyObject sets it, and its id is sent by the update request.
     */
    TimeTable DailyObject;
    /**
     * Created in onCreateView on the main thread, so runnables posted from worker threads run on
     * the UI thread.
     */
    Handler handler;
    TextView ms, addNote, addNewNote;
    EditText TNote;
    View no_tables, loadingFram, MainContent, No_Internet;
    /**
     * Decides in onClick whether addNote creates a new entry or updates DailyObject.
     */
    boolean isEditing = false;
    /**
     * Database name taken from the account row and sent as the DbName form field.
     */
    String DbName;
    final static String TAG = "DailyBookByClass";
    /**
     * Static, so all instances share it; each catch block overwrites it with its own code before
     * logging and showing it.
     */
    static String ErrorCode="CE00";





    /**
     * Takes no arguments; all state comes later from the local account row and from the host
     * activity.
     */
    public static DailyBookByClass newInstance() {


        return new DailyBookByClass();

    }


    /**
     * Starts with the loading view shown and the form and empty panel hidden until an Update call
     * arrives, and routes both buttons to onClick. On an exception it logs code CE01 and returns
     * null, so the fragment has no view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {

        try {
            View v = inflater.inflate(R.layout.fragment_daily_book_by_class, group, false);
            addNote = v.findViewById(R.id.addNote);
            TNote = v.findViewById(R.id.TNote);
            no_tables = v.findViewById(R.id.no_tables);
            ms = v.findViewById(R.id.mesg);
            recyclerView = v.findViewById(R.id.time_recycler_view);
            addNewNote = v.findViewById(R.id.addNewNote);
            loadingFram = v.findViewById(R.id.Loading_progress);
            MainContent = v.findViewById(R.id.container_layout);
            MainContent.setVisibility(View.GONE);
            loadingFram.setVisibility(View.VISIBLE);
            no_tables.setVisibility(View.GONE);
            handler = new Handler();
            addNote.setOnClickListener(this);
            dbManager = DbManager.getInstance(getContext());
            Daily_Class_List = new ArrayList<>();
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            // The adapter is bound to Daily_Class_List itself, so a later clear or addAll followed
            // by notifyDataSetChanged redraws the rows.
            daily_adapter = new ClassDaily_Adapter(getContext(), Daily_Class_List);
            recyclerView.setAdapter(daily_adapter);
            addNewNote.setOnClickListener(this);
            return v;
        }catch (Exception ex){
            Log.i(TAG, "onCreateView: "+ex.getMessage());
            ErrorCode = "CE01";
            DbManager.getInstance(getContext()).insertCatchLog(TAG
                    , ErrorCode
                    , ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
        }

        return null;

    }

    /**
     * Reads only the first account row. dbManager must already be set by onCreateView; if it is
     * not, the call throws and CE02 is logged.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        try {
            Cursor cr = dbManager.getAccount();
            if (cr != null && cr.getCount() > 0) {
                cr.moveToFirst();
                UserID = cr.getInt(cr.getColumnIndex("UserID"));
                SchoolID = cr.getInt(cr.getColumnIndex("SchoolID"));
                SubClassID = cr.getInt(cr.getColumnIndex("SubClassID"));
                ClassID = cr.getInt(cr.getColumnIndex("ClassID"));
                staff_id = cr.getInt(cr.getColumnIndex("staff_id"));
                DbName = cr.getString(cr.getColumnIndex("DbName"));
            }
        }catch (Exception ex){
            Log.i(TAG, "onActivityCreated: "+ex);
            ErrorCode = "CE02";
            DbManager.getInstance(getContext()).insertCatchLog(TAG
                    , ErrorCode
                    , ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
        }


    }

    /**
     * Shows the no_tables panel with the given text and hides it about three seconds later. The
     * wait runs on a new thread so the UI thread is not blocked, and the hide is posted through
     * handler because views may only be changed on the UI thread.
     */
    private void ShowDilog(String message) {

        try {
            no_tables.setVisibility(View.VISIBLE);
            ms.setText(message);

            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(3000);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                no_tables.setVisibility(View.GONE);


                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }catch (Exception ex){
            Log.i(TAG, "ShowDilog: "+ex.getMessage());
            ErrorCode = "CE03";
            DbManager.getInstance(getContext()).insertCatchLog(TAG
                    , ErrorCode
                    , ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
        }
    }


    /**
     * Clears the rows and hides both the form and the loading view. true keeps the add-note button
     * visible, and false hides it so no new note can be started.
     */
    @Override
    public void Update(boolean ifLoadingOrConnection) {

        try {
            if (ifLoadingOrConnection) {

                MainContent.setVisibility(View.GONE);
                loadingFram.setVisibility(View.GONE);
                addNewNote.setVisibility(View.VISIBLE);
                Daily_Class_List.clear();
                daily_adapter.notifyDataSetChanged();


            } else {

                MainContent.setVisibility(View.GONE);
                addNewNote.setVisibility(View.GONE);
                Daily_Class_List.clear();
                daily_adapter.notifyDataSetChanged();
                loadingFram.setVisibility(View.GONE);

            }
        }catch (Exception ex){
            Log.i(TAG, "Update: "+ex.getMessage());
            ErrorCode = "CE04";
            DbManager.getInstance(getContext()).insertCatchLog(TAG
                    , ErrorCode
                    , ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Replaces the shown rows with the given entries. A null list is ignored and leaves the screen
     * as it was. An empty list clears the rows and shows the no_tables panel; a non-empty one
     * shows the list. For example, three entries give three rows with the form and loading view
     * hidden. The add-note button stays visible in both cases.
     */
    @Override
    public void Update(ArrayList<TimeTable> DailyClassTables) {

        try {
            if (Daily_Class_List != null && DailyClassTables != null) {
                Daily_Class_List.clear();
                if (DailyClassTables.size() > 0) {

                    Daily_Class_List.addAll(DailyClassTables);
                    MainContent.setVisibility(View.GONE);
                    no_tables.setVisibility(View.GONE);
                    loadingFram.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    addNewNote.setVisibility(View.VISIBLE);
                    daily_adapter.notifyDataSetChanged();

                } else {


                    MainContent.setVisibility(View.GONE);
                    loadingFram.setVisibility(View.GONE);
                    no_tables.setVisibility(View.VISIBLE);
                    addNewNote.setVisibility(View.VISIBLE);

                }
            }
        }catch (Exception ex){
            Log.i(TAG, "Update: "+ex.getMessage());
            ErrorCode = "CE05";
            DbManager.getInstance(getContext()).insertCatchLog(TAG
                    , ErrorCode
                    , ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
        }
    }

    /**
     * Switches to edit mode for the given entry: it hides the list, shows the form filled with the
     * entry's note, sends the entry's date to the host and relabels the save button. The host
     * context must implement DbookCommunicator; otherwise the cast throws and CE06 is logged.
     */
    @Override
    public void setDailyObject(TimeTable daily) {
        try {
            isEditing = true;
            this.DailyObject = daily;
            recyclerView.setVisibility(View.GONE);
            addNewNote.setVisibility(View.GONE);
            loadingFram.setVisibility(View.GONE);
            no_tables.setVisibility(View.GONE);
            MainContent.setVisibility(View.VISIBLE);
            TNote.setText(DailyObject.getNote());
            DbookCommunicator communicator = (DbookCommunicator) getContext();
            communicator.UpdateDate(DailyObject.getDdate());
            addNote.setText("تحديث");

        }catch (Exception ex){
            Log.i(TAG, "setDailyObject: "+ex.getMessage());
            ErrorCode = "CE06";
            DbManager.getInstance(getContext()).insertCatchLog(TAG
                    , ErrorCode
                    , ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
        }
    }

    /**
     * addNote saves the form, as an add or an update depending on isEditing. addNewNote opens an
     * empty add form. The host activity must implement DataService, which supplies the date that
     * is sent.
     */
    @Override
    public void onClick(View v) {

try {
    if (v == addNote) {

        if (!isEditing) {

            // A blank or whitespace-only note gets an error on the field, and nothing is sent.
            if (TNote.getText().toString().trim().equals("") || TNote.getText().toString().trim().isEmpty()) {
                TNote.setError("ادخل نص المتابعة");
            } else {


                // Hides the soft keyboard before the request starts.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(TNote.getWindowToken(), 0);
                DataService dataService = (DataService) getActivity();


                // The add request starts on a new thread, which is why addClassDailyBook posts its
                // view changes through handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            addClassDailyBook(DbName, TNote.getText().toString(), dataService.getDate());
                        }catch (Exception ex){
                            Log.i(TAG, "run: "+ex.getMessage());
                            ErrorCode = "CE07";
                            DbManager.getInstance(getContext()).insertCatchLog(TAG
                                    , ErrorCode
                                    , ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
                            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
                        }

                    }
                }).start();

            }


        } else {
            // In edit mode the update runs straight on the UI thread and sends the id of the
            // DailyObject set by setDailyObject.
            DataService dataService = (DataService) getActivity();
            UpdateClassDailyBook(DbName, TNote.getText().toString(), dataService.getDate(), DailyObject.getId());
        }

    } else if (v == addNewNote) {

        // Back to add mode, so the next save creates a new entry instead of updating DailyObject.
        isEditing = false;
        addNote.setText("حفظ");
        recyclerView.setVisibility(View.GONE);
        addNewNote.setVisibility(View.GONE);
        MainContent.setVisibility(View.VISIBLE);
        no_tables.setVisibility(View.GONE);


    }
}catch (Exception ex){
    Log.i(TAG, "onClick: "+ex.getMessage());
    ErrorCode = "CE08";
    DbManager.getInstance(getContext()).insertCatchLog(TAG
            , ErrorCode
            , ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
    AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
}
    }

    /**
     * Returns true only when an active network exists and reports itself connected. Any exception
     * logs CE09 and returns false.
     */
    public boolean checkNetworkConnection() {
        boolean isConnected = false;
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            isConnected = (networkInfo != null && networkInfo.isConnected());
        } catch (Exception ex) {
            Log.i(TAG, "checkNetworkConnection: " + ex.getMessage());

            ErrorCode = "CE09";
            DbManager.getInstance(getContext()).insertCatchLog(TAG
                    , ErrorCode
                    , ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
        }

        return isConnected;
    }

    // Called from a worker thread; view changes go through the handler.
    private void addClassDailyBook(final String DbName, final String Detail, final String Date) {
        // Sends the add request only when connected. Without a connection, handler hides the
        // loading view and shows a no-internet toast.
        try {
            if (checkNetworkConnection()) {

                // Shown through handler because this method runs off the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadingFram.setVisibility(View.VISIBLE);
                        }catch (Exception ex){
                            Log.i(TAG, "run: "+ex.getMessage());
                            ErrorCode = "CE010";
                            DbManager.getInstance(getContext()).insertCatchLog(TAG
                                    , ErrorCode
                                    , ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
                            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
                        }

                    }
                });

                // Form-encoded POST. Volley calls both listeners on the main thread, so they
                // change views directly.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10:2979/mySchool_Teachers/AddDailyBook.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("response", response);
                        try {
                            // Only ALL_OK and NOT_OK are handled; any other reply body leaves the
                            // loading view visible. On ALL_OK the form is hidden and cleared, and
                            // the host is asked to reload through getClassDaily.
                            if (response.trim().equals("ALL_OK")) {

                                MainContent.setVisibility(View.GONE);
                                TNote.setText("");
                                DbookCommunicator communicator = (DbookCommunicator) getContext();
                                communicator.getClassDaily();

                            } else if (response.trim().equals("NOT_OK")) {
                                loadingFram.setVisibility(View.GONE);
                                ShowDilog("عفوا حصل خطأ غير متوقع حاول مجدداً");
                            }
                        }catch (Exception ex){
                            Log.i(TAG, "onResponse: "+ex.getMessage());
                            ErrorCode = "CE011";
                            DbManager.getInstance(getContext()).insertCatchLog(TAG
                                    , ErrorCode
                                    , ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
                            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        try {
                            // Network and server errors, including a timeout once retries run out,
                            // hide the loading view and show the error message for about three
                            // seconds.
                            loadingFram.setVisibility(View.GONE);
                            ShowDilog("عفوا حصل خطأ غير متوقع حاول مجدداً");
                        }catch (Exception ex){
                            Log.i(TAG, "onErrorResponse: "+ex.getMessage());
                            ErrorCode = "CE012";
                            DbManager.getInstance(getContext()).insertCatchLog(TAG
                                    , ErrorCode
                                    , ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
                            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
                        }
                    }
                }) {
                    // Volley calls this when it builds the request body, so the ID fields are read
                    // at send time. DailyBookType 2 and SubjectID -1 are fixed values. Int IDs go
                    // as decimal strings; for example, ClassID 7 is sent as "7".
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        Map<String, String> map = new HashMap<>();
                        map.put("DbName", DbName);
                        map.put("DailyBookType", String.valueOf(2));
                        map.put("SchoolID", String.valueOf(SchoolID));
                        map.put("ClassID", String.valueOf(ClassID));
                        map.put("SubClassID", String.valueOf(SubClassID));
                        map.put("SubjectID", String.valueOf(-1));
                        map.put("TeacherID",String.valueOf(staff_id));
                        map.put("DailyBookDate", Date);
                        map.put("DailyBookDetails", Detail);
                        map.put("CUserID", String.valueOf(UserID));
                        map.put("AppType", "1");
                        return map;
                    }

                };
                // Each attempt times out after 100000 ms (100 s), with Volley's default retry
                // count and backoff multiplier.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                // Adds the request to the shared queue from MySingleton. The call returns at once,
                // and the reply arrives through the listeners above.
                MySingleton.getmInstance(getContext()).addToRequestQueue(stringRequest);


            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingFram.setVisibility(View.GONE);
                        Toast.makeText(getContext(), "لايوجد اتصال بالانترنت", Toast.LENGTH_SHORT).show();
                    }
                });


            }
        }catch (Exception ex){
            Log.i(TAG, "addClassDailyBook: "+ex.getMessage());
            ErrorCode = "CE013";
            DbManager.getInstance(getContext()).insertCatchLog(TAG
                    , ErrorCode
                    , ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
        }

    }

    /**
     * Follows the same flow as addClassDailyBook, but sends the entry id and no school, class or
     * subject fields. onClick calls it on the UI thread, so the handler posts just queue onto that
     * same thread.
     */
    private void UpdateClassDailyBook(final String DbName, final String Detail, final String Date, final int DailyBookID) {

        try {
            if (checkNetworkConnection()) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadingFram.setVisibility(View.VISIBLE);
                        }catch (Exception ex){
                            Log.i(TAG, "run: "+ex.getMessage());
                            ErrorCode = "CE014";
                            DbManager.getInstance(getContext()).insertCatchLog(TAG
                                    , ErrorCode
                                    , ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
                            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
                        }
                    }
                });

                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10:2979/mySchool_Teachers/UpdateClassDailyBook.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // Replies are handled as in the add request: ALL_OK hides and clears
                            // the form and asks the host to reload, and NOT_OK shows the error
                            // message.
                            if (response.trim().equals("ALL_OK")) {

                                MainContent.setVisibility(View.GONE);
                                TNote.setText("");
                                DbookCommunicator communicator = (DbookCommunicator) getContext();
                                communicator.getClassDaily();

                            } else if (response.trim().equals("NOT_OK")) {
                                loadingFram.setVisibility(View.GONE);
                                ShowDilog("عفوا حصل خطأ غير متوقع حاول مجدداً");
                            }
                        }catch (Exception ex){
                            Log.i(TAG, "onResponse: "+ex.getMessage());
                            ErrorCode = "CE015";
                            DbManager.getInstance(getContext()).insertCatchLog(TAG
                                    , ErrorCode
                                    , ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
                            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
                        }
                        // Logged after the reply is handled, so a failure above still leaves a log
                        // entry.
                        Log.e("response", response);

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        try {
                            loadingFram.setVisibility(View.GONE);
                            ShowDilog("عفوا حصل خطأ غير متوقع حاول مجدداً");
                        }catch (Exception ex){
                            Log.i(TAG, "onErrorResponse: "+ex.getMessage());
                            ErrorCode = "CE018";
                            DbManager.getInstance(getContext()).insertCatchLog(TAG
                                    , ErrorCode
                                    , ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
                            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        // DailyBookID is the id of the DailyObject that onClick passes in; the
                        // other values match the add request.
                        Map<String, String> map = new HashMap<>();
                        map.put("DbName", DbName);
                        map.put("DailyBookID", String.valueOf(DailyBookID));
                        map.put("TeacherID",String.valueOf(staff_id));
                        map.put("DailyBookDate", Date);
                        map.put("DailyBookDetails", Detail);
                        map.put("CUserID", String.valueOf(UserID));
                        map.put("AppType", "1");
                        return map;
                    }

                };
                // Uses the same 100 s per-attempt timeout and default retry settings as the add
                // request.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                MySingleton.getmInstance(getContext()).addToRequestQueue(stringRequest);


            } else {
                // Hidden directly, which works because this method runs on the UI thread; only the
                // toast goes through handler.
                loadingFram.setVisibility(View.GONE);

                handler.post(new Runnable() {
                    @Override
                    public void run() {


                        try {
                            Toast.makeText(getContext(), "لايوجد اتصال بالانترنت", Toast.LENGTH_SHORT).show();
                        }catch (Exception ex){
                            Log.i(TAG, "run: "+ex.getMessage());
                            ErrorCode = "CE016";
                            DbManager.getInstance(getContext()).insertCatchLog(TAG
                                    , ErrorCode
                                    , ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
                            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
                        }
                    }
                });


            }
        }catch (Exception ex){
            Log.i(TAG, "UpdateClassDailyBook: "+ex.getMessage());
            ErrorCode = "CE017";
            DbManager.getInstance(getContext()).insertCatchLog(TAG
                    , ErrorCode
                    , ex.getMessage() + " Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
        }
    }

}
