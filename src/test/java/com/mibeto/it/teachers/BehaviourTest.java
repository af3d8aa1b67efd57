/*
 * Walks the behaviour screens with Robolectric. BehaviourActivity lists a class's students, a tap
 * opens BehaiourDetailActivity with that student's records, and AddBehavourActivity adds, edits or
 * deletes a record, uploading each save to PATH on the fake server. Screens are chained by taking
 * the intent the previous one started and building the next activity from it, and the detail
 * screen reloads its list on pause and resume. Other tests start the student and class download
 * jobs with bundles naming the database and ids, check the stored rows, check the CatchLog rows
 * logged for records whose behaviour has no type, and cover an empty class and a teacher who
 * guides no class.
 */
package com.mibeto.it.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.PersistableBundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.google.gson.JsonObject;
import com.mibeto.Services.SubClassJobService;
import com.mibeto.Services.getStudentDataJobService;
import com.mibeto.it.teachers.adapters.BName_SpinnerAdapter;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The behaviour screens: classes and students, a student's records, adding, editing and deleting one, and the downloads. */
public class BehaviourTest extends ServerTest {
    /**
     * Counting requests on this path shows how many saves reached the server: one each for the
     * add, the edit and the delete.
     */
    static final String PATH = "/myschool_connect/teachers/teacher_set_student_behavior.php";

    /**
     * All three behaviour screens keep their list under this same id.
     */
    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.time_recycler_view);
    }

    /**
     * getNextStartedActivity consumes the intent, so each call moves on to the next start. The
     * intent is passed to buildActivity so its extras reach the new screen.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Picks a type by position and waits until the name spinner holds that type's names. */
    private void pickType(AddBehavourActivity add, int position, int names) throws Exception {
        ((Spinner) add.findViewById(R.id.b_type)).setSelection(position);
        waitFor("the names", () -> names(add) == names);
    }

    private static int names(AddBehavourActivity add) {
        Spinner spinner = add.findViewById(R.id.b_name);
        // Returns -1 until an adapter is set, so a wait for a count of 0 or more cannot match
        // before the names load.
        return spinner.getAdapter() == null ? -1 : spinner.getAdapter().getCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void addsEditsAndDeletesAStudentsRecordAndUploadsEach() throws Exception {
        signUp();
        BehaviourActivity classes = Robolectric.buildActivity(BehaviourActivity.class).setup().get();
        // class 5's students by name: 102, 103, 101, 104
        waitFor("the students", () -> list(classes).getChildCount() == 4);
        // Child 1 is student 103 in that order, the student whose name the detail screen shows
        // below.
        list(classes).getChildAt(1).performClick();
        ActivityController<BehaiourDetailActivity> detail = Robolectric.buildActivity(BehaiourDetailActivity.class,
                shadowOf(classes).getNextStartedActivity()).setup();
        BehaiourDetailActivity records = detail.get();
        // The student has no records yet, so the empty-list view is visible.
        waitFor("the empty list", () -> records.findViewById(R.id.no_tables).getVisibility() == View.VISIBLE);
        assertEquals("فاطمة أحمد إبراهيم", ((TextView) records.findViewById(R.id.NameForStd)).getText().toString());

        records.onOptionsItemSelected(new RoboMenuItem(R.id.add_behaviour));
        AddBehavourActivity add = next(records, AddBehavourActivity.class);
        // Type position 3 offers one name, which becomes the selected one.
        pickType(add, 3, 1);
        ((EditText) add.findViewById(R.id.b_details)).setText("أحسن قراءة النص");
        ((CheckBox) add.findViewById(R.id.b_visible)).setChecked(true);
        add.findViewById(R.id.save_btn).performClick();
        // Save finishes the screen at once; the upload carries on afterwards.
        assertTrue(add.isFinishing());
        // A stored server id of 504 together with Sync back at 0 shows the upload completed.
        waitFor("the new record's upload", () -> count("SELECT COUNT(*) FROM StudentBehavior WHERE PublicStdBehaviorID = 504 AND Sync = 0") == 1);
        // Pausing and resuming the detail screen makes it reload its records.
        detail.pause().resume();
        waitFor("the record", () -> list(records).getChildCount() == 1);
        View row = list(records).getChildAt(0);
        assertEquals("أحسن قراءة النص", text(row, R.id.std_b_detail));
        assertEquals("الحوافز : غياب متكرر", text(row, R.id.std_b_type_name));

        row.performClick();
        AddBehavourActivity edit = next(records, AddBehavourActivity.class);
        // The edit screen preselects the record's type, so its single name loading shows that the
        // stored type was restored.
        waitFor("the record's names", () -> names(edit) == 1);
        assertEquals(3, ((Spinner) edit.findViewById(R.id.b_type)).getSelectedItemPosition());
        assertEquals("أحسن قراءة النص", ((EditText) edit.findViewById(R.id.b_details)).getText().toString());
        // Position 4 offers two names; index 1 is then chosen.
        pickType(edit, 4, 2);
        Spinner name = edit.findViewById(R.id.b_name);
        name.setSelection(1);
        // the spinners hand out their selected items, and the name adapter finds an item's position
        assertEquals(edit.getString(R.string.b_type5), ((Spinner) edit.findViewById(R.id.b_type)).getSelectedItem());
        assertEquals("حفظ الواجبات", ((BehaviorSetting) name.getSelectedItem()).getBehaviorName());
        assertEquals(1, ((BName_SpinnerAdapter) name.getAdapter()).getPosition(name.getSelectedItem()));
        ((EditText) edit.findViewById(R.id.b_details)).setText("حفظ سورة كاملة");
        edit.findViewById(R.id.save_btn).performClick();
        // A second request on PATH and no pending rows means the edit was sent and marked synced.
        waitFor("the edit's upload", () -> server.requests(PATH).size() == 2
                && count("SELECT COUNT(*) FROM StudentBehavior WHERE Sync = 1") == 0);
        detail.pause().resume();
        waitFor("the edited record", () -> list(records).getChildCount() == 1
                && text(list(records).getChildAt(0), R.id.std_b_detail).equals("حفظ سورة كاملة"));
        assertEquals("العقوبات : حفظ الواجبات", text(list(records).getChildAt(0), R.id.std_b_type_name));
        // The test reads this same object again after the deletion, so its Deleted value must then
        // show the change.
        JsonObject onServer = server.find("studentBehaviours", "StdBehaviorID", 504);
        assertEquals(Arrays.asList(103, 5, 8, "حفظ سورة كاملة", 1, 0), Arrays.asList(onServer.get("StdID").getAsInt(),
                onServer.get("SubClassID").getAsInt(), onServer.get("BehaviorID").getAsInt(),
                onServer.get("StdBehaviorDetails").getAsString(), onServer.get("VisibileToGuardian").getAsInt(),
                onServer.get("Deleted").getAsInt()));

        list(records).getChildAt(0).performClick();
        // Opens the record's edit screen again and deletes from there.
        next(records, AddBehavourActivity.class).findViewById(R.id.delete_btn).performClick();
        waitFor("the deletion's upload", () -> server.requests(PATH).size() == 3
                && count("SELECT COUNT(*) FROM StudentBehavior WHERE Sync = 1") == 0);
        detail.pause().resume();
        waitFor("the empty list", () -> list(records).getChildCount() == 0
                && records.findViewById(R.id.no_tables).getVisibility() == View.VISIBLE);
        // Deleting keeps the local row with DUserID 17 and its server id 504, rather than removing
        // it.
        assertEquals(List.of(Arrays.asList("504", "17")), rows("SELECT PublicStdBehaviorID, DUserID FROM StudentBehavior WHERE StdID = 103"));
        assertEquals(1, onServer.get("Deleted").getAsInt());
        assertEquals(4, server.array("studentBehaviours").size());
    }

    /** The live request threads of all Volley queues. */
    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    @Test
    public void aRecycledRowExpandsToItsOwnRecordsText() throws Exception {
        signUp();
        // Both texts are long enough for the row to show them collapsed with an expand label.
        String first = "حضر الحصة وشارك في النقاش. ".repeat(10), second = "أخر تسليم الواجب مرتين هذا الأسبوع. ".repeat(8);
        DbManager.getInstance(app).insertStudentBehaviour(7, 4, "غياب متكرر", 103, 5, "2026-03-02", first, 0);
        DbManager.getInstance(app).insertStudentBehaviour(7, 4, "غياب متكرر", 103, 5, "2026-03-01", second, 0);
        BehaviourActivity classes = Robolectric.buildActivity(BehaviourActivity.class).setup().get();
        waitFor("the students", () -> list(classes).getChildCount() == 4);
        list(classes).getChildAt(1).performClick();
        BehaiourDetailActivity records = next(classes, BehaiourDetailActivity.class);
        waitFor("the records", () -> list(records).getChildCount() == 2);
        TextView detail = list(records).getChildAt(0).findViewById(R.id.std_b_detail);
        // The collapsed text is a Spanned holding the clickable expand label.
        waitFor("the collapsed text", () -> detail.getText() instanceof Spanned);
        // the first row is bound again to the second record, as when it is recycled while scrolling
        list(records).getAdapter().bindViewHolder(list(records).findViewHolderForAdapterPosition(0), 1);
        waitFor("the second record collapsed", () -> detail.getText() instanceof Spanned && detail.getText().toString().startsWith("أخر"));
        ((Spanned) detail.getText()).getSpans(0, detail.length(), ClickableSpan.class)[0].onClick(detail); // the expand label
        assertEquals(second, detail.getText().toString());
    }

    @Test
    public void studentAndClassDownloadJobsStoreTheServersRecords() throws Exception {
        // Creates the app's queue before counting, so its threads are already in the baseline.
        MySingleton.getmInstance(app);
        long dispatchers = dispatchers();
        PersistableBundle student = new PersistableBundle();
        // The job reads the database name and the student id from the bundle as strings.
        student.putString("db_name", DB_NAME);
        student.putString("StudentID", "102");
        assertTrue(startJob(Robolectric.setupService(getStudentDataJobService.class), 1737, student));
        waitFor("the student's records", () -> count("SELECT COUNT(*) FROM StudentBehavior") == 1);
        // Server record 502 for student 102 is stored with Sync 0.
        assertEquals(List.of(Arrays.asList("502", "102", "5", "تأخر عن الحصة", "2", "تأخر عشر دقائق عن الحصة الأولى", "0")),
                rows("SELECT PublicStdBehaviorID, StdID, SubClassID, BehaviorName, BehaviorTypeID, StdBehaviorDetails, Sync FROM StudentBehavior"));

        PersistableBundle subClass = new PersistableBundle();
        subClass.putString("db_name", DB_NAME);
        subClass.putString("staffID", String.valueOf(STAFF_ID));
        // Class 6's job stores both the class's students and their records.
        subClass.putString("subClassID", "6");
        assertTrue(startJob(Robolectric.setupService(SubClassJobService.class), 1736, subClass));
        waitFor("the class's data", () -> count("SELECT COUNT(*) FROM StudentBehavior WHERE SubClassID = 6") == 1);
        assertEquals(List.of(Arrays.asList("111", "يوسف الطيب آدم"), Arrays.asList("112", "آمنة بشير موسى"), Arrays.asList("113", "الزين عبدالرحمن")),
                rows("SELECT StdID, StudentName FROM Student WHERE SubClassID = 6 ORDER BY StdID"));
        assertEquals(List.of(Arrays.asList("503", "111", "تحسن واضح في الواجبات")),
                rows("SELECT PublicStdBehaviorID, StdID, StdBehaviorDetails FROM StudentBehavior WHERE SubClassID = 6"));
        // both jobs used the app's one queue
        assertEquals(dispatchers, dispatchers());
    }

    @Test
    public void downloadJobsLogARecordOfADeletedBehaviour() throws Exception {
        // a deleted behaviour has no type (the app reads a null as "null"); student 101's record 501 has that behaviour
        server.find("behaviours", "BehaviorID", 1).addProperty("BehaviorTypeID", "null");
        PersistableBundle student = new PersistableBundle();
        student.putString("db_name", DB_NAME);
        student.putString("StudentID", "101");
        assertTrue(startJob(Robolectric.setupService(getStudentDataJobService.class), 1737, student));
        PersistableBundle subClass = new PersistableBundle();
        subClass.putString("db_name", DB_NAME);
        subClass.putString("staffID", String.valueOf(STAFF_ID));
        subClass.putString("subClassID", "5");
        assertTrue(startJob(Robolectric.setupService(SubClassJobService.class), 1736, subClass));
        // One CatchLog row is expected per job, with a different code for each. ORDER BY
        // ErrorClass puts "SubClass..." before "getStudent..." because uppercase letters sort
        // before lowercase ones in SQLite's default binary collation.
        waitFor("both failures logged", () -> rows("SELECT ErrorClass, ErrorCode FROM CatchLog ORDER BY ErrorClass").equals(List.of(
                Arrays.asList("SubClassJobServiceExecuter", "CE03"), Arrays.asList("getStudentDataJobServiceExecuter", "CE02"))));
    }

    @Test
    public void showsAnEmptyClassAndRefusesATeacherWhoGuidesNone() throws Exception {
        signUp();
        BehaviourActivity classes = Robolectric.buildActivity(BehaviourActivity.class).setup().get();
        waitFor("the students", () -> list(classes).getChildCount() == 4);
        Spinner subClasses = classes.findViewById(R.id.MySubClasses_spinnser);
        // Position 2 is class 8, which has no students, as the assertion below confirms.
        subClasses.setSelection(2);
        waitFor("the empty class", () -> classes.findViewById(R.id.no_tables).getVisibility() == View.VISIBLE);
        assertEquals(0, list(classes).getChildCount());
        assertEquals(View.GONE, classes.findViewById(R.id.Loading_progress).getVisibility());
        assertEquals(8, ((SubClass) subClasses.getSelectedItem()).getSubClassID());
        // Selecting a class with students again must hide the empty view.
        subClasses.setSelection(0); // back to a class with students
        waitFor("the students again", () -> list(classes).getChildCount() == 4);
        assertEquals(View.GONE, classes.findViewById(R.id.no_tables).getVisibility());

        // With no sub-classes left, a newly opened screen shows the teacher's name with
        // not_guide_error in a toast and finishes.
        DbManager.getInstance(app).getWritableDatabase().execSQL("DELETE FROM SubClasses_tables");
        BehaviourActivity none = Robolectric.buildActivity(BehaviourActivity.class).setup().get();
        assertEquals("أحمد عبدالله " + none.getString(R.string.not_guide_error), ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }
}
