/*
 * Checks the supporters screen: it lists only voters the logged-in user has mapped, with three
 * counters, a colour per choice, paging and refresh, the desa filter and the collapsible
 * statistics. colourOf() finds a row by its first text and reads the colour of its choice field,
 * failing with the name when no row matches.
 */
package com.norrelix.skhapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norrelix.skhapps.ui.pemetaan.PemetaanFragment;
import com.norrelix.skhapps.ui.pendukung.PendukungFragment;
import com.norrelix.skhapps.ui.visi_misi.VisiMisiFragment;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

public class PendukungTest extends AppTestBase {

    private List<String> counts() {
        return List.of(text(screen(), R.id.tv_num_pendukung), text(screen(), R.id.tv_num_non),
                text(screen(), R.id.tv_num_netral));
    }

    private int colourOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView() with a null convertView builds each row fresh, so rows outside the visible
            // area are checked too.
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(texts(row).get(0))) return ((TextView) row.findViewById(R.id.ed_pilihan)).getCurrentTextColor();
        }
        throw new AssertionError(name);
    }

    @Test
    public void showsOnlyTheUsersVotersWithTheirChoiceAndCounts() throws Exception {
        login(KORCAM);
        open(R.id.btn_click_pendukung, PendukungFragment.class);
        ListView list = screen().findViewById(R.id.listview);
        waitUntil(() -> "7".equals(text(screen(), R.id.tv_num_pendukung)));
        // the whole area, then the kecamatan: all twelve voters that this user mapped
        assertEquals(List.of("7", "3", "2"), counts());
        filled(screen(), R.id.cb_wilayah1, 1);
        Spinner desa = filled(screen(), R.id.cb_wilayah2, 3);
        assertEquals(List.of("7", "3", "2"), counts());

        List<String> rows = rows(list);
        assertEquals("32010110014*****", rows.get(0));
        assertEquals("Budi Santoso / 32010112028***** /  / Jl. Melati No. 1 / RT 001 RW 001 / Kec. Sukamaju Desa/Kel. Mekarsari / NON PENDUKUNG",
                rows.get(1));
        // Budi's row ends in NON PENDUKUNG and is drawn blue; red and green come from the choices
        // of Siti Aminah and Dewi Lestari.
        assertEquals(Color.BLUE, colourOf(list, "Budi Santoso"));
        assertEquals(Color.RED, colourOf(list, "Siti Aminah"));
        assertEquals(Color.GREEN, colourOf(list, "Dewi Lestari"));
        assertEquals(10, names(list).size());
        assertTrue(names(list).contains("Siti Aminah"));
        // Ahmad Suryadi has not been mapped by this user, so he is not listed.
        assertTrue(!names(list).contains("Ahmad Suryadi"));

        // a refresh drops the page already on its way
        hold();
        scrollToEnd(list);
        // Three seconds on the main looper let the scroll's page request go out while its answer
        // is held; the refresh before release() must discard that page, leaving only the first 10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ((PendukungFragment) current()).onRefresh();
        release();
        settle();
        assertEquals(10, names(list).size());

        scrollToEnd(list);
        // Twelve is the whole set, so one more page ends the list.
        waitUntil(() -> names(list).size() == 12);
        ((PendukungFragment) current()).onRefresh();
        waitUntil(() -> names(list).size() == 10);
        // paging starts again after the refresh
        scrollToEnd(list);
        waitUntil(() -> names(list).size() == 12);

        pick(desa, 1);
        // Desa 1 holds 5 pendukung, 2 non and 1 netral voters, the 8 names listed.
        assertEquals(List.of("5", "2", "1"), counts());
        assertEquals(8, names(list).size());

        View statistik = screen().findViewById(R.id.layout_statistik);
        screen().findViewById(R.id.layout_judul).performClick();
        assertEquals(View.GONE, statistik.getVisibility());
        screen().findViewById(R.id.layout_judul).performClick();
        assertEquals(View.VISIBLE, statistik.getVisibility());
    }

    @Test
    public void aVoterWithAShortNikIsListed() throws Exception {
        // Voter "3" gets an empty NIK, and both lists must still show Budi Santoso, so row
        // building copes with a NIK shorter than the masked form.
        setVoter("3", "NIK", "");
        login(KORCAM);
        open(R.id.btn_click_pemetaan, PemetaanFragment.class);
        ListView pemetaan = screen().findViewById(R.id.listview);
        waitUntil(() -> names(pemetaan).contains("Budi Santoso"));
        open(R.id.btn_click_pendukung, PendukungFragment.class);
        ListView pendukung = screen().findViewById(R.id.listview);
        waitUntil(() -> names(pendukung).contains("Budi Santoso"));
    }

    @Test
    public void answersAfterLeavingAreDropped() {
        login(KORCAM);
        // Answers released after the user left must not change the screen shown.
        openAndLeave(R.id.btn_click_pendukung, PendukungFragment.class);
        release();
        settle();
        assertTrue(current() instanceof VisiMisiFragment);
    }
}
