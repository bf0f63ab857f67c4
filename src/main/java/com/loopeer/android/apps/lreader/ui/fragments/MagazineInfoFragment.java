/*
 * Shows one magazine's details: on resume it fetches a MagazineDownload from the argument API URL
 * through Volley, fills a header view and an article list, and switches the view animator between
 * the list and the empty text. A successful fetch sets mLoadedSuccess so later resumes skip the
 * request, while a failure leaves it false so the next resume retries. The magazine guid starts a
 * cursor loader on the activity's LoaderManager whose results update the header's button state.
 * The titlebar icons either hide a MainActivity container or open the scanner, whose result is
 * routed to video, book or magazine screens.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.loopeer.android.apps.lreader.GsonRequest;
import com.loopeer.android.apps.lreader.LReaderApplication;
import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.api.LTransform;
import com.loopeer.android.apps.lreader.api.entities.Article;
import com.loopeer.android.apps.lreader.api.transforms.MagazineDownload;
import com.loopeer.android.apps.lreader.ui.activities.DownloadCursorLoader;
import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.ui.views.BetterViewAnimator;
import com.loopeer.android.apps.lreader.ui.views.LMagazineInfoHeaderView;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;
import com.loopeer.android.apps.lreader.utilities.DownloadUtil;
import com.loopeer.android.apps.lreader.utilities.SkinUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

public class MagazineInfoFragment extends Fragment implements LTitlebarView.OnTitlebarIconClickListener {
    /**
     * A layout id reused as the loader id; restartLoader and onDestroy must use this same value so
     * the destroy removes the loader that restart created.
     */
    private static final int LOADER_ID = R.layout.activity_bookinfo;
    private static final String RESOURCE_ID = "resource_id";

    @InjectView(android.R.id.list)
    ListView mListView;
    @InjectView(R.id.view_animator)
    BetterViewAnimator mBetterViewAnimator;
    @InjectView(R.id.titlebar)
    LTitlebarView mTitlebar;
    @InjectView(android.R.id.empty)
    TextView mEmptyText;

    private LMagazineInfoHeaderView mHeaderView;
    private MagazineDownload mMagazineDownload;
    private MagazineArticleAdapter mAdapter;
    /**
     * Set only by a successful response and cleared by either failure path.
     */
    private boolean mLoadedSuccess = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_magazineinfo, container, false);
        // Fills the @InjectView fields from the inflated layout; onViewCreated uses them, so this
        // must happen first.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitlebar.setOnTitlebarIconClickListener(this);
        // The adapter starts with a null list, so it reports zero rows until replaceWith supplies
        // articles.
        mAdapter = new MagazineArticleAdapter(getActivity(), null);
        mHeaderView = new LMagazineInfoHeaderView(getActivity());
        mHeaderView.setMagazineFragment(this);
        // The header is added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mLoadedSuccess) {
            getMagazineDownload();
        }
    }

    private String getApiUrl() {
        // A missing key yields null, which getMagazineDownload treats as empty and so makes no
        // request.
        return getArguments().getString("l.apiUrl");
    }

    private String getDomain() {
        return getArguments().getString("l.domain");
    }

    private void updateHeaderView() {
        // Does nothing until a successful response has stored mMagazineDownload; themes are
        // applied after layoutView so they act on the header as just laid out.
        if (mMagazineDownload != null) {
            mHeaderView.setMagazineDownload(mMagazineDownload);
            mHeaderView.layoutView();
            SkinUtils.updateThemes(getActivity(), mHeaderView);
        }
    }

    @Override
    public void OnLeftIconClick() {
        // Outside MainActivity the left icon does nothing.
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.videoInfoFragContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnRightIconClick() {
        NavUtil.startScanActivity(getActivity());
    }

    private final LoaderManager.LoaderCallbacks<Cursor> LOADER_CALLBACKS = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // args is the Bundle built in restartLoader, so this id is the magazine guid, passed
            // with the type string "magazine".
            String resourceId = args.getString(RESOURCE_ID);
            return new DownloadCursorLoader(getActivity(), "magazine", resourceId);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Each new cursor is handed to the header to set its button state.
            mHeaderView.updateBtnState(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader is registered on the activity's LoaderManager, not the fragment's, so it is
        // removed here or it would stay registered after this fragment is gone.
        getActivity().getLoaderManager().destroyLoader(LOADER_ID);
    }

    public void restartLoader(String resourceId) {
        // Skipped when detached or without an activity; restarting under the same id replaces any
        // earlier query, so a new guid supersedes the old one.
        if (!isDetached() && getActivity() != null) {
            LoaderManager lm = getActivity().getLoaderManager();
            Bundle args = new Bundle();
            args.putString(RESOURCE_ID, resourceId);
            lm.restartLoader(LOADER_ID, args, LOADER_CALLBACKS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // request code of the QR scan
            if (requestCode == 49374) {
                try {
                    // An empty or missing scan text leads to no navigation.
                    String url = data.getStringExtra("qr_text");
                    if (!TextUtils.isEmpty(url)) {
                        Uri uri = Uri.parse(url);
                        String host = uri.getHost();
                        // The domain is the host up to its first dot, e.g. host "a.b.c" gives "a",
                        // and is passed on to whichever screen opens.
                        String domain = host.substring(0, host.indexOf("."));
                        String scheme = uri.getScheme();
                        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(scheme)) {
                            return;
                        }
                        // 多听
                        if (url.contains("duoting")) {
                            NavUtil.startVideoActivity(getActivity(), url, domain);
                        } else {
                            // After the "duoting" test, b=2 or a book path opens book info, b=1 or
                            // a magazine path opens magazine info, and any other URL is ignored;
                            // b=2 with a GetMagazineDownload path still opens the book screen
                            // because the book test runs first.
                            String b = uri.getQueryParameter("b");
                            // B 类型
                            if ("2".equals(b) || url.contains("GetBookDownload") || url.contains("surl/b.ashx")) {
                                NavUtil.startBookinfoActivity(getActivity(), url, domain);
                            // M 类型
                            } else if ("1".equals(b) || url.contains("GetMagazineDownload") || url.contains("surl/m.ashx")) {
                                NavUtil.startMagazineinfoActivity(getActivity(), url, domain);
                            }

                        }
                    }
                } catch (Exception e) {
                    // Any exception while parsing or navigating is printed and the scan result
                    // dropped.
                    e.printStackTrace();
                }
            }
        }
    }

    private void getMagazineDownload() {
        // If either value is empty no request is made and the displayed child stays as it was.
        if (TextUtils.isEmpty(getDomain()) || TextUtils.isEmpty(getApiUrl())) {
            return;
        }
        // Parameters are appended with '&', so the API URL is expected to already carry a query,
        // e.g. base?id=7 becomes base?id=7&DragonClientCode=…&clientcount=3&clientid=…, where
        // clientcount is the magazine download count DownloadUtil reports for this domain.
        StringBuilder sb = new StringBuilder(getApiUrl());
        sb.append("&DragonClientCode=").append(URLEncoder.encode("YOUR_DRAGON_CLIENT_CODE"));
        sb.append("&clientcount=").append(DownloadUtil.getDownloadCount("magazine", getDomain()));
        sb.append("&clientid=").append(LReaderApplication.getAppInfo().deviceId);
        // The body is parsed as MagazineDownload, and Volley delivers both listeners on the main
        // thread, so they can touch views directly.
        GsonRequest gsonRequest = new GsonRequest(Request.Method.GET, sb.toString(),
                new Response.Listener<LTransform>() {
                    @Override
                    public void onResponse(LTransform response) {
                        // Any other LTransform type, or an answer reaching a fragment no longer
                        // in its activity, is ignored, leaving the displayed child unchanged.
                        if (response instanceof MagazineDownload && getActivity() != null) {
                            MagazineDownload magazineDownload = (MagazineDownload) response;
                            if (magazineDownload.isSuccessed()) {
                                mMagazineDownload = magazineDownload;
                                // The loader and the list update need a magazine; without one the
                                // list is still shown and mLoadedSuccess still set, but with its
                                // earlier rows.
                                if (magazineDownload.magazine != null) restartLoader(magazineDownload.magazine.getGuid());
                                updateHeaderView();
                                if (magazineDownload.magazine != null) mAdapter.replaceWith(magazineDownload.magazine.articles);
                                mBetterViewAnimator.setDisplayedChildId(android.R.id.list);
                                mLoadedSuccess = true;
                            } else {
                                mLoadedSuccess = false;
                                mBetterViewAnimator.setDisplayedChildId(android.R.id.empty);
                                // The server's message becomes the empty text; the error listener
                                // below switches to the same view but leaves the text unchanged.
                                mEmptyText.setText(magazineDownload.message);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadedSuccess = false;
                        mBetterViewAnimator.setDisplayedChildId(android.R.id.empty);
                    }
                }, MagazineDownload.class);
        LReaderApplication.getInstance().getAppRequestQueue().add(gsonRequest);
    }

    /**
     * Backs the article list; replaceWith swaps the list reference, and a null list shows no rows.
     */
    private class MagazineArticleAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<Article> mArticles;

        public MagazineArticleAdapter(Context context, ArrayList<Article> articles) {
            mContext = context;
            mArticles = articles;
        }

        public void replaceWith(ArrayList<Article> articles) {
            mArticles = articles;
            notifyDataSetChanged();
            // Themes are applied to the list after each data change so new rows match the current
            // skin.
            SkinUtils.updateThemes(getActivity(), mListView);
        }

        @Override
        public int getCount() {
            return mArticles == null ? 0 : mArticles.size();
        }

        @Override
        public Article getItem(int position) {
            // The ListView asks only for positions below getCount, so this is not reached while
            // mArticles is null.
            return mArticles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only if it carries a MagazineArticleHolder tag; anything
            // else is inflated afresh and tagged, so the cast below always succeeds.
            if (convertView == null || !(convertView.getTag() instanceof MagazineArticleHolder)) {
                // Inflating with a null root means the row ignores any layout params a parent
                // would have supplied.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.l_magazine_item, null);
                convertView.setTag(new MagazineArticleHolder(convertView));
            }

            MagazineArticleHolder magazineArticleHolder = (MagazineArticleHolder) convertView.getTag();
            magazineArticleHolder.setData(getItem(position));
            magazineArticleHolder.layout();

            return convertView;
        }
    }

    /**
     * Holds a row's title TextView; setData followed by layout binds an Article, and layout
     * ignores a null article, so the row keeps the text it showed before.
     */
    static class MagazineArticleHolder {
        @InjectView(R.id.text_magazine)
        public TextView mTextView;
        private Article mArticle;

        MagazineArticleHolder(View convertView) {
            ButterKnife.inject(this, convertView);
        }

        public void setData(Article article) {
            mArticle = article;
        }

        public void layout() {
            if (mArticle != null) {
                mTextView.setText(mArticle.title);
            }
        }
    }
}
