/*
 * Header for a magazine detail screen that shows the name, detail lines and cover of a
 * MagazineDownload and drives an InfoButtonView from a download cursor. updateBtnState reads the
 * first row to set the button state and to remember the download id and local path. onBtnPressed
 * then acts on the button's state: it opens a renewal dialog, launches the reader, or starts a
 * download. setMagazineDownload and setMagazineFragment must be called before a press or a
 * failed-status update, because those paths read both.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.api.entities.Magazine;
import com.loopeer.android.apps.lreader.api.transforms.MagazineDownload;
import com.loopeer.android.apps.lreader.push.Utils;
import com.loopeer.android.apps.lreader.ui.activities.BaseActivity;
import com.loopeer.android.apps.lreader.ui.adapter.ShelfListAdapter;
import com.loopeer.android.apps.lreader.ui.fragments.MagazineInfoFragment;
import com.loopeer.android.apps.lreader.utilities.DialogUtil;
import com.loopeer.android.apps.lreader.utilities.DownloadUtil;
import com.loopeer.android.apps.lreader.utilities.ServiceUtils;
import com.loopeer.android.apps.lreader.utilities.Utilities;
import com.root.StatisticalBean;
import com.root.StatisticalUtil;

import org.geometerplus.android.fbreader.util.FBReaderUtil;

public class LMagazineInfoHeaderView extends LinearLayout {

    @InjectView(R.id.text_bookinfo_name)
    TextView mBookName;
    @InjectView(R.id.text_bookinfo_subtitle)
    TextView mBookSubtitle;
    @InjectView(R.id.image_bookinfo_thumb)
    ImageView mBookCover;
    @InjectView(R.id.btn_bookinfo)
    InfoButtonView mInfoBtn;

    /**
     * Set by setMagazineDownload; onBtnPressed does nothing while it is null.
     */
    private MagazineDownload mMagazineDownload;
    /**
     * downloadId and path are both filled by updateBtnState and passed on when the reader or
     * renewal dialog opens; they keep their old values when the cursor is empty.
     */
    private long downloadId;
    private String path;

    private MagazineInfoFragment magazineInfoFragment;

    public LMagazineInfoHeaderView(Context context) {
        this(context, null);
    }

    public void setMagazineFragment(MagazineInfoFragment magazineInfoFragment) {
        this.magazineInfoFragment = magazineInfoFragment;

    }

    public LMagazineInfoHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LMagazineInfoHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        LayoutInflater.from(context).inflate(R.layout.l_magazine_header, this);
        // Runs after inflation so the annotated fields can be bound to the inflated children.
        ButterKnife.inject(this);
    }

    public void setMagazineDownload(MagazineDownload magazineDownload) {
        mMagazineDownload = magazineDownload;
    }

    @OnClick(R.id.btn_bookinfo) public void onBtnPressed() {
        if (mMagazineDownload != null) {
            // The state checks run in this order; a button in the downloading state matches none
            // of them, and the press does nothing.
            if(mInfoBtn.isRenewal()){
                // Casts the context, so the header must be hosted in a FragmentActivity, and in a
                // BaseActivity for the read branch.
                DialogUtil.renewalDialog((FragmentActivity)getContext(), downloadId, mMagazineDownload);
            }else if (mInfoBtn.isRead()) {
                // Fills the activity's statistics bean with the magazine's identity before handing
                // it to the reader, along with the constant 2 and the decryption flag.
                StatisticalBean bean = ((BaseActivity)getContext()).getBean();
                bean.resourceGuid = mMagazineDownload.magazine.guid;
                bean.resourceName = mMagazineDownload.magazine.magazineName;
                bean.issue = mMagazineDownload.magazine.issue;
                bean.year = mMagazineDownload.magazine.year;
                bean.expired = 0;
                bean.event = StatisticalUtil.DS_ReadOfflineMagazine;
                FBReaderUtil.startReader(getContext(), downloadId, path, 2, mInfoBtn.isDecryption(), bean);
                Utils.pushEvent(getContext(), 37);
            } else if (mInfoBtn.isBorrow() || mInfoBtn.isFailed()) {
                // Refuses to start when there is not enough storage for the file size, and shows a
                // short toast instead.
                if (!DownloadUtil.checkStorgeSize(getContext(), mMagazineDownload.magazine.fileSize)) {
                    Toast.makeText(getContext(),R.string.unable_to_create_directory2, Toast.LENGTH_SHORT).show();
                } else {
                    DownloadUtil.downloadMagazine((FragmentActivity)getContext(), mMagazineDownload, new DownloadUtil.OnDownloadStart(){
                        @Override
                        public void onDownloadStart() {
                            // Once the download starts, the fragment restarts its loader for this
                            // magazine's guid.
                            magazineInfoFragment.restartLoader(mMagazineDownload.magazine.getGuid());
                        }
                    
                    });
                    Utils.pushEvent(getContext(), 36);
                }
            }
        }
    }

    public void updateBtnState(Cursor data) {
        // Only the next row is read, which is the first row when the cursor starts before it. When
        // there is no row, the button goes to the borrow state.
        if (data.moveToNext()) {
            // A value of 1 in the decryption column marks the file as needing decryption.
            mInfoBtn.setIsDecryption(data.getInt(ShelfListAdapter.COLUMN_DECRYPTION) == 1);
            downloadId = data.getLong(ShelfListAdapter.COLUMN_ID);
            path = data.getString(ShelfListAdapter.COLUMN_LOCAL_FILENAME);
            long lastDownTime = data.getLong(ShelfListAdapter.COLUMN_BORROW_DATE);
            int expiredDay = data.getInt(ShelfListAdapter.COLUMN_EXPIRED_DAY);
            // The status column holds the DownloadManager status. An unknown status leaves the
            // button unchanged, but downloadId and path are still updated.
            switch (data.getInt(ShelfListAdapter.COLUMN_STATUS)) {
            case DownloadManager.STATUS_PENDING:
            case DownloadManager.STATUS_RUNNING:
                // Pending and running rows use the same byte-based percentage as paused rows.
                final long totalBytes2 =
                        data.getLong(ShelfListAdapter.COLUMN_TOTAL_SIZE_BYTES);
                final long currentBytes2 =
                        data.getLong(ShelfListAdapter.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                mInfoBtn.setDownloading(getProgressValue(100, totalBytes2,
                        currentBytes2));
                break;
            case DownloadManager.STATUS_PAUSED:
                final long totalBytes =
                        data.getLong(ShelfListAdapter.COLUMN_TOTAL_SIZE_BYTES);
                final long currentBytes =
                        data.getLong(ShelfListAdapter.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                mInfoBtn.setDownloading(getProgressValue(100, totalBytes,
                        currentBytes));
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                // A finished download shows the renewal state once its borrow period has run out,
                // judged from the borrow date and the expiry day count, and the read state
                // otherwise.
                if (Utilities.expiredDay(lastDownTime, expiredDay)) {
                    mInfoBtn.setIsRenewal(true);
                } else {
                    mInfoBtn.setIsRead(true);
                }
                break;
            case DownloadManager.STATUS_FAILED:
                mInfoBtn.setIsFailed(true);
                // Reads mMagazineDownload with no null check, so it must be set before a failed
                // row arrives.
                if (!DownloadUtil.checkStorgeSize(getContext(), mMagazineDownload.magazine.fileSize)) {
                    Toast.makeText(getContext(),R.string.unable_to_create_directory2, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        } else {
            mInfoBtn.setIsBorrow(true);
        }
    }

    /**
     * Multiplies before dividing, in long arithmetic, so small fractions do not truncate to zero:
     * 500 of 2000 bytes gives 100*500/2000 = 25. When the total is zero or less, any positive
     * current count gives maxValue and anything else gives 0.
     */
    private int getProgressValue(int maxValue, long allTotalBytes, long allCurrentBytes) {
        int progress = 0;
        if (allTotalBytes > 0) {
            progress = (int) (maxValue * allCurrentBytes / allTotalBytes);
        } else {
            if (allCurrentBytes > 0 && allCurrentBytes > allTotalBytes) {
                progress = maxValue;
            } else {
                progress = 0;
            }
        }
        return progress;
    }

    /**
     * Returns early without touching the views when no download or magazine is set.
     */
    public void layoutView() {
        if (mMagazineDownload == null)
            return;
        Magazine magazine = mMagazineDownload.magazine;
        if (magazine == null)
            return;

        mBookName.setText(magazine.magazineName);
        StringBuilder strb = new StringBuilder("");
        if (!TextUtils.isEmpty(magazine.categoryName)) {
            strb.append("分类：" + magazine.categoryName);
        }
        // The year and issue line is always added; the category, source unit and file size lines
        // appear only when present.
        strb.append("\n期数：" + magazine.year + "年第" + magazine.issue + "期");
        if (!TextUtils.isEmpty(mMagazineDownload.unitName)) {
            strb.append("\n来自：" + mMagazineDownload.unitName);
        }
        if (mMagazineDownload.magazine.fileSize > 0) {
            // fileSize is multiplied by 1024 before formatting, so a fileSize of 2048 is passed as
            // 2097152.
            strb.append("\n文件大小："
                    + Utilities.formatFileSize(getContext(), mMagazineDownload.magazine.fileSize * 1024));
        }

        if (!TextUtils.isEmpty(strb.toString())) {
            mBookSubtitle.setVisibility(VISIBLE);
            mBookSubtitle.setText(strb.toString());
        } else {
            mBookSubtitle.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(magazine.coverPicList)) {
            // The cover list is comma-separated. The first entry containing "-m" is loaded, with a
            // placeholder shown while it loads; if no entry matches, the cover image is left
            // unchanged.
            String[] covers = magazine.coverPicList.split(",");
            for (String cover : covers) {
                if (cover.contains("-m")) {
                    ServiceUtils.getPicasso(getContext()).load(cover).placeholder(R.drawable.placeholder)
                            .into(mBookCover);
                    break;
                }
            }
        }
    }
}
