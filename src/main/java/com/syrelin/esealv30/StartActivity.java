/*
 * Hosts the three main pages of the app and prepares the UHF RFID reader. onCreate wires the
 * header buttons, gets the reader singleton and starts InitTask, which runs the reader's init off
 * the main thread behind a spinner. Each button calls openPage, which records the page tag in
 * arrayList, highlights the matching button through headerButtonColor, and has changeFragment post
 * a delayed replace onto the back stack. onBackPressed pops that stack and restores the previous
 * highlight from arrayList. onDestroy closes the spinner and frees the reader.
 */
package com.syrelin.esealv30;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syrelin.esealv30.Fragments.RecordPage;
import com.syrelin.esealv30.Fragments.SupportPage;
import com.syrelin.esealv30.Fragments.TagScan;
import com.syrelin.esealv30.Utils.Util;
import com.rscja.deviceapi.RFIDWithUHF;

import java.util.ArrayList;

public class StartActivity extends AppCompatActivity {

    Button btScan, btRecord, btSupport;
    /**
     * Index of the page last chosen by a header button (0 scan, 1 records, 2 support), passed
     * straight to openPage.
     */
    int button_flag;
    FragmentTransaction transaction;
    public RFIDWithUHF mReader;
    /**
     * Page tags in the order they were opened, one per openPage call, repeats included;
     * onBackPressed reads the second-to-last entry to restore the highlight and then drops the
     * last one.
     */
    ArrayList<String> arrayList = new ArrayList<String>();
    /**
     * Tag of the page last opened ("sf", "rf" or "suf"), used both as the fragment and back stack
     * tag and as the key for headerButtonColor.
     */
    String fNameFlag;
    Fragment fragment = null;
    /**
     * The reader init started last, whose spinner is dismissed in onDestroy.
     */
    InitTask initTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        transaction = getSupportFragmentManager().beginTransaction();
        btScan = findViewById(R.id.scan_tag);
        btRecord = findViewById(R.id.records_tag);
        btSupport = findViewById(R.id.support);
        getUHFReader();
        btScan.setOnClickListener(new btScanClickListener());
        btRecord.setOnClickListener(new btRecordClickListener());
        btSupport.setOnClickListener(new btSupportClickListener());
        // The scan page opens first, so arrayList starts as [sf] and the back stack gets one entry
        // once the delayed transaction runs.
        openPage(0);
    }

    public void getUHFReader() {
        // If getInstance throws, mReader stays null, so no init task is started and onDestroy
        // skips free.
        try {
            mReader = RFIDWithUHF.getInstance();
        } catch (Exception e) {
            Util.ToastMessage(this, "Reader init failed", Toast.LENGTH_SHORT);
            return;
        }
        if (mReader != null) {
            // Init runs off the main thread; the spinner stays up until it finishes, whatever the
            // result, or until the activity is destroyed.
            initTask = new InitTask();
            initTask.execute();
        }
    }

    protected void onDestroy() {
        if (initTask != null) {
            initTask.mypDialog.dismiss();
        }
        if (mReader != null) {
            mReader.free();
        }
        super.onDestroy();
    }

    @SuppressLint("StaticFieldLeak")
    public class InitTask extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog mypDialog;

        @Override
        protected Boolean doInBackground(String... params) {
            // The Boolean returned here is handed to onPostExecute, where false produces the
            // failure toast.
            return mReader.init();
        }

        /**
         * A destroyed activity's spinner has no window left to close; a failed init is told.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!isDestroyed()) {
                mypDialog.cancel();
            }
            if (!result) {
                Util.ToastMessage(StartActivity.this, "Reader init failed", Toast.LENGTH_SHORT);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs inside execute() on the main thread before doInBackground, so mypDialog is set
            // before onDestroy or onPostExecute can touch it.
            mypDialog = new ProgressDialog(StartActivity.this);
            mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mypDialog.setMessage("init...");
            // Taps outside do not close the spinner, but cancelable is left at its default, so the
            // back key still can.
            mypDialog.setCanceledOnTouchOutside(false);
            mypDialog.show();
        }

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Flags 0, 1 and 2 open scan, records and support; any other flag only logs the history. For
     * example, tapping Records after start leaves arrayList as [sf, rf].
     */
    private void openPage(int flag) {
        fragment = null;
        switch (flag) {
            case 0:
                fNameFlag = "sf";
                headerButtonColor(fNameFlag);
                arrayList.add("sf");
                fragment = new TagScan();
                changeFragment(new TagScan(), fNameFlag);
                break;
            case 1:
                fNameFlag = "rf";
                headerButtonColor(fNameFlag);
                arrayList.add("rf");
                fragment = new RecordPage();
                changeFragment(new RecordPage(), fNameFlag);
                break;
            case 2:
                fNameFlag = "suf";
                headerButtonColor(fNameFlag);
                arrayList.add("suf");
                fragment = new SupportPage();
                changeFragment(new SupportPage(), fNameFlag);
                break;
        }
        Log.d("set", "" + arrayList.toString());
    }    //call fragment

    /**
     * The transaction is posted to run 50 ms later, so the back stack count changes only after
     * that delay. Each call adds an entry named by the tag, so tapping the same button twice
     * stacks two entries.
     */
    public void changeFragment(final Fragment fragment, final String fragment_tag) {
        try {
            // A Handler built with no arguments binds to the calling thread's looper, here the
            // main thread, since every caller runs from UI callbacks.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    FragmentManager manager = getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction().addToBackStack(fragment_tag);
                    transaction.replace(R.id.frame_view, fragment, fragment_tag);
                    transaction.commit();
                    transaction.addToBackStack(null);
                }
            }, 50);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The chosen page's button gets blue1 with white text, and the other two get blue2 with
     * blue_text; an unknown tag changes nothing.
     */
    public void headerButtonColor(String fName_flag) {
        switch (fName_flag) {
            case "sf":
                btScan.setBackgroundColor(getResources().getColor(R.color.blue1));
                btScan.setTextColor(getResources().getColor(R.color.white));
                btRecord.setBackgroundColor(getResources().getColor(R.color.blue2));
                btRecord.setTextColor(getResources().getColor(R.color.blue_text));
                btSupport.setBackgroundColor(getResources().getColor(R.color.blue2));
                btSupport.setTextColor(getResources().getColor(R.color.blue_text));
                break;
            case "rf":
                btRecord.setBackgroundColor(getResources().getColor(R.color.blue1));
                btRecord.setTextColor(getResources().getColor(R.color.white));
                btScan.setBackgroundColor(getResources().getColor(R.color.blue2));
                btScan.setTextColor(getResources().getColor(R.color.blue_text));
                btSupport.setBackgroundColor(getResources().getColor(R.color.blue2));
                btSupport.setTextColor(getResources().getColor(R.color.blue_text));
                break;
            case "suf":
                btSupport.setBackgroundColor(getResources().getColor(R.color.blue1));
                btSupport.setTextColor(getResources().getColor(R.color.white));
                btRecord.setBackgroundColor(getResources().getColor(R.color.blue2));
                btRecord.setTextColor(getResources().getColor(R.color.blue_text));
                btScan.setBackgroundColor(getResources().getColor(R.color.blue2));
                btScan.setTextColor(getResources().getColor(R.color.blue_text));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With history [sf, rf, suf] and three stack entries, back pops to records, highlights rf
        // and leaves [sf, rf]. With only the start entry left, the activity finishes.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 1) {
            getSupportFragmentManager().popBackStack();
            // The size check keeps size() - 2 from going below zero.
            if (arrayList.size() > 1) {
                headerButtonColor(arrayList.get(arrayList.size() - 2));
                arrayList.remove(arrayList.size()-1);
            }
        } else {
            finish();
            Log.i("MainActivity", "nothing on back stack, calling super");
        }
    }


    private class btScanClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            button_flag = 0;
            openPage(button_flag);
        }
    }

    private class btRecordClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            button_flag = 1;
            openPage(button_flag);
        }
    }

    private class btSupportClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            button_flag = 2;
            openPage(button_flag);
        }
    }
}
