/*
 * Uploads locally stored student degrees to a remote PHP endpoint, one request per stored subject
 * result that has degree rows. SyncDegrees handles one chosen sub-class, subject and exam, and
 * SyncAllDegrees handles every result returned by the no-argument DbManager query. Both read the
 * account row once, build a JSON body per result, and start a new thread that calls
 * SendStudentsDegrees. SendStudentsDegrees queues a Volley POST. On a success status it replaces
 * the local degrees with the server's copy. Otherwise, or when offline or on a network error, it
 * schedules AllSyncJobService through JobScheduler to retry later.
 */
package com.mibeto.it.teachers;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.mibeto.Services.AllSyncJobService;
import com.mibeto.Uitlity.AppConst;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-sync state of its own beyond the context and DbManager, so one instance can run
 * several syncs. The job fields and the static ErrorCode are overwritten by whichever callback
 * runs last.
 */
public class SyncStudentsDegrees {
    /**
     * Used for DbManager access, system services and the job's ComponentName, so it must stay
     * valid while queued requests are pending.
     */
    private Context context;
    DbManager dbManager;
    static final String TAG = "SyncStudentsDegrees";
    /**
     * Reassigned each time a retry job is scheduled. It is only kept so the latest scheduler
     * reference stays on the instance.
     */
    private JobScheduler jobScheduler;
    private JobInfo jobInfo;
    /**
     * Static, so every instance shares it. Each catch block overwrites it with its own code before
     * logging, so it only tells which catch ran most recently.
     */
    static String ErrorCode = "CE00";

    /**
     * Caches the DbManager singleton once. The catch blocks below still look the singleton up
     * again through DbManager.getInstance.
     */
    public SyncStudentsDegrees(Context context) {
        this.context = context;
        dbManager = DbManager.getInstance(this.context);
    }

    /**
     * Sends only the results matching the three selected ids. Work per result runs on its own
     * thread, so the method returns before any server reply arrives.
     */
    public void SyncDegrees(int SelectedSubClassID , int SelectedSubjectID , int SelectedExamID)
    {

        // These defaults stay in place and are still sent in every request body when the account
        // cursor is empty or throws.
        String DbName="";
        int UserID = 0;
        int staff_id = 0;

        Cursor Accountcursor = null;
        try {
            Accountcursor = dbManager.getAccount();
            // Only the first account row is read. Any further rows are ignored.
            if (Accountcursor!=null && Accountcursor.getCount() > 0) {
                Accountcursor.moveToFirst();
                DbName = Accountcursor.getString(Accountcursor.getColumnIndex("DbName"));
                UserID = Accountcursor.getInt(Accountcursor.getColumnIndex("UserID"));
                staff_id = Accountcursor.getInt(Accountcursor.getColumnIndex("staff_id"));


            }
        }catch (Exception ex){
            Log.i(TAG, "SyncDegrees: "+ex.getMessage());
            ex.printStackTrace();
            // CE01 marks a failure while reading the account, as opposed to CE02 for the result
            // and degree queries below.
            ErrorCode="CE01";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,  ex.getMessage()+" Line : "+ AppConst.stackTraceDetails(ex.getStackTrace()));
        }
        finally {
            // Closed in finally so the cursor is released whether the read succeeded, threw, or
            // found no rows.
            if (Accountcursor!=null)
                Accountcursor.close();
        }

        Cursor resultcursor = null;
        try {
          // The three arguments narrow the query to one sub-class/subject/exam. SyncAllDegrees
          // uses the argument-free overload instead.
          resultcursor= dbManager.getSubjectResultForSync(SelectedSubClassID,SelectedSubjectID,SelectedExamID);
            if (resultcursor!=null && resultcursor.getCount() > 0) {
                resultcursor.moveToFirst();
                // do/while after moveToFirst is safe here only because getCount() > 0 was checked,
                // so at least one row exists.
                do {

                        int PublicResultID= resultcursor.getInt(resultcursor.getColumnIndex("PublicResultID"));
                        int ResultID= resultcursor.getInt(resultcursor.getColumnIndex("ResultID"));
                        int  SubClassID= resultcursor.getInt(resultcursor.getColumnIndex("SubClassID"));
                        int  SubjectID= resultcursor.getInt(resultcursor.getColumnIndex("SubjectID"));
                        int  ExamID= resultcursor.getInt(resultcursor.getColumnIndex("ExamID"));
                        int  Closed= resultcursor.getInt(resultcursor.getColumnIndex("Closed"));
                        // Declared outside the try so the finally block can close it even when the
                        // query throws.
                        Cursor degreescursor = null;

                        // Built fresh per result row so degrees of one result never leak into
                        // another result's payload.
                        ArrayList<StudentDegree> studentDegreesArrayList = new ArrayList<>();
                        try {
                            // The ids come from the current result row, not the method arguments.
                            // These rows match only as far as the DbManager query filters them.
                            degreescursor= dbManager.getStudentsDegreesForSync(SubClassID,SubjectID,ExamID);
                            // Only results that have degrees are sent
                            if (degreescursor!=null && degreescursor.getCount() > 0) {
                                degreescursor.moveToFirst();
                                do {
                                    int  StdID= degreescursor.getInt(degreescursor.getColumnIndex("StdID"));
                                    float  Degree= degreescursor.getFloat(degreescursor.getColumnIndex("Degree"));

                                    //Creating Objects For Sending Server
                                    StudentDegree studentDegree = new StudentDegree(StdID,Degree);
                                    studentDegreesArrayList.add(studentDegree);

                                }while (degreescursor.moveToNext());

                                //Converting list to JSON string
                                Gson gson = new Gson();
                                // The list is serialised to a string, and that string is put into
                                // Main_Json. The server therefore receives StudentsDegrees as a
                                // JSON-encoded string rather than a nested array. For example, two
                                // degree rows give a string holding a two-element array.
                                String SendStudentsDegreesJson = gson.toJson(studentDegreesArrayList);


                                try {
                                    // A new object per result is required because the runnable
                                    // below captures it. Reusing one object across iterations
                                    // would let later rows overwrite data still being sent.
                                    JSONObject Main_Json = new JSONObject();

                                    // Fixed values sent with every request, alongside the account
                                    // fields read earlier.
                                    Main_Json.put("MySystemLang", "0");
                                    Main_Json.put("AppType", "1");
                                    Main_Json.put("DbName", DbName);
                                    Main_Json.put("UserID",UserID);
                                    Main_Json.put("TeacherID", staff_id);
                                    Main_Json.put("ResultID",ResultID);
                                    Main_Json.put("PublicResultID", PublicResultID);
                                    Main_Json.put("SubClassID", SubClassID);
                                    Main_Json.put("SubjectID", SubjectID);
                                    Main_Json.put("ExamID", ExamID);
                                    // Closed is echoed to the server as read locally. The server's
                                    // own Closed value in the reply is what gets stored
                                    // afterwards.
                                    Main_Json.put("Closed", Closed);
                                    Main_Json.put("StudentsDegrees", SendStudentsDegreesJson);




                                    // The captured locals are all effectively final per loop
                                    // iteration, so each thread sends the ids of its own result
                                    // row.
                                    Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            SendStudentsDegrees(SubClassID,SubjectID,ExamID,Main_Json,ResultID,PublicResultID,Closed);

                                        }
                                    };
                                    // One thread is started per result that has degrees. For
                                    // example, three such results start three threads, each
                                    // queuing its own request in no guaranteed order.
                                    new Thread(runnable).start();
                                }
                                catch (JSONException e) {
                                    // Here a JSONException is only printed. SyncAllDegrees also
                                    // logs it to the catch log.
                                    e.printStackTrace();
                                }
                            }



                        }catch (Exception ex){
                            ex.printStackTrace();
                            Log.i(TAG, "SyncDegrees: "+ex.getMessage());
                            // The same code CE02 is used for both the per-result failure and the
                            // outer query failure, so the two cannot be told apart in the catch
                            // log.
                            ErrorCode="CE02";
                            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,  ex.getMessage()+" Line : "+ AppConst.stackTraceDetails(ex.getStackTrace()));
                        }
                        finally {
                            // Closed for every result row, including rows with no degrees and rows
                            // whose processing threw.
                            if (degreescursor!=null)
                                degreescursor.close();
                        }


                }while (resultcursor.moveToNext());

            }
        }catch (Exception ex){
            // Reached when the result query itself or moving the result cursor fails. Threads
            // already started for earlier rows keep running.
            ex.printStackTrace();
            Log.i(TAG, "SyncDegrees: "+ex.getMessage());
            ErrorCode="CE02";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,  ex.getMessage()+" Line : "+ AppConst.stackTraceDetails(ex.getStackTrace()));
        }
        finally {
            // The result cursor is closed only after every row has been read. The started threads
            // never touch it, since they received plain values.
            if (resultcursor!=null)
                resultcursor.close();
        }


    }

    /**
     * Same flow as SyncDegrees but over every result the no-argument query returns, with its own
     * error codes CE03 to CE05.
     */
    public void SyncAllDegrees()
    {

        String DbName="";
        int UserID = 0;
        int staff_id = 0;

        // The inner catch already swallows query errors with only a stack trace. This outer catch
        // is reached only if closing the cursor throws.
        try {
            Cursor Accountcursor = null;
            try {
                Accountcursor = dbManager.getAccount();
                if (Accountcursor!=null && Accountcursor.getCount() > 0) {
                    Accountcursor.moveToFirst();
                    DbName = Accountcursor.getString(Accountcursor.getColumnIndex("DbName"));
                    UserID = Accountcursor.getInt(Accountcursor.getColumnIndex("UserID"));
                    staff_id = Accountcursor.getInt(Accountcursor.getColumnIndex("staff_id"));


                }
            }catch (Exception ex){
                // Unlike SyncDegrees, an account read failure here is neither logged with Log.i
                // nor written to the catch log.
                ex.printStackTrace();
            }
            finally {
                if (Accountcursor!=null)
                    Accountcursor.close();
            }
        }catch (Exception ex){
            Log.i(TAG, "SyncAllDegrees: "+ex.getMessage());
            ErrorCode="CE03";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,  ex.getMessage()+" Line : "+ AppConst.stackTraceDetails(ex.getStackTrace()));
        }

        Cursor resultcursor = null;
        try {
            // The no-argument overload selects which results count as pending sync. The selection
            // rule lives in DbManager.
            resultcursor= dbManager.getSubjectResultForSync();
            if (resultcursor!=null && resultcursor.getCount() > 0) {
                resultcursor.moveToFirst();
                do {

                        int PublicResultID= resultcursor.getInt(resultcursor.getColumnIndex("PublicResultID"));
                        int ResultID= resultcursor.getInt(resultcursor.getColumnIndex("ResultID"));
                        int  SubClassID= resultcursor.getInt(resultcursor.getColumnIndex("SubClassID"));
                        int  SubjectID= resultcursor.getInt(resultcursor.getColumnIndex("SubjectID"));
                        int  ExamID= resultcursor.getInt(resultcursor.getColumnIndex("ExamID"));
                        int  Closed= resultcursor.getInt(resultcursor.getColumnIndex("Closed"));
                        Cursor degreescursor = null;

                        ArrayList<StudentDegree> studentDegreesArrayList = new ArrayList<>();
                        try {
                            degreescursor= dbManager.getStudentsDegreesForSync(SubClassID,SubjectID,ExamID);
                            // Only results that have degrees are sent
                            if (degreescursor!=null && degreescursor.getCount() > 0) {
                                degreescursor.moveToFirst();
                                do {
                                    int  StdID= degreescursor.getInt(degreescursor.getColumnIndex("StdID"));
                                    float  Degree= degreescursor.getFloat(degreescursor.getColumnIndex("Degree"));

                                    //Creating Objects For Sending Server
                                    StudentDegree studentDegree = new StudentDegree(StdID,Degree);
                                    studentDegreesArrayList.add(studentDegree);

                                }while (degreescursor.moveToNext());

                                //Converting list to JSON string
                                Gson gson = new Gson();
                                // Same string encoding as in SyncDegrees, so both paths send an
                                // identical payload shape.
                                String SendStudentsDegreesJson = gson.toJson(studentDegreesArrayList);


                                try {
                                    JSONObject Main_Json = new JSONObject();

                                    Main_Json.put("MySystemLang", "0");
                                    Main_Json.put("AppType", "1");
                                    Main_Json.put("DbName", DbName);
                                    Main_Json.put("UserID",UserID);
                                    Main_Json.put("TeacherID", staff_id);
                                    Main_Json.put("ResultID",ResultID);
                                    Main_Json.put("PublicResultID", PublicResultID);
                                    Main_Json.put("SubClassID", SubClassID);
                                    Main_Json.put("SubjectID", SubjectID);
                                    Main_Json.put("ExamID", ExamID);
                                    Main_Json.put("Closed", Closed);
                                    Main_Json.put("StudentsDegrees", SendStudentsDegreesJson);


                                    // Each thread captures its own row's ids and JSON object, so
                                    // the requests stay independent.
                                    Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            SendStudentsDegrees(SubClassID,SubjectID,ExamID,Main_Json,ResultID,PublicResultID,Closed);

                                        }
                                    };
                                    new Thread(runnable).start();
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.i(TAG, "SyncAllDegrees: "+e.getMessage());
                                    // CE03 is also used above for the account failure, so this
                                    // code alone does not say which step failed.
                                    ErrorCode="CE03";
                                    DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,  e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
                                }
                            }



                        }catch (Exception ex){
                            ex.printStackTrace();
                            Log.i(TAG, "SyncAllDegrees: "+ex.getMessage());
                            // Covers a failure for one result row. The outer loop continues with
                            // the next row after the finally block closes the degree cursor.
                            ErrorCode="CE04";
                            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,  ex.getMessage()+" Line : "+ AppConst.stackTraceDetails(ex.getStackTrace()));
                        }
                        finally {
                            if (degreescursor!=null)
                                degreescursor.close();
                        }


                }while (resultcursor.moveToNext());

            }
        }catch (Exception ex){
            ex.printStackTrace();
            Log.i(TAG, "SyncAllDegrees: "+ex.getMessage());
            // Reached when the result query or cursor iteration fails. Rows already handed to
            // threads are unaffected.
            ErrorCode="CE05";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,  ex.getMessage()+" Line : "+ AppConst.stackTraceDetails(ex.getStackTrace()));
        }
        finally {
            if (resultcursor!=null)
                resultcursor.close();
        }


    }

    /**
     * Runs on a worker thread started by the sync methods. ResultID, PublicResultID and Closed are
     * only carried along in jsonObject; the response handler reads its own copies from the server
     * reply.
     */
    public void SendStudentsDegrees(int SubClassID,int SubjectID,int ExamID,JSONObject jsonObject,int ResultID,int PublicResultID, int Closed){
        try {

            // Without a connected network no request is built and a retry job is scheduled
            // instead.
            if (checkNetworkConnection()) {

                // The request body is the prepared JSON object. The response is expected to be a
                // JSON object carrying status, error code, ids and the server's degree list.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:2979/myschool_connect/teachers/teacher_set_subject_degrees.php", jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                try {
                                    // Each getString throws JSONException if the key is missing,
                                    // which sends control to the CE06 catch below.
                                    String ResponseStatus = response.getString("ResponseStatus");
                                    // This local shadows the static ErrorCode only inside the try.
                                    // The assignment in the catch block writes the static field.
                                    String ErrorCode = response.getString("ErrorCode");
                                    // The server sends these numbers as strings, so they are
                                    // parsed with Integer.valueOf. The parsed ResultID and Closed
                                    // shadow the method parameters from here on.
                                    int ResultID = Integer.valueOf(response.getString("ResultID"));
                                    int FromServer = Integer.valueOf(response.getString("FromServer"));
                                    int Closed = Integer.valueOf(response.getString("Closed"));

                                    // Both the status text and the error code must match. A
                                    // success status with any other code takes the retry branch.
                                    if (ResponseStatus.equals("SERIAL_SENT_SUCCESSFULLY") && ErrorCode.equals("0000")) {
                                        // Runs on every accepted reply, even when the server
                                        // returns ResultID 0 and the degree table is left
                                        // untouched.
                                        dbManager.Update_SubjectsResults(SubClassID,SubjectID,ExamID,0);
                                        // A ResultID of 0 means no stored result to mirror, so
                                        // local degrees are kept as they are.
                                        if (ResultID != 0) {
                                            /**** ( Delete And Save ) ****/
                                            dbManager.DeleteDegrees(SubClassID,SubjectID,ExamID);
                                            //Degrees Table
                                            JSONArray jsonArray = response.getJSONArray("StudentsDegrees");

                                            // Local degrees for this sub-class/subject/exam were
                                            // deleted just before, so after the loop the table
                                            // holds exactly the server's list. An empty array
                                            // leaves none.
                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                // A non-object element makes this cast throw a
                                                // ClassCastException, which the JSONException catch
                                                // does not cover. It falls through to the outer
                                                // catch (CE08) only if it propagates there.
                                                JSONObject Degrees_jsonObject = (JSONObject) jsonArray.get(i);

                                                String StdID = Degrees_jsonObject.getString("StdID");
                                                String Degree = Degrees_jsonObject.getString("Degree");

                                                //Table Degrees
                                                dbManager.SaveDegrees(SubClassID,SubjectID,ExamID,Integer.valueOf(StdID),Float.valueOf(Degree));



                                            }

                                            // Stores the server's Closed, ResultID and FromServer
                                            // values for this exam subject once all degrees are
                                            // saved.
                                            dbManager.UpdateExamSubjects(SubClassID,SubjectID,ExamID,Closed,ResultID,FromServer,"def");



                                        }
                                    } else {

                                        // Retry scheduling only happens on API level N and above.
                                        // On older devices a rejected upload is not retried here.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            ComponentName componentName = new ComponentName(context, AllSyncJobService.class);
                                            // The fixed job id 1121 is used in all three
                                            // scheduling sites, so scheduling again replaces a
                                            // pending job with the same id instead of adding
                                            // another.
                                            JobInfo.Builder builder = new JobInfo.Builder(1121, componentName);
                                            // NETWORK_TYPE_ANY makes the job wait until some
                                            // network is available.
                                            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                                            // Persisting the job keeps it across device reboots.
                                            // Android requires the RECEIVE_BOOT_COMPLETED
                                            // permission for this.
                                            builder.setPersisted(true);
                                            jobInfo = builder.build();
                                            jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                                            jobScheduler.schedule(jobInfo);
                                        }

                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.i(TAG, "onResponse: " + e.getMessage());
                                    ErrorCode="CE06";
                                    DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,  e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        try {
                            // Any Volley failure, such as a timeout, server error or unparsable
                            // reply, ends here and only schedules a retry. Nothing in the local
                            // database changes.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                ComponentName componentName = new ComponentName(context, AllSyncJobService.class);
                                JobInfo.Builder builder = new JobInfo.Builder(1121, componentName);
                                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                                builder.setPersisted(true);
                                jobInfo = builder.build();
                                jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                                jobScheduler.schedule(jobInfo);
                            }
                        } catch (Exception e) {
                            Log.i(TAG, "onErrorResponse: " + e.getMessage());
                            ErrorCode="CE07";
                            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,  e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
                        }

                    }
                });

                // The request is handed to the shared queue from MySingleton. The listeners above
                // run when Volley delivers the reply.
                MySingleton.getmInstance(context).addToRequestQueue(jsonObjectRequest);
            }
            else
            {
                try {
                    // The offline path schedules the same job id as the error paths, so repeated
                    // offline attempts leave at most one pending job.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ComponentName componentName = new ComponentName(context, AllSyncJobService.class);
                        JobInfo.Builder builder = new JobInfo.Builder(1121, componentName);
                        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                        builder.setPersisted(true);
                        jobInfo = builder.build();
                        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                        jobScheduler.schedule(jobInfo);
                    }
                }catch (Exception e){
                    Log.i(TAG, "SendStudentsDegrees: "+e.getMessage());
                    ErrorCode="CE07";
                    DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,  e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
                }

            }

        }catch (Exception e){
            // Catches failures while building or queuing the request. No retry is scheduled from
            // this path.
            Log.i(TAG, "SendStudentsDegrees: "+e.getMessage());
            ErrorCode="CE08";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,  e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));
        }
    }


    /**
     * Reports whether a default network exists and is connected. It does not check that the server
     * is reachable.
     */
    public boolean checkNetworkConnection() {

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network, which the null
            // check below turns into false.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            return (networkInfo != null && networkInfo.isConnected()) ? true : false;
        }catch (Exception e){
            Log.i(TAG, "checkNetworkConnection: "+e.getMessage());
            // Any exception, for example a missing connectivity service, is treated as offline, so
            // the caller schedules a retry instead of sending.
            return false;
        }


    }

}
