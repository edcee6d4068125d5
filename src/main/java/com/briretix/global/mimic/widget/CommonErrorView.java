/*
 * Builds one inflated error panel per instance and switches its icon and message between an
 * empty-data state and a network-error state. The panel can sit in only one parent at a time, so
 * getErrorView and attachToViewGroup first pull it out of any current parent before handing it on.
 * Taps on the icon go to an optional listener, which can be set or replaced at any time after
 * construction.
 */
package com.briretix.global.mimic.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretix.global.mimic.R;

public class CommonErrorView {

    private View mMainView;
    private Context mContext;
    private Listener mListener;
    private ImageView mErrorIcon;
    private TextView mErrorContent;

    public interface Listener {
        void onIconClick(View v);
    }

    public CommonErrorView(Context context) {
        mContext = context;
        initialView();
    }

    public void setListener(Listener l) {
        mListener = l;
    }

    public void setEmptyData() {
        mErrorIcon.setImageResource(R.drawable.icon_common_empty_date);
        mErrorContent.setText(mContext.getResources().getString(R.string.common_no_data));
    }

    public void setNetWorkError() {
        mErrorIcon.setImageResource(R.drawable.icon_common_network_error);
        mErrorContent.setText(mContext.getResources().getString(R.string.common_network_error));
    }

    /**
     * Detaching first lets the caller add the returned view to a new parent without the framework
     * rejecting a view that already has one.
     */
    public View getErrorView() {
        detachFromParent();
        return mMainView;
    }

    public void attachToViewGroup(ViewGroup container) {
        container.addView(getErrorView());
    }

    public void detachFromParent() {
        if (mMainView.getParent() != null) {
            ((ViewGroup) mMainView.getParent()).removeView(mMainView);
        }
    }

    private void initialView() {
        //keep mMainView single object
        mMainView = LayoutInflater.from(mContext).inflate(R.layout.common_error_view, null, false);
        mErrorContent = mMainView.findViewById(R.id.error_content);
        mErrorIcon = mMainView.findViewById(R.id.error_icon);
        mErrorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap is ignored.
                if (mListener != null) {
                    mListener.onIconClick(v);
                }
            }
        });
    }
}
