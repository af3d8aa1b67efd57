package com.mibeto.it.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import com.mibeto.Services.CatchLog;
import com.mibeto.Services.CatchLogJobService;
import com.mibeto.Services.MyJobScheduler;
import com.mibeto.Services.UpdateToken;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The uploads that home schedules with no extras: the push token and the error log. */
public class BackgroundUploadTest extends ServerTest {

    private static final String TOKEN_PATH = "/myschool_connect/teachers/app-updateToken.php";

    private void storeToken(String token) {
        app.getSharedPreferences("myschool_Tec", Context.MODE_PRIVATE).edit().putString("REG_TOKEN", token).commit();
    }

    @Test
    public void tokenJobSendsTheStoredTokenAndKeepsTheReply() throws Exception {
        signUp();
        storeToken("token-one");
        assertTrue(startJob(Robolectric.setupService(MyJobScheduler.class), 125, new PersistableBundle()));
        waitFor("the token", () -> server.find("tokens", "StaffID", STAFF_ID) != null);
        assertEquals("token-one", server.find("tokens", "StaffID", STAFF_ID).get("Token").getAsString());
        waitFor("the UPDATED flag", () -> app.getSharedPreferences("myschool_Tec", Context.MODE_PRIVATE).contains("UPDATED"));
        assertFalse(app.getSharedPreferences("myschool_Tec", Context.MODE_PRIVATE).getBoolean("UPDATED", true));

        // the started service of older Androids sends a refreshed token the same way
        storeToken("token-two");
        Robolectric.buildService(UpdateToken.class, new Intent(app, UpdateToken.class)).create().startCommand(0, 1);
        waitFor("the new token", () -> server.find("tokens", "StaffID", STAFF_ID).get("Token").getAsString().equals("token-two"));
    }

    @Test
    public void tokenJobWithoutATokenSendsNothing() throws Exception {
        signUp();
        assertTrue(startJob(Robolectric.setupService(MyJobScheduler.class), 125, new PersistableBundle()));
        Thread.sleep(500);
        waitFor("idle", () -> true);
        assertTrue(server.requests(TOKEN_PATH).isEmpty());
    }

    @Test
    public void errorLogReachesTheServerAndSentRowsAreDeleted() throws Exception {
        DbManager db = DbManager.getInstance(app);
        db.insertCatchLog("AttendanceActivity", "CE03", "first failure");
        db.insertCatchLog("ResultsActivity", "CE05", "second failure");

        // the job sends the oldest row of each run
        assertTrue(startJob(Robolectric.setupService(CatchLogJobService.class), 2122, new PersistableBundle()));
        waitFor("the first row deleted", () -> count("SELECT COUNT(*) FROM CatchLog") == 1);
        assertEquals(Arrays.asList("AttendanceActivity", "CE03", "first failure", "TEACHER_APP"),
                Arrays.asList(field(0, "ErrorClass"), field(0, "ErrorCode"), field(0, "ErrorDesc"), field(0, "AppName")));
        assertEquals(List.of(List.of("second failure")), rows("SELECT ErrorDesc FROM CatchLog"));

        // the started service of older Androids sends all that is left
        Robolectric.buildService(CatchLog.class, new Intent(app, CatchLog.class)).create().startCommand(0, 1);
        waitFor("all rows deleted", () -> count("SELECT COUNT(*) FROM CatchLog") == 0);
        assertEquals(2, server.array("catchLogs").size());
        assertEquals("second failure", field(1, "ErrorDesc"));
    }

    private String field(int row, String name) {
        return server.array("catchLogs").get(row).getAsJsonObject().get(name).getAsString();
    }
}
