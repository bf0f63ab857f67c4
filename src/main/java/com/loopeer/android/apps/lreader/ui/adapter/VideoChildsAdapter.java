/*
 * A list adapter for the child items of a video that builds each row from l_video_item and handles
 * taps on the row's two buttons. getView sets the title, then picks the controls by type. Type 0
 * adds a cover and a play/pause button driven by isPlaying. Type 2 shows a check icon from
 * isChoose, and every other type shows the download state. onClick serves both buttons and finds
 * its item by the position stored in the tapped view's tag under R.id.item_im. It acts only when
 * the static partentstate equals STATUS_SUCCESSFUL, and it then starts a download, asks to delete
 * a finished one, or switches playback through MainActivity.
 */
package com.loopeer.android.apps.lreader.ui.adapter;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.api.entities.VideosChilds;
import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.ui.fragments.CustomerDialogFragment;
import com.loopeer.android.apps.lreader.utilities.DownloadUtil;
import com.loopeer.android.apps.lreader.utilities.ServiceUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class VideoChildsAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * May be null; getCount then reports 0 rows.
     */
    private List<VideosChilds> mVideosChildss;
    private DownloadUtil.OnDownloadStart onDownloadStart;
    public Context mContext;
    /**
     * 0 shows the play controls plus the download icon, 2 hides the play controls and shows a
     * check icon, and any other value shows only the download icon.
     */
    private int type = 0;
    /**
     * Index of the last row whose play button was tapped. It is -1 until the first tap and after a
     * new list is installed, and is used to clear that row's isPlaying when another row is tapped.
     */
    private int oldposition = -1;

    private DownloadUtil mDownloadUtil;

    /**
     * Leaves type at 0, so rows get both the play controls and the download icon.
     */
    public VideoChildsAdapter(Context context, List<VideosChilds> VideosChildss) {
        mContext = context;
        mVideosChildss = VideosChildss;
        mDownloadUtil = new DownloadUtil(context);
    }


    public VideoChildsAdapter(Context context, List<VideosChilds> VideosChildss, int type) {
        mContext = context;
        mVideosChildss = VideosChildss;
        mDownloadUtil = new DownloadUtil(context);
        this.type = type;
    }


    public void replaceWith(List<VideosChilds> VideosChildss) {
        // The old index only means something in the list it came from, so it is dropped when a
        // different list object arrives; passing the same list keeps it.
        if (VideosChildss != mVideosChildss) oldposition = -1;
        mVideosChildss = VideosChildss;
        notifyDataSetChanged();
    }


    public void setOnDownloadStart(DownloadUtil.OnDownloadStart onDownloadStart) {
        this.onDownloadStart = onDownloadStart;
    }


    @Override
    public int getCount() {
        return mVideosChildss != null ? mVideosChildss.size() : 0;
    }

    @Override
    public VideosChilds getItem(int position) {
        return mVideosChildss.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideosChildsHolder videosChildsHolder;
        if (convertView == null) {
            // Inflated without a parent; the holder is stored as the row's plain tag so recycled
            // rows skip the view lookups.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.l_video_item, null);
            videosChildsHolder = new VideosChildsHolder(convertView);
            convertView.setTag(videosChildsHolder);
        } else {
            videosChildsHolder = (VideosChildsHolder) convertView.getTag();
        }
        VideosChilds videosChilds = mVideosChildss.get(position);
        videosChildsHolder.text_title.setText(videosChilds.Title);
        if (type == 0) {
            videosChildsHolder.item_fr.setVisibility(View.VISIBLE);
            ServiceUtils.getPicasso(mContext).load(videosChilds.getImageUrl_http()).placeholder(R.drawable.placeholder).into(videosChildsHolder.item_circle_im);
            if (videosChilds.isPlaying == 0)
                videosChildsHolder.item_im.setImageResource(R.drawable.video_item_play);
            else {
                videosChildsHolder.item_im.setImageResource(R.drawable.video_item_pause);
            }
            videosChildsHolder.item_im.setOnClickListener(this);
            // The position is stored under a keyed tag so onClick can find the item; recycled rows
            // overwrite it with their new position on every bind.
            videosChildsHolder.item_im.setTag(R.id.item_im, position);
        } else {
            videosChildsHolder.item_fr.setVisibility(View.GONE);
        }

        if (type == 2) {
            videosChildsHolder.imageView.setImageResource(videosChilds.isChoose ? R.drawable.dialog_time_check : R.drawable.dialog_time_uncheck);
        } else {
            // -1 means the item has not been downloaded
            if (videosChilds.downloadState == -1)
                videosChildsHolder.imageView.setImageResource(R.drawable.video_item_im);
            else if (videosChilds.downloadState == DownloadManager.STATUS_SUCCESSFUL) {
                // Values other than -1 and STATUS_SUCCESSFUL, such as pending or running, fall to
                // the downloading icon.
                videosChildsHolder.imageView.setImageResource(R.drawable.video_item_im_delete);
            } else
                videosChildsHolder.imageView.setImageResource(R.drawable.video_item_im_downloading);
            videosChildsHolder.imageView.setOnClickListener(this);
            // Both buttons use the same tag key; onClick tells them apart by view id.
            videosChildsHolder.imageView.setTag(R.id.item_im, position);
        }

        return convertView;
    }


    /**
     * Static, so one value is shared by every adapter instance. It starts at STATUS_FAILED, which
     * blocks all taps until setOnDownloadState passes STATUS_SUCCESSFUL.
     */
    public static int partentstate = DownloadManager.STATUS_FAILED;

    public void setOnDownloadState(int state) {
        partentstate = state;
    }

    @Override
    public void onClick(View v) {
        if (partentstate != DownloadManager.STATUS_SUCCESSFUL) {
            // Shows a short toast and ignores the tap.
            Toast.makeText(mContext, "请先借阅", Toast.LENGTH_SHORT).show();
        } else {
            int nowposition = (int) v.getTag(R.id.item_im);
            VideosChilds videosChilds = mVideosChildss.get(nowposition);
            if (v.getId() == R.id.video_item_im) {
                // States other than -1 and STATUS_SUCCESSFUL, for example a download still
                // running, do nothing.
                switch (videosChilds.downloadState) {
                    case -1:
                        DownloadUtil.downloadVideoItem(videosChilds, (FragmentActivity) mContext, onDownloadStart);
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        // A downloadid of -1L means no download row is known, so there is nothing
                        // to delete.
                        if (videosChilds.downloadid != -1L)
                            toDelete(videosChilds);
                        break;
                }
            } else if (v.getId() == R.id.item_im) {

                // A stopped row opens the player with the whole list and this position. A playing
                // row only toggles the player's pause state.
                if (videosChilds.isPlaying == 0) {
                    videosChilds.isPlaying = 1;
                    ((MainActivity) mContext).toPlayerFrament(nowposition, mVideosChildss, videosChilds.partentID, false);
                } else {
                    videosChilds.isPlaying = 0;
                    ((MainActivity) mContext).playerFragment.togglePlayPause();
                }
                // Keeps at most one row marked as playing. Example: tap row 2, then row 5; row 5
                // gets isPlaying 1, row 2 is reset to 0, and oldposition becomes 5. Tapping row 5
                // again flips it back to 0.
                if (oldposition != -1 && oldposition != nowposition)
                    mVideosChildss.get(oldposition).isPlaying = 0;
                oldposition = nowposition;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Asks for confirmation first. The first button does nothing, and the second marks the
     * download row deleted and sets downloadState back to -1, so the row shows the download icon
     * again.
     */
    private void toDelete(final VideosChilds videosChilds) {
        CustomerDialogFragment.showDialog((Activity) mContext, "确认删除：" + videosChilds.Title, "取消", "确认", new CustomerDialogFragment.OnButtonPressedListener() {
            @Override
            public void onButton1Pressed() {

            }

            @Override
            public void onButton2Pressed() {
                mDownloadUtil.markRowDeleted(videosChilds.downloadid);
                videosChilds.downloadState = -1;
                notifyDataSetChanged();
            }
        });
    }


    public static class VideosChildsHolder {
        @InjectView(R.id.video_item_title) public TextView text_title;
        @InjectView(R.id.video_item_im) public ImageView imageView;
        @InjectView(R.id.item_fr) public FrameLayout item_fr;
        @InjectView(R.id.item_circle_im) public CircleImageView item_circle_im;
        @InjectView(R.id.item_im) public ImageView item_im;

        VideosChildsHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
