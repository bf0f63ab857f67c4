/*
 * Shows four reading counters fetched for the stored user name, plus a RecentlyFragment. onCreate
 * binds views and calls refreshReadData, which passes the activity to StatisticalUtil as its
 * ReadDataListener and places the fragment in recently_fr. getReadData parses the JSON reply into
 * four string fields and always pushes them to their TextViews, falling back to zero texts on an
 * empty or non-200 reply.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.fragments.RecentlyFragment;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;
import com.loopeer.android.apps.lreader.utilities.CommonPreferences;
import com.root.StatisticalUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends BaseActivity implements LTitlebarView.OnTitlebarIconClickListener,StatisticalUtil.ReadDataListener {
    @InjectView(R.id.new_my_login)
    CircleImageView newMyLogin;
    @InjectView(R.id.new_my_name)
    TextView newMyName;
    @InjectView(R.id.today_read)
    TextView todayRead;
    @InjectView(R.id.all_read)
    TextView allRead;
    @InjectView(R.id.book_been_readed)
    TextView bookBeenReaded;
    @InjectView(R.id.book_readed)
    TextView bookReaded;
    @InjectView(R.id.exit_text)
    TextView exitText;

    @InjectView(R.id.recently_fr)
    FrameLayout recentlyFr;


    @InjectView(R.id.titlebar)
    LTitlebarView mTitlebarView;

    private RecentlyFragment recentlyFragment;

    /**
     * Zero placeholders shown until a reply arrives; initReadData restores these same four values.
     */
    private String today = "0分钟";
    private String total = "0小时";
    private String read = "0本";
    private String complete = "0本";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);
        ButterKnife.inject(this);
        mTitlebarView.setOnTitlebarIconClickListener(this);

        refreshReadData();
    }
    @OnClick(R.id.exit_text)
    public void ExitClick(){

    }
    @Override
    public void OnLeftIconClick() {
        finish();
    }

    @Override
    public void OnRightIconClick() {

    }

    /**
     * Everything sits in one try, so an exception from the user name lookup or the stats request
     * also skips adding the fragment.
     */
    public void refreshReadData() {
        try {

            String username = CommonPreferences.getInstance(this).getUserName();
            StatisticalUtil.getReadData(this, username);
            // Created once and kept in the field, so later refreshes reuse the same instance.
            if (recentlyFragment == null)
                recentlyFragment = RecentlyFragment.newInstance(false);
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().replace(R.id.recently_fr, recentlyFragment, "recently")
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void getReadData(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                // new JSONObject throws JSONException on malformed text before any field is
                // assigned, so in that case the views keep showing the previous values.
                JSONObject jsonObject = new JSONObject(response);
                // A missing code yields 0 from optInt and takes the reset branch. Example:
                // {"code":200,"data":{"today":"15分钟","total":"2小时","read":"3本","complete":"1本"}}
                // fills all four fields as given.
                int code = jsonObject.optInt("code");
                if(code==200) {
                    JSONObject data_object = jsonObject.optJSONObject("data");
                    if(data_object!=null) {
                        // optString does not fall back to the zero texts, so a key absent from
                        // data replaces the old value with optString's default instead of "0分钟".
                        today = data_object.optString("today");
                        total = data_object.optString("total");
                        read = data_object.optString("read");
                        complete = data_object.optString("complete");
                    }else {
                        initReadData();
                    }


                }
                else {
                    initReadData();
                }
            } else {
                initReadData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the JSON failure, so the TextViews always show the
            // current field values.
            todayRead.setText(today);
            allRead.setText(total);
            bookBeenReaded.setText(read);
            bookReaded.setText(complete);
        }
    }

    private void initReadData() {
        today = "0分钟";
        total = "0小时";
        read = "0本";
        complete = "0本";
    }
}
