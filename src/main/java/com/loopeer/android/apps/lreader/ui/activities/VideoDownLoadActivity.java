/*
 * Lets the user choose videos from a list passed in the starting intent, and returns the chosen
 * ones as the activity result. onCreate reads the list and shows it through VideoChildsAdapter.
 * Tapping a row flips that item's isChoose flag, and the check box sets the flag on every item.
 * The choice is stored on the VideosChilds objects themselves, which the adapter shares. Download
 * collects the chosen items with getList, returns them with RESULT_OK and finishes.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.api.entities.VideosChilds;
import com.loopeer.android.apps.lreader.ui.adapter.VideoChildsAdapter;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

import java.util.ArrayList;
import java.util.List;

public class VideoDownLoadActivity extends BaseActivity implements LTitlebarView.OnTitlebarIconClickListener
        , AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    @InjectView(R.id.titlebar)
    LTitlebarView titlebar;
    @InjectView(android.R.id.list)
    ListView mListView;
    @InjectView(R.id.download_now)
    TextView downloadNow;
    @InjectView(R.id.download_check)
    CheckBox downloadCheck;
    @InjectView(R.id.text_li)
    LinearLayout textLi;

    /**
     * The same objects the adapter shows. It is null when the intent's bundle holds no list under
     * "download_list".
     */
    private List<VideosChilds> mVideoChildsDownload;
    private VideoChildsAdapter mAdapter;

    /**
     * The result is nested: the intent extra "download_count" holds a Bundle, and that Bundle
     * holds the list under the same key, so the caller has to unwrap both. The list is empty when
     * nothing is chosen.
     */
    @OnClick(R.id.download_now)
    public void Download() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("download_count", getList());
        intent.putExtra("download_count", bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_download);
        ButterKnife.inject(this);
        titlebar.setOnTitlebarIconClickListener(this);
        downloadCheck.setOnCheckedChangeListener(this);
        // The list arrives as a Bundle extra named "download_list" that holds the list under that
        // same key.
        mVideoChildsDownload = getIntent().getBundleExtra("download_list").getParcelableArrayList("download_list");
        if(mVideoChildsDownload!=null){
            // The adapter and the row listener are only attached when a list was passed, so
            // onItemClick only runs with a non-null list.
            mAdapter = new VideoChildsAdapter(this,mVideoChildsDownload, 2);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
        }
    }

    @Override
    public void OnLeftIconClick() {
        finish();
    }

    @Override
    public void OnRightIconClick() {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setState(isChecked);
    }

    private void setState(boolean istoalldownload) {
        // The flags are changed on the same objects the adapter shows, so notifyDataSetChanged
        // redraws them. Without a list there is nothing to choose.
        if(mVideoChildsDownload==null){
            return;
        }
        for (VideosChilds videosChildss : mVideoChildsDownload) {
                videosChildss.isChoose = istoalldownload;
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns a new list of chosen items in their original order. It is empty if none are chosen
     * or no list was passed.
     */
    private ArrayList<VideosChilds> getList() {
        ArrayList<VideosChilds> childs = new ArrayList<VideosChilds>();
        if(mVideoChildsDownload==null){
            return childs;
        }
        for (VideosChilds videosChildss : mVideoChildsDownload) {
            if(videosChildss.isChoose){
                childs.add(videosChildss);
            }
        }
        return childs;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Flips the flag of the item at position, and notifyDataSetChanged redraws the row from
        // it.
        if(mVideoChildsDownload.get(position).isChoose){
            mVideoChildsDownload.get(position).isChoose = false;
        }else {
            mVideoChildsDownload.get(position).isChoose = true;
        }
        mAdapter.notifyDataSetChanged();
    }

}
