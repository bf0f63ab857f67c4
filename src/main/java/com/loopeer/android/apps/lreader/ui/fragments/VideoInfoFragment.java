/*
 * Shows one borrowed video with a header and a list of its chapters, and moves a single info
 * button through the borrow, renew, batch-download and play states. On resume, until a load
 * succeeds, it either fetches the video and then its chapters over HTTP with signed URLs, or, when
 * offline, rebuilds both from local download records through the activity's LoaderManager. Four
 * loader callbacks read those records: one pair for the video row and one pair for its chapter
 * rows, one of each for the online and offline paths. The video row sets the button flags and
 * downloadId. The chapter rows merge ids, states and local paths into mVideoChildsDownload, which
 * the adapter, the button and the player all share.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.app.Activity;
import android.app.DownloadManager;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.loopeer.android.apps.lreader.GsonRequest;
import com.loopeer.android.apps.lreader.LReaderApplication;
import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.api.LTransform;
import com.loopeer.android.apps.lreader.api.entities.VideosChilds;
import com.loopeer.android.apps.lreader.api.transforms.VideoChildsDownload;
import com.loopeer.android.apps.lreader.api.transforms.VideoDownload;
import com.loopeer.android.apps.lreader.push.Utils;
import com.loopeer.android.apps.lreader.ui.activities.DownloadCursorLoader;
import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.ui.adapter.ShelfListAdapter;
import com.loopeer.android.apps.lreader.ui.adapter.VideoChildsAdapter;
import com.loopeer.android.apps.lreader.ui.views.BetterViewAnimator;
import com.loopeer.android.apps.lreader.ui.views.InfoButtonView;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;
import com.loopeer.android.apps.lreader.ui.views.LVideoInfoHeaderView;
import com.loopeer.android.apps.lreader.utilities.AESCrypt;
import com.loopeer.android.apps.lreader.utilities.DialogUtil;
import com.loopeer.android.apps.lreader.utilities.DownloadUtil;
import com.loopeer.android.apps.lreader.utilities.NetUtils;
import com.loopeer.android.apps.lreader.utilities.SkinUtils;
import com.loopeer.android.apps.lreader.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with the adapter and passed to each batch chapter download as the start callback, so
 * every start re-runs the all-downloaded check.
 */
public class VideoInfoFragment extends Fragment implements
		LTitlebarView.OnTitlebarIconClickListener, DownloadUtil.OnDownloadStart,
		AdapterView.OnItemClickListener {
	
	@InjectView(R.id.view_animator)
	BetterViewAnimator mBetterViewAnimator;
	@InjectView(R.id.btn_videoinfo)
	InfoButtonView mInfoBtn;
	@InjectView(R.id.titlebar)
	LTitlebarView mTitlebar;
	@InjectView(android.R.id.empty)
	TextView mEmptyText;
	@InjectView(android.R.id.list)
	ListView mListView;
	
	/**
	 * Added to the list as a header, so list positions are one ahead of chapter indexes (see
	 * onItemClick).
	 */
	private LVideoInfoHeaderView mHeaderView;
	private VideoDownload mVideoDownload;
	/**
	 * ID of the video's local download row, read from the cursor in updateBtnState and passed to
	 * the renewal dialog.
	 */
	private long downloadId;
	/**
	 * Becomes true only when the chapters load online or local chapter rows are found offline;
	 * while it is false, every onResume fetches again.
	 */
	private boolean mLoadedSuccess = false;
	private VideoChildsAdapter mAdapter;
	/**
	 * Stays null until chapters arrive. The download checks treat null as not finished, and the
	 * adapter starts out with it as null.
	 */
	private List<VideosChilds> mVideoChildsDownload;
	/**
	 * Once true, the button plays from the first chapter; the code shown never sets it back to
	 * false.
	 */
	private boolean IsAllDownloaded = false;

	/**
	 * Resource IDs are reused as four distinct loader IDs on the activity's LoaderManager, which
	 * tells loaders apart by these ints.
	 */
	private static final int LOADER_ID = R.layout.activity_videoinfo;
	private static final int LOADER_ID_NOINTERNET = R.layout.l_video_header;
	private static final int LOADER_ID_ITEM = R.layout.l_video_item;
	private static final int LOADER_ID_ITEM_NOINTERNET = R.id.btn_videoinfo;
	private static final String RESOURCE_ID = "resource_id";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.activity_videoinfo, container,
				false);
		ButterKnife.inject(this, content);
		return content;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mTitlebar.setOnTitlebarIconClickListener(this);
		mHeaderView = new LVideoInfoHeaderView(getActivity());
		mListView.addHeaderView(mHeaderView);
		
		// The chapter list is normally still null here; the loads fill it later through
		// replaceWith.
		mAdapter = new VideoChildsAdapter(getActivity(), mVideoChildsDownload);
		mAdapter.setOnDownloadStart(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@OnClick(R.id.btn_videoinfo)
	public void onBtnPressed() {
		// The branch order sets the priority: play when everything is downloaded, then the renewal
		// dialog, then the batch-download picker, then a first borrow or a retry after failure.
		if (mVideoDownload != null) {
			if (IsAllDownloaded && mVideoChildsDownload != null) {
				((MainActivity)getActivity()).toPlayerFrament(0, mVideoChildsDownload, mVideoDownload.videoInfo.guid,true);
			} else if (mInfoBtn.isRenewal()) {
				DialogUtil.renewalDialog(getActivity(), downloadId, mVideoDownload);
			} else if (mInfoBtn.isRead() && mVideoChildsDownload != null) {
				// Checks free space against the fileSize of the whole video, then opens the picker
				// with the chapters still at state -1; the picked list comes back through
				// onActivityResult with request code 49372.
				if (!DownloadUtil.checkStorgeSize(getActivity(), mVideoDownload.videoInfo.fileSize)) {
					Toast.makeText(getActivity(),
							R.string.unable_to_create_directory2,
							Toast.LENGTH_SHORT).show();
				} else {
					NavUtil.startDownloadActivity(this, getNoDownloaded());
				}

			} else if (mInfoBtn.isBorrow() || mInfoBtn.isFailed()) {
				DownloadUtil.downloadVideo(getActivity(), mVideoDownload, new DownloadUtil.OnDownloadStart() {
					@Override
					public void onDownloadStart() {
						// Reloads the video's local row once the download has started, so the
						// button flags follow the new record.
						restartLoader(mVideoDownload.videoInfo.guid);
					}
				});
				
				Utils.pushEvent(getActivity(), 36);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Because this runs on every resume, an error or an empty result is retried when the user
		// returns.
		if (!mLoadedSuccess) {
			getVideoDownload();
		}
	}

	private String getApiUrl() {
		return getArguments().getString("l.apiUrl");
	}

	private String getDomain() {
		return getArguments().getString("l.domain");
	}
	
	private String getGuid() {
		return getArguments().getString("l.guid");
	}
	
	private void updateViews() {
		if (mVideoDownload != null) {
			// The domain from the arguments overwrites unitDomain before the header binds to the
			// object.
			mVideoDownload.unitDomain = getDomain();
			mHeaderView.setVideoDownload(mVideoDownload);
			mHeaderView.layoutView();
			SkinUtils.updateThemes(getActivity(), mHeaderView);
		}
	}
	
	@Override
	public void OnLeftIconClick() {
		// Hides the host's container rather than removing the fragment, so this instance and its
		// loaded state stay alive.
		if (getActivity() instanceof MainActivity) {
			((MainActivity)getActivity()).videoInfoFragContainer.setVisibility(View.GONE);
		}		
	}

	@Override
	public void OnRightIconClick() {
		NavUtil.startScanActivity(getActivity());
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// These loaders live on the activity's manager, not the fragment's, so they are destroyed
		// here explicitly.
		getActivity().getLoaderManager().destroyLoader(LOADER_ID);
		getActivity().getLoaderManager().destroyLoader(LOADER_ID_NOINTERNET);
		getActivity().getLoaderManager().destroyLoader(LOADER_ID_ITEM);
		getActivity().getLoaderManager().destroyLoader(LOADER_ID_ITEM_NOINTERNET);
	}
	
	public void restartLoaderNoInternet(String resourceId) {
		// Guards against restarts that arrive through asynchronous callbacks after the fragment
		// has left its activity.
		if (!isDetached() && getActivity() != null) {
			LoaderManager lm = getActivity().getLoaderManager();
			Bundle args = new Bundle();
			args.putString(RESOURCE_ID, resourceId);
			lm.restartLoader(LOADER_ID_NOINTERNET, args,
					LOADER_CALLBACKS_NOINTERNET);
		}
	}

	public void restartLoader(String resourceId) {
		if (!isDetached() && getActivity() != null) {
			LoaderManager lm = getActivity().getLoaderManager();
			Bundle args = new Bundle();
			args.putString(RESOURCE_ID, resourceId);
			lm.restartLoader(LOADER_ID, args, LOADER_CALLBACKS);
		}
	}

	/**
	 * Reads the local record for the video on the online path. It ignores results once the video
	 * is in the successful state, so later reloads leave the button as it is.
	 */
	private final LoaderManager.LoaderCallbacks<Cursor> LOADER_CALLBACKS = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			String resourceId = args.getString(RESOURCE_ID);
			return new DownloadCursorLoader(getActivity(),
					"video", resourceId);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// state 8 means the video has already been fully downloaded
			if (mVideoDownload == null || (mVideoDownload.videoInfo.downloadstate != DownloadManager.STATUS_SUCCESSFUL)) {
				if (data.getCount() > 0) {
					// Only the first row is used: the loop breaks right after it.
					while (data.moveToNext()) {
						updateBtnState(data);
						break;
					}
				} else {
					// Having no local record means the video has not been borrowed yet.
					mInfoBtn.setIsBorrow(true);
					mAdapter.setOnDownloadState(DownloadManager.STATUS_FAILED);
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	};

	private final LoaderManager.LoaderCallbacks<Cursor> LOADER_CALLBACKS_NOINTERNET = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			String resourceId = args.getString(RESOURCE_ID);
			return new DownloadCursorLoader(getActivity(),
					"video", resourceId);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// The customer data column holds the stored VideoDownload as JSON. A local record is
			// treated as fully downloaded, so the button switches straight to playing.
			if (data.getCount() > 0) {
				while (data.moveToNext()) {
					// The parsed JSON replaces mVideoDownload before updateBtnState runs, because
					// that method writes the status into mVideoDownload.videoInfo.
					String value = data
							.getString(ShelfListAdapter.COLUMN_CUSTOMER_DATA);
					Gson gson = new Gson();
					mVideoDownload = gson.fromJson(value,
							VideoDownload.class);
					updateBtnState(data);
                    updateViews();
                    // The chapters are then rebuilt from the local records for this video's guid.
                    restartVideoItemLoaderNoInternet();
					mInfoBtn.setText("播放");
					IsAllDownloaded = true;
					mInfoBtn.setClickable(true);
					break;
				}
			} else {
				mInfoBtn.setIsBorrow(true);
				mAdapter.setOnDownloadState(DownloadManager.STATUS_FAILED);
			}
		}
		
		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	};

	/**
	 * The cursor must already be positioned on a row. Renewal is flagged when Utilities.expiredDay
	 * reports that the borrow date plus the expired-day count has passed. The batch-download label
	 * is shown whenever any chapter is still at -1, or when the chapter list is still null.
	 */
	private void updateBtnState(Cursor data) {
		boolean decrypted = data.getInt(ShelfListAdapter.COLUMN_DECRYPTION) == 1;
		mInfoBtn.setIsDecryption(decrypted);
		downloadId = data.getLong(ShelfListAdapter.COLUMN_ID);
		long downloadBorrowDate = data
				.getLong(ShelfListAdapter.COLUMN_BORROW_DATE);
		int expiredDay = data.getInt(ShelfListAdapter.COLUMN_EXPIRED_DAY);
		int downoadStatus = data.getInt(ShelfListAdapter.COLUMN_STATUS);
		mVideoDownload.videoInfo.downloadstate = downoadStatus;
		if (Utilities.expiredDay(downloadBorrowDate, expiredDay)) {
			mInfoBtn.setIsRenewal(true);
		}
		if (!checkIsAllDownloading()) {
			mInfoBtn.setIsRead(true);
			mInfoBtn.setText("批量下载");
		}
		if (mAdapter != null) {
			mAdapter.setOnDownloadState(DownloadManager.STATUS_SUCCESSFUL);
		}
	}
	
	/**
	 * Returns a share of max. For example, max 100 with 500 of 2000 bytes gives 100*500/2000 = 25,
	 * computed in long before the cast. When the total is 0 or less, it returns 0 if nothing has
	 * arrived and max otherwise.
	 */
	private int getProgressValue(int max, long totalBytes, long downloadedBytes) {
		int value = max;
		if (totalBytes <= 0) {
			if (downloadedBytes <= 0 || downloadedBytes <= totalBytes) {
				value = 0;
			}
		} else {
			value = (int) (max * downloadedBytes / totalBytes);
		}
		return value;
	}
	
	/**
	 * Collects the chapters at state -1, meaning no download record; the caller checks the list is
	 * non-null first.
	 */
	private ArrayList<VideosChilds> getNoDownloaded() {
		ArrayList<VideosChilds> childs = new ArrayList<VideosChilds>();
		for (VideosChilds videosChilds : mVideoChildsDownload) {
			if (videosChilds.downloadState == -1) {
				childs.add(videosChilds);
			}
		}
		return childs;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			try {
				// Request code 49374 carries the text in the "qr_text" extra; only URIs with a
				// host and a scheme go further.
				if (requestCode == 49374) {
					String bid = data.getStringExtra("qr_text");
					if (!TextUtils.isEmpty(bid)) {
						Uri uri = Uri.parse(bid);
						String host = uri.getHost();
						// The domain is the first label of the host: "lib.x.y" gives "lib". A host
						// without a dot throws, and the catch below swallows that.
						String domain = host.substring(0, host.indexOf("."));
						String scheme = uri.getScheme();
						if (TextUtils.isEmpty(host)
								|| TextUtils.isEmpty(scheme)) {
							return;
						}
						// "duoting" in the text opens a video. Otherwise b=2 or a book path opens
						// a book, b=1 or a magazine path opens a magazine, and anything else does
						// nothing.
						if (bid.contains("duoting")) {
							NavUtil.startVideoActivity(getActivity(), bid,
									domain);
							return;
						}
						String b = uri.getQueryParameter("b");
						if ("2".equals(b) || bid.contains("GetBookDownload")
								|| bid.contains("surl/b.ashx")) {
							NavUtil.startBookinfoActivity(getActivity(), bid,
									domain);
						} else if ("1".equals(b)
								|| bid.contains("GetMagazineDownload")
								|| bid.contains("surl/m.ashx")) {
							NavUtil.startMagazineinfoActivity(getActivity(),
									bid, domain);
						}
					}
				} else if (requestCode == 49372) {
					// The chapters picked by the batch-download screen come back in a Bundle
					// stored under "download_count" and are each queued for download.
					Bundle bundle = data.getBundleExtra("download_count");
					ArrayList<VideosChilds> allVideos = bundle
							.getParcelableArrayList("download_count");
					if (allVideos != null) {
						toDownloadAllItems(allVideos);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Does nothing without a domain. Offline with a guid, it uses the local records; otherwise it
	 * requests the video info and, only after that succeeds, the chapters.
	 */
	private void getVideoDownload() {
		if (TextUtils.isEmpty(getDomain())) {
			return;
		}
		if (!NetUtils.isNetworkAvailable(getActivity())&& !TextUtils.isEmpty(getGuid())) {
			restartLoaderNoInternet(getGuid());
			return;
		}
		GsonRequest gsonRequest = new GsonRequest(
				Request.Method.GET,

				getRequestPath(0),
				new Response.Listener<LTransform>() {
					@Override
					public void onResponse(LTransform response) {
						// Responses that arrive after the fragment has left its activity are
						// dropped.
						if (response instanceof VideoDownload && getActivity() != null) {
							VideoDownload videoDownload = (VideoDownload) response;
							if (videoDownload.isSuccessed()) {
								mVideoDownload = videoDownload;
								mVideoDownload.videoInfo.request_uri = getApiUrl();
								// Starts the local-row reload for this guid, binds the header,
								// then chains the chapter request, which needs mVideoDownload to
								// be set.
								restartLoader(videoDownload.videoInfo.guid);
								updateViews();
								getVideoChildsDownload();
							} else {
								mLoadedSuccess = false;
								mBetterViewAnimator
										.setDisplayedChildId(android.R.id.empty);
								mEmptyText.setText(videoDownload.message);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadedSuccess = false;
						mBetterViewAnimator
								.setDisplayedChildId(android.R.id.empty);
					}
				}, VideoDownload.class);
		LReaderApplication.getInstance().getAppRequestQueue().add(gsonRequest);
	}

	private void getVideoChildsDownload() {
		if (TextUtils.isEmpty(getDomain())) {
			return;
		}
		GsonRequest gsonRequest = new GsonRequest(
				Request.Method.GET,

				getRequestPath(1),
				new Response.Listener<LTransform>() {
					@Override
					public void onResponse(LTransform response) {
						if (response instanceof VideoChildsDownload && getActivity() != null) {
							VideoChildsDownload videoChildsDownload = (VideoChildsDownload) response;
							if (videoChildsDownload.isSuccessed()) {
								if (videoChildsDownload.VideosChilds != null) {
									mVideoChildsDownload = videoChildsDownload.VideosChilds;
									for (VideosChilds vc : mVideoChildsDownload) {
										// Each chapter gets the parent guid and cover from the
										// video, for use by the adapter and the player.
										vc.partentID = mVideoDownload.videoInfo.guid;
										vc.ImageUrl = mVideoDownload.videoInfo.videoCover;
									}
									mAdapter.replaceWith(mVideoChildsDownload);
								}
								mBetterViewAnimator
										.setDisplayedChildId(android.R.id.list);
								mLoadedSuccess = true;
								// The local chapter rows are merged only after this list exists,
								// since that loader needs mVideoChildsDownload.
								restartVideoItemLoader();
							} else {
								mLoadedSuccess = false;
								mBetterViewAnimator
										.setDisplayedChildId(android.R.id.empty);
								mEmptyText.setText(videoChildsDownload.message);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadedSuccess = false;
						mBetterViewAnimator
								.setDisplayedChildId(android.R.id.empty);
					}
				}, VideoChildsDownload.class);
		LReaderApplication.getInstance().getAppRequestQueue().add(gsonRequest);
	}

	private String getRequestPath(int type) {
		StringBuilder sb = new StringBuilder();
		try {
			String apiurl = getApiUrl();
			String reqId;
			if (type == 0) {
				reqId = "/api/custom/borrow/audio?id=";
			} else {
				reqId = "/api/custom/borrow/audio/files?id=";
			}
			Uri uri = Uri.parse(apiurl);
			String domain = uri.getHost();
			String id = uri.getQueryParameter("i");
			String serviceid = uri.getQueryParameter("s");
			String scheme = uri.getScheme();

			sb.append(scheme + "://" + domain);
			sb.append(reqId + id);
			sb.append("&key="
					+ AESCrypt.getInstace().encrypt(
							serviceid + "|" + (int) (System.currentTimeMillis() / 1000)));
			sb.append("&apptoken=" + AESCrypt.createAppToken());
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	@Override
	public void onDownloadStart() {
		// This runs after each single or batch start and each reload of the chapter rows. The
		// button becomes play once every child is at state 8.
		if (checkIsAllDownload()) {
			mInfoBtn.setText("播放");
			IsAllDownloaded = true;
			mInfoBtn.setClickable(true);
		}
	}
	
	public void restartVideoItemLoaderNoInternet() {
		// Loads the "mp3" download rows stored under the video's guid, for the offline path.
		if (!TextUtils.isEmpty(mVideoDownload.videoInfo.guid)) {
			LoaderManager lm = getActivity().getLoaderManager();
			Bundle args = new Bundle();
			args.putString(RESOURCE_ID, mVideoDownload.videoInfo.guid);
			lm.restartLoader(LOADER_ID_ITEM_NOINTERNET, args,
					LOADER_CALLBACKS_VIDEOITEM_NOINTERNET);
		}
	}

	public void restartVideoItemLoader() {
		if (!TextUtils.isEmpty(mVideoDownload.videoInfo.guid)) {
			LoaderManager lm = getActivity().getLoaderManager();
			Bundle args = new Bundle();
			args.putString(RESOURCE_ID, mVideoDownload.videoInfo.guid);
			lm.restartLoader(LOADER_ID_ITEM, args, LOADER_CALLBACKS_VIDEOITEM);
		}
	}

	private final LoaderManager.LoaderCallbacks<Cursor> LOADER_CALLBACKS_VIDEOITEM_NOINTERNET = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			String itemid = args.getString(RESOURCE_ID);
			return new DownloadCursorLoader(getActivity(),"mp3", itemid);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// Offline, the local rows become the whole chapter list. A chapter is parsed from the
			// JSON in column 5, with its id, status and path taken from columns 0, 2 and 4.
			if (data.getCount() > 0) {
				// Finding local rows counts as a successful load, which stops onResume from trying
				// the network.
				mLoadedSuccess = true;
				mVideoChildsDownload = new ArrayList<VideosChilds>();
				while (data.moveToNext()) {
					long id = data.getLong(0);
					int status = data.getInt(2);
					String itemPath = data.getString(4);
					String col = data.getString(5);

					Gson gson = new Gson();
					VideosChilds videosChilds = gson.fromJson(col,
							VideosChilds.class);
					videosChilds.downloadid = id;
					videosChilds.downloadState = status;
					if (!TextUtils.isEmpty(itemPath)) {
						// Drops the "file:" scheme so "file:/x/a.mp3" becomes "/x/a.mp3".
						itemPath = itemPath.replace("file:", "");
					}
					videosChilds.localPath = itemPath;
					videosChilds.partentID = mVideoDownload.videoInfo.guid;
					videosChilds.ImageUrl = mVideoDownload.videoInfo.videoCover;
					mVideoChildsDownload.add(videosChilds);
				}
				mAdapter.replaceWith(mVideoChildsDownload);
				mBetterViewAnimator.setDisplayedChildId(android.R.id.list);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	};

	private final LoaderManager.LoaderCallbacks<Cursor> LOADER_CALLBACKS_VIDEOITEM = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			String itemid = args.getString(RESOURCE_ID);
			return new DownloadCursorLoader(getActivity(),"mp3", itemid);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// Online, local rows are merged into the downloaded chapter list; a row whose column-1
			// item id matches no chapter's Sequence (ignoring case) is skipped.
			if (data.getCount() > 0 && mVideoChildsDownload != null) {
				data.getCount();
				while (data.moveToNext()) {
					long id = data.getLong(0);
					int status = data.getInt(2);
					String resourceId = data.getString(3);
					String itemId = data.getString(1);
					String itemPath = data.getString(4);
					String itemTitle = data.getString(6);
					long totalBytes = data.getLong(7);
					long currentBytes = data.getLong(8);
					
					// Download progress as a percentage from 0 to 100, for the button label.
					int progressValue = getProgressValue(100, totalBytes, currentBytes);
							
					for (VideosChilds videosChilds : mVideoChildsDownload) {
						if (!TextUtils.isEmpty(videosChilds.Sequence) && videosChilds.Sequence.equalsIgnoreCase(itemId)) {
							videosChilds.downloadid = id;
							videosChilds.downloadState = status;
							if (!TextUtils.isEmpty(itemPath)) {
								itemPath = itemPath.replace("file:", "");
							}
							videosChilds.localPath = itemPath;
							break;
						}
						
					}
					
					// The button shows "title:percent%" only for a pending or running row of this
					// video, and only when no chapter is left at -1.
					if ((status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING) && mVideoDownload.videoInfo.guid.equalsIgnoreCase(resourceId) && checkIsAllDownloading()) {
						mInfoBtn.setText(itemTitle + ":" + progressValue
								+ "%");
					}
					
				}
				
				mAdapter.replaceWith(mVideoChildsDownload);
				// Re-runs the check after the merge so the button switches to play once every
				// chapter is successful.
				onDownloadStart();
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	};

	private void toDownloadAllItems(ArrayList<VideosChilds> allVideos) {
		// Starts one download per picked chapter, with this fragment as the start callback each
		// time.
		for (VideosChilds videosChilds : allVideos) {
			DownloadUtil.downloadVideoItem(videosChilds, getActivity(),this);
		}
	}
	
	/**
	 * True when the list is non-null and every chapter is at STATUS_SUCCESSFUL; an empty list also
	 * gives true.
	 */
	private boolean checkIsAllDownload() {
		if (mVideoChildsDownload == null) {
			return false;
		}
		List<VideosChilds> temp = new ArrayList<VideosChilds>();
		for (VideosChilds videosChilds : mVideoChildsDownload) {
			if (videosChilds.downloadState != DownloadManager.STATUS_SUCCESSFUL) {
				temp.add(videosChilds);
			}
		}
		return temp.isEmpty();
	}
	
	/**
	 * True when the list is non-null and no chapter is at state -1; an empty list also gives true.
	 */
	private boolean checkIsAllDownloading() {
		if (mVideoChildsDownload == null) {
			return false;
		}
		List<VideosChilds> temp = new ArrayList<VideosChilds>();
		for (VideosChilds videosChilds : mVideoChildsDownload) {
			if (videosChilds.downloadState == -1) {
				temp.add(videosChilds);
			}
		}
		return temp.isEmpty();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header, so position 3 plays chapter index 2.
		if (position != 0) {
			((MainActivity)getActivity()).toPlayerFrament(position - 1, mVideoChildsDownload, mVideoDownload.videoInfo.guid,true);
		}
	}
}
