/*
 * Checks the navigation drawer on the first five screens of SCREENS: each must list the seven
 * entries of R.array.menu with its own label at its own index, and tapping an entry must start
 * that screen and log one analytics event, except the entry of the screen already shown, which
 * does neither.
 */
package com.fennebex.odl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /** The drawer entries in the order of R.array.menu. */
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(AllODL.class, ByCountry.class,
            ByDevice.class, ByTypes.class, Fav.class, AboutODL.class, Settings.class);

    /**
     * Counts log lines under the analytics tag that mention menu_press; comparing counts before
     * and after a tap gives the events that tap sent.
     */
    private static int analyticsEvents() {
        int events = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker")) {
            events += item.msg.contains("menu_press") ? 1 : 0;
        }
        return events;
    }

    @Test
    public void everyDrawerScreenOpensEachEntryAndSendsOneEvent() {
        // The activity is only built, not set up, just to read the menu resource.
        String[] menu = Robolectric.buildActivity(AllODL.class).get().getResources().getStringArray(R.array.menu);
        assertEquals(7, menu.length);
        for (Class<? extends Activity> screen : SCREENS.subList(0, 5)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
            assertEquals(screen.getSimpleName(), 7, drawer.getAdapter().getCount());
            // The label at a screen's own index must be its entry, so SCREENS has to follow the
            // order of R.array.menu.
            assertEquals(menu[SCREENS.indexOf(screen)], drawer.getAdapter().getItem(SCREENS.indexOf(screen)));

            for (int position = 0; position < 7; position++) {
                int before = analyticsEvents();
                Robo.click(drawer, position);
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (SCREENS.get(position) == screen) {
                    assertNull(next);
                    assertEquals(before, analyticsEvents());
                } else {
                    assertEquals(screen.getSimpleName() + " entry " + position,
                            SCREENS.get(position).getName(), next.getComponent().getClassName());
                    assertEquals(before + 1, analyticsEvents());
                }
            }
        }
    }
}
