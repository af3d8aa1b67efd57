/*
 * Drives the teacher's results screen against the local school server: degrees typed into the
 * grid, save and save-and-close with their uploads, refusal of wrong degrees, reopening, and the
 * background upload that stores the result the server issues. open() builds the screen and selects
 * an exam and a subject, idling the main looper after each selection so the next spinner and the
 * grid are filled. grid(), degree() and enter() reach a row's degree field through its bound view
 * holder. held() looks up the server's copy of an exam 7 result, and assertClosed() checks how the
 * buttons and fields show a closed subject.
 */
package com.mibeto.it.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.PersistableBundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mibeto.Services.AllSyncJobService;
import com.mibeto.it.teachers.adapters.Result_Adapter;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import schoolserver.MobileData;

/** The results screen: exams, subjects, the degrees grid, save / save and close / reopen, and the degrees upload. */
@Config(qualifiers = "ar")
public class ResultsTest extends ServerTest {
    /**
     * The number of requests on this path tells how many degree uploads the screen or job has
     * made.
     */
    static final String UPLOAD = MobileData.TEACHERS + "teacher_set_subject_degrees.php";

    @Test
    public void degreesAreSavedClosedUploadedAndReopened() throws Exception {
        signUp();
        ResultsActivity screen = open(1, 1); // exam 7, mathematics of sub-class 5 (maximum 50)
        enter(screen, 0, "45");
        // A code is typed instead of a number; the upload sends it as -1.0, and the reopened
        // screen shows the code again.
        enter(screen, 1, "غ");
        screen.findViewById(R.id.SaveDegrees_btn).performClick();
        waitFor("the first upload", () -> server.requests(UPLOAD).size() == 1);
        // only the degrees entered are sent, and the subject is still open
        List<Student> students = ((Result_Adapter) grid(screen).getAdapter()).getResultList();
        // Only rows 0 and 1 hold degrees, so the uploaded array has exactly two entries in grid
        // order, keyed by those students' IDs.
        assertEquals("[{\"StdID\":" + students.get(0).getStdID() + ",\"Degree\":45.0},{\"StdID\":" + students.get(1).getStdID()
                + ",\"Degree\":-1.0}]", held(5, 3).get("Degrees").toString());
        assertEquals(0, held(5, 3).get("Closed").getAsInt());

        enter(screen, 2, "50");
        enter(screen, 3, "لا");
        // Save and close uploads all four rows and sets Closed to 1 on the server.
        screen.findViewById(R.id.SaveClose_btn).performClick();
        waitFor("the second upload", () -> server.requests(UPLOAD).size() == 2);
        assertEquals(1, held(5, 3).get("Closed").getAsInt());
        assertEquals(4, held(5, 3).getAsJsonArray("Degrees").size());
        // The local result and the exam subject both read Closed = 1 after the upload.
        assertEquals(List.of(Arrays.asList("1", "1")), rows("SELECT r.Closed, e.Closed FROM SubjectsResults r JOIN ExamSubjects e"
                + " ON r.SubClassID = e.SubClassID AND r.SubjectID = e.SubjectID AND r.ExamID = e.ExamID WHERE r.SubClassID = 5"));
        assertClosed(screen, true);
        // the same subject of sub-class 6 stays open
        Spinner subjects = screen.findViewById(R.id.MySubClasses_spinnser);
        // Position 2 is the same subject for sub-class 6, which shows that closing applies to one
        // sub-class only.
        subjects.setSelection(2);
        assertEquals(6, ((SubClassSubject) subjects.getSelectedItem()).getSubClassID());
        assertClosed(screen, false);

        // the screen opened again shows the stored degrees, codes as codes, and the closed subject
        screen = open(1, 1);
        // Numeric degrees come back as stored floats ("45.0"), while the two codes come back as
        // they were typed.
        assertEquals(Arrays.asList("45.0", "غ", "50.0", "لا"), Arrays.asList(degree(screen, 0).getText().toString(),
                degree(screen, 1).getText().toString(), degree(screen, 2).getText().toString(), degree(screen, 3).getText().toString()));
        assertClosed(screen, true);

        screen.findViewById(R.id.OpenSubject_btn).performClick();
        // Polls until the stored Closed flag of that exam subject reads 0; count() takes the first
        // column of the first row.
        waitFor("the reopened subject", () -> count("SELECT Closed FROM ExamSubjects WHERE SubClassID = 5 AND SubjectID = 3") == 0);
        assertClosed(screen, false);
    }

    @Test
    public void wrongDegreesAreRefusedAndNothingIsSaved() throws Exception {
        signUp();
        ResultsActivity screen = open(1, 1);
        // 51 is over the subject's maximum of 50 and "x" is not a number. Pressing Done clears
        // each one and shows a dialog, which the yes button dismisses before the next try.
        for (String wrong : new String[] {"51", "x"}) {
            enter(screen, 0, wrong);
            degree(screen, 0).onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals("", degree(screen, 0).getText().toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        }
        // 50.5 is not confirmed with Done, so the save button has to refuse it. The refusal dialog
        // appears, and nothing is written to either table or uploaded.
        enter(screen, 1, "50.5");
        screen.findViewById(R.id.SaveDegrees_btn).performClick();
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals(screen.getString(R.string.result_dailog_mess),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
        assertEquals(0, count("SELECT COUNT(*) FROM stddegree") + count("SELECT COUNT(*) FROM SubjectsResults"));
        assertTrue(server.requests(UPLOAD).isEmpty());

        // exam 8 has no subject of this teacher
        Spinner exams = screen.findViewById(R.id.Exams_spinnser);
        // Exam spinner position 2 is exam 8; the looper idle lets the subject list reload before
        // the empty-state text is read.
        exams.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, ((Exam) exams.getSelectedItem()).getExamID());
        assertEquals(screen.getString(R.string.no_subject_error), ((TextView) screen.findViewById(R.id.no_text)).getText().toString());
    }

    @Test
    public void backgroundUploadStoresTheResultTheSchoolIssued() throws Exception {
        signUp();
        DbManager db = DbManager.getInstance(app);
        // A local result for sub-class 9 holds a single degree of 90 for student 121 before the
        // sync job runs.
        db.SaveSubjectsResults(9, 5, 7, 1, 0, 0, 0, 1);
        db.SaveDegrees(9, 5, 7, 121, 90f);
        assertTrue(startJob(Robolectric.setupService(AllSyncJobService.class), 2121, new PersistableBundle()));
        // The wait ends when the exam subject carries the server's result ID 3001.
        waitFor("the issued result", () -> count("SELECT ResultID FROM ExamSubjects WHERE SubClassID = 9") == 3001);
        // The local 90 is replaced by the server's 88, and students 122 and 123, who had no local
        // degree, are added from the issued result.
        assertEquals(List.of(Arrays.asList("121", "88"), Arrays.asList("122", "-1"), Arrays.asList("123", "71.5")),
                rows("SELECT StdID, Degree FROM stddegree WHERE SubClassID = 9 AND SubjectID = 5 AND ExamID = 7 ORDER BY StdID"));
        assertEquals(List.of(Arrays.asList("1", "1")), rows("SELECT Closed, FromServer FROM ExamSubjects WHERE SubClassID = 9"));
        assertEquals("88", server.find("results", "ResultID", 3001).getAsJsonArray("Degrees").get(0).getAsJsonObject().get("Degree").toString());
    }

    /** Opens the results screen and picks the exam and the subject at these spinner positions. */
    static ResultsActivity open(int exam, int subject) {
        ResultsActivity screen = Robolectric.buildActivity(ResultsActivity.class).setup().get();
        ((Spinner) screen.findViewById(R.id.Exams_spinnser)).setSelection(exam);
        // Idling after the exam selection lets the subject spinner fill before a position is
        // picked in it.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) screen.findViewById(R.id.MySubClasses_spinnser)).setSelection(subject);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    static RecyclerView grid(ResultsActivity screen) {
        return screen.findViewById(R.id.degrees_recycler_view);
    }

    static EditText degree(ResultsActivity screen, int row) {
        // The row must already have a bound view holder; for a row that is not laid out,
        // findViewHolderForAdapterPosition gives null and this line throws.
        return grid(screen).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.student_degree_value);
    }

    static void enter(ResultsActivity screen, int row, String text) {
        degree(screen, row).setText(text);
    }

    void assertClosed(ResultsActivity screen, boolean closed) {
        // Pending main-looper work is run first, so that the enabled and visibility states read
        // below are current.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(!closed, degree(screen, 0).isEnabled());
        assertEquals(!closed, screen.findViewById(R.id.SaveDegrees_btn).isEnabled());
        // When a subject is closed, its row 0 and the Save button are disabled, Open is shown and
        // Save-and-Close is hidden; an open subject shows the reverse.
        assertEquals(closed ? View.VISIBLE : View.GONE, screen.findViewById(R.id.OpenSubject_btn).getVisibility());
        assertEquals(closed ? View.GONE : View.VISIBLE, screen.findViewById(R.id.SaveClose_btn).getVisibility());
    }

    /** What the local server holds for exam 7 and this sub-class and subject. */
    JsonObject held(int subClassID, int subjectID) {
        // Returns the first exam 7 result whose sub-class and subject both match, or null when the
        // server holds none.
        for (JsonObject r : server.where("results", "ExamID", 7)) {
            if (r.get("SubClassID").getAsInt() == subClassID && r.get("SubjectID").getAsInt() == subjectID) {
                return r;
            }
        }
        return null;
    }
}
