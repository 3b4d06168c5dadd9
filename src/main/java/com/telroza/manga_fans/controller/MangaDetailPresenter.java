/*
 * Drives the manga detail screen of a MangaDetailActivity. It finds the manga and its source from
 * the launching intent and shows a stored copy from the database. It also asks the source's
 * scraper for a fresh copy and redraws when the scraper reports back through the PageListener
 * callbacks. showMangaDetail is the shared render path: it binds the download service, fills the
 * header, builds the Summary and Chapters pages, sets the toolbar icons and marks new or last-read
 * chapters. Chapter taps, chapter menus and the download dialog report back through listener
 * methods, and download requests start DownloadService. The constructor only stores the activity,
 * so reload must run before anything reads currentManga, mangaSource or sourceManager.
 */
package com.telroza.manga_fans.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.telroza.manga_fans.NetWorkStateChangeReceiver;
import com.telroza.manga_fans.R;
import com.telroza.manga_fans.adapter.ChapterListAdapter;
import com.telroza.manga_fans.adapter.ChapterPagerAdapter;
import com.telroza.manga_fans.activity.MainActivity;
import com.telroza.manga_fans.activity.MangaDetailActivity;
import com.telroza.manga_fans.activity.PageActivity;
import com.telroza.manga_fans.db.MangaInfoDao;
import com.telroza.manga_fans.dialog.ChapterDownloadDialog;
import com.telroza.manga_fans.dialog.ChapterMenuDialog;
import com.telroza.manga_fans.dialog.DownloadNetworkHelper;
import com.telroza.manga_fans.helper.FavouriteChecker;
import com.telroza.manga_fans.helper.HistoryLoader;
import com.telroza.manga_fans.helper.MangaShareHelper;
import com.telroza.manga_fans.debug.CrashLogger;
import com.telroza.manga_fans.debug.NetworkUtils;
import com.telroza.manga_fans.listener.PageListener;
import com.telroza.manga_fans.service.DownloadService;
import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.PageLoader;
import com.telroza.manga_fans.source.ParserFactory;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;
import com.telroza.manga_fans.sqlEntrity.MangaSource;
import com.telroza.manga_fans.sqlEntrity.SqlHistory;
import com.telroza.manga_fans.sqlEntrity.UpdateInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Implements six listener interfaces so one object receives network, chapter list, dialog, scraper
 * and download-service events; each is registered in this class through setNetworkStateListener,
 * setClickListener, setCallback, setListener, setPageListener and registerListener.
 */
public class MangaDetailPresenter implements NetWorkStateChangeReceiver.NetworkStateListener, ChapterListAdapter.ChapterClickListener, ChapterDownloadDialog.DownloadDialogCallback, ChapterMenuDialog.ChapterMenuListener, PageListener, DownloadService.DownloadListener {
    private MangaDetailActivity activity;
    /**
     * Set in onServiceConnected and null until then; onChapterChanged checks it before queueing a
     * chapter.
     */
    private DownloadService.DownloadBinder downloadBinder;
    boolean isReady = false;
    private PageLoader loadTask;
    /**
     * The manga on screen: first the stored copy, then the scraper result set in onMangaLoaded. It
     * stays null until one of those arrives, which showDownloadDialog checks.
     */
    private MangaInfo currentManga;
    /**
     * The manga as passed by the caller; it is the key for database lookups and the argument of
     * every scraper request, but is never rendered itself.
     */
    private MangaInfo intentManga;
    private ChapterListAdapter chapterAdapter;
    private String sourceName;
    private MangaSource mangaSource;
    /**
     * One-shot flag set by handleIntent or a reader result; showDownloadDialog clears it when it
     * opens the dialog.
     */
    private boolean showDownload = false;
    private BaseScraper sourceManager;
    /**
     * Sort index of the history chapter, 0 when there is no usable history; passed to every
     * ChapterDownloadDialog.
     */
    private int lastReadChapter = 0;
    /**
     * Count of chapters at the end of the list to flag as new, from the showNewNumber extra; 0
     * selects the reading-history branch of showMangaDetail instead.
     */
    private int newChapterCount = 0;
    /**
     * Time of the last accepted chapter tap, read by the one-second guard in onChapterClick.
     */
    long lastClickTime = 0;
    private MangaDetailPresenter.DownloadServiceConnection downloadConnection;
    /**
     * Replaced by the binder's list on connect and sorted by cache time; onDownloadItemChanged
     * indexes into it by position.
     */
    ArrayList<MangaInfo> downloadingMangas = new ArrayList<>();

    public MangaDetailPresenter(MangaDetailActivity activity) {
        this.activity = activity;


    }

    private void initData() {
        newChapterCount = activity.getIntent().getIntExtra("showNewNumber", 0);
        intentManga = (MangaInfo) activity.getIntent().getSerializableExtra("mangaInfo");
        MangaSource intentmangaSource = (MangaSource) activity.getIntent().getSerializableExtra("mangaSource");
        // The intent's source is looked up in the database, and the returned MangaSource supplies
        // the id used when saving manga and starting downloads.
        mangaSource = MangaInfoDao.findSource(activity.getMyApp().getDbManager(), intentmangaSource);
        sourceManager = ParserFactory.create(mangaSource);
        sourceManager.setMangaSource(mangaSource);
        sourceName = mangaSource.getSourceName();
        sourceManager.setMangaSource(mangaSource);
        // With this presenter as page listener, the scraper's results come back to onMangaLoaded
        // or onLoadError.
        sourceManager.setPageListener(this);
        // When online, a stored copy is shown at once and a fresh request is still sent.
        // onMangaLoaded then replaces currentManga and redraws.
        if (NetworkUtils.isNetworkAvailable(activity)) {

            MangaInfo dbManga = MangaInfoDao.findManga(activity.getMyApp().getDbManager(), intentManga, mangaSource);
            if (dbManga != null) {
                currentManga = dbManga;
                showMangaDetail();
            }
            // The outcome arrives later through onMangaLoaded or onLoadError.
            loadTask = sourceManager.newMangaRequest(intentManga);

        } else {

            MangaInfo dbManga = MangaInfoDao.findManga(activity.getMyApp().getDbManager(), intentManga, mangaSource);
            if (dbManga != null) {
                currentManga = dbManga;
                activity.getProgressBar().setVisibility(View.GONE);
                showMangaDetail();
            } else {
                // Offline with no stored copy, the screen waits on the network receiver.
                // onNetworkAvailable or onNetworkLost then repeats the online path.
                activity.showLoading();
                activity.getNetworkReceiver().setNetworkStateListener(this);
                // 828 matches the request code that onActivityResult answers by recreating the
                // activity.
                new DownloadNetworkHelper(activity).show(828);
            }


        }

    }

    /**
     * Runs at the start of every showMangaDetail, so each redraw creates a new connection. Hiding
     * the progress bar here is what clears it once a stored or fresh copy is shown.
     */
    public void bindDownloadService() {
        Intent bindDownloadService = new Intent(activity, DownloadService.class);
        activity.getProgressBar().setVisibility(View.GONE);

        // A willCache of -2 or lower skips binding entirely, leaving downloadBinder as it was.
        if (currentManga.getWillCache() > -2) {
            try {
                // The previous connection, if any, is released before it is replaced. Any
                // exception from this unbind is swallowed, so binding always goes ahead.
                if (downloadConnection != null) activity.unbindService(downloadConnection);

            } catch (Exception e) {

            }
            downloadConnection = new MangaDetailPresenter.DownloadServiceConnection();
            activity.bindService(bindDownloadService, downloadConnection, Context.BIND_AUTO_CREATE);

        }
    }

    /**
     * Exceptions are swallowed, such as unbinding a connection that was never bound, so onDestroy
     * can call this in every case.
     */
    public void unbindDownloadService() {
        try {
            activity.unbindService(downloadConnection);
        } catch (Exception e) {

        }
    }

    @Override
    public void onLoadError(IOException e) {
        activity.getProgressBar().setVisibility(View.GONE);
        Snackbar.make(activity.getPager(), "Load Error", Snackbar.LENGTH_INDEFINITE).setAction("Try Again", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        }).show();
        CrashLogger.getInstance().logException(e);
    }

    @Override
    public void onMangaLoaded(MangaInfo manga) {
        activity.getProgressBar().setVisibility(View.GONE);
        currentManga = manga;
        currentManga.setManga_source_id(mangaSource.getId());
        MangaInfoDao.saveManga(activity.getMyApp().getDbManager(), manga, mangaSource);
        MangaInfo saved = MangaInfoDao.saveMangaInfo(activity.getMyApp().getDbManager(), currentManga);
        // The id has to be in place before showMangaDetail, because findUpdateInfo and the
        // download listener callbacks below match on currentManga.getId().
        currentManga.setId(saved.getId());
        showMangaDetail();


    }

    /**
     * Renders everything from currentManga and so needs it set first. It also runs on each reload
     * and each scraper result, and ends by opening a download dialog that was requested before the
     * manga was ready.
     */
    public void showMangaDetail() {
        bindDownloadService();


        x.image().bind(activity.getCoverImage(), currentManga.getThumpURL(), activity.getImageOptions());
        activity.getTitleView().setText(currentManga.getName());
        activity.getSubtitleView().setText(currentManga.getaName());
        activity.getGenresView().setText(" " + currentManga.getGenres());
        // Concatenating with an empty string turns each value into a String, so a number prints as
        // text and null shows as "null".
        activity.getAuthorView().setText("" + currentManga.getAuthor());
        activity.getArtistView().setText("" + currentManga.getArtist());
        activity.getReleaseView().setText("" + currentManga.getYearsRelase());
        activity.getStatusView().setText("" + currentManga.getStatus());
        activity.getSourceView().setText("[" + sourceName + "]");
        activity.getSourceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the source id minus one as source_id before returning to MainActivity; a
                // source with id 3 stores 2.
                activity.getMyApp().getPreferences().edit().putInt("source_id", sourceManager.getMangaSource().getId() - 1).commit();
                sourceManager.getMangaSource();
                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
            }
        });

        // titles and customViews are parallel lists, with index 0 Summary and index 1 Chapters, so
        // setCurrentItem(1) opens the chapter list.
        final List<String> titles = new ArrayList<>();
        titles.add("Summary");
        titles.add("Chapters");
        activity.getTabLayout().addTab(activity.getTabLayout().newTab().setText("Summary"));
        activity.getTabLayout().addTab(activity.getTabLayout().newTab().setText("Chapters"));
        LayoutInflater inflater = activity.getLayoutInflater();
        View summaryPage = inflater.inflate(R.layout.manga_detial_summary_view, null);
        View chapterPage = inflater.inflate(R.layout.manga_detial_tab_chapter, null);
        TextView summary = (TextView) summaryPage.findViewById(R.id.text_summary);
        String smr = currentManga.getSummary();
        // Html.fromHtml(String) is deprecated from API 24 (N), so the flag version is used there;
        // the summary is parsed as HTML on every version.
        summary.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                Html.fromHtml(smr, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(smr));

        final List<View> customViews = new ArrayList<>();
        customViews.add(summaryPage);
        customViews.add(chapterPage);
        activity.getPager().setAdapter(new ChapterPagerAdapter(customViews, titles));
        activity.getPager().setCurrentItem(1);
        activity.getTabLayout().setupWithViewPager(activity.getPager());


        RecyclerView chapterListItem = (RecyclerView) chapterPage.findViewById(R.id.chapter_list);
        chapterListItem.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter is built from currentManga, so the setNew and setHistory calls below change
        // shown rows once the adapter is notified.
        chapterAdapter = new ChapterListAdapter(currentManga, activity.getMyApp().getDbManager());
        chapterAdapter.setClickListener(this);
        chapterListItem.setAdapter(chapterAdapter);
        chapterAdapter.notifyDataSetChanged();

        FavouriteChecker favouriteChecker = new FavouriteChecker(activity.getMyApp().getDbManager(), currentManga);
        Menu menu = activity.getToolbarMenu().getMenu();
        // Menu items are reached by position, index 1 for favourite and 3 for notify, so these
        // indexes must follow any change to the toolbar menu order.
        MenuItem favouriteItem = menu.getItem(1);
        MenuItem notify = menu.getItem(3);
        System.out.println(menu);
        if (favouriteChecker.isFavourite()) {
            favouriteItem.setIcon(R.drawable.ic_favorite_light);

        } else {
            favouriteItem.setIcon(R.drawable.ic_favorite_outline_light);

        }
        // An UpdateInfo row for this manga id means the manga is on the update-notify list, which
        // picks the filled icon.
        UpdateInfo updateInfo = MangaInfoDao.findUpdateInfo(activity.getMyApp().getDbManager(),currentManga.getId());
        if (updateInfo!=null){
            notify.setIcon(R.drawable.ic_notifications_black_24dp);
        }else {
            notify.setIcon(R.drawable.ic_notifications_none_black_24dp);
        }

        if (newChapterCount != 0) {
            // Flags the last newChapterCount chapters: with 20 chapters and a count of 3, indices
            // 17, 18 and 19 are marked. If the count exceeds the list size, i starts negative and
            // those get calls throw into the empty catch.
            for (int i = currentManga.getChapters().size() - newChapterCount; i < currentManga.getChapters().size(); i++) {
                try {
                    currentManga.getChapters().get(i).setNew(true);
                    chapterAdapter.notifyItemChanged(i);
                } catch (Exception e) {
                }

            }
        } else {
            HistoryLoader historyLoader = new HistoryLoader(activity.getMyApp().getDbManager(), currentManga);
            final SqlHistory history = historyLoader.load();
            // The stored sort must fall inside the chapter list; a history sort of 25 against 20
            // chapters is ignored.
            if (history != null && history.getChapter_sort() <= (currentManga.getChapters().size() - 1)) {
                //跳转到阅读历史记录位置
                activity.getPager().setCurrentItem(1);
                lastReadChapter = history.getChapter_sort();
                currentManga.getChapters().get(lastReadChapter).setHistory(true);
                chapterListItem.scrollToPosition(lastReadChapter);
                chapterAdapter.notifyItemChanged(lastReadChapter);
            }
        }

        activity.getToolbarMenu().setVisibility(View.VISIBLE);
        // Only one tip is tried at a time. The next tip is tried only when the previous showTipOnce
        // returns false.
        if (!activity.showTipOnce(activity.getToolbarMenu().findViewById(R.id.action_favourite), R.string.action_favourite, R.string.tip_favourite)) {
            if (!activity.showTipOnce(activity.getToolbarMenu().findViewById(R.id.action_save), R.string.save_manga, R.string.tip_save))
                activity.showTipOnce(activity.getToolbarMenu().findViewById(R.id.action_notify), R.string.action_notify, R.string.tip_notify);
        }

        // A score of 0 hides the rating. Otherwise setRating gets the raw score while the text
        // shows it divided by 100, so 450 displays as "4.5 ".
        if (currentManga.getScore() != 0) {
            activity.getRatingView().setRating(currentManga.getScore());
            activity.getRatingView().setText(currentManga.getScore() / 100f + " ");
            activity.getRatingView().setVisibility(View.VISIBLE);
        } else {
            activity.getRatingView().setVisibility(View.GONE);
        }
        if (newChapterCount != 0) {
            // New chapters sit at the end of the list, so it scrolls to the last row.
            chapterListItem.scrollToPosition(currentManga.getChapters().size() - 1);
        }
        // A manga whose update-notify record is gone has no new-chapter count to store.
        if (newChapterCount != 0 && updateInfo != null) {
            updateInfo.setTotal_chapter_num(currentManga.getChapters().size());
            updateInfo.setIsnotify(true);
            updateInfo.setIs_updateed(false);

            try {
                activity.getMyApp().getDbManager().saveOrUpdate(updateInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        showDownloadDialog();

    }


    /**
     * Returns true for every item, including ids not handled in the switch.
     */
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            case android.R.id.home:
                activity.finish();
                break;
            case R.id.action_favourite:
                FavouriteChecker favouriteChecker = new FavouriteChecker(activity.getMyApp().getDbManager(), currentManga);
                Menu menu = activity.getToolbarMenu().getMenu();
                MenuItem favouriteItem = menu.getItem(1);
                // The icon and message treat a true result from toggle as now a favourite.
                if (favouriteChecker.toggle()) {
                    favouriteItem.setIcon(R.drawable.ic_favorite_light);
                    showMessage("Added To Favourite List");
                } else {
                    favouriteItem.setIcon(R.drawable.ic_favorite_outline_light);
                    showMessage("Removed From  Favourite List");
                }
                break;
            case R.id.action_notify:
                Menu toolbarMenu = activity.getToolbarMenu().getMenu();
                MenuItem notify = toolbarMenu.getItem(3);
               // Membership flips on whether an UpdateInfo row exists for the current id, matching
               // the check in showMangaDetail.
               UpdateInfo updateInfo= MangaInfoDao.findUpdateInfo(activity.getMyApp().getDbManager(),currentManga.getId());
               if (updateInfo!=null){
                   MangaInfoDao.removeUpdateNotify(activity.getMyApp().getDbManager(),currentManga.getId());
                   notify.setIcon(R.drawable.ic_notifications_none_black_24dp);
                   showMessage(" removed this manga from [update notify] list ");
               }else {
                   notify.setIcon(R.drawable.ic_notifications_black_24dp);
                   MangaInfoDao.addUpdateNotify(activity.getMyApp().getDbManager(),currentManga);
                   showMessage(" added this manga to [update notify] list ");
               }

                break;
            case R.id.action_save:
                // Registering this presenter as callback routes the chosen chapters to
                // onDownloadRequested.
                new ChapterDownloadDialog(activity, currentManga, mangaSource, lastReadChapter).setCallback(this);

                break;
            case R.id.action_share:
                new MangaShareHelper(activity).share(currentManga);

                break;
        }

        return true;
    }


    @Override
    public void onChapterClick(View view) {

        long currentTime = System.currentTimeMillis();

        // Taps within 1000 ms of the last accepted one are ignored, so a double tap opens one
        // reader; lastClickTime advances only on an accepted tap.
        if (currentTime - lastClickTime > 1000) {

            Chapter currentChapter = currentManga.getChapters().get((int) view.getTag());
            Intent intent = new Intent(activity, PageActivity.class);
            intent.putExtra("mangaInfo", currentManga);
            // The row's view tag holds its chapter index, which the reader receives as chapterTag.
            intent.putExtra("chapterTag", (int) view.getTag());
            intent.putExtra("mangaSource", mangaSource);
            // Request code 119 lets onActivityResult open the download dialog when the reader
            // returns result 1.
            activity.startActivityForResult(intent, 119);
            lastClickTime = currentTime;
        }

    }

    @Override
    public void onChapterMenuClick(View view) {

        // The dialog gets the chapter index from the row tag and the adapter, and reports back
        // through onChapterChanged.
        ChapterMenuDialog chapterMenu = new ChapterMenuDialog(activity, (int) view.getTag(), currentManga, chapterAdapter);
        chapterMenu.setListener(this);
        chapterMenu.show();

    }


    @Override
    public void onDownloadRequested(int howMany, MangaInfo manga) {
        // The service intent carries only the manga id, the source id and action 1150. The manga
        // row is saved with the current cache time and complete set to false before the service is
        // started.
        Intent mangaDownloadService = new Intent(activity, DownloadService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("mangaInfoID", manga.getId());
        bundle.putInt("mangaSourceID", mangaSource.getId());
        mangaDownloadService.putExtra("downloadAction", 1150);
        mangaDownloadService.putExtras(bundle);

        manga.setAdd_cache_time(System.currentTimeMillis());
        manga.setComplete(false);
        try {
            activity.getMyApp().getDbManager().saveOrUpdate(manga);

        } catch (DbException e) {
            e.printStackTrace();
        }

        if (NetworkUtils.isNetworkAvailable(activity)) {
            // over_wifi_only_download defaults to true, so unless it is turned off, a request on
            // mobile data only shows the Wi-Fi dialog.
            boolean justWifi = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("over_wifi_only_download", true);
            boolean isWifi = NetworkUtils.isWifiConnected(activity);
            if (justWifi) {
                if (isWifi) {
                    activity.startService(mangaDownloadService);
                } else {
                    new DownloadNetworkHelper(activity).showWifiOnlyDialog();
                }
            } else {
                activity.startService(mangaDownloadService);
            }


        } else {
            new DownloadNetworkHelper(activity).showNoNetworkDialog();
        }

        // This snackbar shows in every branch, including when the service was not started for lack
        // of Wi-Fi or network.
        Snackbar.make(activity.getPager(), howMany + " Chapters will Download", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();

        chapterAdapter.notifyDataSetChanged();

    }

    /**
     * The activity's entry point for loading; the constructor does not call initData.
     */
    public void reload() {
        initData();
    }

    public void showMessage(String msg) {
        // 3000 is passed as a custom duration in milliseconds rather than a LENGTH constant.
        Snackbar.make(activity.getPager(), msg, 3000)
                .show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 119 is the reader's request code and result 1 asks for the download dialog; 828 comes
        // from the no-network helper, and recreating the activity starts the load over.
        if (requestCode == 119) {
            if (resultCode == 1) {
                showDownload = true;
                showDownloadDialog();
            }
        }
        if (requestCode == 828) {
            activity.recreate();
        }
    }

    public void handleIntent(Intent intent) {
        // A missing showDownload extra reads as false, which also clears any pending request.
        showDownload = intent.getBooleanExtra("showDownload", false);
        showDownloadDialog();
    }

    /**
     * A download request from the reader or the downloads screen opens the chapter choice once,
     * when the manga's chapters are shown.
     */
    private void showDownloadDialog() {
        if (showDownload && currentManga != null) {
            showDownload = false;
            new ChapterDownloadDialog(activity, currentManga, mangaSource, lastReadChapter).setCallback(this);
        }
    }

    public void onDestroy() {

        unbindDownloadService();
    }

    @Override
    public void onChapterChanged(int position) {
        // The row is redrawn before the download check, so it updates even when no service is
        // bound.
        chapterAdapter.notifyItemChanged(position);
        // A position outside the chapter list, or a null chapter, is skipped before it reaches the
        // binder, and so is any request while the download service is not connected.
        if (downloadBinder != null && currentManga != null && position < currentManga.getChapters().size() && currentManga.getChapters().get(position) != null) {
            downloadBinder.downloadChapter(currentManga, currentManga.getChapters().get(position));
        }

    }

    @Override
    public void onMangaUpdated(MangaInfo manga) {
        // Service events for other manga are ignored by comparing ids; the three callbacks below
        // use the same check.
        if (manga.getId() == currentManga.getId()) {
            chapterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onChapterUpdated(MangaInfo manga, Chapter chapter) {
        if (manga.getId() == currentManga.getId()) {
            // The chapter's sort value is used as the adapter position of its row.
            chapterAdapter.notifyItemChanged(chapter.getSort());
        }
    }

    @Override
    public void onPageUpdated(MangaInfo manga, Chapter chapter, MangaPage page) {
        if (manga.getId() == currentManga.getId()) {
            chapterAdapter.notifyItemChanged(chapter.getSort());

        }
    }

    @Override
    public void onChapterDownloaded(MangaInfo manga, Chapter chapter) {
        if (manga.getId() == currentManga.getId()) {
            chapterAdapter.notifyItemChanged(chapter.getSort());
        }
    }

    @Override
    public void onMangaAdded(MangaInfo manga) {

    }

    @Override
    public void onMangaRemoved(MangaInfo manga) {

    }

    @Override
    public void onDownloadItemChanged(int positon) {

        // positon indexes downloadingMangas as sorted in onServiceConnected; an index past its end
        // throws.
        if (downloadingMangas.get(positon).getId() == currentManga.getId()) {
            chapterAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onNetworkAvailable() {
        if (sourceManager != null) {
            MangaInfo dbManga = MangaInfoDao.findManga(activity.getMyApp().getDbManager(), intentManga, mangaSource);
            if (dbManga != null) {
                currentManga = dbManga;
                showMangaDetail();
            }
            loadTask = sourceManager.newMangaRequest(intentManga);

        }
    }

    @Override
    public void onNetworkLost() {
        if (sourceManager != null) {
            MangaInfo dbManga = MangaInfoDao.findManga(activity.getMyApp().getDbManager(), intentManga, mangaSource);
            if (dbManga != null) {
                currentManga = dbManga;
                showMangaDetail();
            }
            loadTask = sourceManager.newMangaRequest(intentManga);

        }
    }

    /**
     * A new instance is made for each bind, so bindDownloadService can unbind the previous one
     * before replacing it.
     */
    private class DownloadServiceConnection implements ServiceConnection {


        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadBinder = (DownloadService.DownloadBinder) service;
            // Registering makes the service call the DownloadListener methods of this presenter.
            downloadBinder.registerListener(MangaDetailPresenter.this);


            // The presenter keeps the list the binder returns and sorts that list in place with
            // CacheTimeComparator.
            downloadingMangas = downloadBinder.getDownloadingMangas();
            System.out.println(downloadingMangas);
            MangaDetailPresenter.CacheTimeComparator cacheTimeComparator = new MangaDetailPresenter.CacheTimeComparator();
            Collections.sort(downloadingMangas, cacheTimeComparator);
            System.out.println(downloadingMangas);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }


    }

    // Most recently cached manga first
    class CacheTimeComparator implements Comparator {
        /**
         * Raw Comparator, so any element that is not a MangaInfo fails with ClassCastException.
         */
        public int compare(Object s1, Object s2) {
            MangaInfo manga1 = (MangaInfo) s1;
            MangaInfo manga2 = (MangaInfo) s2;
            // Comparing the second argument against the first gives descending order: cache times
            // 100 and 200 put the 200 manga first.
            return Long.compare(manga2.getAdd_cache_time(), manga1.getAdd_cache_time());
        }
    }


}
