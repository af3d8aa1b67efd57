/*
 * Shows the daily-book entries of the teacher signed in on this device for the weekday of the date
 * the host activity reports through DataService. onCreateView builds the view and the day label,
 * and onActivityCreated reads the account row from DbManager, attaches an adapter over the shared
 * TimeTablelist and starts loader 12. onCreateLoader queries DbProvider for that weekday, and
 * onLoadFinished copies each cursor row into a TimeTable in the shared list, then shows either the
 * table or an empty message. Update and updateDailly refresh the screen by destroying and
 * restarting that same loader. Every caught failure is written to Logcat, stored with a code
 * through insertCatchLog and shown as a toast.
 */
package com.mibeto.it.teachers.Fragments;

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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Udate_Dailly;
import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.DataService;
import com.mibeto.it.teachers.DbManager;
import com.mibeto.it.teachers.R;
import com.mibeto.it.teachers.Teacher;
import com.mibeto.it.teachers.TimeTable;
import com.mibeto.it.teachers.UpdateService;
import com.mibeto.it.teachers.adapters.DaillyBook_Table_Adapter;
import com.mibeto.it.teachers.db.DbProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment that also serves as the loader callback for its own query, and as the refresh target
 * the host reaches through UpdateService and Udate_Dailly.
 */
public class DailyBookByLect extends Fragment implements UpdateService, View.OnClickListener, Udate_Dailly, LoaderManager.LoaderCallbacks<Cursor> {
    static final String TAG = "DailyBookByLect";
    /**
     * Static, so it holds the code of the most recent caught failure across all instances; each
     * catch block overwrites it just before logging and showing it.
     */
    static String ErrorCode="CE00";
    /**
     * Read from the account row in onActivityCreated; the loop in onLoadFinished uses a local
     * variable of the same name, not this field.
     */
    int SchoolID;
    /**
     * Passed to the adapter when it is built, so it must be set before the adapter is created; it
     * stays 0 when no account row exists.
     */
    int UserID;
    TextView dayofweek;
    TextView ms;
    /**
     * The host activity cast to DataService; its getDate() supplies the selected date as a
     * yyyy-MM-dd string.
     */
    DataService dataService;
    /**
     * Seven day labels, indexed in the same Saturday-first order that getWeekDay returns.
     */
    ArrayList<String> days;
    RecyclerView recyclerView;
    /**
     * Built once in onActivityCreated over TimeTablelist; later refreshes only mutate that list
     * and call notifyDataSetChanged.
     */
    DaillyBook_Table_Adapter table_adapter;
    /**
     * Created in onCreateView, so it posts to the main thread's looper; all visibility changes and
     * adapter notifications go through it.
     */
    Handler handler;
    DbManager dbManager;
    /**
     * The same list instance is handed to the adapter, so it must only be cleared and refilled,
     * never replaced.
     */
    private ArrayList<TimeTable> TimeTablelist;
    /**
     * MainContent holds the table and no_tables holds the empty-state message; at most one of them
     * is made visible after a load.
     */
    View no_tables, MainContent;
    View theader;
    String DbName;
    /**
     * Set to true and back to false around each loader destroy; no other code in this fragment
     * reads it.
     */
    boolean FIRST_TIME_RV_LOAD;
    Teacher teacher;

    public DailyBookByLect() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments, so all state comes from the host activity and the local database once
     * the view exists.
     */
    public static DailyBookByLect newInstance() {
        DailyBookByLect fragment = new DailyBookByLect();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // On any failure during inflation the catch logs CE01 and the method returns null, leaving
        // the fragment without a view.
        try {
            View v = inflater.inflate(R.layout.fragment_daily_book_by_lect, container, false);
            dayofweek = v.findViewById(R.id.dayofweek);
            recyclerView = v.findViewById(R.id.time_recycler_view);
            days = new ArrayList<>();
            TimeTablelist = new ArrayList<>();
            handler = new Handler();
            // DbManager is a shared singleton; the same instance serves the account lookup and the
            // error log.
            dbManager = DbManager.getInstance(getContext());
            // The cast throws ClassCastException if the host activity does not implement
            // DataService, which is caught as CE01.
            dataService = (DataService) getActivity();
            //set RecyclerView Propertys
            recyclerView.setHasFixedSize(true);
            // Nested scrolling is turned off so that an enclosing scroll container moves the list
            // as one piece.
            recyclerView.setNestedScrollingEnabled(false);
            LinearLayoutManager verticalLayoutmanager
                    = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(verticalLayoutmanager);
            MainContent = v.findViewById(R.id.container_layout);
            no_tables = v.findViewById(R.id.no_tables);
            theader = v.findViewById(R.id.theader);
            // Both containers start hidden; the first load result decides which one appears, so no
            // stale empty message flashes before data arrives.
            MainContent.setVisibility(View.GONE);
            no_tables.setVisibility(View.GONE);

            ms = v.findViewById(R.id.mesg);
            FIRST_TIME_RV_LOAD = false;
            // Order matters: index 0 must be Saturday and index 6 Friday to match getWeekDay.
            days.add("السبت");
            days.add("الأحد");
            days.add("الإثنين");
            days.add("الثلاثاء");
            days.add("الاربعاء");
            days.add("الخميس");
            days.add("الجمعة");
            // The label reflects the activity's date at creation time; Update recomputes it when
            // the date changes.
            setDayOfWeeK(getWeekDay());
            return v;
        } catch (Exception e) {
            Log.i(TAG, "onCreateView: " + e.getMessage());
            ErrorCode="CE01";
            DbManager.getInstance(getContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
        }
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Only the first account row is used; if there is none, UserID, SchoolID and DbName
            // keep their defaults and teacher stays null.
            Cursor dataOfUser = dbManager.getAccount();
            if (dataOfUser != null && dataOfUser.getCount() > 0) {
                try {
                    // The inner try catches a failed column read as CE02 separately, so the
                    // adapter and loader below are still set up.
                    dataOfUser.moveToFirst();
                    int id = dataOfUser.getInt(dataOfUser.getColumnIndex("staff_id"));
                    String acount_name = dataOfUser.getString(dataOfUser.getColumnIndex("acount_name"));
                    String login_name = dataOfUser.getString(dataOfUser.getColumnIndex("login_name"));
                    String phone = dataOfUser.getString(dataOfUser.getColumnIndex("phone"));
                    String password = dataOfUser.getString(dataOfUser.getColumnIndex("password"));
                    DbName = dataOfUser.getString(dataOfUser.getColumnIndex("DbName"));
                    // UserID is read here before the adapter is built below, which needs it.
                    UserID = dataOfUser.getInt(dataOfUser.getColumnIndex("UserID"));
                    SchoolID = dataOfUser.getInt(dataOfUser.getColumnIndex("SchoolID"));
                    teacher = new Teacher(id, acount_name, login_name, phone, password, DbName);
                    Log.i("DDDDSchoolID",""+SchoolID);
                } catch (Exception e) {
                    Log.i(TAG, "onActivityCreated:  " + e.getMessage());
                    ErrorCode="CE02";
                    DbManager.getInstance(getContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
                    AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
                }
            }

            // The account cursor is closed on both paths; its values have already been copied into
            // fields.
            if (dataOfUser != null)
                dataOfUser.close();

            // The adapter must exist before the loader starts, because onLoadFinished calls
            // notifyDataSetChanged on it.
            table_adapter = new DaillyBook_Table_Adapter(getContext(), TimeTablelist, UserID);
            recyclerView.setAdapter(table_adapter);
            FIRST_TIME_RV_LOAD = false;
            // Uses the activity's LoaderManager with id 12, the id that onCreateLoader recognises;
            // restartLoader discards any earlier loader with that id so the query runs fresh.
            getActivity().getSupportLoaderManager().restartLoader(12, null, this);

        } catch (Exception e) {
            Log.i(TAG, "onActivityCreated: " + e.getMessage());
            ErrorCode="CE03";
            DbManager.getInstance(getContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
        }
    }

    /**
     * Synchronous variant of the load: it queries DbManager directly for the given Saturday-first
     * index plus one and the activity's date, then fills TimeTablelist the same way onLoadFinished
     * does.
     */
    private void setData(int weekday) {
        try {
            TimeTablelist.clear();
            // weekday + 1 shifts the 0-based Saturday-first index to the stored numbering, so
            // Saturday (0) is queried as 1 and Friday (6) as 7.
            Cursor timetable = dbManager.getDailly_Tables(weekday + 1, dataService.getDate());

            if (timetable != null && timetable.getCount() > 0) {
                timetable.moveToFirst();
                // Visibility changes are posted rather than applied directly, so they run on the
                // main thread after this method returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MainContent.setVisibility(View.VISIBLE);
                            no_tables.setVisibility(View.GONE);
                            theader.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            Log.i(TAG, "run: " + e.getMessage());
                            ErrorCode="CE04";
                            DbManager.getInstance(getContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
                            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
                        }
                    }
                });

                // Each row is read inside its own try, so a row that fails is logged as CE05 and
                // skipped while the remaining rows are still added.
                do {
                    try {
                        int id = timetable.getInt(timetable.getColumnIndex("id"));
                        int storedWeekday = timetable.getInt(timetable.getColumnIndex("weekday"));
                        int lesson_no = timetable.getInt(timetable.getColumnIndex("lesson_no"));
                        String subject_name = timetable.getString(timetable.getColumnIndex("subject_name"));
                        String subclass_name = timetable.getString(timetable.getColumnIndex("subclass_name"));
                        int staff_id = timetable.getInt(timetable.getColumnIndex("staff_id"));
                        int SubClassID = timetable.getInt(timetable.getColumnIndex("SubClassID"));
                        int class_id = timetable.getInt(timetable.getColumnIndex("class_id"));
                        String ClassName = timetable.getString(timetable.getColumnIndex("ClassName"));
                        int SubjectID = timetable.getInt(timetable.getColumnIndex("SubjectID"));
                        String Note = timetable.getString(timetable.getColumnIndex("Note"));
                        String Ddate = timetable.getString(timetable.getColumnIndex("Ddate"));
                        int DUserID = timetable.getInt(timetable.getColumnIndex("DUserID"));
                        int PublicDailybookID = timetable.getInt(timetable.getColumnIndex("PublicDailybookID"));
                        int Sync = timetable.getInt(timetable.getColumnIndex("Sync"));
                        int SchoolID = timetable.getInt(timetable.getColumnIndex("SchoolID"));

                        Log.i("PublicDailybookID", "" + PublicDailybookID);
                        // A missing note becomes an empty string, so every TimeTable carries a
                        // non-null note.
                        if (Note == null)
                            Note = "";
                        TimeTable ts = new TimeTable(storedWeekday, lesson_no, subject_name, subclass_name, staff_id, SubjectID, class_id, ClassName, SubClassID, Note, Ddate, id, DUserID, Sync, SchoolID);

                        TimeTablelist.add(ts);
                    } catch (Exception e) {
                        Log.i(TAG, "setData: " + e.getMessage());
                        ErrorCode="CE05";
                        DbManager.getInstance(getContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
                        AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
                    }
                } while (timetable.moveToNext());

                // The adapter is notified only after the whole list has been filled, giving one
                // refresh per load instead of one per row.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            table_adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            Log.i(TAG, "run: " + e.getMessage());
                            ErrorCode="CE06";
                            DbManager.getInstance(getContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
                            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
                        }
                    }
                });
            } else {
                // With no rows, the list is cleared again on the main thread before notifying, so
                // the adapter shows nothing, and the empty-state message replaces the table.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TimeTablelist.clear();
                            table_adapter.notifyDataSetChanged();
                            MainContent.setVisibility(View.GONE);
                            ms.setText(getString(R.string.no_dailybook));
                            no_tables.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            Log.i(TAG, "run: " + e.getMessage());
                            ErrorCode="CE07";
                            DbManager.getInstance(getContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
                            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
                        }
                    }
                });
            }


            // This cursor is owned by the method, so it is closed here after its rows have been
            // copied into TimeTable objects.
            if (timetable != null)
                timetable.close();
        } catch (Exception e) {
            Log.i(TAG, "setData: " + e.getMessage());
            ErrorCode="CE08";
            DbManager.getInstance(getContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
        }
    }

    /**
     * Maps the activity's selected date to a Saturday-first index: Saturday 0, Sunday 1 through
     * Friday 6. For example, a date falling on a Tuesday gives DAY_OF_WEEK 3 and returns 3.
     */
    private int getWeekDay() {
        try {

            DataService activity = (DataService) getActivity();
            // The pattern must match the string that DataService.getDate() returns; a parse
            // failure is only printed and leaves selected null.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date selected = null;
            if (activity != null) {
                try {
                    selected = sdf.parse(activity.getDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // A null date makes setTime throw, so the outer catch logs CE09 and the method falls
            // back to 0, the Saturday index.
            Calendar c = Calendar.getInstance();
            c.setTime(selected);
            int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
            // Calendar's DAY_OF_WEEK values do not follow this ordering (Sunday is 1 there), so
            // each day is matched explicitly instead of by arithmetic.
            if (Calendar.SATURDAY == dayOfWeek) { // saturday
                return 0;
            } else if (Calendar.SUNDAY == dayOfWeek) {
                return 1;
            } else if (Calendar.MONDAY == dayOfWeek) {
                return 2;

            } else if (Calendar.TUESDAY == dayOfWeek) {
                return 3;

            } else if (Calendar.WEDNESDAY == dayOfWeek) {
                return 4;
            } else if (Calendar.THURSDAY == dayOfWeek) {
                return 5;
            } else if (Calendar.FRIDAY == dayOfWeek) {
                return 6;

            } else
                return 0;
        } catch (Exception e) {
            Log.i(TAG, "getWeekDay: " + e.getMessage());
            ErrorCode="CE09";
            DbManager.getInstance(getContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
        }
        // Reached only after an exception; 0 keeps callers within the bounds of the days list.
        return 0;
    }

    /**
     * index must be in the range 0 to 6; any other value throws in days.get and is logged as CE010
     * without changing the label.
     */
    private void setDayOfWeeK(int index) {
        try {
            String day = days.get(index);
            dayofweek.setText(day);
        } catch (Exception e) {
            Log.i(TAG, "setDayOfWeeK: " + e.getMessage());
            ErrorCode="CE010";
            DbManager.getInstance(getContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
        }
    }

    /**
     * Interface Impl's
     */
    @Override
    public void Update(boolean force) {
        // Refresh entry point: it empties the shared list, recomputes the day label from the
        // activity's current date, then rebuilds the query.
        try {
            TimeTablelist.clear();

            // The label must be updated before the loader restarts so the header matches the
            // weekday that onCreateLoader will query.
            setDayOfWeeK(getWeekDay());

            FIRST_TIME_RV_LOAD = true;
            // Destroying first and then restarting makes onCreateLoader run again, which reads the
            // weekday and date anew from the activity.
            getActivity().getSupportLoaderManager().destroyLoader(12);
            FIRST_TIME_RV_LOAD = false;
            getActivity().getSupportLoaderManager().restartLoader(12, null, this);

        } catch (Exception e) {
            Log.i(TAG, "Update: " + e.getMessage());
            ErrorCode="CE011";
            DbManager.getInstance(getContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
        }
    }

    /**
     * Required by UpdateService; this fragment takes its rows from its own loader, so the list
     * passed in is not used.
     */
    @Override
    public void Update(ArrayList<TimeTable> timeTables) {

    }

    /**
     * This method is required by UpdateService and has no effect in this fragment.
     */
    @Override
    public void setDailyObject(TimeTable timeTable) {


    }

    /**
     * Check network connection.
     */
    public boolean checkNetworkConnection() {
        // getContext() is null once the fragment is detached; that case and any other failure end
        // in the catch, which returns false.
        try {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // True only when an active network exists and reports itself connected; a null network
            // means offline.
            return (activeNetwork != null) && (activeNetwork.isConnected());
        } catch (Exception e) {
            Log.i(TAG, "checkNetworkConnection: " + e.getMessage());
            ErrorCode="CE012";
            DbManager.getInstance(getContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
        }
        return false;
    }

    /**
     * Required by View.OnClickListener; no view in this fragment registers it, so clicks have no
     * effect here.
     */
    @Override
    public void onClick(View view) {


    }

    /**
     * Shows msg in the empty-state area, then hides that area three seconds later.
     */
    private void ShowDilog(String msg) {
        try {
            no_tables.setVisibility(View.VISIBLE);
            ms.setText(msg);
            // The wait runs on a separate thread so the main thread is not blocked during the
            // three-second delay.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3000);
                        // Hiding is posted back through the handler because views may only be
                        // changed on the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                no_tables.setVisibility(View.GONE);

                            }
                        });

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        ErrorCode="CE013";
                        DbManager.getInstance(getContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
                        AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            Log.i(TAG, "ShowDilog: " + e.getMessage());
            ErrorCode="CE014";
            DbManager.getInstance(getContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
        }
    }

    /**
     * Returns the current local time as yyyy-MM-dd HH:mm:ss, or an empty string if formatting
     * fails.
     */
    private String getCurrentTimeStamp() {
        try {
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale is, so the string
            // stays parseable and comparable.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            String strDate = dateFormat.format(new Date());
            return strDate;
        } catch (Exception e) {
            Log.i(TAG, "getCurrentTimeStamp: " + e.getMessage());
            ErrorCode="CE015";
            DbManager.getInstance(getContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
        }
        return "";
    }

    /**
     * Rebuilds the query like Update(boolean) but leaves the day label and the list untouched
     * until the new result arrives.
     */
    @Override
    public void updateDailly() {
        try {
            // Same destroy-then-restart sequence on loader 12, so onCreateLoader reads the
            // activity's current weekday and date again.
            FIRST_TIME_RV_LOAD = true;
            getActivity().getSupportLoaderManager().destroyLoader(12);
            FIRST_TIME_RV_LOAD = false;
            getActivity().getSupportLoaderManager().restartLoader(12, null, this);
        } catch (Exception e) {
            Log.i(TAG, "updateDailly: " + e.getMessage());
            ErrorCode="CE016";
            DbManager.getInstance(getContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Only id 12 is handled; any other id returns null.
        switch (id) {
            case 12:
                try {
                    // The selection filters on stdy_tables.weekday using the same weekday + 1
                    // numbering as setData; the date is passed as a second argument to DbProvider.
                    String SelectionClause = " stdy_tables.weekday = ?";
                    String[] selectionArgs = {String.valueOf(getWeekDay() + 1), dataService.getDate()};
                    String[] projection = {"stdy_tables.id",
                            "stdy_tables.weekday",
                            "stdy_tables.lesson_no",
                            "stdy_tables.subject_name",
                            "stdy_tables.subclass_name",
                            "stdy_tables.staff_id",
                            "stdy_tables.ClassName",
                            "stdy_tables.SubClassID",
                            "stdy_tables.class_id",
                            "stdy_tables.SubjectID",
                            "stdy_tables.StaffSubjectID",
                            "Dailly_tables.Note",
                            "Dailly_tables.Ddate",
                            "Dailly_tables.DUserID",
                            "Dailly_tables.DeleteDate",
                            "Dailly_tables.id",
                            "Dailly_tables.PublicDailybookID",
                            "Dailly_tables.Sync",
                    };
                    // Sorting by weekday and then lesson number puts the rows in timetable order,
                    // which the adapter displays as received.
                    final String DailySortOrder =
                            "stdy_tables.weekday ASC, "
                                    + "stdy_tables.lesson_no ASC";
                    // CursorLoader runs the query in the background and delivers the cursor to
                    // onLoadFinished on the main thread.
                    return new CursorLoader(
                            getActivity(),   // Parent activity context
                            DbProvider.CONTENT_URI_1,        // Table to query
                            projection,     // Projection to return
                            SelectionClause,            // Selection clause
                            selectionArgs,            // Selection arguments
                            DailySortOrder             // Sort order
                    );
                } catch (Exception e) {
                    Log.i(TAG, "onCreateLoader: " + e.getMessage());
                    ErrorCode="CE017";
                    DbManager.getInstance(getContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
                    AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
                }

            // If building the loader throws, control falls through from case 12 to here and null
            // is returned.
            default:
                // An invalid id was passed in
                return null;
        }
    }

    /**
     * Rebuilds TimeTablelist from the loader's cursor. The cursor belongs to the loader, so it is
     * not closed here.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        try {
            // Clearing first means a result with no rows leaves the list empty rather than keeping
            // the previous day's entries.
            TimeTablelist.clear();
            if (data != null && data.getCount() > 0) {
                data.moveToFirst();
                // Posted, so the table becomes visible on the next main-thread turn, after the
                // list has been filled below.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainContent.setVisibility(View.VISIBLE);
                        no_tables.setVisibility(View.GONE);
                        theader.setVisibility(View.VISIBLE);
                    }
                });

                // Each row is wrapped in its own try, so one unreadable row is logged as CE018 and
                // skipped while the others are still added.
                do {
                    try {
                        int id = data.getInt(data.getColumnIndex("id"));
                        int weekday = data.getInt(data.getColumnIndex("weekday"));
                        int lesson_no = data.getInt(data.getColumnIndex("lesson_no"));
                        String subject_name = data.getString(data.getColumnIndex("subject_name"));
                        String subclass_name = data.getString(data.getColumnIndex("subclass_name"));
                        int staff_id = data.getInt(data.getColumnIndex("staff_id"));
                        int SubClassID = data.getInt(data.getColumnIndex("SubClassID"));
                        int class_id = data.getInt(data.getColumnIndex("class_id"));
                        String ClassName = data.getString(data.getColumnIndex("ClassName"));
                        int SubjectID = data.getInt(data.getColumnIndex("SubjectID"));
                        String Note = data.getString(data.getColumnIndex("Note"));
                        String Ddate = data.getString(data.getColumnIndex("Ddate"));
                        Log.i("Ddate", "" + Ddate);
                        Log.i("Ddate", "Note  " + Note);
                        int DUserID = data.getInt(data.getColumnIndex("DUserID"));
                        int PublicDailybookID = data.getInt(data.getColumnIndex("PublicDailybookID"));
                        int Sync = data.getInt(data.getColumnIndex("Sync"));
                        int SchoolID = data.getInt(data.getColumnIndex("SchoolID"));

                        Log.i("Ddate", "Note  " + PublicDailybookID);
                        Log.i("Ddate", "Note  " + Sync);
                        Log.i("PublicDailybookID", "" + PublicDailybookID);

                        // An absent note is stored as an empty string, so the adapter never
                        // receives a null note.
                        if (Note == null)
                            Note = "";
                        TimeTable ts = new TimeTable(weekday, lesson_no, subject_name, subclass_name, staff_id, SubjectID, class_id, ClassName, SubClassID, Note, Ddate, id, DUserID, Sync, SchoolID);


                        TimeTablelist.add(ts);
                    } catch (Exception e) {
                        Log.i(TAG, "onLoadFinished: " + e.getMessage());
                        ErrorCode="CE018";
                        DbManager.getInstance(getContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
                        AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
                    }
                } while (data.moveToNext());

                // One notification after the loop refreshes the whole list at once.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            table_adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            Log.i(TAG, "run: " + e.getMessage());
                            ErrorCode="CE019";
                            DbManager.getInstance(getContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
                            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
                        }
                    }
                });
            } else {
                // An empty or null cursor switches the screen to the no-daily-book message and
                // hides the table.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TimeTablelist.clear();
                            table_adapter.notifyDataSetChanged();
                            MainContent.setVisibility(View.GONE);
                            ms.setText(getString(R.string.no_dailybook));
                            no_tables.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            Log.i(TAG, "run: " + e.getMessage());
                            ErrorCode="CE020";
                            DbManager.getInstance(getContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
                            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
                        }
                    }
                });
            }

        } catch (Exception e) {
            Log.i(TAG, "onLoadFinished: " + e.getMessage());
            ErrorCode="CE021";
            DbManager.getInstance(getContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(getActivity()).ShowErrorToast(ErrorCode);
        }
    }

    /**
     * Nothing needs releasing here, because every row was copied into TimeTable objects and the
     * cursor itself is never kept.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }
}
