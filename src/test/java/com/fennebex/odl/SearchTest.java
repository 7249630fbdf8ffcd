/*
 * Robolectric tests of the country, device and type searches, the favourites screen and a failed
 * download. Each search builds its screen, picks a spinner entry by its text and presses Search.
 * It then waits for the result list to have an adapter and be visible, and returns the rows in
 * list order so that the names can be compared in sequence. The favourites test writes ids to
 * shared preferences before it creates the screen. The failure test calls the download, parse and
 * update steps directly with a URL that cannot connect.
 */
package com.fennebex.odl;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennebex.odl.model.FeedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Chooses the spinner entry, presses Search and returns the labs that the result list shows. */
    private static List<FeedItem> search(Class<? extends Activity> screen, int spinnerId, String entry, int listId) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        Spinner spinner = (Spinner) activity.findViewById(spinnerId);
        // Goes through every entry and keeps the last index whose text equals the entry, or -1 if
        // none does. The entry is the assertion message, so a missing entry is named in the
        // failure.
        int position = -1;
        for (int i = 0; i < spinner.getCount(); i++) {
            position = entry.equals(spinner.getItemAtPosition(i).toString()) ? i : position;
        }
        assertTrue(entry, position >= 0);
        spinner.setSelection(position);
        // Runs whatever the new selection queued on the main looper before Search is pressed.
        Robo.idle();
        activity.findViewById(R.id.btn_search).performClick();
        ListView list = (ListView) activity.findViewById(listId);
        // Both conditions must hold, so a list that has an adapter but is still hidden does not
        // count as done.
        Robo.waitUntil(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);

        List<FeedItem> labs = new ArrayList<FeedItem>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labs.add((FeedItem) list.getItemAtPosition(i));
        }
        String result = ((TextView) activity.findViewById(R.id.tvresult)).getText().toString();
        // The label is the count joined directly to the tv_result string, so two labs give "2"
        // followed by tv_result.
        assertEquals(labs.size() + activity.getString(R.string.tv_result), result);
        return labs;
    }

    private static List<String> names(List<FeedItem> labs) {
        List<String> names = new ArrayList<String>();
        for (FeedItem lab : labs) {
            names.add(lab.getName());
        }
        return names;
    }

    @Test
    public void byCountryListsTheLabsOfTheChosenCountry() {
        // the API sends UTF-8
        assertEquals(Arrays.asList("Open Device Lab Berlin", "Gerätelabor Hamburg"),
                names(search(ByCountry.class, R.id.spinnercountry, "Germany", R.id.countrylist)));
        // a country whose API value has a space
        assertEquals(Arrays.asList("Cape Town ODL"),
                names(search(ByCountry.class, R.id.spinnercountry, "South Africa", R.id.countrylist)));
    }

    @Test
    public void byDeviceListsTheLabsWithTheChosenBrand() {
        // assertEquals on lists compares position by position, so the order the app lists the labs
        // in matters as well as the names.
        assertEquals(Arrays.asList("ODL London", "Gerätelabor Hamburg"),
                names(search(ByDevice.class, R.id.spinnerdevice, "Sony", R.id.devicelist)));
    }

    @Test
    public void byTypeListsTheLabsOfTheChosenType() {
        List<FeedItem> labs = search(ByTypes.class, R.id.spinnertypes, "Virtual", R.id.typeslist);
        assertEquals(Arrays.asList("Cape Town ODL", "Hong Kong Device Lab"), names(labs));
        // a lab without brands after one with brands keeps none
        assertNull(labs.get(1).getBrands_available());
    }

    @Test
    public void favouritesListTheStoredIds() {
        // This activity is only built, not created, and serves as a Context for writing the
        // preference before the Fav screen under test is created and reads it.
        Robolectric.buildActivity(Fav.class).get().getSharedPreferences("PREFERENCE_APP", Context.MODE_PRIVATE)
                .edit().putString("Favs", "45,12,67,78,").commit();
        Fav fav = Robolectric.buildActivity(Fav.class).setup().get();
        ListView list = (ListView) fav.findViewById(R.id.fav_list);
        Robo.waitUntil(() -> list.getAdapter() != null);

        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Open Device Lab Berlin", ((FeedItem) list.getItemAtPosition(0)).getName());
        assertEquals("Portland Device Lab", ((FeedItem) list.getItemAtPosition(1)).getName());
        assertEquals("Gerätelabor Hamburg", ((FeedItem) list.getItemAtPosition(2)).getName());
        // The fourth favourite has no brands, so its getBrands_available gives null.
        assertNull(((FeedItem) list.getItemAtPosition(3)).getBrands_available());
        // The nofav view stays gone while favourites are listed.
        assertEquals(View.GONE, fav.findViewById(R.id.nofav).getVisibility());

        // the last favourite removed: "Favs" is the empty string and no lab is listed
        fav.getSharedPreferences("PREFERENCE_APP", Context.MODE_PRIVATE).edit().putString("Favs", "").commit();
        // A new activity is built so the list comes from the changed preference rather than from
        // the screen already shown.
        Fav empty = Robolectric.buildActivity(Fav.class).setup().get();
        ListView emptyList = (ListView) empty.findViewById(R.id.fav_list);
        Robo.waitUntil(() -> emptyList.getAdapter() != null);
        assertEquals(0, emptyList.getAdapter().getCount());
    }

    @Test
    public void aFailedDownloadEndsTheSearchWithNoLabs() {
        // nothing answers on this port
        String unreachable = "http://api.opendevicelab.com:1/";
        AllODL all = Robolectric.buildActivity(AllODL.class).get();
        // A connection that fails makes getJSONFromUrl return null, not throw.
        assertNull(all.getJSONFromUrl(unreachable));

        ByCountry country = Robolectric.buildActivity(ByCountry.class).setup().get();
        // Calls parse and update directly instead of through Search, so the result of a null feed
        // can be checked without waiting on the looper.
        country.parseJson(country.getJSONFromUrl(unreachable));
        country.updateList();
        // 0 plus the string gives "0" followed by tv_result, the label for no labs.
        assertEquals(0 + country.getString(R.string.tv_result),
                ((TextView) country.findViewById(R.id.tvresult)).getText().toString());

        ByDevice device = Robolectric.buildActivity(ByDevice.class).setup().get();
        device.parseJson(device.getJSONFromUrl(unreachable));
        device.updateList();
        // Even with no labs, an empty adapter is set rather than none, so getCount works.
        assertEquals(0, ((ListView) device.findViewById(R.id.devicelist)).getAdapter().getCount());
    }
}
