package com.loopeer.android.apps.lreader.ui.fragments;

/**
 * An empty pager page, for titles past the four shelf pages.
 */
public class DummyFragment extends BaseFragment {
}
