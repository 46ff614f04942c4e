/*
 * Shows the details of one seal, read from static getters on SealData, and lets the user approve
 * or reject it. onCreateView binds the views and fills the list from SealData.getList through
 * TagDetailAdapter. onActivityCreated then copies the text fields, keeps the tag id and approval
 * status, and uses the status to decide which buttons are shown. Approve sends a request at once.
 * Reject opens a dialog with eight checkboxes and sends the checked labels as one comma-separated
 * string. After either request succeeds, dialog() opens a message whose OK goes back, so SealData
 * must be filled before this page is shown.
 */
package com.syrelin.esealv30.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrelin.esealv30.HttpResponse.ApiClient;
import com.syrelin.esealv30.HttpResponse.Pojo.TagDetails;
import com.syrelin.esealv30.HttpResponse.SealData;
import com.syrelin.esealv30.HttpResponse.UserClient;
import com.syrelin.esealv30.R;
import com.syrelin.esealv30.TagDetailAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SealDetails extends Fragment {

    /**
     * Bound in onCreateView and filled in onActivityCreated; the bindings must come first or the
     * setText calls would find null fields.
     */
    private TextView ice_code,seal_no,tid,date_of_sealing,time_of_sealing,container_no,company_name,port_name,truck_no;
    private Button reject, approved, goBack;
    /**
     * Copied from SealData.getTid() in onActivityCreated and sent by both the approve and the
     * reject request; it stays empty until then.
     */
    private String tagID = "";
    /**
     * Drives the button setup: "0" leaves both actions open, "1" turns the reject button into a
     * disabled "Approved" label, "2" into a disabled "Rejected" label.
     */
    private String sealRejectedStatus = "";
    private TextView heading;
    RecyclerView recyclerView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seal_details, container, false);

        ice_code = view.findViewById(R.id.v_ice_code);
        seal_no = view.findViewById(R.id.v_e_seal);
        tid = view.findViewById(R.id.v_tag_id);

        date_of_sealing = view.findViewById(R.id.v_date_seal);
        time_of_sealing = view.findViewById(R.id.v_timeSeal);
        container_no = view.findViewById(R.id.v_container);
        company_name = view.findViewById(R.id.v_company_name);
        port_name = view.findViewById(R.id.v_station);
        truck_no = view.findViewById(R.id.v_truck);

        reject=view.findViewById(R.id.bt_reject);
        approved=view.findViewById(R.id.bt_accept);
        goBack=view.findViewById(R.id.bt_go_back);
        heading=view.findViewById(R.id.text_heading);

        recyclerView =  view.findViewById(R.id.list_obj);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager); // set LayoutManager to RecyclerView
        // The list is read once, when the view is created, so later changes to SealData do not
        // reach this page.
        ArrayList<TagDetails> object = SealData.getList();
        final TagDetailAdapter adapter = new TagDetailAdapter(getContext(), object);
        recyclerView.setAdapter(adapter);
        Log.d("showResult", "" + object);
        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These views were bound in onCreateView, which always runs before onActivityCreated.
        ice_code.setText(SealData.getIecCode());
        seal_no.setText(SealData.getSealNo());
        tid.setText(SealData.getTid());
        company_name.setText(SealData.getCompanyName());
        date_of_sealing.setText(SealData.getDateOfSealing());
        time_of_sealing.setText(SealData.getTimeOfSealing());
        truck_no.setText(SealData.getTruckNo());
        container_no.setText(SealData.getContainerNo());
        port_name.setText(SealData.getPortName());

        // Status and tag id are read after the text fields; the branches below depend only on the
        // status string.
        sealRejectedStatus = SealData.getApprRejStatus();
        tagID = SealData.getTid();

        Log.d("rej_Status",""+ sealRejectedStatus);
        // Listeners are attached before the status check; the branches only hide or disable the
        // buttons, they do not remove the listeners.
        approved.setOnClickListener(new btApproveClickListener());
        reject.setOnClickListener(new btRejectClickListener());
        // A null status makes the equals calls throw NullPointerException, so that case is handled
        // by the catch block below.
        try {
            if (sealRejectedStatus.equals(null)) {
                approved.setVisibility(View.GONE);
                goBack.setVisibility(View.VISIBLE);
                reject.setEnabled(false);
                heading.setText("NOT-SEALED");
                goBack.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onClick(View view) {
                        getActivity().onBackPressed();
                    }
                });
            } else {
                // With "0", both buttons stay visible and active. A status other than "0", "1" or
                // "2" leaves the buttons and heading as the layout defines them.
                if (sealRejectedStatus.equals("0")) {
                    approved.setOnClickListener(new btApproveClickListener());
                    reject.setOnClickListener(new btRejectClickListener());
                    heading.setText("NON-TEMPERED");
                } else if (sealRejectedStatus.equals("1")) {
                    // With "1", approve is hidden, reject becomes a disabled yellow label reading
                    // "Approved", and only going back stays possible.
                    heading.setText("NON-TEMPERED");
                    approved.setVisibility(View.GONE);
                    goBack.setVisibility(View.VISIBLE);
                    reject.setEnabled(false);
                    reject.setText("Approved");
                    reject.setBackground(getResources().getDrawable(R.drawable.btn_round_corner_yellow));
                    goBack.setOnClickListener(new View.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void onClick(View view) {
                            getActivity().onBackPressed();
                        }
                    });
                } else if (sealRejectedStatus.equals("2")) {
                    // With "2", the layout is the same as for "1", but the disabled label reads
                    // "Rejected".
                    heading.setText("NON-TEMPERED");
                    approved.setVisibility(View.GONE);
                    goBack.setVisibility(View.VISIBLE);
                    reject.setEnabled(false);
                    reject.setText("Rejected");
                    reject.setBackground(getResources().getDrawable(R.drawable.btn_round_corner_yellow));
                    goBack.setOnClickListener(new View.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void onClick(View view) {
                            getActivity().onBackPressed();
                        }
                    });
                }
            }
        } catch (NullPointerException error) {
            // Reached when the status or a needed value is null: both action buttons are hidden
            // and only go back is offered.
            approved.setVisibility(View.GONE);
            goBack.setVisibility(View.VISIBLE);
            reject.setVisibility(View.GONE);
            // These five fields show the literal text "null" here, whatever SealData returned for
            // them.
            truck_no.setText("null");
            container_no.setText("null");
            port_name.setText("null");
            date_of_sealing.setText("null");
            time_of_sealing.setText("null");

            reject.setEnabled(false);
            heading.setText("NOT-SEALED");
            goBack.setText("GO BACK");
            goBack.setBackground(getResources().getDrawable(R.drawable.btn_rounded_corner_blue));
            goBack.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        }


    }
    /**
     * Shows a message with one OK button. Every caller checks isAdded first, so getContext and
     * getActivity are non-null when this runs.
     */
    public void dialog(String s) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
        builder1.setMessage(s);
        // Because the dialog can be cancelled, pressing back or tapping outside closes it without
        // leaving the page; only OK navigates back.
        builder1.setCancelable(true);

        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    public void onClick(DialogInterface dialog, int id) {
                        // Goes back first and then cancels the dialog, so the user returns from
                        // this page in a single tap.
                        getActivity().onBackPressed();
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();

    }
    /**
     * Sends an approval for tagID. Only a successful HTTP status is reported as a success; an
     * answer that comes after the page was left is dropped.
     */
    private class btApproveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            UserClient userClient = ApiClient.getClient().create(UserClient.class);
            // Sends the fixed text "Approved" as the decision for the current tagID.
            Call<Void> call = userClient.approveSeal(tagID,"Approved");
            call.enqueue(new Callback<Void>() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                if (!isAdded()) {
                    return;
                }
                // Any non-2xx status falls through to the toast; only a success opens the message
                // that leads back.
                if (response.isSuccessful()) {
                    dialog("Data sent successfully!");
                } else {
                    Toast.makeText(getContext(), "Some Error Occurred !Try again", Toast.LENGTH_SHORT).show();
                }
                }
                @Override
                public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getContext(), "Some Error Occurred !Try again", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    /**
     * Builds a new reject dialog on every click, so each time it opens all checkboxes start
     * unchecked and wordList starts empty.
     */
    private class btRejectClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final Dialog dialog = new Dialog(getContext());
            dialog.setContentView(R.layout.activity_seal_reject);
            CheckBox check1, check2, check3, check4, check5, check6, check7, check8;
            Button submit;

            check1 = dialog.findViewById(R.id.check1);
            check2 = dialog.findViewById(R.id.check2);
            check3 = dialog.findViewById(R.id.check3);
            check4 = dialog.findViewById(R.id.check4);
            check5 = dialog.findViewById(R.id.check5);
            check6 = dialog.findViewById(R.id.check6);
            check7 = dialog.findViewById(R.id.check7);
            check8 = dialog.findViewById(R.id.check8);
            submit = dialog.findViewById(R.id.submit);
            // Holds the trimmed labels of the checked boxes in the order they were checked. For
            // example, checking box 3 and then box 1 gives [label3, label1]; unchecking box 3
            // removes its label and leaves [label1].
            final ArrayList<String> wordList;
            wordList = new ArrayList<>();
            // Each of the eight listeners follows the same pattern: checking adds the box's
            // trimmed label and unchecking removes the first equal entry, so the list follows the
            // current selection.
            check1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (check1.isChecked()) {
                        wordList.add(check1.getText().toString().trim());
                    } else {
                        wordList.remove(check1.getText().toString().trim());
                    }
                }
            });
            check2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (check2.isChecked()) {
                        wordList.add(check2.getText().toString().trim());
                    } else {
                        wordList.remove(check2.getText().toString().trim());
                    }
                }
            });
            check3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (check3.isChecked()) {
                        wordList.add(check3.getText().toString().trim());
                    } else {
                        wordList.remove(check3.getText().toString().trim());
                    }
                }
            });
            check4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (check4.isChecked()) {
                        wordList.add(check4.getText().toString().trim());
                    } else {
                        wordList.remove(check4.getText().toString().trim());
                    }
                }
            });
            check5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (check5.isChecked()) {
                        wordList.add(check5.getText().toString().trim());
                    } else {
                        wordList.remove(check5.getText().toString().trim());
                    }
                }
            });
            check6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (check6.isChecked()) {
                        wordList.add(check6.getText().toString().trim());
                    } else {
                        wordList.remove(check6.getText().toString().trim());
                    }
                }
            });
            check7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (check7.isChecked()) {
                        wordList.add(check7.getText().toString().trim());
                    } else {
                        wordList.remove(check7.getText().toString().trim());
                    }
                }
            });
            check8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (check8.isChecked()) {
                        wordList.add(check8.getText().toString().trim());
                    } else {
                        wordList.remove(check8.getText().toString().trim());
                    }
                }
            });
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Joins the labels with a comma after each one. For example, ["A", "B"]
                    // becomes "A,B,", and that text, trailing comma included, is what is sent.
                    StringBuilder sb = new StringBuilder();
                    for (String s : wordList) {
                        sb.append(s);
                        sb.append(",");

                    }if (sb.toString().isEmpty()){
                        Toast.makeText(getContext(), "Select least one value!", Toast.LENGTH_SHORT).show();
                    } else {
                        UserClient userClient = ApiClient.getClient().create(UserClient.class);
                        // The reject request carries the same tagID as approve, with the joined
                        // reasons as its second argument.
                        Call<Void> call = userClient.rejectSeal(tagID, sb.toString());
                        call.enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                                // The reject dialog is closed only after the server accepts the
                                // rejection. On failure it stays open so the user can submit again.
                                if (!isAdded()) {
                                    return;
                                }
                                if (response.isSuccessful()) {
                                    // The message opens over the reject dialog before that dialog
                                    // closes; its OK then leaves the page.
                                    dialog("Data sent successfully!");
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(getContext(), "Some Error Occurred !Try again", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                                if (!isAdded()) {
                                    return;
                                }
                                Toast.makeText(getContext(), "Some Error Occurred !Try again", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
            // The dialog is shown only after every checkbox and the submit button have their
            // listeners.
            dialog.show();
        }
    }
}
