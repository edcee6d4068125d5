package com.briretix.global.mimic.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.briretix.global.mimic.R;
import com.briretix.global.mimic.view.fragment.SettingFragment;
import com.briretix.global.mimic.widget.MimicTitleBar;

/**
 * Hosts SettingFragment. SettingFragment sets RESULT_OK after logout; a saved profile (2028
 * answered with 2003) is passed on to the launcher as 2003.
 */
public class SettingActivity extends BaseActivity {
    private MimicTitleBar mTitleBar;

    public static void launch(BaseActivity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SettingActivity.class), requestCode);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_setting;
    }

    @Override
    public void initialView() {
        mTitleBar = (MimicTitleBar) findViewById(R.id.activity_setting_titlebar);
    }

    @Override
    public void initialData() {
        ((TextView) mTitleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_CENTER)).setText(R.string.fragment_mine_setting);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_setting_container, SettingFragment.newInstance()).commit();
    }

    @Override
    public void setListener() {
        mTitleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_LEFT).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2028 && resultCode == 2003) {
            setResult(2003);
        }
    }
}
