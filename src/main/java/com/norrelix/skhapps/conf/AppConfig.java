package com.norrelix.skhapps.conf;

/**
 * Addresses of the backend. Every URL is built from BASE_URL, which points at the backend
 * replacement (stubs/server) on this machine.
 */
public class AppConfig {
    public static final String BASE_URL = "http://127.0.0.1:8086/skhapps/";

    // Login dan hak akses
    public static final String login_url = BASE_URL + "login";
    public static final String check_priv_url = BASE_URL + "check_priv";

    // Agenda
    public static final String get_data_agenda_url = BASE_URL + "agenda";
    public static final String save_usulan_agenda_url = BASE_URL + "save_usulan_agenda";

    // Wilayah
    public static final String URL_GET_WILAYAH_KEC = BASE_URL + "wilayah_kec";
    public static final String URL_GET_WILAYAH_KEC_DESA = BASE_URL + "wilayah_kec_desa";
    public static final String URL_GET_WILAYAH_DESA_TPS = BASE_URL + "wilayah_desa_tps";

    // Pemetaan dan pendukung
    public static final String URL_GET_NUM_DPT_v2 = BASE_URL + "num_dpt_v2";
    public static final String url_get_number_pemetaan = BASE_URL + "num_pemetaan";
    public static final String search_pemilih_wilayah_url_2 = BASE_URL + "search_pemilih_wilayah_2";
    public static final String search_pemilih_pemetaan = BASE_URL + "search_pemilih_pemetaan";
    public static final String request_otp_url = BASE_URL + "request_otp";
    public static final String save_pemetaan_url = BASE_URL + "save_pemetaan";

    // Perolehan
    public static final String URL_GET_KANDIDAT = BASE_URL + "kandidat";

    // Usulan pemilih
    public static final String get_dpt_user_url = BASE_URL + "dpt_user";
    public static final String save_dpt_edit_url = BASE_URL + "save_dpt_edit";
    public static final String save_dpt_url = BASE_URL + "save_dpt";
}
