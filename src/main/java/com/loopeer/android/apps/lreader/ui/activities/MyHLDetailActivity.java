/*
 * Shows the highlights of one downloaded book or magazine. The item arrives as a Serializable
 * under "DATABEAN" in the "BUNDLE" extra. initUI fills the title, subtitle and cover from it, and
 * getHighLights derives the book's path key from its file name and attaches an HlDetailAdapter.
 * onStart then reloads the adapter with FBReaderUtil's bookmark list for that path, so returning
 * to this screen shows current highlights.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.api.transforms.BookDownload;
import com.loopeer.android.apps.lreader.api.transforms.MagazineDownload;
import com.loopeer.android.apps.lreader.ui.adapter.DownloadItem;
import com.loopeer.android.apps.lreader.ui.adapter.HlDetailAdapter;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;
import com.loopeer.android.apps.lreader.ui.views.ListViewForScrollView;
import com.xutils.BitmapUtils;

import org.geometerplus.android.fbreader.util.FBReaderUtil;

public class MyHLDetailActivity extends BaseActivity implements View.OnClickListener, LTitlebarView.OnTitlebarIconClickListener {
    @InjectView(R.id.titlebar)
    LTitlebarView titlebar;
    @InjectView(R.id.textView_auth)
    TextView author;
    @InjectView(R.id.textView_sub)
    TextView bookType;
    @InjectView(R.id.textView_pub)
    TextView bookPress;
    @InjectView(R.id.book_cover)
    ImageView imageView;
    @InjectView(R.id.jianjie_list)
    ListViewForScrollView listView;


    private String path;
    private String savaPicPath = Environment.getExternalStorageDirectory().toString() + "/LYyouyue/";
    private HlDetailAdapter adapter;
    /**
     * Only a DownloadItem yields a title, a cover URI and a path; any other object leaves them
     * null.
     */
    private Object hlbean = null;
    private BitmapUtils bitmapUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hl_detail);
        ButterKnife.inject(this);
        bitmapUtil = new BitmapUtils();
        titlebar.setOnTitlebarIconClickListener(this);
        listView = (ListViewForScrollView) findViewById(R.id.jianjie_list);
        author = (TextView) findViewById(R.id.textView_auth);
        bookType = (TextView) findViewById(R.id.textView_sub);
        bookPress = (TextView) findViewById(R.id.textView_pub);
        imageView = (ImageView) findViewById(R.id.book_cover);

        // Reads the item stored by the launching screen. A null item shows a failure toast and
        // skips setup, so adapter stays null and refresh does nothing.
        hlbean = getIntent().getBundleExtra("BUNDLE").getSerializable("DATABEAN");

        if (hlbean == null) {
            Toast.makeText(this, "加载失败!", Toast.LENGTH_SHORT).show();
        } else {
            initUI();
            getHighLights();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        refresh();
    }

    /**
     * Fills the header from a DownloadItem. The cover is the first comma-separated thumbnail that
     * contains "-m", or the whole thumbnail string if none does. customerData is JSON that Gson
     * parses as BookDownload when type is "book" and as MagazineDownload otherwise.
     */
    private void initUI() {
        String title = null;
        String subtitle = null;
        String imageUri = null;
        if (hlbean instanceof DownloadItem) {
            DownloadItem downloadItem = ((DownloadItem) hlbean);
            String thumbnail = downloadItem.thumbnail;
            // For "a-s.jpg,a-m.jpg" the split gives two entries and the loop picks "a-m.jpg".
            String[] thumbnails = thumbnail.split(",");
            for (String t : thumbnails) {
                if (t.contains("-m")) {
                    thumbnail = t;
                    break;
                }
            }
            imageUri = thumbnail;
            String customerData = downloadItem.customerData;
            Gson gson = new Gson();
            if ("book".equals(downloadItem.type)) {
                BookDownload bookDownload = gson.fromJson(customerData, BookDownload.class);
                title = bookDownload.bookInfo.bookName;
                subtitle = bookDownload.bookInfo.author + " 著";
            } else {
                MagazineDownload magazineDownload = gson.fromJson(customerData, MagazineDownload.class);
                title = magazineDownload.magazine.magazineName;
                subtitle = magazineDownload.magazine.year + "年" + magazineDownload.magazine.issue + "期";
            }
        }
        author.setText(title);
        bookPress.setText(subtitle);
        bitmapUtil.display(imageView, imageUri);
    }

    @Override
    public void onClick(View v) {

    }

    private void getHighLights() {
        // For a file name "books/epub/abc.epub", indexOf gives 6, so the start is 11, and the end
        // is 19 − 5 = 14, which makes path "abc".
        if (hlbean instanceof DownloadItem) {
            DownloadItem item = ((DownloadItem) hlbean);
            path = item.fileName;
            // keep the part after "epub/" and drop the five-character ".epub" suffix
            path = path.substring(path.indexOf("epub/") + 5, path.length() - 5);
        }
        // The adapter exists only when a path was found, and refresh relies on that null check.
        if (path != null) {
            adapter = new HlDetailAdapter(this);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Runs from onStart, after onCreate has built the adapter; each time, the list is emptied and
     * refilled from FBReaderUtil's bookmarks for path.
     */
    private void refresh() {
        if (adapter == null) {
            return;
        }
        adapter.clear();
        adapter.addAll(FBReaderUtil.getBookmarkList(this, path));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void OnLeftIconClick() {
        finish();
    }

    @Override
    public void OnRightIconClick() {

    }
}
