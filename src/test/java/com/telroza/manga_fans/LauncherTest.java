/*
 * Starts the app through the launch intent the package manager gives and waits for the main list
 * to fill. It then compares the toolbar title, and the name in the first row, with Catalogue's own
 * ordering by "views".
 */
package com.telroza.manga_fans;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telroza.manga_fans.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import stub.Catalogue;

/**
 * The app started as the manifest declares it lists the default source's first catalogue page.
 */
public class LauncherTest extends ScreenTest {
    @Test
    public void launcherListsTheFirstCataloguePage() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is read from the launch intent's component, so the test follows
        // whatever the manifest marks as launcher. The cast to MainActivity below fails if that
        // ever changes.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        MainActivity main = (MainActivity) activity;
        final RecyclerView list = main.getRecyclerView();
        // The list fills asynchronously, so the test polls until the adapter holds at least one
        // item before it reads any row.
        waitFor("the first page", new Condition() {
            @Override
            public boolean met() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        assertEquals("Manga Hub", main.getSupportActionBar().getTitle().toString());
        // The expected first name comes from the same Catalogue query with "views" as the last
        // argument, so both sides share one order.
        List<Catalogue.Title> expected = Catalogue.get().find(null, null, null, "views");
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals(expected.get(0).name, ((TextView) first.itemView.findViewById(R.id.name)).getText().toString());
    }
}
