/*
 * Covers the app's start: the splash screen's routing to sign-up, login or home, sign-up's field
 * checks and the account it stores from the server's app-CheckAccount2.php reply, the local login,
 * the sign-up screen's language switch and dialogs, a new active year that reloads the data, and
 * the upgrade of a version 4 database. start() builds the splash screen, advances the main looper
 * by SPLASH_TIME and returns the class of the screen the splash opened. opened() gives the same
 * answer for any activity. upgradeFrom4() rewrites the database file and clears the DbManager
 * singleton, so its next getInstance opens the old file.
 */
package com.mibeto.it.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mibeto.Services.CheckAccountJobService;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import schoolserver.Account;

/** The launcher's routing and account check, sign-up (app-CheckAccount2.php) and the local login. */
public class StartTest extends ServerTest {
    /**
     * Requests are looked up on the local server by this path, both to count the account checks
     * and to read their parameters.
     */
    static final String CHECK = "/myschool_connect/teachers/app-CheckAccount2.php";

    /** The screen an activity opened, waiting for it up to the bound of waitFor. */
    String opened(Activity from) throws InterruptedException {
        // Peeking in the wait leaves the intent in place, so getNextStartedActivity can still take
        // it on the next line.
        waitFor("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    String start() throws InterruptedException {
        Splash_Screen splash = Robolectric.buildActivity(Splash_Screen.class).setup().get();
        // Advancing the looper by the splash delay fires the splash screen's delayed routing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Splash_Screen.SPLASH_TIME));
        return opened(splash);
    }

    static String dialogText(int id) {
        TextView text = ShadowDialog.getLatestDialog().findViewById(id);
        return text.getText().toString();
    }

    static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns null when the field shows no error, so a passing field can be told apart from a
     * failing one.
     */
    static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    @Test
    public void signUpStoresTheAccountThenLoginOpensHome() throws Exception {
        // With an empty database there is no account, so the splash screen routes to sign-up.
        assertEquals(CreateAccount.class.getName(), start());
        CreateAccount signUp = Robolectric.buildActivity(CreateAccount.class).setup().get();
        View go = signUp.findViewById(R.id.countinue_btn);
        go.performClick();
        // Each press stops at the first failing field in order: the empty name, then the
        // nine-digit phone "091234567", then the missing password.
        assertEquals(signUp.getString(R.string.username_error), error(signUp, R.id.UserName));
        fill(signUp, R.id.UserName, "ahmed");
        fill(signUp, R.id.UserPhone, "091234567");
        go.performClick();
        assertEquals(signUp.getString(R.string.phone__error), error(signUp, R.id.UserPhone));
        fill(signUp, R.id.UserPhone, "0912345678");
        go.performClick();
        assertEquals(signUp.getString(R.string.pass_error), error(signUp, R.id.UserPass));
        fill(signUp, R.id.UserPass, "teach12");
        go.performClick();
        // "teach12" passes the local checks, so the first server check is made and refused, and no
        // account row is written.
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(signUp.getString(R.string.not_teacher_error), dialogText(android.R.id.message));
        assertEquals(0, count("SELECT COUNT(*) FROM account"));

        fill(signUp, R.id.UserPass, "teach123");
        go.performClick();
        assertEquals(Login.class.getName(), opened(signUp));
        // The second check request, made with the correct password, sends the phone without its
        // leading 0, and the stored account holds the same form.
        assertEquals("912345678", server.requests(CHECK).get(1).param("phone_no"));
        // The password is stored as its MD5, and the active year 2026 comes from the server's
        // school data.
        assertEquals(List.of(Arrays.asList("أحمد عبدالله", "912345678", "ahmed", Account.md5("teach123"), "nour_school", "42", "1", "2026")),
                rows("SELECT acount_name, phone, login_name, password, DbName, staff_id, Results, ActiveYear FROM account"));
        assertEquals(List.of(Arrays.asList("1", "مدرسة النور الأساسية")), rows("SELECT * FROM Schools_tables"));
        assertEquals(3, count("SELECT COUNT(*) FROM SubClasses_tables"));
        // Sign-up schedules the download as job 174 with fromActivation 1, the same job that
        // ServerTest.downloadTeacherData(1) runs.
        JobInfo download = app.getSystemService(JobScheduler.class).getPendingJob(174);
        assertEquals("42", download.getExtras().getString("staffID"));
        assertEquals(1, download.getExtras().getInt("fromActivation"));

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Login fills in the stored login name.
        assertEquals("ahmed", ((EditText) login.findViewById(R.id.UserName)).getText().toString());
        login.findViewById(R.id.Forget_Password).performClick();
        Dialog forgot = ShadowDialog.getLatestDialog();
        forgot.findViewById(R.id.yes_btn).performClick();
        assertTrue(!forgot.isShowing());
        // A wrong password shows a toast and opens no screen.
        fill(login, R.id.UserPass, "teach12");
        login.findViewById(R.id.countinue_btn).performClick();
        waitFor("the refusal", () -> login.getString(R.string.wrong_pass).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).peekNextStartedActivity());
        // A name that differs from the stored login name gets a field error on that name.
        fill(login, R.id.UserName, "ahmad");
        login.findViewById(R.id.countinue_btn).performClick();
        assertEquals(login.getString(R.string.username_not_valid), error(login, R.id.UserName));
        fill(login, R.id.UserName, "ahmed");
        fill(login, R.id.UserPass, "teach123");
        login.findViewById(R.id.countinue_btn).performClick();
        assertEquals(MainActivity.class.getName(), opened(login));
        // A successful login sets is_login in the myschool_Tec preferences, which the next start
        // relies on to open home.
        assertTrue(app.getSharedPreferences("myschool_Tec", 0).getBoolean("is_login", false));

        assertEquals(MainActivity.class.getName(), start()); // a fresh session
        // 21600001 ms is six hours (6 × 3,600,000 = 21,600,000) plus one millisecond, so this
        // login date is just past the idle limit and the splash screen asks for login again.
        DbManager.getInstance(app).updateAccountLoginDate(1, String.valueOf(System.currentTimeMillis() - 21600001));
        assertEquals(Login.class.getName(), start()); // six idle hours
    }

    @Test
    public void signUpOfATeacherWhoGuidesNoClassWarnsBeforeLogin() throws Exception {
        // This teacher's check succeeds but the teacher guides no class, so a warning dialog
        // appears before anything opens. Its positive button leads to Login, and the account row
        // then holds staff 43.
        CreateAccount signUp = Robolectric.buildActivity(CreateAccount.class).setup().get();
        fill(signUp, R.id.UserName, "sara");
        fill(signUp, R.id.UserPhone, "0923456789");
        fill(signUp, R.id.UserPass, "sara2026");
        signUp.findViewById(R.id.countinue_btn).performClick();
        waitFor("the warning", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(signUp.getString(R.string.not_guide_error), dialogText(android.R.id.message));
        assertNull(shadowOf(signUp).peekNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(Login.class.getName(), opened(signUp));
        assertEquals("43", rows("SELECT staff_id FROM account").get(0).get(0));
    }

    @Test
    public void signUpScreenSwitchesLanguageAndShowsItsDialogs() throws Exception {
        CreateAccount signUp = Robolectric.buildActivity(CreateAccount.class).setup().get();
        // This class sets no locale qualifier, so the language link shows its English text.
        assertEquals("Change Language", ((TextView) signUp.findViewById(R.id.Lang)).getText().toString());
        for (int link : new int[] {R.id.user_guide, R.id.terms_conditions}) {
            signUp.findViewById(link).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Each of the two dialogs is closed with its own close view.
            dialog.findViewById(R.id.colose_dilog).performClick();
            assertTrue(!dialog.isShowing());
        }
        signUp.findViewById(R.id.Lang).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.english_lang).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing English stores "en" under My_Lang in the Language preferences.
        assertEquals("en", app.getSharedPreferences("Language", 0).getString("My_Lang", null));
    }

    @Test
    public void aNewActiveYearAtStartReloadsAllData() throws Exception {
        signUp();
        // The user is marked as logged in with a fresh login date, so start() goes straight to
        // home.
        app.getSharedPreferences("myschool_Tec", 0).edit().putBoolean("is_login", true).commit();
        DbManager.getInstance(app).updateAccountLoginDate(1, String.valueOf(System.currentTimeMillis()));
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        assertEquals(MainActivity.class.getName(), start());
        // Home makes one account check with getActiveYear=1. When the year is unchanged, no
        // account-check job 1734 is scheduled.
        waitFor("the year check", () -> server.requests(CHECK).size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(jobs.getPendingJob(1734)); // the same year
        assertEquals("1", server.requests(CHECK).get(0).param("getActiveYear"));

        // After the server moves to 2027, the next start schedules job 1734, and its extras carry
        // that year.
        server.data.getAsJsonObject("school").addProperty("ActiveYear", 2027);
        start();
        waitFor("the account check", () -> jobs.getPendingJob(1734) != null);
        JobInfo check = jobs.getPendingJob(1734);
        assertEquals(Arrays.asList("nour_school", "42", "2027"), Arrays.asList(check.getExtras().getString("db_name"),
                check.getExtras().getString("staffID"), check.getExtras().getString("activeYear")));
        // Running job 1734 stores the new year, empties Student and schedules job 1733.
        // downloadTeacherData(0) runs that job without fromActivation, which fills the students
        // again.
        assertTrue(startJob(Robolectric.setupService(CheckAccountJobService.class), 1734, check.getExtras()));
        waitFor("the new year", () -> count("SELECT ActiveYear FROM account") == 2027);
        assertEquals(0, count("SELECT COUNT(*) FROM Student"));
        assertEquals("42", jobs.getPendingJob(1733).getExtras().getString("staffID"));
        downloadTeacherData(0);
        assertTrue(count("SELECT COUNT(*) FROM Student") > 0);
        assertEquals(3, count("SELECT COUNT(*) FROM SubClasses_tables"));
    }

    /** Opens through DbManager a version 4 database (only the tables its upgrade alters), with or without an account row. */
    DbManager upgradeFrom4(int updateType, boolean account) {
        // The open database is closed and the singleton cleared before the file is deleted, so
        // that no cached instance keeps the old connection.
        DbManager.getInstance(app).close();
        ReflectionHelpers.setStaticField(DbManager.class, "mInstance", null);
        app.deleteDatabase("myschool");
        app.getDatabasePath("myschool").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("myschool"), null);
        // Only the tables the upgrade changes are created, each with just enough columns for the
        // rows it must carry across.
        old.execSQL("CREATE TABLE account (phone TEXT, DbName TEXT, staff_id INTEGER)");
        old.execSQL("CREATE TABLE Dailly_tables (id INTEGER PRIMARY KEY AUTOINCREMENT)");
        old.execSQL("CREATE TABLE Student (StdID INTEGER NOT NULL, SubClassID INTEGER NOT NULL, StudentName TEXT NOT NULL)");
        if (account) {
            old.execSQL("INSERT INTO account VALUES ('912345678', 'nour_school', 42)");
        }
        // Marking the file as version 4 is what makes opening it through DbManager run the upgrade
        // path under test.
        old.setVersion(4);
        old.close();
        // UpdateType is written before getInstance, so it is already stored when the database is
        // first opened.
        app.getSharedPreferences("MySchoolTeacherVersion", 0).edit().putInt("UpdateType", updateType).commit();
        return DbManager.getInstance(app);
    }

    @Test
    public void olderDatabasesUpgradeToTablesThatTakeExamSubjectsAndResults() throws Exception {
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // The three cases are update type 0 with an account, type 1 without one, and type 1 with
        // one.
        for (int[] typeAndAccount : new int[][] {{0, 1}, {1, 0}, {1, 1}}) {
            DbManager db = upgradeFrom4(typeAndAccount[0], typeAndAccount[1] == 1);
            db.insertExamSubjects(3, "مادة", 9, 5, 7, 50, 25);
            db.SaveSubjectsResults(5, 3, 9, 1, 3001, 1, 1, 0);
            // The database is rebuilt on each pass, so the local ResultID restarts at 1, while the
            // server's 3001 is kept in PublicResultID.
            assertEquals(List.of(Arrays.asList("1", "3001")), rows("SELECT ResultID, PublicResultID FROM SubjectsResults"));
            assertEquals(1, count("SELECT COUNT(*) FROM ExamSubjects"));
        }
        assertEquals("42", jobs.getPendingJob(1733).getExtras().getString("staffID")); // update type 1 reloads the teacher's data
    }
}
