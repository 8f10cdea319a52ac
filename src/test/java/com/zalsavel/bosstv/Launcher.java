/*
 * Runs the app once under Robolectric and prints what it loaded. MainActivityTest.start builds
 * MainActivity and waits for its loads, page fetches each page's view, and print walks a grid's
 * adapter. A grid whose load failed has no adapter, so print shows only its heading.
 */
package com.zalsavel.bosstv;

import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start of the app under Robolectric (see README): opens MainActivity against the server that
 * the system property crm.url names, waits for the loads and prints what the two pages show.
 * It asserts nothing, so the default test run leaves it out; run it with -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        // start returns only after the queued loads have run and their results have reached the
        // main thread, so the grids are already filled when read.
        MainActivity activity = MainActivityTest.start();
        View home = MainActivityTest.page(activity, 0);
        System.out.println("Marquee: " + ((TextView) home.findViewById(R.id.marqueeText)).getText());
        print("Home / Latest News", home, R.id.gridView);
        print("Home / Top News", home, R.id.gridView1);
        print("Home / Flash News", home, R.id.gridView2);
        // Page 1 reuses the id gridView, so it is looked up inside that page's own view.
        print("Latest News tab", MainActivityTest.page(activity, 1), R.id.gridView);
    }

    private static void print(String heading, View page, int gridId) {
        System.out.println(heading);
        Adapter adapter = ((GridView) page.findViewById(gridId)).getAdapter();
        // The null check ends the loop at once for a grid that was never given an adapter.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            GridItem item = (GridItem) adapter.getItem(i);
            System.out.println("  " + item.getTitle() + " (" + item.getAdate() + " " + item.getAtime() + ")");
        }
    }
}
