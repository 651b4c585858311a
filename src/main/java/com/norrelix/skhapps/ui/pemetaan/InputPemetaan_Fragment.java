/*
 * Finishes mapping one voter: the user picks the voter's choice and a gallery photo, and the
 * fragment posts them with the voter's details to the save endpoint. The photo arrives through
 * startActivityForResult and onActivityResult, which decode it into bitmapFoto. The save button
 * turns the choice into a code and the bitmap into Base64 JPEG. The DPID, phone number and ormas
 * come from fields on the hosting DashboardActivity, which InputPemetaan_FragmentFirst fills on a
 * successful OTP request. On success a dialog sends the user back down the fragment back stack.
 */
package com.norrelix.skhapps.ui.pemetaan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norrelix.skhapps.CustomToast;
import com.norrelix.skhapps.DashboardActivity;
import com.norrelix.skhapps.R;
import com.norrelix.skhapps.conf.AppConfig;
import com.norrelix.skhapps.conf.AppController;
import com.norrelix.skhapps.helper.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of mapping a voter: the voter's choice and a photo from the gallery, saved with the
 * phone number and ormas given in the first step.
 */
public class InputPemetaan_Fragment extends Fragment {
    private static final String TAG = "InputPemetaan_Fragment";
    /**
     * Only tells this picker's result apart from others in onActivityResult.
     */
    private static final int GALLERY_REQUEST_CODE = 103;
    private View view;
    private RadioGroup rgPilihan;
    private ImageView ivFoto;
    /**
     * Null until a gallery pick decodes, and a later pick replaces it.
     */
    private Bitmap bitmapFoto;
    private SessionManager session;

    public InputPemetaan_Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_input_pemetaan, container, false);
        session = new SessionManager(getActivity());
        rgPilihan = view.findViewById(R.id.rg_pilihan);
        ivFoto = view.findViewById(R.id.ivFoto);

        view.findViewById(R.id.btnPilihFoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent, GALLERY_REQUEST_CODE);
            }
        });

        view.findViewById(R.id.btnSimpan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pilihan = getPilihan();
                // Both are needed: getPilihan gives an empty string when no button is checked, and
                // bitmapFoto stays null until a decodable image is picked.
                if (pilihan.isEmpty() || bitmapFoto == null) {
                    new CustomToast().Show_Toast(getActivity(), view, "Pilihan dan foto harus terisi.");
                } else {
                    // Encoding runs on the main thread at click time, before the request is
                    // queued.
                    ajaxSavePemetaan(pilihan, encodeFoto(bitmapFoto));
                }
            }
        });
        return view;
    }

    /**
     * The choice's code: "1" pendukung, "2" non pendukung, "3" netral, "" when none is checked.
     */
    private String getPilihan() {
        int checked = rgPilihan.getCheckedRadioButtonId();
        if (checked == R.id.rb_pendukung) return "1";
        if (checked == R.id.rb_non_pendukung) return "2";
        if (checked == R.id.rb_netral) return "3";
        return "";
    }

    private String encodeFoto(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 80 of 100 trades some detail for a smaller upload. compress writes the whole
        // JPEG into the byte stream.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        // NO_WRAP keeps the string on one line. Base64 turns each 3 bytes into 4 characters, so a
        // 30,000-byte JPEG becomes 40,000 characters.
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code leaves the earlier photo in place.
        if (requestCode == GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // The try-with-resources closes the stream after decoding, including when an
            // IOException is thrown.
            try (InputStream stream = getActivity().getContentResolver().openInputStream(data.getData())) {
                // decodeStream returns null for data it cannot decode. That clears the preview and
                // keeps the save button refusing.
                bitmapFoto = BitmapFactory.decodeStream(stream);
                ivFoto.setImageBitmap(bitmapFoto);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Foto tidak dapat dibaca.", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void ajaxSavePemetaan(final String pilihan, final String foto) {
        // The cast needs the host to be DashboardActivity. Its fields are read later, when Volley
        // calls getParams.
        final DashboardActivity dashboard = (DashboardActivity) getActivity();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.save_pemetaan_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Pemetaan Response: " + response);
                // Skips the UI when the fragment is no longer attached, since the answer can
                // arrive after the user has left.
                if (getActivity() == null) return;
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                        builder1.setMessage("Data pemetaan berhasil disimpan!");
                        // Not cancelable, so the only way out of the dialog is the Ok button and
                        // its navigation.
                        builder1.setCancelable(false);
                        builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            // POP_BACK_STACK_INCLUSIVE pops the entry named pemetaan_tag as well
                            // as every entry above it.
                            public void onClick(DialogInterface dialog, int id) {
                                // Back to the Pemetaan list, past the OTP and first form
                                getActivity().getSupportFragmentManager().popBackStack("pemetaan_tag",
                                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            }
                        });
                        builder1.create().show();
                    } else {
                        Toast.makeText(getActivity(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Pemetaan Error: " + error.getMessage());
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("dpid", dashboard.DPID);
                params.put("nohp", dashboard.NO_HP);
                params.put("ket_ormas", dashboard.KET_ORMAS);
                params.put("pilihan", pilihan);
                params.put("foto", foto);
                // getUserId returns 0 when no id has been stored.
                params.put("user_id", String.valueOf(session.getUserId()));
                return params;
            }
        };

        AppController.getInstance(getActivity()).addToRequestQueue(strReq, "req_save_pemetaan");
    }
}
