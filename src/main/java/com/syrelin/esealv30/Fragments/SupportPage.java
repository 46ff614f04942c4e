/*
 * Shows the Support screen by inflating fragment_support; the page has no state or behaviour of
 * its own.
 */
package com.syrelin.esealv30.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.syrelin.esealv30.R;

/**
 * The Support page that StartActivity opens in its frame.
 */
public class SupportPage extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here too would add it twice.
        return inflater.inflate(R.layout.fragment_support, container, false);
    }
}
