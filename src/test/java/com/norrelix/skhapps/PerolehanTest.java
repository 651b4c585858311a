/*
 * Covers the vote-count screens: the menu opens the list, its add button opens the input screen,
 * and the input screen fills kecamatan, desa and TPS spinners in a chain before listing the
 * candidates, each with a vote field. Typed votes live in the fragment's editModelArrayList, so
 * they survive when a row view is reused.
 */
package com.norrelix.skhapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.volley.toolbox.NetworkImageView;
import com.norrelix.skhapps.ui.perolehan.InputPerolehan_Fragment;
import com.norrelix.skhapps.ui.perolehan.Perolehan_Fragment;

import org.junit.Test;

import java.util.List;

public class PerolehanTest extends AppTestBase {

    @Test
    public void menuOpensPerolehanAndItsInputScreen() {
        login(KORCAM);
        open(R.id.btn_click_perolehan, Perolehan_Fragment.class);
        click(R.id.btn_add_perolehan, InputPerolehan_Fragment.class);
        dashboard.onBackPressed();
        waitUntil(() -> current() instanceof Perolehan_Fragment);

        // the regions answered after the input screen was left
        hold();
        // Regions are held while the input screen is left; their late answer must not bring that
        // screen back.
        click(R.id.btn_add_perolehan, InputPerolehan_Fragment.class);
        goBackBeforeAnswers();
        assertTrue(current() instanceof Perolehan_Fragment);
    }

    @Test
    public void regionCascadeLoadsTheCandidatesAndKeepsTypedVotes() {
        login(KORCAM);
        open(R.id.btn_click_perolehan, Perolehan_Fragment.class);
        InputPerolehan_Fragment input = click(R.id.btn_add_perolehan, InputPerolehan_Fragment.class);
        filled(screen(), R.id.cb_vote_wil1, 1);
        Spinner desa = filled(screen(), R.id.cb_vote_wil2, 3);
        assertEquals("Pilih Desa", desa.getSelectedItem().toString());
        Spinner tps = screen().findViewById(R.id.cb_vote_wil3);
        // The TPS spinner has no adapter until a desa is picked, and the candidate list has none
        // until a TPS is picked.
        assertNull(tps.getAdapter());

        pick(desa, 2);
        filled(screen(), R.id.cb_vote_wil3, 3);
        assertEquals("Pilih TPS", tps.getSelectedItem().toString());
        ListView list = screen().findViewById(R.id.listViewVote);
        assertNull(list.getAdapter());

        pick(tps, 1);
        // TPS 1 has three candidates; each row starts with the pair's names and a vote of "0", and
        // photos load through NetworkImageView.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && list.getChildCount() >= 2);
        assertEquals(List.of("H. Suryanto - Dra. Lilis", "0"), texts(list.getChildAt(0)));
        assertEquals("http://127.0.0.1:8086/skhapps/foto/2.png", input.editModelArrayList.get(1).getUrlImage());
        NetworkImageView foto = list.getChildAt(1).findViewById(R.id.ivFotoCalon);
        waitUntil(() -> foto.getDrawable() != null);

        // a typed value stays in its row's model when the row view is reused for another candidate
        View row = list.getChildAt(0);
        ((EditText) row.findViewById(R.id.edtSuara)).setText("125");
        assertEquals("125", input.editModelArrayList.get(0).getEditTextValue());
        // getView(2, row) binds candidate 2's zero into the reused view, then getView(0, row)
        // brings 125 back from the model, while candidate 2's model keeps "0".
        row = list.getAdapter().getView(2, row, list);
        assertEquals("0", ((EditText) row.findViewById(R.id.edtSuara)).getText().toString());
        row = list.getAdapter().getView(0, row, list);
        assertEquals("125", ((EditText) row.findViewById(R.id.edtSuara)).getText().toString());
        assertEquals("0", input.editModelArrayList.get(2).getEditTextValue());
    }
}
