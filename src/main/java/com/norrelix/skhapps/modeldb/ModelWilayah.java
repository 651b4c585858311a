package com.norrelix.skhapps.modeldb;

/**
 * A kecamatan, desa or TPS as the region spinners list it; the spinners show toString(), the name.
 */
public class ModelWilayah {
    private String KODE, NamaWilayah, KodeKecamatan;

    public ModelWilayah() {
    }

    public ModelWilayah(String kode, String nama) {
        KODE = kode;
        NamaWilayah = nama;
    }

    public String getKODE() {
        return KODE;
    }

    public void setKODE(String KODE) {
        this.KODE = KODE;
    }

    public String getNamaWilayah() {
        return NamaWilayah;
    }

    public void setNamaWilayah(String namaWilayah) {
        NamaWilayah = namaWilayah;
    }

    public String getKodeKecamatan() {
        return KodeKecamatan;
    }

    public void setKodeKecamatan(String kodeKecamatan) {
        KodeKecamatan = kodeKecamatan;
    }

    @Override
    public String toString() {
        return NamaWilayah;
    }
}
