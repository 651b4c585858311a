package com.norrelix.skhapps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the backend replacement for each test and drives the app from its launcher, as a user
 * would: log in, then tap through the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String KORCAM = "081200000007", KORDES = "081200000008", RELAWAN = "081200000009";
    protected BackendServer server;
    protected DashboardActivity dashboard;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(BackendServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds: Volley answers on it. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets pending requests answer and the screen settle. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 600;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Logs in on the launcher and opens the dashboard it starts. */
    protected DashboardActivity login(String nohp) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        type(root, R.id.edtNoHp, nohp);
        type(root, R.id.edtPassword, "rahasia" + nohp.charAt(nohp.length() - 1));
        root.findViewById(R.id.btnLogin).performClick();
        waitUntil(main::isFinishing);
        return openDashboard(shadowOf(main).getNextStartedActivity());
    }

    protected DashboardActivity openDashboard(Intent intent) {
        dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        waitUntil(() -> current() != null || dashboard.isFinishing());
        return dashboard;
    }

    protected Fragment current() {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }

    protected View screen() {
        return current().getView();
    }

    /** Taps a dashboard menu icon and waits for its screen. */
    protected <T extends Fragment> T open(int menuId, Class<T> screen) {
        dashboard.findViewById(menuId).performClick();
        waitUntil(() -> screen.isInstance(current()) && current().getView() != null);
        return screen.cast(current());
    }

    protected <T extends Fragment> T click(int buttonId, Class<T> next) {
        screen().findViewById(buttonId).performClick();
        waitUntil(() -> next.isInstance(current()) && current().getView() != null);
        return next.cast(current());
    }

    /** The text of the last toast, plain or the app's CustomToast. */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() != null) return ((TextView) toast.getView().findViewById(R.id.toast_error)).getText().toString();
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void dialogOk() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of every TextView under the view, in order. */
    protected static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    /** The rows of a list as their adapter gives them, each row's texts joined by " / ". */
    protected static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" / ", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }
}
