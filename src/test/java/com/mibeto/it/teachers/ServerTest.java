package com.mibeto.it.teachers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.database.Cursor;
import android.os.Looper;
import android.os.PersistableBundle;

import com.google.gson.JsonObject;
import com.mibeto.Services.GetMobileDataJobService;
import com.mibeto.Uitlity.AppConst;


import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import schoolserver.Account;
import schoolserver.SchoolServer;

/**
 * Base of the tests that run the app's code against the local school server: a fresh server state, a fresh
 * database and fresh app singletons for each test, and a way to wait for replies on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static final String DB_NAME = "nour_school";
    protected static final int STAFF_ID = 42;

    protected SchoolServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start();
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(DbManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(MySingleton.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AppConst.class, "instance", null);
    }

    /**
     * Stores the server's teacher as sign-up stores it (account, schools, sub-classes), then runs the teacher's data
     * download that sign-up schedules, so that the local tables hold that teacher's data.
     */
    protected void signUp() throws Exception {
        JsonObject school = server.data.getAsJsonObject("school");
        JsonObject t = server.find("teachers", "StaffID", STAFF_ID);
        DbManager db = DbManager.getInstance(app);
        db.CraeteAccount(0, t.get("StaffName").getAsString(), t.get("StaffPhone").getAsString(), t.get("LoginName").getAsString(),
                Account.md5(t.get("Password").getAsString()), DB_NAME, STAFF_ID, school.get("SchoolID").getAsInt(),
                t.get("UserID").getAsInt(), school.get("OrgName").getAsString(), school.get("Address").getAsString(),
                t.get("Attendence").getAsInt(), t.get("Results").getAsInt(), t.get("DailyBook").getAsInt(),
                t.get("Behavior").getAsInt(), t.get("WeekStartDay").getAsInt(), t.get("WeekEndDay").getAsInt(),
                school.get("ActiveYear").getAsInt());
        db.insertSchools(school.get("SchoolID").getAsInt(), school.get("SchoolName").getAsString());
        for (JsonObject sc : server.where("subClasses", "GuideStaffID", STAFF_ID)) {
            db.insertSubClasses(sc.get("SubClassID").getAsInt(), sc.get("SubClassName").getAsString(),
                    sc.get("SchoolID").getAsInt(), sc.get("ClassID").getAsInt());
        }
        downloadTeacherData(1);
    }

    /** Runs the teacher's data download job as the scheduler runs it, and waits until it has stored its last part. */
    protected void downloadTeacherData(int fromActivation) throws InterruptedException {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("db_name", DB_NAME);
        extras.putString("staffID", String.valueOf(STAFF_ID));
        if (fromActivation == 1) {
            extras.putInt("fromActivation", 1);
        }
        GetMobileDataJobService service = Robolectric.setupService(GetMobileDataJobService.class);
        assertTrue(startJob(service, fromActivation == 1 ? 174 : 1733, extras));
        waitFor("the exam subjects", () -> count("SELECT COUNT(*) FROM ExamSubjects") > 0);
    }

    /** Idles the main looper until the condition holds, for at most 20 seconds. */
    protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Runs a job service as the scheduler runs it, with the given extras. */
    protected static boolean startJob(JobService service, int jobId, PersistableBundle extras) {
        JobParameters params = new JobParameters(null, null, jobId, extras, null, null, 0, false, false, false, null, null, null);
        return service.onStartJob(params);
    }

    /** The rows of a query on the app's database, each as its columns' text. */
    protected List<List<String>> rows(String sql, Object... args) {
        String[] texts = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            texts[i] = String.valueOf(args[i]);
        }
        List<List<String>> rows = new ArrayList<>();
        try (Cursor c = DbManager.getInstance(app).getReadableDatabase().rawQuery(sql, texts)) {
            while (c.moveToNext()) {
                List<String> row = new ArrayList<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.add(c.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    protected int count(String sql, Object... args) {
        return Integer.parseInt(rows(sql, args).get(0).get(0));
    }
}
