/*
 * Plain holder for a voter's personal data and region codes, filled through setters before it is
 * sent. The String fields start null and the two int fields start at 0. Nothing here checks or
 * formats a value.
 */
package com.norrelix.skhapps.modeldb;

/**
 * A voter's record as the voter forms send it to the backend.
 */
public class ModelUser {
    private String name;
    private String noKtp;
    private String noKK;
    private String alamat;
    private String tempatLahir;
    /**
     * Kept as text, so no date format is enforced here.
     */
    private String tanggalLahir;
    private String jenisKelamin;
    /**
     * An int, so it reads 0 when no code has been set.
     */
    private int kodeReferal;
    /**
     * RT and RW are kept as separate strings.
     */
    private String rt;
    private String rw;
    /**
     * Kecamatan and desa each keep a code and a name in separate fields, and this class does not
     * tie one to the other.
     */
    private String noKec;
    private String namaKec;
    private String noDesa;
    private String namaDesa;
    private String kodeWilayah;
    /**
     * An int like kodeReferal, so it is 0 until setNoTPS runs.
     */
    private int noTPS;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNoKtp() {
        return noKtp;
    }

    public void setNoKtp(String noKtp) {
        this.noKtp = noKtp;
    }

    public String getNoKK() {
        return noKK;
    }

    public void setNoKK(String noKK) {
        this.noKK = noKK;
    }

    public String getAlamat() {
        return alamat;
    }

    public void setAlamat(String alamat) {
        this.alamat = alamat;
    }

    public String getTempatLahir() {
        return tempatLahir;
    }

    public void setTempatLahir(String tempatLahir) {
        this.tempatLahir = tempatLahir;
    }

    public String getTanggalLahir() {
        return tanggalLahir;
    }

    public void setTanggalLahir(String tanggalLahir) {
        this.tanggalLahir = tanggalLahir;
    }

    public String getJenisKelamin() {
        return jenisKelamin;
    }

    public void setJenisKelamin(String jenisKelamin) {
        this.jenisKelamin = jenisKelamin;
    }

    public int getKodeReferal() {
        return kodeReferal;
    }

    public void setKodeReferal(int kodeReferal) {
        this.kodeReferal = kodeReferal;
    }

    public String getRT() {
        return rt;
    }

    public void setRT(String rt) {
        this.rt = rt;
    }

    public String getRW() {
        return rw;
    }

    public void setRW(String rw) {
        this.rw = rw;
    }

    public String getNoKec() {
        return noKec;
    }

    public void setNoKec(String noKec) {
        this.noKec = noKec;
    }

    public String getNamaKec() {
        return namaKec;
    }

    public void setNamaKec(String namaKec) {
        this.namaKec = namaKec;
    }

    public String getNoDesa() {
        return noDesa;
    }

    public void setNoDesa(String noDesa) {
        this.noDesa = noDesa;
    }

    public String getNamaDesa() {
        return namaDesa;
    }

    public void setNamaDesa(String namaDesa) {
        this.namaDesa = namaDesa;
    }

    public void setKodeWilayah(String kodeWilayah) {
        this.kodeWilayah = kodeWilayah;
    }

    public void setNoTPS(int noTPS) {
        this.noTPS = noTPS;
    }
}
