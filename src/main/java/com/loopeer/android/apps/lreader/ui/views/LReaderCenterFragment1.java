/*
 * A settings panel with two groups of choices, the page-turn animation and the screen orientation;
 * each group shows a check image on the chosen button and clears the others. Taps on the row
 * layouts reach onClick, which calls chanageAnimation or changeOrientation with an index. The
 * animation index is stored with ReaderPrefUtils, and the orientation is stored as a string in the
 * ZLibrary orientation option. Both are pushed to the FBReaderApp singleton only when an instance
 * exists; otherwise only the stored choice changes.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.loopeer.android.apps.lreader.utilities.ReaderPrefUtils;

import org.geometerplus.android.fbreader.R;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.view.ZLView;

public class LReaderCenterFragment1 extends Fragment implements View.OnClickListener {
	ImageButton readMo, readHua, readPingyi, readZhen, readDown;
	ImageButton autoOrientation, landscapeOrientation, VerticalOrientation;
	LinearLayout liMo, liHua, liPingyi, liZhen;
	LinearLayout autoOrientationLi, landscapeOrientationLi, VerticalOrientationLi;

	/**
	 * Slot i matches slot i of animations, and that same index is what ReaderPrefUtils stores, so
	 * reordering either array changes what a saved index means.
	 */
	ImageButton[] mAnimationButtons = new ImageButton[4];
	/**
	 * Example: index 2, the li_pingyi row, applies shift; index 0 applies none.
	 */
	private ZLView.Animation[] animations = new ZLView.Animation[] {
			ZLView.Animation.none, ZLView.Animation.slide,
			ZLView.Animation.shift, ZLView.Animation.curl };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.l_center_fragment_1,null);
		readMo = (ImageButton) view.findViewById(R.id.read_mo);
		liMo = (LinearLayout) view.findViewById(R.id.li_mo);
		readHua = (ImageButton) view.findViewById(R.id.read_hua);
		liHua = (LinearLayout) view.findViewById(R.id.li_hua);
		readPingyi = (ImageButton) view.findViewById(R.id.read_pingyi);
		liPingyi = (LinearLayout) view.findViewById(R.id.li_pingyi);
		readZhen = (ImageButton) view.findViewById(R.id.read_zhen);
		liZhen = (LinearLayout) view.findViewById(R.id.li_zhen);
		readDown = (ImageButton) view.findViewById(R.id.read_down);

		autoOrientation = (ImageButton) view.findViewById(R.id.auto_orientation);
		autoOrientationLi = (LinearLayout) view
				.findViewById(R.id.auto_orientation_li);
		VerticalOrientation = (ImageButton) view
				.findViewById(R.id.Vertical_orientation);
		VerticalOrientationLi = (LinearLayout) view
				.findViewById(R.id.Vertical_orientation_li);
		landscapeOrientation = (ImageButton) view
				.findViewById(R.id.landscape_orientation);
		landscapeOrientationLi = (LinearLayout) view
				.findViewById(R.id.landscape_orientation_li);
		// The array must be filled before updateAnimation runs below, because it calls a method on
		// every slot.
		mAnimationButtons[0] = readMo;
		mAnimationButtons[1] = readHua;
		mAnimationButtons[2] = readPingyi;
		mAnimationButtons[3] = readZhen;
		// Listeners go on the enclosing row layouts rather than the image buttons, so onClick
		// matches row ids.
		liMo.setOnClickListener(this);
		liHua.setOnClickListener(this);
		liPingyi.setOnClickListener(this);
		liZhen.setOnClickListener(this);

		autoOrientationLi.setOnClickListener(this);
		VerticalOrientationLi.setOnClickListener(this);
		landscapeOrientationLi.setOnClickListener(this);
		// Restores the check mark from the saved index each time the view is created.
		updateAnimation(ReaderPrefUtils.getAnimationIndex(getActivity()));
		initOrientation();
		return view;
	}

	@Override
	public void setMenuVisibility(boolean menuVisibile) {
		super.setMenuVisibility(menuVisibile);
		// getView() is null before onCreateView has returned, so visibility is only changed once
		// the view exists.
		if (getView() != null) {
			getView().setVisibility(menuVisibile ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.li_mo) {
			chanageAnimation(0);

		} else if (id == R.id.li_hua) {
			chanageAnimation(1);

		} else if (id == R.id.li_pingyi) {
			chanageAnimation(2);

		} else if (id == R.id.li_zhen) {
			chanageAnimation(3);
		}else if (id == R.id.auto_orientation_li) {
			// The indices match the branches of changeOrientation: 0 is sensor, 1 is landscape,
			// and any other value is portrait, which is why the vertical row passes 2.
			changeOrientation(0);

		} else if (id == R.id.Vertical_orientation_li) {
			changeOrientation(2);

		} else if (id == R.id.landscape_orientation_li) {
			changeOrientation(1);
		}
	}

	/**
	 * Marks are refreshed first, then the index is saved, then it is applied to the running
	 * reader. The index must be 0 to 3, or animations[index] throws after the preference has
	 * already been written.
	 */
	private void chanageAnimation(int index) {
		updateAnimation(index);
		ReaderPrefUtils.markAnimationIndex(getActivity(), index);
		final FBReaderApp fbReaderApp = (FBReaderApp) FBReaderApp.Instance();
		if (fbReaderApp != null) {
			fbReaderApp.PageTurningOptions.Animation.setValue(animations[index]);
		}

	}

	/**
	 * An index outside 0 to 3 clears all four marks instead of failing.
	 */
	private void updateAnimation(int index) {
		for (int i = 0; i < mAnimationButtons.length; i++) {
			if (index == i) {
				mAnimationButtons[i]
						.setImageResource(R.drawable.read_model);
			} else {
				mAnimationButtons[i].setImageBitmap(null);
			}
		}
	}

	private void initOrientation() {
		// Any stored value other than landscape or portrait, including sensor, marks the auto
		// button.
		if ("landscape".equals(ZLibrary.Instance().getOrientationOption()
				.getValue())) {
			VerticalOrientation.setImageBitmap(null);
			landscapeOrientation.setImageResource(R.drawable.read_model);
			autoOrientation.setImageBitmap(null);
		} else if ("portrait".equals(ZLibrary.Instance().getOrientationOption()
				.getValue())) {
			VerticalOrientation.setImageResource(R.drawable.read_model);
			landscapeOrientation.setImageBitmap(null);
			autoOrientation.setImageBitmap(null);
		} else {
			VerticalOrientation.setImageBitmap(null);
			landscapeOrientation.setImageBitmap(null);
			autoOrientation.setImageResource(R.drawable.read_model);
		}
	}

	/**
	 * Applies the orientation to the activity, stores the option, and then calls initOrientation.
	 * That last step must come after setValue, because it reads the option back to place the
	 * marks.
	 */
	private void changeOrientation(int index) {
		if (index == 0) {
			setOrientation(getActivity(), "sensor");
			ZLibrary.Instance().getOrientationOption().setValue("sensor");
		} else if (index == 1) {
			setOrientation(getActivity(), "landscape");
			ZLibrary.Instance().getOrientationOption().setValue("landscape");
		} else {
			setOrientation(getActivity(), "portrait");
			ZLibrary.Instance().getOrientationOption().setValue("portrait");
		}

		initOrientation();
		final FBReaderApp fbReaderApp = (FBReaderApp) FBReaderApp.Instance();
		if (fbReaderApp != null) {
			fbReaderApp.onRepaintFinished();
		}
	}

	/**
	 * Unknown strings, including null, fall back to SCREEN_ORIENTATION_UNSPECIFIED. The two
	 * reverse values are accepted here even though changeOrientation never passes them. The
	 * activity must be non-null.
	 */
	static void setOrientation(Activity activity, String orientationOption) {

		int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		if ("sensor".equals(orientationOption)) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		} else if ("portrait".equals(orientationOption)) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else if ("landscape".equals(orientationOption)) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else if ("reversePortrait".equals(orientationOption)) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		} else if ("reverseLandscape".equals(orientationOption)) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		}
		activity.setRequestedOrientation(orientation);
	}

}
