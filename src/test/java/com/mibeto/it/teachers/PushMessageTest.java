/*
 * Feeds push messages to MyFirebaseMassagingService as Firebase would, each carrying a message
 * type, a MessageID and an optional JSON Response. It then checks the database rows written, the
 * notification posted and the activity it opens, and the follow-up jobs scheduled with their
 * extras. A follow-up job is then run directly, with the extras read back from the scheduler. The
 * last tests check receipts on the server, that notifications keep distinct intents, and that a
 * preference read in the middle of a write loses nothing.
 */
package com.mibeto.it.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static schoolserver.SchoolServer.b64;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PersistableBundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonParser;
import com.mibeto.Services.DailyBookSyncJobService;
import com.mibeto.Services.SubClassJobService;
import com.mibeto.Services.TeacherTableJobService;
import com.mibeto.Services.UpdateTeacherResultJobService;
import com.mibeto.Services.getStudentDataJobService;
import com.mibeto.Uitlity.MyFirebaseMassagingService;
import com.mibeto.Uitlity.PUtil;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.Robolectric;

import schoolserver.Account;

/** The push messages, handed to the messaging service as Firebase hands them, and their receipt (messageReceived.php). */
public class PushMessageTest extends ServerTest {

    /** Hands a data message to the service as Firebase does; ' in the response stands for ". */
    void push(String type, String messageID, String response) {
        // "x" is only the builder's recipient; the data keys are the ones the service reads.
        RemoteMessage.Builder m = new RemoteMessage.Builder("x").addData("messageType", type).addData("MessageID", messageID);
        if (response != null) {
            // Single quotes let the JSON be written inside Java strings; a null response leaves
            // the key out.
            m.addData("Response", response.replace('\'', '"'));
        }
        // Calls onMessageReceived directly on a set-up service, with no Firebase involved.
        Robolectric.setupService(MyFirebaseMassagingService.class).onMessageReceived(m.build());
    }

    /** Waits for the notification with this text and gives the activity it opens. */
    String posted(String text) throws InterruptedException {
        // Single-element array, so the lambda below can hand back the matching notification.
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification[] found = new Notification[1];
        waitFor("the notification " + text, () -> {
            // Scans every posted notification on each poll; when several match, the last one wins.
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                if (text.equals(n.extras.getString(Notification.EXTRA_TEXT))) {
                    found[0] = n;
                }
            }
            return found[0] != null;
        });
        // The short class name keeps the leading dot, as in ".MainActivity".
        return shadowOf(found[0].contentIntent).getSavedIntent().getComponent().getShortClassName();
    }

    /** Waits until the job pending under this id is for this service with these extras ("key=value" in key order). */
    PersistableBundle job(int id, Class<? extends JobService> service, String extras) throws InterruptedException {
        // Waits for a signature of the form "service networkType key=value ...", which must use
        // NETWORK_TYPE_ANY.
        JobScheduler js = app.getSystemService(JobScheduler.class);
        waitFor("the job " + id + ": " + extras, () -> {
            JobInfo job = shadowOf(js).getPendingJob(id);
            // A missing job gives an empty signature, which never matches, so the wait goes on.
            StringBuilder sb = new StringBuilder(job == null ? "" : job.getService().getClassName() + " " + job.getNetworkType());
            // TreeSet orders keys by String comparison, where upper case sorts first, so
            // "StudentID=101 db_name=nour_school" puts StudentID before db_name.
            for (String k : job == null ? new TreeSet<String>() : new TreeSet<>(job.getExtras().keySet())) {
                sb.append(' ').append(k).append('=').append(job.getExtras().getString(k));
            }
            return sb.toString().equals(service.getName() + " " + JobInfo.NETWORK_TYPE_ANY + " " + extras);
        });
        // Returns the pending job's extras so the test can start that job with them.
        return shadowOf(js).getPendingJob(id).getExtras();
    }

    /** The services of the pending jobs. */
    Set<String> pending() {
        // A set of class names, so two jobs for the same service count once.
        return app.getSystemService(JobScheduler.class).getAllPendingJobs().stream().map(j -> j.getService().getClassName()).collect(Collectors.toSet());
    }

    @Test
    public void studentMessagesRewriteTheStudentAndFetchTheirRecords() throws Exception {
        signUp();
        // Text fields go through b64 before they are sent, and the stored name comes back as plain
        // text.
        push("01", "1", "{'SubClassID':'5','StudentID':'101','StudentName':'" + b64("محمد علي") + "','RegStatus':'1','Suspended':'0'}");
        assertEquals(".MainActivity", posted("تم تحديث بيانات الطالب محمد علي"));
        assertEquals(List.of(Arrays.asList("5", "محمد علي", "1", "0")), rows("SELECT SubClassID, StudentName, RegStatus, Suspended FROM Student WHERE StdID = 101"));
        // No behaviour record exists for the student until the follow-up job has fetched it.
        assertEquals(0, count("SELECT COUNT(*) FROM StudentBehavior WHERE StdID = 101"));
        // Job 1737 fetches the student's records using the StudentID and db_name extras.
        PersistableBundle extras = job(1737, getStudentDataJobService.class, "StudentID=101 db_name=nour_school");
        assertTrue(startJob(Robolectric.setupService(getStudentDataJobService.class), 1737, extras));
        waitFor("the student's records", () -> count("SELECT COUNT(*) FROM StudentBehavior WHERE StdID = 101") == 1);

        // The same student again, now suspended, overwrites the earlier values.
        push("02", "2", "{'SubClassID':'5','StudentID':'101','StudentName':'" + b64("محمد علي حسن") + "','RegStatus':'1','Suspended':'1'}");
        assertEquals(".MainActivity", posted("تم تحديث بيانات الطالب محمد علي حسن"));
        assertEquals(List.of(Arrays.asList("5", "محمد علي حسن", "1", "1")), rows("SELECT SubClassID, StudentName, RegStatus, Suspended FROM Student WHERE StdID = 101"));

        // from class 9, which the teacher only teaches, to class 5, which the teacher guides
        push("010", "3", "{'SubClassID':'5','StudentID':'121','StudentName':'" + b64("سلمى حسين النور") + "','OldSubclassID':'9'}");
        // The move notification names the new sub-class, which the teacher guides.
        assertEquals(".MainActivity", posted("تم نقل الطالب سلمى حسين النور الى الصف أ"));
        assertEquals(List.of(List.of("5")), rows("SELECT SubClassID FROM Student WHERE StdID = 121"));
        // A moved student's records are fetched under the same job id.
        job(1737, getStudentDataJobService.class, "StudentID=121 db_name=nour_school");
    }

    @Test
    public void timetableMessagesWithdrawTheTableAndFetchItAgain() throws Exception {
        signUp();
        push("01", "3", "{'SubClassID':'5','StudentID':'101','StudentName':'" + b64("محمد علي") + "','RegStatus':'1','Suspended':'0'}");
        // The wait makes sure the student's fetch is already scheduled before the timetable
        // messages.
        posted("تم تحديث بيانات الطالب محمد علي"); // after the student's fetch is scheduled
        push("041", "4", null);
        // Message "041" empties the timetable synchronously.
        assertEquals(0, count("SELECT COUNT(*) FROM stdy_tables"));
        assertEquals(".MainActivity", posted("تم سحب جدول المعلم من النظام "));
        // Message "04" schedules the timetable fetch as job 1735.
        push("04", "5", null);
        // the student's fetch is still pending: the table's job has an id of its own
        assertEquals(Set.of(getStudentDataJobService.class.getName(), TeacherTableJobService.class.getName()), pending());
        PersistableBundle extras = job(1735, TeacherTableJobService.class, "db_name=nour_school staffID=42");
        assertTrue(startJob(Robolectric.setupService(TeacherTableJobService.class), 1735, extras));
        waitFor("the timetable", () -> count("SELECT COUNT(*) FROM stdy_tables") == 10);
        // Receipts for messages 3, 4 and 5 must all reach the server.
        waitFor("the receipts", () -> Stream.of(3, 4, 5).noneMatch(id -> server.where("receipts", "MessageID", id).isEmpty()));
    }

    @Test
    public void guideAndDailyBookMessagesFetchTheClassAndTheNotes() throws Exception {
        signUp();
        push("06", "6", "{'SubClassID':'9','SubClassName':'" + b64("أ") + "','ClassName':'" + b64("الصف الثامن") + "','SchoolID':'1','TeacherID':'42'}");
        // The notification joins ClassName and SubClassName with a space.
        assertEquals(".MainActivity", posted("تم تعينك مرشدا للفصل الصف الثامن أ"));
        // The stored sub-class name is joined the same way, "الصف الثامن" + " " + "أ".
        assertEquals(List.of(Arrays.asList("الصف الثامن أ", "1")), rows("SELECT SubClassName, SchoolID FROM SubClasses_tables WHERE SubClassID = 9"));
        PersistableBundle extras = job(1736, SubClassJobService.class, "db_name=nour_school staffID=42 subClassID=9");
        // Changing the server's student before the job runs lets the wait prove that the job
        // fetched from the server.
        server.find("students", "StudentID", 122).addProperty("StudentName", "إدريس محمود علي");
        assertTrue(startJob(Robolectric.setupService(SubClassJobService.class), 1736, extras));
        waitFor("the class's students", () -> rows("SELECT StudentName FROM Student WHERE StdID = 122").equals(List.of(List.of("إدريس محمود علي"))));

        // A guide assignment for teacher 43, not this teacher (42), posts a change notice and
        // stores no sub-class.
        push("06", "7", "{'SubClassID':'6','SubClassName':'" + b64("ب") + "','ClassName':'" + b64("الصف السابع") + "','SchoolID':'1','TeacherID':'43'}");
        assertEquals(".MainActivity", posted("تم تغير مرشد الفصل الصف السابع ب"));
        assertEquals(0, count("SELECT COUNT(*) FROM SubClasses_tables WHERE SubClassID = 6"));

        // Of the two daily-book entries only the one for staffID 42 schedules a job, which carries
        // that entry's class, sub-class and date.
        push("05", "8", "[{'SubClassID':'9','ClassID':'8','staffID':'43','DailyBookDate':'2026-12-13'},"
                + "{'SubClassID':'5','ClassID':'7','staffID':'42','DailyBookDate':'2026-12-12'}]");
        extras = job(1732, DailyBookSyncJobService.class, "ClassID=7 DailyBookDate=2026-12-12 SubClassID=5 db_name=nour_school staffID=42");
        // The server's note is changed before the job runs, so the new text can only come from its
        // fetch.
        server.find("dailyBook", "DailyBookID", 701).addProperty("DailyBookDetails", "حل تمارين صفحة 46");
        assertTrue(startJob(Robolectric.setupService(DailyBookSyncJobService.class), 1732, extras));
        waitFor("the note", () -> rows("SELECT Note FROM Dailly_tables WHERE PublicDailybookID = 701").equals(List.of(List.of("حل تمارين صفحة 46"))));
    }

    @Test
    public void attendanceBehaviourAndAccountMessagesWriteTheirTables() throws Exception {
        signUp();
        // %s takes the Attendance array; both sheets below share AttendanceID 55.
        String sheet = "{'SubClassID':'5','ClassID':'7','AttendanceID':'55','AttendanceDate':'2026-12-14','Attendance':[%s]}";
        push("03", "9", String.format(sheet, "{'StdID':'101','AttendStatus':'" + b64("1") + "','Notes':'" + b64("تأخر ") + "'}"));
        assertEquals(".AttendanceActivity", posted("تم أخذ الحضور والغياب "));
        assertEquals(List.of(Arrays.asList("55", "0")), rows("SELECT PublicAttendanceID, Sync FROM attendence WHERE A_date = '2026-12-14'"));
        // The trailing space sent in "تأخر " is stored trimmed, and the AttendStatus of b64("1")
        // becomes Attend 1.
        assertEquals(List.of(Arrays.asList("101", "1", "تأخر")), rows("SELECT StdID, Attend, Notes FROM Student_attendence"));
        push("03", "10", String.format(sheet, "{'StdID':'102','AttendStatus':'" + b64("2") + "','Notes':''}"));
        // The second sheet with the same AttendanceID replaces the student rows, so only 102
        // remains.
        waitFor("the sheet's new rows", () -> rows("SELECT StdID, Attend, Notes FROM Student_attendence").equals(List.of(Arrays.asList("102", "2", ""))));
        // The sheet row itself is kept, not duplicated.
        assertEquals(1, count("SELECT COUNT(*) FROM attendence"));

        // Operation 1 adds a behaviour record, which is stored with Sync 0.
        push("07", "11", "{'Operation':'1','StdBehaviorID':'900','StdID':'101','SubClassID':'5','BehaviorID':'4','BehaviorTypeID':'2','BehaviorName':'"
                + b64("عدم إحضار الكتاب") + "','StdBehaviorDate':'2026-12-14','StdBehaviorDetails':'" + b64("نسي كتاب العلوم") + "','VisibileToGuardian':'1'}");
        assertEquals(".BehaviourActivity", posted("تم إضافة سلوك للطالب محمد علي حسن"));
        assertEquals(List.of(Arrays.asList("101", "5", "4", "عدم إحضار الكتاب", "نسي كتاب العلوم", "1", "0")), rows("SELECT StdID, SubClassID, BehaviorID,"
                + " BehaviorName, StdBehaviorDetails, VisibileToGuardian, Sync FROM StudentBehavior WHERE PublicStdBehaviorID = 900"));
        // Operation 2 deletes the record with that StdBehaviorID.
        push("07", "12", "{'Operation':'2','StdBehaviorID':'900','StdID':'101'}");
        assertEquals(".BehaviourActivity", posted("تم حذف سلوك للطالب محمد علي حسن"));
        assertEquals(0, count("SELECT COUNT(*) FROM StudentBehavior WHERE PublicStdBehaviorID = 900"));

        // The catalogue update renames behaviour 4; behaviour 5, with a null type and an empty
        // name, ends with no row.
        push("071", "13", "[{'BehaviorID':'4','BehaviorTypeID':'2','BehaviorName':'" + b64("نسيان الكتاب") + "'},{'BehaviorID':'5','BehaviorTypeID':null,'BehaviorName':''}]");
        waitFor("the catalogue", () -> count("SELECT COUNT(*) FROM TABLE_BEHAVIOUR WHERE BehaviorID = 5") == 0
                && rows("SELECT BehaviorName FROM TABLE_BEHAVIOUR WHERE BehaviorID = 4").equals(List.of(List.of("نسيان الكتاب"))));

        // Message "08" overwrites the four permission flags with the values sent.
        push("08", "14", "{'Attendence':'0','Results':'1','DailyBook':'0','Behavior':'1'}");
        assertEquals(".MainActivity", posted("تم تعديل صلاحيات تسجيل الحضور و دفتر المتابعة و السلوك والاداء ونتائج الطلاب "));
        assertEquals(List.of(Arrays.asList("0", "1", "0", "1")), rows("SELECT Attendence, Results, DailyBook, Behavior FROM account"));
        // The password arrives already hashed and is stored exactly as sent.
        push("09", "15", "[{'UserID':'17','Password':'" + Account.md5("new123") + "'}]");
        assertEquals(".MainActivity", posted("تم تعديل كلمة المرور الخاصة بك "));
        assertEquals(List.of(List.of(Account.md5("new123"))), rows("SELECT password FROM account"));
    }

    @Test
    public void examMessagesWriteExamsSubjectsAndDegreesAndFetchIssuedResults() throws Exception {
        signUp();
        // Operation 1 adds, 2 updates and 3 deletes the exam, as the notifications below show.
        String exam = "{'ExamID':'9','Operation':'%s','ExamName':'%s','SchoolID':'1'}";
        push("012", "16", String.format(exam, "1", b64("اختبار قصير")));
        // The notice is the string resource, a dash, then the decoded exam name.
        assertEquals(".MainActivity", posted(app.getString(R.string.exam_added) + "-اختبار قصير"));
        push("012", "17", String.format(exam, "2", b64("اختبار الشهر الثاني")));
        assertEquals(".MainActivity", posted(app.getString(R.string.exam_updated) + "-اختبار الشهر الثاني"));
        assertEquals(List.of(List.of("اختبار الشهر الثاني")), rows("SELECT ExamName FROM exams WHERE ExamID = 9"));

        String subject = "{'SubjectID':'%s','MaxDegree':'50','PassDegree':'25','SubClassID':'5','TeacherID':'%s','SubjectName':'" + b64("مادة") + "'}";
        // Two subjects are sent, one for teacher 42 and one for teacher 43.
        push("013", "18", "{'ExamID':'9','ClassID':'7','ExamSubjects':[" + String.format(subject, 3, 42) + "," + String.format(subject, 4, 43) + "]}");
        assertEquals(".MainActivity", posted(app.getString(R.string.exam_subjects_updated) + " - اختبار الشهر الثاني"));
        // Only the subject taught by teacher 42 (SubjectID 3) is stored, and it is still open.
        assertEquals(List.of(Arrays.asList("3", "5", "50", "25", "0")), rows("SELECT SubjectID, SubClassID, MaxDegree, PassDegree, Closed FROM ExamSubjects WHERE ExamID = 9"));

        push("014", "19", "{'ExamID':'9','SubjectID':'3','SubClassID':'5','YearID':'2026','StudentsDegrees':["
                + "{'StdID':'101','Degree':'40'},{'StdID':'102','Degree':'غ'},{'StdID':'103','Degree':'12.5'},{'StdID':'104','Degree':'N'}]}");
        assertEquals(".MainActivity", posted(app.getString(R.string.degree_updated)));
        // Numbers are stored as sent, 'غ' becomes -1 and 'N' becomes -2.
        assertEquals(Arrays.asList(Arrays.asList("101", "40"), Arrays.asList("102", "-1"), Arrays.asList("103", "12.5"), Arrays.asList("104", "-2")),
                rows("SELECT StdID, Degree FROM stddegree WHERE ExamID = 9 ORDER BY StdID"));
        // Degrees from a push make a closed, published, from-server result with no public result
        // id, not awaiting sync.
        assertEquals(List.of(Arrays.asList("1", "0", "1", "1", "0")), rows("SELECT Closed, PublicResultID, Published, FromServer, Sync FROM SubjectsResults WHERE ExamID = 9"));
        // The exam subject is closed as well.
        assertEquals(List.of(List.of("1")), rows("SELECT Closed FROM ExamSubjects WHERE ExamID = 9"));

        push("012", "20", String.format(exam, "3", b64("اختبار الشهر الثاني")));
        assertEquals(".MainActivity", posted(app.getString(R.string.exam_deleted) + "-اختبار الشهر الثاني"));
        assertEquals(0, count("SELECT COUNT(*) FROM exams WHERE ExamID = 9"));
        // Deleting an exam also removes its subjects.
        assertEquals(0, count("SELECT COUNT(*) FROM ExamSubjects WHERE ExamID = 9"));

        push("015", "901", null);
        // Message "015" only schedules job 13 with its MessageID; the fetch runs when that job
        // starts.
        PersistableBundle extras = job(13, UpdateTeacherResultJobService.class, "MessageID=901");
        assertTrue(startJob(Robolectric.setupService(UpdateTeacherResultJobService.class), 13, extras));
        waitFor("the issued result", () -> count("SELECT ResultID FROM ExamSubjects WHERE SubClassID = 9") == 3001);
    }

    @Test
    public void receiptReachesTheServerWithTheTeachersId() throws Exception {
        // Stores staff id 42 and the database name, then waits until GetStaffID reads the id back.
        new PUtil(app).SetAppInfo(String.valueOf(STAFF_ID), DB_NAME);
        waitFor("the staff id", () -> new PUtil(app).GetStaffID().equals("42"));
        push("01", "902", "{'SubClassID':'5','StudentID':'121','StudentName':'" + b64("سلمى") + "','RegStatus':'1','Suspended':'0'}");
        // Waits until the server marks message 902 as received.
        waitFor("the receipt", () -> server.find("messages", "MessageID", 902).get("Received").getAsInt() == 1);
        // Gson's JsonParser reads leniently, so single quotes parse; the receipt carries
        // EntityType 1 and the staff id 42 as EntityID.
        assertEquals(List.of(JsonParser.parseString("{'MessageID':'902','Received':'1','EntityType':'1','EntityID':'42'}")),
                server.where("receipts", "MessageID", 902)); // a late receipt of another test's message may be there too
    }

    @Test
    public void twoNotificationsPostedTogetherKeepTheirOwnIdsAndIntents() throws Exception {
        com.mibeto.Uitlity.Notification notification = new com.mibeto.Uitlity.Notification(app);
        // Same title, different text and extra: each notification must keep its own content
        // intent.
        notification.DisplasyNotification("t", "1", new Intent(app, MainActivity.class).putExtra("n", "1"));
        notification.DisplasyNotification("t", "2", new Intent(app, MainActivity.class).putExtra("n", "2"));
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(2, all.size());
        for (Notification n : all) {
            // Each notification's text must match the "n" extra of its own intent, so neither
            // intent replaced the other.
            assertEquals(n.extras.getString(Notification.EXTRA_TEXT), shadowOf(n.contentIntent).getSavedIntent().getStringExtra("n"));
        }
    }

    /** A read of the receipt's staff id made between a write's put and its commit (on the writer's thread) loses no write. */
    @Test
    public void aReadBetweenAWritesPutAndCommitLosesNothing() throws Exception {
        // The real preference file that the proxies below forward to.
        SharedPreferences prefs = app.getSharedPreferences("Putil", 0);
        // The test thread; its edit() calls are left unwrapped.
        Thread reader = Thread.currentThread();
        CountDownLatch put = new CountDownLatch(1), read = new CountDownLatch(1);
        // PUtil gets a context whose preferences are a proxy over the real ones.
        PUtil pUtil = new PUtil(new ContextWrapper(app) {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                return (SharedPreferences) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] {SharedPreferences.class}, (p, m, a) -> {
                    Object r = m.invoke(prefs, a);
                    // Only edit() called from another thread gets a wrapped editor; every other
                    // call returns the real result.
                    return !m.getName().equals("edit") || Thread.currentThread() == reader ? r : Proxy.newProxyInstance(Context.class.getClassLoader(),
                            new Class<?>[] {SharedPreferences.Editor.class}, (e, em, ea) -> {
                                Object er = em.invoke(r, ea);
                                // After forwarding putString, the writer signals the test and
                                // blocks for up to five seconds, so the value sits between put and
                                // commit.
                                if (em.getName().equals("putString")) {
                                    put.countDown();
                                    read.await(5, TimeUnit.SECONDS);
                                }
                                return er;
                            });
                });
            }
        });
        // The write is expected to run on another thread, so this call returns while the writer is
        // still going.
        pUtil.SetOrgID("7");
        // Goes on only once the writer is parked between put and commit.
        assertTrue(put.await(5, TimeUnit.SECONDS));
        // The read happens inside that window.
        pUtil.GetStaffID();
        read.countDown();
        // Once released, the write must still land "7" under KEY_ORG_ID.
        waitFor("the organisation id", () -> "7".equals(prefs.getString(PUtil.KEY_ORG_ID, null)));
    }
}
