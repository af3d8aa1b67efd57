/*
 * Drives AttendanceActivity under Robolectric, against the test server and local database that
 * ServerTest supplies. Each test signs up, opens the screen, marks students through the row radio
 * buttons and menu items, and saves through the confirmation dialog. It then checks the counts
 * shown, the attendence and Student_attendence rows, and the requests sent to PATH. The three
 * cases cover a full save and reload, refusals that must leave nothing stored or sent, and a class
 * with no students.
 */
package com.mibeto.it.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The attendance screen: a class's students and marks, saving them and their upload. */
public class AttendanceTest extends ServerTest {
    static final String PATH = "/myschool_connect/teachers/teacher_set_attendance.php";

    /**
     * setup takes the activity through create, start and resume. The wait then holds until the
     * first class's four rows are laid out, so the row indexes below follow that listed order.
     */
    private AttendanceActivity open() throws Exception {
        ActivityController<AttendanceActivity> controller = Robolectric.buildActivity(AttendanceActivity.class).setup();
        AttendanceActivity activity = controller.get();
        // class 5 comes first; its four students are listed by name: 102, 103, 101, 104
        waitFor("the students", () -> list(activity).getChildCount() == 4);
        return activity;
    }

    private static RecyclerView list(AttendanceActivity activity) {
        return activity.findViewById(R.id.time_recycler_view);
    }

    /**
     * Index i is the i-th child view of the RecyclerView, which matches the i-th student only
     * while all four rows are laid out.
     */
    private static View row(AttendanceActivity activity, int i) {
        return list(activity).getChildAt(i);
    }

    private static RadioButton button(AttendanceActivity activity, int row, int id) {
        return row(activity, row).findViewById(id);
    }

    private void save(AttendanceActivity activity) throws Exception {
        activity.findViewById(R.id.TakeAttend_btn).performClick();
        // save only waits for a showing dialog; callers read and click it themselves.
        waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void marksANoteAndSavesThenUploadsTheSheet() throws Exception {
        signUp();
        AttendanceActivity activity = open();
        // take_all sets every row to present; waiting on the last row shows that the menu action
        // has reached all four.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.take_all));
        waitFor("all present", () -> button(activity, 3, R.id.present).isChecked());
        button(activity, 0, R.id.late_with_res).performClick();
        button(activity, 1, R.id.absent_without_res).performClick();
        button(activity, 2, R.id.absent_with_res).performClick();
        // Clicking a second mark in the same row must uncheck the first, which the next assertion
        // checks.
        button(activity, 2, R.id.late_without_res).performClick();
        assertTrue(!button(activity, 2, R.id.absent_with_res).isChecked());
        row(activity, 1).findViewById(R.id.add_Note).performClick();
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.add_note_edt)).setText("مريض");
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        save(activity);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // These counts follow from the marks above: row 3 present, row 0 late with reason, row 2
        // late without, and row 1 absent without. No row is absent with reason or unmarked.
        assertEquals(Arrays.asList("1", "1", "1", "1", "0", "0"), Arrays.asList(text(confirm, R.id.npresent),
                text(confirm, R.id.nlate_with_res), text(confirm, R.id.nlate_without_res), text(confirm, R.id.nabsent_without_res),
                text(confirm, R.id.nabsent_with_res), text(confirm, R.id.n_not_taken)));
        confirm.findViewById(R.id.yes_btn).performClick();

        // The test waits until one sheet row has Sync 0. PublicAttendanceID then holds 901, the
        // AttendanceID the test server stores for this sheet.
        waitFor("the upload", () -> count("SELECT COUNT(*) FROM attendence WHERE Sync = 0") == 1);
        String today = ((TextView) activity.findViewById(R.id.current_Date)).getText().toString();
        assertEquals(List.of(Arrays.asList("5", today, "901")), rows("SELECT SubClassID, A_date, PublicAttendanceID FROM attendence"));
        // Marks map to stored codes: present 1, late with reason 2, late without 3, absent without
        // 5. For example, student 103 in row 1 has code 5 and the note, and only that row has a
        // non-empty Notes.
        assertEquals(List.of(Arrays.asList("101", "3", ""), Arrays.asList("102", "2", ""), Arrays.asList("103", "5", "مريض"),
                Arrays.asList("104", "1", "")), rows("SELECT StdID, Attend, Notes FROM Student_attendence ORDER BY StdID"));
        assertEquals(1, server.requests(PATH).size());
        JsonObject sheet = server.find("attendance", "AttendanceID", 901);
        assertEquals(today, sheet.get("AttendanceDate").getAsString());
        assertEquals(5, sheet.get("SubClassID").getAsInt());
        // The uploaded Students array follows the on-screen order 102, 103, 101, 104, not the
        // StdID order of the table query.
        assertEquals("[{\"StudentID\":102,\"StudentAttendance\":2,\"Notes\":\"\"},{\"StudentID\":103,\"StudentAttendance\":5,"
                + "\"Notes\":\"مريض\"},{\"StudentID\":101,\"StudentAttendance\":3,\"Notes\":\"\"},{\"StudentID\":104,"
                + "\"StudentAttendance\":1,\"Notes\":\"\"}]", sheet.get("Students").toString());

        // the same class and date again: the saved marks and the note show
        AttendanceActivity again = open();
        assertTrue(button(again, 0, R.id.late_with_res).isChecked());
        assertTrue(button(again, 1, R.id.absent_without_res).isChecked());
        assertTrue(button(again, 2, R.id.late_without_res).isChecked());
        assertTrue(button(again, 3, R.id.present).isChecked());
        assertEquals(View.VISIBLE, row(again, 1).findViewById(R.id.show_Note).getVisibility());
        assertEquals(View.GONE, row(again, 0).findViewById(R.id.show_Note).getVisibility());
    }

    @Test
    public void refusesUnmarkedStudentsAndDatesAfterToday() throws Exception {
        signUp();
        AttendanceActivity activity = open();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.take_all));
        waitFor("all present", () -> button(activity, 0, R.id.present).isChecked());
        // not_Taken resets every row, so after only row 0 is marked, the confirmation counts three
        // unmarked students.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.not_Taken));
        waitFor("all reset", () -> button(activity, 0, R.id.Not_Taken).isChecked());
        button(activity, 0, R.id.present).performClick();
        save(activity);
        assertEquals("3", text(ShadowDialog.getLatestDialog(), R.id.n_not_taken));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        // Confirming while students are still unmarked shows the attend_all toast instead of
        // saving.
        waitFor("the refusal", () -> activity.getString(R.string.attend_all).equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.Change_Date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Moving the date forward one day reloads the class with every row unmarked.
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the students of tomorrow", () -> list(activity).getChildCount() == 4
                && button(activity, 0, R.id.Not_Taken).isChecked());
        button(activity, 0, R.id.present).performClick();
        activity.findViewById(R.id.TakeAttend_btn).performClick();
        // For a future date, the save button opens a warning whose negative button reads ch_day,
        // instead of the count confirmation.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.ch_day), warning.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // Neither refusal may leave a local row or send a request.
        assertEquals(0, count("SELECT COUNT(*) FROM attendence"));
        assertEquals(0, count("SELECT COUNT(*) FROM Student_attendence"));
        assertEquals(0, server.requests(PATH).size());
    }

    @Test
    public void savingAClassWithoutStudentsSavesNothing() throws Exception {
        signUp();
        AttendanceActivity activity = open();
        ((Spinner) activity.findViewById(R.id.MySubClasses_spinnser)).setSelection(2);
        waitFor("the empty class", () -> list(activity).getChildCount() == 0);
        save(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        // Confirming an empty class shows attend_problem and stores no sheet.
        waitFor("the failure", () -> activity.getString(R.string.attend_problem).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count("SELECT COUNT(*) FROM attendence"));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
