/*
 * Exercises MainActivity's login form against the test server: submit() builds a fresh activity,
 * fills the number and password fields and taps the button, and each test then checks the toast,
 * whether the activity finished, and what SessionManager stored. A session that is already logged
 * in skips the form and opens DashboardActivity at once.
 */
package com.norrelix.skhapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.norrelix.skhapps.helper.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestBase {

    private MainActivity main;
    private View root;

    /**
     * Every call creates a new MainActivity, so main and root always refer to the screen of the
     * latest submit.
     */
    private void submit(String nohp, String password) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = main.getWindow().getDecorView();
        type(root, R.id.edtNoHp, nohp);
        type(root, R.id.edtPassword, password);
        root.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void seedUserLogsInAndOpensTheDashboard() {
        // Success shows as MainActivity finishing; the session then holds user 7 and the number
        // that was typed.
        submit(KORCAM, "rahasia7");
        waitUntil(main::isFinishing);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), started.getComponent().getClassName());
        SessionManager session = new SessionManager(main);
        assertTrue(session.isLoggedIn());
        assertEquals(7, session.getUserId());
        assertEquals(KORCAM, session.getKeyNohp());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        submit(KORCAM, "salah");
        waitUntil(() -> toast() != null);
        assertEquals("Nomor HP atau password salah.", toast());
        assertFalse(main.isFinishing());
        assertFalse(new SessionManager(main).isLoggedIn());
    }

    @Test
    public void emptyFieldIsRefused() {
        // A password of two spaces counts as empty, and the toast is read without waiting, so the
        // check runs before any request is sent.
        submit(KORCAM, "  ");
        assertEquals("Semua data harus terisi.", toast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void sessionAlreadyLoggedInGoesStraightToTheDashboard() {
        login(KORCAM);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
