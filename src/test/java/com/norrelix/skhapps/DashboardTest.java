/*
 * Drives DashboardActivity through the shared base class: each test logs in with one of the base's
 * phone constants, then checks what the session holds, which fragment is current, the bottom-sheet
 * menu and the exit path. Screens are swapped through the menu icons with open(), and hold() with
 * release() brackets the server's answers so a test can move the activity to the background before
 * they land. A dashboard opened without a known user ends by starting MainActivity.
 */
package com.norrelix.skhapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.norrelix.skhapps.helper.SessionManager;
import com.norrelix.skhapps.ui.agenda.AgendaFragment;
import com.norrelix.skhapps.ui.home.ProfileFragment;
import com.norrelix.skhapps.ui.pemetaan.PemetaanFragment;
import com.norrelix.skhapps.ui.pendukung.PendukungFragment;
import com.norrelix.skhapps.ui.perolehan.Perolehan_Fragment;
import com.norrelix.skhapps.ui.usulan.UsulanFragment;
import com.norrelix.skhapps.ui.visi_misi.VisiMisiFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class DashboardTest extends AppTestBase {

    @Test
    public void privilegesSetTheSessionAndTheAgendaShows() {
        login(KORDES);
        SessionManager session = new SessionManager(dashboard);
        assertEquals(5, session.getGroupId());
        assertEquals(8, session.getUserId());
        assertTrue(current() instanceof AgendaFragment);
        // the ad stand-in answers no fill; the banner stays and the dashboard goes on
        assertTrue(dashboard.findViewById(R.id.adView) instanceof AdView);
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void privilegesAnsweredWhileInTheBackgroundStillShowTheAgenda() {
        login(KORCAM);
        // The second dashboard asks for privileges while answers are held; it is paused and
        // stopped before release(), so the Agenda is attached while the activity is in the
        // background, and the last assertion shows that it is resumed once the activity comes
        // back.
        hold();
        ActivityController<DashboardActivity> again = Robolectric.buildActivity(DashboardActivity.class).setup();
        dashboard = again.get();
        again.pause().stop();
        release();
        waitUntil(() -> current() instanceof AgendaFragment);
        again.start().resume();
        assertTrue(current().isResumed());
    }

    @Test
    public void unknownNumberOrNoSessionReturnsToLogin() {
        // A logged-in session for user 99 with a number the server does not know; the dashboard
        // must finish, start MainActivity and clear the login flag.
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setLogin(true);
        session.setUserId(99);
        session.setKeyNohp("089999999999");
        openDashboard(new Intent());
        assertTrue(dashboard.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertFalse(session.isLoggedIn());

        // The second open runs with the session already cleared by the first, so a missing session
        // takes the same route back to MainActivity.
        openDashboard(new Intent());
        assertTrue(dashboard.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backWithNothingStackedAsksBeforeLeaving() {
        login(KORCAM);
        // Nothing is on the back stack right after login, so back asks for confirmation instead of
        // finishing; only the dialog's OK finishes the activity.
        dashboard.onBackPressed();
        assertEquals("Anda yakin ingin keluar?", dialogMessage());
        dialogOk();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void fabTogglesTheMenuAndEachIconSwapsItsScreen() {
        login(KORCAM);
        BottomSheetBehavior<?> sheet = BottomSheetBehavior.from(dashboard.findViewById(R.id.bottomsheet));
        // showing the Agenda collapsed the menu
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        // Each FAB click flips the sheet between collapsed and expanded; settle() lets the state
        // change land before it is read.
        dashboard.findViewById(R.id.iv_fab).performClick();
        settle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        dashboard.findViewById(R.id.iv_fab).performClick();
        settle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());

        open(R.id.btn_click_pemetaan, PemetaanFragment.class);
        // Choosing a menu icon collapses the sheet again, so each following icon is reached from a
        // collapsed menu.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        open(R.id.btn_click_perolehan, Perolehan_Fragment.class);
        open(R.id.btn_click_visi, VisiMisiFragment.class);
        assertTrue(texts(screen()).contains(dashboard.getString(R.string.visi)));
        assertTrue(texts(screen()).contains(dashboard.getString(R.string.misi)));
        open(R.id.btn_click_usulan, UsulanFragment.class);
        open(R.id.btn_click_pendukung, PendukungFragment.class);
        open(R.id.btn_click_agenda, AgendaFragment.class);
    }

    @Test
    public void profileShowsTheUserIdAsCodeAndQrImage() {
        login(KORCAM);
        open(R.id.btn_click_profile, ProfileFragment.class);
        // KORCAM logs in as user 7, which the profile shows as the code "0007", padded to four
        // digits; the QR image drawn for it is 300 pixels wide.
        assertEquals("0007", text(screen(), R.id.tv_kode_referal));
        Bitmap qr = ((BitmapDrawable) ((ImageView) screen().findViewById(R.id.ivQrcode)).getDrawable()).getBitmap();
        assertEquals(300, qr.getWidth());
    }
}
