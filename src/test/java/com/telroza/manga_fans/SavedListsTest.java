/*
 * Drives the home screen, the detail screen and the reader under Robolectric to fill the drawer's
 * favourite, update-notice and reading-history lists, then checks each list's rows, its delete
 * button and the database rows behind it. home() launches MainActivity as the launcher would and
 * waits for the catalogue, list() follows a drawer item into the MainActivity it starts, and
 * detail() and read() follow a row click into the activity it starts. Each click is paired with a
 * getNextStartedActivity call that takes the intent the click recorded. Two further tests call the
 * presenter and the floating button directly, on rows written straight to the database.
 */
package com.telroza.manga_fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telroza.manga_fans.activity.MainActivity;
import com.telroza.manga_fans.activity.MangaDetailActivity;
import com.telroza.manga_fans.activity.PageActivity;
import com.telroza.manga_fans.controller.MangaListPresenter;
import com.telroza.manga_fans.db.MangaInfoDao;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaSource;
import com.telroza.manga_fans.sqlEntrity.SqlHistory;
import com.telroza.manga_fans.sqlEntrity.UpdateInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stub.Catalogue;

/** The saved lists of the drawer, filled through the detail screen and the reader, and their rules. */
public class SavedListsTest extends ScreenTest {
    /**
     * Controller of the MainActivity that home() last launched, kept so historyList can pause and
     * resume that activity.
     */
    private ActivityController<MainActivity> home;

    /**
     * Launches MainActivity with the launcher intent and runs the main looper until its list
     * adapter holds at least one row, so callers can click catalogue rows at once; each call
     * replaces the controller in home.
     */
    private MainActivity home() {
        home = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        final MainActivity main = home.get();
        waitFor("the catalogue", new Condition() {
            public boolean met() {
                return main.getRecyclerView().getAdapter() != null && main.getRecyclerView().getAdapter().getItemCount() > 0;
            }
        });
        return main;
    }

    /**
     * Clicks a drawer item on main and sets up the MainActivity that this click started, which
     * shows the chosen saved list.
     */
    private MainActivity list(MainActivity main, int navItem) {
        main.getNavMenu().performIdentifierAction(navItem, 0);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Lays the list out 320 wide and 3000 high so rows down to the needed position have view
     * holders; findViewHolderForAdapterPosition only finds holders of laid-out rows, and without
     * one the itemView access fails.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 320, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Text of the TextView with the given id in the row at position, read after the layout that
     * row() does.
     */
    private static String text(MainActivity main, int position, int id) {
        return ((TextView) row(main.getRecyclerView(), position).findViewById(id)).getText().toString();
    }

    /**
     * Clicks the row only when from is a MainActivity; for any other activity the caller must
     * already have started the detail intent. It then waits until the toolbar menu is visible
     * before the caller uses the detail's actions.
     */
    private MangaDetailActivity detail(Activity from, int position) {
        if (from instanceof MainActivity) row(((MainActivity) from).getRecyclerView(), position).performClick();
        final MangaDetailActivity detail = Robolectric.buildActivity(MangaDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        waitFor("the detail", new Condition() {
            public boolean met() {
                return detail.getToolbarMenu().getVisibility() == View.VISIBLE;
            }
        });
        return detail;
    }

    /**
     * Clicks a row's delete button, confirms the AlertDialog it opens with the positive button,
     * and idles the main looper so the removal has run before the caller checks the list or the
     * database.
     */
    private void delete(MainActivity list, int position) {
        row(list.getRecyclerView(), position).findViewById(R.id.deleteBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks a chapter row in the detail's chapter list and sets up the PageActivity it starts;
     * the reading done this way is what fills the history that historyList checks.
     */
    private void read(MangaDetailActivity detail, int chapter) {
        row((RecyclerView) detail.findViewById(R.id.chapter_list), chapter).performClick();
        Robolectric.buildActivity(PageActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
    }

    /**
     * Favourites catalogue rows 0 and 1 from their detail toolbars, then checks the list title
     * with its trailing space and its two rows. It also checks that after deleting row 0 the
     * second catalogue title sits in row 0 and one favourite is left in the database.
     */
    @Test
    public void favouritesList() {
        MainActivity main = home();
        detail(main, 0).getToolbarMenu().getMenu().performIdentifierAction(R.id.action_favourite, 0);
        detail(main, 1).getToolbarMenu().getMenu().performIdentifierAction(R.id.action_favourite, 0);
        MainActivity favourites = list(main, R.id.nav_favourite);
        assertEquals("My Favourites ", favourites.getSupportActionBar().getTitle().toString());
        assertEquals(2, favourites.getRecyclerView().getAdapter().getItemCount());
        delete(favourites, 0);
        assertEquals(text(main, 1, R.id.name), text(favourites, 0, R.id.name));
        assertEquals(1, MangaInfoDao.getFavourites(db()).size());
    }

    /**
     * Turns on update notices for catalogue row 3 and opens the update list once, then adds a
     * chapter to that title on the site and reopens the list until its row reports one new
     * chapter.
     */
    @Test
    public void updateNoticesList() throws Exception {
        MainActivity main = home();
        detail(main, 3).getToolbarMenu().getMenu().performIdentifierAction(R.id.action_notify, 0);
        list(main, R.id.nav_update);
        // The first refresh only stores the chapter total as a baseline, so the test waits for it
        // before adding the chapter; otherwise the added chapter would be counted in the baseline.
        waitFor("the baseline", new Condition() {
            public boolean met() {
                return MangaInfoDao.findUpdateInfo(db(), MangaInfoDao.getUpdateList(db()).get(0).getId()).getTotal_chapter_num() > 0;
            }
        });
        // Finds the catalogue title through the slug of the name shown in row 3, so the chapter
        // goes to the same title the notice was set on.
        Catalogue.Title title = Catalogue.get().bySlug(Catalogue.slugOf(text(main, 3, R.id.name)));
        Catalogue.get().addChapter(title.slug);
        final MainActivity updates = list(main, R.id.nav_update);
        waitFor("the update", new Condition() {
            public boolean met() {
                return text(updates, 0, R.id.info2).equals("1 new chapters");
            }
        });
        MangaDetailActivity detail = detail(updates, 0);
        // The added chapter is the last one of the title, at index chapterCount() - 1, so its row
        // in the detail's chapter list should show NEW.
        View last = row((RecyclerView) detail.findViewById(R.id.chapter_list), title.chapterCount() - 1);
        assertEquals("NEW", ((TextView) last.findViewById(R.id.chapter_state)).getText().toString());
        // Once the detail has been opened the stored flag reads false, and deleting the row
        // removes the UpdateInfo record altogether.
        assertFalse(db().selector(UpdateInfo.class).findFirst().isIs_updateed());
        delete(updates, 0);
        assertNull(db().selector(UpdateInfo.class).findFirst());
    }

    /**
     * Reads chapter 0 of catalogue row 0 and chapter 1 of row 1, then checks the home screen's
     * floating button and drawer header, and the history order with the latest first. It also
     * checks that the button starts the reader at chapter 1 together with the detail of the latest
     * manga.
     */
    @Test
    public void historyList() throws Exception {
        MainActivity main = home();
        assertEquals(View.GONE, main.getFab().getVisibility());
        read(detail(main, 0), 0);
        // The short sleep keeps the two reading times apart, so the second reading is strictly
        // later and the history order is decided.
        Thread.sleep(5);
        read(detail(main, 1), 1);
        // Pausing and resuming the home activity makes it show the new history on the button and
        // in the header.
        home.pause().resume();
        String latest = text(main, 1, R.id.name);
        assertEquals(View.VISIBLE, main.getFab().getVisibility());
        assertEquals(" Recently Read: [" + latest + "]", main.getHeaderTitle().getText().toString());
        MainActivity history = list(main, R.id.nav_history);
        assertEquals(latest, text(history, 0, R.id.name));
        assertEquals(text(main, 0, R.id.name), text(history, 1, R.id.name));
        main.getFab().performClick();
        // The button starts two activities: the first intent taken belongs to the reader and
        // carries chapterTag 1, and the second belongs to the detail and carries the latest manga.
        Intent reader = shadowOf(main).getNextStartedActivity(), detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("chapterTag", -1));
        assertEquals(latest, ((MangaInfo) detail.getSerializableExtra("mangaInfo")).getName());
        delete(history, 0);
        assertEquals(1, MangaInfoDao.getReadHistory(db()).size());
    }

    /**
     * Sets up MainActivity from an intent carrying only a listfor extra of 890, without the
     * launcher intent and the catalogue wait that home() uses.
     */
    private MainActivity favourites() {
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("listfor", 890)).setup().get();
    }

    /**
     * Feeds the presenter three refreshes of one stored manga, with 3, 3 and 5 chapters, and after
     * each one checks the UpdateInfo's total, flag, new count and last chapter name.
     */
    @Test
    public void onMangaRefreshedRecordsABaselineThenCountsNewChapters() throws Exception {
        // The presenter field is private, so reflection reads it from the activity.
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField("presenter");
        field.setAccessible(true);
        MangaListPresenter presenter = (MangaListPresenter) field.get(favourites());
        MangaInfo stored = MangaInfoDao.saveMangaInfo(db(), new MangaInfo("https://mangahub.io/manga/x", "X"));
        MangaInfoDao.addUpdateNotify(db(), stored);
        // The first refresh records 3 as the baseline with no update, the second, again with 3
        // chapters, changes nothing, and the third, with 5, sets the flag and counts 5 - 3 = 2 new
        // chapters; the stored last name stays Chapter 3 throughout.
        String[] expected = {"3 false 0 Chapter 3", "3 false 0 Chapter 3", "3 true 2 Chapter 3"};
        int[] sizes = {3, 3, 5};
        for (int i = 0; i < sizes.length; i++) {
            MangaInfo refreshed = new MangaInfo(stored.getMangaURL(), "X");
            refreshed.setChapters(new ArrayList<Chapter>());
            // The chapters are named Chapter 1 to Chapter n, in order.
            for (int c = 1; c <= sizes[i]; c++) {
                refreshed.getChapters().add(new Chapter());
                refreshed.getChapters().get(c - 1).setChapterName("Chapter " + c);
            }
            presenter.onMangaRefreshed(refreshed);
            UpdateInfo info = MangaInfoDao.findUpdateInfo(db(), stored.getId());
            assertEquals(expected[i], info.getTotal_chapter_num() + " " + info.isIs_updateed() + " " + info.getUpdate_chapter_num() + " " + info.getLast_chapter_name());
        }
    }

    /**
     * With no history the button shows the empty-history toast; then history rows are written for
     * a stored manga and for the next id, which has no MangaInfo row.
     */
    @Test
    public void openHistorySkipsRowsWhoseMangaIsGoneAndFetchesAMangaNotStored() throws Exception {
        MainActivity favourites = favourites();
        favourites.getFab().performClick();
        assertEquals("Error :reading history is empty", ShadowToast.getTextOfLatestToast());
        MangaInfo manga = new MangaInfo("https://mangahub.io/manga/burning-blade", "Burning Blade");
        manga.setManga_source_id(db().selector(MangaSource.class).where("sourceName", "=", "Manga Hub").findFirst().getId());
        db().saveBindingId(manga);
        // The row for id + 1 has the later read time, yet the reader opens the stored manga and
        // only one SqlHistory row is left at the end.
        for (int id : new int[]{manga.getId(), manga.getId() + 1}) {
            SqlHistory history = new SqlHistory();
            history.setM_id(id);
            history.setChapter_sort(1);
            history.setLast_read_time(System.currentTimeMillis() + id);
            db().save(history);
        }
        favourites.getFab().performClick();
        // The reader is started only after the manga has been fetched from its site, so the looper
        // runs until an activity has been started on the application.
        waitFor("the fetched manga", new Condition() {
            public boolean met() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent reader = shadowOf(app).getNextStartedActivity(), detail = shadowOf(app).getNextStartedActivity();
        assertEquals(1, reader.getIntExtra("chapterTag", -1));
        assertEquals("Burning Blade", ((MangaInfo) detail.getSerializableExtra("mangaInfo")).getName());
        assertNotNull(detail.getSerializableExtra("mangaSource"));
        assertEquals(1, db().selector(SqlHistory.class).count());
    }
}
