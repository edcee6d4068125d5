/*
 * Shows the about screen, with a fixed title and the client version prefixed by "V". The back view
 * in the title bar closes the activity.
 */
package com.briretix.global.mimic.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.briretix.global.mimic.R;
import com.briretix.global.mimic.utils.DeviceUtil;
import com.briretix.global.mimic.widget.MimicTitleBar;

public class AboutUsActivity extends BaseActivity {

    private TextView mBackView;
    private TextView mCenterView;
    private MimicTitleBar mMimicTitleBar;
    private TextView mVersion;
    private final static String VERSION_TAG = "V";

    /**
     * Starts the screen with an explicit intent that carries no extras.
     */
    public static void lauch(BaseActivity activity) {
        Intent intent = new Intent(activity, AboutUsActivity.class);
        activity.startActivity(intent);
    }

    @Override

    public int getMainLayout() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initialView() {
        mMimicTitleBar = findViewById(R.id.activity_aboutus_titlebar);
        // The left and center title views are cast to TextView, so the title bar must supply
        // TextViews in those slots or a ClassCastException is thrown.
        mBackView = (TextView) mMimicTitleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_LEFT);
        mCenterView = (TextView) mMimicTitleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_CENTER);
        mVersion = (TextView) findViewById(R.id.activity_about_us_version);
    }

    @Override
    public void initialData() {
        mCenterView.setText(R.string.activity_about_us_title);
        // The "V" prefix is joined directly to the version name, with no space between them.
        mVersion.setText(VERSION_TAG + DeviceUtil.getClientVersionName());
    }

    @Override
    public void setListener() {
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
