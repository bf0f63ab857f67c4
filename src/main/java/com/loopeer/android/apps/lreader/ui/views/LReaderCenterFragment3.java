/*
 * A list of background colors for the reader page; each Font entry pairs a label with a color
 * resource id. onCreate gets the FBReaderApp singleton, or builds one if none exists, and fills
 * the list. onCreateView checks the entry whose id equals the stored value and binds FontAdapter.
 * Tapping an unchecked row goes from the holder's onClick to selectFonts and then changeFont,
 * which switches the color profile, stores the id and redraws the page.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.loopeer.android.apps.lreader.utilities.ReaderPrefUtils;
import com.loopeer.android.apps.lreader.utilities.UiUtilities;

import java.util.ArrayList;

import org.geometerplus.ReaderApp;
import org.geometerplus.android.fbreader.R;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.options.ColorProfile;
import org.geometerplus.fbreader.fbreader.options.ViewOptions;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

public class LReaderCenterFragment3 extends Fragment {

	private ListView mListView;
	private FBReaderApp myFBReaderApp;
	private FontAdapter mFontAdapter;
	/**
	 * Entries are told apart by mValue, which is also the stored preference value. After
	 * selectFonts exactly one entry is checked.
	 */
	private ArrayList<Font> mFonts = new ArrayList<Font>();

	final ViewOptions viewOptions = new ViewOptions();
	final ZLTextStyleCollection collection = viewOptions
			.getTextStyleCollection();
	final ZLTextBaseStyle baseStyle = collection.getBaseStyle();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// If no singleton exists, a new app backed by a BookCollectionShadow is created, so
		// changeFont always has an app to write to.
		myFBReaderApp = (FBReaderApp) FBReaderApp.Instance();
		if (myFBReaderApp == null) {
			myFBReaderApp = new FBReaderApp(new BookCollectionShadow());
		}
		super.onCreate(savedInstanceState);
		// Must run before onCreateView, which searches mFonts for the stored value.
		initFonts();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.l_center_fragment_2, null);
		mListView = UiUtilities.getView(view, R.id.set_bg_list);
		// The stored value is the color resource id written by changeFont. If no entry matches, no
		// row starts checked.
		final int index = ReaderPrefUtils
				.getBackgroundColorDay(getActivity());
		for (Font font : mFonts) {
			if (font.mValue == index) {
				font.mIsChecked = true;
				break;
			}
		}

		mFontAdapter = new FontAdapter(getActivity());
		mListView.setAdapter(mFontAdapter);
		return view;
	}

	@Override
	public void setMenuVisibility(boolean menuVisibile) {
		super.setMenuVisibility(menuVisibile);
		if (getView() != null) {
			getView().setVisibility(menuVisibile ? View.VISIBLE : View.GONE);
		}
	}

	private void initFonts() {
		mFonts.add(new Font("默认", R.color.background_white));
		mFonts.add(new Font("夜间模式", R.color.color_0E1013));
		// When ReaderApp.isDing is true, only the first two entries are offered.
		if (!ReaderApp.isDing) {
			mFonts.add(new Font("护眼模式", R.color.color_F5F0D8));
			mFonts.add(new Font("暖粉色", R.color.color_NUANFEN));
			mFonts.add(new Font("草绿色", R.color.color_B4EBBA));
			mFonts.add(new Font("浅蓝色", R.color.color_blue_light));
		}
	}

	private void selectFonts(Font font) {
		// Captured before the flags change, so the list is refreshed only when the chosen entry
		// was not already checked; the holder calls this only for unchecked entries.
		boolean canNotify = !font.mIsChecked;
		changeFont(font);
		for (Font mFont : mFonts) {
			if (mFont.mValue != font.mValue) {
				mFont.mIsChecked = false;
			} else {
				mFont.mIsChecked = true;
			}
		}
		if (canNotify) {
			mFontAdapter.notifyDataSetChanged();
		}
	}

	private void changeFont(Font font) {
		// The color_0E1013 entry selects defaultDark and leaves colors alone. Every other entry
		// selects defaultLight and overwrites its background with the resolved color; for example,
		// the color_F5F0D8 entry paints that color.
		if (font.mValue == R.color.color_0E1013) {
			myFBReaderApp.ViewOptions.ColorProfileName
					.setValue("defaultDark");
		} else {
			myFBReaderApp.ViewOptions.ColorProfileName
					.setValue("defaultLight");
			final ColorProfile colorProfile = ColorProfile
					.get("defaultLight");
			colorProfile.BackgroundOption.setValue(new ZLColor(
					getActivity().getResources()
							.getColor(font.mValue)));

		}
		ReaderPrefUtils.markBackgroundColorDay(getActivity(),
				font.mValue);
		// The widget is reset before it is repainted, so the page is drawn again with the new
		// profile.
		myFBReaderApp.getViewWidget().reset();
		myFBReaderApp.getViewWidget().repaint();
	}

	public static class Font {
		public String mTitle;
		/**
		 * A color resource id that serves three purposes: the swatch background, the profile
		 * background and the stored preference.
		 */
		public int mValue;
		public boolean mIsChecked = false;

		public Font() {

		}

		public Font(String title, int valueid) {
			this.mTitle = title;
			this.mValue = valueid;
		}
	}

	/**
	 * Kept as the row view's tag and reused when rows are recycled. setData must come before
	 * layout, and clicks are taken on the whole row.
	 */
	class FontDownloadedHolder implements View.OnClickListener {
		public TextView mTitleTextView;
		public ImageButton mCheckbox;

		private Font mFont;

		FontDownloadedHolder(View convertView) {
			mTitleTextView = UiUtilities.getView(convertView, R.id.text_font_title);
			mCheckbox = UiUtilities.getView(convertView, R.id.checkbox_font);
			convertView.setOnClickListener(this);
		}

		public void setData(Font font) {
			mFont = font;
		}

		public void layout() {
			if (mFont != null) {
				mTitleTextView.setText(mFont.mTitle);
				// The color is shown as the swatch background; the check mark is the image drawn
				// on top of it.
				mCheckbox.setBackgroundResource(mFont.mValue);
				if (mFont.mIsChecked) {
					mCheckbox.setImageResource(R.drawable.read_model);
				} else {
					mCheckbox.setImageBitmap(null);
				}
			}
		}

		@Override
		public void onClick(View v) {
			// Tapping an already checked row does nothing.
			if (!mFont.mIsChecked) {
				selectFonts(mFont);
			}

		}
	}

	private class FontAdapter extends BaseAdapter {
		private Context mContext;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated when there is no recycled view or its tag is not a holder.
			if (convertView == null
					|| !(convertView.getTag() instanceof FontDownloadedHolder)) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.l_font_item_popu_bg, null);
				convertView.setTag(new FontDownloadedHolder(convertView));
			}
			FontDownloadedHolder fontDownloadedHolder = (FontDownloadedHolder) convertView
					.getTag();
			fontDownloadedHolder.setData(getItem(position));
			fontDownloadedHolder.layout();

			return convertView;
		}

		public FontAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			int count = 0;
			if (mFonts != null) {
				count = mFonts.size();
			}
			return count;
		}

		@Override
		public Font getItem(int position) {
			return mFonts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

}
