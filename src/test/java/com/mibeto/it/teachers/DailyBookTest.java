/*
 * Tests the DailyBook screen. A date is chosen through its DatePickerDialog, each row shows a
 * lesson's subject and note, and the row's note dialog adds or deletes a note, which is stored in
 * Dailly_tables and uploaded to SET. Other tests cover the homework indicator on rows, the failure
 * message of the DailyBookByClass fragment, and DailyBookSyncJobService, which pulls notes into
 * the open list and posts a notification. open sets the screen and list fields that the helpers
 * pick, shown and noteDialog then use.
 */
package com.mibeto.it.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mibeto.Services.DailyBookSyncJobService;
import com.mibeto.it.teachers.Fragments.DailyBookByClass;
import com.mibeto.it.teachers.adapters.DaillyBook_Table_Adapter;
import com.mibeto.ui.dailly_book.HomeWorkMarked;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The daily book: a date's lessons with their notes, adding and deleting a note, its upload, and the pull job. */
public class DailyBookTest extends ServerTest {
    /**
     * Checked to show that a refused note sends nothing.
     */
    static final String SET = "/myschool_connect/teachers/teacher_set_dailyBook.php";

    /**
     * Set by open; every helper below assumes open has run.
     */
    DailyBook screen;
    RecyclerView list;

    /** Opens the screen as the home card does and picks the date with its date picker. */
    void open(int year, int month, int day) throws Exception {
        signUp();
        screen = Robolectric.buildActivity(DailyBook.class).setup().get();
        list = screen.findViewById(R.id.time_recycler_view);
        pick(year, month, day);
    }

    void pick(int year, int month, int day) {
        screen.findViewById(R.id.Change_Date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so December (12) is passed as 11.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Each visible row becomes "subject|note", so a lesson with no note reads as its subject
     * followed by a bare bar.
     */
    List<String> shown() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.subject_name)).getText() + "|" + ((TextView) row.findViewById(R.id.NoteEditt)).getText());
        }
        return rows;
    }

    /** Taps the note of the row and returns the note dialog. */
    Dialog noteDialog(int row) {
        // Tapping a row's note opens the note dialog, which is then the latest dialog.
        list.getChildAt(row).findViewById(R.id.NoteEditt).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void addAndDeleteANoteOfTheDatesLessons() throws Exception {
        open(2026, 12, 19); // a Saturday: three lessons in the teacher's timetable
        waitFor("Saturday's lessons", () -> shown().equals(Arrays.asList("الرياضيات|", "العلوم|", "الرياضيات|")));
        assertEquals("2026-12-19", ((TextView) screen.findViewById(R.id.current_Date)).getText().toString());

        Dialog dialog = noteDialog(0);
        ((EditText) dialog.findViewById(R.id.NoteEditt)).setText("واجب صفحة 50");
        dialog.findViewById(R.id.add_btn).performClick();
        // A stored row for the date with Sync 0 shows the note was saved and uploaded.
        waitFor("the upload", () -> count("SELECT COUNT(*) FROM Dailly_tables WHERE Ddate = '2026-12-19' AND Sync = 0") == 1);
        // Saturday is stored as weekday 1, and the row keeps the server's id 703.
        assertEquals(List.of(Arrays.asList("1", "1", "5", "7", "3", "واجب صفحة 50", "0", "703")),
                rows("SELECT weekday, lesson_no, subclass_id, class_id, SubjectID, Note, DUserID, PublicDailybookID FROM Dailly_tables"
                        + " WHERE Ddate = '2026-12-19'"));
        JsonObject note = server.find("dailyBook", "DailyBookID", 703);
        assertEquals(Arrays.asList("42", "5", "3", "2026-12-19", "واجب صفحة 50", "0"), Arrays.asList(note.get("TeacherID").getAsString(),
                note.get("SubClassID").getAsString(), note.get("SubjectID").getAsString(), note.get("DailyBookDate").getAsString(),
                note.get("DailyBookDetails").getAsString(), note.get("DUserID").getAsString()));
        waitFor("the note on its row", () -> shown().get(0).equals("الرياضيات|واجب صفحة 50"));
        // Once the row is stored, the adapter's item gets a nonzero local id.
        waitFor("the stored row in the list", () -> ((DaillyBook_Table_Adapter) list.getAdapter()).getDailyList().get(0).getId() != 0);

        dialog = noteDialog(0);
        TextView delete = dialog.findViewById(R.id.add_btn);
        // For a row that has a note, the dialog's button reads "Delete" instead of adding.
        assertEquals("Delete", delete.getText().toString());
        delete.performClick();
        // Deleting sets DUserID 17 on the server's record rather than removing it.
        waitFor("the deletion upload", () -> note.get("DUserID").getAsInt() == 17);
        waitFor("the row without its note", () -> shown().get(0).equals("الرياضيات|"));
        // Locally the row stays, with DUserID 17 and Sync 0.
        assertEquals(List.of(Arrays.asList("17", "0")), rows("SELECT DUserID, Sync FROM Dailly_tables WHERE PublicDailybookID = 703"));
        assertTrue(note.get("DDate").getAsString().startsWith("20"));

        TextView message = screen.findViewById(R.id.mesg);
        message.setText(""); // the opening date may have had no lessons and left the message
        pick(2026, 12, 18); // a Friday: no lessons
        waitFor("no daily book", () -> message.getText().toString().equals(screen.getString(R.string.no_dailybook)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_tables).getVisibility());
    }

    @Test
    public void anEmptyNewNoteIsRefused() throws Exception {
        open(2026, 12, 19);
        waitFor("Saturday's lessons", () -> list.getChildCount() == 3);
        Dialog dialog = noteDialog(0);
        dialog.findViewById(R.id.add_btn).performClick();
        // An empty note gets an error on the field, the dialog stays open, and nothing is stored
        // or sent.
        assertEquals("Enter the daily-book text", ((EditText) dialog.findViewById(R.id.NoteEditt)).getError().toString());
        assertTrue(dialog.isShowing());
        assertEquals(0, count("SELECT COUNT(*) FROM Dailly_tables WHERE Ddate = '2026-12-19'"));
        assertEquals(0, server.requests(SET).size());
    }

    @Test
    public void aHomeworkRowsAssignmentTellsItIsUnmarkedOrOpensItsMarkingScreen() throws Exception {
        open(2026, 12, 19);
        waitFor("Saturday's lessons", () -> list.getChildCount() == 3);
        List<TimeTable> lessons = ((DaillyBook_Table_Adapter) list.getAdapter()).getDailyList();
        lessons.get(0).Homework = 1; // homework that is not marked (HWType 0)
        lessons.get(1).Homework = 1;
        lessons.get(1).HWType = 1;
        list.getAdapter().notifyDataSetChanged(); // the row views, bound as plain lessons, are bound again
        // Running the main looper lets the RecyclerView rebind its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            shown.add(list.getChildAt(i).findViewById(R.id.assignment_layout).getVisibility());
        }
        // The third lesson keeps its default values, so its assignment view stays hidden.
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE), shown);

        list.getChildAt(0).findViewById(R.id.assignment).performClick();
        // HWType 0 only shows a toast; HWType 1 opens the HomeWorkMarked screen.
        waitFor("the not-marked message", () -> screen.getString(R.string.HWTypeMessage).equals(ShadowToast.getTextOfLatestToast()));
        list.getChildAt(1).findViewById(R.id.assignment).performClick();
        waitFor("the marking screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeWorkMarked.class.getName(), intent.getComponent().getClassName());

        // With no exam chosen, neither save button saves anything.
        int results = count("SELECT COUNT(*) FROM SubjectsResults");
        HomeWorkMarked marking = Robolectric.buildActivity(HomeWorkMarked.class, intent).setup().get();
        marking.findViewById(R.id.SaveDegrees_btn).performClick();
        marking.findViewById(R.id.SaveClose_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(results, count("SELECT COUNT(*) FROM SubjectsResults"));
    }

    @Test
    public void aClassNoteTheServerFailsToSaveIsReported() throws Exception {
        open(2026, 12, 19);
        DailyBookByClass notes = new DailyBookByClass();
        // commitNow attaches the fragment at once, so its view can be read on the next line.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, notes).commitNow();
        View loading = notes.getView().findViewById(R.id.Loading_progress);
        TextView message = notes.getView().findViewById(R.id.mesg);
        String failed = "عفوا حصل خطأ غير متوقع حاول مجدداً";

        // The school server here has no class notes: it answers both requests with an error.
        ((EditText) notes.getView().findViewById(R.id.TNote)).setText("رحلة مدرسية");
        notes.getView().findViewById(R.id.addNote).performClick();
        waitFor("the failed add", () -> loading.getVisibility() == View.GONE && message.getText().toString().equals(failed));

        message.setText("");
        // Giving the fragment an existing note makes the same button send an update instead of an
        // add.
        notes.setDailyObject(new TimeTable(1, 1, "", "", STAFF_ID, -1, 7, "", 5, "رحلة", "2026-12-19", 9, 0, 0, 1));
        notes.getView().findViewById(R.id.addNote).performClick();
        waitFor("the failed update", () -> loading.getVisibility() == View.GONE && message.getText().toString().equals(failed));
    }

    @Test
    public void pullJobStoresTheDatesNotesAndTheOpenListShowsThem() throws Exception {
        // Note 701 for this date is already on the first row when the screen opens.
        open(2026, 12, 12); // note 701 came with the teacher's data
        waitFor("the date's notes", () -> shown().equals(Arrays.asList("الرياضيات|حل تمارين صفحة 45", "العلوم|", "الرياضيات|")));
        // The server's note 701 is edited and a copy of 702 becomes a new note 703 on the same
        // date, so the pull brings one changed note and one new note.
        server.find("dailyBook", "DailyBookID", 701).addProperty("DailyBookDetails", "حل تمارين صفحة 46");
        JsonObject added = server.find("dailyBook", "DailyBookID", 702).deepCopy();
        added.addProperty("DailyBookID", 703);
        added.addProperty("DailyBookDate", "2026-12-12");
        added.addProperty("DailyBookDetails", "اختبار قصير");
        server.array("dailyBook").add(added);

        PersistableBundle extras = new PersistableBundle();
        // The job reads every extra as a string.
        for (String[] kv : new String[][]{{"db_name", DB_NAME}, {"staffID", "42"}, {"SubClassID", "6"}, {"ClassID", "7"}, {"DailyBookDate", "2026-12-12"}}) {
            extras.putString(kv[0], kv[1]);
        }
        assertTrue(startJob(Robolectric.setupService(DailyBookSyncJobService.class), 1732, extras));
        // The open list shows both notes without being reopened.
        waitFor("the pulled notes", () -> shown().equals(Arrays.asList("الرياضيات|حل تمارين صفحة 46", "العلوم|", "الرياضيات|اختبار قصير")));
        assertEquals(List.of(Arrays.asList("1", "6", "7", "3", "0", "0")),
                rows("SELECT weekday, subclass_id, class_id, SubjectID, DUserID, Sync FROM Dailly_tables WHERE PublicDailybookID = 703"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the notification", () -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification title is the pulled date followed by the daily-book label, and tapping
        // it opens DailyBook.
        assertEquals("2026-12-12 - دفتر المتابعة", shadowOf(n).getContentTitle());
        assertEquals(DailyBook.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
