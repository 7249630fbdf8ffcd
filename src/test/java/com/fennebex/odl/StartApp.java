/*
 * Runs the app under Robolectric with native graphics at 360x640 dp and xhdpi, so the window is
 * drawn into real pixels. The class to start comes from the package manager's launch intent, so
 * changing the launcher in the manifest changes what starts. Row 0 of the list is a header with
 * the lab, device and country totals, and the lab rows begin at 1.
 */
package com.fennebex.odl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: the README's start command. It starts the manifest's launcher activity as a first
 * launch, waits for the lab list, writes its window to target/start.png and prints the rows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // getLaunchIntentForPackage gives null when the manifest has no launcher activity, and the
        // next line then throws a NullPointerException.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ComponentName component = launch.getComponent();
        // asSubclass throws a ClassCastException if the launcher class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(component.getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.odl_list);
        Robo.waitUntil(() -> list.getAdapter() != null);
        // Keeps the looper running for another half second, so work posted after the adapter is
        // set shows in the picture.
        Robo.settle(500);

        View window = activity.getWindow().getDecorView();
        // At xhdpi one dp is two pixels, so a decor view that fills the 360x640 dp screen gives a
        // 720x1280 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the stream throws if the target
        // directory does not exist.
        try (FileOutputStream png = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }

        System.out.println("Started " + component.getShortClassName() + "; window written to target/start.png");
        // A null convertView makes the adapter inflate a new header view just for printing.
        View header = list.getAdapter().getView(0, null, list);
        System.out.println(((TextView) header.findViewById(R.id.h_id)).getText() + " labs, "
                + ((TextView) header.findViewById(R.id.h_dev)).getText() + " devices, "
                + ((TextView) header.findViewById(R.id.h_coun)).getText() + " countries");
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.name)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.country)).getText() + " | rating "
                    + ((RatingBar) row.findViewById(R.id.ratingBar1)).getRating());
        }
    }
}
