/*
 * Drives the proposal screens end to end under Robolectric against the backend replacement, each
 * test logged in as the KORCAM account. A test fills form fields by their resource names and
 * presses the screen's send or save button. Validation refusals are read from the latest toast
 * right after the click, while backend answers are awaited with waitUntil on the toast or dialog
 * text. Saved data is then checked where another screen shows it: the agenda pager, the pemetaan
 * search or the reloaded update form. Held request queues check answers that arrive after their
 * screen has gone.
 */
package com.norrelix.skhapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.SearchView;
import androidx.viewpager2.widget.ViewPager2;

import com.norrelix.skhapps.ui.agenda.AgendaFragment;
import com.norrelix.skhapps.ui.pemetaan.PemetaanFragment;
import com.norrelix.skhapps.ui.usulan.InputUsulanAgenda;
import com.norrelix.skhapps.ui.usulan.InputUsulanPemilih;
import com.norrelix.skhapps.ui.usulan.InputUsulanPemilihBaru;
import com.norrelix.skhapps.ui.usulan.InputUsulanPemilihUpdKonstituen;
import com.norrelix.skhapps.ui.usulan.UsulanFragment;

import org.junit.Test;

import java.util.List;

public class UsulanTest extends AppTestBase {

    /**
     * Takes pairs of id name and text, such as "edtRW", "001", and resolves each name to a view id
     * in the app's package before typing into the current screen; the arguments must come in
     * pairs, or idsAndTexts[i + 1] runs past the array.
     */
    private void fill(String... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            int id = dashboard.getResources().getIdentifier(idsAndTexts[i], "id", dashboard.getPackageName());
            type(screen(), id, idsAndTexts[i + 1]);
        }
    }

    /**
     * The toast is read at once after the click, so only messages shown without a request are
     * caught here; answers from the backend are awaited by the callers with waitUntil.
     */
    private String save() {
        screen().findViewById(R.id.inputEditBtn).performClick();
        return toast();
    }

    private InputUsulanPemilih openUsulanPemilih() {
        open(R.id.btn_click_usulan, UsulanFragment.class);
        return click(R.id.btn_pemilih, InputUsulanPemilih.class);
    }

    @Test
    public void agendaProposalIsSentAndListedInTheAgenda() {
        login(KORCAM);
        open(R.id.btn_click_usulan, UsulanFragment.class);
        click(R.id.btn_agenda_keluhan, InputUsulanAgenda.class);
        // The address is left out at first, so the send must be refused before any request; the
        // second send adds it and waits for the success dialog.
        fill("edtJudul", "Perbaikan Jalan", "edtUraian", "Jalan desa rusak parah", "edtTanggal", "26-01-2027", "edtJam", "10:00");
        screen().findViewById(R.id.btnKirim).performClick();
        assertEquals("Semua data harus terisi.", toast());
        fill("edtAlamat", "Jl. Mawar No. 5");
        screen().findViewById(R.id.btnKirim).performClick();
        waitUntil(() -> "Usulan agenda berhasil dikirim!".equals(dialogMessage()));
        dialogOk();
        waitUntil(() -> current() instanceof UsulanFragment);

        open(R.id.btn_click_agenda, AgendaFragment.class);
        ViewPager2 pager = screen().findViewById(R.id.view_pager);
        // The agenda is expected to hold four entries once the proposal is saved, the new one last
        // at position 3, which is why its texts begin with "4/4".
        waitUntil(() -> pager.getAdapter().getItemCount() == 4);
        pager.setCurrentItem(3, false);
        settle();
        assertEquals(List.of("4/4", "Perbaikan Jalan", "26-01-2027", "10:00", "Jalan desa rusak parah", "Jl. Mawar No. 5"),
                texts(find(pager, androidx.recyclerview.widget.RecyclerView.class).findViewHolderForAdapterPosition(3).itemView));
    }

    @Test
    public void voterMenuOpensBothForms() {
        login(KORCAM);
        openUsulanPemilih();
        click(R.id.btn_pemilih_baru, InputUsulanPemilihBaru.class);
        dashboard.onBackPressed();
        waitUntil(() -> current() instanceof InputUsulanPemilih);
        click(R.id.btn_update_konstituen, InputUsulanPemilihUpdKonstituen.class);
    }

    @Test
    public void newVoterIsCheckedSavedAndFoundOnPemetaan() {
        login(KORCAM);
        openUsulanPemilih();
        click(R.id.btn_pemilih_baru, InputUsulanPemilihBaru.class);
        // Waits for one kecamatan and three desa entries. The desa is not picked yet, so once the
        // other fields pass, the last refusal is "Desa harus dipilih.".
        filled(screen(), R.id.cb_wilayah1, 1);
        Spinner desa = filled(screen(), R.id.cb_wilayah2, 3);

        fill("edtNIK", "3201015505990031", "edtNKK", "3201011012345678", "edtNama", "Maya Sari",
                "edtTempatLahir", "Bogor", "edtTgLahir", "15-05-1999", "edtAlamat", "Jl. Mawar No. 12", "edtRT", "002");
        // The refusals come in this order: an empty field (edtRW here), a NIK of 15 digits, then
        // an NKK of 15 digits, then the unpicked desa.
        assertEquals("Semua data harus terisi.", save());
        fill("edtRW", "001", "edtNIK", "320101550599003");
        assertEquals("NIK tidak valid.", save());
        fill("edtNIK", "3201015505990031", "edtNKK", "320101101234567");
        assertEquals("NKK tidak valid.", save());
        fill("edtNKK", "3201011012345678");
        assertEquals("Desa harus dipilih.", save());
        pick(desa, 2);
        // the backend's refusal shows as its message
        fill("edtNIK", "3201012107640001");
        save();
        waitUntil(() -> "NIK sudah terdaftar.".equals(toast()));
        fill("edtNIK", "3201015505990031");
        screen().findViewById(R.id.rb_female).performClick();
        save();
        waitUntil(() -> "Pemilih baru berhasil disimpan!".equals(dialogMessage()));
        dialogOk();
        waitUntil(() -> current() instanceof InputUsulanPemilih);

        open(R.id.btn_click_pemetaan, PemetaanFragment.class);
        filled(screen(), R.id.cb_wilayah2, 3);
        find(dashboard.getWindow().getDecorView(), ActionMenuItemView.class).performClick();
        settle();
        find(dashboard.getWindow().getDecorView(), SearchView.class).setQuery("maya", true);
        settle();
        ListView list = screen().findViewById(R.id.listview);
        // The search row for "maya" shows an NKK header with its last five digits masked, then the
        // voter's row with the NIK masked the same way and the region names of the desa picked at
        // position 2.
        assertEquals(List.of("32010110123*****", "Maya Sari / 32010155059***** /  / Jl. Mawar No. 12 / RT 002 RW 001 / Kec. Sukamaju Desa/Kel. Sindangsari"),
                rows(list));
    }

    @Test
    public void updateFormShowsTheUsersRecordAndSavesChanges() {
        login(KORCAM);
        openUsulanPemilih();
        click(R.id.btn_update_konstituen, InputUsulanPemilihUpdKonstituen.class);
        // The form fills in only when the load answers, so the test waits for a non-empty NIK
        // before reading the fields.
        waitUntil(() -> !text(screen(), R.id.edtNIK).isEmpty());
        assertEquals("3201012107640001", text(screen(), R.id.edtNIK));
        assertEquals("Ahmad Suryadi", text(screen(), R.id.edtNama));
        assertEquals("21-07-1964", text(screen(), R.id.edtTgLahir));
        assertTrue(((RadioButton) screen().findViewById(R.id.rb_male)).isChecked());
        assertEquals("Sukamaju", text(screen(), R.id.tv_Kecamatan));
        assertEquals("Dusun Mekar", text(screen(), R.id.tv_Dusun));

        fill("edtAlamat", "");
        assertEquals("Semua data harus terisi.", save());
        fill("edtAlamat", "Jl. Melati No. 21", "edtNIK", "320101210764000");
        assertEquals("NIK tidak valid.", save());
        fill("edtNIK", "3201012107640001", "edtNKK", "320101100143956");
        assertEquals("NKK tidak valid.", save());
        fill("edtNKK", "3201011001439563", "edtTempatLahir", "-");
        // A place of birth of "-" passes the empty check but draws a different refusal from the
        // empty field above.
        assertEquals("Masukkan data dengan lengkap!", save());

        fill("edtTempatLahir", "Cianjur", "edtTgLahir", "22-07-1964");
        save();
        waitUntil(() -> "Pembaruan Pemilih berhasil!".equals(dialogMessage()));
        dialogOk();
        waitUntil(() -> current() instanceof UsulanFragment);

        // Reopening the form loads the record again from the backend, so the saved address, place
        // and date must now show.
        click(R.id.btn_pemilih, InputUsulanPemilih.class);
        click(R.id.btn_update_konstituen, InputUsulanPemilihUpdKonstituen.class);
        waitUntil(() -> !text(screen(), R.id.edtNIK).isEmpty());
        assertEquals("Jl. Melati No. 21", text(screen(), R.id.edtAlamat));
        assertEquals("Cianjur", text(screen(), R.id.edtTempatLahir));
        assertEquals("22-07-1964", text(screen(), R.id.edtTgLahir));
    }

    @Test
    public void updateFormLoadFailingOrAnsweredAfterLeaving() {
        login(KORCAM);
        openUsulanPemilih();
        // With the server stopped the load fails. Its toast must appear, and the progress dialog
        // added under the tag "tag" must be gone once the screen settles.
        server.stop();
        click(R.id.btn_update_konstituen, InputUsulanPemilihUpdKonstituen.class);
        waitUntil(() -> toast() != null);
        settle();
        // the progress dialog ends with the failed load
        assertNull(dashboard.getSupportFragmentManager().findFragmentByTag("tag"));

        dashboard.onBackPressed();
        waitUntil(() -> current() instanceof InputUsulanPemilih);
        // a failed load answered after the form was left
        hold();
        click(R.id.btn_update_konstituen, InputUsulanPemilihUpdKonstituen.class);
        goBackBeforeAnswers();
        assertTrue(current() instanceof InputUsulanPemilih);
    }

    @Test
    public void formsSentJustBeforeGoingBack() {
        login(KORCAM);
        open(R.id.btn_click_usulan, UsulanFragment.class);
        click(R.id.btn_agenda_keluhan, InputUsulanAgenda.class);
        fill("edtJudul", "Posyandu", "edtUraian", "Timbang balita", "edtTanggal", "02-02-2027", "edtJam", "08:00", "edtAlamat", "Balai Desa");
        // The send is held, and the form is left before it answers; the late success must not move
        // the dashboard off the screen the user went back to.
        hold();
        screen().findViewById(R.id.btnKirim).performClick();
        goBackBeforeAnswers();
        assertTrue(current() instanceof UsulanFragment);

        click(R.id.btn_pemilih, InputUsulanPemilih.class);
        click(R.id.btn_pemilih_baru, InputUsulanPemilihBaru.class);
        filled(screen(), R.id.cb_wilayah1, 1);
        pick(filled(screen(), R.id.cb_wilayah2, 3), 2);
        fill("edtNIK", "3201015505990032", "edtNKK", "3201011012345679", "edtNama", "Rani", "edtTempatLahir", "Bogor",
                "edtTgLahir", "01-01-2000", "edtAlamat", "Jl. Mawar No. 13", "edtRT", "001", "edtRW", "001");
        hold();
        save();
        goBackBeforeAnswers();
        assertTrue(current() instanceof InputUsulanPemilih);
    }
}
