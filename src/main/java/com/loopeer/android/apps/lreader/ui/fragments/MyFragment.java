/*
 * Builds the personal page: tapping a row opens an activity or, for the cache row, asks for
 * confirmation before clearing external cache, and a toggle keeps the Wi-Fi auto-download
 * preference. Views are bound in onCreateView, click listeners and the toggle state are set in
 * onViewCreated, and bindings are cleared in onDestroyView. This class itself is the click
 * listener for the rows.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;

import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.activities.AboutActivity;
import com.loopeer.android.apps.lreader.ui.activities.MyHighLightActivity;
import com.loopeer.android.apps.lreader.ui.activities.SettingActivity;
import com.loopeer.android.apps.lreader.utilities.DataCleanManager;
import com.loopeer.android.apps.lreader.utilities.PrefUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyFragment extends BaseFragment implements View.OnClickListener{


    @InjectView(R.id.new_my_login)
    CircleImageView newMyLogin;

    @InjectView(R.id.new_my_name)
    TextView newMyName;


    @InjectView(R.id.new_my_yue_re)
    RelativeLayout newMyYueRe;

    @InjectView(R.id.new_my_biji_re)
    RelativeLayout newMyBijiRe;

    @InjectView(R.id.new_my_only_wifi)
    RelativeLayout newMyOnlyWifi;

    @InjectView(R.id.new_my_fan_re)
    RelativeLayout newMyFanRe;
    @InjectView(R.id.new_my_cachae_re)
    RelativeLayout newMyCachaeRe;

    @InjectView(R.id.new_my_about)
    RelativeLayout newMyAbout;

    @InjectView(R.id.switch_setting_wifi)
    ToggleButton mToogleButtonWiFi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.l_fragment_my,container,false);
        // Binds the fields and the toggle listener before onViewCreated reads them.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        newMyYueRe.setOnClickListener(this);
        newMyBijiRe.setOnClickListener(this);
        newMyOnlyWifi.setOnClickListener(this);
        newMyFanRe.setOnClickListener(this);
        newMyCachaeRe.setOnClickListener(this);
        newMyAbout.setOnClickListener(this);
        // The settings row is not a bound field, so it is found by id directly.
        view.findViewById(R.id.new_my_setting).setOnClickListener(this);

		// The check-change listener is already attached, so if the stored value differs from the
		// layout's initial state this call fires onCheckedChanged, which writes the same value
		// back.
		mToogleButtonWiFi.setChecked(PrefUtils.isWifiAutoDownload(getActivity()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references once the view is destroyed; they are bound again when the view
        // is next created.
        ButterKnife.reset(this);
    }


    //增加一个点击事件
    @Override
    public void onClick(View v) {
        // One listener serves every row, so the view id decides which screen opens.
        switch (v.getId()){

            case R.id.new_my_yue_re:
                NavUtil.startMyInfoActivity(getActivity());
            break;

            case R.id.new_my_biji_re:
                startActivity(new Intent(getActivity(), MyHighLightActivity.class));
            break;

            case R.id.new_my_cachae_re:
               // Clearing happens only from the dialog's first button and is followed by a short
               // toast; the second button's callback does nothing.
               CustomerDialogFragment.showDialog(getActivity(),
                       "确定要清理缓存文件吗？", "确定", "取消",
                       new CustomerDialogFragment.OnButtonPressedListener(){
                    @Override
                    public void onButton1Pressed() {
                        DataCleanManager.cleanExternalCache(getActivity());
                        Toast.makeText(getActivity(), "清理成功", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onButton2Pressed() {
                    }
                });

            break;

            case R.id.new_my_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;

            case R.id.new_my_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;

        }
    }

    @OnCheckedChanged(R.id.switch_setting_wifi)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The id check ties the preference write to the Wi-Fi toggle even if this handler is bound
        // to other buttons.
        switch (buttonView.getId()) {
            case R.id.switch_setting_wifi:
                // Stores the new state, which onViewCreated reads back the next time the view is
                // built.
                PrefUtils.markWifiAutoDownload(getActivity(), isChecked);
                break;
            default:
                break;
        }
    }

}
