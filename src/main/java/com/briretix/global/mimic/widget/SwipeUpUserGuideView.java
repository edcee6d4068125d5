/*
 * An overlay that inflates the user guide layout into itself and hides only when its ok button is
 * clicked. Touches elsewhere are consumed, so they don't pass on to views beneath.
 */
package com.briretix.global.mimic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.briretix.global.mimic.R;

public class SwipeUpUserGuideView extends RelativeLayout {



    private View mRootView;

    public SwipeUpUserGuideView(Context context) {
        super(context);
        initializeView(context);
    }

    public SwipeUpUserGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context);
    }

    public SwipeUpUserGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeView(context);
    }

    private void initializeView(Context context) {
        // With attachToRoot true, inflate adds the layout as children and returns this view, so
        // mRootView is the overlay itself.
        mRootView = LayoutInflater.from(context).inflate(R.layout.activity_main_user_guide, this, true);

        View okButton = mRootView.findViewById(R.id.activity_main_user_guide_ok);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // An already hidden guide ignores further clicks.
                if (getVisibility()!= View.VISIBLE){
                    return;
                }
                setVisibility(GONE);

            }
        });
        // Consume touches outside the ok button
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns true (consumed) for points outside the button's bounds, which are read
                // relative to its parent; points on the edge count as inside. For example, with
                // bounds 100–300 by 800–900, a touch at (200, 850) returns false and (50, 850)
                // returns true.
                float downPointX = event.getX();
                float downPointY = event.getY();
                float okTop = okButton.getTop();
                float okLeft = okButton.getLeft();
                float okRight = okButton.getRight();
                float okBottom = okButton.getBottom();
                return (downPointY < okTop || downPointY > okBottom || downPointX < okLeft || downPointX > okRight);
            }
        });
    }


}
