package com.fennebex.odl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.fennebex.odl.model.FeedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void details() throws Exception {
        ShadowLog.stream = System.out;
        AllODL a = Robolectric.buildActivity(AllODL.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.odl_list);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        FeedItem item = (FeedItem) list.getItemAtPosition(1);
        Intent intent = new Intent(a, ODLDetails.class).putExtra("odl", item);
        ODLDetails d = Robolectric.buildActivity(ODLDetails.class, intent).setup().get();
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("tabs " + d.getSupportActionBar().getTabCount());
    }
}
