package com.loopeer.android.apps.lreader.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class BaseFragment extends Fragment {
    /**
     * The system recreates fragments through a public no-argument constructor.
     */
    public BaseFragment() {
        // Required empty public constructor
    }
}
