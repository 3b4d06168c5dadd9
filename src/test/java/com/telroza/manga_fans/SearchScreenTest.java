/*
 * Opens SearchActivity from the catalogue's search action under Robolectric and drives it as a
 * user would. The tests type words and press the keyboard's search key, scroll the results to get
 * the next page, click rows and use the saved search history. Each test first stores a source_id
 * preference, which decides the source named in the results header and in the opened detail.
 * submit() and waitForResults() run the main looper until the progress bar is no longer shown, so
 * the checks that follow see a finished search. row() and rows() lay the lists out at a fixed size
 * before reading any row.
 */
package com.telroza.manga_fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telroza.manga_fans.activity.MainActivity;
import com.telroza.manga_fans.activity.MangaDetailActivity;
import com.telroza.manga_fans.activity.SearchActivity;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaSource;
import com.telroza.manga_fans.sqlEntrity.SqlSearchHistory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.Catalogue;
import stub.StandInSites;

/**
 * The search screen, opened from the catalogue's search action, against the stand-in sites.
 */
public class SearchScreenTest extends ScreenTest {
    /**
     * The SearchActivity that openSearch() last set up; every helper reads its views from it, so
     * openSearch must run first.
     */
    private SearchActivity search;

    /** Opens the search screen from the launcher's search action. */
    private Intent openSearch() {
        // Builds a new SearchActivity from the intent the search action started, replacing the one
        // held in search, and returns the intent so tests can read its extras, such as provider.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        main.onOptionsItemSelected(main.getOptionsMenu().findItem(R.id.action_search));
        Intent intent = shadowOf(main).getNextStartedActivity();
        search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        return intent;
    }

    /** Types the words and presses the keyboard's search key, then waits until the spinner is gone. */
    private void submit(String words) {
        EditText input = (EditText) search.findViewById(R.id.search_input);
        input.setText(words);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForResults();
    }

    private void waitForResults() {
        waitFor("the results", new Condition() {
            @Override
            public boolean met() {
                // isShown is false once the progress bar or any of its parents is not visible, and
                // the wait treats that as the search having ended.
                return !search.findViewById(R.id.progress_bar).isShown();
            }
        });
    }

    /** The row a list shows at a position, scrolled into view. */
    private View row(int listId, int position) {
        RecyclerView list = (RecyclerView) search.findViewById(listId);
        // Scrolling to the position before an exact 480 by 800 layout gives the row a view holder
        // even past the first screen; findViewHolderForAdapterPosition finds holders only for
        // laid-out rows.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of each row a list shows. */
    private List<String> rows(int listId, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) search.findViewById(listId)).getAdapter().getItemCount(); i++) {
            // Row 0 of the result list is a header whose text, the source name, sits in
            // itemSourceName; every other row is read from textId.
            TextView text = (TextView) row(listId, i).findViewById(i == 0 && listId == R.id.result_list ? R.id.itemSourceName : textId);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    @Test
    public void searchFromTheCatalogueFindsEveryPageOfTitlesAndOpensOne() {
        // With source id 1 the results header and the detail's source both read Manga Reader.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("source_id", 1).commit();
        Intent intent = openSearch();
        assertEquals(1, intent.getIntExtra("provider", 0));
        submit("e");
        List<String> expected = new ArrayList<>();
        expected.add("Manga Reader");
        // The expected rows are the source-name header followed by every catalogue title
        // containing e, in the order find returns them when given views.
        for (Catalogue.Title t : Catalogue.get().find("e", null, null, "views")) expected.add(t.name);
        final RecyclerView results = (RecyclerView) search.findViewById(R.id.result_list);
        // The first page holds 31 rows, the header plus 30 titles.
        assertEquals(31, results.getAdapter().getItemCount());
        // Laying out row 30 and then scrolling 10 more pixels reaches the list's end, and the wait
        // ends once more than 31 rows are shown.
        row(R.id.result_list, 30);
        results.scrollBy(0, 10);
        waitFor("the second page", new Condition() {
            @Override
            public boolean met() {
                return results.getAdapter().getItemCount() > 31;
            }
        });
        assertEquals(expected, rows(R.id.result_list, R.id.name));

        // Row 1 is the first title, so the detail intent carries expected.get(1) as its manga and
        // Manga Reader as its source.
        row(R.id.result_list, 1).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(MangaDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(expected.get(1), ((MangaInfo) detail.getSerializableExtra("mangaInfo")).getName());
        assertEquals("Manga Reader", ((MangaSource) detail.getSerializableExtra("mangaSource")).getSourceName());

        // A query that matches no title ends with the no-results toast.
        submit("zzz");
        assertEquals(app.getString(R.string.no_results), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mangaNeloSaysWhenNothingMatchesAndWhenTheSiteIsDown() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("source_id", 12).commit();
        openSearch();
        submit("zzz");
        assertEquals(app.getString(R.string.no_results), ShadowToast.getTextOfLatestToast());
        // With the sites stopped, the search fails and shows a toast starting with Search failed.
        StandInSites.stop();
        submit("blade");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Search failed"));
    }

    @Test
    public void historyIsSavedOnceShownWhileEmptyAndDeleted() throws Exception {
        // Manga Fox, whose one-page results come with a pager of a single link.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("source_id", 2).commit();
        openSearch();
        submit("blade");
        submit("tower");
        submit("blade");
        // Three submits with one repeated word store two history rows. Clearing the input shows
        // the history list, and so does reopening the screen, with blade before tower.
        assertEquals(2, db().selector(SqlSearchHistory.class).count());
        ((EditText) search.findViewById(R.id.search_input)).setText("");
        assertTrue(search.findViewById(R.id.history_list).isShown());
        openSearch();
        assertTrue(search.findViewById(R.id.history_list).isShown());
        assertEquals(Arrays.asList("blade", "tower"), rows(R.id.history_list, R.id.text1));

        // The delete button of the second history row removes tower from both the database and the
        // list.
        row(R.id.history_list, 1).findViewById(R.id.imageButton).performClick();
        assertEquals(1, db().selector(SqlSearchHistory.class).count());
        assertEquals(Arrays.asList("blade"), rows(R.id.history_list, R.id.text1));

        // Clicking the remaining history entry puts blade back into the input and runs its search;
        // the result count is the header plus every catalogue title matching blade.
        row(R.id.history_list, 0).performClick();
        waitForResults();
        assertEquals("blade", ((EditText) search.findViewById(R.id.search_input)).getText().toString());
        assertEquals(Catalogue.get().find("blade", null, null, null).size() + 1, ((RecyclerView) search.findViewById(R.id.result_list)).getAdapter().getItemCount());
    }
}
