// Stand-in for the reader engine's reading screen: shows an EPUB's text plainly, applies the reader options and hosts the app's reader menu and popups.
package org.geometerplus.android.fbreader;

import android.animation.ObjectAnimator;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.LineHeightSpan;
import android.util.TypedValue;
import android.util.Xml;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopeer.android.apps.lreader.ui.views.LReadeCtenterPopu;
import com.loopeer.android.apps.lreader.ui.views.LReaderHighLightPopup;
import com.loopeer.android.apps.lreader.ui.views.LReaderSelectionPopup;
import com.loopeer.android.apps.lreader.utilities.DownloadUtil;
import com.loopeer.android.apps.lreader.utilities.ReaderPrefUtils;
import com.root.StatisticalBean;
import com.root.StatisticalUtil;

import org.geometerplus.android.fbreader.api.FBReaderIntents;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.android.fbreader.libraryService.SQLiteBooksDatabase;
import org.geometerplus.android.fbreader.util.FBReaderUtil;
import org.geometerplus.android.fbreader.util.FileDES;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.BookmarkQuery;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.options.ColorProfile;
import org.geometerplus.fbreader.fbreader.options.ViewOptions;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * Shows the whole book as one selectable TextView inside a ScrollView and acts as its own view
 * widget, whereas FBReader draws styled, paginated text in a widget view of its own.
 */
public class FBReader extends FragmentActivity implements ZLViewWidget {
    private static final int HIGHLIGHT_COLOR = 0x66FFC107;

    private final Handler myHandler = new Handler();
    private FBReaderApp myFBReaderApp;
    private RelativeLayout myRootView;
    private ScrollView myScrollView;
    private PageView myPageView;
    private LReaderSelectionPopup mySelectionPopup;
    private Book myBook;
    private List<String> myParagraphs;
    private StatisticalBean myBean;
    private boolean myTextBuilt;
    private int mySelectionStart, mySelectionEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myFBReaderApp = (FBReaderApp) FBReaderApp.Instance();
        if (myFBReaderApp == null) {
            myFBReaderApp = new FBReaderApp(new BookCollectionShadow());
        }
        myRootView = new RelativeLayout(this);
        myScrollView = new ScrollView(this);
        myPageView = new PageView(this);
        myScrollView.addView(myPageView);
        myRootView.addView(myScrollView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(myRootView);
        myFBReaderApp.setViewWidget(this);
        addActions();

        ReaderPrefUtils.FIRST_LINE_VALUE = ReaderPrefUtils.getFirstLineSpacingIndex(this);
        if (ReaderPrefUtils.getScreenBrightnessLevel(this) >= 0) {
            setScreenBrightness(ReaderPrefUtils.getScreenBrightnessLevel(this));
        }
        String orientation = ZLibrary.Instance().getOrientationOption().getValue();
        setRequestedOrientation("portrait".equals(orientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : "landscape".equals(orientation) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        openBook(getIntent());
    }

    /**
     * Opens the intent's book: the FBReaderIntents book as stored, or the file in the data, first
     * decrypted beside itself when is_decryption is set.
     */
    private void openBook(Intent intent) {
        Book book = FBReaderIntents.getBookExtra(intent);
        String path = book != null ? book.File.getPath() : intent.getData().getPath();
        try {
            if (book == null && intent.getBooleanExtra(FBReaderUtil.IS_DECRYPTION, false)) {
                String dist = path.substring(0, path.length() - ".epub".length()) + SQLiteBooksDatabase.DECRYPTED_SUFFIX + ".epub";
                new FileDES("EPUB_DES_KEY").DecryptFile(path, dist);
                path = dist;
            }
            myParagraphs = readEpub(path);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "打开失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        SQLiteBooksDatabase database = new SQLiteBooksDatabase(this);
        myBook = database.getBook(path);
        database.close();
        myBean = (StatisticalBean) intent.getSerializableExtra("BEAN");
        reset();
        repaint();
        final Bookmark bookmark = FBReaderIntents.getBookmarkExtra(intent);
        if (bookmark != null) {
            myPageView.post(new Runnable() {
                @Override
                public void run() {
                    Layout layout = myPageView.getLayout();
                    myScrollView.scrollTo(0, myPageView.getTotalPaddingTop()
                            + layout.getLineTop(layout.getLineForOffset(bookmark.StartOffset)));
                }
            });
        }
    }

    /** The paragraphs of the EPUB's spine documents, in reading order. */
    private static List<String> readEpub(String path) throws Exception {
        // Keeps only the spine documents' plain text, split into trimmed, non-empty lines, with
        // object characters such as images turned into spaces; FBReader's own EPUB reading keeps
        // styles and images.
        ZipFile zip = new ZipFile(path);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(zip.getInputStream(zip.getEntry("META-INF/container.xml")), null);
            String opfPath = null;
            for (int event = parser.getEventType(); opfPath == null && event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "rootfile".equals(parser.getName())) {
                    opfPath = parser.getAttributeValue(null, "full-path");
                }
            }
            String base = opfPath.substring(0, opfPath.lastIndexOf('/') + 1);
            HashMap<String, String> hrefs = new HashMap<String, String>();
            List<String> spine = new ArrayList<String>();
            parser.setInput(zip.getInputStream(zip.getEntry(opfPath)), null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    hrefs.put(parser.getAttributeValue(null, "id"), base + parser.getAttributeValue(null, "href"));
                } else if (event == XmlPullParser.START_TAG && "itemref".equals(parser.getName())) {
                    spine.add(parser.getAttributeValue(null, "idref"));
                }
            }
            List<String> paragraphs = new ArrayList<String>();
            for (String id : spine) {
                String html = read(zip.getInputStream(zip.getEntry(hrefs.get(id)))).replaceAll("(?is)<head.*?</head>", "");
                for (String paragraph : Html.fromHtml(html).toString().replace('\uFFFC', ' ').split("\n")) {
                    if (paragraph.trim().length() > 0) {
                        paragraphs.add(paragraph.trim());
                    }
                }
            }
            return paragraphs;
        } finally {
            zip.close();
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count; (count = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * Only marks the text to be built again on the next repaint, while the engine's widget drops
     * its cached pages here.
     */
    @Override
    public void reset() {
        myTextBuilt = false;
    }

    /**
     * Maps the engine's options onto the TextView instead of redrawing pages: a font size of 27
     * divided by 2.25 gives 12 dip, and a line space of 12 divided by 10 gives a 1.2 line
     * multiplier.
     */
    @Override
    public void repaint() {
        ViewOptions options = myFBReaderApp.ViewOptions;
        ZLTextBaseStyle baseStyle = options.getTextStyleCollection().getBaseStyle();
        myPageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseStyle.FontSizeOption.getValue() / 2.25f);
        myPageView.setLineSpacing(0, baseStyle.LineSpaceOption.getValue() / 10f);
        myPageView.setTypeface(Typeface.create(baseStyle.FontFamilyOption.getValue(), Typeface.NORMAL));
        myPageView.setPadding(options.LeftMargin.getValue(), options.TopMargin.getValue(),
                options.RightMargin.getValue(), options.BottomMargin.getValue());
        ColorProfile profile = ColorProfile.get(options.ColorProfileName.getValue());
        myRootView.setBackgroundColor(profile.BackgroundOption.getValue().intValue());
        myPageView.setTextColor(profile.RegularTextOption.getValue().intValue());
        if (!myTextBuilt && myBook != null) {
            myPageView.setText(buildText(), TextView.BufferType.SPANNABLE);
            myTextBuilt = true;
        }
        scheduleAutoTurn();
    }

    /** The paragraphs with the first-line indent, the space after each and the stored highlights. */
    private CharSequence buildText() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        int indent = ReaderPrefUtils.FIRST_LINE_VALUE * Math.round(myPageView.getTextSize());
        String spaceAfter = myFBReaderApp.ViewOptions.getTextStyleCollection().getDescriptionList().get(0).MarginBottomOption.getValue();
        int space = Integer.parseInt(spaceAfter.replace("px", "").trim());
        for (int i = 0; i < myParagraphs.size(); i++) {
            int start = text.length();
            text.append(myParagraphs.get(i));
            if (i < myParagraphs.size() - 1) {
                text.append('\n');
            }
            text.setSpan(new LeadingMarginSpan.Standard(indent, 0), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new SpaceAfterSpan(space), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        SQLiteBooksDatabase database = new SQLiteBooksDatabase(this);
        for (BookmarkQuery query = new BookmarkQuery(myBook, 20); ; query = query.next()) {
            List<Bookmark> bookmarks = database.loadBookhighLight(query);
            if (bookmarks.isEmpty()) {
                break;
            }
            for (Bookmark bookmark : bookmarks) {
                text.setSpan(new BackgroundColorSpan(HIGHLIGHT_COLOR), bookmark.StartOffset, bookmark.EndOffset,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        database.close();
        return text;
    }

    /** Adds the given pixels below the last line of its paragraph. */
    private static final class SpaceAfterSpan implements LineHeightSpan {
        private final int mySpace;

        SpaceAfterSpan(int space) {
            mySpace = space;
        }

        @Override
        public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int v, Paint.FontMetricsInt fm) {
            if (end == ((Spanned) text).getSpanEnd(this)) {
                fm.descent += mySpace;
                fm.bottom += mySpace;
            }
        }
    }

    /**
     * A page here is one scroll of the view's height less one line. Every animation other than
     * none becomes the same 300 ms scroll, where FBReader draws curl, slide or shift animations.
     */
    private void turnPage(boolean forward) {
        int dy = (forward ? 1 : -1) * (myScrollView.getHeight() - myPageView.getLineHeight());
        if (myFBReaderApp.PageTurningOptions.Animation.getValue() == ZLView.Animation.none) {
            myScrollView.scrollBy(0, dy);
        } else {
            ObjectAnimator.ofInt(myScrollView, "scrollY", myScrollView.getScrollY() + dy).setDuration(300).start();
        }
    }

    private final Runnable myAutoTurn = new Runnable() {
        @Override
        public void run() {
            turnPage(true);
            scheduleAutoTurn();
        }
    };

    private void scheduleAutoTurn() {
        myHandler.removeCallbacks(myAutoTurn);
        int seconds = myFBReaderApp.PageTurningOptions.AutoTurnInterval.getValue();
        if (seconds > 0) {
            myHandler.postDelayed(myAutoTurn, seconds * 1000L);
        }
    }

    /** The end of the last line on screen, as an offset in the text. */
    private int visibleEnd() {
        Layout layout = myPageView.getLayout();
        if (layout == null) {
            return 0;
        }
        int bottom = myScrollView.getScrollY() + myScrollView.getHeight() - myPageView.getTotalPaddingTop();
        return layout.getLineEnd(layout.getLineForVertical(bottom));
    }

    private String selectedText() {
        return myPageView.getText().subSequence(mySelectionStart, mySelectionEnd).toString();
    }

    private void addActions() {
        myFBReaderApp.addAction("selectionCopyToClipboard", new Runnable() {
            @Override
            public void run() {
                ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText(null, selectedText()));
                Toast.makeText(FBReader.this, "已复制", Toast.LENGTH_SHORT).show();
            }
        });
        myFBReaderApp.addAction("selectionShare", new Runnable() {
            @Override
            public void run() {
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, selectedText()), null));
            }
        });
        myFBReaderApp.addAction("search", new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, selectedText()));
            }
        });
        myFBReaderApp.addAction("highLight", new Runnable() {
            @Override
            public void run() {
                myFBReaderApp.setSelection(new Bookmark(0, myBook.getId(), selectedText(), null, mySelectionStart, mySelectionEnd));
                new LReaderHighLightPopup(FBReader.this, myRootView, myFBReaderApp, selectedText()).show();
            }
        });
        myFBReaderApp.addAction(ZLApplication.SELECTION_CLEAR, new Runnable() {
            @Override
            public void run() {
                Selection.removeSelection((Spannable) myPageView.getText());
            }
        });
    }

    private final Runnable myShowSelectionPopup = new Runnable() {
        @Override
        public void run() {
            if (mySelectionPopup == null) {
                mySelectionPopup = new LReaderSelectionPopup(FBReader.this, myRootView, myFBReaderApp);
            }
            Layout layout = myPageView.getLayout();
            int top = myPageView.getTotalPaddingTop() - myScrollView.getScrollY()
                    + layout.getLineBottom(layout.getLineForOffset(mySelectionEnd));
            mySelectionPopup.dismiss();
            mySelectionPopup.show(top, top, 0, myRootView.getWidth());
        }
    };

    private void onTextSelectionChanged(int start, int end) {
        if (start >= 0 && start != end) {
            mySelectionStart = Math.min(start, end);
            mySelectionEnd = Math.max(start, end);
            myHandler.removeCallbacks(myShowSelectionPopup);
            myHandler.post(myShowSelectionPopup);
        }
    }

    /** A tap in the middle third shows the menu; one on either side turns the page. */
    private void onTap(float x) {
        int width = myPageView.getWidth();
        if (x < width / 3) {
            turnPage(false);
        } else if (x > width * 2 / 3) {
            turnPage(true);
        } else {
            new LReadeCtenterPopu(this).show(getSupportFragmentManager(), "center_menu");
        }
    }

    private final class PageView extends TextView {
        PageView(Context context) {
            super(context);
            setTextIsSelectable(true);
            // Returning false from onCreateActionMode cancels the system's copy and paste bar, so
            // a selection only brings up the app's selection popup, where FBReader uses selection
            // handles of its own.
            setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }
            });
            final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    onTap(e.getX());
                    return false;
                }
            });
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    detector.onTouchEvent(event);
                    return false;
                }
            });
        }

        @Override
        protected void onSelectionChanged(int selStart, int selEnd) {
            super.onSelectionChanged(selStart, selEnd);
            onTextSelectionChanged(selStart, selEnd);
        }
    }

    public int getScreenBrightness() {
        float brightness = getWindow().getAttributes().screenBrightness;
        if (brightness < 0) {
            return Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128) * 100 / 255;
        }
        return Math.round(brightness * 100);
    }

    /** Level 0..100 of the menu's seek bar. */
    public void setScreenBrightness(int level) {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.screenBrightness = Math.max(level, 1) / 100f;
        getWindow().setAttributes(attributes);
    }

    public void setButtonLight(boolean enabled) {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.buttonBrightness = enabled ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
        getWindow().setAttributes(attributes);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (myBean != null) {
            myBean.nowPageTime = System.currentTimeMillis();
        }
        scheduleAutoTurn();
    }

    /** Reports how far the book was read to the shelf and the time read to the statistics. */
    @Override
    protected void onPause() {
        myHandler.removeCallbacks(myAutoTurn);
        if (myBook != null) {
            int current = visibleEnd();
            int total = myPageView.length();
            long downloadId = getIntent().getLongExtra(FBReaderUtil.DOWNLOAD_ID, 0);
            if (downloadId > 0) {
                DownloadUtil.updateRead(downloadId, current, total);
            }
            if (myBean != null) {
                StatisticalUtil.onReadEnd(this, myBean, current >= total);
            }
        }
        super.onPause();
    }
}
