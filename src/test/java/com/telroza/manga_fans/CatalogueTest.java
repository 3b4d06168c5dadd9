package com.telroza.manga_fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telroza.manga_fans.activity.MainActivity;
import com.telroza.manga_fans.components.FilterGroupView;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import stub.Catalogue;

/**
 * The catalogue screen as a user runs it: paging to "no more", a genre filter and its chip, the grid
 * mode across a restart, another source from the drawer, and a start without network.
 */
public class CatalogueTest extends ScreenTest {
    private MainActivity main;
    /**
     * The controller from the last launch; after a recreate its get() returns the new activity, so
     * main must be read from it again.
     */
    private ActivityController<MainActivity> screen;

    private void launch() {
        screen = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        main = screen.get();
    }

    /** The names of the rows, laid out as the screen shows them. */
    private List<String> names() {
        RecyclerView list = main.getRecyclerView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only view type 1 rows are titles; other types, such as the footer of type 2 at the
            // end, are skipped.
            if (list.getAdapter().getItemViewType(i) != 1) continue;
            // A holder is created and bound for each position, so names are read even for rows
            // that are not laid out.
            RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, 1);
            list.getAdapter().bindViewHolder(h, i);
            out.add(((TextView) h.itemView.findViewById(R.id.name)).getText().toString());
        }
        return out;
    }

    private static List<String> titles(String genre) {
        List<String> out = new ArrayList<>();
        // A null genre gives the whole unfiltered list, in the order the screen is expected to
        // show.
        for (Catalogue.Title t : Catalogue.get().find(null, genre, null, null)) out.add(t.name);
        return out;
    }

    private void waitForRows(final int count) {
        waitFor(count + " rows", new Condition() {
            public boolean met() {
                // The adapter stays null until a first load (the offline test relies on this), so
                // it is checked before names() is called.
                return main.getRecyclerView().getAdapter() != null && names().size() >= count;
            }
        });
    }

    /**
     * Recursion stops at any view that is not visible, so text inside a hidden parent never counts
     * as shown.
     */
    private static boolean shows(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void pagesFiltersModesAndSources() {
        launch();
        // The drawer is open on a first launch; after the relaunch below it must be closed.
        assertTrue(main.getDrawerLayout().isDrawerOpen(Gravity.START));
        waitForRows(18);
        final RecyclerView list = main.getRecyclerView();
        // Scrolling on to the end: page 2 is appended, then the end of the list says so.
        waitFor("no more", new Condition() {
            public boolean met() {
                // Each poll scrolls 3000px further, so the load-more listener asks for page 2 and
                // then the end of the list is reached.
                list.scrollBy(0, 3000);
                return shows(main.getWindow().getDecorView(), "no more");
            }
        });
        assertEquals(titles(null), names());
        View last = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
        // The last position is the footer (type 2); once the end is reached, its view is gone.
        assertEquals(2, list.getChildViewHolder(last).getItemViewType());
        assertEquals(View.GONE, last.getVisibility());

        assertTrue(main.getOptionsMenu().findItem(R.id.action_filter).isVisible());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.getDrawerLayout().getDrawerLockMode(Gravity.END));
        main.onOptionsItemSelected(main.getOptionsMenu().findItem(R.id.action_filter));
        // Two filter groups are built, the genres first; its data container holds All Genres at
        // child 0 and Action at child 1.
        assertEquals(2, main.getFilterContainer().getChildCount());
        FilterGroupView genres = (FilterGroupView) main.getFilterContainer().getChildAt(0);
        TextView action = (TextView) ((ViewGroup) genres.findViewById(R.id.dataContainer)).getChildAt(1);
        assertEquals("Action", action.getText().toString());
        action.performClick();
        main.findViewById(R.id.btn_filter_apply).performClick();
        waitForRows(titles("action").size());
        assertEquals(titles("action"), names());
        // Applying one genre adds exactly one chip, and the chip strip becomes visible.
        assertEquals(1, main.getTagContainer().getChildCount());
        assertEquals(View.VISIBLE, main.getTagScroll().getVisibility());
        // Tapping the chip drops the filter: the list goes back to the unfiltered first page and
        // the chip strip hides again.
        main.getTagContainer().getChildAt(0).performClick();
        waitForRows(18);
        assertEquals(titles(null).subList(0, 18), names().subList(0, 18));
        assertEquals(View.GONE, main.getTagScroll().getVisibility());
        // Ticking Action and then pressing Clear must reset the group's label to All Genres and
        // reload the unfiltered list.
        action.performClick();
        main.findViewById(R.id.btn_filter_clear).performClick();
        assertEquals("All Genres", ((TextView) genres.findViewById(R.id.select_txt)).getText().toString());
        waitForRows(18);
        assertEquals(titles(null).subList(0, 18), names().subList(0, 18));

        // On this screen a large grid has one column, as the list has: its rows still take the grid layout.
        main.onOptionsItemSelected(main.getOptionsMenu().findItem(R.id.action_mode_grid_large));
        ShadowLooper.idleMainLooper();
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) list.getChildAt(0)).getOrientation());
        main.onOptionsItemSelected(main.getOptionsMenu().findItem(R.id.action_mode_grid));
        // Relaunching after choosing the grid mode checks that the mode persists across a restart.
        launch();
        assertFalse(main.getDrawerLayout().isDrawerOpen(Gravity.START));
        // Robolectric's 320dp wide screen holds two 130dp cells.
        assertEquals(2, ((GridLayoutManager) main.getRecyclerView().getLayoutManager()).getSpanCount());
        waitForRows(18);

        MainActivity old = main;
        // A source item in the drawer, chosen by its id; the title after the reload shows which
        // source loaded.
        main.getNavMenu().performIdentifierAction(1000000000 + 12, 0);
        ShadowLooper.idleMainLooper();
        // Switching the source recreates the activity, so main is read again from the controller.
        main = screen.get();
        assertEquals("Manga Nelo", main.getSupportActionBar().getTitle().toString());
        waitForRows(18);
        assertTrue(main != old);
        // Clicking the first row starts the detail screen with a MangaInfo extra, whose URL must
        // belong to the new source's site.
        main.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        MangaInfo first = (MangaInfo) shadowOf(main).getNextStartedActivity().getSerializableExtra("mangaInfo");
        assertTrue(first.getMangaURL(), first.getMangaURL().startsWith("https://manganelo.com/"));
    }

    @Test
    public void offlineStartLoadsOnceTheNetworkReturns() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A disconnected mobile network, so the launch must show its offline dialog and load
        // nothing.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        launch();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        assertEquals(null, main.getRecyclerView().getAdapter());
        // A new screen (here after a rotation) shows its own dialog.
        main = screen.recreate().get();
        assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        // Restoring the earlier network and broadcasting CONNECTIVITY_ACTION must start the load
        // on the recreated screen.
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForRows(18);
        assertNotNull(main.getSupportActionBar().getTitle());
    }
}
