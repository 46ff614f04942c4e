/*
 * Fetches a list of records from the server and shows it in a vertical list. Once the activity
 * exists, onActivityCreated sets up the RecyclerView, reads a string from SharedPrefApp.getdetails
 * and hands it to ShowRecord. ShowRecord shows a non-cancelable progress dialog, sends
 * UserClient.recordList with that string, and in its callback fills the list through
 * Last10SealAdapter or shows a toast. The progressDialog field is shared by ShowRecord, both
 * callbacks and onDestroyView, and each of those three places dismisses it.
 */
package com.syrelin.esealv30.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrelin.esealv30.HttpResponse.ApiClient;
import com.syrelin.esealv30.HttpResponse.Pojo.ListPOJO;
import com.syrelin.esealv30.HttpResponse.UserClient;
import com.syrelin.esealv30.Last10SealAdapter;
import com.syrelin.esealv30.R;
import com.syrelin.esealv30.Utils.SharedPrefApp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecordPage extends Fragment {
    /**
     * Set inside ShowRecord's Runnable, so it is null until ShowRecord has run; onDestroyView
     * relies on it being set by then.
     */
    public ProgressDialog progressDialog;
    View view;

    RecyclerView recyclerView;

    public RecordPage() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_record, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() returns the layout that onCreateView inflated, so listRecordTag must exist in
        // fragment_record.
        recyclerView =  getView().findViewById(R.id.listRecordTag);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager); // set LayoutManager to RecyclerView

        // The layout manager is attached before the request starts, because the response handler
        // only sets the adapter and expects a ready list.
        ShowRecord(SharedPrefApp.getInstance().getdetails(getActivity().getApplicationContext()));
    }
    private void ShowRecord(final String macAddress) {
        // onActivityCreated runs on the main thread, so runOnUiThread runs the Runnable at once
        // and progressDialog is set before the call is enqueued and before any callback can
        // dismiss it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("Please Wait..");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
        UserClient userClient = ApiClient.getClient().create(UserClient.class);
        Call<ListPOJO> call = userClient.recordList(macAddress);

         // Retrofit on Android delivers onResponse and onFailure on the main thread, so they may
         // touch views directly.
         call.enqueue(new Callback<ListPOJO>() {
            @Override
            public void onResponse(Call<ListPOJO> call, Response<ListPOJO> response) {
                // The dialog is dismissed before the body is checked, so it also goes away on an
                // empty or error response. A page that was left meanwhile has no list to fill.
                progressDialog.dismiss();
                if (!isAdded()) {
                    return;
                }
                // A null body or null data leaves the list empty and shows no message.
                if (response.body() != null && response.body().getData()!= null) {
                    final Last10SealAdapter adapter = new Last10SealAdapter(getContext(), response.body().getData());
                    recyclerView.setAdapter(adapter);
                }

            }
            @Override
            public void onFailure(Call<ListPOJO> call, Throwable t) {
                progressDialog.dismiss();
                // The error is logged before the isAdded check, so it is recorded even when the
                // page is already gone.
                Log.d("showError",""+t.toString());
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getContext(), "Some Error Occurred !Try again", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /** The dialog goes with the page, so that no window outlives its activity. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressDialog.dismiss();
    }
}
