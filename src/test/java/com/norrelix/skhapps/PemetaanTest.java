/*
 * Covers the voter-mapping screen: access by group, the kecamatan and desa filters, the
 * family-grouped list with its four counters, paging, search, and the flow from a chosen voter
 * through OTP and photo to a saved PENDUKUNG choice. openPemetaan() waits until both region
 * spinners are filled, counts() reads the four counters in a fixed order, and pickFoto() answers
 * the gallery request with a small PNG file. hold() followed by goBackBeforeAnswers() checks that
 * an answer arriving after a step back does not move the user forward.
 */
package com.norrelix.skhapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.SearchView;

import com.norrelix.skhapps.modeldb.ModelPemilih;
import com.norrelix.skhapps.ui.agenda.AgendaFragment;
import com.norrelix.skhapps.ui.pemetaan.InputPemetaan_Fragment;
import com.norrelix.skhapps.ui.pemetaan.InputPemetaan_FragmentFirst;
import com.norrelix.skhapps.ui.pemetaan.OTPFragment;
import com.norrelix.skhapps.ui.pemetaan.PemetaanFragment;
import com.norrelix.skhapps.ui.pendukung.PendukungFragment;
import com.norrelix.skhapps.ui.visi_misi.VisiMisiFragment;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class PemetaanTest extends AppTestBase {

    /**
     * The voter list of the Pemetaan screen now on show; it is looked up again whenever the screen
     * is rebuilt, since a new fragment has a new view.
     */
    private ListView list;

    /** Opens Pemetaan and waits for its kecamatan, its desa list and the whole kecamatan's voters. */
    private Spinner openPemetaan(int desaEntries) {
        open(R.id.btn_click_pemetaan, PemetaanFragment.class);
        list = screen().findViewById(R.id.listview);
        // The kecamatan spinner holds one entry; the desa count passed in includes the "Pilih
        // Desa" prompt at index 0.
        filled(screen(), R.id.cb_wilayah1, 1);
        return filled(screen(), R.id.cb_wilayah2, desaEntries);
    }

    private List<String> counts() {
        // The order is the dpt, non, pendukung and target counters, matching the lists the tests
        // compare against.
        return List.of(text(screen(), R.id.tv_num_dpt), text(screen(), R.id.tv_num_non),
                text(screen(), R.id.tv_num_pendukung), text(screen(), R.id.tv_num_target));
    }

    private void pickFoto() throws Exception {
        screen().findViewById(R.id.btnPilihFoto).performClick();
        // Choosing a photo must start an ACTION_PICK request for a result; the test takes that
        // request and returns an 8 by 8 PNG written to a temp file as the picked image.
        Intent gallery = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File foto = File.createTempFile("foto", ".png");
        try (FileOutputStream out = new FileOutputStream(foto)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(dashboard).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
    }

    @Test
    public void groupSixMayNotOpenIt() {
        // The RELAWAN login is refused this screen with a toast, and the Agenda stays current.
        login(RELAWAN);
        dashboard.findViewById(R.id.btn_click_pemetaan).performClick();
        settle();
        assertEquals("Anda tidak memiliki kewenangan menu ini!", toast());
        assertTrue(current() instanceof AgendaFragment);
    }

    @Test
    public void desaUserOpensItWithOnlyItsOwnDesa() {
        login(KORDES);
        // A KORDES user gets only its own desa, at index 1 after the prompt.
        Spinner desa = openPemetaan(2);
        assertEquals("Sindangsari", desa.getAdapter().getItem(1).toString());
    }

    @Test
    public void listGroupsByFamilyAndNarrowsToTheChosenDesa() {
        login(KORCAM);
        Spinner desa = openPemetaan(3);
        assertEquals("Sukamaju", ((Spinner) screen().findViewById(R.id.cb_wilayah1)).getSelectedItem().toString());
        assertEquals("Pilih Desa", desa.getSelectedItem().toString());
        // Before a desa is chosen the whole kecamatan is counted, 19 voters, and the first page
        // lists 10 names; row 0 is a family header with a masked number, and each voter row joins
        // name, masked NIK, an empty field, address, RT/RW and region.
        assertEquals(List.of("19", "3", "7", "10"), counts());
        assertEquals(10, names(list).size());
        List<String> rows = rows(list);
        assertEquals("32010110014*****", rows.get(0));
        assertEquals("Budi Santoso / 32010112028***** /  / Jl. Melati No. 1 / RT 001 RW 001 / Kec. Sukamaju Desa/Kel. Mekarsari",
                rows.get(1));

        // Picking the desa at index 2 narrows counts and list to 8 voters; the adapter's 11
        // entries are those 8 plus header rows, which start with the masked family prefix.
        pick(desa, 2);
        assertEquals(List.of("8", "1", "2", "5"), counts());
        assertEquals(8, names(list).size());
        assertTrue(rows(list).stream().allMatch(r -> r.startsWith("3201011") || r.endsWith("Sindangsari")));
        assertEquals(11, list.getAdapter().getCount());
    }

    @Test
    public void searchPagingRefreshAndTitle() throws Exception {
        login(KORCAM);
        openPemetaan(3);
        // scrolling to the end loads the next page, after the largest "no" seen
        scrollToEnd(list);
        waitUntil(() -> names(list).size() == 19);
        ((PemetaanFragment) current()).onRefresh();
        waitUntil(() -> names(list).size() == 10);
        // paging starts again after the refresh
        scrollToEnd(list);
        waitUntil(() -> names(list).size() == 19);

        // The first ActionMenuItemView found must be the search action; clicking it brings up the
        // SearchView used below.
        ActionMenuItemView searchItem = find(dashboard.getWindow().getDecorView(), ActionMenuItemView.class);
        assertEquals(R.id.action_search, searchItem.getItemData().getItemId());
        searchItem.performClick();
        settle();
        SearchView search = find(dashboard.getWindow().getDecorView(), SearchView.class);
        // The name is matched regardless of case, a full NIK finds one voter, and an empty query
        // brings back the first page of 10.
        search.setQuery("rudi hartono", true);
        // the list is told at once that its rows are gone
        assertEquals(0, list.getCount());
        settle();
        assertEquals(List.of("Rudi Hartono"), names(list));
        search.setQuery("3201014802910008", true);
        settle();
        assertEquals(List.of("Sri Wahyuni"), names(list));
        search.setQuery("", false);
        settle();
        assertEquals(10, names(list).size());

        View statistik = screen().findViewById(R.id.layout_statistik);
        // Each tap on the title toggles the statistics block between GONE and VISIBLE.
        screen().findViewById(R.id.layout_judul).performClick();
        assertEquals(View.GONE, statistik.getVisibility());
        screen().findViewById(R.id.layout_judul).performClick();
        assertEquals(View.VISIBLE, statistik.getVisibility());
    }

    @Test
    public void aNetworkErrorAfterLeavingIsNotShown() {
        login(KORCAM);
        // The screen is opened and left while answers are held; stopping the server before
        // release() turns them into network errors, and the test passes only if nothing pulls the
        // user off VisiMisiFragment.
        openAndLeave(R.id.btn_click_pemetaan, PemetaanFragment.class);
        server.stop();
        release();
        settle();
        assertTrue(current() instanceof VisiMisiFragment);
    }

    @Test
    public void mappingAVoterThroughOtpAndPhoto() throws Exception {
        login(KORCAM);
        openPemetaan(3);
        // Row 0 is a family header and row 1 is Budi Santoso, so Ahmad Suryadi sits at adapter
        // position 2.
        int ahmad = 2;
        assertEquals("Ahmad Suryadi", ((ModelPemilih) list.getAdapter().getItem(ahmad)).getNamaPemilih());
        list.performItemClick(null, ahmad, ahmad);
        waitUntil(() -> current() instanceof InputPemetaan_FragmentFirst && current().getView() != null);
        assertEquals("NIK: 32010121076*****", text(screen(), R.id.tvNIK));

        screen().findViewById(R.id.btnKirimOtp).performClick();
        // Sending an OTP without a phone number is refused with a toast on the spot.
        assertEquals("Nomor HP harus terisi.", toast());
        type(screen(), R.id.edtNoHp, "081355500001");
        type(screen(), R.id.edtKetOrmas, "Karang Taruna");
        // the code asked for just before going back: the list again, then the form
        hold();
        screen().findViewById(R.id.btnKirimOtp).performClick();
        // Going back before the answer must leave the user on the list, not the OTP screen, so the
        // desa list is awaited and the voter picked again.
        goBackBeforeAnswers();
        list = screen().findViewById(R.id.listview);
        filled(screen(), R.id.cb_wilayah2, 3);
        list.performItemClick(null, ahmad, ahmad);
        waitUntil(() -> current() instanceof InputPemetaan_FragmentFirst && current().getView() != null);
        type(screen(), R.id.edtNoHp, "081355500001");
        click(R.id.btnKirimOtp, OTPFragment.class);
        // The code the server sent is kept on the activity as a six-character string, which the
        // test types back.
        assertEquals(6, dashboard.otpString.length());

        type(screen(), R.id.edtOTP, "0");
        screen().findViewById(R.id.btnVerifikasi).performClick();
        // A wrong code stays on the OTP screen and only shows a toast.
        assertEquals("Kode OTP salah.", toast());
        type(screen(), R.id.edtOTP, dashboard.otpString);
        click(R.id.btnVerifikasi, InputPemetaan_Fragment.class);

        screen().findViewById(R.id.btnSimpan).performClick();
        // Saving needs both a choice and a photo, and neither is set yet.
        assertEquals("Pilihan dan foto harus terisi.", toast());

        pickFoto();
        screen().findViewById(R.id.rb_pendukung).performClick();
        // saved just before going back to the code: the form again
        hold();
        screen().findViewById(R.id.btnSimpan).performClick();
        goBackBeforeAnswers();
        // The held save must not move on: the user is back on the OTP screen and verifies again
        // before the real save.
        type(screen(), R.id.edtOTP, dashboard.otpString);
        click(R.id.btnVerifikasi, InputPemetaan_Fragment.class);
        pickFoto();
        screen().findViewById(R.id.rb_pendukung).performClick();
        screen().findViewById(R.id.btnSimpan).performClick();
        waitUntil(() -> "Data pemetaan berhasil disimpan!".equals(dialogMessage()));
        dialogOk();

        waitUntil(() -> current() instanceof PemetaanFragment && current().getView() != null);
        list = screen().findViewById(R.id.listview);
        filled(screen(), R.id.cb_wilayah2, 3);
        // Mapping Ahmad as a supporter raises the pendukung counter from 7 to 8 while the other
        // three stay the same.
        assertEquals(List.of("19", "3", "8", "10"), counts());

        open(R.id.btn_click_pendukung, PendukungFragment.class);
        ListView pendukung = screen().findViewById(R.id.listview);
        filled(screen(), R.id.cb_wilayah2, 3);
        // The Pendukung list now holds Ahmad's row, ending in PENDUKUNG.
        assertTrue(rows(pendukung).contains(
                "Ahmad Suryadi / 32010121076***** /  / Jl. Melati No. 1 / RT 001 RW 001 / Kec. Sukamaju Desa/Kel. Mekarsari / PENDUKUNG"));
    }
}
