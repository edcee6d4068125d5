/*
 * Hosts a single child view that slides up from the container's bottom edge and slides back down,
 * with an optional fade of the whole container. setChildView installs the child, bottom-aligned at
 * full width by default, and pop does nothing until it has been called. pop makes the container
 * visible and starts the slide-in. close starts the slide-out and hides the container once it
 * ends, and a click on the container itself also calls close. mIsShow records the shown state for
 * isShow.
 */
package com.briretix.global.mimic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

// 该控件主要用从底部弹出view的时候，需要的一个主容器
public class PopViewFromBottomContainer extends RelativeLayout {

    private Context mContext;

    /**
     * Set true in pop and false in close, closeWithoutAnim and the slide-out listener, so it turns
     * false as soon as close starts, while the container is still visible.
     */
    private boolean mIsShow;

    private TranslateAnimation mDownInAnimation;
    private TranslateAnimation mDownOutAnimation;
    private AlphaAnimation mAlphaIn;
    private AlphaAnimation mAlphaOut;

    private View mView;

    public PopViewFromBottomContainer(Context context) {
        super(context);

        mContext = context;
        init();
    }

    public PopViewFromBottomContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        init();
    }

    public PopViewFromBottomContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        init();
    }

    private void init() {
        // Moves along Y from one full own height down to its laid-out place. For example, a
        // 200px-tall child starts 200px lower and rises over 300 ms; fillAfter keeps the final
        // position.
        mDownInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        mDownInAnimation.setDuration(300);
        mDownInAnimation.setFillAfter(true);

        // The reverse slide, ending one own height below. fillAfter holds it there until the
        // listener set in close hides the container.
        mDownOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        mDownOutAnimation.setDuration(300);
        mDownOutAnimation.setFillAfter(true);

        // A click on the container outside the child closes it; setChildView makes the child
        // clickable so taps on it stay with the child.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
    }

    /**
     * true builds the two 500 ms fades once and keeps reusing them; false drops them, so pop and
     * close skip fading. The fade-out does not keep its end alpha.
     */
    public void setDim(boolean isDim) {
        if(isDim) {
            if (mAlphaIn == null) {
                mAlphaIn = new AlphaAnimation(0f, 1f);
                mAlphaIn.setDuration(500);
                mAlphaIn.setFillAfter(true);
            }

            if (mAlphaOut == null) {
                mAlphaOut = new AlphaAnimation(1f, 0f);
                mAlphaOut.setDuration(500);
                mAlphaOut.setFillAfter(false);
            }
        } else {
            mAlphaIn = null;
            mAlphaOut = null;
        }
    }

    public void setChildView(int id) {
        // Inflated with a null parent, so the layout file's root layout params are not used and
        // the default ones below apply.
        mView = View.inflate(mContext, id, null);
        setChildView(mView, null);
    }

    /**
     * 设置整个popview的视图
     *
     * @param view 添加到container中的view
     * @param layoutParams 填充到container中view的排版方式
     */
    public void setChildView(View view, LayoutParams layoutParams) {
        mView = view;

        LayoutParams layoutp = layoutParams;

        // With no params given, the child spans the full width, wraps its height and sits at the
        // bottom.
        if (layoutp == null) {
            layoutp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutp.addRule(ALIGN_PARENT_BOTTOM);
        }

        // Any earlier child is removed first, so only one child is ever hosted.
        removeAllViews();
        addView(view, layoutp);

        // 防止事件穿透
        mView.setClickable(true);
    }

    /**
     * 弹出popview
     */
    public void pop() {
        // Does nothing without a child or when the container is already visible, so a repeated pop
        // does not restart the slide.
        if (mView != null && getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);

            mView.startAnimation(mDownInAnimation);

            if (mAlphaIn != null) {
                startAnimation(mAlphaIn);
            }

            mIsShow = true;
        }
    }

    /**
     * view消失，并隐藏整个容器
     */
    public void close() {
        // With no child there is nothing to slide, so the container just hides.
        if(mView == null) {
            setVisibility(GONE);
            mIsShow = false;
        } else {
            // Already hidden: skips starting a slide-out on an invisible view.
            if (getVisibility() == GONE) {
                mIsShow = false;
                return;
            }

            // A new listener replaces the last one on each call; it hides the container when the
            // 300 ms slide-out ends.
            mDownOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(GONE);
                    mIsShow = false;
                }
            });

            mView.startAnimation(mDownOutAnimation);
            if (mAlphaOut != null) {
                startAnimation(mAlphaOut);
            }

            mIsShow = false;
        }
    }

    /***
     * view消失，并隐藏整个容器 ，但不带移动的动画，等于简单的setVisibility(GONE)
     */
    public void closeWithoutAnim() {
        // Like close(), this clears mIsShow, but the container hides at once.
        if (mView != null && getVisibility() != GONE) {
            setVisibility(GONE);
        }
        // Cleared even when no child was set or the container was already gone.
        mIsShow = false;
    }

    public boolean isShow() {
        return mIsShow;
    }
}
