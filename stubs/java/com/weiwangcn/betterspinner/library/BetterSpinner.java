// Stand-in for com.weiwangcn.betterspinner.library.BetterSpinner (BetterSpinner 1.1.0): not
// served on Maven Central. Own code written from the app's use (an AutoCompleteTextView given an
// ArrayAdapter, an item-click listener and text).
//
// A spinner made of an AutoCompleteTextView: the text cannot be typed, a tap (or performClick)
// drops the whole list down, and the picked item shows as the text, the normal
// AutoCompleteTextView behaviour. The list is never filtered by the text.
package com.weiwangcn.betterspinner.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class BetterSpinner extends AutoCompleteTextView {

    public BetterSpinner(Context context) {
        super(context);
        init();
    }

    public BetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setKeyListener(null);
        // A tap clicks at once instead of first taking focus for typing.
        setFocusableInTouchMode(false);
    }

    @Override
    public boolean enoughToFilter() {
        return false;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        showDropDown();
        return handled;
    }
}
