/*
 * Reports a seal as tampered to the backend. The user types the seal number, and submit checks its
 * length, shows a blocking progress dialog and sends "IDTS" plus the number with status "Tampered"
 * through an asynchronous Retrofit call. A success status shows a toast and closes the screen,
 * while an error status or a failure shows a toast and leaves the screen open for a retry. Cancel
 * simply closes the screen, and onDestroy dismisses any dialog still showing.
 */
package com.syrelin.esealv30;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.syrelin.esealv30.HttpResponse.ApiClient;
import com.syrelin.esealv30.HttpResponse.UserClient;
import com.syrelin.esealv30.Utils.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TamperSeal extends Activity {
    Button cancel, submit;
    EditText seal_no;
    /**
     * A new dialog is created on each valid submit; it is closed by the call's callbacks or by
     * onDestroy, whichever comes first.
     */
    public ProgressDialog progressDialog;
    View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tag_tamper);
        seal_no = findViewById(R.id.seal_no);
        submit = findViewById(R.id.btn_submit_tampered);
        cancel = findViewById(R.id.btn_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String serialNo = seal_no.getText().toString();
                // Needs at least seven characters: "1234567" passes, while "123456" gets the
                // invalid-input toast and sends nothing.
                if (serialNo != null && serialNo.length() > 6) {
                    // The click already runs on the UI thread, so runOnUiThread executes at once
                    // and the dialog is showing before the request is enqueued.
                    TamperSeal.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog = new ProgressDialog(TamperSeal.this);
                            progressDialog.setMessage("Please Wait..");
                            // The dialog cannot be cancelled, so the user cannot submit again
                            // until a callback dismisses it.
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }
                    });
                    UserClient client = ApiClient.getClient().create(UserClient.class);
                    String status ="Tampered";
                    // The user types only the number and the prefix is added here, so "1234567" is
                    // sent as "IDTS1234567".
                    Call<Void> call = client.tamperSeal("IDTS" + serialNo,status);
                    // enqueue returns at once, and on Android Retrofit delivers the callbacks on
                    // the main thread, where they can dismiss the dialog and show toasts.
                    call.enqueue(new Callback<Void>() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                            // Only a successful HTTP status counts as sent; on an error status the
                            // screen stays open, as on a failure.
                            progressDialog.dismiss();
                            if (!response.isSuccessful()) {
                                Toast.makeText(TamperSeal.this, "Some Error Occurred !Try again", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Util.ToastMessage(TamperSeal.this,"Data Sent Successfully!", Toast.LENGTH_SHORT);
                            finish();
                        }
                        @Override
                        public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                            // Reached when no HTTP response arrives, for example when there is no
                            // network; the typed number stays in the field for a retry.
                            progressDialog.dismiss();
                            Toast.makeText(TamperSeal.this, "Some Error Occurred !Try again", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Util.ToastMessage(TamperSeal.this, "Please enter valid inputs", Toast.LENGTH_SHORT);
                }
            }
        });
    }


    /**
     * Shows the given message with an OK button that calls onBackPressed, which by default closes
     * this screen, and then cancels the dialog.
     */
    public void dialog(String mgs) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(mgs);
        // Cancelable, so the back key closes only the dialog and does not call the activity's
        // onBackPressed.
        builder1.setCancelable(true);
        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    public void onClick(DialogInterface dialog, int id) {

                        onBackPressed();
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /** A dialog still up goes with the activity, so that a late answer finds no leaked window. */
    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
