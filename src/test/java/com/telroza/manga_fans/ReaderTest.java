/*
 * Drives PageActivity under Robolectric on the source at index 1. The tests cover a full path from
 * launcher through the detail screen into a chapter, chapter boundaries with pages read from disk,
 * and loads that finish after their row or screen has moved on. open() sets the reader, pager and
 * menu fields that text, ssiv, waitForImage and gesture read, so it must run before them. Gestures
 * are MotionEvents dispatched to the reader, with the main looper idled between them so
 * SystemClock advances and queued work runs. Page images load asynchronously, so each step waits
 * for the image it needs before asserting.
 */
package com.telroza.manga_fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.telroza.manga_fans.activity.MainActivity;
import com.telroza.manga_fans.activity.MangaDetailActivity;
import com.telroza.manga_fans.activity.PageActivity;
import com.telroza.manga_fans.adapter.PageAdapter;
import com.telroza.manga_fans.components.ReaderMenu;
import com.telroza.manga_fans.components.reader.recyclerpager.RecyclerViewPager;
import com.telroza.manga_fans.helper.FavouriteChecker;
import com.telroza.manga_fans.listener.PageLoadListener;
import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.ParserFactory;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;
import com.telroza.manga_fans.sqlEntrity.SqlHistory;
import com.telroza.manga_fans.task.PageLoadTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.xutils.cache.DiskCacheEntity;
import org.xutils.cache.LruDiskCache;
import org.xutils.config.DbConfigs;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.Catalogue;
import stub.Png;
import stub.StandInSites;

/** The reader on the stand-in Manga Reader site, whose pages after the first carry only their page address. */
public class ReaderTest extends ScreenTest {
    /**
     * Set by open() and read by the helpers; lateLoadsReachNoOtherPageOrScreen never opens a
     * reader this way and uses none of them.
     */
    private PageActivity reader;
    private RecyclerViewPager pager;
    private ReaderMenu menu;

    @Test
    public void readsAChapterFromTheLauncher() throws Exception {
        ((MyApp) app).getPreferences().edit().putInt("source_id", 1).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        tapFirstRow(main, R.id.recycler_view);
        // The click only records an intent, and the detail screen is built from that intent here.
        MangaDetailActivity detail = Robolectric.buildActivity(MangaDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        tapFirstRow(detail, R.id.chapter_list);
        Intent chapter = shadowOf(detail).getNextStartedActivity();
        MangaInfo manga = open(chapter);
        // The catalogue title gives the expected page count of each chapter through pageCount.
        Catalogue.Title title = Catalogue.get().bySlug(Catalogue.slugOf(manga.getName()));
        // The counter shows the 1-based page over the first chapter's page count.
        assertEquals("1 / " + title.pageCount(1), text(0, R.id.pageNum));
        // Page -1 reads the menu, whose title view shows the chapter name.
        assertEquals(manga.getChapters().get(0).getChapterName(), text(-1, android.R.id.title));
        // A slow left drag of 250 pixels moves to position 1, and progress follows that 0-based
        // position.
        gesture(-250);
        waitForImage(1);
        assertEquals(1, menu.getProgressBar().getProgress());

        // A tap, dx 0, shows the top menu.
        gesture(0);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_top).getVisibility());
        // Buttons 4 and 8 take turns being shown: clicking one hides it and shows the other.
        menu.getButtons()[4].performClick();
        assertEquals(View.GONE, menu.getButtons()[4].getVisibility());
        assertEquals(View.VISIBLE, menu.getButtons()[8].getVisibility());
        menu.getButtons()[8].performClick();
        assertEquals(View.VISIBLE, menu.getButtons()[4].getVisibility());
        assertEquals(View.GONE, menu.getButtons()[8].getVisibility());
        // Button 5 turns page 1's image to an orientation of 90.
        menu.getButtons()[5].performClick();
        waitForImage(1);
        assertEquals(90, ssiv(1).getOrientation());
        // Button 6 opens a popup menu, and the fit-width entry is chosen by its id.
        menu.getButtons()[6].performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.read_fit_width, 0);
        waitForImage(1);
        // Gives the layout pass 100 ms of looper time before the row is measured.
        idle(100);
        // Fit-width sizes the row to the pager's width at the image's aspect. For example, a
        // 480-wide pager and a 300 by 400 image give 480 * 400 / 300 = 640, truncated by the int
        // cast.
        assertEquals((int) (pager.getWidth() * (float) ssiv(1).getSHeight() / ssiv(1).getSWidth()), pager.findViewHolderForAdapterPosition(1).itemView.getHeight());
        // A second tap hides the menu again, as INVISIBLE rather than GONE.
        gesture(0);
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.menu_top).getVisibility());

        // Later site requests fail until StandInSites.start() is called.
        StandInSites.stop();
        // The reader prefetches a later page's image, which may be page 3's: page 3 is to come from the site now down.
        x.getDb(DbConfigs.HTTP.getConfig()).delete(DiskCacheEntity.class,
                WhereBuilder.b("key", "=", "https://www.mangareader.net/img/page/" + title.slug + "/1/3.png?"));
        // Moving to position 2, page 3, must now fail and leave the retry text in that row.
        gesture(-250);
        waitFor("the retry text", new Condition() {
            public boolean met() {
                // The row may not exist until the swipe settles, hence the null check.
                return pager.findViewHolderForAdapterPosition(2) != null && text(2, R.id.textView_holder).equals("Load Error ,click to retry");
            }
        });
        StandInSites.start();
        // With the sites back, clicking the retry text has to load page 3's image.
        pager.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.textView_holder).performClick();
        waitForImage(2);
        // Starting at position 2, this makes pageCount(1) - 3 swipes and ends on the last page.
        // With 5 pages, i = 2 and 3 give two swipes, ending at position 4.
        for (int i = 2; i < title.pageCount(1) - 1; i++) {
            gesture(-250);
        }
        // A fling (hold 0) past the last page moves into the next chapter, whose first image,
        // title and counter are checked.
        gesture(-250, 0);
        waitForImage(0);
        assertEquals(manga.getChapters().get(1).getChapterName(), text(-1, android.R.id.title));
        assertEquals("1 / " + title.pageCount(2), text(0, R.id.pageNum));
        // A slow drag back from that first page returns to the first chapter, whose name the menu
        // shows again.
        gesture(250);
        waitForImage(0);
        assertEquals(manga.getChapters().get(0).getChapterName(), text(-1, android.R.id.title));
        // After both chapters have been read, a single history row exists for this manga, holding
        // chapter_sort 0 after the return to the first chapter.
        List<SqlHistory> history = db().findAll(SqlHistory.class);
        assertEquals(1, history.size());
        assertEquals(manga.getId(), history.get(0).getM_id());
        assertEquals(0, history.get(0).getChapter_sort());

        // Button 1 stores the manga as a favourite and reveals button 2.
        menu.getButtons()[1].performClick();
        assertTrue(new FavouriteChecker(db(), manga).isFavourite());
        assertEquals(View.VISIBLE, menu.getButtons()[2].getVisibility());
        // The save-chapters entry in button 3's popup sets the reader's result code to 1.
        menu.getButtons()[3].performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.save_chapters, 0);
        assertEquals(1, shadowOf(reader).getResultCode());
        // Hands that result to the detail screen as if the reader had returned, and the screen
        // answers with the chapter download dialog.
        shadowOf(detail).receiveResult(chapter, 1, null);
        Dialog choice = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.chapter_download_title), ((TextView) choice.findViewById(R.id.alertTitle)).getText().toString());
        // Button 0 has to close the reader.
        menu.getButtons()[0].performClick();
        assertTrue(reader.isFinishing());
    }

    /**
     * The last chapter has no next one; before its first page the previous one opens, here downloaded: its saved
     * page from the file, the page not on disk from the site; the first chapter has no previous one; one history row.
     */
    @Test
    public void chapterBoundsSavedPagesAndOneHistoryRow() throws Exception {
        Catalogue.Title title = Catalogue.get().all().get(0);
        MangaInfo manga = new MangaInfo();
        // Id 7 and chapter ids 1 and 2 tie this manga to the MangaPage rows saved below, which
        // name chapter_id 1.
        manga.setId(7);
        manga.setChapters(new ArrayList<Chapter>());
        for (int c = 1; c <= 2; c++) {
            Chapter chapter = new Chapter();
            chapter.setId(c);
            chapter.setChapterName(title.name + " " + c);
            chapter.setChapterURL("https://www.mangareader.net/" + title.slug + "/" + c);
            manga.getChapters().add(chapter);
        }
        // Writes a real PNG file to disk for saved page 0.
        File file = new File(app.getCacheDir(), "saved.png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(Png.solid(30, 40, 0x1565C0));
        out.close();
        for (int p = 0; p < 2; p++) {
            MangaPage page = new MangaPage();
            page.setChapter_id(1);
            page.setPageNumber(p);
            page.setPageURL("https://www.mangareader.net/" + title.slug + "/1/" + (p + 1));
            page.setLocal_path(p == 0 ? file.getPath() : null);
            db().save(page);
        }
        // chapterTag 1 opens the second chapter, the last one, as the title check below confirms.
        open(new Intent(app, PageActivity.class).putExtra("mangaInfo", manga).putExtra("chapterTag", 1).putExtra("mangaSource", ((MyApp) app).getSources().get(1)));
        // Flinging once per page of chapter 2 goes one past its end; with no next chapter the
        // pager stays on its last position, pageCount(2) - 1.
        for (int i = 0; i < title.pageCount(2); i++) {
            gesture(-250, 0);
        }
        assertEquals(title.pageCount(2) - 1, pager.getCurrentPosition());
        assertEquals(title.name + " 2", text(-1, android.R.id.title));
        // From position pageCount(2) - 1, the last of these drags comes before page 0 and opens
        // chapter 1 from its two saved rows, hence "1 / 2".
        for (int i = 0; i < title.pageCount(2); i++) {
            gesture(250);
        }
        waitForImage(0);
        assertEquals("1 / 2", text(0, R.id.pageNum));
        // Page 1 has no local path, so its image has to come from the site.
        gesture(-250);
        waitForImage(1);
        // The first drag returns to page 0, and the second goes before the first chapter's first
        // page, which leaves the reader in chapter 1.
        gesture(250);
        gesture(250);
        assertEquals(title.name + " 1", text(-1, android.R.id.title));
        List<SqlHistory> history = db().findAll(SqlHistory.class);
        assertEquals(1, history.size());
        assertEquals(0, history.get(0).getChapter_sort());
    }

    /**
     * Loads that end after their page or screen has moved on: a row rebound to a page whose image address is not
     * in yet keeps no image; the image addresses are all in before the load is reported finished, also when one
     * page's request fails; and a reader left while its chapter loads shows no load error.
     */
    @Test
    public void lateLoadsReachNoOtherPageOrScreen() throws Exception {
        Catalogue.Title title = Catalogue.get().all().get(0);
        // A bare activity serves as the context for a PageAdapter used without a reader.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<MangaPage> list = new ArrayList<>();
        // Only list entry 0 gets an image address; entry 1's stays null.
        final String image = "https://www.mangareader.net/img/page/" + Catalogue.get().all().get(35).slug + "/3/2.png";
        for (int p = 1; p <= 2; p++) {
            MangaPage page = new MangaPage();
            page.setImgSrc(p == 1 ? image : null);
            list.add(page);
        }
        PageAdapter adapter = new PageAdapter(list, null, false, activity);
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        // One holder is bound to entry 0, which has the address, and then at once to entry 1,
        // which has none. The download for entry 0 therefore ends after the row belongs to entry
        // 1.
        PageAdapter.PageViewHolder row = (PageAdapter.PageViewHolder) adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        // The image appearing in the xUtils_img disk cache, keyed with a trailing "?", shows its
        // download is done.
        waitFor("the image of page 1", new Condition() {
            public boolean met() {
                return LruDiskCache.getDiskCache("xUtils_img").get(image + "?") != null;
            }
        });
        // Half a second of real time plus 100 ms of looper time gives a late result the chance to
        // reach the row, and it must not.
        Thread.sleep(500);
        idle(100);
        assertFalse(row.loaded);
        assertFalse(row.getImageView().hasImage());

        BaseScraper scraper = ParserFactory.create(((MyApp) app).getSources().get(1));
        final List<MangaPage> loaded = new ArrayList<>();
        // A one-element array lets the anonymous listener change the count, since Java forbids
        // assigning a captured local variable.
        final int[] finished = {0};
        scraper.setItemListener(new PageLoadListener() {
            public void onPageLoaded(MangaPage page) {
                loaded.add(page);
            }

            public void onPageCached(MangaPage page) {
            }

            public void onLoadStart() {
            }

            public void onLoadFinished() {
                // At each finish report, exactly three pages must have been delivered.
                assertEquals(3, loaded.size());
                finished[0]++;
            }

            public void onPreloadFinished() {
            }
        });
        MangaPage[] pages = new MangaPage[4];
        for (int p = 0; p < pages.length; p++) {
            pages[p] = new MangaPage();
            // Entries 0 to 2 are pages 1 to 3 of chapter 1, and entry 3 is page 4 of chapter 2: p
            // = 3 gives ".../2/4".
            pages[p].setPageURL("https://www.mangareader.net/" + title.slug + "/" + (p < 3 ? 1 : 2) + "/" + (p + 1));
        }
        new PageLoadTask(scraper, false, null).execute(pages[0], pages[1], pages[2]);
        waitFor("the pages' image addresses", new Condition() {
            public boolean met() {
                return finished[0] == 1;
            }
        });
        // Entry 2 carries chapter 1's page 3 image address once the finish has been reported.
        assertTrue(pages[2].getImgSrc().endsWith("/img/page/" + title.slug + "/1/3.png"));
        // With the sites stopped, the fourth entry's request fails; the finish count must still
        // reach 2, and no address is set.
        StandInSites.stop();
        new PageLoadTask(scraper, false, null).execute(pages[3]);
        waitFor("the end of a failed load", new Condition() {
            public boolean met() {
                return finished[0] == 2;
            }
        });
        assertNull(pages[3].getImgSrc());
        StandInSites.start();

        MangaInfo manga = new MangaInfo();
        manga.setId(7);
        manga.setChapters(new ArrayList<Chapter>());
        Chapter chapter = new Chapter();
        chapter.setChapterURL("https://www.mangareader.net/" + title.slug + "/3");
        manga.getChapters().add(chapter);
        // The reader is created and destroyed at once while its chapter load is under way, and no
        // chapterTag extra is passed.
        Robolectric.buildActivity(PageActivity.class, new Intent(app, PageActivity.class).putExtra("mangaInfo", manga)
                .putExtra("mangaSource", ((MyApp) app).getSources().get(1))).create().destroy();
        // Allows about one second of real time, and as much looper time, for the abandoned load to
        // end.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            idle(20);
        }
        // No toast appears, so the destroyed reader reported no load error.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private void tapFirstRow(final Activity activity, final int list) {
        waitFor("the first row", new Condition() {
            public boolean met() {
                // The list may not be inflated or laid out yet, so both the view and row 0 are
                // checked.
                return activity.findViewById(list) != null && ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(0) != null;
            }
        });
        ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    /** Opens the reader in touch mode, as a device is after a tap, and waits for its first page. */
    private MangaInfo open(Intent intent) {
        // Set before the activity is built, so the reader starts in touch mode.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        reader = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
        pager = (RecyclerViewPager) reader.findViewById(R.id.pager);
        menu = (ReaderMenu) reader.findViewById(R.id.reader_menu);
        waitForImage(0);
        // Returns the manga the intent carries, which the caller uses for names and ids.
        return (MangaInfo) intent.getSerializableExtra("mangaInfo");
    }

    /** A text of the page's row, or of the menu for page -1. */
    private String text(int page, int id) {
        // Page -1 selects the reader menu; any other page needs its row laid out, or this throws.
        View view = page < 0 ? menu : pager.findViewHolderForAdapterPosition(page).itemView;
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private SubsamplingScaleImageView ssiv(int page) {
        return (SubsamplingScaleImageView) pager.findViewHolderForAdapterPosition(page).itemView.findViewById(R.id.ssiv);
    }

    private void waitForImage(final int page) {
        waitFor("the image of page " + page, new Condition() {
            public boolean met() {
                // The holder check avoids a NullPointerException while the row is not yet laid
                // out.
                return pager.findViewHolderForAdapterPosition(page) != null && ssiv(page).hasImage();
            }
        });
    }

    private void idle(long ms) {
        // Runs the main-looper tasks due within ms and moves the clock forward by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A slow drag by dx (0: a tap) across the middle of the screen, released without a fling. */
    private void gesture(float dx) {
        gesture(dx, 100);
    }

    /** A drag by dx held still for holdMs before it is released: with 0, a fling. */
    private void gesture(float dx, long holdMs) {
        // All events share this down time, and each event time is read after idling, so the events
        // sit 20 ms apart.
        long down = SystemClock.uptimeMillis();
        // Sends seven events: down at the centre, moves at i = 1 to 5 reaching centre + dx, and
        // the release at i = 6 at that same point, since min(i, 5) caps the offset. With dx = -250
        // and a 480-wide pager, x runs 240, 190, 140, 90, 40, -10, -10.
        for (int i = 0; i <= 6; i++) {
            // Idles 20 ms before each event except the release, which waits holdMs; a hold of 0
            // leaves the last move's speed in place for a fling.
            idle(i == 6 ? holdMs : 20);
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    pager.getWidth() / 2f + dx * Math.min(i, 5) / 5, pager.getHeight() / 2f, 0);
            reader.dispatchTouchEvent(event);
            event.recycle();
        }
        // A second of looper time lets the pager finish its scroll before the caller checks
        // anything.
        idle(1000);
    }
}
