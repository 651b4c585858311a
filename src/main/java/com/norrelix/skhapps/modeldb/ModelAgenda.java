/*
 * Plain holder for one agenda item: five String fields, each null until its setter runs, with a
 * getter and a setter per field.
 */
package com.norrelix.skhapps.modeldb;

/**
 * One agenda item as the agenda screen pages it.
 */
public class ModelAgenda {
    /**
     * Date and time are kept as text just as they are set, with no parsing or checking here.
     */
    private String Tg_kegiatan, Jam_kegiatan, Judul, Uraian, Alamat;

    public String getTg_kegiatan() {
        return Tg_kegiatan;
    }

    public void setTg_kegiatan(String tg_kegiatan) {
        Tg_kegiatan = tg_kegiatan;
    }

    public String getJam_kegiatan() {
        return Jam_kegiatan;
    }

    public void setJam_kegiatan(String jam_kegiatan) {
        Jam_kegiatan = jam_kegiatan;
    }

    public String getJudul() {
        return Judul;
    }

    public void setJudul(String judul) {
        Judul = judul;
    }

    public String getUraian() {
        return Uraian;
    }

    public void setUraian(String uraian) {
        Uraian = uraian;
    }

    public String getAlamat() {
        return Alamat;
    }

    public void setAlamat(String alamat) {
        Alamat = alamat;
    }
}
