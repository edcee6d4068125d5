/*
 * A ScrollView whose only child is a CommonTapRefreshLayout, created in code and centered. Each
 * public method forwards to that child. The empty and network-error calls first set the image and
 * text to show.
 */
package com.briretix.global.mimic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.briretix.global.mimic.R;

/*
ScrollView hosting a centered CommonTapRefreshLayout for the empty, network error and loading states
**/
public class ScrollTapRefreshLayout extends ScrollView {

    private Context mContext;

    public CommonTapRefreshLayout mRefreshLayout;

    public ScrollTapRefreshLayout(Context context) {
        super(context);

        attachScrollView(context);
    }

    public ScrollTapRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        attachScrollView(context);
    }

    public ScrollTapRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        attachScrollView(context);
    }

    /**
     * All three constructors run this. A ScrollView takes one direct child, so this refresh layout
     * fills that slot.
     */
    private void attachScrollView(Context context) {
        this.mContext = context;
        mRefreshLayout = new CommonTapRefreshLayout(context);
        // ScrollView extends FrameLayout, so its default params are FrameLayout params; CENTER
        // keeps the content centered when it is smaller than the scroll area.
        FrameLayout.LayoutParams layoutParams = generateDefaultLayoutParams();
        layoutParams.gravity =  Gravity.CENTER;
        addView(mRefreshLayout, layoutParams);
    }


    /**
     * The resource id becomes the confirm text. Each setter returns the layout, so the calls chain
     * into displayEmptyView.
     */
    public void displayEmptyView(int stringResource) {
        mRefreshLayout.setConfirmText(stringResource)
                .setImageResources(R.drawable.icon_common_empty_date)
                .displayEmptyView();
    }

    public void displayNetworkErrorView() {
        mRefreshLayout.setImageResources(R.drawable.icon_common_network_error)
                .setConfirmText(R.string.common_network_error)
                .displayNetworkErrorView();
    }

    public void tapLayoutHasCompleted() {
        mRefreshLayout.tapLayoutHasCompleted();
    }

    public void displayLoadingView() {
        mRefreshLayout.displayLoadingView();
    }

    public void displayNothingView() {
        mRefreshLayout.displayNothingView();
    }

    /**
     * Tap callbacks from the refresh layout go straight to this listener.
     */
    public void setOnTabListener(CommonTapRefreshLayout.TapListener tabListener) {
        mRefreshLayout.setOnTapListener(tabListener);
    }
}
