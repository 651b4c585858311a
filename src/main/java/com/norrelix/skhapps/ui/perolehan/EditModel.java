package com.norrelix.skhapps.ui.perolehan;

/**
 * One candidate row of the vote input: the vote value typed, the candidate's name and photo URL.
 */
public class EditModel {
    private String EditTextValue, NamaCalon, UrlImage;

    public String getEditTextValue() {
        return EditTextValue;
    }

    public void setEditTextValue(String editTextValue) {
        EditTextValue = editTextValue;
    }

    public String getNamaCalon() {
        return NamaCalon;
    }

    public void setNamaCalon(String namaCalon) {
        NamaCalon = namaCalon;
    }

    public String getUrlImage() {
        return UrlImage;
    }

    public void setUrlImage(String urlImage) {
        UrlImage = urlImage;
    }
}
