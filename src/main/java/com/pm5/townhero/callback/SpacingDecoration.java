package com.pm5.townhero.callback;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 가로 목록의 항목 사이 간격(px). The first item gets no left space, every later item gets
 * the given space on its left.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpacingDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = space;
        }
    }
}
