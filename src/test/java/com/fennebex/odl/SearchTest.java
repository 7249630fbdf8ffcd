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

    /** Chooses the spinner entry, presses Search and returns the names that the result list shows. */
    private static List<String> search(Class<? extends Activity> screen, int spinnerId, String entry, int listId) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        Spinner spinner = (Spinner) activity.findViewById(spinnerId);
        int position = -1;
        for (int i = 0; i < spinner.getCount(); i++) {
            position = entry.equals(spinner.getItemAtPosition(i).toString()) ? i : position;
        }
        assertTrue(entry, position >= 0);
        spinner.setSelection(position);
        Robo.idle();
        activity.findViewById(R.id.btn_search).performClick();
        ListView list = (ListView) activity.findViewById(listId);
        Robo.waitUntil(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);

        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((FeedItem) list.getItemAtPosition(i)).getName());
        }
        String result = ((TextView) activity.findViewById(R.id.tvresult)).getText().toString();
        assertEquals(names.size() + activity.getString(R.string.tv_result), result);
        return names;
    }

    @Test
    public void byCountryListsTheLabsOfTheChosenCountry() {
        assertEquals(Arrays.asList("Open Device Lab Berlin", "Hamburg Mobile Lab"),
                search(ByCountry.class, R.id.spinnercountry, "Germany", R.id.countrylist));
        // a country whose API value has a space
        assertEquals(Arrays.asList("Cape Town ODL"),
                search(ByCountry.class, R.id.spinnercountry, "South Africa", R.id.countrylist));
    }

    @Test
    public void byDeviceListsTheLabsWithTheChosenBrand() {
        assertEquals(Arrays.asList("ODL London", "Hamburg Mobile Lab"),
                search(ByDevice.class, R.id.spinnerdevice, "Sony", R.id.devicelist));
    }

    @Test
    public void byTypeListsTheLabsOfTheChosenType() {
        assertEquals(Arrays.asList("Cape Town ODL", "Hong Kong Device Lab"),
                search(ByTypes.class, R.id.spinnertypes, "Virtual", R.id.typeslist));
    }

    @Test
    public void favouritesListTheStoredIds() {
        Robolectric.buildActivity(Fav.class).get().getSharedPreferences("PREFERENCE_APP", Context.MODE_PRIVATE)
                .edit().putString("Favs", "45,12,").commit();
        Fav fav = Robolectric.buildActivity(Fav.class).setup().get();
        ListView list = (ListView) fav.findViewById(R.id.fav_list);
        Robo.waitUntil(() -> list.getAdapter() != null);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Open Device Lab Berlin", ((FeedItem) list.getItemAtPosition(0)).getName());
        assertEquals("Portland Device Lab", ((FeedItem) list.getItemAtPosition(1)).getName());
        assertEquals(View.GONE, fav.findViewById(R.id.nofav).getVisibility());

        // the last favourite removed: "Favs" is the empty string and no lab is listed
        fav.getSharedPreferences("PREFERENCE_APP", Context.MODE_PRIVATE).edit().putString("Favs", "").commit();
        Fav empty = Robolectric.buildActivity(Fav.class).setup().get();
        ListView emptyList = (ListView) empty.findViewById(R.id.fav_list);
        Robo.waitUntil(() -> emptyList.getAdapter() != null);
        assertEquals(0, emptyList.getAdapter().getCount());
    }
}
