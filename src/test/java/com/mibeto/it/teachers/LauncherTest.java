package com.mibeto.it.teachers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start of the app (README): the local server up, the launcher started as Android starts it. */
public class LauncherTest extends ServerTest {

    @Test
    public void launcherOpensSignUpOnAFreshInstall() {
        Splash_Screen splash = Robolectric.buildActivity(Splash_Screen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Splash_Screen.SPLASH_TIME));
        assertEquals(CreateAccount.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
