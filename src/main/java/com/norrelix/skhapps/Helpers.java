/*
 * Returns an edit field's text with surrounding whitespace trimmed off.
 */
package com.norrelix.skhapps;

import android.widget.EditText;

public class Helpers {
    public static String trimmedText(EditText field) {
        return field.getText().toString().trim();
    }
}
