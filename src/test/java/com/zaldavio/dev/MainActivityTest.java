package com.zaldavio.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;

import org.junit.Test;

/** The start: MainActivity opens on this week's games, today's tab selected (job 2). */
public class MainActivityTest extends AppTest {

    @Test
    public void opensOnTodaysGames() throws Exception {
        MainActivity activity = startMain();

        assertTrue(current(activity) instanceof TabJuegosSemanal);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(7, tabs.getTabCount());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, pager.getCurrentItem());
    }
}
