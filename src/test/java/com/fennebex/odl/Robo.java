/*
 * Helpers for Robolectric tests that step the paused main looper until results posted back from
 * background work arrive, and then act on or inspect the views. waitUntil polls a condition under
 * a 15-second limit, while settle only runs the looper for a fixed time. launch, click and tapLab
 * use these to open the lab list and tap a row, and findText finds visible text anywhere in a view
 * tree.
 */
package com.fennebex.odl;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Test helper: drives the main looper while the app's AsyncTasks ask the stubs/ server. */
final class Robo {
    private Robo() {
    }

    /**
     * Runs every task queued on the main looper before each check, so that results posted back
     * from background threads get applied. It then polls every 20 ms and fails once 15 seconds
     * have passed.
     */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The check comes before the time test, so a condition that holds on the last pass
            // still returns.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            sleep(20);
        }
    }

    /**
     * Runs only the tasks already queued on the main looper and does not wait for background
     * threads.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps the looper running for a while, for checks that something did not happen. */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    /**
     * Turns an interrupt into an AssertionError, so callers need no checked exception and the test
     * fails rather than carrying on.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the launcher screen and waits until it lists the labs. */
    static AllODL launch() {
        // setup() takes the activity through create, start, resume and visible, and the adapter is
        // set later, once the lab list is ready.
        AllODL all = Robolectric.buildActivity(AllODL.class).setup().get();
        ListView list = (ListView) all.findViewById(R.id.odl_list);
        waitUntil(() -> list.getAdapter() != null);
        return all;
    }

    static void click(ListView list, int position) {
        // Builds the row view through the adapter, so rows that are not laid out yet can still be
        // clicked. The position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The intent with which tapping the lab in the given row of AllODL opens its details. */
    static Intent tapLab(AllODL all, int row) {
        click((ListView) all.findViewById(R.id.odl_list), row);
        // getNextStartedActivity takes the intent that Robolectric recorded, so a tap that starts
        // nothing fails assertNotNull.
        Intent intent = shadowOf(all).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * Searches depth-first and returns the first shown TextView whose whole text equals the given
     * text. isShown also checks the ancestors, so text inside a hidden parent is skipped. Null
     * means no match.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }
}
