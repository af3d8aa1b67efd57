/*
 * Tests Change_Password's checks in order. A confirmation that differs from the new password is
 * flagged on ConfirmPass first, then a wrong old password on OldPass, and the stored hash stays
 * unchanged until both checks pass. After a save the screen finishes without starting another
 * activity. Login then refuses the old password and accepts the new one, and Account.md5 gives the
 * hash expected in the account table.
 */
package com.mibeto.it.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import schoolserver.Account;

/** The local password change, and the login that follows it. */
public class ChangePasswordTest extends ServerTest {

    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static CharSequence error(android.app.Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    /**
     * Resets toasts first so an earlier toast cannot satisfy the wait. A finished Login means the
     * password was accepted; a toast while the screen stays open means it was refused.
     */
    boolean logsIn(String password) throws InterruptedException {
        ShadowToast.reset();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.UserPass, password);
        login.findViewById(R.id.countinue_btn).performClick();
        waitFor("the login's answer", () -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        return login.isFinishing();
    }

    @Test
    public void loginAcceptsOnlyTheNewPasswordAfterTheChange() throws Exception {
        signUp();
        Change_Password screen = Robolectric.buildActivity(Change_Password.class).setup().get();
        type(screen, R.id.OldPass, "teach12");
        type(screen, R.id.NewPass, "newpass9");
        type(screen, R.id.ConfirmPass, "newpass8");
        screen.findViewById(R.id.save_btn).performClick();
        assertEquals(screen.getString(R.string.pass_not_match), error(screen, R.id.ConfirmPass).toString());
        type(screen, R.id.ConfirmPass, "newpass9");
        screen.findViewById(R.id.save_btn).performClick();
        assertEquals(screen.getString(R.string.wrong_pass), error(screen, R.id.OldPass).toString());
        // The hash stays that of the signed-up password, teach123.
        assertEquals(Account.md5("teach123"), rows("SELECT password FROM account").get(0).get(0));

        type(screen, R.id.OldPass, "teach123");
        screen.findViewById(R.id.save_btn).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Account.md5("newpass9"), rows("SELECT password FROM account").get(0).get(0));
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertFalse(logsIn("teach123"));
        assertTrue(logsIn("newpass9"));
    }
}
