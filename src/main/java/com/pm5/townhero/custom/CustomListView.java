package com.pm5.townhero.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * GridView that, when expanded, measures to the full height of all its items, so every row is laid
 * out at once and the view does not scroll internally.
 */
public class CustomListView extends GridView
{
    public CustomListView(Context context)
    {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    boolean expanded = false;

    public boolean isExpanded()
    {
        return expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // 0x0FFFFFF stays clear of the two mode bits. AT_MOST lets the grid report its whole
        // content height up to that bound.
        if (isExpanded()) {
            // Calculate entire height by providing a very large height hint.
            // But do not use the highest 2 bits of this integer; those are
            // reserved for the MeasureSpec mode.

            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(0x0FFFFFF,
                            MeasureSpec.AT_MOST));
            ViewGroup.LayoutParams params = getLayoutParams();
            // getLayoutParams() must be non-null, so the view needs layout params from its parent
            // before it is measured while expanded.
            params.height = getMeasuredHeight();

        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        }
    }

    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }
}
