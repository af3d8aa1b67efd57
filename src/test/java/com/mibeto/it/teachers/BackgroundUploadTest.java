/*
 * Checks three background uploads against the fake school server that the ServerTest base runs:
 * the push-token upload, the error-log upload and the upload of every unsynced local row. Each
 * test first seeds shared preferences or the local database. It then starts a service, either as a
 * job through startJob with a job id or as a started service through startCommand. Uploads finish
 * on other threads, so each check first polls with waitFor and then reads the server's stored
 * records (find, array, requests) and the local database (count, rows).
 */
package com.mibeto.it.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.PersistableBundle;

import com.google.gson.JsonObject;
import com.mibeto.Services.AllSyncJobService;
import com.mibeto.Services.CatchLog;
import com.mibeto.Services.CatchLogJobService;
import com.mibeto.Services.MyJobScheduler;
import com.mibeto.Services.UpdateToken;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The uploads that home schedules with no extras: the push token, the error log and all pending changes. */
public class BackgroundUploadTest extends ServerTest {

    /**
     * Only the test that expects no token request uses this path, to check that the server logged
     * no request for it.
     */
    private static final String TOKEN_PATH = "/myschool_connect/teachers/app-updateToken.php";

    /**
     * Writes to the same preferences file and REG_TOKEN key that the test later reads UPDATED
     * from. commit() writes synchronously, so the token is stored before the job starts.
     */
    private void storeToken(String token) {
        app.getSharedPreferences("myschool_Tec", Context.MODE_PRIVATE).edit().putString("REG_TOKEN", token).commit();
    }

    @Test
    public void tokenJobSendsTheStoredTokenAndKeepsTheReply() throws Exception {
        signUp();
        storeToken("token-one");
        // These jobs take no extras, so the bundle is empty; startJob must return true for the job
        // to count as started.
        assertTrue(startJob(Robolectric.setupService(MyJobScheduler.class), 125, new PersistableBundle()));
        waitFor("the token", () -> server.find("tokens", "StaffID", STAFF_ID) != null);
        assertEquals("token-one", server.find("tokens", "StaffID", STAFF_ID).get("Token").getAsString());
        // The test waits for the key to exist before reading it. Otherwise the default of true
        // passed to getBoolean would make the next assertion fail only because the reply had not
        // arrived yet.
        waitFor("the UPDATED flag", () -> app.getSharedPreferences("myschool_Tec", Context.MODE_PRIVATE).contains("UPDATED"));
        assertFalse(app.getSharedPreferences("myschool_Tec", Context.MODE_PRIVATE).getBoolean("UPDATED", true));

        // the started service of older Androids sends a refreshed token the same way
        storeToken("token-two");
        // Flags 0 and start id 1 run onStartCommand once, as a single start of the service would.
        Robolectric.buildService(UpdateToken.class, new Intent(app, UpdateToken.class)).create().startCommand(0, 1);
        waitFor("the new token", () -> server.find("tokens", "StaffID", STAFF_ID).get("Token").getAsString().equals("token-two"));
    }

    @Test
    public void tokenJobWithoutATokenSendsNothing() throws Exception {
        signUp();
        assertTrue(startJob(Robolectric.setupService(MyJobScheduler.class), 125, new PersistableBundle()));
        // Nothing positive can be waited for when no request should happen, so the test sleeps
        // half a second to let a request appear if one were going to.
        Thread.sleep(500);
        waitFor("idle", () -> true);
        // The real check: the server logged no request on the token path.
        assertTrue(server.requests(TOKEN_PATH).isEmpty());
    }

    @Test
    public void tokenServiceStopsWhenItHasNothingToSend() throws Exception {
        // The first start has no signed-up teacher and no stored token, and the service stops
        // itself.
        assertTrue(shadowOf(Robolectric.buildService(UpdateToken.class).create().startCommand(0, 1).get()).isStoppedBySelf());
        signUp();
        storeToken("token-one");
        // The second start has a token, but with a null active network the service again stops
        // itself without sending.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertTrue(shadowOf(Robolectric.buildService(UpdateToken.class).create().startCommand(0, 1).get()).isStoppedBySelf());
    }

    @Test
    public void errorLogReachesTheServerAndSentRowsAreDeleted() throws Exception {
        DbManager db = DbManager.getInstance(app);
        // Rows are inserted oldest first; the job is expected to send and delete the first row
        // before the second.
        db.insertCatchLog("AttendanceActivity", "CE03", "first failure");
        db.insertCatchLog("ResultsActivity", "CE05", "second failure");

        // the job sends the oldest row of each run
        assertTrue(startJob(Robolectric.setupService(CatchLogJobService.class), 2122, new PersistableBundle()));
        // One row left means one run sent exactly one row.
        waitFor("the first row deleted", () -> count("SELECT COUNT(*) FROM CatchLog") == 1);
        // The server's first entry carries both the row's three fields and the AppName value
        // TEACHER_APP.
        assertEquals(Arrays.asList("AttendanceActivity", "CE03", "first failure", "TEACHER_APP"),
                Arrays.asList(field(0, "ErrorClass"), field(0, "ErrorCode"), field(0, "ErrorDesc"), field(0, "AppName")));
        assertEquals(List.of(List.of("second failure")), rows("SELECT ErrorDesc FROM CatchLog"));

        // the started service of older Androids sends all that is left
        Robolectric.buildService(CatchLog.class, new Intent(app, CatchLog.class)).create().startCommand(0, 1);
        // The started service keeps going until the table is empty, so the server ends up with two
        // entries, the second one at index 1.
        waitFor("all rows deleted", () -> count("SELECT COUNT(*) FROM CatchLog") == 0);
        assertEquals(2, server.array("catchLogs").size());
        assertEquals("second failure", field(1, "ErrorDesc"));
    }

    @Test
    public void allSyncJobUploadsEveryPendingChange() throws Exception {
        signUp();
        DbManager db = DbManager.getInstance(app);
        // insertAttend returns the sheet's local id, which links the student attendance rows below
        // to it.
        long sheet = db.insertAttend(2, 5, "2026-12-14", "2026-12-14 08:00:00");
        db.insertStudentAttend(sheet, 101, 1, "");
        db.insertStudentAttend(sheet, 102, 5, "مريض");
        db.insertStudentBehaviour(2, 1, "مساعدة الزملاء", 103, 5, "2026-12-14", "ساعد زميله في الواجب", 1);
        db.insertDailyy_Tables(1, 1, "الرياضيات", "أ", STAFF_ID, 5, "الصف السابع", 7, 3, "تمارين الكسور", "2026-12-19", 1, 0, 1, 0, 0);
        db.SaveSubjectsResults(5, 3, 7, 1, 0, 0, 0, 1);
        db.SaveDegrees(5, 3, 7, 101, 45f);
        // A degree of -1 is uploaded as it stands, as -1.0 in the Degrees array checked below.
        db.SaveDegrees(5, 3, 7, 102, -1f);

        // Counted before the job, so the final assertion can show that no new dispatcher threads
        // were created.
        long dispatchers = volleyThreads();
        assertTrue(startJob(Robolectric.setupService(AllSyncJobService.class), 2121, new PersistableBundle()));
        // Sums the pending (Sync = 1) rows of all four tables; a total of 0 means every table's
        // changes were uploaded and marked sent.
        waitFor("every change marked sent", () -> count("SELECT (SELECT COUNT(*) FROM attendence WHERE Sync = 1)"
                + " + (SELECT COUNT(*) FROM StudentBehavior WHERE Sync = 1) + (SELECT COUNT(*) FROM Dailly_tables WHERE Sync = 1)"
                + " + (SELECT COUNT(*) FROM SubjectsResults WHERE Sync = 1)") == 0);

        JsonObject attendance = server.find("attendance", "SubClassID", 5);
        assertEquals("2026-12-14", attendance.get("AttendanceDate").getAsString());
        // Students appear in the order they were inserted: 101 then 102.
        assertEquals("[{\"StudentID\":101,\"StudentAttendance\":1,\"Notes\":\"\"},{\"StudentID\":102,\"StudentAttendance\":5,\"Notes\":\"مريض\"}]",
                attendance.get("Students").toString());
        assertEquals("ساعد زميله في الواجب", server.find("studentBehaviours", "StdID", 103).get("StdBehaviorDetails").getAsString());
        assertEquals("تمارين الكسور", server.find("dailyBook", "DailyBookDate", "2026-12-19").get("DailyBookDetails").getAsString());
        JsonObject result = server.find("results", "SubClassID", 5);
        assertEquals(1, result.get("Closed").getAsInt());
        assertEquals("[{\"StdID\":101,\"Degree\":45.0},{\"StdID\":102,\"Degree\":-1.0}]", result.get("Degrees").toString());
        // the server's ids are kept locally
        assertEquals(List.of(List.of(attendance.get("AttendanceID").getAsString())), rows("SELECT PublicAttendanceID FROM attendence"));
        assertEquals(0, count("SELECT COUNT(*) FROM StudentBehavior WHERE PublicStdBehaviorID = 0"));
        assertEquals(0, count("SELECT COUNT(*) FROM Dailly_tables WHERE PublicDailybookID = 0"));
        // every upload goes through the app's one request queue, which starts no new threads
        assertEquals(dispatchers, volleyThreads());
    }

    /**
     * Matches threads by class simple name, so Volley's NetworkDispatcher and CacheDispatcher
     * threads are both counted.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getSimpleName().endsWith("Dispatcher")).count();
    }

    /**
     * Reads one field as a string from the row-th entry of the server's catchLogs array.
     */
    private String field(int row, String name) {
        return server.array("catchLogs").get(row).getAsJsonObject().get(name).getAsString();
    }
}
