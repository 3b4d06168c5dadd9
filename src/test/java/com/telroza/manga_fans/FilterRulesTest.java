package com.telroza.manga_fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.telroza.manga_fans.adapter.LoadMoreScrollListener;
import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.FilterGroup;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stub.Catalogue;

/**
 * The rules the catalogue's filters and paging rest on: a filter group's single and multiple choice,
 * when the list asks for the next page, and the list URLs scrapers build from the chosen filters.
 */
public class FilterRulesTest extends SiteTest {

    private static String flags(FilterGroup group) {
        StringBuilder b = new StringBuilder();
        for (SparseArray<String> option : group.getOptions()) b.append(option.get(2));
        return b.toString();
    }

    @Test
    public void filterGroupSelectionSingleAndMulti() {
        FilterGroup g = new FilterGroup("Genre", 3);
        String[] labels = {"All", "Action", "Comedy", "Drama"};
        for (int i = 0; i < labels.length; i++) {
            SparseArray<String> option = new SparseArray<>();
            option.put(0, labels[i]);
            option.put(1, "v" + i);
            option.put(2, i == 0 ? "1" : "0");
            g.addOption(option);
        }
        // In single mode, selecting 1 after 2 leaves only 1 selected (0100); toggling the only
        // selected option falls back to option 0 (1000).
        g.selectOption(2);
        g.selectOption(1);
        assertEquals("0100", flags(g));
        assertEquals("Action", g.getSelectedText());
        g.toggleOption(1);
        assertEquals("1000", flags(g));

        // In multi mode, 1 and 3 can both be on (0101) with labels joined by ", ". Selecting 1
        // again turns it off (0001), and toggling the last selected option restores the default.
        // Selecting option 0 clears the rest, as selectDefault does.
        g.setSingle(false);
        g.selectOption(1);
        g.selectOption(3);
        assertEquals("0101", flags(g));
        assertEquals("Action, Drama", g.getSelectedText());
        g.selectOption(1);
        assertEquals("0001", flags(g));
        g.toggleOption(3);
        assertEquals("1000", flags(g));
        g.selectOption(2);
        g.selectOption(0);
        assertEquals("1000", flags(g));
        g.selectOption(2);
        g.selectDefault();
        assertEquals("1000", flags(g));
        assertEquals("All", g.getSelectedText());
    }

    @Test
    public void nextPageIsAskedForNearTheEndOnceUntilTheListGrows() {
        // rows is the adapter's current count and loads counts onLoadMore calls; both are arrays
        // so the anonymous classes can change them.
        final int[] rows = {20}, loads = {0};
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        GridLayoutManager layout = new GridLayoutManager(RuntimeEnvironment.getApplication(), 1);
        list.setLayoutManager(layout);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            public int getItemCount() {
                return rows[0];
            }
        });
        LoadMoreScrollListener more = new LoadMoreScrollListener(layout) {
            public void onLoadMore() {
                loads[0]++;
            }
        };
        list.addOnScrollListener(more);
        // A 500px tall list of 100px rows shows 5 of the 20 rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 500);
        more.onScrolled(list, 0, 10);
        assertEquals(0, loads[0]);
        // 1200px down shows rows 12 to 16, near enough to the end for exactly one load; a further
        // 300px reaches row 19 but asks nothing more while the list has not grown.
        list.scrollBy(0, 1200);
        assertEquals(1, loads[0]);
        list.scrollBy(0, 300);
        assertEquals(1, loads[0]);
        rows[0] = 30;
        // The list grows to 30 rows; 200px more shows rows 17 to 21, too far from the new end, and
        // 800px more reaches rows 25 to 29, which triggers the second load.
        list.getAdapter().notifyItemRangeInserted(20, 10);
        list.scrollBy(0, 100);
        list.scrollBy(0, 100);
        assertEquals(1, loads[0]);
        list.scrollBy(0, 800);
        assertEquals(2, loads[0]);
    }

    private static List<String> names(List<MangaInfo> list) {
        List<String> out = new ArrayList<>();
        for (MangaInfo m : list) out.add(m.getName());
        return out;
    }

    private static List<String> titles(String genre, String order) {
        List<String> out = new ArrayList<>();
        for (Catalogue.Title t : Catalogue.get().find(null, genre, null, order)) out.add(t.name);
        return out;
    }

    @Test
    public void mangaHubPutsTheChosenGenreAndOrderInItsListUrl() {
        BaseScraper hub = scraper("Manga Hub");
        listPage(hub, 0);
        // The first list page must also have built the site's filters.
        assertTrue(filtersReady);
        FilterGroup genre = hub.getFilters().get(0), sort = hub.getFilters().get(1);
        genre.selectOption(1);
        sort.selectOption(2);
        assertEquals("Action", genre.getSelectedText());
        assertEquals("A-Z", sort.getSelectedText());
        // reset clears the last result, and applyFilters reloads from page 0; the A-Z order
        // matches the catalogue's "name" order.
        reset();
        hub.applyFilters();
        await();
        assertEquals(titles("action", "name"), names(list));
        genre.selectDefault();
        sort.selectDefault();
        reset();
        hub.applyFilters();
        await();
        // With both groups back at their defaults, page 0 and page 1 are the unfiltered titles 0
        // to 17 and 18 to 35.
        assertEquals(titles(null, null).subList(0, 18), names(list));
        assertEquals(titles(null, null).subList(18, 36), names(listPage(hub, 1)));
    }

    private static int requestThreads() {
        int count = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Threads whose names start with xTID are counted as request threads.
            if (t.getName().startsWith("xTID")) count++;
        }
        return count;
    }

    /** Page requests share their pools of threads: once those are full, more pages start no more threads. */
    @Test
    public void listPagesShareTheirRequestThreads() {
        BaseScraper hub = scraper("Manga Hub");
        // The first 15 requests fill the pools; the second 15 may add at most 5 more threads.
        for (int i = 0; i < 15; i++) listPage(hub, i % 2);
        int before = requestThreads();
        for (int i = 0; i < 15; i++) listPage(hub, i % 2);
        assertTrue(requestThreads() - before <= 5);
    }

    @Test
    public void mangaFoxReadsAOnePageListOfTheChosenGenre() {
        BaseScraper fox = scraper("Manga Fox");
        listPage(fox, 0);
        // The unfiltered list has 2 pages; with the genre chosen, it has 1 page of action titles
        // ordered by views.
        assertEquals(2, fox.getTotalPages());
        FilterGroup genre = fox.getFilters().get(0);
        genre.selectOption(1);
        assertEquals("Action", genre.getSelectedText());
        reset();
        fox.applyFilters();
        await();
        assertEquals(titles("action", "views"), names(list));
        assertEquals(1, fox.getTotalPages());
    }
}
