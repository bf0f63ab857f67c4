/*
 * A full-screen popup for writing a note on selected text; it shows that text and counts the
 * characters typed. Build it, then call show(). Submitting non-empty text passes it to
 * FBReaderApp.addSelectionHighLight. Submit or cancel then hides the app's active popup and
 * dismisses this window, while an empty submit shows a toast and keeps the popup open.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.geometerplus.android.fbreader.R;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class LReaderHighLightPopup extends PopupWindow implements
		View.OnClickListener, TextWatcher {
	private View layout;
	private Context context;

	private TextView text_number;
	private EditText text_edit;
	private TextView text_content;

	private FBReaderApp Application;

	/**
	 * Fills both dimensions with MATCH_PARENT.
	 */
	public LReaderHighLightPopup(Context context, RelativeLayout root,
			FBReaderApp FBReaderApplication, String text) {
		this(FBReaderApplication, context, root, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, text);
	}

	private volatile RelativeLayout myRoot;

	@SuppressWarnings("deprecation")
	public LReaderHighLightPopup(FBReaderApp FBReaderApplication, Context context,
			RelativeLayout root, int width, int height, String text) {

		this.myRoot = root;
		this.context = context;
		this.layout = LayoutInflater.from(context).inflate(
				R.layout.l_highlight_popup, null);
		setContentView(layout);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setWidth(width);
		setHeight(height);
		// An ARGB literal: black with alpha 0xb0, which is 176 of 255, so the page shows through
		// dimmed.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		setAnimationStyle(R.style.PopupAnimation_new);
		// Resizes the window for the keyboard and keeps the keyboard shown while the popup has
		// focus.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		layout.findViewById(R.id.text_submit).setOnClickListener(this);
		layout.findViewById(R.id.text_quxiao).setOnClickListener(this);
		text_edit = (EditText) layout.findViewById(R.id.popup_edit);
		text_edit.addTextChangedListener(this);
		text_number = (TextView) layout.findViewById(R.id.text_number);
		text_content = (TextView) layout.findViewById(R.id.text_content);
		text_content.setText(text);
		this.Application = FBReaderApplication;

	}

	public void show() {

		// Anchored to the bottom centre of the root layout passed in, which must be attached to a
		// window.
		showAtLocation(myRoot, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel for positive values; for example, 10 dp at
		// density 1.5 gives 15.5, which truncates to 15.
		return (int) (dipValue * scale + 0.5f);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Any other click, the cancel button, skips saving and falls through to dismiss.
		if (id == R.id.text_submit) {
			if (TextUtils.isEmpty(text_edit.getText().toString())) {
				Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
				// Returning here skips hideActivePopup and dismiss, so the user can keep typing.
				return ;
			} else {
				Application.addSelectionHighLight(text_edit.getText()
						.toString());
			}
		}
		Application.hideActivePopup();
		this.dismiss();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Rewrites the counter on every edit with the new total length passed to the
		// R.string.number format; for example, typing a sixth character formats it with 6.
		text_number.setText(context.getResources().getString(R.string.number,
				s.length()));
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
