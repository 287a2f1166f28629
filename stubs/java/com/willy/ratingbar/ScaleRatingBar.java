// Stand-in for com.willy.ratingbar.ScaleRatingBar (SimpleRatingBar by ome450901): not served on
// Maven Central. Own code written from the app's use: a view found by id that shows and keeps a
// rating (setRating, getRating).
//
// A row of five stars drawn as plain shapes, filled in half steps by the rating. A tap sets the
// rating to the tapped star (the left half of a star gives a half), as on the library's bar.
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ScaleRatingBar extends LinearLayout {

    private static final int NUM_STARS = 5;
    private static final int FILLED_COLOR = 0xFFFFB400;
    private static final int EMPTY_COLOR = 0xFFDDDDDD;

    private float rating;

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int size = Math.round(20 * getResources().getDisplayMetrics().density);
        int gap = Math.round(2 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < NUM_STARS; i++) {
            ImageView star = new ImageView(context);
            star.setImageDrawable(new LayerDrawable(new Drawable[]{
                    starShape(EMPTY_COLOR, size),
                    new ClipDrawable(starShape(FILLED_COLOR, size), Gravity.START, ClipDrawable.HORIZONTAL)}));
            star.setPadding(gap, gap, gap, gap);
            addView(star, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        showRating();
    }

    private static Drawable starShape(int color, int size) {
        Path path = new Path();
        for (int i = 0; i < 10; i++) {
            double angle = Math.toRadians(-90 + i * 36);
            float radius = i % 2 == 0 ? 50f : 20f;
            float x = 50f + (float) (radius * Math.cos(angle));
            float y = 52f + (float) (radius * Math.sin(angle));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        ShapeDrawable shape = new ShapeDrawable(new PathShape(path, 100f, 100f));
        shape.getPaint().setColor(color);
        shape.setIntrinsicWidth(size);
        shape.setIntrinsicHeight(size);
        return shape;
    }

    public void setRating(float rating) {
        this.rating = Math.max(0f, Math.min(rating, NUM_STARS));
        showRating();
    }

    public float getRating() {
        return rating;
    }

    private void showRating() {
        for (int i = 0; i < getChildCount(); i++) {
            float fill = Math.max(0f, Math.min(1f, rating - i));
            ((ImageView) getChildAt(i)).setImageLevel(Math.round(fill * 10000));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float value = NUM_STARS;
            for (int i = 0; i < getChildCount(); i++) {
                ImageView star = (ImageView) getChildAt(i);
                if (x < star.getRight()) {
                    value = x < star.getLeft() + star.getWidth() / 2f ? i + 0.5f : i + 1f;
                    break;
                }
            }
            setRating(value);
            performClick();
        }
        return true;
    }
}
