/*
 * Hosts a CommentFragment under a title bar. The launchers store feed, user and video ids under
 * generic intent keys, and the message-box launcher also adds a nick name and a uid. initialData
 * chooses the fragment factory by whether "uid" is present, then commits the fragment with the tag
 * "comment". onActivityResult uses that tag to forward results to the fragment.
 */
package com.briretix.global.mimic.view.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.briretix.global.mimic.R;
import com.briretix.global.mimic.view.controller.thirdplatform.ThirdPlatformManager;
import com.briretix.global.mimic.view.fragment.CommentFragment;
import com.briretix.global.mimic.widget.MimicTitleBar;

public class CommentActivity extends BaseActivity {

    private TextView mTitleLabel;
    private MimicTitleBar mTitleBar;
    private CommentFragment mCommenFragment;

    private ThirdPlatformManager mThirdPlatformManager;

    /**
     * With no extras, initialData passes null for all three ids.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, CommentActivity.class);
        context.startActivity(intent);
    }

    /**
     * Key mapping: feedId goes under "intent_param_param", userId under "intent_param_data", and
     * videoId under "intent_param_index".
     */
    public static void launch(Context context, String feedId, String userId, String videoId) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("intent_param_param", feedId);
        intent.putExtra("intent_param_data", userId);
        intent.putExtra("intent_param_index", videoId);
        context.startActivity(intent);
    }
    /**
     * Adds "nick_name" and "uid". Only "uid" decides which fragment factory is used.
     */
    public static void launchFormMessageBox(Context context, String feedId, String userId, String videoId,String messageUserNiceName,String messageUseId) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("intent_param_param", feedId);
        intent.putExtra("intent_param_data", userId);
        intent.putExtra("intent_param_index", videoId);
        intent.putExtra("nick_name", messageUserNiceName);
        intent.putExtra("uid", messageUseId);
        context.startActivity(intent);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_comment;
    }

    @Override
    public void initialView() {
        mTitleBar = (MimicTitleBar) findViewById(R.id.fragment_comment_list_titleBar);
        mTitleLabel = (TextView) mTitleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_CENTER);
    }

    @Override
    public void initialData() {

        mTitleLabel.setText(R.string.activity_comment_title);

        mThirdPlatformManager = ThirdPlatformManager.getInstance(this);

        if (getIntent() != null) {
            // A present uid selects the five-argument factory even when "nick_name" is missing, in
            // which case null is passed for it.
            if (getIntent().getStringExtra("uid") != null) {
                mCommenFragment = CommentFragment.newInstance(getIntent().getStringExtra("intent_param_param"), getIntent().getStringExtra("intent_param_data"), getIntent().getStringExtra("intent_param_index"), getIntent().getStringExtra("nick_name"), getIntent().getStringExtra("uid"));
            } else {
                mCommenFragment = CommentFragment.newInstance(getIntent().getStringExtra("intent_param_param"), getIntent().getStringExtra("intent_param_data"), getIntent().getStringExtra("intent_param_index"));
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ftr = fragmentManager.beginTransaction();
            // The tag "comment" must match the lookup in onActivityResult. Because initialData
            // runs on every onCreate, a recreated activity replaces any restored fragment with a
            // fresh one.
            ftr.replace(R.id.activity_video_detail_container, mCommenFragment, "comment");
            // commit is asynchronous, so the fragment is attached after this method returns.
            ftr.commit();
        } else {
            Toast.makeText(this, R.string.activity_comment_loading_data_failed, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void setListener() {
        mTitleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_LEFT).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super may only pop a fragment back-stack entry, so finish is called to close the
        // activity in every case.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // instanceof also rejects null when no fragment carries the tag yet.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("comment");
        if (fragment instanceof CommentFragment) {
            CommentFragment comment = (CommentFragment) fragment;
            comment.onActivityResult(requestCode, resultCode, data);
        }

    }

}
