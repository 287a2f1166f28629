package com.pm5.townhero.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.pm5.townhero.utils.Logger;

import java.lang.reflect.Field;

/**
 * ViewPager whose page-change scroll can be given a fixed duration with setScrollDuration. The
 * pager's own Scroller (the private field mScroller) is replaced by reflection with one that uses
 * that duration; until it is set, scrolls keep ViewPager's own durations.
 */
public class CustomViewPager extends ViewPager {

    private String logTag = getClass().getSimpleName();

    private FixedDurationScroller scroller;

    public CustomViewPager(Context context) {
        super(context);
        init(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        try {
            // ViewPager's own interpolator is kept, so only the duration changes.
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            scroller = new FixedDurationScroller(context, (Interpolator) interpolatorField.get(null));

            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            // Without the field the pager keeps its default scroller and durations.
            scroller = null;
            Logger.logInfo(logTag, 0, "scroller : " + e.getMessage());
        }
    }

    /**
     * 페이지 전환 스크롤 시간(ms)을 지정합니다.
     * @param duration 스크롤 시간(ms), 0 이하이면 ViewPager 기본값
     */
    public void setScrollDuration(int duration) {
        if (scroller != null) {
            scroller.duration = duration;
        }
    }

    private static class FixedDurationScroller extends Scroller {

        private int duration = 0;

        FixedDurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration > 0 ? this.duration : duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            startScroll(startX, startY, dx, dy, 250);
        }
    }
}
