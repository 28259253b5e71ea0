/*
 * Builds a fresh MainActivity in setUp for each test. The tests check that the bottom navigation
 * shows only the selected one of four tagged fragments and that its placeholder item is disabled.
 * They also check that tapping the 记一笔 label starts QuickAddActivity and that profile rows start
 * their own screens.
 */
package com.fenlato.bookkeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void select(int itemId) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(itemId);
        // Idling applies the fragment transaction that the selection triggers before visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean shown(String tag) {
        // Tabs are switched by hiding and showing, so every tag must already be in the fragment
        // manager.
        return !main.getSupportFragmentManager().findFragmentByTag(tag).isHidden();
    }

    @Test
    public void bottomNavigationSwitchesTabsAndFabOpensQuickAdd() {
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(shown("home"));
        assertFalse(nav.getMenu().findItem(R.id.navigation_placeholder).isEnabled());

        String[] tags = {"stats", "assets", "profile", "home"};
        int[] ids = {R.id.navigation_stats, R.id.navigation_assets, R.id.navigation_profile, R.id.navigation_home};
        for (int i = 0; i < ids.length; i++) {
            select(ids[i]);
            // The tag serves as the failure message; ending on home returns the screen to its
            // first state.
            for (String tag : tags) assertEquals(tag, tag.equals(tags[i]), shown(tag));
        }

        View root = main.getWindow().getDecorView();
        // The label is found by its text and tapped with real touch events at its center. That way
        // the tap reaches whatever view handles that spot, rather than calling performClick on the
        // label.
        TextView word = TestSupport.findAll(root, TextView.class).stream()
                .filter(v -> v.getText().toString().equals("记一笔")).findFirst().get();
        int[] at = new int[2];
        word.getLocationInWindow(at);
        float x = at[0] + word.getWidth() / 2f, y = at[1] + word.getHeight() / 2f;
        // A down at time 0 and an up at 10 ms at the same point make one tap.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(QuickAddActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileRowsOpenTheirScreens() {
        select(R.id.navigation_profile);
        int[] rows = {R.id.menu_category, R.id.menu_feedback, R.id.menu_about};
        Class<?>[] targets = {CategoryManageActivity.class, FeedbackActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // getNextStartedActivity consumes each intent, so each row is checked only against its
            // own start.
            assertEquals(targets[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
