/*
 * Drives the teacher's home screen end to end under Robolectric, on an account signed up against
 * the local server. Each test builds MainActivity through home(), or directly for the idle-session
 * case, and acts on it by clicking views, drawer rows or back. It then checks what followed:
 * toasts, dialogs, started activities, pending jobs and shared preferences. Drawer rows act after
 * a delay, so their tests advance the main looper with runUntil. Started activities are only
 * recorded and never launched, so screens they name are built separately when their own content
 * matters.
 */
package com.mibeto.it.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.mibeto.Services.AllSyncJobService;
import com.mibeto.Services.CatchLogJobService;
import com.mibeto.Services.MyJobScheduler;
import com.mibeto.Services.fierbase.RecallingMassagesJobService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The tall screen matters because item() reaches drawer rows through getChildAt, which covers only
 * rows the RecyclerView has laid out, and rows up to position 6 are clicked.
 */
@Config(qualifiers = "h720dp")
/** The home screen: its cards, drawer, banners, back and exit, session expiry, and the language screen. */
public class HomeTest extends ServerTest {

    /**
     * Signs up, marks the session logged in, then creates, starts and resumes MainActivity through
     * setup().
     */
    MainActivity home() throws Exception {
        signUp();
        // commit() writes synchronously, so the flag is stored before the activity below is
        // created and reads it.
        app.getSharedPreferences("myschool_Tec", 0).edit().putBoolean("is_login", true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Waits for a started activity, then consumes it with getNextStartedActivity, so the next call
     * sees the following start; peek alone would leave it queued.
     */
    String opened(android.app.Activity from) throws InterruptedException {
        waitFor("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** Runs the main looper's clock on until the condition holds (the drawer acts 250 ms after its worker thread). */
    void runUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Each check first moves the looper clock on by 300 ms, more than the drawer's 250 ms
        // delay, so one poll after the worker thread is done can already see the effect.
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return condition.getAsBoolean();
        });
    }

    /**
     * Clicks the child at this index among the laid-out rows; an index with no laid-out row gives
     * a null child and fails with a NullPointerException.
     */
    void item(MainActivity home, int position) {
        ((RecyclerView) home.findViewById(R.id.Nav_RecyclerView)).getChildAt(position).performClick();
    }

    /**
     * Gives the service class of the job pending under this id, or null when none is pending.
     */
    String jobAt(int id) {
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(id);
        return job == null ? null : job.getService().getClassName();
    }

    @Test
    public void cardsOpenTheirScreensOnlyWhenTheAccountAllowsThem() throws Exception {
        MainActivity home = home();
        assertEquals("أحمد عبدالله", ((TextView) home.findViewById(R.id.profileName)).getText().toString());
        assertEquals("0912345678", ((TextView) home.findViewById(R.id.profilePhone)).getText().toString());
        // Creating the home screen alone is expected to have scheduled these four jobs under these
        // ids.
        assertEquals(MyJobScheduler.class.getName(), jobAt(125));
        assertEquals(AllSyncJobService.class.getName(), jobAt(2121));
        assertEquals(CatchLogJobService.class.getName(), jobAt(2122));
        assertEquals(RecallingMassagesJobService.class.getName(), jobAt(2123));

        // The account is changed so that the attendance and daily-book cards refuse with a toast
        // instead of opening their screens.
        DbManager.getInstance(app).updateAccount(0, 1, 0, 1);
        home.findViewById(R.id.attendCard).performClick();
        assertEquals("عفوا ليس لديك صلاحية أخذ الحضور والغياب", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.DailyBook).performClick();
        assertEquals("عفوا ليس لديك صلاحية تسجيل دفتر المتابعة", ShadowToast.getTextOfLatestToast());
        // Neither refused click may have started a screen.
        assertNull(shadowOf(home).peekNextStartedActivity());
        // Parallel arrays: cards[i] must open screens[i].
        int[] cards = {R.id.card_table, R.id.behaviour_Card, R.id.ResultsCard, R.id.attendCard};
        Class<?>[] screens = {TeacherTable.class, BehaviourActivity.class, ResultsActivity.class, AttendanceActivity.class};
        for (int i = 0; i < cards.length; i++) {
            // Only the attendance card, at index 3, needs new permissions; table, behaviour and
            // results open under those set above.
            if (i == 3) {
                DbManager.getInstance(app).updateAccount(1, 0, 0, 0);
            }
            home.findViewById(cards[i]).performClick();
            assertEquals(screens[i].getName(), opened(home));
        }
    }

    @Test
    public void drawerItemsDoTheirJobs() throws Exception {
        MainActivity home = home();
        // Null marks rows that open no screen: position 1 shows the terms dialog and position 3
        // the share chooser, both checked further down.
        Class<?>[] screens = {UserGuide.class, null, AboutApp.class, null, Change_Password.class};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] != null) {
                item(home, i);
                runUntil("drawer item " + i, () -> shadowOf(home).peekNextStartedActivity() != null);
                assertEquals(screens[i].getName(), opened(home));
            }
        }
        // The started intent is only recorded, so the about screen is built here to read its
        // version label.
        AboutApp about = Robolectric.buildActivity(AboutApp.class).setup().get();
        assertEquals("اصدارة رقم: 3.2.1", ((TextView) about.findViewById(R.id.VersionName)).getText().toString());
        item(home, 1);
        // The terms come up as a dialog, only after the drawer's delayed action has run.
        runUntil("the terms", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog terms = ShadowDialog.getLatestDialog();
        terms.findViewById(R.id.colose_dilog).performClick();
        assertFalse(terms.isShowing());

        item(home, 3);
        runUntil("the share", () -> shadowOf(home).peekNextStartedActivity() != null);
        // The chooser wraps the real share intent, whose text is the store link checked below.
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.mibeto.it.teachers",
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        item(home, 6);
        // Any dialog other than the terms one is taken as the exit question.
        runUntil("the exit question", () -> ShadowDialog.getLatestDialog() != terms);
        ShadowDialog.getLatestDialog().findViewById(R.id.no_btn).performClick();
        // Answering no keeps the home screen open.
        assertFalse(home.isFinishing());

        item(home, 5);
        // The language row both finishes home and starts the language screen.
        runUntil("the language screen", () -> home.isFinishing());
        assertEquals(ChangeLangauge.class.getName(), opened(home));
        ChangeLangauge language = Robolectric.buildActivity(ChangeLangauge.class).setup().get();
        language.findViewById(R.id.english_lang).performClick();
        // Choosing English stores "en" under My_Lang in the "Language" preferences.
        assertEquals("en", app.getSharedPreferences("Language", 0).getString("My_Lang", null));
        language.onBackPressed();
        // Back from the language screen returns by starting MainActivity anew.
        assertEquals(MainActivity.class.getName(), opened(language));
        // A newly created home screen shows the first drawer row in English, so the stored
        // language is applied when the activity is created.
        MainActivity english = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("User guide", ((TextView) ((RecyclerView) english.findViewById(R.id.Nav_RecyclerView)).getChildAt(0)
                .findViewById(R.id.ItemName)).getText().toString());
    }

    @Test
    public void backClosesTheDrawerThenExitLogsOut() throws Exception {
        MainActivity home = home();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer open at once, with no slide to wait for.
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back must close it rather than ask about leaving.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the end of the closing slide, which a drawn frame would run
        // This idle delivers what the finished slide posts, including the drawer's closed state.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press must not have raised the exit question.
        assertNull(ShadowDialog.getLatestDialog());
        home.onBackPressed();
        // The second back press shows the exit question; yes finishes the activity and drops
        // is_login.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        assertTrue(home.isFinishing());
        assertFalse(app.getSharedPreferences("myschool_Tec", 0).contains("is_login"));
    }

    @Test
    public void bannersFollowTheConnectionAndItsReturnSchedulesTheJobs() throws Exception {
        MainActivity home = home();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // Clears the jobs scheduled at start-up, so the count of three below holds only the jobs
        // scheduled on reconnection.
        jobs.cancelAll();
        // No active network, announced by the connectivity broadcast, must show the not-connected
        // banner once the looper delivers it.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.notConnected).getVisibility());

        // A connected Wi-Fi network replaces the missing one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, home.findViewById(R.id.notConnected).getVisibility());
        // The connected banner shows first, and three seconds later it is hidden again.
        assertEquals(View.VISIBLE, home.findViewById(R.id.connect).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, home.findViewById(R.id.connect).getVisibility());
        // Reconnection schedules three jobs; the CatchLogJobService job under 2122, scheduled at
        // start-up, is not among them.
        waitFor("the jobs", () -> jobs.getAllPendingJobs().size() == 3);
        assertEquals(MyJobScheduler.class.getName(), jobAt(125));
        assertEquals(AllSyncJobService.class.getName(), jobAt(2121));
        assertEquals(RecallingMassagesJobService.class.getName(), jobAt(2123));
    }

    @Test
    public void sixIdleHoursSendTheTeacherBackToLogin() throws Exception {
        signUp();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing stamps the login date, so a restart straight after it is inside the idle limit
        // and starts nothing.
        controller.pause().stop();
        controller.restart();
        assertNull(shadowOf(controller.get()).peekNextStartedActivity()); // just stamped by onPause
        controller.pause().stop();
        // Written after the pause, so onPause cannot overwrite it: 6 × 3,600,000 = 21,600,000 ms
        // is six hours, and one more millisecond puts the stamp just past the limit.
        DbManager.getInstance(app).updateAccountLoginDate(1, String.valueOf(System.currentTimeMillis() - 21600001));
        controller.restart();
        Intent login = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // New-task and clear-task flags leave nothing on the back stack behind the login screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }
}
