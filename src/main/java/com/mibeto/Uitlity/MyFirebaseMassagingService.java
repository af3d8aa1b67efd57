/*
 * Applies Firebase Cloud Messaging data messages to the app's local database and then posts a
 * delivery acknowledgement to a server. onMessageReceived reads messageType, MessageID and a JSON
 * Response payload from the message data, and each recognised code runs its own branch. Most
 * branches parse the payload on a new Thread, then delete, insert or update rows through DbManager
 * and show a notification through Notification. Where fuller data must come from the server, a
 * branch schedules a JobScheduler job on API 24 and above, or starts a plain service below that,
 * passing the account's DbName and IDs read from getAccount. The acknowledgement is a Volley POST
 * queued on the calling thread right after the branch starts its work, so it does not wait for
 * that work to finish.
 */
package com.mibeto.Uitlity;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mibeto.Services.DaillybookSyncService;
import com.mibeto.Services.DailyBookSyncJobService;
import com.mibeto.Services.SubClassDataService;
import com.mibeto.Services.SubClassJobService;
import com.mibeto.Services.TeacherTableJobService;
import com.mibeto.Services.TeacherTableService;
import com.mibeto.Services.UpdateTeacherResultJobService;
import com.mibeto.Services.UpdateTeacherResults;
import com.mibeto.Services.getStudentDataJobService;
import com.mibeto.Services.getStudentDataService;
import com.mibeto.it.teachers.AttendanceActivity;
import com.mibeto.it.teachers.BehaviourActivity;
import com.mibeto.it.teachers.DbManager;
import com.mibeto.it.teachers.MainActivity;
import com.mibeto.it.teachers.MySingleton;
import com.mibeto.it.teachers.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMassagingService extends FirebaseMessagingService {
    /**
     * The field initialiser runs when the service is constructed, so this holds the service
     * itself. Every database, job, notification and network call below uses it as the Context,
     * including calls made from worker threads.
     */
    Context context = this ;
    /**
     * The branches that schedule jobs declare locals named jobInfo and jobScheduler. These shadow
     * this field and the next one, so those branches leave both fields unset.
     */
    private JobInfo jobInfo;
    private JobScheduler jobScheduler;
    private static final String TAG = "MyFirebaseMassagingServ";
    /**
     * Reassigned at the start of each onMessageReceived. The worker threads and helper methods
     * read this field when they run, not a copy taken when they were created.
     */
    DbManager dbManager;
    /**
     * Assigned in UpdateMessageReceived and read later by the request's getParams to supply
     * EntityID. It must therefore be set before the request is queued.
     */
    PUtil pUtil;
    /**
     * Sent as the Received form value in the acknowledgement. Nothing here changes it, so each
     * acknowledgement reports 1.
     */
    int Received = 1;
    FirebaseMessages firebaseMassages;
    /**
     * Dispatches one data message by exact string comparison of messageType against fixed codes; a
     * code that matches none falls through to the acknowledgement alone. Codes 04 and 041 do their
     * work on the calling thread, and every other matched code starts one new Thread whose
     * Runnable reads Response from the captured message. A JSON or charset failure inside a thread
     * is printed and ends that thread's remaining steps, so a message can be only partly applied
     * to the database.
     */
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        // Logs the whole message before any parsing, so even an unrecognised code leaves a trace.
        Log.i(TAG, "onMessageReceived  : " + remoteMessage.toString() );

        // Obtained before dispatch so that both the inline branches and the worker threads started
        // below find the field set.
        dbManager = DbManager.getInstance(context);


        // Codes are compared as whole strings. So 01 and 1 are different codes, and 04 and 041 are
        // separate branches rather than prefixes of each other.
        String messageType = remoteMessage.getData().get("messageType");
        // Read before dispatch because it is needed after the branch for the acknowledgement, and
        // inside the 015 branch, which is why it is final.
        final String MessageID = remoteMessage.getData().get("MessageID");


        // Type 01 replaces one student. Every local row for the student is deleted first, and the
        // student is inserted again only when the new sub class is held locally, followed by a
        // fetch of the student's data.
        if (messageType.equals("01")) {
            Log.i(TAG, "onMessageReceived: insied 01");

            // The work runs off the calling thread, so decoding and database writes happen outside
            // onMessageReceived. The Runnable captures remoteMessage, which is why that parameter
            // is final.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String Response = remoteMessage.getData().get("Response");



                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(Response);
                        int Student_ID;


                        String SubClassID = jsonObject.getString("SubClassID");
                        String StudentID = jsonObject.getString("StudentID");
                        // Names arrive Base64-encoded. Decoding to bytes and then building a UTF-8
                        // string keeps non-ASCII text such as Arabic names intact.
                        byte[] data = Base64.decode(jsonObject.getString("StudentName"), Base64.DEFAULT);
                        String StudentName = new String(data, "UTF-8");
                        String RegStatus = jsonObject.getString("RegStatus");
                        String Suspended = jsonObject.getString("Suspended");

                        // The parsed int is used for the deletes; insertStudent and the job extras
                        // parse or reuse the original string again.
                        Student_ID = Integer.parseInt(StudentID);

                        // The four deletes clear the student's row, behaviours, attendance entries
                        // and degrees whatever follows. A student moved to a sub class this device
                        // does not hold therefore ends up with no local data.
                        dbManager.Delete_StudentByID(Student_ID);
                        dbManager.DeleteStudent_Behaviours(Student_ID);
                        dbManager.Delete_Student_attendences(Student_ID);
                        dbManager.DeleteStudentDegrees(Student_ID);

                        // A SubClassID of 0 skips reinsertion, and because && short-circuits,
                        // CheckSubClass is queried only for non-zero IDs. Example: SubClassID 12
                        // with a local row for sub class 12 reinserts the student and schedules a
                        // fetch, while 0, or a 12 with no local row, leaves the student deleted.
                        if (!SubClassID.equals("0") && CheckSubClass(Integer.parseInt(SubClassID))) {

                            // An insert failure is printed here and does not stop the fetch
                            // scheduling below.
                            try {
                                dbManager.insertStudent(Integer.parseInt(StudentID), Integer.parseInt(SubClassID), StudentName, RegStatus, Suspended);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // DbName stays empty when there is no account row, and the empty value
                            // is still passed on to the job or service.
                            String DBName = "";
                            Cursor c = dbManager.getAccount();
                            if (c != null && c.getCount() > 0) {
                                c.moveToFirst();
                                DBName = c.getString(c.getColumnIndex("DbName"));
                            }

                            // On API 24 (N) and above, the fetch goes to JobScheduler with an
                            // any-network constraint, so it can wait for connectivity. Older
                            // releases start getStudentDataService directly with the same extra
                            // keys.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                ComponentName componentName = new ComponentName(context, getStudentDataJobService.class);


                                PersistableBundle persistableBundle = new PersistableBundle();


                                persistableBundle.putString("db_name", String.valueOf(DBName));
                                persistableBundle.putString("StudentID", String.valueOf(StudentID));


                                // JobScheduler replaces a pending job that has the same ID. A
                                // second student update arriving before this job runs therefore
                                // supersedes the first one's StudentID, and branch 010 uses this
                                // ID for the same job service.
                                JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(1737, componentName);
                                jobInfoBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                                jobInfoBuilder.setExtras(persistableBundle);
                                JobInfo jobInfo = jobInfoBuilder.build();
                                // The scheduler is fetched through the service context each time
                                // rather than taken from the field above.
                                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
                                jobScheduler.schedule(jobInfo);

                            } else {

                                Intent intent = new Intent(context, getStudentDataService.class);
                                intent.putExtra("db_name", String.valueOf(DBName));
                                intent.putExtra("StudentID", String.valueOf(StudentID));
                                context.startService(intent);
                            }

                        }

                        // Shown whether or not the student was reinserted, naming the decoded
                        // StudentName, and a tap opens MainActivity.
                        Notification notification = new Notification(context);
                        Intent intent = new Intent(context, MainActivity.class);
                        notification.DisplasyNotification("تحديث بيانات الطالب ", "تم تحديث بيانات الطالب " + StudentName, intent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            });
            thread.start();
        } else if (messageType.equals("02")) {

            // Type 02 updates an existing student row in place, without the delete and fetch steps
            // of type 01.
            Log.i(TAG, "onMessageReceived: insied 02");

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String Response = remoteMessage.getData().get("Response");

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(Response);
                        String SubClassID = jsonObject.getString("SubClassID");
                        String StudentID = jsonObject.getString("StudentID");
                        byte[] data = Base64.decode(jsonObject.getString("StudentName"), Base64.DEFAULT);
                        String StudentName = new String(data, "UTF-8");
                        String RegStatus = jsonObject.getString("RegStatus");
                        String Suspended = jsonObject.getString("Suspended");

                        try {

                            // UpdateStudent receives Suspended before RegStatus, the reverse of
                            // insertStudent's argument order, and both are parsed to int. A
                            // non-numeric value throws inside this try and is printed, and the
                            // notification below is still shown.
                            dbManager.UpdateStudent(Integer.parseInt(StudentID), Integer.parseInt(SubClassID),
                                    StudentName, Integer.parseInt(Suspended), Integer.parseInt(RegStatus));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Notification notification = new Notification(context);
                        Intent intent = new Intent(context, MainActivity.class);
                        notification.DisplasyNotification("تحديث بيانات الطالب ", "تم تحديث بيانات الطالب " + StudentName, intent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            });
            thread.start();
        } else if (messageType.equals("03")) {
            // Type 03 replaces one attendance sheet. The local header for the sub class and date
            // is reused if present, otherwise one is created, and the student rows under it are
            // then rebuilt from the payload.
            Log.i(TAG, "onMessageReceived: insied 03");

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final String Response = remoteMessage.getData().get("Response");

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(Response);
                        String SubClassID = jsonObject.getString("SubClassID");
                        String ClassID = jsonObject.getString("ClassID");
                        String AttendanceID = jsonObject.getString("AttendanceID");
                        String AttendanceDate = jsonObject.getString("AttendanceDate");

                        long id = 0;

                        // The lookup is by SubClassID and AttendanceDate, so one sheet is kept per
                        // sub class per day. The AttendanceID sent by the server is used only when
                        // a new header is inserted.
                        Cursor attendCursor = dbManager.CheckAttendence(Integer.valueOf(SubClassID), AttendanceDate);
                        if (attendCursor != null && attendCursor.getCount() > 0) {
                            attendCursor.moveToFirst();
                            // The existing local ID is kept and passed to
                            // Delete_Student_attendence before the loop inserts rows under that
                            // same ID. Example: an existing sheet 57 for sub class 12 on the sent
                            // date is cleared through 57 and then filled again under 57.
                            id = attendCursor.getInt(attendCursor.getColumnIndex("AttendanceID"));
                            dbManager.Delete_Student_attendence((int) id);

                        } else {
                            // insertAttend returns the new row's ID, which becomes the parent ID
                            // for every student row inserted below. The date is passed for two
                            // parameters, and the other literals are passed as they stand.
                            id = dbManager.insertAttend(12, Integer.parseInt(SubClassID), AttendanceDate, AttendanceDate, Integer.parseInt(AttendanceID), 0);

                        }

                        // Each element carries StdID, a Base64 AttendStatus that must decode to an
                        // integer string, and Base64 Notes that are trimmed before storage.
                        JSONArray dataArray = jsonObject.getJSONArray("Attendance");
                        for (int i = 0; i < dataArray.length(); ++i) {
                            JSONObject explrObject = (JSONObject) dataArray.get(i);

                            String StdID = explrObject.getString("StdID");
                            byte[] AttendStatus1 = Base64.decode(explrObject.getString("AttendStatus"), Base64.DEFAULT);
                            String AttendStatus = new String(AttendStatus1, "UTF-8");
                            byte[] Notes1 = Base64.decode(explrObject.getString("Notes"), Base64.DEFAULT);
                            String Notes = new String(Notes1, "UTF-8");

                            // id is the same long for every student row in this message, tying
                            // them all to the one sheet.
                            dbManager.insertStudentAttend(id, Integer.valueOf(StdID), Integer.valueOf(AttendStatus), Notes.trim());

                        }

                        // The notification title starts with the raw AttendanceDate, and a tap
                        // opens AttendanceActivity rather than MainActivity.
                        Notification notification = new Notification(context);
                        Intent intent = new Intent(context, AttendanceActivity.class);
                        notification.DisplasyNotification(AttendanceDate + " - الحضور والغياب", "تم أخذ الحضور والغياب ", intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            });
            thread.start();

        } else if (messageType.equals("04")) {
            // Type 04 runs on the calling thread. It reads the account and schedules a download of
            // the teacher's timetable, and stores nothing locally itself.
            Log.i(TAG, "onMessageReceived: insied 04");
            String DBName = "";
            int StaffID = 0;
            // With no account row, StaffID stays 0 and DbName stays empty, and both are still sent
            // to the job or service.
            Cursor c = dbManager.getAccount();
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                StaffID = c.getInt(c.getColumnIndex("staff_id"));
                DBName = c.getString(c.getColumnIndex("DbName"));

            }


            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                ComponentName componentName = new ComponentName(context, TeacherTableJobService.class);


                PersistableBundle persistableBundle = new PersistableBundle();

                persistableBundle.putString("db_name", String.valueOf(DBName));
                persistableBundle.putString("staffID", String.valueOf(StaffID));


                // A pending timetable job with the same ID is replaced, so repeated 04 messages
                // before it runs collapse into one download.
                JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(1735, componentName);
                jobInfoBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                jobInfoBuilder.setExtras(persistableBundle);
                JobInfo jobInfo = jobInfoBuilder.build();
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
                jobScheduler.schedule(jobInfo);

            } else {

                Intent intent = new Intent(context, TeacherTableService.class);
                intent.putExtra("db_name", String.valueOf(DBName));
                intent.putExtra("staffID", String.valueOf(StaffID));
                context.startService(intent);
            }

        } else if (messageType.equals("041")) {

            // Type 041 clears the local timetable tables on the calling thread and notifies. No
            // payload is read.
            dbManager.DeleteStdy_Tables();
            Notification notification = new Notification(context);
            Intent intent1 = new Intent(context, MainActivity.class);
            notification.DisplasyNotification(" سحب الجدول ", "تم سحب جدول المعلم من النظام ", intent1);

        } else if (messageType.equals("05")) {
            // Type 05 receives an array of daily book entries and schedules a sync only for the
            // first entry addressed to this device's staff member.
            Log.i(TAG, "onMessageReceived: insied 05");
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String Response = remoteMessage.getData().get("Response");
                    JSONArray jsonArray = null;
                    int StaffID = 0;

                    try {
                        String DBName = "";
                        // The account is read before parsing so that StaffID is known when the
                        // loop compares each entry's staffID.
                        Cursor c = dbManager.getAccount();
                        if (c != null && c.getCount() > 0) {
                            c.moveToFirst();
                            StaffID = c.getInt(c.getColumnIndex("staff_id"));
                            DBName = c.getString(c.getColumnIndex("DbName"));
                        }

                        jsonArray = new JSONArray(Response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            String SubClassID = jsonObject.getString("SubClassID");
                            String ClassID = jsonObject.getString("ClassID");
                            // This string is the entry's own staffID, distinct from the account's
                            // StaffID int. The job receives this string, which equals the
                            // account's value once the check below passes.
                            String staffID = jsonObject.getString("staffID");
                            String DailyBookDate = jsonObject.getString("DailyBookDate");


                            // Entries for other staff are skipped, and the break after the first
                            // match means later matching entries in the same message are ignored.
                            // Example: entries for staff 3, 7 and 7 with account staff 7 schedule
                            // a sync for the second entry only.
                            if (Integer.parseInt(staffID) == StaffID) {

                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                        ComponentName componentName = new ComponentName(context, DailyBookSyncJobService.class);


                                        PersistableBundle persistableBundle = new PersistableBundle();

                                        persistableBundle.putString("db_name", String.valueOf(DBName));
                                        persistableBundle.putString("staffID", String.valueOf(staffID));
                                        persistableBundle.putString("SubClassID", String.valueOf(SubClassID));
                                        persistableBundle.putString("ClassID", String.valueOf(ClassID));
                                        persistableBundle.putString("DailyBookDate", String.valueOf(DailyBookDate));


                                        // Every daily book sync shares this job ID, so a newer one
                                        // replaces one still pending.
                                        JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(1732, componentName);
                                        jobInfoBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                                        jobInfoBuilder.setExtras(persistableBundle);
                                        JobInfo jobInfo = jobInfoBuilder.build();
                                        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
                                        jobScheduler.schedule(jobInfo);
                                    } else {
                                        // Below API 24 the same five values go to
                                        // DaillybookSyncService as intent extras with identical
                                        // keys.
                                        Intent intent = new Intent(context, DaillybookSyncService.class);
                                        intent.putExtra("db_name", String.valueOf(DBName));
                                        intent.putExtra("staffID", String.valueOf(staffID));
                                        intent.putExtra("SubClassID", String.valueOf(SubClassID));
                                        intent.putExtra("ClassID", String.valueOf(ClassID));
                                        intent.putExtra("DailyBookDate", String.valueOf(DailyBookDate));
                                        context.startService(intent);
                                    }
                                break;
                            }

                        }

                    } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }
            });
            thread.start();

        } else if (messageType.equals("06")) {
            // Type 06 reassigns a sub class's teacher. If this device held the sub class, its
            // students are removed; if the new TeacherID matches this device's staff member, the
            // sub class is stored and its data fetched.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String Response = remoteMessage.getData().get("Response");

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(Response);
                        String SubClassID = jsonObject.getString("SubClassID");
                        // Both names are Base64 UTF-8, and they are joined later for storage and
                        // for notification text.
                        byte[] data0 = Base64.decode(jsonObject.getString("SubClassName"), Base64.DEFAULT);
                        String SubClassName = new String(data0, "UTF-8");
                        byte[] data1 = Base64.decode(jsonObject.getString("ClassName"), Base64.DEFAULT);
                        String ClassName = new String(data1, "UTF-8");
                        String SchoolID = jsonObject.getString("SchoolID");
                        String TeacherID = jsonObject.getString("TeacherID");
                        String DBName = "";
                        int StaffID = 0;

                        // Whether the sub class is held is checked before any change, so the
                        // reinsertion below cannot affect this result.
                        boolean isSubClass = CheckSubClass(Integer.parseInt(SubClassID));
                        Cursor c = dbManager.getAccount();
                        if (c != null && c.getCount() > 0) {
                            c.moveToFirst();
                            StaffID = c.getInt(c.getColumnIndex("staff_id"));
                            DBName = c.getString(c.getColumnIndex("DbName"));

                        }
                        int staff = StaffID;

                        // Students are deleted whenever the sub class was held, even when the new
                        // teacher is this same staff member, in which case the fetch below refills
                        // them. The change notice is shown only when the new TeacherID differs
                        // from the account's staff_id.
                        if (isSubClass) {

                            dbManager.Delete_Student_SubClass(SubClassID);
                            if (staff != Integer.parseInt(TeacherID.trim())) {
                                Notification notification = new Notification(context);
                                Intent intent = new Intent(context, MainActivity.class);
                                notification.DisplasyNotification("مرشد الفصل ", "تم تغير مرشد الفصل " + ClassName + " " + SubClassName, intent);
                            }

                        }

                        // TeacherID is trimmed before parsing, and -1 never leads to an insert.
                        // Example: account staff 7 with TeacherID 7 inserts the sub class,
                        // schedules a fetch and shows the assignment notice; TeacherID 9 with the
                        // sub class held only deletes its students and shows the change notice.
                        if (Integer.parseInt(TeacherID.trim()) != -1 && staff == Integer.parseInt(TeacherID.trim())) {

                            // The stored name joins ClassName and SubClassName with one space, the
                            // same text the notifications use.
                            dbManager.insertSubClasses(Integer.parseInt(SubClassID.trim()), ClassName + " " + SubClassName, Integer.parseInt(SchoolID.trim()), 0);

                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                ComponentName componentName = new ComponentName(context, SubClassJobService.class);


                                PersistableBundle persistableBundle = new PersistableBundle();

                                persistableBundle.putString("db_name", String.valueOf(DBName));
                                persistableBundle.putString("staffID", String.valueOf(staff));
                                persistableBundle.putString("subClassID", String.valueOf(SubClassID.trim()));


                                // Every sub class fetch reuses this ID, so a pending fetch for
                                // another sub class is replaced by this one.
                                JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(1736, componentName);
                                jobInfoBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                                jobInfoBuilder.setExtras(persistableBundle);
                                JobInfo jobInfo = jobInfoBuilder.build();
                                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
                                jobScheduler.schedule(jobInfo);

                            } else {

                                // Below API 24 the same three extras, including the trimmed
                                // subClassID, go to SubClassDataService.
                                Intent intent = new Intent(context, SubClassDataService.class);
                                intent.putExtra("db_name", String.valueOf(DBName));
                                intent.putExtra("staffID", String.valueOf(staff));
                                intent.putExtra("subClassID", String.valueOf(SubClassID.trim()));
                                context.startService(intent);
                            }

                            Notification notification = new Notification(context);
                            Intent intent = new Intent(context, MainActivity.class);
                            notification.DisplasyNotification("مرشد الفصل ", "تم تعينك مرشدا للفصل " + ClassName + " " + SubClassName, intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });

            thread.start();
        } else if (messageType.equals("07")) {
            // Type 07 adds or removes a single student behaviour record. Operation 1 means add or
            // replace, and any other value means delete.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String Response = remoteMessage.getData().get("Response");
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(Response);
                        int StdBehavior_id;
                        int StdID;
                        int SubClassID;
                        int BehaviorID;
                        int Type;
                        int visible;
                        String Operation = jsonObject.getString("Operation");
                        if (Operation.equals("1")) {

                            String StdBehavior_id1 = jsonObject.getString("StdBehaviorID");
                            String StdID1 = jsonObject.getString("StdID");
                            String SubClassID1 = jsonObject.getString("SubClassID");
                            String BehaviorID1 = jsonObject.getString("BehaviorID");
                            String BehaviorTypeID1 = jsonObject.getString("BehaviorTypeID");
                            byte[] data2 = Base64.decode(jsonObject.getString("BehaviorName"), Base64.DEFAULT);
                            String BehaviorName = new String(data2, "UTF-8");
                            String BehaviorDate = jsonObject.getString("StdBehaviorDate");
                            byte[] data3 = Base64.decode(jsonObject.getString("StdBehaviorDetails"), Base64.DEFAULT);
                            String BehaviourDetaiils = new String(data3, "UTF-8");
                            String visible1 = jsonObject.getString("VisibileToGuardian");

                            StdBehavior_id = Integer.parseInt(StdBehavior_id1);
                            StdID = Integer.parseInt(StdID1);
                            SubClassID = Integer.parseInt(SubClassID1);
                            BehaviorID = Integer.parseInt(BehaviorID1);
                            Type = Integer.parseInt(BehaviorTypeID1);
                            visible = Integer.parseInt(visible1);
                            // Deleting by behaviour ID and student before inserting turns a
                            // repeated add into a replacement rather than a duplicate.
                            dbManager.DeleteStudent_Behaviour(StdBehavior_id, StdID);

                            // The server's StdBehaviorID is stored with the row, and visible
                            // carries VisibileToGuardian parsed to int. The literal 0 is passed as
                            // it stands.
                            dbManager.insertStudentBehaviourByPublic(BehaviorID, Type, BehaviorName, StdID, SubClassID,
                                    BehaviorDate, BehaviourDetaiils, StdBehavior_id, 0, visible);

                            // The student's name comes from the local students table. When the
                            // student is not stored locally, the row is still written but no
                            // notification is shown.
                            Cursor c =dbManager.getStudent(StdID);
                            if(c != null && c.getCount() > 0)
                            {
                                c.moveToFirst();
                                String StudentName = c.getString(c.getColumnIndex("StudentName"));
                                Notification notification = new Notification(context);
                                Intent intent = new Intent(context, BehaviourActivity.class);
                                notification.DisplasyNotification("السلوك والاداء", "تم إضافة سلوك للطالب " + StudentName, intent);
                            }

                        } else {
                            // The delete path reads only StdBehaviorID and StdID, and it removes
                            // the behaviour by its ID alone; StdID serves only to look up the
                            // name.
                            String StdBehavior_id1 = jsonObject.getString("StdBehaviorID");
                            dbManager.DeleteStudent_Behaviour(Integer.valueOf(StdBehavior_id1));

                            String StdID1 = jsonObject.getString("StdID");
                            Cursor c =dbManager.getStudent(Integer.parseInt(StdID1));
                            if(c != null && c.getCount() > 0)
                            {
                                c.moveToFirst();
                                String StudentName = c.getString(c.getColumnIndex("StudentName"));
                                Notification notification = new Notification(context);
                                Intent intent = new Intent(context, BehaviourActivity.class);
                                notification.DisplasyNotification("السلوك والاداء", "تم حذف سلوك للطالب " + StudentName, intent);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }else if(messageType.equals("071")){

            // Type 071 synchronises the behaviour catalogue from an array. Each element either
            // deletes one catalogue entry or replaces it.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String Response = remoteMessage.getData().get("Response");
                    JSONArray jsonArray = null;
                    JSONObject jsonObject = null;

                    try {
                        jsonArray = new JSONArray(Response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Elements are applied in array order, so when the same BehaviorID
                            // appears twice, the later element decides the final state.
                            jsonObject = jsonArray.getJSONObject(i);
                            // a null type with an empty name marks a deleted behaviour
                            if(jsonObject.getString("BehaviorTypeID").equals("null") && jsonObject.getString("BehaviorName").equals("")){
                                dbManager.DeleteBeviour(Integer.valueOf(jsonObject.getString("BehaviorID")));

                            }else {
                                int BehaviorTypeID;
                                int BehaviorID;
                                String BehaviorID1 = jsonObject.getString("BehaviorID");
                                String BehaviorTypeID1 = jsonObject.getString("BehaviorTypeID");
                                // The Base64 decode happens only on this branch, because the
                                // delete marker's empty name needs no decoding.
                                byte[] data1 = Base64.decode(jsonObject.getString("BehaviorName"), Base64.DEFAULT);
                                String BehaviorName = new String(data1, "UTF-8");

                                BehaviorID = Integer.parseInt(BehaviorID1);
                                BehaviorTypeID = Integer.parseInt(BehaviorTypeID1);
                                // Deleting before inserting makes this an upsert keyed by
                                // BehaviorID, so resending the same entry leaves one row.
                                dbManager.DeleteBeviour(BehaviorID);
                                dbManager.insertBehaiour(BehaviorID, BehaviorTypeID, BehaviorName);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            });

            thread.start();
    }

        else if (messageType.equals("08")) {
            // Type 08 updates the account's four permission flags. Attendence, Results, DailyBook
            // and Behavior are parsed to int and passed to updateAccount in that order.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String Response = remoteMessage.getData().get("Response");
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(Response);
                        int Attendence ;
                        int Results ;
                        int DailyBook ;
                        int Behavior ;
                        String Attendence1 = jsonObject.getString("Attendence")  ;
                        String Results1 = jsonObject.getString("Results")  ;
                        String DailyBook1 = jsonObject.getString("DailyBook")  ;
                        String Behavior1 = jsonObject.getString("Behavior")  ;
                        Attendence=Integer.parseInt(Attendence1);
                        Results=Integer.parseInt(Results1);
                        DailyBook=Integer.parseInt(DailyBook1);
                        Behavior=Integer.parseInt(Behavior1);
                        dbManager.updateAccount(Attendence,Results,DailyBook,Behavior);



                        Notification notification = new Notification(context);
                        Intent intent = new Intent(context, MainActivity.class);
                        notification.DisplasyNotification("تعديل الصلاحيات  ", "تم تعديل صلاحيات تسجيل الحضور و دفتر المتابعة و السلوك والاداء ونتائج الطلاب " , intent );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            });
            thread.start();
        } else if (messageType.equals("09")) {
            // Type 09 stores a changed password taken from the first element of the Response
            // array; any further elements are not read.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String Response = remoteMessage.getData().get("Response");
                    JSONArray jsonArray = null;
                    JSONObject jsonObject = null;

                    try {
                        jsonArray = new JSONArray(Response);
                                jsonObject = (JSONObject) jsonArray.get(0);
                                String UserID =jsonObject.getString("UserID") ;
                                String Password =jsonObject.getString("Password") ;

                                // The password is passed as sent, without the Base64 decoding
                                // applied to names elsewhere.
                                dbManager.updateAccount(Password);

                        Notification notification = new Notification(context);
                        Intent intent = new Intent(context, MainActivity.class);
                        notification.DisplasyNotification("تعديل كلمة المرور  ", "تم تعديل كلمة المرور الخاصة بك ", intent);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            thread.start();

        }else if(messageType.equals("010")){
            // Type 010 moves a student between sub classes. Data tied to the old sub class is
            // removed if it is held either as a sub class or in the timetable. The student is
            // added under the new sub class if that is held in either way, followed by a data
            // fetch.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final String Response = remoteMessage.getData().get("Response");
                    JSONObject jsonObject;

                    try {
                        jsonObject = new JSONObject(Response);

                        Log.i("objectjkkjkj",jsonObject.toString());
                        String SubClassID = jsonObject.getString("SubClassID");
                        String StudentID = jsonObject.getString("StudentID");
                        byte[] data = Base64.decode(jsonObject.getString("StudentName"), Base64.DEFAULT);
                        String StudentName = new String(data, "UTF-8");
                        String OldSubClassID = jsonObject.getString("OldSubclassID");
                        // Local sub classes are checked first and the timetable only as a
                        // fallback. That order decides where the notification's class name comes
                        // from: SubClassName from getSubclasses, or subclass_name from
                        // getStdy_Tables.
                        boolean isSubClass = CheckSubClass(Integer.parseInt(OldSubClassID));
                        if (isSubClass){
                            // Unlike type 01, the student and behaviour deletes are scoped to the
                            // old SubClassID, while attendance and degrees are deleted by
                            // StudentID alone.
                            dbManager.Delete_Student(Integer.valueOf(StudentID), Integer.valueOf(OldSubClassID));
                            dbManager.DeleteStudent_Behaviours(Integer.valueOf(StudentID), Integer.valueOf(OldSubClassID));
                            dbManager.Delete_Student_attendences(Integer.valueOf(StudentID));
                            dbManager.DeleteStudentDegrees(Integer.valueOf(StudentID));

                            String className = getSubClassName(Integer.parseInt(OldSubClassID));

                            Notification notification = new Notification(context);
                            Intent intent = new Intent(context, MainActivity.class);
                            notification.DisplasyNotification("إضافة طالب ", "تم نقل الطالب " + StudentName + " من الصف " + className, intent);
                        }else if (CheckTimeTable(Integer.parseInt(OldSubClassID))){

                            dbManager.Delete_Student(Integer.valueOf(StudentID), Integer.valueOf(OldSubClassID));
                            dbManager.DeleteStudent_Behaviours(Integer.valueOf(StudentID), Integer.valueOf(OldSubClassID));
                            dbManager.Delete_Student_attendences(Integer.valueOf(StudentID));
                            dbManager.DeleteStudentDegrees(Integer.valueOf(StudentID));

                            String className = getSubClassTimeTable(Integer.parseInt(OldSubClassID));

                            Notification notification = new Notification(context);
                            Intent intent = new Intent(context, MainActivity.class);
                            notification.DisplasyNotification("إضافة طالب ", "تم نقل الطالب " + StudentName + " من الصف " + className, intent);

                        }


                        // The destination is checked independently of the source. A move between
                        // two held sub classes therefore removes and re-adds the student, and a
                        // move to a sub class not held only removes.
                        boolean isSubClass1 = CheckSubClass(Integer.parseInt(SubClassID));
                        if(isSubClass1)
                        {
                            String DBName = "";
                            Cursor c = dbManager.getAccount();
                            if (c != null && c.getCount() > 0) {
                                c.moveToFirst();
                                c.getInt(c.getColumnIndex("staff_id"));
                                DBName = c.getString(c.getColumnIndex("DbName"));

                            }

                            // Deleting first prevents a duplicate if the student is already listed
                            // under the new sub class. RegStatus and Suspended are inserted as 0
                            // because the payload carries neither.
                            dbManager.Delete_Student(Integer.valueOf(StudentID), Integer.valueOf(SubClassID));
                            dbManager.insertStudent(Integer.parseInt(StudentID), Integer.parseInt(SubClassID), StudentName, "0", "0");
                            String className = getSubClassName(Integer.parseInt(SubClassID));
                            Log.i("message1222255", "1" + className);

                            Notification notification = new Notification(context);
                            Intent intent = new Intent(context, MainActivity.class);
                            notification.DisplasyNotification("إضافة طالب ", "تم نقل الطالب " + StudentName + " الى الصف " + className, intent);


                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                ComponentName componentName = new ComponentName(context, getStudentDataJobService.class);


                                PersistableBundle persistableBundle = new PersistableBundle();


                                persistableBundle.putString("db_name", String.valueOf(DBName));
                                persistableBundle.putString("StudentID", String.valueOf(StudentID));


                                // This is the same job ID as type 01, so either message's pending
                                // student fetch replaces the other's.
                                JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(1737, componentName);
                                jobInfoBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                                jobInfoBuilder.setExtras(persistableBundle);
                                JobInfo jobInfo = jobInfoBuilder.build();
                                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
                                jobScheduler.schedule(jobInfo);

                            } else {

                                Intent intent1 = new Intent(context, getStudentDataService.class);
                                intent1.putExtra("db_name", String.valueOf(DBName));
                                intent1.putExtra("StudentID", String.valueOf(StudentID));
                                context.startService(intent1);
                            }
                        }else if (CheckTimeTable(Integer.parseInt(SubClassID))){
                            // Timetable-only destination: the same steps as the branch above,
                            // except that the class name comes from the timetable table.
                            String DBName = "";
                            Cursor c = dbManager.getAccount();
                            if (c != null && c.getCount() > 0) {
                                c.moveToFirst();
                                c.getInt(c.getColumnIndex("staff_id"));
                                DBName = c.getString(c.getColumnIndex("DbName"));

                            }
                            dbManager.Delete_Student(Integer.valueOf(StudentID), Integer.valueOf(SubClassID));
                            dbManager.insertStudent(Integer.parseInt(StudentID), Integer.parseInt(SubClassID), StudentName, "0", "0");
                            String className = getSubClassTimeTable(Integer.parseInt(SubClassID));
                            Log.i("message1222255", "2" + className);

                            Notification notification = new Notification(context);
                            Intent intent = new Intent(context, MainActivity.class);
                            notification.DisplasyNotification("إضافة طالب ", "تم نقل الطالب " + StudentName + " الى الصف " + className, intent);


                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                ComponentName componentName = new ComponentName(context, getStudentDataJobService.class);


                                PersistableBundle persistableBundle = new PersistableBundle();


                                persistableBundle.putString("db_name", String.valueOf(DBName));
                                persistableBundle.putString("StudentID", String.valueOf(StudentID));


                                JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(1737, componentName);
                                jobInfoBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                                jobInfoBuilder.setExtras(persistableBundle);
                                JobInfo jobInfo = jobInfoBuilder.build();
                                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
                                jobScheduler.schedule(jobInfo);

                            } else {

                                Intent intent1 = new Intent(context, getStudentDataService.class);
                                intent1.putExtra("db_name", String.valueOf(DBName));
                                intent1.putExtra("StudentID", String.valueOf(StudentID));
                                context.startService(intent1);
                            }

                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            });
            thread.start();
        }else if (messageType.equals("012")) {
            // Type 012 adds, updates or deletes one exam, signalled by Operation 1, 2 or 3.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final String Response = remoteMessage.getData().get("Response");
                    JSONObject jsonObject = null;

                    try {
                        jsonObject = new JSONObject(Response);
                        int ExamID;


                        String ExamID1 = jsonObject.getString("ExamID");
                        String Operation = jsonObject.getString("Operation");
                        byte[] data1 = Base64.decode(jsonObject.getString("ExamName"), Base64.DEFAULT);
                        String ExamName = new String(data1, "UTF-8");
                        String SchoolID1 = jsonObject.getString("SchoolID");

                        ExamID = Integer.valueOf(ExamID1);

                        // The exam row is deleted for every operation. Operations 1 and 2 then end
                        // as a fresh insert, and 3 leaves it deleted along with its exam subjects.
                        // Example: Operation 2 for ExamID 40 deletes exam 40 and inserts it again
                        // with the new name.
                        dbManager.DeleteExam(ExamID);

                        if (Integer.valueOf(Operation) == 1 || Integer.valueOf(Operation) == 2)
                            dbManager.InsertExam(ExamID, ExamName, Integer.valueOf(SchoolID1));
                        else if (Integer.valueOf(Operation) == 3)
                            dbManager.DeleteExamSubjects(ExamID);

                        // An operation other than 1 to 3 still deletes the exam and shows a
                        // notification with an empty message before the dash.
                        String message = "";
                        if (Integer.valueOf(Operation) == 1)
                            message = context.getString(R.string.exam_added);
                        else if (Integer.valueOf(Operation) == 2)
                            message = context.getString(R.string.exam_updated);
                        else if (Integer.valueOf(Operation) == 3)
                            message = context.getString(R.string.exam_deleted);

                        Notification notification = new Notification(context);
                        Intent intent = new Intent(context, MainActivity.class);
                        notification.DisplasyNotification(context.getString(R.string.results_title), message + "-" + ExamName, intent);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            });
            thread.start();
        } else if (messageType.equals("013")) {
            // Type 013 replaces the exam subjects for one exam and class, keeping only the
            // subjects this staff member teaches.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final String Response = remoteMessage.getData().get("Response");
                    JSONObject jsonObject = null;

                    try {
                        jsonObject = new JSONObject(Response);

                        int ExamID = Integer.valueOf(jsonObject.getString("ExamID"));
                        int ClassID = Integer.valueOf(jsonObject.getString("ClassID"));

                        // The delete is scoped to both ExamID and ClassID, so subjects stored for
                        // other classes in the same exam remain.
                        dbManager.DeleteExamSubjects(ExamID, ClassID);
                        int UserID = 0;

                        // UserID stays 0 without an account row, so only entries with TeacherID 0
                        // would then be stored.
                        Cursor cursor = dbManager.getAccount();
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            UserID = cursor.getInt(cursor.getColumnIndex("staff_id"));
                        }

                        JSONArray jsonArray = jsonObject.getJSONArray("ExamSubjects");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject values = (JSONObject) jsonArray.get(i);
                            String SubjectID1 = values.getString("SubjectID");
                            String MaxDegree1 = values.getString("MaxDegree");
                            String PassDegree1 = values.getString("PassDegree");
                            String SubClassID1 = values.getString("SubClassID");
                            String TeacherID1 = values.getString("TeacherID");
                            byte[] data = Base64.decode(values.getString("SubjectName"), Base64.DEFAULT);
                            String SubjectName1 = new String(data, "UTF-8");

                            // Example: with staff_id 7, an entry with TeacherID 7 is inserted with
                            // MaxDegree and PassDegree parsed as floats, and one with TeacherID 9
                            // is skipped.
                            if (Integer.parseInt(TeacherID1) == UserID) {
                                dbManager.insertExamSubjects(Integer.parseInt(SubjectID1), SubjectName1, ExamID, Integer.parseInt(SubClassID1), ClassID, Float.parseFloat(MaxDegree1), Float.parseFloat(PassDegree1));

                            }
                        }


                        // The exam name for the notice comes from the local exam table, so it is
                        // empty if type 012 has not stored this exam.
                        Cursor cursor1 = dbManager.getExam(ExamID);
                        String ExamName = "";
                        if (cursor1 != null && cursor1.getCount() > 0) {
                            cursor1.moveToFirst();
                            ExamName = cursor1.getString(cursor1.getColumnIndex("ExamName"));
                        }

                        Notification notification = new Notification(context);
                        Intent intent = new Intent(context, MainActivity.class);
                        notification.DisplasyNotification(context.getString(R.string.results_title), context.getString(R.string.exam_subjects_updated) + " - " + ExamName, intent);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            });
            thread.start();
        } else if (messageType.equals("014")) {
            // Type 014 replaces the results of one subject in one sub class for one exam,
            // including each listed student's degree.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    final String Response = remoteMessage.getData().get("Response");
                    JSONObject jsonObject = null;

                    try {
                        jsonObject = new JSONObject(Response);

                        Log.i("SubjectResultObjectcccc", jsonObject.toString());

                        String ExamID1 = jsonObject.getString("ExamID");
                        String SubjectID1 = jsonObject.getString("SubjectID");
                        String SubClassID1 = jsonObject.getString("SubClassID");
                        String YearID1 = jsonObject.getString("YearID");

                        // The existing result header is deleted and a new one saved.
                        // SaveSubjectsResults returns a row ID, and the degree rows and
                        // notification follow only when that ID is positive.
                        dbManager.DeleteSubjectsResults(Integer.valueOf(SubClassID1), Integer.valueOf(SubjectID1), Integer.valueOf(ExamID1));
                        long id = dbManager.SaveSubjectsResults(Integer.valueOf(SubClassID1), Integer.valueOf(SubjectID1), Integer.valueOf(ExamID1), 1, 0, 1, 1, 0);
                        if (id > 0) {
                            // Degrees for the same sub class, subject and exam are cleared before
                            // the loop, so the message's list becomes the full set.
                            dbManager.DeleteDegrees(Integer.valueOf(SubClassID1), Integer.valueOf(SubjectID1), Integer.valueOf(ExamID1));
                            JSONArray jsonArray = jsonObject.getJSONArray("StudentsDegrees");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject values = (JSONObject) jsonArray.get(i);
                                String StdID1 = values.getString("StdID");
                                String Degree1 = values.getString("Degree");

                                // -1 marks an absent student, -2 a student without a degree
                                float degree;
                                // Either the Arabic absence marker or A/a gives -1, and either the
                                // other Arabic marker or N/n gives -2. Any other text is parsed as
                                // a number, so 17.5 is stored as 17.5.
                                if (Degree1.equals("غ") || Degree1.equals("A") || Degree1.equals("a"))
                                    degree = -1;
                                else if (Degree1.equals("لا") || Degree1.equals("N") || Degree1.equals("n"))
                                    degree = -2;
                                else
                                    degree = Float.valueOf(Degree1);

                                dbManager.SaveDegrees(Integer.valueOf(SubClassID1), Integer.valueOf(SubjectID1), Integer.valueOf(ExamID1), Integer.valueOf(StdID1), degree);

                            }

                            // After all degrees are saved, the exam subject row with the same keys
                            // is updated with 1.
                            dbManager.UpdateExamSubjects(Integer.valueOf(SubClassID1), Integer.valueOf(SubjectID1), Integer.valueOf(ExamID1), 1);

                            Notification notification = new Notification(context);
                            Intent intent = new Intent(context, MainActivity.class);
                            notification.DisplasyNotification(context.getString(R.string.results_title), context.getString(R.string.degree_updated), intent);


                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            thread.start();
        } else if (messageType.equals("015")) {

            // Type 015 passes only MessageID to a job or service that updates the teacher's
            // results; the payload is not read here.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        ComponentName componentName = new ComponentName(context, UpdateTeacherResultJobService.class);


                        PersistableBundle persistableBundle = new PersistableBundle();

                        persistableBundle.putString("MessageID", MessageID);

                        // ID 13 differs from the other job IDs here, so this job does not replace
                        // them. A second 015 message before it runs does replace the first one's
                        // MessageID.
                        JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(13, componentName);
                        jobInfoBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                        jobInfoBuilder.setExtras(persistableBundle);
                        JobInfo jobInfo = jobInfoBuilder.build();
                        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
                        jobScheduler.schedule(jobInfo);

                    } else {

                        Intent serviceIntent = new Intent(context, UpdateTeacherResults.class);
                        serviceIntent.putExtra("MessageID", MessageID);
                        context.startService(serviceIntent);

                    }

                }
            });
            thread.start();
        }
        // Reached after whichever branch ran, including for unmatched codes. With no active
        // connection the acknowledgement is skipped, and this class does not retry it later.
        if(checkNetworkConnection()){
            UpdateMessageReceived(MessageID,Received);

        }else {
            Log.i("FireBase", "No Internet Found");

        }


    }

    //save received message
    private void  UpdateMessageReceived(final String MessageID, final int Received) {
        // Builds and queues a form POST telling the server that this device received MessageID,
        // then returns at once. The server's reply, or its failure, is only logged and changes no
        // local data.
        pUtil = new PUtil(this);
        Log.i("FireBase", "Internet Found");

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://app.teachers-sync.example/messageReceived.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("FireBase", response);
                        try {

                            Log.i("FireBase", "messageReceived Response: "+response);
                        } catch (Error error) {
                            Log.i("FireBase", "messageReceived Error: "+error.getMessage());

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("FireBase", "messageReceived Response error: "+error.getMessage());
                    }

                }) {
            // Sets the form content type explicitly, matching how Volley encodes the parameters
            // from getParams.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");

                return headers;
            }

            // Parameters are built when Volley sends the request, so pUtil must already be
            // assigned. MessageID + "" turns a missing MessageID into the text null. EntityType is
            // fixed at 1, and EntityID comes from PUtil.GetStaffID.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("MessageID", MessageID + "");
                params.put("Received", Received + "");
                params.put("EntityType", "1");
                params.put("EntityID", pUtil.GetStaffID());

                return params;
            }
        };
        // Each attempt waits up to 1000 ms on the socket. DefaultRetryPolicy then retries
        // DEFAULT_MAX_RETRIES times, growing the timeout by the default backoff multiplier between
        // attempts.
        int socketTimeout = 1000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        MySingleton.getmInstance(context).addToRequestQueue(stringRequest);
    }


    /**
     * True when getSubclasses returns a non-null cursor with at least one row for the ID; a null
     * cursor counts as not held. Types 01, 06 and 010 use it to decide whether a sub class is held
     * locally.
     */
    private boolean CheckSubClass(int subClassID) {
        boolean isSubClass;
        Cursor subclasses = dbManager.getSubclasses(subClassID);
        if (subclasses != null && subclasses.getCount() > 0) {
            isSubClass = true;
        } else
            isSubClass = false;


        return isSubClass;
    }
    /**
     * The same test run against getStdy_Tables, which type 010 uses when the sub class is not
     * among the local sub classes.
     */
    private boolean CheckTimeTable(int subClassID){
       boolean istable;
       Cursor cursorTabele = dbManager.getStdy_Tables(subClassID);
       if(cursorTabele != null && cursorTabele.getCount() > 0){
           istable=true;

       }else {
           istable=false;
       }
       return istable;

   }
    /**
     * Returns subclass_name from the first timetable row for the ID, or an empty string when there
     * is none. Several rows may match, and their count is logged.
     */
    private String getSubClassTimeTable(int sbID) {
        String SubClasses = "";
        Cursor subClasesCursor = dbManager.getStdy_Tables(sbID);
        if (subClasesCursor != null && subClasesCursor.getCount() > 0) {
            subClasesCursor.moveToFirst();
            Log.i("countttt", "**** "+subClasesCursor.getCount());
            String subClassName = subClasesCursor.getString(subClasesCursor.getColumnIndex("subclass_name"));

            SubClasses = subClassName;

        }
        return SubClasses;
    }
    /**
     * Returns SubClassName from the first local sub class row, or an empty string when none is
     * found, which then leaves a blank class name in the notification text.
     */
    private String getSubClassName(int sbID) {
        String SubClasses = "";

        Cursor subClasesCursor = dbManager.getSubclasses(sbID);
        if (subClasesCursor != null && subClasesCursor.getCount() > 0) {
            subClasesCursor.moveToFirst();
            String subClassName = subClasesCursor.getString(subClasesCursor.getColumnIndex("SubClassName"));

            SubClasses = subClassName;

        }

        return SubClasses;

    }
    //internet connection
    public boolean checkNetworkConnection() {
        // True only when an active network exists and reports itself connected. onMessageReceived
        // uses this to decide whether the acknowledgement is sent.
        ConnectivityManager connectivityManager;
        connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return ((networkInfo != null) && networkInfo.isConnected());
    }

}
