/*
 * Hosts the main screen: a bottom sheet menu whose icons swap fragments in one container, plus a
 * banner ad. On creation it shows a blocking wait dialog, checks the stored session, and posts the
 * stored phone number to the privilege endpoint. The reply refreshes the session's email, group,
 * user id and unique id and opens the agenda tab, while a rejected or unreadable reply logs the
 * user out to the login screen. Fragments call the public pick methods to push input screens on
 * the back stack, which Back pops before offering to exit.
 */
package com.norrelix.skhapps;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norrelix.skhapps.conf.AppConfig;
import com.norrelix.skhapps.conf.AppController;
import com.norrelix.skhapps.helper.SQLiteHandler;
import com.norrelix.skhapps.helper.SessionManager;
import com.norrelix.skhapps.ui.agenda.AgendaFragment;
import com.norrelix.skhapps.ui.home.ProfileFragment;
import com.norrelix.skhapps.ui.pemetaan.InputPemetaan_Fragment;
import com.norrelix.skhapps.ui.pemetaan.OTPFragment;
import com.norrelix.skhapps.ui.pemetaan.PemetaanFragment;
import com.norrelix.skhapps.ui.pendukung.PendukungFragment;
import com.norrelix.skhapps.ui.perolehan.Perolehan_Fragment;
import com.norrelix.skhapps.ui.usulan.InputUsulanAgenda;
import com.norrelix.skhapps.ui.usulan.InputUsulanPemilih;
import com.norrelix.skhapps.ui.usulan.InputUsulanPemilihBaru;
import com.norrelix.skhapps.ui.usulan.InputUsulanPemilihUpdKonstituen;
import com.norrelix.skhapps.ui.usulan.UsulanFragment;
import com.norrelix.skhapps.ui.visi_misi.VisiMisiFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = DashboardActivity.class.getSimpleName();
    /**
     * Local user store; logoutUser deletes its user rows before returning to the login screen.
     */
    private SQLiteHandler db;
    /**
     * Holds the login flag, phone number, user and group ids; read in onCreate and by the mapping
     * menu's permission check, and rewritten by the privilege reply.
     */
    private SessionManager session;
    /**
     * Wait dialog opened in onCreate; every outcome of the session check and privilege lookup
     * dismisses it, either directly or through logoutUser.
     */
    private Dialog dialog_progress;
    ImageView iv_pendukung, iv_pemetaan, iv_perolehan, iv_visimisi, iv_usulan, iv_agenda, iv_profile, iv_trigger, iv_attachment;
    CoordinatorLayout coordinatorLayout;
    /**
     * Assigned in init_persistent_bottomsheet; the trigger icon and MinimizeMenu drive its state,
     * so it must be set before any tab switch collapses the menu.
     */
    BottomSheetBehavior behavior;
    /**
     * Static, so all instances share it; each onCreate reassigns it to the newest activity's
     * manager, and most pick methods commit through it.
     */
    private static FragmentManager fragmentManager;
    Button btn_cancel;
    public String otpString = "";
    public String NIK, NAMA, KET_ORMAS;
    public String NO_HP, DPID;
    //dialog untuk menampilkan attachment
    BottomSheetDialog dialog;
    private static final int OTP_REQUEST_CODE = 100;
    private static final int GALLERY_REQUEST_CODE = 103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // Assigned before the privilege lookup is queued, because its reply opens the agenda tab
        // through this manager.
        fragmentManager = getSupportFragmentManager();
        coordinatorLayout = findViewById(R.id.coordinator);
        //Session manager
        session = new SessionManager(this);
        db = new SQLiteHandler(this);
        // Progress dialog
        dialog_progress = new Dialog(this);
        // Custom Dialog Box
        dialog_progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so neither Back nor a tap outside closes the wait screen while the
        // privilege check is pending.
        dialog_progress.setCancelable(false);
        dialog_progress.setContentView(R.layout.custom_dialogbox);
        // The transparent window background lets only the custom dialog box layout show, without
        // the default dialog frame.
        dialog_progress.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView txt_msg = dialog_progress.findViewById(R.id.txt_file_path);
        txt_msg.setText("Silahkan tunggu...");
        dialog_progress.show();
        //validated session login here
        if (session.isLoggedIn()) {
            // Check User ID
            if (session.getUserId() > 0) {
                // A stored phone number with no characters ends the session, because the privilege
                // lookup is keyed by that number.
                if (session.getKeyNohp().equalsIgnoreCase("") || session.getKeyNohp().length() <= 0) {
                    logoutUser();
                } else {
                    // The reply arrives asynchronously after onCreate returns; until then the wait
                    // dialog blocks the screen.
                    ajax_get_privileges(session.getKeyNohp());
                }
            } else logoutUser();
        } else {
            //Fallback sign out into login screen page
            logoutUser();
        }
        // These still run after an early logoutUser, because finish() does not stop onCreate.
        // init_persistent_bottomsheet must come before setListener, since it looks up the icons
        // that setListener binds.
        init_persistent_bottomsheet();
        setListener();
        ShowAds();
    }

    @Override
    public void onBackPressed() {
        // Back pops one pushed input screen at a time and asks to exit only when nothing is left.
        // For example, opening the agenda input from the Usulan tab leaves one entry: the first
        // Back shows the Usulan list again, and the second opens the exit prompt.
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            Log.i(TAG, "back pressed - popping backstack :" + fm.getBackStackEntryCount());
            fm.popBackStack();
        } else {
            Log.i(TAG, "nothing on backstack, calling super");
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            // Not cancelable, so the prompt closes only through one of its two buttons; "Ya"
            // finishes the activity and "Tidak" just closes the prompt.
            alert.setMessage("Anda yakin ingin keluar?").setCancelable(false)
                    .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            DashboardActivity.this.finish();
                        }
                    })
                    .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
            alert.create().show();
        }
    }

    /**
     * Fungsi yang digunakan untuk logout
     */
    private void logoutUser() {
        // The login flag and local user rows are cleared before the login screen starts, so that
        // screen sees no logged-in user.
        session.setLogin(false);
        db.deleteUsers();
        dialog_progress.dismiss();
        // Launching the login activity
        Intent intent = new Intent(DashboardActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the dashboard, so Back from the login screen does not return here.
        finish();
    }

    private void ShowAds() {
        // loadAd is asynchronous; every listener callback below is empty, so a failed load leaves
        // the ad view empty without any message.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(){}
            @Override
            public void onAdFailedToLoad(int errorCode){}
            @Override
            public void onAdOpened(){}
            @Override
            public void onAdLeftApplication(){}
            @Override
            public void onAdClosed(){}
        });
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == iv_attachment.getId()) {
            dialog.show();
        } else if (v.getId() == btn_cancel.getId())
            dialog.hide();
    }

    //selection tab
    private void pickAgenda() {
        // Top-level tabs replace the container without a back stack entry, so Back from a tab goes
        // straight to the exit prompt. The menu collapses after every switch. The privilege answer
        // can call this after the activity has stopped, hence the commit that allows state loss.
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.right_enter, R.anim.left_out)
                .replace(R.id.container_fragment, new AgendaFragment())
                .commitAllowingStateLoss();
        MinimizeMenu();
    }

    /**
     * Collapses the sheet to the 100-pixel peek height set in init_persistent_bottomsheet, leaving
     * the content area visible.
     */
    private void MinimizeMenu() {
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Public so fragments can return to the mapping list. It uses plain commit, which throws if
     * called after the activity has saved its state.
     */
    public void pickPemetaan() {
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.right_enter, R.anim.left_out)
                .replace(R.id.container_fragment, PemetaanFragment.newInstance())
                .commit();
        MinimizeMenu();
    }

    /**
     * The OTP and photo input screens are pushed on the back stack, so Back returns to the screen
     * that opened them. The bundle is handed over unchanged as the new fragment's arguments.
     */
    public void pickOTPFragment(Bundle bundle) {
        OTPFragment otpFragment = new OTPFragment();
        otpFragment.setArguments(bundle);
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.right_enter, R.anim.left_out)
                .replace(R.id.container_fragment, otpFragment)
                .addToBackStack("first_pemetaan_tag")
                .commit();
    }

    public void pickPemetaanFoto(Bundle bundle) {
        InputPemetaan_Fragment input_pemetaan_fragment = new InputPemetaan_Fragment();
        input_pemetaan_fragment.setArguments(bundle);
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.right_enter, R.anim.left_out)
                .replace(R.id.container_fragment, input_pemetaan_fragment)
                .addToBackStack("input_pemetaan_tag")
                .commit();
    }

    private void pickPerolehan() {
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.right_enter, R.anim.left_out)
                .replace(R.id.container_fragment, Perolehan_Fragment.newInstance())
                .commit();
        MinimizeMenu();
    }

    /**
     * Switches without custom animations; getSupportFragmentManager here is the same manager that
     * onCreate stores in the static field.
     */
    private void pickVisiMisi() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.replace(R.id.container_fragment, new VisiMisiFragment());
        trans.commit();
        MinimizeMenu();
    }

    private void pickUsulan() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.replace(R.id.container_fragment, new UsulanFragment());
        trans.commit();
        MinimizeMenu();
    }

    private void pickPendukung() {
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.right_enter, R.anim.left_out)
                .replace(R.id.container_fragment, PendukungFragment.newInstance())
                .commit();
        MinimizeMenu();
    }

    /**
     * The tag lets other code find the profile screen with findFragmentByTag.
     */
    private void pickProfile() {
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.right_enter, R.anim.left_out)
                .replace(R.id.container_fragment, new ProfileFragment(), "Profile_Fragment")
                .commit();
        MinimizeMenu();
    }

    //from tab usulan, pickup fragment input usulan agenda
    public void pickUsulanAgendaFragment() {
        // The null entry name means this entry can only be popped by position, not by name.
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.right_enter, R.anim.left_out)
                .replace(R.id.container_fragment, new InputUsulanAgenda(), "Input_Usulan_Agenda_Fragment")
                .addToBackStack(null)
                .commit();
    }

    public void pickPemilihUpdateKonsFragment() {
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.right_enter, R.anim.left_out)
                .replace(R.id.container_fragment, new InputUsulanPemilihUpdKonstituen(), "Input_Pemilih_Konstituen_Fragment")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Naming the entry after the fragment lets popBackStack with that name unwind back to this
     * screen.
     */
    public void pickPemilihBaruFragment() {
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.right_enter, R.anim.left_out)
                .replace(R.id.container_fragment, new InputUsulanPemilihBaru(), "Pemilih_Baru_Fragment")
                .addToBackStack("Pemilih_Baru_Fragment")
                .commit();
    }

    public void pickUsulanPemilihFragment() {
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.right_enter, R.anim.left_out)
                .replace(R.id.container_fragment, new InputUsulanPemilih(), "Input_Usulan_Pemilih_Fragment")
                .addToBackStack("Input_Usulan_Pemilih_Fragment")
                .commit();
    }

    /**
     * Wires each menu icon to its tab switch; the icons must already be looked up by
     * init_persistent_bottomsheet.
     */
    private void setListener() {
        //bind agenda event
        iv_agenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickAgenda();
            }
        });

        //bind pemetaan event
        iv_pemetaan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only group ids below 6 may open mapping: group 5 switches tabs, while group 6 or
                // higher only gets the refusal toast and stays on the current tab.
                if (session.getGroupId() < 6) {
                    pickPemetaan();
                } else Toast.makeText(DashboardActivity.this, "Anda tidak memiliki kewenangan menu ini!", Toast.LENGTH_LONG).show();
            }
        });

        //bind perolehan event
        iv_perolehan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPerolehan();
            }
        });

        //bind visi-misi event
        iv_visimisi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickVisiMisi();
            }
        });

        //bind usulan event
        iv_usulan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickUsulan();
            }
        });

        //bind pendukung event
        iv_pendukung.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPendukung();
            }
        });

        //bind profile event
        iv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickProfile();
            }
        });
    }

    /**
     * Looks up the menu icons inside the bottom sheet, attaches the sheet's behaviour, and wires
     * the trigger icon that opens and closes it.
     */
    public void init_persistent_bottomsheet() {
        View bottomSheet = coordinatorLayout.findViewById(R.id.bottomsheet);
        iv_trigger = bottomSheet.findViewById(R.id.iv_fab);
        iv_agenda = bottomSheet.findViewById(R.id.btn_click_agenda);
        iv_pemetaan = bottomSheet.findViewById(R.id.btn_click_pemetaan);
        iv_perolehan = bottomSheet.findViewById(R.id.btn_click_perolehan);
        iv_visimisi = bottomSheet.findViewById(R.id.btn_click_visi);
        iv_usulan = bottomSheet.findViewById(R.id.btn_click_usulan);
        iv_pendukung = bottomSheet.findViewById(R.id.btn_click_pendukung);
        iv_profile = bottomSheet.findViewById(R.id.btn_click_profile);
        behavior = BottomSheetBehavior.from(bottomSheet);
        iv_trigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than collapsed, including expanded, dragging or settling, counts
                // as open, so a tap then collapses the sheet.
                if (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        // Capturing the callbacks for bottom sheet
        behavior.setPeekHeight(100);
        // The sheet starts expanded, so the menu is open until a tab is picked or the trigger is
        // tapped.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        if(behavior!=null) {
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {

                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });
        }
    }

    /**
     * Only forwards to super, which lets fragments that started activities still receive their
     * results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Method untuk mengambil hak akses user melalui ajax
     * */
    private void ajax_get_privileges(final String nohp) {
        // Tag used to cancel the request
        String tag_string_req = "req_priv";
        // Posts the phone number to the privilege endpoint. A reply with error false refreshes the
        // session and opens the agenda tab; error true or malformed JSON shows a toast and logs
        // out.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.check_priv_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws JSONException when the error key is missing or not a
                    // boolean, which leads to the logout path below.
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {
                        // user successfully logged in
                        // Create login session
                        String uid = jObj.getString("uid");
                        // The reply must carry a user object with email, group_id, id and
                        // unique_id; any missing key throws and ends in a logout.
                        JSONObject user = jObj.getJSONObject("user");
                        String email = user.getString("email");
                        //save keys needed
                        session.setLogin(true);
                        session.setEmailLogin(email);
                        session.setGroupId(user.getInt("group_id"));
                        session.setUserId(user.getInt("id"));
                        session.setKeyUniqueId(user.getString("unique_id"));
                        //dismiss dialog
                        dialog_progress.dismiss();
                        //show agenda menu on first dashboard
                        pickAgenda();
                    }
                    else {
                        // Error in login. Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        // The server's error_msg is shown before logging out, so the user sees why
                        // the session ended.
                        Toast.makeText(DashboardActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                        dialog_progress.dismiss();
                        logoutUser();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(DashboardActivity.this, "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    dialog_progress.dismiss();
                    logoutUser();
                }
            }
        }, new Response.ErrorListener() {
            // A network or HTTP failure only dismisses the wait dialog and shows the error; the
            // stored session is left as it was and no tab is opened.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "CHECK_PRIV Error: " + error.getMessage());
                Toast.makeText(DashboardActivity.this,
                        error.getMessage(), Toast.LENGTH_LONG).show();
                dialog_progress.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to privilege url
                Map<String, String> params = new HashMap<String, String>();
                params.put("nohp", nohp);
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance(this).addToRequestQueue(strReq, tag_string_req);
    }
}
