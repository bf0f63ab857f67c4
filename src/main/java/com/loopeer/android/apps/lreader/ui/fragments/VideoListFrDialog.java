/*
 * Bottom dialog that lists either videos to play or timer choices, depending on type. In type 1 it
 * shows the given video list and hands a tapped position to the host MainActivity's player. In
 * type 2 it builds three timer entries, asks the host to close after the matching delay and
 * remembers the chosen label in preferences. Type and list survive re-creation through the saved
 * state, and the adapter is rebuilt on each start.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.api.entities.VideosChilds;
import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.ui.adapter.VideoChildsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.util.FBReaderUtil;

public class VideoListFrDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    @InjectView(android.R.id.list)
    public ListView mListView;

    @InjectView(android.R.id.text2)
    public TextView dialogVideoTextClose;
    @InjectView(android.R.id.text1)
    public TextView dialogVideoText;

    private Context context;
    private int screenHigh;
    private int screenWidth;

    /**
     * 1 selects the playlist mode and 2 the timer mode.
     */
    int type = 1;
    /**
     * Timer labels and their delays pair by index; the first is 15 * 60 * 1000 = 900000 ms, and
     * the long suffix keeps each product in long arithmetic.
     */
    String[] times = new String[]{"15分钟后", "30分钟后", "60分钟后"};
    Long[] ms = new Long[]{15 * 60 * 1000l, 30 * 60 * 1000l, 60 * 60 * 1000l};
    /**
     * Preference key holding the label of the last chosen timer.
     */
    public String key = "NOWTIMER";
    SharedPreferences sp;

    public VideoListFrDialog() {
    }

    /**
     * Arguments live in fields, and type and the list are kept in the saved state. When the system
     * re-creates the dialog through the empty constructor, onAttach sets context and sp again.
     */
    @SuppressLint("ValidFragment")
    public VideoListFrDialog(Context context, int type) {
        this.context = context;
        this.type = type;
        sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * This form leaves type 1, so it only suits the playlist mode.
     */
    @SuppressLint("ValidFragment")
    public VideoListFrDialog(Context context, List<VideosChilds> mVideoChildsDownload) {
        this.context = context;
        this.mVideoChildsDownload = mVideoChildsDownload;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved values override the defaults, so a re-created dialog keeps its mode and list.
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog);
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type");
            mVideoChildsDownload = savedInstanceState.getParcelableArrayList("list");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", type);
        if (mVideoChildsDownload != null) {
            // Copied into an ArrayList because the bundle only accepts that type for parcelable
            // lists.
            outState.putParcelableArrayList("list", new ArrayList<VideosChilds>(mVideoChildsDownload));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        screenHigh = FBReaderUtil.getScreenPixel(context).heightPixels;
        screenWidth = FBReaderUtil.getScreenPixel(context).widthPixels;
        View layout = inflater.inflate(R.layout.dialog_video_list, null);
        ButterKnife.inject(this, layout);


        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        // text1 is shown only in playlist mode.
        if (type != 1) {
            dialogVideoText.setVisibility(View.GONE);
        }
        window.setAttributes(wlp);

        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on each start, after the dialog window exists, so the window can be sized and the
        // adapter rebuilt.
        init();
    }

    private void init() {
        Dialog dialog = getDialog();

        if (dialog != null) {
            // Stretches the dialog across the screen at its content height.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialogVideoTextClose.setOnClickListener(this);
        // Timer mode replaces any saved list with fresh entries, so the stored preference alone
        // decides which one is marked.
        if (type == 2) {
            initList();
        }
        mAdapter = new VideoChildsAdapter(getActivity(), mVideoChildsDownload, type);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        if (mVideoChildsDownload != null && !mVideoChildsDownload.isEmpty())
            guid = mVideoChildsDownload.get(0).partentID;
    }

    public void initList() {
        mVideoChildsDownload = new ArrayList<VideosChilds>();
        String nowtimer = sp.getString(key, "");
        for (int i = 0; i < times.length; i++) {
            VideosChilds videosChilds = new VideosChilds();
            videosChilds.Title = times[i];
            // Marks the entry whose label equals the stored one, ignoring case.
            if (times[i].equalsIgnoreCase(nowtimer)) {
                videosChilds.isChoose = true;
            }
            mVideoChildsDownload.add(videosChilds);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == android.R.id.text2) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the injected views so the dialog keeps no references once its view is destroyed.
        ButterKnife.reset(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Playlist mode passes the tapped index, the whole list and the parent id to the host,
        // which must be a MainActivity.
        if (type == 1)
            ((MainActivity) context).toPlayerFrament(position, mVideoChildsDownload, guid, true);
        else {
            ((MainActivity) context).TimingClose(ms[position]);
            // commit writes the label synchronously before the dialog closes, and the next
            // initList reads it back to mark this entry.
            sp.edit().putString(key, times[position]).commit();
            // Clears every mark and then sets only the tapped one, so at most one timer entry is
            // marked.
            for (int i = 0; i < mVideoChildsDownload.size(); i++) {
                mVideoChildsDownload.get(i).isChoose = false;
            }
            mVideoChildsDownload.get(position).isChoose = true;
            mAdapter.notifyDataSetChanged();

        }
        dismiss();
    }

    private VideoChildsAdapter mAdapter;
    private List<VideosChilds> mVideoChildsDownload;
    private String guid;
}
