/*
 * Measures a chat row no wider than 70 percent of BaseActivity.screenWidth, computing the cap once
 * at construction and applying it in onMeasure.
 */
package com.pm5.townhero.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pm5.townhero.activity.BaseActivity;

public class CustomChatMeRelativeLayout extends RelativeLayout {
    int mMaxWidth;

    public CustomChatMeRelativeLayout(Context context) {
        super(context);
        // Integer division runs first, so a 1080 px screen gives 1080 / 100 * 70 = 700. A screen
        // width of 0 leaves the cap at 0, which onMeasure ignores.
        mMaxWidth = BaseActivity.screenWidth / 100 * 70;
    }

    public CustomChatMeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxWidth = BaseActivity.screenWidth / 100 * 70;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Caps the bubble width at a share of the screen width
        if (mMaxWidth > 0 && mMaxWidth < width) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
