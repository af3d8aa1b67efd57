/*
 * Tests the timetable screen (TeacherTable) and the refresh job (TeacherTableJobService) under
 * Robolectric, each after signUp() against the test server. The screen test picks days on the
 * spinner and reads the laid-out rows through shown(). The job tests start the service through
 * runJob with db_name and staffID extras. They then check the stdy_tables rows, the account's week
 * days and the notifications, all after waiting for the background work.
 */
package com.mibeto.it.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mibeto.Services.TeacherTableJobService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The timetable screen and the timetable refresh job (teacher_get_timeTable.php). */
public class TimetableTest extends ServerTest {
    /**
     * The tests look requests up by this path to read the parameters the job sent.
     */
    static final String PATH = "/myschool_connect/teachers/teacher_get_timeTable.php";
    /**
     * Prefix that each expected sub-class cell starts with, ahead of the grade and section.
     */
    static final String SCHOOL = "مدرسة النور الأساسية - ";

    /**
     * Joins the three cells of each row as "lesson|subject|sub-class". getChildCount counts only
     * the rows the RecyclerView has laid out, so a day with more lessons than fit on screen would
     * list fewer here.
     */
    static List<String> shown(RecyclerView rv) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.lect_no)).getText() + "|" + ((TextView) row.findViewById(R.id.subject_name)).getText()
                    + "|" + ((TextView) row.findViewById(R.id.subclass_name)).getText());
        }
        return rows;
    }

    @Test
    public void screenShowsTheChosenDaysLessonsWithinTheWeek() throws Exception {
        signUp();
        TeacherTable screen = Robolectric.buildActivity(TeacherTable.class).setup().get();
        Spinner days = screen.findViewById(R.id.days_spinner);
        RecyclerView list = screen.findViewById(R.id.time_recycler_view);
        View none = screen.findViewById(R.id.no_tables);
        // The list fills after setup returns, so the row count is awaited before any assertion
        // reads it.
        waitFor("Saturday's lessons", () -> list.getChildCount() == 3);
        assertEquals(6, days.getCount()); // the teacher's week: Saturday .. Thursday
        assertEquals(Arrays.asList("Lesson 1|الرياضيات|" + SCHOOL + "Seventh grade أ",
                "Lesson 2|العلوم|" + SCHOOL + "Eighth grade أ", "Lesson 3|الرياضيات|" + SCHOOL + "Seventh grade ب"), shown(list));

        // Index 1 is the second day of the spinner's week, which starts on Saturday.
        days.setSelection(1);
        assertEquals("الأحد", days.getSelectedItem());
        waitFor("Sunday's lessons", () -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("Lesson 1|الرياضيات|" + SCHOOL + "Seventh grade ب",
                "Lesson 4|العلوم|" + SCHOOL + "Seventh grade أ"), shown(list));
        // The empty-day view is hidden while the chosen day has lessons; for Thursday the two
        // views swap.
        assertEquals(View.GONE, none.getVisibility());

        days.setSelection(5); // Thursday has no lessons
        waitFor("the empty day", () -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void refreshJobReplacesTheTimetableAndNotifies() throws Exception {
        signUp();
        // An existing row that the refresh must remove, showing that the job replaces the table
        // rather than merging into it.
        DbManager.getInstance(app).insertStdy_Tables(4, 8, "قديم", "أ", STAFF_ID, "الصف السابع", 5, 7, 3, 301, "", 1);
        // The first server lesson is moved to day 7, lesson 8, and the week's end is set to 7, so
        // both changes can be found in the local database afterwards.
        JsonObject lesson = server.data.getAsJsonArray("timetable").get(0).getAsJsonObject();
        lesson.addProperty("WeekDay", 7);
        lesson.addProperty("LessonNo", 8);
        server.find("teachers", "StaffID", STAFF_ID).addProperty("WeekEndDay", 7);

        TeacherTableJobService job;
        // While the test holds this lock the job can't get its reply, so after a second and an
        // idle looper it must still be unfinished.
        synchronized (server) { // the server answers once the test lets it go
            job = runJob(DB_NAME);
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(shadowOf(job).getIsJobFinished());
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        waitFor("the job's end", () -> shadowOf(job).getIsJobFinished());

        // The job sends the staffID extra from runJob as TeacherID.
        assertEquals("42", server.requests(PATH).get(0).param("TeacherID"));
        assertEquals(10, count("SELECT COUNT(*) FROM stdy_tables"));
        // Neither the inserted row nor any row at day 1, lesson 1 is left after the refresh.
        assertEquals(0, count("SELECT COUNT(*) FROM stdy_tables WHERE subject_name = 'قديم' OR (weekday = 1 AND lesson_no = 1)"));
        // The moved lesson keeps its ids 5 and 7, and its school name is stored without the " - "
        // suffix used on screen.
        assertEquals(List.of(Arrays.asList("الرياضيات", "أ", "5", "7", "مدرسة النور الأساسية")),
                rows("SELECT subject_name, subclass_name, SubClassID, class_id, SchoolName FROM stdy_tables WHERE weekday = 7 AND lesson_no = 8"));
        // The week end edited on the server reaches the account row.
        assertEquals(List.of(Arrays.asList("1", "7")), rows("SELECT WeekStartDay, WeekEndDay FROM account"));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("جدول المعلم ", shadowOf(n).getContentTitle());
        // Tapping the notification opens the timetable screen.
        assertEquals(TeacherTable.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void refreshWithNoLessonsOrAnErrorKeepsTheTimetable() throws Exception {
        signUp();
        server.data.add("timetable", new JsonArray());
        runJob(DB_NAME); // an empty TimeTable
        // Both replies must leave the table and the notifications as they were.
        runJob("another_school"); // ErrorCode 9999
        waitFor("both replies", () -> server.requests(PATH).size() == 2);
        // Five short idles of the main looper give any late handling of the replies time to run
        // before the asserts.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(10, count("SELECT COUNT(*) FROM stdy_tables"));
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    /**
     * Starts the job for one database with the signed-up teacher's id, under job id 1735. startJob
     * must return true.
     */
    private TeacherTableJobService runJob(String dbName) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("db_name", dbName);
        extras.putString("staffID", String.valueOf(STAFF_ID));
        TeacherTableJobService job = Robolectric.setupService(TeacherTableJobService.class);
        assertTrue(startJob(job, 1735, extras));
        return job;
    }
}
