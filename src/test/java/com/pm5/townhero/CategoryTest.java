/*
 * Checks the main screen's category tab: tapping it fills a list of ten groups, and clicking the
 * row at position 2 starts CategorySecondActivity with that group's number as a string extra.
 */
package com.pm5.townhero;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;

import com.pm5.townhero.activity.CategorySecondActivity;
import com.pm5.townhero.activity.MainActivity;

import org.junit.Test;

/** M7 the Category tab. */
public class CategoryTest extends AppTest {

    @Test
    public void theCategoryTabListsTheGroupsAndOpensOne() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_page_category);
        ListView groups = main.findViewById(R.id.category_fragment_list_view);
        assertEquals(10, groups.getAdapter().getCount());
        // SearchTest.text reads a TextView inside a freshly built row, so the label is checked
        // against the adapter's data for position 2.
        assertEquals("수리·설치", SearchTest.text(groups.getAdapter().getView(2, null, groups), R.id.category_text));
        groups.performItemClick(groups.getAdapter().getView(2, null, groups), 2, 0);
        Intent started = nextStarted();
        assertEquals(CategorySecondActivity.class.getName(), started.getComponent().getClassName());
        // The group number travels as the string "3", not an int.
        assertEquals("3", started.getStringExtra("cate1No"));
    }
}
