/*
 * Starts the app and logs a user in. onCreate builds a SessionManager and an SQLiteHandler; when
 * the stored login flag is set it hands over to DashboardActivity at once, and otherwise it binds
 * the form and waits for the button. checkLogin posts the phone number and password through the
 * shared Volley queue. On a success answer it writes the session keys and the user row, then calls
 * openDashboard, which also finishes this screen.
 */
package com.norrelix.skhapps;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norrelix.skhapps.conf.AppConfig;
import com.norrelix.skhapps.conf.AppController;
import com.norrelix.skhapps.helper.SQLiteHandler;
import com.norrelix.skhapps.helper.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen and the app's start. A stored session goes straight to the dashboard; otherwise
 * the phone number and password are checked by the server.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    private EditText edtNoHp, edtPassword;
    private Button btnLogin;
    private SessionManager session;
    /**
     * Both helpers are built in onCreate before the session check, but the three views are bound
     * only when no one is logged in, so they stay null on the early path.
     */
    private SQLiteHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        session = new SessionManager(this);
        db = new SQLiteHandler(this);

        // Already logged in: the dashboard checks the session's privileges itself
        if (session.isLoggedIn()) {
            openDashboard();
            // Returning here skips binding the form, since openDashboard has already started the
            // dashboard and finished this screen.
            return;
        }

        edtNoHp = findViewById(R.id.edtNoHp);
        edtPassword = findViewById(R.id.edtPassword);
        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nohp = Helpers.trimmedText(edtNoHp);
                String password = Helpers.trimmedText(edtPassword);
                // If either field is empty, as Helpers.trimmedText returns it, a CustomToast is
                // shown and nothing is sent.
                if (nohp.isEmpty() || password.isEmpty()) {
                    new CustomToast().Show_Toast(MainActivity.this, v, "Semua data harus terisi.");
                } else {
                    checkLogin(nohp, password);
                }
            }
        });
    }

    private void openDashboard() {
        startActivity(new Intent(MainActivity.this, DashboardActivity.class));
        // finish() drops the login screen from the back stack, so Back from the dashboard leaves
        // the app instead of showing the form again.
        finish();
    }

    /**
     * Method untuk login user melalui ajax
     */
    private void checkLogin(final String nohp, final String password) {
        String tag_string_req = "req_login";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.login_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing error key throws JSONException, which the catch below turns into a
                    // Json error toast. The same happens for a missing uid, user or error_msg.
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        String uid = jObj.getString("uid");
                        JSONObject user = jObj.getJSONObject("user");
                        // The session keys and the user row are written before openDashboard, so
                        // the next screen can read them. addUser replaces any row with the same
                        // id.
                        session.setLogin(true);
                        session.setUserId(user.getInt("id"));
                        session.setKeyNohp(nohp);
                        db.addUser(user.getInt("id"), uid, user.getString("email"),
                                user.getInt("group_id"), user.getString("unique_id"));
                        openDashboard();
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(MainActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Login Error: " + error.getMessage());
                Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            // Volley calls getParams when it builds the POST body and sends these pairs
            // form-urlencoded as nohp and password.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("nohp", nohp);
                params.put("password", password);
                return params;
            }
        };

        // This only queues the request and returns. Volley later delivers onResponse or
        // onErrorResponse on the main thread, under the tag req_login.
        AppController.getInstance(this).addToRequestQueue(strReq, tag_string_req);
    }
}
