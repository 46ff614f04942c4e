/*
 * Login screen that validates the trimmed port code and password on click and shows a
 * non-cancelable progress dialog. It then checks connectivity and posts the credentials through
 * UserClient. A response whose first data entry gives a port ID stores that ID in a
 * SessionManagement session and opens StartActivity. Every failure dismisses the dialog and shows
 * a toast. The dialog field is shared by the click handler, both callbacks and onDestroy.
 */
package com.syrelin.esealv30;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.syrelin.esealv30.HttpResponse.ApiClient;
import com.syrelin.esealv30.HttpResponse.Pojo.ListPOJO;
import com.syrelin.esealv30.HttpResponse.UserClient;
import com.syrelin.esealv30.Utils.SessionManagement;
import com.syrelin.esealv30.Utils.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    /**
     * Set from the trimmed fields on each click and used only for the emptiness checks; the
     * request reads the EditTexts again.
     */
    String username;
    String password;
    EditText etPassword, etUsername;
    /**
     * Replaced by a new dialog on each submit; callbacks and onDestroy dismiss whichever dialog
     * the field holds at that moment.
     */
    ProgressDialog progressDialog;
    Button buttonLogin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etPassword = findViewById(R.id.etPassword);
        etUsername = findViewById(R.id.etUsername);
        buttonLogin=findViewById(R.id.btn_login);

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username = etUsername.getText().toString().trim();
                password =etPassword.getText().toString().trim();


                // The username is checked first, so with both fields empty only "Enter PORT / ICD
                // Code" is shown.
                if (username.length() > 0) {
                    if (password.length() > 0) {
                        {
                            // onClick already runs on the UI thread, so this Runnable runs at once
                            // and the dialog exists before the branches below dismiss it.
                            LoginActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    progressDialog = new ProgressDialog(LoginActivity.this);
                                    progressDialog.setMessage("Please Wait..");
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();

                                }
                            });
                            // With no network, the dialog just shown is dismissed and no request
                            // is made.
                            if (!Util.isNetworkAvailable(LoginActivity.this)) {

                                LoginActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        progressDialog.dismiss();
                                        Util.ToastMessage(LoginActivity.this,"No internet connection",10);

                                    }
                                });
                                return;
                            }
                            else {
                                if (!etPassword.getText().toString().isEmpty() && !etUsername.getText().toString().isEmpty()) {
                                    if (Util.isNetworkAvailable(LoginActivity.this)) {
                                        // A new service proxy is created from the client ApiClient
                                        // returns on every attempt.
                                        UserClient userClient = ApiClient.getClient().create(UserClient.class);
                                        Call<ListPOJO> call = userClient.login_user(
                                                etUsername.getText().toString().trim(),
                                                etPassword.getText().toString().trim()
                                        );
                                        // enqueue returns at once; the dialog stays up until one
                                        // of the callbacks or onDestroy dismisses it.
                                        call.enqueue(new Callback<ListPOJO>() {
                                            @Override
                                            public void onResponse(@NonNull Call<ListPOJO> call, @NonNull Response<ListPOJO> response) {
                                                // A missing body or empty data list ends up in the catch: a failed
                                                // login, or a server error when the status says so
                                                try {
                                                    SessionManagement session=new SessionManagement(LoginActivity.this);

                                                    // Only the first data entry's port ID is stored;
                                                    // with two entries, the second is ignored.
                                                    session.createLoginSession(response.body().getData().get(0).getPort_id());

                                                    // The dialog is not dismissed here; finish() ends
                                                    // the activity, whose onDestroy dismisses it.
                                                    startActivity(new Intent(LoginActivity.this, StartActivity.class));
                                                    Toast.makeText(LoginActivity.this, "Login Successfully", Toast.LENGTH_SHORT).show();
                                                    finish();

                                                } catch (Exception ex) {
                                                   // Any exception in the success path, including a
                                                   // null body or an empty list, is reported to the
                                                   // user as a wrong username or password, unless
                                                   // the server answered with an error status.
                                                   progressDialog.dismiss();
                                                    Log.d("errorMessage", "" + ex.toString());
                                                    Log.d("errorMessage", "" + ex.toString());
                                                    Log.d("errorMessage", "" + ex.toString());
                                                    // isSuccessful covers codes 200 to 299. For example,
                                                    // a 200 with an empty data list reads as wrong
                                                    // credentials, while a 401 reads as a server error.
                                                    Util.ToastMessage(LoginActivity.this,response.isSuccessful() ? "Incorrect username or password" : "Error connecting to server",10);

                                                }


                                            }

                                            @Override
                                            public void onFailure(@NonNull Call<ListPOJO> call, @NonNull Throwable t) {
                                                // Reached for transport failures such as timeouts or
                                                // unreachable hosts, not for HTTP error codes, which
                                                // go to onResponse.
                                                progressDialog.dismiss();
                                                Util.ToastMessage(LoginActivity.this,"Error connecting to server",10);

                                            }
                                        });
                                    } else {
                                        progressDialog.dismiss();
                                        Util.ToastMessage(LoginActivity.this,"No internet connection",10);

                                    }
                                }
                            }

                        }


                    } else {
                        Toast.makeText(LoginActivity.this, "Enter Password", Toast.LENGTH_SHORT).show();


                    }
                } else {
                    // The username field is presented to the user as the PORT / ICD code.
                    Toast.makeText(LoginActivity.this, "Enter PORT / ICD Code", Toast.LENGTH_SHORT).show();

                }

            }

        });


    }

    /** A dialog still up goes with the activity, so that a late answer finds no leaked window. */
    @Override
    protected void onDestroy() {
        // Null when no submit has happened yet.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

}
