/*
 * Shows the details of one book fetched from a remote API and drives a single action button whose
 * mode (borrow, downloading, read, renew, failed) follows the local download record. onResume
 * sends a GET request until one succeeds. A successful answer fills the views and restarts a
 * cursor loader keyed by the book's guid, and that loader's result sets the button state together
 * with the download id and file path that the read action later needs. Pressing the button
 * dispatches on that state to a renewal dialog, the reader, or a new download that restarts the
 * loader. Title-bar icons hide the host container or open a scanner, and scan results are routed
 * to video, book or magazine screens.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.loopeer.android.apps.lreader.GsonRequest;
import com.loopeer.android.apps.lreader.LReaderApplication;
import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.api.LTransform;
import com.loopeer.android.apps.lreader.api.entities.Book;
import com.loopeer.android.apps.lreader.api.transforms.BookDownload;
import com.loopeer.android.apps.lreader.push.Utils;
import com.loopeer.android.apps.lreader.ui.activities.BaseActivity;
import com.loopeer.android.apps.lreader.ui.activities.DownloadCursorLoader;
import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.ui.adapter.ShelfListAdapter;
import com.loopeer.android.apps.lreader.ui.views.BetterViewAnimator;
import com.loopeer.android.apps.lreader.ui.views.InfoButtonView;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;
import com.loopeer.android.apps.lreader.utilities.DialogUtil;
import com.loopeer.android.apps.lreader.utilities.DownloadUtil;
import com.loopeer.android.apps.lreader.utilities.ServiceUtils;
import com.loopeer.android.apps.lreader.utilities.Utilities;
import com.root.StatisticalBean;
import com.root.StatisticalUtil;

import java.net.URLEncoder;

import org.geometerplus.android.fbreader.util.FBReaderUtil;

public class BookInfoFragment extends Fragment implements LTitlebarView.OnTitlebarIconClickListener {

    @InjectView(R.id.text_bookinfo_name)
    TextView mBookName;
    @InjectView(R.id.text_bookinfo_note_desc)
    TextView mBookNoteDesc;
    @InjectView(R.id.text_bookinfo_note)
    TextView mBookNote;
    @InjectView(R.id.text_bookinfo_subtitle)
    TextView mBookSubtitle;
    @InjectView(R.id.image_bookinfo_thumb)
    ImageView mBookCover;
    @InjectView(R.id.view_animator)
    BetterViewAnimator mBetterViewAnimator;
    @InjectView(R.id.btn_bookinfo)
    InfoButtonView mInfoBtn;
    @InjectView(R.id.titlebar)
    LTitlebarView mTitlebar;
    @InjectView(android.R.id.empty)
    TextView mEmptyText;

    /**
     * Set only by a successful API answer; onBtnPressed does nothing while it is null.
     */
    private BookDownload mBookDownload;
    /**
     * downloadId and path are filled from the first cursor row in updateBtnState and passed on to
     * the reader and the renewal dialog.
     */
    private long downloadId;
    private String path;

    /**
     * A layout resource id reused as the loader key on the activity's loader manager, so the same
     * value must be used for restart and destroy and must not collide with other loaders of that
     * activity.
     */
    private static final int LOADER_ID = R.layout.activity_bookinfo;
    private static final String RESOURCE_ID = "resource_id";
    /**
     * True after a successful answer; cleared on a network error, on a failed answer, or when the
     * answer has no book, so that onResume fetches again.
     */
    private boolean mLoadedSuccess = false;

    private final LoaderManager.LoaderCallbacks<Cursor> LOADER_CALLBACKS =
            new LoaderManager.LoaderCallbacks<Cursor>() {
                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    // args always comes from restartLoader, which stores the book guid under
                    // RESOURCE_ID; the loader is built for resource type "book" and that guid.
                    String resourceId = args.getString(RESOURCE_ID);
                    return new DownloadCursorLoader(getActivity(),
                            "book", resourceId);
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    // An empty cursor means no local download record for this book, so the button
                    // offers borrowing; otherwise the first row sets the mode.
                    if (data.getCount() > 0) {
                        updateBtnState(data);
                    } else {
                        mInfoBtn.setIsBorrow(true);
                    }
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                }
            };


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_bookinfo, container, false);
        // Fields must be injected here, before onViewCreated touches mTitlebar.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitlebar.setOnTitlebarIconClickListener(this);
    }

    @OnClick(R.id.btn_bookinfo)
    public void onBtnPressed() {
        // Nothing to act on until the API answer has arrived.
        if (mBookDownload == null) return;
        // The modes are tested in the order renewal, read, then borrow or failed; a state matching
        // none of these checks leaves the press without effect.
        if (mInfoBtn.isRenewal()) {//续借
            DialogUtil.renewalDialog(getActivity(), downloadId, mBookDownload);
        } else if (mInfoBtn.isRead()) {//阅读
            // The host activity must be a BaseActivity; its statistics bean is filled with this
            // book's guid and name before the reader is launched with the id and path captured by
            // updateBtnState.
            StatisticalBean bean = ((BaseActivity)getActivity()).getBean();
            bean.resourceGuid = mBookDownload.bookInfo.guid;
            bean.resourceName = mBookDownload.bookInfo.bookName;
            bean.expired = 0;
            bean.event = StatisticalUtil.DS_ReadOfflineBook;
            FBReaderUtil.startReader(getActivity(), downloadId, path, 1,
                    mInfoBtn.isDecryption(), bean);
            Utils.pushEvent(getActivity(), 37);
        } else if (mInfoBtn.isBorrow() || mInfoBtn.isFailed()) { //借阅 重新下载
            // A download is started only when DownloadUtil reports room for fileSize; otherwise a
            // toast reports the problem and nothing else happens.
            if (DownloadUtil.checkStorgeSize(getActivity(), mBookDownload.bookInfo.fileSize)) {
                DownloadUtil.downloadBook(getActivity(), mBookDownload,
                        new DownloadUtil.OnDownloadStart() {
                            @Override
                            public void onDownloadStart() {
                                // Restarting the loader once the download starts makes the new
                                // record reach updateBtnState, so the button follows the new
                                // download's status.
                                restartLoader(mBookDownload.bookInfo.guid);
                            }
                        });
                Utils.pushEvent(getActivity(), 36);
            } else {
                Toast.makeText(getActivity(), R.string.unable_to_create_directory2, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries the fetch on every resume until one request has succeeded.
        if (!mLoadedSuccess) {
            getBookDownload();
        }
    }

    /**
     * getBookDownload skips the request if either of these arguments is missing or empty.
     */
    private String getApiUrl() {
        return getArguments().getString("l.apiUrl");
    }

    private String getDomain() {
        return getArguments().getString("l.domain");
    }

    /**
     * Does nothing without an answer; with an answer but no book it switches to the empty view and
     * clears the success flag so that the next resume fetches again.
     */
    private void updateViews() {
        if (mBookDownload != null) {
            Book bookInfo = mBookDownload.bookInfo;
            if (bookInfo != null) {
                mBookName.setText(bookInfo.bookName);

                if (TextUtils.isEmpty(bookInfo.note)) {
                    mBookNoteDesc.setVisibility(View.GONE);
                    mBookNote.setVisibility(View.GONE);
                } else {
                    mBookNoteDesc.setVisibility(View.VISIBLE);
                    mBookNote.setVisibility(View.VISIBLE);

                    // Html.fromHtml collapses plain spaces, so eight non-breaking space entities
                    // are used to indent the start of the note.
                    String s = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + bookInfo.note;
                    mBookNote.setText(Html.fromHtml(s));
                }

                // Each present field adds one labelled line: author, category, publisher, source
                // unit and file size, in that order.
                StringBuilder subTitle = new StringBuilder("");
                if (!TextUtils.isEmpty(bookInfo.author)) {
                    subTitle.append("作者：" + bookInfo.author);
                }
                if (!TextUtils.isEmpty(bookInfo.category)) {
                    subTitle.append("\n类别：" + bookInfo.category);
                }
                if (!TextUtils.isEmpty(bookInfo.publishName)) {
                    subTitle.append("\n出版社信息：" + bookInfo.publishName);
                }
                if (!TextUtils.isEmpty(mBookDownload.unitName)) {
                    subTitle.append("\n来自：" + mBookDownload.unitName);
                }
                if (mBookDownload.bookInfo.fileSize > 0) {
                    // fileSize is multiplied by 1024 before formatting, e.g. 2048 becomes 2097152;
                    // the line is left out when fileSize is zero or negative.
                    subTitle.append("\n文件大小：" + Utilities.formatFileSize(getActivity(), mBookDownload.bookInfo.fileSize * 1024));
                }

                // The subtitle is hidden when no field contributed a line.
                if (!TextUtils.isEmpty(subTitle.toString())) {
                    mBookSubtitle.setVisibility(View.VISIBLE);
                    mBookSubtitle.setText(subTitle.toString());
                } else {
                    mBookSubtitle.setVisibility(View.GONE);
                }

                // The cover loads asynchronously through Picasso, with the placeholder drawable
                // shown until the image arrives.
                ServiceUtils.getPicasso(getActivity())
                        .load(bookInfo.bookCover)
                        .placeholder(R.drawable.placeholder)
                        .into(mBookCover);
            } else {
                mLoadedSuccess = false;
                mBetterViewAnimator.setDisplayedChildId(android.R.id.empty);
            }
        }
    }

    @Override
    public void OnLeftIconClick() {
        // Only a MainActivity host has a container to hide; in any other activity the left icon
        // does nothing.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).videoInfoFragContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnRightIconClick() {
        NavUtil.startScanActivity(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader is destroyed on the activity's manager, because that is where restartLoader
        // created it.
        getActivity().getLoaderManager().destroyLoader(LOADER_ID);
    }

    private void restartLoader(String resourceId) {
        // Guards the download callback and response paths, which can run after the fragment has
        // lost its activity.
        if (!isDetached() && getActivity() != null) {
            LoaderManager lm = getActivity().getLoaderManager();
            Bundle args = new Bundle();
            args.putString(RESOURCE_ID, resourceId);
            // restartLoader discards any earlier loader under LOADER_ID, so a new guid replaces
            // the previous query.
            lm.restartLoader(LOADER_ID, args, LOADER_CALLBACKS);
        }
    }

    private void updateBtnState(Cursor data) {
        // Only the first row is read; moveToNext moves a fresh cursor from before the first row
        // onto it.
        if (data.moveToNext()) {
            // A value of 1 in the decryption column marks the file as needing decryption when it is
            // opened.
            boolean isDecryption = data.getInt(ShelfListAdapter.COLUMN_DECRYPTION) == 1;
            mInfoBtn.setIsDecryption(isDecryption);

            downloadId = data.getLong(ShelfListAdapter.COLUMN_ID);
            path = data.getString(ShelfListAdapter.COLUMN_LOCAL_FILENAME);
            long borrowDate = data.getLong(ShelfListAdapter.COLUMN_BORROW_DATE);
            int expiredDay = data.getInt(ShelfListAdapter.COLUMN_EXPIRED_DAY);

            int status = data.getInt(ShelfListAdapter.COLUMN_STATUS);
            long totalBytes = data.getLong(ShelfListAdapter.COLUMN_TOTAL_SIZE_BYTES);
            long currentBytes = data.getLong(ShelfListAdapter.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            // Progress in percent, e.g. 300 of 1200 bytes gives 100 * 300 / 1200 = 25.
            int progress = getProgressValue(100, totalBytes, currentBytes);

            // Pending, running and paused all show progress, and a successful download leads to
            // read or renew depending on the borrow period; a status not listed here leaves the
            // button as it was.
            switch (status) {
                // pending / in progress
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    mInfoBtn.setDownloading(progress);
                    break;
                case DownloadManager.STATUS_PAUSED:
                    mInfoBtn.setDownloading(progress);
                    break;
                // download finished
                case DownloadManager.STATUS_SUCCESSFUL:
                    // Utilities.expiredDay is given the borrow date and the allowed day count; a
                    // true result turns the button into renewal.
                    if (Utilities.expiredDay(borrowDate, expiredDay)) { //续借
                        mInfoBtn.setIsRenewal(true);
                    } else {//阅读
                        mInfoBtn.setIsRead(true);
                    }
                    break;
                // download failed
                case DownloadManager.STATUS_FAILED:
                    // onBtnPressed treats the failed state like borrow, so the user can download
                    // again; the toast appears when the storage check fails.
                    mInfoBtn.setIsFailed(true);
                    if (!DownloadUtil.checkStorgeSize(getActivity(), mBookDownload.bookInfo.fileSize)) {
                        Toast.makeText(getActivity(), R.string.unable_to_create_directory2, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * start is the full-scale value. With a positive total the result is start * current / total,
     * computed in long before the int cast, e.g. 100 * 50 / 200 = 25. With a total of zero or
     * less, the result is 0 when current is not positive or not above total (total -1, current 0
     * gives 0); otherwise start is returned unchanged (total -1, current 500 gives 100).
     */
    private int getProgressValue(int start, long totalBytes, long currentBytes) {
        int progress = start;
        if (totalBytes <= 0) {
            if (currentBytes <= 0 || currentBytes <= totalBytes) {
                progress = 0;
            }
        } else {
            progress = (int) (start * currentBytes / totalBytes);
        }
        return progress;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only results with RESULT_OK and request code 0xc0de are handled; the scanned text
        // arrives in the "qr_text" extra.
        if (resultCode == Activity.RESULT_OK && requestCode == 0xc0de) {
            // Any exception while parsing the text, such as a missing host or a host without a
            // dot, is caught and printed, and no screen is opened.
            try {
                String qrcode = intent.getStringExtra("qr_text");
                if (!TextUtils.isEmpty(qrcode)) {
                    Uri uri = Uri.parse(qrcode);
                    String host = uri.getHost();
                    // The domain is the host up to its first dot, e.g. "lib.example.com" gives
                    // "lib", and it is passed to whichever screen is opened.
                    String domain = host.substring(0, host.indexOf("."));
                    String scheme = uri.getScheme();
                    if (!TextUtils.isEmpty(host)
                            && !TextUtils.isEmpty(scheme)) {
                        // Texts containing "duoting" open the video screen. Otherwise the "b"
                        // query parameter ("2" for book, "1" for magazine) or one of the path
                        // markers picks the screen, and a text matching neither opens nothing.
                        if (qrcode.contains("duoting")) {
                            NavUtil.startVideoActivity(getActivity(), qrcode, domain);
                        } else {
                            String b = uri.getQueryParameter("b");
                            if ("2".equals(b) || qrcode.contains("GetBookDownload")
                                    || qrcode.contains("surl/b.ashx")) {
                                NavUtil.startBookinfoActivity(getActivity(), qrcode, domain);
                            } else if ("1".equals(b) || qrcode.contains("GetMagazineDownload")
                                    || qrcode.contains("surl/m.ashx")) {
                                NavUtil.startMagazineinfoActivity(getActivity(), qrcode, domain);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getBookDownload() {
        // Without both arguments no request is sent, the animator keeps whichever child it shows,
        // and mLoadedSuccess stays false.
        if (TextUtils.isEmpty(getDomain()) || TextUtils.isEmpty(getApiUrl())) {
            return;
        }

        // Parameters are appended with "&", so the API URL must already carry a query string;
        // clientcount is the local download count for books in this domain, and clientid is the
        // device id.
        StringBuilder urlBuilder = new StringBuilder(getApiUrl());
        urlBuilder.append("&DragonClientCode=").append(URLEncoder.encode(
                "YOUR_DRAGON_CLIENT_CODE"));
        urlBuilder.append("&clientcount=").append(DownloadUtil.getDownloadCount(
                "book", getDomain()));
        urlBuilder.append("&clientid=").append(LReaderApplication.getAppInfo().deviceId);

        GsonRequest gsonRequest = new GsonRequest(Request.Method.GET,
                urlBuilder.toString(),
                new Response.Listener<LTransform>() {
                    @Override
                    public void onResponse(LTransform resp) {
                        // An answer reaching a fragment no longer in its activity is dropped.
                        if (resp instanceof BookDownload && getActivity() != null) {
                            BookDownload bookDownload = (BookDownload) resp;
                            if (bookDownload.isSuccessed()) {
                                // mBookDownload is set before restartLoader and updateViews
                                // because both read it. A success with no book starts no loader,
                                // and updateViews then shows the empty view and clears the flag.
                                mBookDownload = bookDownload;
                                mBetterViewAnimator.setDisplayedChildId(R.id.scrollview_content);
                                mLoadedSuccess = true;
                                if (mBookDownload.bookInfo != null) restartLoader(mBookDownload.bookInfo.guid);
                                updateViews();
                            } else {
                                // A failed answer shows its server message in the empty view.
                                mLoadedSuccess = false;
                                mBetterViewAnimator.setDisplayedChildId(android.R.id.empty);
                                mEmptyText.setText(bookDownload.message);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or parse errors show the empty view without changing its text, and the
                // next resume retries.
                mLoadedSuccess = false;
                mBetterViewAnimator.setDisplayedChildId(android.R.id.empty);
            }
        },
                BookDownload.class
        );
        // The request runs on the application's queue; both listeners run later, after this method
        // has returned.
        LReaderApplication.getInstance().getAppRequestQueue().add(gsonRequest);
    }

}
