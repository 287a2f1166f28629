package com.pm5.townhero.decoration;

import com.pm5.townhero.callback.SpacingDecoration;

/**
 * 항목 사이 간격(px). The same spacing as callback.SpacingDecoration, under the name the inquiry
 * screen uses.
 */
public class SpaceItemDecoration extends SpacingDecoration {

    public SpaceItemDecoration(int space) {
        super(space);
    }
}
