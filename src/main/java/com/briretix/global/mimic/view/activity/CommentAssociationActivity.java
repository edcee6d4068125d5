/*
 * Hosts a CommentAssociationFragment in the same layout the comment screen uses. It can be opened
 * plainly, for a result, or with feed, user and video ids. The soft keyboard is kept hidden when
 * the screen opens. Results reaching the activity are forwarded to the fragment, which is found by
 * tag.
 */
package com.briretix.global.mimic.view.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.briretix.global.mimic.R;
import com.briretix.global.mimic.view.fragment.CommentAssociationFragment;
import com.briretix.global.mimic.widget.MimicTitleBar;

public class CommentAssociationActivity extends BaseActivity {

    private TextView mTitleLabel;
    private MimicTitleBar mTitleBar;

    CommentAssociationFragment mCommentAssociationFragment;

    public static void launch(Context context) {
        Intent intent = new Intent(context, CommentAssociationActivity.class);
        context.startActivity(intent);
    }

    /**
     * The caller's onActivityResult receives the result under requestCode.
     */
    public static void launch(BaseActivity activity,int requestCode) {
        Intent intent = new Intent(activity, CommentAssociationActivity.class);
        activity.startActivityForResult(intent,requestCode);

    }
    /**
     * Uses the same extra keys, in the same order, as CommentActivity.launch.
     */
    public static void launch(Context context, String feedId, String userId, String videoId) {
        Intent intent = new Intent(context, CommentAssociationActivity.class);
        intent.putExtra("intent_param_param", feedId);
        intent.putExtra("intent_param_data", userId);
        intent.putExtra("intent_param_index", videoId);

        context.startActivity(intent);
    }
    @Override
    public int getMainLayout() {
        // Shares activity_comment, so the title bar and container ids match CommentActivity.
        return R.layout.activity_comment;
    }

    @Override
    public void initialView() {
        mTitleBar = (MimicTitleBar) findViewById(R.id.fragment_comment_list_titleBar);
        mTitleLabel = (TextView) mTitleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_CENTER);
    }

    @Override
    public void initialData() {
        mCommentAssociationFragment = CommentAssociationFragment.newInstance();
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the soft keyboard hidden when the window gains
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mTitleLabel.setText(R.string.activity_comment_association_title);

        // The fragment is committed only when an intent exists. Otherwise a failure toast is
        // shown.
        if (getIntent() != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ftr = fragmentManager.beginTransaction();
            // The tag "comment_association" must match the lookup in onActivityResult.
            ftr.replace(R.id.activity_video_detail_container, mCommentAssociationFragment, "comment_association");
            ftr.commit();
        } else {
            Toast.makeText(this, R.string.activity_comment_association_loading_data_failed, Toast.LENGTH_SHORT).show();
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The same tag is used as at commit. instanceof also rejects null when no fragment carries
        // the tag yet.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("comment_association");
        if (fragment instanceof CommentAssociationFragment) {
            CommentAssociationFragment comment = (CommentAssociationFragment) fragment;
            comment.onActivityResult(requestCode, resultCode, data);
        }

    }

}
