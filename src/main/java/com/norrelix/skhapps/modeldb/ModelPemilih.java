/*
 * Plain holder for one voter-list row: nine String fields, each null until set, plus a public
 * separator flag. Nothing here checks or formats the values.
 */
package com.norrelix.skhapps.modeldb;

/**
 * One row of the voter lists: a voter, or with mIsSeparator set a section header for an NKK.
 */
public class ModelPemilih {
    /**
     * Public and read directly. setIsSection writes this same field, and false, the default, marks
     * an ordinary voter row.
     */
    public boolean mIsSeparator;
    /**
     * RT and RW share one field, and Pilihan is kept as whatever text was set, with no check on
     * its value.
     */
    private String NIK, NamaPemilih, DPID, NKK, Alamat, RT_RW, Kecamatan, Pilihan, KeyPin;

    public void setIsSection(boolean isSection) {
        mIsSeparator = isSection;
    }

    public String getNIK() {
        return NIK;
    }

    public void setNIK(String NIK) {
        this.NIK = NIK;
    }

    public String getNamaPemilih() {
        return NamaPemilih;
    }

    public void setNamaPemilih(String namaPemilih) {
        NamaPemilih = namaPemilih;
    }

    public String getDPID() {
        return DPID;
    }

    public void setDPID(String DPID) {
        this.DPID = DPID;
    }

    public String getNKK() {
        return NKK;
    }

    public void setNKK(String NKK) {
        this.NKK = NKK;
    }

    public String getAlamat() {
        return Alamat;
    }

    public void setAlamat(String alamat) {
        Alamat = alamat;
    }

    public String getRT_RW() {
        return RT_RW;
    }

    public void setRT_RW(String RT_RW) {
        this.RT_RW = RT_RW;
    }

    public String getKecamatan() {
        return Kecamatan;
    }

    public void setKecamatan(String kecamatan) {
        Kecamatan = kecamatan;
    }

    public String getPilihan() {
        return Pilihan;
    }

    public void setPilihan(String pilihan) {
        Pilihan = pilihan;
    }

    public void setKeyPin(String keyPin) {
        KeyPin = keyPin;
    }
}
