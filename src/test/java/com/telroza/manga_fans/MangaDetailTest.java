/*
 * Drives MangaDetailActivity under Robolectric for the source at index 12. The tests cover opening
 * from the catalogue, the saved database row, the toolbar actions, reopening offline, waiting for
 * a network, retrying after a failed load, how a second save merges with stored rows, and the NEW
 * and Last read chapter marks. Each test opens a screen through open(), which stores it in the
 * detail field that every view helper reads, so open must come first. fields() and rows() flatten
 * the visible views into one string, letting a single assertEquals compare a whole screen.
 * setNetwork switches Robolectric's active network between none and a connected one.
 */
package com.telroza.manga_fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telroza.manga_fans.activity.MainActivity;
import com.telroza.manga_fans.activity.MangaDetailActivity;
import com.telroza.manga_fans.db.MangaInfoDao;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaSource;
import com.telroza.manga_fans.sqlEntrity.SqlHistory;
import com.telroza.manga_fans.sqlEntrity.UpdateInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;

import stub.Catalogue;
import stub.StandInSites;

/** The manga detail screen (issue 7) on Manga Nelo, whose site shows every field. */
public class MangaDetailTest extends ScreenTest {
    /**
     * Holds the screen opened last by open(), and each call replaces it. Every helper below reads
     * it, so a helper called before any open throws NullPointerException.
     */
    private MangaDetailActivity detail;

    @Test
    public void opensFromTheCatalogueSavesAndShowsOffline() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit() writes synchronously before the activity is built, so MainActivity starts on
        // source index 12, the same index that intent() passes.
        prefs.edit().putInt("source_id", 12).commit();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        waitFor("the catalogue", new Condition() {
            public boolean met() {
                return main.getRecyclerView().getAdapter().getItemCount() > 0;
            }
        });
        // The click only records the started intent with Robolectric; open() below builds the
        // detail screen from that intent.
        main.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The first row is the first title Catalogue returns with "views" as the last argument, so
        // this title's fields give the expected text.
        Catalogue.Title t = Catalogue.get().find(null, null, null, "views").get(0);
        open(intent, t.name);
        // Uses the same order and separators as fields(): subtitle, author, artist, updated,
        // status, genres, rating and summary, then the pager's current page 1, then all four
        // chapter rows.
        String shown = "Alt " + t.name + "|Author(s) : " + t.author + "|Artist : " + t.artist + "|Updated : " + t.year + "|Status : " + t.status
                + "| Genres : " + t.genres[0] + ", " + t.genres[1] + "|" + t.rating + " |" + t.summary + "|1|Chapter 1,Chapter 2,Chapter 3,Chapter 4,";
        assertEquals(shown, fields());
        // The cover drawable's class lies in the org.xutils package, which shows the cover went
        // through that library's image loader.
        assertTrue(detail.getCoverImage().getDrawable().getClass().getName().startsWith("org.xutils"));
        // Opening the screen has already stored the manga in the database.
        MangaInfo saved = db().selector(MangaInfo.class).findFirst();
        assertEquals(13, saved.getManga_source_id());
        // After this first open exactly one key sits in the "tips" preferences, the one built from
        // the favourite action's id.
        assertEquals(Collections.singleton("MangaDetailActivity_" + R.id.action_favourite), app.getSharedPreferences("tips", Context.MODE_PRIVATE).getAll().keySet());

        Menu menu = detail.getToolbarMenu().getMenu();
        // Menu item 1 is expected to be favourite and item 3 update notify, judged by the message
        // and icon each tap must produce.
        tap(menu.getItem(1), "Added To Favourite List", R.drawable.ic_favorite_light);
        tap(menu.getItem(3), " added this manga to [update notify] list ", R.drawable.ic_notifications_black_24dp);
        // The notify tap created an UpdateInfo row that points back at the saved manga's id.
        assertEquals(saved.getId(), MangaInfoDao.findUpdateInfo(db(), saved.getId()).getM_id());
        detail.onOptionsItemSelected(menu.findItem(R.id.action_share));
        // The share action starts a chooser, and the actual share intent sits in the chooser's
        // EXTRA_INTENT extra.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(t.name + "\nhttps://manganelo.com/manga/" + t.slug, share.getStringExtra(Intent.EXTRA_TEXT));
        // Tapping row 1 starts the reader for a result, with request code 119 and the row position
        // passed as chapterTag.
        chapters().findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult read = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(119, read.requestCode);
        assertEquals(1, read.intent.getIntExtra("chapterTag", -1));
        // Resetting the preference to 0 shows that clicking the source view writes 12 back before
        // MainActivity is started again.
        prefs.edit().putInt("source_id", 0).commit();
        detail.getSourceView().performClick();
        assertEquals(12, prefs.getInt("source_id", -1));
        assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // With no active network, the reopened screen must show the same fields from the database
        // alone, along with the favourite icon set above.
        setNetwork(-1);
        open(intent, t.name);
        assertEquals(shown, fields());
        assertEquals(R.drawable.ic_favorite_light, shadowOf(detail.getToolbarMenu().getMenu().getItem(1).getIcon()).getCreatedFromResId());
    }

    @Test
    public void waitsForTheNetworkAndRetriesAfterALoadError() throws Exception {
        // Offline from the start, the screen shows the waiting text instead of a title. The manga
        // built here has no chapters and no summary.
        setNetwork(-1);
        Catalogue.Title t = Catalogue.get().all().get(5);
        open(intent(manga(t.slug, 0, null)), app.getString(R.string.detail_waiting_network));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work queued by the dialog's positive button; after that, an activity has
        // been started for a result with code 828.
        ShadowLooper.idleMainLooper();
        assertEquals(828, shadowOf(detail).getNextStartedActivityForResult().requestCode);
        // Restoring a mobile connection and broadcasting CONNECTIVITY_ACTION lets the waiting
        // screen load, after which the title appears.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForText(t.name);

        // After StandInSites.stop() the next site request fails.
        StandInSites.stop();
        t = Catalogue.get().all().get(6);
        // open waits on the empty string, which any TextView with empty text matches, so it
        // returns before the error has to show.
        open(intent(manga(t.slug, 0, null)), "");
        waitForText("Load Error");
        StandInSites.start();
        // The retry button is found by its text in the same window tree; the sites run again, so
        // the retry reaches the title.
        find(detail.getPager().getRootView(), "Try Again").performClick();
        waitForText(t.name);
    }

    @Test
    public void savingKeepsWhatOnlyTheDatabaseHolds() throws Exception {
        // Looks up source index 12 as a database MangaSource, shared by both saves below.
        MangaSource source = MangaInfoDao.findSource(db(), ((MyApp) app).getSources().get(12));
        MangaInfo listed = manga("kept", 3, null);
        // A list-style manga without a summary; after saveManga, findManga still returns null for
        // it.
        MangaInfoDao.saveManga(db(), listed, source);
        assertNull(MangaInfoDao.findManga(db(), listed, source));
        // These values are written with saveOrUpdate straight to the database, so only the stored
        // rows hold them and the fresh copy saved next does not.
        listed.setFavourite(true);
        listed.setWillCache(1);
        listed.getChapters().get(1).setWillCache(1);
        db().saveOrUpdate(listed);
        db().saveOrUpdate(listed.getChapters().get(1));

        // The fresh copy has a summary and a fourth chapter, and saving it must merge with the
        // stored row rather than replace it.
        MangaInfo fresh = manga("kept", 4, "summary");
        MangaInfoDao.saveManga(db(), fresh, source);
        MangaInfo stored = MangaInfoDao.findManga(db(), listed, source);
        assertEquals(listed.getId(), stored.getId());
        assertTrue(stored.isFavourite());
        assertEquals(1, stored.getWillCache());
        assertEquals(source.getId(), stored.getManga_source_id());
        // Chapters 0 to 2 keep the stored ids, and for i = 3 the ternary picks fresh, the only
        // copy with a fourth chapter. Only chapter 1 keeps willCache 1; the others read -1.
        for (int i = 0; i < 4; i++) {
            assertEquals((i < 3 ? listed : fresh).getChapters().get(i).getId(), stored.getChapters().get(i).getId());
            assertEquals(i == 1 ? 1 : -1, stored.getChapters().get(i).getWillCache());
        }
    }

    @Test
    public void marksTheNewChaptersOrTheLastOneRead() throws Exception {
        // Forty chapters, against an update row whose stored count is set to 37 below.
        MangaInfo m = manga("kept", 40, "summary");
        MangaInfoDao.saveManga(db(), m, MangaInfoDao.findSource(db(), ((MyApp) app).getSources().get(12)));
        MangaInfoDao.addUpdateNotify(db(), m);
        UpdateInfo info = MangaInfoDao.findUpdateInfo(db(), m.getId());
        info.setTotal_chapter_num(37);
        info.setIs_updateed(true);
        db().saveOrUpdate(info);
        // With no network the screen still has to show the saved manga by name, since open waits
        // for that text.
        setNetwork(-1);
        open(intent(m).putExtra("showNewNumber", 3), m.getName());
        // Rows 36 to 39 show Chapter 37 to 40. The three after the old count of 37 read NEW,
        // matching showNewNumber 3.
        assertEquals("Chapter 37,Chapter 38 NEW,Chapter 39 NEW,Chapter 40 NEW,", rows(36, 40));
        // Opening has moved the stored count to 40, kept notify on and cleared the updated flag.
        info = MangaInfoDao.findUpdateInfo(db(), m.getId());
        assertEquals(40, info.getTotal_chapter_num());
        assertTrue(info.isIsnotify());
        assertFalse(info.isIs_updateed());
        // Without an update row, showNewNumber 3 still marks the last row as NEW, and opening
        // creates no new update row.
        MangaInfoDao.removeUpdateNotify(db(), m.getId());
        open(intent(m).putExtra("showNewNumber", 3), m.getName());
        assertEquals("Chapter 40 NEW,", rows(39, 40));
        assertNull(MangaInfoDao.findUpdateInfo(db(), m.getId()));

        // A history row with chapter_sort 30 marks index 30, which manga() names Chapter 31. The
        // next row has an empty state, which rows() trims away.
        SqlHistory history = new SqlHistory();
        history.setM_id(m.getId());
        history.setChapter_sort(30);
        db().save(history);
        open(intent(m), m.getName());
        assertEquals("Chapter 31 Last read,Chapter 32,", rows(30, 32));
    }

    private void open(Intent intent, String title) {
        // setup() creates, starts and resumes the activity; the wait then returns once any
        // TextView shows the title.
        detail = Robolectric.buildActivity(MangaDetailActivity.class, intent).setup().get();
        waitForText(title);
    }

    private void waitForText(final String text) {
        waitFor(text, new Condition() {
            public boolean met() {
                // Searches the whole window tree from the pager's root view, so text outside the
                // pager also counts.
                return find(detail.getPager().getRootView(), text) != null;
            }
        });
    }

    private void tap(MenuItem item, String message, int icon) {
        // Calls the handler directly rather than clicking. It then waits for the message and
        // checks which icon resource the item now shows.
        detail.onOptionsItemSelected(item);
        waitForText(message);
        assertEquals(icon, shadowOf(item.getIcon()).getCreatedFromResId());
    }

    private Intent intent(MangaInfo m) {
        // Always uses source index 12, the same index the preference and the source lookups use.
        return new Intent(app, MangaDetailActivity.class).putExtra("mangaInfo", m).putExtra("mangaSource", ((MyApp) app).getSources().get(12));
    }

    /** A manga as its detail page gives it (a list item has no summary), chapters oldest first. */
    private MangaInfo manga(String slug, int chapters, String summary) {
        MangaInfo m = new MangaInfo();
        m.setName(slug);
        m.setMangaURL("https://manganelo.com/manga/" + slug);
        m.setSummary(summary);
        m.setChapters(new ArrayList<Chapter>());
        // Names are 1-based while the URL suffix and sort are 0-based: i = 0 gives "Chapter 1",
        // ".../slug/0" and sort 0.
        for (int i = 0; i < chapters; i++) {
            Chapter c = new Chapter();
            c.setChapterName("Chapter " + (i + 1));
            c.setChapterURL(m.getMangaURL() + "/" + i);
            c.setSort(i);
            m.getChapters().add(c);
        }
        return m;
    }

    private String fields() {
        // Joins the texts with "|" in the order the expected string in
        // opensFromTheCatalogueSavesAndShowsOffline uses. The rating text is taken from the rating
        // view's second child.
        return detail.getSubtitleView().getText() + "|" + detail.getAuthorView().getText() + "|" + detail.getArtistView().getText() + "|"
                + detail.getReleaseView().getText() + "|" + detail.getStatusView().getText() + "|" + detail.getGenresView().getText() + "|"
                + ((TextView) detail.getRatingView().getChildAt(1)).getText() + "|"
                + ((TextView) detail.getPager().findViewById(R.id.text_summary)).getText() + "|" + detail.getPager().getCurrentItem() + "|"
                + rows(0, chapters().getAdapter().getItemCount());
    }

    private RecyclerView chapters() {
        return (RecyclerView) detail.getPager().findViewById(R.id.chapter_list);
    }

    /** The chapter rows from..to-1 as "name state,"; each must be on screen. */
    private String rows(int from, int to) {
        StringBuilder b = new StringBuilder();
        for (int i = from; i < to; i++) {
            // findViewHolderForAdapterPosition gives null for a row that is not laid out, so an
            // off-screen row throws NullPointerException.
            View row = chapters().findViewHolderForAdapterPosition(i).itemView;
            // trim drops the space left by an empty state: "Chapter 32" with "" becomes "Chapter
            // 32".
            b.append((((TextView) row.findViewById(R.id.chapter_name)).getText() + " " + ((TextView) row.findViewById(R.id.chapter_state)).getText()).trim()).append(",");
        }
        return b.toString();
    }

    private static View find(View v, String text) {
        // Searches depth-first: a view is checked before its children, and the first match in that
        // order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        // The instanceof test in the loop condition ends the loop at once for a plain View.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private void setNetwork(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network; any other value gives a connected network of
        // that type.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
