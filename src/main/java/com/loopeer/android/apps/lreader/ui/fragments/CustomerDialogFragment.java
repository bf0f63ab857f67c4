/*
 * Shows a themed, title-less dialog with one message and up to two buttons; each press reports to
 * a caller-supplied listener and then dismisses the dialog. Every showDialog overload builds the
 * fragment, stores the text and button labels in plain fields, and shows it at once under a tag.
 * onCreateView then copies those fields into the views and hides any button whose label is empty
 * or null. Button1 maps to onButton1Pressed and button2 to onButton2Pressed.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.utilities.SkinUtils;

public class CustomerDialogFragment extends DialogFragment {
    /**
     * Default tag passed to show by the overloads that take no tag argument.
     */
    public static String TAG = "CustomerDialogFragment";
    public static String TAG2 = "CustomerDialogFragment2";

    @InjectView(android.R.id.text1)
    TextView mText;
    @InjectView(android.R.id.button1)
    TextView mButton1;
    @InjectView(android.R.id.button2)
    TextView mButton2;
    @InjectView(R.id.view_dialog_divider)
    View mDividerView;

    private String mTextValue;
    private String mButton1Value;
    private String mButton2Value;
    /**
     * Called on every button press, so it must be set before the user can press one.
     */
    private OnButtonPressedListener mListener;

    public interface OnButtonPressedListener {
        void onButton1Pressed();

        void onButton2Pressed();
    }

    public void setListenerRef(OnButtonPressedListener listener) {
        mListener = listener;
    }

    /**
     * Shows a single button: the second label is null, so the second button and its divider are
     * hidden.
     */
    public static void showDialog(Activity fragmentActivity, String text, String btnText, OnButtonPressedListener l) {
        newInstance(fragmentActivity, text, btnText, null, l);
    }

    /**
     * Shows two buttons, labelled 确定 (confirm) on button1 and 取消 (cancel) on button2.
     */
    public static void showDialog(Activity fragmentActivity, String text, OnButtonPressedListener l) {
        newInstance(fragmentActivity, text, "确定", "取消", l);
    }

    public static void showDialog(Activity fragmentActivity, String text, String btn1Text, String btn2Text, OnButtonPressedListener l) {
        newInstance(fragmentActivity, text, btn1Text, btn2Text, l);
    }

    private static CustomerDialogFragment newInstance(Activity fragmentActivity, String text, String btn1Text, String btn2Text, OnButtonPressedListener l) {
        return newInstance(fragmentActivity, text, btn1Text, btn2Text, l, TAG);
    }

    /**
     * The fields are set before show, so they are in place when onCreateView runs; show has
     * already been requested on the returned instance.
     */
    private static CustomerDialogFragment newInstance(Activity fragmentActivity, String text, String btn1Text, String btn2Text, OnButtonPressedListener l, String tag) {
        CustomerDialogFragment customerDialog = new CustomerDialogFragment();
        customerDialog.mTextValue = text;
        customerDialog.mButton1Value = btn1Text;
        customerDialog.mButton2Value = btn2Text;
        customerDialog.setListenerRef(l);
        customerDialog.show(fragmentActivity.getFragmentManager(), tag);
        return customerDialog;
    }

    public static void showDialog(Activity fragmentActivity, String text, String btn1Text, String btn2Text, OnButtonPressedListener l, String tag) {
        newInstance(fragmentActivity, text, btn1Text, btn2Text, l, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title area and applies the Theme_L_Dialog style before the dialog is
        // created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_L_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.l_dialog, container, false);
        ButterKnife.inject(this, v);
        mText.setText(mTextValue);
        // An empty or null label hides button1. Button2 shares its visibility with the divider, so
        // a single-button dialog shows no divider.
        if (TextUtils.isEmpty(mButton1Value)) {
            mButton1.setVisibility(View.GONE);
        } else {
            mButton1.setVisibility(View.VISIBLE);
            mButton1.setText(mButton1Value);
        }
        if (TextUtils.isEmpty(mButton2Value)) {
            mButton2.setVisibility(View.GONE);
            mDividerView.setVisibility(View.GONE);
        } else {
            mDividerView.setVisibility(View.VISIBLE);
            mButton2.setVisibility(View.VISIBLE);
            mButton2.setText(mButton2Value);
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the current skin to the inflated view once it exists.
        SkinUtils.updateThemes(getActivity(), view);
    }

    @OnClick(android.R.id.button1)
    public void onButtonNegative() {
        // The listener runs before the dismissal is requested; the same order holds for the second
        // button.
        mListener.onButton1Pressed();
        dismiss();
    }

    @OnClick(android.R.id.button2)
    public void onButtonPositive() {
        mListener.onButton2Pressed();
        dismiss();
    }
}
