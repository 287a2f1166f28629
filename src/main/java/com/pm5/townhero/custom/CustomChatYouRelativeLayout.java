/*
 * Measures a chat row no wider than 65 percent of BaseActivity.screenWidth, computing the cap once
 * at construction and applying it in onMeasure.
 */
package com.pm5.townhero.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pm5.townhero.activity.BaseActivity;

public class CustomChatYouRelativeLayout extends RelativeLayout {
    int mMaxWidth;

    public CustomChatYouRelativeLayout(Context context) {
        super(context);
        mMaxWidth = BaseActivity.screenWidth / 100 * 65;
    }

    public CustomChatYouRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxWidth = BaseActivity.screenWidth / 100 * 65;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Caps the bubble width at a share of the screen width
        if (mMaxWidth > 0 && mMaxWidth < width) {
            // Only the size changes and the parent's mode is kept, so an AT_MOST 1000 spec on a
            // 1080 px screen becomes AT_MOST 650 (1080 / 100 * 65).
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
