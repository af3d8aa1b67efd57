/*
 * Fetches one date's daily-book entries for a teacher from a remote PHP endpoint and merges them
 * into the local SQLite store through DbManager. doInBackground calls getDaillyBook, which checks
 * connectivity, builds a JSON POST body and queues a Volley JsonObjectRequest on the MySingleton
 * queue. Because the request is asynchronous, the task finishes before any reply arrives. The
 * success listener moves the work to a new thread, where it decodes the Base64 text fields and
 * inserts new entries or updates known ones by DailyBookID. It then notifies a content URI and
 * shows one notification. Failures are logged through insertCatchLog under codes kept in the
 * static ErrorCode, and the success, error, no-network and catch paths all end by calling
 * onRequestDone.
 */
package com.mibeto;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.Udate_Dailly;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mibeto.Services.DaillybookSyncService;
import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.DailyBook;
import com.mibeto.it.teachers.DbManager;
import com.mibeto.it.teachers.MySingleton;
import com.mibeto.it.teachers.adapters.Fragment_Pager;
import com.mibeto.it.teachers.db.DbProvider;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one request for one date, and an AsyncTask instance can be executed only
 * once.
 */
public class DaillyBookJobServiceExecuter extends AsyncTask<Void, Void, String> {
    Fragment_Pager fragmentPagerAdapter;
    /**
     * Constructor inputs, passed unchanged into getDaillyBook by doInBackground.
     */
    String db_name,staffID,SubClassID,ClassID,DaillyBookDate;
    String TAG="DaillyBookJobServiceExecuter";
    Context context;
    DbManager dbManager;
    Udate_Dailly udate_dailly;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    int PRIVATE_MODE = 0;
    private static final String PREF_NAME = "MySchoolapp";
    private static final String REG_TOKEN = "REG_TOKEN";
    private static final String REG_UPDATED = "UPDATED";
    /**
     * Static, so every instance shares it. Each catch block overwrites it with its own code just
     * before logging, and it is not reset afterwards.
     */
    static String ErrorCode="CE00";
    /**
     * Only stores the arguments and fetches the DbManager singleton; no network or database work
     * starts until the task is executed.
     */
    public DaillyBookJobServiceExecuter(Context context,String db_name, String staffID,String SubClassID,String ClassID,String DaillyBookDate) {
        this.context=context;
        this.db_name=db_name;
        this.staffID=staffID;
        this.ClassID=ClassID;
        this.SubClassID=SubClassID;
        this.DaillyBookDate=DaillyBookDate;
        dbManager=DbManager.getInstance(context);
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // getDaillyBook only queues the request. This string is therefore returned as soon as
            // the request is queued, and it does not mean any rows were stored.
            getDaillyBook(db_name, staffID,SubClassID,ClassID,DaillyBookDate);
            return "Student Data Job Service";
        }catch (Exception ex)
        {
            Log.i(TAG, "doInBackground: "+ex.getMessage() );
            // Reached only if getDaillyBook lets an exception escape its own handlers. The task
            // result is then null instead of the string.
            ErrorCode="CE01";
            DbManager dbManager1=DbManager.getInstance(context);
            dbManager1.insertCatchLog(TAG,ErrorCode,ex.getMessage()+ " Line : "+ AppConst.stackTraceDetails(ex.getStackTrace()));
        }
        return null;
    }

        /**
         * Its parameters shadow the fields of the same names, which doInBackground passes in
         * unchanged. The method returns right after queueing, and the reply is handled later by
         * one of the two listeners below.
         */
        public void getDaillyBook(String db_name, String staffID,String SubClassID,String ClassID,
                                  String DaillyBookDate) {


            try {
                // Without an active connected network, no request is built and onRequestDone runs
                // at once.
                if (checkNetworkConnection()) {
                    JSONObject jsonBody = new JSONObject();
                    try {
                        jsonBody.put("MainJsonChoice", "getDailyBooksByDate");
                        jsonBody.put("DbName", db_name);
                        jsonBody.put("TeacherID", staffID);
                        jsonBody.put("AppType", "1");
                        jsonBody.put("DailyBookDate",DaillyBookDate);

                        // By default Volley calls both listeners on the main thread. For that
                        // reason the success listener moves its database inserts and updates to a
                        // separate Thread.
                        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST,
                                "https://203.0.113.10:2979/myschool_connect/teachers/teacher_get_dailyBook.php",
                                jsonBody, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {
                                            // Only ErrorCode "0000" leads to storing and
                                            // notifying. Any other value skips both but still
                                            // reaches onRequestDone. A missing key throws
                                            // JSONException, which is logged as CE02.
                                            if (jsonObject.getString("ErrorCode").equals("0000")) {
                                                JSONArray jsonArray = jsonObject.getJSONArray("DailyBook");
                                                // Declared outside the loop, so the notification
                                                // shows the class and section names of the last
                                                // entry. With an empty array they stay empty
                                                // strings.
                                                String SubClassName_Dail="",SubjectName_Dail="",ClassName_Dail="";

                                                    for (int i=0;i<jsonArray.length();i++)
                                                    {
                                                        JSONObject jsonObject1=(JSONObject)jsonArray.get(i);
                                                        String DailyBookID=jsonObject1.getString("DailyBookID");
                                                        String SubClassID=jsonObject1.getString("SubClassID");
                                                        // SubClassName, SubjectName, ClassName and
                                                        // DailyBookDetails arrive as Base64-encoded UTF-8
                                                        // text and are decoded here. The other fields are
                                                        // read as plain strings.
                                                        byte[] data=Base64.decode(jsonObject1.getString("SubClassName"), Base64.DEFAULT);
                                                        SubClassName_Dail=new String(data, "UTF-8");
                                                        String SubjectNameData=jsonObject1.getString("SubjectName");
                                                        byte[] data1=Base64.decode(SubjectNameData, Base64.DEFAULT);
                                                        SubjectName_Dail=new String(data1, "UTF-8");;
                                                        byte[] data2=Base64.decode(jsonObject1.getString("ClassName"), Base64.DEFAULT);
                                                        ClassName_Dail=new String(data2, "UTF-8");;
                                                        String ClassID=jsonObject1.getString("ClassID");
                                                        String SubjectID=jsonObject1.getString("SubjectID");
                                                        // These locals shadow the outer staffID, SubClassID
                                                        // and ClassID, so each insert uses the entry's own
                                                        // values rather than the request's.
                                                        String staffID=jsonObject1.getString("staffID");
                                                        String DailyBookDate=jsonObject1.getString("DailyBookDate");
                                                        // getWeekDay returns 0 for Saturday through 6 for
                                                        // Friday, so the stored value runs from 1 to 7. For
                                                        // example, a Monday gives 2 + 1 = 3. An unparsable
                                                        // date gives 0 + 1 = 1, the same as a Saturday.
                                                        int WeakDay=getWeekDay(DailyBookDate)+1;
                                                        String DDate=jsonObject1.getString("DDate");
                                                        String DUserID=jsonObject1.getString("DUserID");
                                                        byte[] data5=Base64.decode(jsonObject1.getString("DailyBookDetails"), Base64.DEFAULT);
                                                        String DailyBookDetails=new String(data5, "UTF-8");;
                                                        String SchoolID=jsonObject1.getString("SchoolID");

                                                        // A JSON null comes through getString as the text
                                                        // "null". Here it is stored as an empty string,
                                                        // although getWeekDay has already run on the raw
                                                        // value.
                                                        if (DailyBookDate!=null&&!DailyBookDate.trim().equals("null")){

                                                        }else{
                                                            DailyBookDate="";
                                                        }
                                                        // Only details whose decoded text is exactly "null"
                                                        // after trimming are cleared.
                                                        if (DailyBookDetails.trim().equals("null")){
                                                            DailyBookDetails="";
                                                        }

                                                        // An insert or update keyed on DailyBookID. An
                                                        // unknown ID is inserted with every field and a
                                                        // fixed 0 as the second argument. A known ID has
                                                        // only its DUserID, DDate and details updated.
                                                        // Check_Dailly returns false when its query fails,
                                                        // so in that case an insert is attempted.
                                                        if (!Check_Dailly(Integer.parseInt(DailyBookID))) {
                                                            dbManager.insertDailyy_TablesBYPublic(WeakDay,
                                                                    Integer.parseInt("0"), SubjectName_Dail, SubClassName_Dail,
                                                                    Integer.parseInt(staffID), Integer.parseInt(SubClassID),
                                                                    ClassName_Dail, Integer.parseInt(ClassID),
                                                                    Integer.parseInt(SubjectID),
                                                                    DailyBookDetails, DailyBookDate,
                                                                    Integer.parseInt(DailyBookID),
                                                                    Integer.parseInt(DUserID)
                                                                    , DDate, Integer.parseInt(SchoolID));
                                                        } else {
                                                            dbManager.updateDailyy_Tables(Integer.parseInt(DailyBookID),
                                                                    Integer.parseInt(DUserID), DDate, DailyBookDetails);
                                                        }

                                                    }

                                                    // Observers of CONTENT_URI_1 are notified once after
                                                    // the whole batch rather than once per row, even
                                                    // when the array was empty.
                                                    context.getContentResolver().notifyChange(DbProvider.CONTENT_URI_1, null);
                                                com.mibeto.Uitlity.Notification notification=new com.mibeto.Uitlity.Notification(context);
                                                // One notification per successful reply, titled with
                                                // the requested date (the field, not any entry's
                                                // date). Tapping it opens DailyBook.
                                                Intent notify = new Intent(context, DailyBook.class);

                                                    notification.DisplasyNotification(DaillyBookDate+" - دفتر المتابعة"
                                                            ,"تم تحديث دفتر المتابعة "+ClassName_Dail +" "+SubClassName_Dail,notify);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Log.i(TAG, "run: "+e.getMessage());
                                            // Rows written before the failing entry stay in the
                                            // database; later entries are not processed.
                                            ErrorCode="CE02";
                                            DbManager dbManager1=DbManager.getInstance(context);

                                            dbManager1.insertCatchLog(TAG,ErrorCode,e.getMessage()+ " Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
                                        } catch (UnsupportedEncodingException e) {
                                            // "UTF-8" is a charset every Java platform must
                                            // support, so this branch is not expected to run.
                                            e.printStackTrace();
                                        }
                                        // Also runs after either caught exception, since the
                                        // handlers do not return early.
                                        onRequestDone();
                                    }
                                }).start();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                try {

                                    // Runs for any Volley failure, such as a timeout or an error
                                    // status. The user sees a toast and DaillybookSyncService is
                                    // stopped; no local data changes.
                                    Toast.makeText(context, "عفوا حدث خطأ ارجو المحاولة مرة اخرى", Toast.LENGTH_SHORT).show();
                                    context.stopService(new Intent(context, DaillybookSyncService.class));
                                }catch (Exception ex)
                                {
                                    Log.i(TAG, "onErrorResponse: "+ex.getMessage() );
                                    ErrorCode="CE03";
                                    DbManager dbManager1=DbManager.getInstance(context);
                                    dbManager1.insertCatchLog(TAG,ErrorCode,ex.getMessage()+ " Line : "+ AppConst.stackTraceDetails(ex.getStackTrace()));
                                }
                                // Reached whether or not the toast and stop succeeded, because the
                                // try block above catches and logs everything as CE03.
                                onRequestDone();
                            }
                        });

                        // Adds the request to the app-wide queue from MySingleton. After this
                        // line, getDaillyBook returns without waiting.
                        MySingleton.getmInstance(context).addToRequestQueue(jor);
                    } catch (JSONException e) {
                        // Building the body failed, so nothing was queued; the service is stopped
                        // and the job is still ended.
                        e.printStackTrace();
                        context.stopService(new Intent(context, DaillybookSyncService.class));
                        onRequestDone();
                    }
                } else {
                    onRequestDone();
                }
            } catch (Exception e) {
                // Catches anything thrown while setting up or queueing the request and logs it as
                // CE04.
                try {

                    Log.i(TAG, "getDaillyBook: "+e.getMessage());
                    ErrorCode="CE04";
                    DbManager dbManager1=DbManager.getInstance(context);
                    dbManager1.insertCatchLog(TAG,ErrorCode,e.getMessage()+ " Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
                }catch (Exception em)
                {
                    Log.i(TAG, "getDaillyBook: "+em.getMessage());
                    ErrorCode="CE05";
                    DbManager dbManager1=DbManager.getInstance(context);
                    dbManager1.insertCatchLog(TAG,ErrorCode,e.getMessage()+ " Line : "+ em.getStackTrace()[0].getLineNumber());
                }
                // Runs once the logging completes, so the job still ends after a setup failure.
                onRequestDone();
            }

    }

    /**
     * Runs once the request has ended: after its reply or its error has been handled, or at once
     * when no request was sent. The job service finishes its job here.
     */
    protected void onRequestDone() {
    }

    /**
     * Returns true only when the query returns a cursor with at least one row. A null cursor, an
     * empty one, or an exception (logged as CE06) gives false, which the caller treats as a new
     * entry. The cursor is closed before the method returns.
     */
    private boolean Check_Dailly(int DaillyBookID) {
        try {
            boolean fl = false;
            Cursor c = dbManager.CheckDaillyBook(DaillyBookID);


            if (c != null) {
                if (c.getCount() > 0) {

                    fl = true;
                } else {
                    fl = false;
                }
                c.close();
            }
            return fl;
        }catch (Exception e)
        {
            Log.i(TAG, "Check_Dailly: "+e.getMessage() );
            ErrorCode="CE06";
            DbManager dbManager1=DbManager.getInstance(context);
            dbManager1.insertCatchLog(TAG,ErrorCode,e.getMessage()+ " Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
            return  false;
        }
    }

    // Maps the date's day of week to an index starting at Saturday = 0
    private int getWeekDay(String DailyBookDate) {
        try {
            // Expects yyyy-MM-dd. Locale.US keeps parsing independent of the device's locale
            // settings.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date date;
            int dayOfWeek = 0;
            try {
                // Text that parse cannot read at all, such as "null" or an empty string, throws
                // ParseException and returns 0, the same value as a Saturday.
                date = sdf.parse(DailyBookDate);
                System.out.println(date);


                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7. The chain below maps it so
                // that Saturday, value 7, becomes 0 while Sunday 1 through Friday 6 keep their
                // numbers, the same result as dayOfWeek % 7.
                dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

            } catch (ParseException e1) {
                e1.printStackTrace();
                return 0;
            }

            if (Calendar.SATURDAY == dayOfWeek) {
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
            } else {
                return 0;
            }
        }catch (Exception e)
        {

            Log.i(TAG, "getWeekDay: "+e.getMessage() );
            ErrorCode="CE07";
            DbManager dbManager1=DbManager.getInstance(context);
            dbManager1.insertCatchLog(TAG,ErrorCode,e.getMessage()+ " Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
            return 0;
        }
    }
    /**
     * Returns true only when the connectivity manager reports an active network that is connected.
     * Any exception is logged as CE08 and treated as being offline, which makes getDaillyBook skip
     * the request.
     */
    public boolean checkNetworkConnection() {

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isConnected = false;
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            isConnected = activeNetwork != null && activeNetwork.isConnected();
            return isConnected;
        }catch (Exception e)
        {
            Log.i(TAG, "checkNetworkConnection: "+e.getMessage() );
            ErrorCode="CE08";
            DbManager dbManager1=DbManager.getInstance(context);
            dbManager1.insertCatchLog(TAG,ErrorCode,e.getMessage()+ " Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
            return  false;
        }
    }


}
