/*
 * Robolectric tests drive the reader app end to end. Before each test, one finished, DES-encrypted
 * EPUB row is put into the downloads provider. Tests open it from the shelf or through
 * FBReaderUtil.startReader, then check the page text, the centre menu's settings, text selection
 * and highlight notes, and the notes screens. The helpers build the EPUB in memory, optionally
 * encrypt it, and write it under the files directory. The row is inserted paused and is marked
 * successful only once it has settled. Persistence is checked by finishing a reader and building a
 * new one from the same intent.
 */
package com.loopeer.android.apps.lreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.loopeer.android.apps.lreader.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.ui.activities.MyHLDetailActivity;
import com.loopeer.android.apps.lreader.ui.activities.MyHighLightActivity;
import com.loopeer.android.apps.lreader.ui.activities.MyInfoActivity;
import com.loopeer.android.apps.lreader.ui.views.ShelfGridItemView;
import com.loopeer.android.apps.lreader.ui.views.ShelfListItemView;
import com.loopeer.android.apps.lreader.utilities.CommonPreferences;
import com.loopeer.android.providers.downloads.Downloads;
import com.root.StatisticalBean;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.util.FBReaderUtil;
import org.geometerplus.fbreader.book.Bookmark;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Native graphics mode gives real bitmap, canvas and text measurement, which the cover PNG, the
 * saved screenshots and the layout heights compared here depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
    /**
     * One title serves as the book file name, the row title, its resource id and the bookmark
     * lookup key, so bookmark queries for BOOK find this book's notes.
     */
    private static final String BOOK = "雨夜";
    /**
     * Exact text of paragraph 1 of the generated book. A page that starts with it shows the spine
     * order, chapter 1 first, was followed.
     */
    private static final String FIRST = "第1段：雨从傍晚一直下到深夜，小城的街灯一盏一盏亮起来。";
    /**
     * Sits inside paragraph 3, in chapter 1. It must occur on the page, because select locates it
     * with indexOf on the page text.
     */
    private static final String PASSAGE = "她把信折好放进抽屉";
    /**
     * Prefix of paragraph 38, which lies in chapter 2 (paragraphs 21 to 40), far enough down that
     * opening the book at it needs a non-zero scroll.
     */
    private static final String LATE_PASSAGE = "第38段";

    private Context context;
    /**
     * Built lazily by startMain, so each test has at most one main activity, shared by openBook
     * and the notes helpers.
     */
    private MainActivity main;
    /**
     * Row id of the encrypted BOOK row inserted in setUp. The shelf test reads reading progress
     * back from this row.
     */
    private long bookId;

    /**
     * Every test starts with one encrypted shelf book titled BOOK. Tests that need a second book
     * or a plain one add it themselves.
     */
    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        firstStartDone(false);
        bookId = addShelfBook(BOOK, true);
    }

    // --- jobs ----------------------------------------------------------------------------------

    @Test
    public void shelfRowOpensTheDecryptedBookAndLeavingReportsTheReading() throws Exception {
        // Opening from the shelf goes through the row's own click handler. The intent it fires is
        // caught and replayed into a reader controller.
        startMain();
        View row = waitForShelfRow(main);
        // Clearing first makes sure the intent taken below is the one the row click started, not
        // one MainActivity started during setup.
        shadowOf(main).clearNextStartedActivities();
        row.performClick();
        ActivityController<FBReader> controller = Robolectric.buildActivity(FBReader.class,
                shadowOf(main).getNextStartedActivity()).setup();
        TextView page = page(controller.get());
        String text = page.getText().toString();
        // Page text starting with FIRST shows the file was decrypted and chapter 1 came first,
        // although the manifest lists chapter 2 first. The message argument prints the text on
        // failure.
        assertTrue(text, text.startsWith(FIRST));
        assertTrue(text.contains(PASSAGE));
        // The chapter head's title element must not leak into the page body.
        assertFalse(text.contains("目录标题"));
        saveScreen(controller.get(), "reader");

        // Scrolling by the page's full height reaches the end, so the progress stored on leaving
        // should equal the total.
        scroll(controller.get()).scrollTo(0, page.getHeight());
        idle();
        // Pausing, stopping and destroying is the leave path that writes reading progress and the
        // recent-read time into the row.
        controller.pause().stop().destroy();
        Cursor cursor = context.getContentResolver().query(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI,
                new String[]{"current", "total", "recently_date"}, "_id=?", new String[]{String.valueOf(bookId)}, null);
        assertTrue(cursor.moveToFirst());
        // Total is counted in characters and equals the page text length. Current equal to total
        // marks the book as read to the end.
        assertEquals(text.length(), cursor.getInt(1));
        assertEquals(cursor.getInt(1), cursor.getInt(0));
        assertTrue(cursor.getLong(2) > 0);
        cursor.close();

        // My tab → reading stats count the book as read and finished
        main.findViewById(R.id.radio_button1).performClick();
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.new_my_yue_re).performClick();
        // MyInfoActivity is built from the intent the stats row fired, as the system would start
        // it.
        Activity info = Robolectric.buildActivity(MyInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        // Both counters read one book after a single complete reading of BOOK.
        assertEquals("1本", text(info, R.id.book_been_readed));
        assertEquals("1本", text(info, R.id.book_readed));
    }

    @Test
    public void centreTapShowsTheMenuAndItsBrightnessActsOnTheWindow() throws Exception {
        FBReader reader = openBook(BOOK).get();
        DialogFragment menu = showMenu(reader);
        SeekBar brightness = (SeekBar) menu.getView().findViewById(R.id.seekbar_brightness);
        // The test expects progress 30 to set screenBrightness to 0.3, that is progress divided by
        // 100.
        brightness.setProgress(30);
        assertEquals(0.3f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        // The button backlight is expected at 0 once brightness has been set from the menu.
        assertEquals(0f, reader.getWindow().getAttributes().buttonBrightness, 0.001f);
        saveDialog(menu, "reader_menu");
        menu.dismiss();
        idle();
        // A fresh reader on the same intent must start at the stored 0.3, which proves the value
        // is persisted and not only set on the old window.
        assertEquals(0.3f, reopen(reader).getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void theMenuComesBackAfterARotationWithItsBrightness() throws Exception {
        ActivityController<FBReader> controller = openBook(BOOK);
        ((SeekBar) showMenu(controller.get()).getView().findViewById(R.id.seekbar_brightness)).setProgress(30);
        // recreate runs the configuration-change path, and the brightness must be applied again to
        // the new window.
        controller.recreate();
        idle();
        assertEquals(0.3f, controller.get().getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void menuPage0ChangesSizeSpacingMarginsIndentKeepsThemAndResets() throws Exception {
        FBReader reader = openBook(BOOK).get();
        TextView page = page(reader);
        View menu = showMenu(reader).getView();
        // Baselines taken before any change. They are compared after the clicks and again after
        // the reset.
        float size = page.getTextSize();
        float lineSpacing = page.getLineSpacingMultiplier();
        int padding = page.getPaddingLeft();
        click(menu, R.id.font_add);
        click(menu, R.id.hang_add);
        click(menu, R.id.ye_add);
        click(menu, R.id.suo_add);
        // Height is read after the other four clicks, so the next assertion measures only the
        // paragraph-spacing step.
        int height = page.getLayout().getHeight();
        click(menu, R.id.duan_add);
        assertTrue(page.getLayout().getHeight() > height);
        assertTrue(page.getTextSize() > size);
        assertTrue(page.getLineSpacingMultiplier() > lineSpacing);
        // The margin step is expected to add exactly 20 pixels to the left padding; for example, a
        // padding of 30 becomes 50.
        assertEquals(padding + 20, page.getPaddingLeft());
        assertTrue(firstLineIndent(page) > 0);

        // All five settings must survive finishing the reader and building a new one.
        FBReader again = reopen(reader);
        TextView page2 = page(again);
        assertEquals(page.getTextSize(), page2.getTextSize(), 0.01f);
        assertEquals(padding + 20, page2.getPaddingLeft());
        assertTrue(firstLineIndent(page2) > 0);

        // The reset item asks for confirmation. Pressing the positive button must restore all
        // values on the live page.
        click(showMenu(again).getView(), R.id.huanyuan_li);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(size, page2.getTextSize(), 0.01f);
        assertEquals(lineSpacing, page2.getLineSpacingMultiplier(), 0.01f);
        assertEquals(padding, page2.getPaddingLeft());
        // Reset leaves a zero indent rather than removing the span, since firstLineIndent reads a
        // span at offset 0.
        assertEquals(0, firstLineIndent(page2));
    }

    @Test
    public void menuPage1SetsTheTurnAnimationAndTheOrientation() throws Exception {
        FBReader reader = openBook(BOOK).get();
        View menu = showMenu(reader).getView();
        // Switches the menu to its page-turn page before an animation row is chosen.
        click(menu, R.id.blue_select_book);
        click(menu, R.id.li_mo);
        assertTrue(marked(menu.findViewById(R.id.read_mo)));
        ScrollView scroll = scroll(reader);
        // A tap 10 px from the right edge turns one page forward. scrollY becomes the viewport
        // height minus one line, so the last visible line stays on screen; an 800 px viewport with
        // 40 px lines scrolls to 760.
        tap(page(reader), page(reader).getWidth() - 10);
        assertEquals(scroll.getHeight() - page(reader).getLineHeight(), scroll.getScrollY());
        // A tap 10 px from the left edge turns back, and from the second page that lands at the
        // top.
        tap(page(reader), 10);
        assertEquals(0, scroll.getScrollY());

        // Orientation is applied at once through the requested orientation and is also stored for
        // the next reader.
        click(menu, R.id.Vertical_orientation_li);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
        FBReader again = reopen(reader);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, again.getRequestedOrientation());
        View menu2 = showMenu(again).getView();
        click(menu2, R.id.blue_select_book);
        // After reopening, only the chosen animation row is marked and the other one is not.
        assertTrue(marked(menu2.findViewById(R.id.read_mo)));
        assertFalse(marked(menu2.findViewById(R.id.read_hua)));
    }

    @Test
    public void menuPage2ChangesTheTypeface() throws Exception {
        FBReader reader = openBook(BOOK).get();
        View menu = showMenu(reader).getView();
        click(menu, R.id.blue_select_font);
        Object before = page(reader).getTypeface();
        // visibleList finds whichever list the font tab made visible. Three rows means three
        // typefaces to choose from.
        ListView fonts = visibleList(menu);
        assertEquals(3, fonts.getChildCount());
        fonts.getChildAt(1).performClick();
        idle();
        // Compared by identity: a different Typeface object must now be set on the page.
        assertNotSame(before, page(reader).getTypeface());
        // Only the chosen row is marked, and the first row is cleared.
        assertTrue(marked(fonts.getChildAt(1).findViewById(R.id.checkbox_font)));
        assertFalse(marked(fonts.getChildAt(0).findViewById(R.id.checkbox_font)));
        View menu2 = showMenu(reopen(reader)).getView();
        click(menu2, R.id.blue_select_font);
        assertTrue(marked(visibleList(menu2).getChildAt(1).findViewById(R.id.checkbox_font)));
    }

    @Test
    public void menuPage3SetsBackgroundColoursAndNight() throws Exception {
        FBReader reader = openBook(BOOK).get();
        View menu = showMenu(reader).getView();
        click(menu, R.id.blue_select_bi);
        ListView colours = visibleList(menu);
        colours.getChildAt(1).performClick(); // 夜间模式
        idle();
        // The night colour is set on the ScrollView's parent, which background() reads. The text
        // colour must move off the default dark grey.
        assertEquals(0xFF0E1013, background(reader));
        assertTrue(page(reader).getCurrentTextColor() != 0xFF333333);
        // The night background survives reopening the book.
        assertEquals(0xFF0E1013, background(reopen(reader)));
        FBReader again = reopen(reader);
        View menu2 = showMenu(again).getView();
        click(menu2, R.id.blue_select_bi);
        visibleList(menu2).getChildAt(2).performClick(); // 护眼模式
        idle();
        assertEquals(0xFFF5F0D8, background(again));
        // Leaving night mode brings the text colour back to 0xFF333333.
        assertEquals(0xFF333333, page(again).getCurrentTextColor());
    }

    @Test
    public void menuPage4TurnsPagesByItself() throws Exception {
        FBReader reader = openBook(BOOK).get();
        View menu = showMenu(reader).getView();
        click(menu, R.id.blue_select_auto);
        visibleList(menu).getChildAt(1).performClick(); // 每5秒翻页
        idle();
        ScrollView scroll = scroll(reader);
        assertEquals(0, scroll.getScrollY());
        // Idling six seconds passes one five-second interval, so at least one page turn has
        // happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        int first = scroll.getScrollY();
        assertTrue(first > 0);
        // Five more seconds bring a further turn, which shows the timer repeats rather than firing
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(scroll.getScrollY() > first);
        visibleList(menu).getChildAt(0).performClick(); // 不自动翻页
        idle();
        // Eleven seconds covers two intervals, so an unchanged scroll shows the timer was
        // cancelled.
        int stopped = scroll.getScrollY();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(stopped, scroll.getScrollY());
    }

    @Test
    public void selectionPopupCopiesSharesSearchesAndHighlights() throws Exception {
        FBReader reader = openBook(BOOK).get();
        // A fresh selection is made before each action, so each action starts from a showing
        // popup.
        click(select(reader, PASSAGE), R.id.text_selection_popup_copy);
        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PASSAGE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(select(reader, PASSAGE), R.id.text_selection_popup_share);
        // Share goes through a chooser, with the SEND intent wrapped in its EXTRA_INTENT.
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(PASSAGE, send.getStringExtra(Intent.EXTRA_TEXT));

        click(select(reader, PASSAGE), R.id.text_selection_popup_search);
        Intent search = shadowOf(reader).getNextStartedActivity();
        // Search uses a web-search intent that carries the passage as its query.
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals(PASSAGE, search.getStringExtra(SearchManager.QUERY));

        View selection = select(reader, PASSAGE);
        click(selection, R.id.text_selection_popup_highlight);
        // Highlight swaps the selection popup for a note popup whose header repeats the passage.
        PopupWindow note = latestPopup();
        assertNotSame(selection, note.getContentView());
        assertTrue(note.isShowing());
        assertEquals(PASSAGE, text(note.getContentView(), R.id.text_content));
    }

    @Test
    public void highlightNeedsANoteAndSubmitStoresIt() throws Exception {
        FBReader reader = openBook(BOOK).get();
        click(select(reader, PASSAGE), R.id.text_selection_popup_highlight);
        PopupWindow note = latestPopup();
        // Submitting an empty note is refused: a toast appears and the popup stays open.
        click(note.getContentView(), R.id.text_submit);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertTrue(note.isShowing());
        ((EditText) note.getContentView().findViewById(R.id.popup_edit)).setText("像一封旧信");
        // The counter counts the note's characters, so the five-character note shows 5.
        assertEquals("5字", text(note.getContentView(), R.id.text_number));
        click(note.getContentView(), R.id.text_submit);
        assertFalse(note.isShowing());
        // The highlight must cover exactly the passage. That means one background span from its
        // first character to start plus length, 9 characters for PASSAGE.
        int start = page(reader).getText().toString().indexOf(PASSAGE);
        BackgroundColorSpan[] spans = ((Spanned) page(reader).getText()).getSpans(start, start + 1, BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(start + PASSAGE.length(), ((Spanned) page(reader).getText()).getSpanEnd(spans[0]));
        // Bookmarks are looked up by book title, so BOOK's store holds one entry with both the
        // passage and the note.
        List<Bookmark> stored = FBReaderUtil.getBookmarkList(context, BOOK);
        assertEquals(1, stored.size());
        assertEquals(PASSAGE, stored.get(0).getText());
        assertEquals("像一封旧信", stored.get(0).getHighlight_text());
    }

    @Test
    public void notesListShowsOnlyBorrowedBooksWithHighlights() throws Exception {
        // A second borrowed book with no highlights must not appear in the notes list.
        addShelfBook("星空", true);
        // With no highlights anywhere, the list shows its empty view.
        Activity empty = openNotesList();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_notice_fr).getVisibility());

        highlight(openBook(BOOK).get(), PASSAGE, "像一封旧信");
        Activity notes = openNotesList();
        GridView grid = (GridView) notes.findViewById(R.id.new_mags_old_list);
        assertEquals(View.GONE, notes.findViewById(R.id.no_notice_fr).getVisibility());
        // Only BOOK has a note, so the grid holds one item.
        assertEquals(1, grid.getAdapter().getCount());
        View item = grid.getChildAt(0);
        assertEquals(BOOK, text(item, R.id.magshelf_tvMagName));
        // The author line is built from the row's book info, and the days-left line matches the
        // 30-day expiry set in addShelfBook.
        assertEquals("林远 著", text(item, R.id.magshelf_tvMagProgress));
        assertEquals("剩余30天", text(item, R.id.new_mags_time));
        ImageView cover = (ImageView) item.findViewById(R.id.magshelf_imageView_cover);
        // The cover is loaded from the row's thumbnail file URI after the grid shows, so the test
        // waits for the drawable.
        waitFor(() -> cover.getDrawable() != null);
        saveScreen(notes, "notes");
    }

    @Test
    public void highlightDetailEditsAndDeletesNotes() throws Exception {
        FBReader reader = openBook(BOOK).get();
        highlight(reader, PASSAGE, "像一封旧信");
        // A second highlight on paragraph 1, which comes before PASSAGE in the text.
        highlight(reader, FIRST, "开头");
        Activity detail = openDetail();
        assertEquals(BOOK, text(detail, R.id.textView_auth));
        ListView list = (ListView) detail.findViewById(R.id.jianjie_list);
        // Two rows in book order: FIRST in row 0 and PASSAGE in row 1.
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals(PASSAGE, text(row, R.id.hl_title));
        EditText note = (EditText) row.findViewById(R.id.hl_content);
        assertEquals("像一封旧信", note.getText().toString());
        // Notes are read-only until the edit button is pressed.
        assertFalse(note.isEnabled());
        saveScreen(detail, "highlight_detail");

        // The edit button toggles. The first click enables the field and relabels the button; the
        // second saves and relabels it back.
        click(row, R.id.hl_change);
        assertEquals("保存", text(row, R.id.hl_change));
        assertTrue(note.isEnabled());
        note.setText("改过的笔记");
        click(row, R.id.hl_change);
        assertEquals("编辑", text(row, R.id.hl_change));
        // Saving writes the change to the stored bookmark at index 1, the same order as the list.
        assertEquals("改过的笔记", FBReaderUtil.getBookmarkList(context, BOOK).get(1).getHighlight_text());

        // Deleting row 0 (FIRST) asks for confirmation, after which only PASSAGE remains in both
        // the list and the store.
        click(list.getChildAt(0), R.id.hl_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, list.getAdapter().getCount());
        List<Bookmark> stored = FBReaderUtil.getBookmarkList(context, BOOK);
        assertEquals(1, stored.size());
        assertEquals(PASSAGE, stored.get(0).getText());
    }

    @Test
    public void tapOnAPassageOpensTheBookAtIt() throws Exception {
        // LATE_PASSAGE is in chapter 2, so opening the book at it needs a scroll well below the
        // top.
        highlight(openBook(BOOK).get(), LATE_PASSAGE, "后面的一段");
        Activity detail = openDetail();
        View row = ((ListView) detail.findViewById(R.id.jianjie_list)).getChildAt(0);
        shadowOf(detail).clearNextStartedActivities();
        // Tapping a passage's title starts a reader for that book at that passage.
        click(row, R.id.hl_title);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), intent.getComponent().getClassName());
        FBReader reader = Robolectric.buildActivity(FBReader.class, intent).setup().get();
        idle();
        TextView page = page(reader);
        // The scroll position becomes a y coordinate in the text layout once the page's top
        // padding is removed.
        int top = scroll(reader).getScrollY() - page.getTotalPaddingTop();
        assertTrue(top > 0);
        int offset = page.getText().toString().indexOf(LATE_PASSAGE);
        assertEquals(page.getLayout().getLineForOffset(offset), page.getLayout().getLineForVertical(top));
    }

    // --- rules ---------------------------------------------------------------------------------

    @Test
    public void highlightDetailListsMoreThanOnePageOfHighlights() throws Exception {
        FBReader reader = openBook(BOOK).get();
        // Twenty-one highlights, one on each of paragraphs 1 to 21, the last of which is already
        // in chapter 2.
        for (int i = 1; i <= 21; i++) {
            highlight(reader, "第" + i + "段", "笔记" + i);
        }
        assertEquals(21, FBReaderUtil.getBookmarkList(context, BOOK).size());
        // The detail list must show all 21 rather than stopping after its first page of results.
        assertEquals(21, ((ListView) openDetail().findViewById(R.id.jianjie_list)).getAdapter().getCount());
    }

    @Test
    public void decryptionFollowsTheRowsFlag() throws Exception {
        // A plain copy with decryption flag 0 opens directly.
        addShelfBook("明文", false);
        ActivityController<FBReader> plain = openBook("明文");
        assertTrue(page(plain.get()).getText().toString().startsWith(FIRST));

        ContentValues values = new ContentValues();
        values.put("decryption", 1);
        // With the flag set on an unencrypted file, decryption fails. The reader shows a failure
        // toast and finishes.
        context.getContentResolver().update(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, values, "title=?", new String[]{"明文"});
        ActivityController<FBReader> wrong = openBook("明文");
        assertEquals("打开失败", ShadowToast.getTextOfLatestToast());
        assertTrue(wrong.get().isFinishing());
    }

    @Test
    public void aSourceThatCannotBeDecryptedOpensNoReader() throws Exception {
        File src = new File(context.getCacheDir(), "broken.epub");
        try (OutputStream out = new FileOutputStream(src)) {
            // These 14 bytes are not a multiple of DES's 8-byte block, so they cannot be
            // decrypted.
            out.write("not a DES file".getBytes("UTF-8"));
        }
        File dist = new File(context.getCacheDir(), "brokendec.epub");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // startReader with source and destination paths reports failure as false, starts no
        // activity and leaves no destination file behind.
        assertFalse(FBReaderUtil.startReader(activity, src.getPath(), dist.getPath()));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertFalse(dist.exists());
    }

    // --- helpers -------------------------------------------------------------------------------

    /** A tiny EPUB whose spine lists chapter 1 before chapter 2 (the manifest has them the other way round). */
    private static byte[] epub() throws Exception {
        // The whole archive is built in memory, then optionally encrypted and written to disk by
        // addShelfBook.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "mimetype", "application/epub+zip");
            // container.xml points the reader at OEBPS/content.opf.
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                    + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                    + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                    + "</rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
                    + "version=\"2.0\"><manifest><item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            // Forty paragraphs: 1 is FIRST, 3 embeds PASSAGE, and the rest share one filler
            // sentence. Paragraphs 1 to 20 go to chapter 1 and 21 to 40 to chapter 2.
            StringBuilder c1 = new StringBuilder(), c2 = new StringBuilder();
            for (int i = 1; i <= 40; i++) {
                String p = i == 1 ? FIRST : i == 3 ? "第3段：" + PASSAGE + "，窗外的雨还没有停。"
                        : "第" + i + "段：河边的石板路湿漉漉的，面馆的灯还亮着，有人撑着伞慢慢走过。";
                (i <= 20 ? c1 : c2).append("<p>").append(p).append("</p>");
            }
            put(zip, "OEBPS/c1.xhtml", chapter(c1));
            put(zip, "OEBPS/c2.xhtml", chapter(c2));
        }
        return bytes.toByteArray();
    }

    /**
     * Wraps the paragraphs in an XHTML page whose head title must not appear on the page.
     */
    private static String chapter(CharSequence body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\">"
                + "<head><title>目录标题</title></head><body>" + body + "</body></html>";
    }

    /**
     * Each entry is written as UTF-8 bytes, and closeEntry ends its data before the next entry
     * starts.
     */
    private static void put(ZipOutputStream zip, String name, String content) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes("UTF-8"));
        zip.closeEntry();
    }

    /** A finished book row on the shelf, its file made as the server sends it (DES) or plain. */
    private long addShelfBook(String title, boolean encrypted) throws Exception {
        byte[] data = epub();
        if (encrypted) {
            // DES in ECB mode with PKCS5 padding, keyed from the UTF-8 bytes of a fixed string
            // through DESKeySpec. Encrypted books open only if the reader decrypts the same way.
            Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
            des.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec("EPUB_DES_KEY".getBytes("UTF-8"))));
            data = des.doFinal(data);
        }
        // Stored under the files directory in loopeer/epub, named by title. mkdirs creates the
        // folders the first time.
        File file = new File(context.getFilesDir(), "loopeer/epub/" + title + ".epub");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("uri", "http://lib.periodicals.example/files/book1.epub");
        // hint carries the local path of the book file, which openBook later reads back from the
        // row's _data column.
        values.put("hint", file.getPath());
        values.put("title", title);
        values.put("resource_type", "book");
        values.put("resource_id", title);
        values.put("thumbnail", cover(title));
        // JSON book info carrying the name, author and the same 30-day expiry as expired_day.
        values.put("customer_data", "{\"BookInfo\":{\"Guid\":\"" + title + "\",\"BookName\":\"" + title
                + "\",\"Author\":\"林远\",\"ExpiredDay\":30}}");
        values.put("expired_day", 30);
        values.put("borrow_date", now);
        // Expiry is 30 days after borrowing: 30 × 86,400,000 ms = 2,592,000,000 ms. The long
        // suffix keeps this above Integer.MAX_VALUE without overflow.
        values.put("expired_date", now + 30 * 86400000L);
        values.put("decryption", encrypted ? 1 : 0);
        values.put("control", Downloads.Impl.CONTROL_PAUSED); // keeps the worker from fetching the uri
        ContentResolver resolver = context.getContentResolver();
        Uri row = resolver.insert(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, values);
        // Two-step insert. The row goes in paused, and once it reports STATUS_PAUSED_BY_APP it is
        // switched to success with both byte counts equal to the file size, so it reads as a
        // finished download.
        waitFor(() -> status(row) == Downloads.Impl.STATUS_PAUSED_BY_APP);
        values.clear();
        values.put("status", Downloads.Impl.STATUS_SUCCESS);
        values.put("control", Downloads.Impl.CONTROL_RUN);
        values.put("total_bytes", data.length);
        values.put("current_bytes", data.length);
        resolver.update(row, values, null, null);
        // The provider returns the new row's URI, and its last segment is the row id.
        return Long.parseLong(row.getLastPathSegment());
    }

    /** A cover image as a local file address. */
    private String cover(String title) throws Exception {
        // A 60 × 80 single-colour PNG at full quality, written next to the books. Its file URI
        // becomes the row's thumbnail.
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3BAA5C);
        File file = new File(context.getFilesDir(), title + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    private int status(Uri row) {
        try (Cursor cursor = context.getContentResolver().query(row, new String[]{"status"}, null, null, null)) {
            // Returns 0 when the row is absent, so the status wait keeps polling instead of
            // failing.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private void startMain() {
        // MainActivity is built once per test, and later callers reuse it.
        if (main == null) {
            hostBindsPlayer();
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle();
        }
    }

    /** Opens a shelf book in the reader as the shelf does (FBReaderUtil.startReader with the row's values). */
    private ActivityController<FBReader> openBook(String title) throws Exception {
        startMain();
        // The title must match a row. Otherwise moveToFirst finds nothing and the getters below
        // fail.
        Cursor cursor = context.getContentResolver().query(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI,
                new String[]{"_id", "_data", "decryption"}, "title=?", new String[]{title}, null);
        cursor.moveToFirst();
        // Uses main's own StatisticalBean with the resource guid set to the title, as the shelf
        // passes it.
        StatisticalBean bean = main.getBean();
        bean.resourceGuid = title;
        shadowOf(main).clearNextStartedActivities();
        // The decryption argument follows the row's flag, where 1 means the file is DES-encrypted.
        FBReaderUtil.startReader(main, cursor.getLong(0), cursor.getString(1), 1, cursor.getInt(2) == 1, bean);
        cursor.close();
        // The intent startReader fired is replayed into a reader controller that is set up and
        // idled.
        ActivityController<FBReader> controller = Robolectric.buildActivity(FBReader.class,
                shadowOf(main).getNextStartedActivity()).setup();
        idle();
        return controller;
    }

    /** Leaves the reader and opens the same book again. */
    private FBReader reopen(FBReader reader) {
        // The old reader is finished and a new instance is built from its intent, so anything the
        // new one shows must come from storage.
        reader.finish();
        FBReader again = Robolectric.buildActivity(FBReader.class, reader.getIntent()).setup().get();
        idle();
        return again;
    }

    private DialogFragment showMenu(FBReader reader) {
        TextView page = page(reader);
        // A tap at half the page width opens the centre menu, which is then found by its fragment
        // tag.
        tap(page, page.getWidth() / 2);
        DialogFragment menu = (DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("center_menu");
        assertNotNull(menu);
        return menu;
    }

    private static void tap(View view, float x) {
        long time = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at y = 100. The x position decides whether the tap lands left,
        // centre or right.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, 100, 0));
        idle();
    }

    /** Selects the passage as a long press and drag do, and returns the selection popup's view. */
    private View select(FBReader reader, String passage) {
        TextView page = page(reader);
        // The passage must be on the page, and indexOf gives its first occurrence.
        int start = page.getText().toString().indexOf(passage);
        // The selection is set directly on the page's Spannable text, and the reader must react by
        // showing its popup.
        Selection.setSelection((Spannable) page.getText(), start, start + passage.length());
        idle();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /**
     * Runs the full highlight flow: select, open the note popup, type a non-empty note, submit.
     */
    private void highlight(FBReader reader, String passage, String note) {
        click(select(reader, passage), R.id.text_selection_popup_highlight);
        View popup = latestPopup().getContentView();
        ((EditText) popup.findViewById(R.id.popup_edit)).setText(note);
        click(popup, R.id.text_submit);
    }

    private Activity openNotesList() throws Exception {
        startMain();
        // radio_button1 is the tab that holds the notes entry new_my_biji_re.
        main.findViewById(R.id.radio_button1).performClick();
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.new_my_biji_re).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyHighLightActivity.class.getName(), intent.getComponent().getClassName());
        Activity notes = Robolectric.buildActivity(MyHighLightActivity.class, intent).setup().get();
        GridView grid = (GridView) notes.findViewById(R.id.new_mags_old_list);
        View empty = notes.findViewById(R.id.no_notice_fr);
        // Waits until the list has loaded, shown either by the empty view becoming visible or by
        // the grid having items.
        waitFor(() -> empty.getVisibility() == View.VISIBLE || grid.getChildCount() > 0);
        return notes;
    }

    private Activity openDetail() throws Exception {
        Activity notes = openNotesList();
        GridView grid = (GridView) notes.findViewById(R.id.new_mags_old_list);
        // Opens the first book in the notes grid, so at least one book must already have a
        // highlight.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent intent = shadowOf(notes).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(MyHLDetailActivity.class, intent).setup().get();
        idle();
        return detail;
    }

    private static ScrollView scroll(FBReader reader) {
        // The reader's layout is found by position: content view, its first child, then that
        // child's first child as the ScrollView. A change in this nesting breaks every helper
        // below.
        return (ScrollView) ((ViewGroup) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    private static TextView page(FBReader reader) {
        // The ScrollView's single child is the page TextView holding the whole book text.
        return (TextView) scroll(reader).getChildAt(0);
    }

    private static int background(FBReader reader) {
        // The background colour sits on the ScrollView's parent and must be a ColorDrawable.
        return ((ColorDrawable) ((View) scroll(reader).getParent()).getBackground()).getColor();
    }

    /** Whether the row's check button shows the check mark (a cleared one holds an empty bitmap). */
    private static boolean marked(View button) {
        // A drawable that is not a BitmapDrawable, or one without a bitmap, counts as unmarked.
        Drawable mark = ((ImageButton) button).getDrawable();
        return mark instanceof BitmapDrawable && ((BitmapDrawable) mark).getBitmap() != null;
    }

    private static int firstLineIndent(TextView page) {
        // Reads the first-line margin of the first LeadingMarginSpan at the start of the text, so
        // such a span must exist there.
        return ((Spanned) page.getText()).getSpans(0, 1, LeadingMarginSpan.class)[0].getLeadingMargin(true);
    }

    /** The ListView of the menu page that is showing. */
    private static ListView visibleList(View menu) {
        ViewGroup frame = (ViewGroup) menu.findViewById(R.id.mHomeContent);
        for (int i = 0; i < frame.getChildCount(); i++) {
            // The first child that is both visible and a ListView is returned; the frame's other
            // pages stay hidden.
            if (frame.getChildAt(i).getVisibility() == View.VISIBLE && frame.getChildAt(i) instanceof ListView) {
                return (ListView) frame.getChildAt(i);
            }
        }
        // fail throws, so the null return is never reached.
        fail("no list page showing");
        return null;
    }

    private static PopupWindow latestPopup() {
        // Latest popup shown anywhere in the application, not only in one activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling after each click lets posted work finish before the next assertion.
        idle();
    }

    private void saveDialog(DialogFragment dialog, String name) throws Exception {
        // Captures the dialog's own decor view, since the dialog has a window separate from the
        // activity's.
        save(dialog.getDialog().getWindow().getDecorView(), name);
    }
}
