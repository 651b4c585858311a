/*
 * Shows a short message as a toast built from a custom layout, placed at the top of the screen
 * across its full width. When the caller's view holds a toast_root group, the layout is attached
 * to it and that group becomes the toast's view.
 */
package com.norrelix.skhapps;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast {
    // custom toast
    public void Show_Toast(Context context, View view,
                           String error) {
        // Layout Inflater for Inflating custom view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // inflate the layout over view
        View layout = inflater.inflate(R.layout.custom_toast,
                view.findViewById(R.id.toast_root));
        TextView text = layout.findViewById(R.id.toast_error);
        text.setText(error);
        Toast toast = new Toast(context);
        // TOP combined with FILL_HORIZONTAL pins the toast to the top edge and stretches it across
        // the screen; the zero offsets keep it flush.
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();

    }
}
