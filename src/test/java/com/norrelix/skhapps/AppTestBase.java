package com.norrelix.skhapps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.norrelix.skhapps.conf.AppController;
import com.norrelix.skhapps.modeldb.ModelPemilih;
import com.norrelix.skhapps.ui.visi_misi.VisiMisiFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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

    /** Keeps the app's requests from going out until release(), as a slow network would. */
    protected static void hold() {
        AppController.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().stop();
    }

    protected static void release() {
        AppController.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().start();
    }

    /** Opens a menu screen with its requests held, and leaves it for Visi Misi before they are answered. */
    protected void openAndLeave(int menuId, Class<? extends Fragment> screen) {
        hold();
        Fragment left = open(menuId, screen);
        open(R.id.btn_click_visi, VisiMisiFragment.class);
        waitUntil(() -> left.getContext() == null);
    }

    /** Goes back from the current screen, whose requests are held, and lets them be answered once it has gone. */
    protected void goBackBeforeAnswers() {
        Fragment left = current();
        dashboard.onBackPressed();
        waitUntil(() -> left.getContext() == null);
        release();
        settle();
    }

    /** Changes a field of a voter in the backend's data, as an entry made elsewhere could have it. */
    @SuppressWarnings("unchecked")
    protected void setVoter(String dpid, String field, String value) throws Exception {
        Field tables = BackendServer.class.getDeclaredField("tables");
        tables.setAccessible(true);
        for (Map<String, String> voter : ((Map<String, List<Map<String, String>>>) tables.get(server)).get("pemilih")) {
            if (voter.get("dpid").equals(dpid)) voter.put(field, value);
        }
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
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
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

    /** The first view of that class under root, or null. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Tells the list's scroll listener, as the framework does, that the list rests at its end. */
    protected static void scrollToEnd(ListView list) throws Exception {
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) field.get(list);
        int count = list.getAdapter().getCount();
        listener.onScroll(list, count - 5, 5, count);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Picks an entry of a spinner as a user would, and lets its requests answer. */
    protected static void pick(Spinner spinner, int position) {
        // the two-argument form: Robolectric's one-argument form tells the listener twice
        spinner.setSelection(position, false);
        settle();
    }

    /** Waits for a region spinner to fill, and for what its first entry loads. */
    protected static Spinner filled(View root, int id, int entries) {
        Spinner spinner = root.findViewById(id);
        waitUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == entries);
        settle();
        return spinner;
    }

    /** Voter rows of a list (not the NKK headers), by name. */
    protected static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ModelPemilih row = (ModelPemilih) list.getAdapter().getItem(i);
            if (!row.mIsSeparator) names.add(row.getNamaPemilih());
        }
        return names;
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
