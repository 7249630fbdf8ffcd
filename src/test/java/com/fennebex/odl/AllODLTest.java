/*
 * Robolectric tests of the lab list screen: its rows and header, the drawer and changelog on first
 * launches, the dialog shown without a network, and the update notification with the settings that
 * control it. Launches within one test share stored preferences, which is how a dismissal or a
 * changed setting carries over to the next launch. The seven labs and the totals asserted are
 * those of the data served to the test run.
 */
package com.fennebex.odl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.CheckBoxPreference;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fennebex.odl.model.FeedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AllODLTest {

    /**
     * Searches every dialog shown so far by its title, skipping ones no longer showing, so a
     * dismissed changelog counts as absent; null when none matches.
     */
    private static AlertDialog changelog(Context context) {
        String title = context.getString(R.string.pref_title_changelog);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && title.equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Notifications the shadow manager holds now; cancelAll on the same manager empties it.
     */
    private static List<Notification> notifications() {
        return shadowOf(manager()).getAllNotifications();
    }

    @Test
    public void launchListsEveryLabUnderTheCounts() {
        AllODL all = Robo.launch();
        ListView list = (ListView) all.findViewById(R.id.odl_list);

        // The header takes position 0, so seven labs give a count of 8 and lab rows start at 1.
        assertEquals(1 + 7, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("ODL London", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("United Kingdom", ((TextView) row.findViewById(R.id.country)).getText().toString());
        // The row turns the lab's text rating into stars.
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.ratingBar1)).getRating(), 0f);
        // Cape Town (row 5) has no description; the API sends UTF-8; Hong Kong has no brands
        assertEquals("Gerätelabor Hamburg", ((FeedItem) list.getItemAtPosition(6)).getName());
        // Positions count the header, so position 7 is the seventh and last lab.
        assertNull(((FeedItem) list.getItemAtPosition(7)).getBrands_available());

        View header = list.getAdapter().getView(0, null, list);
        // The header shows the lab count, which must match the seven rows, and two totals over the
        // served labs.
        assertEquals("7", ((TextView) header.findViewById(R.id.h_id)).getText().toString());
        assertEquals("182", ((TextView) header.findViewById(R.id.h_dev)).getText().toString());
        assertEquals("24", ((TextView) header.findViewById(R.id.h_coun)).getText().toString());

        DrawerLayout drawer = (DrawerLayout) all.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(all.findViewById(R.id.left_drawer)));
        AlertDialog dialog = changelog(all);
        assertNotNull(dialog);
        // The changelog body is a WebView loading a page from the app's assets.
        assertEquals("file:///android_asset/newchangelog.html",
                shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadedUrl());
    }

    @Test
    public void changelogAndDrawerShowOnlyUntilDismissed() {
        AllODL first = Robo.launch();
        AlertDialog dialog = changelog(first);
        // closing it any other way keeps it for the next launch
        dialog.dismiss();
        // A second launch in the same test sees stored state: the changelog is back, but the
        // drawer opens only on the first launch.
        AllODL second = Robo.launch();
        dialog = changelog(second);
        assertNotNull(dialog);
        assertFalse(((DrawerLayout) second.findViewById(R.id.drawer_layout)).isDrawerOpen(
                second.findViewById(R.id.left_drawer)));

        // Only the negative button records the dismissal: the shown dialog closes and a third
        // launch shows none.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Robo.idle();
        assertNull(changelog(second));
        assertNull(changelog(Robo.launch()));
    }

    @Test
    public void offlineOffersToCloseOrOpenWirelessSettings() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the screen takes as being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        AllODL all = Robolectric.buildActivity(AllODL.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(all.getString(R.string.dialog_internet_title), shadowOf(dialog).getTitle().toString());
        // Not cancelable, so one of the two buttons must be used.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Robo.idle();
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS,
                shadowOf(all).getNextStartedActivity().getAction());
        // The positive button closes the screen, and with no network the list never got an
        // adapter.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robo.idle();
        assertTrue(all.isFinishing());
        assertNull(((ListView) all.findViewById(R.id.odl_list)).getAdapter());
    }

    @Test
    public void updateCheckNotifiesAndOpensTheStorePage() {
        Robo.launch();
        // The notification comes some time after launch, so the test waits for it instead of
        // asserting at once.
        Robo.waitUntil(() -> !notifications().isEmpty());

        Notification notification = notifications().get(0);
        // Tapping it opens the app's store page through a VIEW intent.
        Intent store = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.fennebex.odl",
                store.getDataString());
        // It vibrates by default and is removed once tapped.
        assertTrue((notification.defaults & Notification.DEFAULT_VIBRATE) != 0);
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void updateCheckFollowsTheSettings() {
        // Preferences changed here persist for the launch that follows.
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ((CheckBoxPreference) settings.findPreference("notifications_new_message_vibrate")).setChecked(false);
        Robo.launch();
        Robo.waitUntil(() -> !notifications().isEmpty());
        // With vibrate off the notification still posts, only without DEFAULT_VIBRATE.
        assertEquals(0, notifications().get(0).defaults & Notification.DEFAULT_VIBRATE);

        manager().cancelAll();
        ((CheckBoxPreference) settings.findPreference("notifications_new_message")).setChecked(false);
        Robo.launch();
        // Nothing is expected to appear, so the test lets time pass and then checks the manager is
        // still empty.
        Robo.settle(1500);
        assertTrue(notifications().isEmpty());
    }
}
