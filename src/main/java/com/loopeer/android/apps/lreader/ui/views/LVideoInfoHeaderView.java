/*
 * A header view that shows one video's author line, name and cover image. The constructor inflates
 * the layout and binds the child views. A caller then passes a VideoDownload to setVideoDownload
 * and calls layoutView, which fills the views from its videoInfo.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.api.entities.Video;
import com.loopeer.android.apps.lreader.api.entities.VideosArticle;
import com.loopeer.android.apps.lreader.api.transforms.VideoDownload;
import com.loopeer.android.apps.lreader.utilities.ServiceUtils;

public class LVideoInfoHeaderView extends LinearLayout {
    @InjectView(R.id.image_videoinfo_thumb)
    ImageView mBookCover;
    @InjectView(R.id.text_videoinfo_kind)
    TextView textVideoinfoKind;
    @InjectView(R.id.text_videoinfo_note)
    TextView textVideoinfoNote;
    @InjectView(R.id.text_videoinfo_name)
    TextView mBookName;

    /**
     * Set only through setVideoDownload; layoutView does nothing while this or its videoInfo is
     * null.
     */
    private VideoDownload mVideoDownload;


    public LVideoInfoHeaderView(Context context) {
        this(context, null);
    }

    public LVideoInfoHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LVideoInfoHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        LayoutInflater.from(context).inflate(R.layout.l_video_header, this);
        // Binding must come after inflation, because the bound views are looked up inside the
        // layout just added to this view.
        ButterKnife.inject(this);//注入视图
    }

    public void setVideoDownload(VideoDownload videoDownload) {
        mVideoDownload = videoDownload;
    }

    public void layoutView() {
        if (mVideoDownload == null) {
            return;
        }

        Video video = mVideoDownload.videoInfo;
        if (video == null) return;

        textVideoinfoKind.setText(getResources().getString(R.string.video_info_author, getAuthor(video)));	//设置视频作者
        mBookName.setText(video.videoName);		//设置视频名
        // The cover loads asynchronously through Picasso, and the placeholder shows until the
        // image arrives.
        ServiceUtils.getPicasso(getContext()).load(video.getVideoCover_http())
                .placeholder(R.drawable.placeholder).into(mBookCover);

    }

    /**
     * Joins the artist names, each followed by a space: names A and B give "A B ". A null artist
     * list gives an empty string.
     */
    private String getAuthor(Video video) {
        StringBuilder sb = new StringBuilder();
        if(video.Artists != null){
            for(VideosArticle vr : video.Artists){
                sb.append(vr.Name + " ");
            }
        }

        return sb.toString();
    }
}
