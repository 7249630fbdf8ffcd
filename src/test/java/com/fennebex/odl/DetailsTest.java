/*
 * Robolectric tests of the lab details screen as opened from a row of the lab list: tabs kept in
 * step with the pager, sharing, favourites, navigation, the info and map tabs, and the comment
 * list and form. Most tests go through open(row), so the names, coordinates and comments asserted
 * are those of the served data: Berlin has id 12 and two comments, Amsterdam none. Stored
 * preferences such as Favs and map_list carry from one activity to the next within a test.
 */
package com.fennebex.odl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.ListPreference;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennebex.odl.adapter.AllListAdapter;
import com.fennebex.odl.fragment.InfoFragment;
import com.fennebex.odl.fragment.MapFragment;
import com.fennebex.odl.model.FeedItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    // rows of AllODL (row 0 is the header)
    private static final int BERLIN = 1;
    /**
     * Row numbers count the header; Amsterdam is the lab used wherever a lab without comments is
     * needed.
     */
    private static final int AMSTERDAM = 3;

    /**
     * Starts ODLDetails with the very intent the list produced for the tapped row, so the lab
     * extra arrives as the list passes it.
     */
    private static ODLDetails open(int row) {
        Intent intent = Robo.tapLab(Robo.launch(), row);
        return Robolectric.buildActivity(ODLDetails.class, intent).setup().get();
    }

    /**
     * Goes through the action bar's tab navigation, the path a tap on a tab takes, rather than
     * through the pager.
     */
    private static void selectTab(ODLDetails details, int tab) {
        details.getSupportActionBar().setSelectedNavigationItem(tab);
        Robo.idle();
    }

    private static String text(ODLDetails details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search of the view tree for the first Toolbar, returning its menu, or null when
     * there is none; callers search again after each click to read the current item visibility.
     */
    private static Menu actionMenu(View view) {
        if (view instanceof Toolbar) {
            return ((Toolbar) view).getMenu();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Menu menu = actionMenu(((ViewGroup) view).getChildAt(i));
                if (menu != null) {
                    return menu;
                }
            }
        }
        return null;
    }

    @Test
    public void detailsShowTabsInStepWithThePagerAndShareTheLab() {
        ODLDetails details = open(BERLIN);
        assertEquals("Open Device Lab Berlin", details.getSupportActionBar().getTitle().toString());
        String[] frags = details.getResources().getStringArray(R.array.frags);
        // Tab count and labels come from R.array.frags, matching the pager's four pages.
        assertEquals(frags.length, details.getSupportActionBar().getTabCount());
        assertEquals(frags[2], details.getSupportActionBar().getTabAt(2).getText());

        ViewPager pager = (ViewPager) details.findViewById(R.id.pager);
        // Selection runs both ways: choosing tab 2 moves the pager to page 2, and paging to 3
        // selects tab 3.
        selectTab(details, 2);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        Robo.idle();
        assertEquals(3, details.getSupportActionBar().getSelectedNavigationIndex());

        shadowOf(details).clickMenuItem(R.id.menu_share);
        // Share goes through a chooser wrapping the send intent, so the text is read from its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the name, a newline, then the lab's link ending in its id 12.
        assertEquals("Open Device Lab Berlin\nhttp://opendevicelab.com/#!odl=12",
                send.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(details).clickMenuItem(android.R.id.home);
        assertTrue(details.isFinishing());
    }

    @Test
    public void favouriteIsAddedThenRemoved() {
        ODLDetails details = open(BERLIN);
        Menu menu = actionMenu(details.getWindow().getDecorView());
        // Only one of the two favourite items is visible at a time, showing whether the lab is
        // stored.
        assertTrue(menu.findItem(R.id.menu_not_fav).isVisible());
        assertFalse(menu.findItem(R.id.menu_fav).isVisible());

        shadowOf(details).clickMenuItem(R.id.menu_not_fav);
        Robo.idle();
        // Favs keeps ids each followed by a comma; adding 12 to an empty list gives "12,".
        assertEquals("12,", details.getSharedPreferences("PREFERENCE_APP", Context.MODE_PRIVATE).getString("Favs", null));
        assertEquals(details.getString(R.string.msg_added), ShadowToast.getTextOfLatestToast());
        menu = actionMenu(details.getWindow().getDecorView());
        assertTrue(menu.findItem(R.id.menu_fav).isVisible());
        assertFalse(menu.findItem(R.id.menu_not_fav).isVisible());

        shadowOf(details).clickMenuItem(R.id.menu_fav);
        Robo.idle();
        // Removing the only id leaves an empty string, not a missing key.
        assertEquals("", details.getSharedPreferences("PREFERENCE_APP", Context.MODE_PRIVATE).getString("Favs", null));
        assertEquals(details.getString(R.string.msg_removed), ShadowToast.getTextOfLatestToast());
        menu = actionMenu(details.getWindow().getDecorView());
        assertTrue(menu.findItem(R.id.menu_not_fav).isVisible());

        // ids are matched whole: with 112 stored, lab 12 is no favourite, and removing it keeps 112
        details.getSharedPreferences("PREFERENCE_APP", Context.MODE_PRIVATE).edit().putString("Favs", "112,").commit();
        ODLDetails again = open(BERLIN);
        assertTrue(actionMenu(again.getWindow().getDecorView()).findItem(R.id.menu_not_fav).isVisible());
        shadowOf(again).clickMenuItem(R.id.menu_not_fav);
        // Adding and then removing 12 must leave the other stored id untouched.
        shadowOf(again).clickMenuItem(R.id.menu_fav);
        assertEquals("112,", again.getSharedPreferences("PREFERENCE_APP", Context.MODE_PRIVATE).getString("Favs", null));
    }

    @Test
    public void navigateNeedsAMapsApp() {
        ODLDetails details = open(BERLIN);
        shadowOf(details).clickMenuItem(R.id.menu_navigate);
        // Without the maps package installed, navigation shows a dialog and starts nothing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(details.getString(R.string.dialog_maps_title), shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(details).getNextStartedActivity());
        // The neutral button only closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Robo.idle();
        assertFalse(dialog.isShowing());

        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        // Registering a package with this name is enough for the screen to treat a maps app as
        // present.
        shadowOf(details.getPackageManager()).installPackage(maps);
        shadowOf(details).clickMenuItem(R.id.menu_navigate);
        Intent nav = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        // The geo URI puts lat,lng in the path and repeats it in q with the lab name in
        // parentheses: 52.52,13.405 for Berlin.
        assertEquals("geo:52.52,13.405?q=52.52,13.405(Open Device Lab Berlin)", nav.getDataString());
    }

    @Test
    public void infoTabShowsTheLabAndItsLinks() {
        ODLDetails details = open(BERLIN);
        // The link text fills in later than the other fields, so the test waits for it before
        // checking anything.
        Robo.waitUntil(() -> text(details, R.id.details_link).length() > 0);
        // Each link is a "type : url" line ending in a newline.
        assertEquals("website : http://open-device-lab-berlin.example\n"
                + "twitter : http://social.example/open-device-lab-berlin\n", text(details, R.id.details_link));
        assertEquals(4.5f, ((RatingBar) details.findViewById(R.id.details_rating)).getRating(), 0f);
        assertEquals("A big lab in the middle of Berlin.", text(details, R.id.details_description));
        // Type and status are shown through the app's string resources.
        assertEquals(details.getString(R.string.type_resident), text(details, R.id.details_type));
        assertEquals(details.getString(R.string.status_well_established), text(details, R.id.details_status));
        assertEquals("Mon-Fri 10:00-18:00", text(details, R.id.details_open));
        assertEquals("42", text(details, R.id.details_num_devices));
        assertEquals("Torstrasse 1", text(details, R.id.details_street));
        assertEquals("Germany", text(details, R.id.details_country));
        Spinner brands = (Spinner) details.findViewById(R.id.brands_spinner);
        // The brands spinner holds the lab's four brands, Apple first.
        assertEquals(4, brands.getCount());
        assertEquals("Apple", brands.getItemAtPosition(0));
    }

    @Test
    public void aLabWithoutCountryOrRatingShowsNeither() {
        FeedItem lab = new FeedItem();
        lab.setId("99");
        lab.setName("Nowhere Lab");
        // Built by hand with only id and name, so every other field is null and both coordinates
        // 0.0.
        ODLDetails details = Robolectric.buildActivity(ODLDetails.class,
                new Intent().putExtra("odl", lab)).setup().get();
        // A null country shows as empty text and a null rating as 0 stars.
        assertEquals("", text(details, R.id.details_country));
        assertEquals(0f, ((RatingBar) details.findViewById(R.id.details_rating)).getRating(), 0f);
        // its links when nothing answers
        assertNull(new InfoFragment().getJSONFromUrl("http://api.opendevicelab.com:1/"));

        // a recycled row of a lab in Germany
        ListView parent = new ListView(details);
        FeedItem berlin = new FeedItem();
        berlin.setName("Open Device Lab Berlin");
        berlin.setLoc_country("Germany");
        AllListAdapter adapter = new AllListAdapter(details, new ArrayList<FeedItem>(Arrays.asList(berlin, lab)));
        // The view made for Berlin at position 0 is passed back as convertView for position 1, so
        // any field the adapter left alone for a null value would still show Germany.
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
        assertEquals("", ((TextView) row.findViewById(R.id.country)).getText().toString());
        assertEquals(0f, ((RatingBar) row.findViewById(R.id.ratingBar1)).getRating(), 0f);
    }

    @Test
    public void mapTabCentresOnTheLabWithTheTypeChosenInSettings() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ((ListPreference) settings.findPreference("map_list")).setValue("Satellite");
        ODLDetails details = open(BERLIN);
        MapFragment map = null;
        // Keeps the last MapFragment among the activity's fragments; the map page exists without
        // being selected because the pager also builds the page next to the current one.
        for (Fragment fragment : details.getSupportFragmentManager().getFragments()) {
            map = fragment instanceof MapFragment ? (MapFragment) fragment : map;
        }
        // The inner map fragment has id map1 among the map tab's child fragments.
        GoogleMap googleMap = ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map1)).getMap();

        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, googleMap.getMapType());
        // The camera is centred on the lab's coordinates, 52.52 and 13.405 for Berlin.
        assertEquals(52.52, googleMap.getCameraPosition().target.latitude, 0);
        assertEquals(13.405, googleMap.getCameraPosition().target.longitude, 0);
        assertEquals(1, googleMap.getMarkers().size());
        assertEquals("Open Device Lab Berlin", googleMap.getMarkers().get(0).getTitle());
    }

    @Test
    public void commentsTabListsTheLabsCommentsOrTheNoCommentLine() {
        ODLDetails details = open(BERLIN);
        selectTab(details, 2);
        ListView list = (ListView) details.findViewById(R.id.comment_list);
        // The fragment sets its adapter only after loading ends, so the adapter's presence marks
        // that the comments are in.
        Robo.waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Anna", ((TextView) first.findViewById(R.id.tv_comment_author)).getText().toString());
        assertEquals("Great lab, friendly people.",
                ((TextView) first.findViewById(R.id.tv_comment_content)).getText().toString());
        // A row holding a comment hides the no-comment line.
        assertEquals(View.GONE, first.findViewById(R.id.tv_no_comment).getVisibility());

        ODLDetails other = open(AMSTERDAM);
        selectTab(other, 2);
        ListView none = (ListView) other.findViewById(R.id.comment_list);
        Robo.waitUntil(() -> none.getAdapter() != null);
        // With no comments the fragment adds one null item, so the list has one row with the
        // no-comment line visible.
        assertEquals(1, none.getAdapter().getCount());
        assertEquals(View.VISIBLE,
                none.getAdapter().getView(0, null, none).findViewById(R.id.tv_no_comment).getVisibility());
    }

    /**
     * Fills all three fields and presses send; each call overwrites earlier input, so a test can
     * resubmit after changing one field.
     */
    private static void fill(ODLDetails details, String name, String mail, String comment) {
        ((EditText) details.findViewById(R.id.etName)).setText(name);
        ((EditText) details.findViewById(R.id.etMail)).setText(mail);
        ((EditText) details.findViewById(R.id.etComment)).setText(comment);
        details.findViewById(R.id.etSendIt).performClick();
    }

    @Test
    public void newCommentIsConfirmedAndARepeatShowsTheServersError() {
        ODLDetails details = open(AMSTERDAM);
        selectTab(details, 3);
        // nanoTime makes the content new for each run, so the first post is not refused as a
        // repeat of an earlier run.
        String content = "Great lab " + System.nanoTime();
        fill(details, "Tester", "tester@example.com", content);
        String confirmation = details.getString(R.string.etSended);
        Robo.waitUntil(() -> Robo.findText(details, confirmation) != null);

        // Ten seconds of main-looper time pass before the identical post is sent again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        fill(details, "Tester", "tester@example.com", content);
        // The resend must bring back the server's duplicate message as text on screen.
        Robo.waitUntil(() -> Robo.findText(details, "Duplicate comment: you have already said that.") != null);
    }

    @Test
    public void commentFormNamesTheFirstBadField() {
        ODLDetails details = open(AMSTERDAM);
        selectTab(details, 3);
        EditText name = (EditText) details.findViewById(R.id.etName);
        EditText mail = (EditText) details.findViewById(R.id.etMail);
        EditText comment = (EditText) details.findViewById(R.id.etComment);

        // "Bob" is refused by the name check, while the valid mail beside it gets no error.
        fill(details, "Bob", "bob@example.com", "Nice lab");
        assertEquals(details.getString(R.string.etNameErr), name.getError().toString());
        assertNull(mail.getError());

        fill(details, "Bobby", "bob.example.com", "Nice lab");
        assertEquals("eMail address is not valid", mail.getError().toString());
        assertNull(comment.getError());

        fill(details, "Bobby", "bob@example.com", "Nice");
        // With name and mail now valid, the four-character content is the field flagged.
        assertEquals("Content too short", comment.getError().toString());
        // With a field still invalid nothing is sent: no confirmation appears even after waiting.
        Robo.settle(500);
        assertNull(Robo.findText(details, details.getString(R.string.etSended)));
    }
}
