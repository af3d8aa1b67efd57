/*
 * Checks how results issued by the school are fetched by message id and stored, then shown
 * read-only. Both paths are covered: UpdateTeacherResultJobService started as job 13 with a
 * MessageID extra, and the UpdateTeacherResults service started with the same id as an intent
 * extra. The second test holds the server's monitor to show that the job finishes only once the
 * reply arrives, and checks that an unknown id makes the service stop itself.
 */
package com.mibeto.it.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.TextView;

import com.mibeto.Services.UpdateTeacherResultJobService;
import com.mibeto.Services.UpdateTeacherResults;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** Results issued by the school, fetched by the message id a "015" push hands on (getMessageDetails.php). */
@Config(qualifiers = "ar")
public class IssuedResultsTest extends ServerTest {
    /**
     * Ordered by StdID, so the rows compare in a fixed order against the expected list.
     */
    static final String DEGREES = "SELECT StdID, Degree FROM stddegree WHERE SubClassID = 9 AND SubjectID = 5 AND ExamID = 7 ORDER BY StdID";

    @Test
    public void issuedResultIsStoredNotifiedAndShownAsIssued() throws Exception {
        signUp();
        PersistableBundle extras = new PersistableBundle();
        extras.putString("MessageID", "901");
        // Job id 13 with the MessageID extra is how a "015" push schedules the fetch.
        assertTrue(startJob(Robolectric.setupService(UpdateTeacherResultJobService.class), 13, extras));
        // Waits until the exam subject of sub-class 9 holds result id 3001, as the stored reply
        // gives it.
        waitFor("the issued result", () -> count("SELECT ResultID FROM ExamSubjects WHERE SubClassID = 9") == 3001);
        List<List<String>> issued = List.of(Arrays.asList("121", "88"), Arrays.asList("122", "-1"), Arrays.asList("123", "71.5"));
        assertEquals(issued, rows(DEGREES));
        // The exam subject is closed and marked as coming from the server.
        assertEquals(List.of(Arrays.asList("1", "1")), rows("SELECT Closed, FromServer FROM ExamSubjects WHERE SubClassID = 9"));
        // The subject result is closed, linked to public result 3001, published and not awaiting
        // sync.
        assertEquals(List.of(Arrays.asList("1", "3001", "1", "0")), rows("SELECT Closed, PublicResultID, Published, Sync FROM SubjectsResults"));
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.result_prepared), posted.extras.getString(Notification.EXTRA_TEXT));

        ResultsActivity screen = ResultsTest.open(1, 3); // exam 7, science of sub-class 9
        // An issued result opens read-only: the note and the from-server note show, and both the
        // save and the open-subject buttons are hidden.
        assertEquals(screen.getString(R.string.result_note), ((TextView) screen.findViewById(R.id.NoteText)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.FromServerNoteText).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.SaveDegrees_btn).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.OpenSubject_btn).getVisibility());

        // below API 24 the push starts the service instead, which asks in JSON
        DbManager.getInstance(app).DeleteDegrees(9, 5, 7);
        Robolectric.buildService(UpdateTeacherResults.class, new Intent().putExtra("MessageID", "901")).create().startCommand(0, 1);
        waitFor("the issued degrees again", () -> rows(DEGREES).equals(issued));
    }

    @Test
    public void jobEndsWithTheReplyAndTheServiceStopsOnAnErrorReply() throws Exception {
        signUp();
        PersistableBundle extras = new PersistableBundle();
        extras.putString("MessageID", "901");
        UpdateTeacherResultJobService job = Robolectric.setupService(UpdateTeacherResultJobService.class);
        // Holding the monitor keeps the job unfinished for a full second of waiting and looper
        // idling; it finishes only after the block releases the server.
        synchronized (server) { // the server answers once the test lets it go
            assertTrue(startJob(job, 13, extras));
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(shadowOf(job).getIsJobFinished());
        }
        waitFor("the job's end", () -> shadowOf(job).getIsJobFinished());
        // The delayed reply was still stored in full.
        assertEquals(3001, count("SELECT ResultID FROM ExamSubjects WHERE SubClassID = 9"));

        // a message the server does not know is answered with an error code
        UpdateTeacherResults service = Robolectric.buildService(UpdateTeacherResults.class,
                new Intent().putExtra("MessageID", "999")).create().startCommand(0, 1).get();
        // An unknown message id makes the service stop itself.
        waitFor("the service's stop", () -> shadowOf(service).isStoppedBySelf());
    }
}
