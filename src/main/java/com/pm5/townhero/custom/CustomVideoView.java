/*
 * A video view that ignores its parent's size constraints and always measures itself to the
 * default display's full width and to its height plus 90 pixels.
 */
package com.pm5.townhero.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {
    public CustomVideoView(Context context) {
        super(context);
        init(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = mWindowManager.getDefaultDisplay();
        mDisplay.getMetrics(metrics);

        // Both measure specs are unused, so a 1080x1920 display yields a measured size of
        // 1080x2010 whatever the parent allows.
        setMeasuredDimension(metrics.widthPixels, metrics.heightPixels + 90);
    }
}
