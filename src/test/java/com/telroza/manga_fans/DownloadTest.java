/*
 * Drives downloads from a Manga Park detail screen through the UI and checks the results in the
 * app's Chapter and MangaPage tables and on disk. openDetail points public external storage at a
 * fresh temp directory, launches the main screen on source 3, opens the first title and waits
 * until its chapters are listed and stored; deleteStorage removes that directory after each test.
 * Dialogs are driven through ShadowDialog's latest dialog, and the network type is switched
 * through the ConnectivityManager shadow. waitForChapter polls a chapter's willCache value; both
 * tests treat 1 as a finished download.
 */
package com.telroza.manga_fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telroza.manga_fans.activity.DownloadsActivity;
import com.telroza.manga_fans.activity.MainActivity;
import com.telroza.manga_fans.activity.MangaDetailActivity;
import com.telroza.manga_fans.activity.PageActivity;
import com.telroza.manga_fans.adapter.PageAdapter;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.xutils.common.util.IOUtil;

import stub.StandInSites;

/**
 * Downloads of a Manga Park title from its detail screen: the saved page images, the downloads screen, the
 * Wi-Fi-only rule, the already-cached check, and reading a downloaded chapter offline.
 */
public class DownloadTest extends ScreenTest {
    private MainActivity main;
    private MangaDetailActivity detail;
    /**
     * The temp root set as public external storage in openDetail and deleted after each test.
     */
    private File storage;

    @After
    public void deleteStorage() {
        IOUtil.deleteFileOrDir(storage);
    }

    @Test
    public void downloadsChosenChaptersAndReadsThemOffline() throws Exception {
        openDetail();
        // The network is mobile by default, so saving must stop at the Wi-Fi-only dialog and start
        // no download service.
        saveChapters(0, 1);
        assertEquals(app.getString(R.string.wifi_only_title), dialogTitle());
        // Drains the queue of started services; none of them may carry a downloadAction request.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            assertFalse(started.hasExtra("downloadAction"));
        }

        setNetwork(ConnectivityManager.TYPE_WIFI);
        saveChapters(0, 1);
        // On Wi-Fi the same choice starts the services, which are run here so the downloads
        // actually happen.
        deliverStartedServices();
        waitForChapter(1, 1);
        waitForChapter(0, 1);
        RecyclerView rows = (RecyclerView) detail.findViewById(R.id.chapter_list);
        for (int c = 0; c < 2; c++) {
            assertTrue(pages(c).size() > 0);
            for (MangaPage page : pages(c)) {
                // Every saved page file must exceed 5000 bytes; the second test uses the same size
                // to tell a complete file from a partial one.
                assertTrue(new File(page.getLocal_path()).length() > 5000);
            }
            assertEquals(app.getString(R.string.chapter_downloaded), text(rows.findViewHolderForAdapterPosition(c).itemView, R.id.chapter_state));
        }

        main.getNavMenu().performIdentifierAction(R.id.nav_downloads, 0);
        DownloadsActivity downloads = Robolectric.buildActivity(DownloadsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View row = downloads.getDownloadList().findViewHolderForAdapterPosition(0).itemView;
        assertEquals(1, downloads.getDownloadList().getAdapter().getItemCount());
        assertEquals(detail.getTitleView().getText().toString(), text(row, R.id.download_name));
        // Both chosen chapters show up as one row for the title, counted 2 of 2.
        assertEquals("2 / 2 chapters", text(row, R.id.download_progress));
        ((Toolbar) downloads.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_clear_finished, 0);
        assertEquals(0, downloads.getDownloadList().getAdapter().getItemCount());

        // With no network at all, saving chapter 2 must give the no-network dialog instead.
        setNetwork(-1);
        saveChapters(2);
        assertEquals(app.getString(R.string.no_network_title), dialogTitle());
        // With the sites stopped, the reader can get pages only from the files saved above.
        StandInSites.stop();
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        PageActivity reader = Robolectric.buildActivity(PageActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        final RecyclerView pager = (RecyclerView) reader.findViewById(R.id.pager);
        waitFor("the first page from its file", new Condition() {
            @Override
            public boolean met() {
                RecyclerView.ViewHolder page = pager.findViewHolderForAdapterPosition(0);
                // The page holder's loaded flag is what shows that its image came from the file.
                return page != null && ((PageAdapter.PageViewHolder) page).loaded;
            }
        });
        // The reader must hold exactly as many pages as are stored for that chapter.
        assertEquals(pages(1).size(), pager.getAdapter().getItemCount());
    }

    @Test
    public void chapterMenuKeepsToWifiAndSkipsCachedPages() throws Exception {
        openDetail();
        chapterMenuDownload();
        waitFor("the page list", new Condition() {
            @Override
            public boolean met() {
                return pages(0).size() > 0;
            }
        });
        // Wi-Fi-only is still on, so over mobile the menu action only fetches the page list:
        // willCache stays 0 and no page gets a local path.
        assertEquals(0, chapter(0).getWillCache());
        assertNull(pages(0).get(0).getLocal_path());

        // Turning off Wi-Fi-only lets the same menu action download the chapter.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("over_wifi_only_download", false).commit();
        chapterMenuDownload();
        waitForChapter(0, 1);
        File kept = new File(pages(0).get(0).getLocal_path());
        File partial = new File(pages(0).get(1).getLocal_path());
        // The first page is overwritten with 5001 bytes, above the threshold, and the second is
        // emptied; downloading again must keep the first and fetch the second anew.
        FileOutputStream out = new FileOutputStream(kept);
        out.write(new byte[5001]);
        out.close();
        new FileOutputStream(partial).close();
        chapterMenuDownload();
        waitForChapter(0, 1);
        assertEquals(5001, kept.length());
        assertTrue(partial.length() > 5000);
    }

    /** Launches the app on Manga Park (source_id 3) and opens its first title, as the user does. */
    private void openDetail() throws Exception {
        // A storage path as short as a device's: xUtils names its download locks by a hash of about the
        // first 150 characters of the path, so under Robolectric's long temp path a chapter's pages clash.
        storage = Files.createTempDirectory("dl").toFile();
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("source_id", 3).commit();
        main = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        waitFor("the first page", new Condition() {
            @Override
            public boolean met() {
                return main.getRecyclerView().getAdapter().getItemCount() > 0;
            }
        });
        main.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        detail = Robolectric.buildActivity(MangaDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor("the chapters", new Condition() {
            @Override
            public boolean met() {
                RecyclerView rows = (RecyclerView) detail.findViewById(R.id.chapter_list);
                return rows != null && rows.getAdapter().getItemCount() > 2 && find(Chapter.class, "sort", 0).size() > 0;
            }
        });
    }

    /** The save action, "Choose chapters", the given chapters ticked and confirmed. */
    private void saveChapters(int... chapters) {
        detail.getToolbarMenu().getMenu().performIdentifierAction(R.id.action_save, 0);
        // Item 2 of the save dialog is Choose chapters; the positions that follow are ticked in
        // the next list.
        tapItem(2);
        for (int c : chapters) {
            tapItem(c);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** "Download this chapter" in the first chapter row's menu. */
    private void chapterMenuDownload() {
        RecyclerView rows = (RecyclerView) detail.findViewById(R.id.chapter_list);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chapter_menu).performClick();
        tapItem(0);
    }

    private void tapItem(int position) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // getChildAt returns only laid-out rows, so the position must be among the rows the dialog
        // shows.
        items.performItemClick(items.getChildAt(position), position, position);
    }

    private void waitForChapter(final int position, final int willCache) {
        waitFor("chapter " + position + " in state " + willCache, new Condition() {
            @Override
            public boolean met() {
                return chapter(position).getWillCache() == willCache;
            }
        });
    }

    private Chapter chapter(int position) {
        // Chapters are looked up by their sort value, which the tests use as the row's position in
        // the chapter list.
        return find(Chapter.class, "sort", position).get(0);
    }

    private List<MangaPage> pages(int position) {
        return find(MangaPage.class, "chapter_id", chapter(position).getId());
    }

    private <T> List<T> find(Class<T> table, String column, int value) {
        try {
            // Ordering by id keeps pages in the order they were stored; checked exceptions are
            // wrapped so Condition bodies can call this.
            return db().selector(table).where(column, "=", value).orderBy("id").findAll();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private String dialogTitle() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alertTitle);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Wi-Fi, mobile data (Robolectric's default) or, with -1, no network. */
    private void setNetwork(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info stands for no network at all.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
