package com.telroza.manga_fans.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.adapter.PageAdapter;
import com.telroza.manga_fans.components.ReaderMenu;
import com.telroza.manga_fans.components.reader.recyclerpager.RecyclerViewPager;
import com.telroza.manga_fans.helper.FavouriteChecker;
import com.telroza.manga_fans.helper.HistoryLoader;
import com.telroza.manga_fans.listener.InfoListener;
import com.telroza.manga_fans.listener.MangaListener;
import com.telroza.manga_fans.listener.PageLoadListener;
import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.PageLoader;
import com.telroza.manga_fans.source.ParserFactory;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;
import com.telroza.manga_fans.sqlEntrity.MangaSource;
import com.telroza.manga_fans.sqlEntrity.SqlHistory;
import com.telroza.manga_fans.task.PageLoadTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * The reader: shows one chapter's pages, from their saved files when the chapter is downloaded,
 * otherwise from the source's site, and moves to the next or previous chapter past either end.
 * Each chapter opened is written to the read history.
 */
public class PageActivity extends BaseActivity implements InfoListener, MangaListener, PageLoadListener {
    private MangaInfo manga;
    private int chapterIndex;
    private BaseScraper scraper;
    private PageLoader loader;
    private ArrayList<MangaPage> pages;
    private PageAdapter adapter;
    private RecyclerViewPager pager;
    private View loading;
    private ReaderMenu readerMenu;
    private GestureDetector gestureDetector;
    private boolean menuVisible, menuHiddenAtDown;
    private int scaleType = 0;
    private boolean fitWidth = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        manga = (MangaInfo) getIntent().getSerializableExtra("mangaInfo");
        MangaSource mangaSource = (MangaSource) getIntent().getSerializableExtra("mangaSource");
        scraper = ParserFactory.create(mangaSource);
        scraper.setMangaSource(mangaSource);
        scraper.setContext(this);
        scraper.setInfoListener(this);
        scraper.setMangaListener(this);
        scraper.setItemListener(this);

        pager = (RecyclerViewPager) findViewById(R.id.pager);
        loading = findViewById(R.id.loading);
        readerMenu = (ReaderMenu) findViewById(R.id.reader_menu);
        readerMenu.setCallback(menuCallback);
        pager.addOnPageChangeListener(readerMenu);
        showFavourite(new FavouriteChecker(getMyApp().getDbManager(), manga).isFavourite());
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // ReaderMenu hides itself on the DOWN of every touch, so a tap only shows the menu
                // when it was hidden before that tap.
                if (menuHiddenAtDown) {
                    readerMenu.showMenu();
                }
                return true;
            }
        });
        openChapter(getIntent().getIntExtra("chapterTag", 0));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            menuHiddenAtDown = !menuVisible;
        }
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Stops the current chapter's loads, writes the history and shows chapter index: from its
     * saved files when at least one of them is on disk, otherwise from the site.
     */
    private void openChapter(int index) {
        cancelLoads();
        chapterIndex = index;
        Chapter chapter = manga.getChapters().get(index);
        readerMenu.setTitleText(chapter.getChapterName());
        readerMenu.clearBookmarks();
        pages = null;
        adapter = null;
        pager.setAdapter(null);
        loading.setVisibility(View.VISIBLE);
        saveHistory();
        ArrayList<MangaPage> saved = null;
        try {
            saved = (ArrayList<MangaPage>) getMyApp().getDbManager().selector(MangaPage.class)
                    .where("chapter_id", "=", chapter.getId())
                    .orderBy("pangeNumber")
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (saved != null) {
            for (MangaPage page : saved) {
                if (page.getLocal_path() != null && new File(page.getLocal_path()).exists()) {
                    showPages(saved, true);
                    return;
                }
            }
        }
        loader = scraper.newChapterRequest(manga, chapter);
    }

    private void showPages(ArrayList<MangaPage> list, boolean preload) {
        pages = list;
        adapter = new PageAdapter(list, scraper, preload, this);
        adapter.setScaleType(scaleType);
        adapter.setFitWidth(fitWidth);
        pager.setAdapter(adapter);
        readerMenu.getProgressBar().setMax(list.size() - 1);
        loading.setVisibility(View.GONE);
    }

    /**
     * Fetches the image address of every given page that has only its page address.
     */
    private void loadImageSources(MangaPage... list) {
        PageLoadTask task = new PageLoadTask(scraper, false, getImageOptions());
        // Kept in the scraper's tasks so that its cancelAll stops this task too.
        scraper.getTasks().add(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list);
    }

    private void saveHistory() {
        DbManager db = getMyApp().getDbManager();
        SqlHistory history = new HistoryLoader(db, manga).load();
        if (history == null) {
            history = new SqlHistory();
            history.setM_id(manga.getId());
        }
        history.setChapter_sort(chapterIndex);
        history.setLast_read_time(System.currentTimeMillis());
        try {
            db.saveOrUpdate(history);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void cancelLoads() {
        if (adapter != null) {
            adapter.cancelAll();
        }
        if (loader != null) {
            loader.cancel();
        }
        scraper.cancelAll();
    }

    /**
     * Re-attaches the adapter so that new holders take its scale type and fit width.
     */
    private void reattach() {
        if (adapter != null) {
            int page = pager.getCurrentPosition();
            adapter.setScaleType(scaleType);
            adapter.setFitWidth(fitWidth);
            pager.setAdapter(adapter);
            pager.scrollToPage(page);
        }
    }

    private void showFavourite(boolean favourite) {
        readerMenu.getButtons()[1].setVisibility(favourite ? View.GONE : View.VISIBLE);
        readerMenu.getButtons()[2].setVisibility(favourite ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPagesLoaded(ArrayList<MangaPage> list) {
        showPages(list, false);
        loadImageSources(list.toArray(new MangaPage[list.size()]));
    }

    @Override
    public void onPagesRefreshed(ArrayList<MangaPage> list) {
        onPagesLoaded(list);
    }

    @Override
    public void onError(IOException e) {
        loading.setVisibility(View.GONE);
        showToastById(R.string.reader_load_error, Gravity.CENTER, Toast.LENGTH_SHORT);
    }

    @Override
    public void onPageNotCached(int position) {
        if (pages.get(position).getImgSrc() == null) {
            loadImageSources(pages.get(position));
        }
    }

    @Override
    public void onPageLoaded(final MangaPage page) {
        // Posted, so the adapter is never changed inside a bind or a layout pass.
        pager.post(new Runnable() {
            @Override
            public void run() {
                if (pages != null && pages.contains(page)) {
                    adapter.notifyItemChanged(pages.indexOf(page));
                }
            }
        });
    }

    @Override
    public void onPageCached(MangaPage page) {
        onPageLoaded(page);
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadFinished() {
    }

    @Override
    public void onPreloadFinished() {
    }

    /**
     * The menu's callback. It is a separate object because Activity already has an
     * onMenuItemSelected(int, MenuItem) of another return type.
     */
    private final ReaderMenu.MenuCallback menuCallback = new ReaderMenu.MenuCallback() {
        @Override
        public void onMenuVisibilityChanged(boolean visible) {
            menuVisible = visible;
        }

        /**
         * The pager reports page count when swiped past the last page and -1 before the first one.
         * Chapters are oldest first, so the next chapter is index + 1.
         */
        @Override
        public void onPageRequested(int page) {
            if (pages == null) {
                return;
            }
            if (page >= pages.size() && chapterIndex + 1 < manga.getChapters().size()) {
                openChapter(chapterIndex + 1);
            } else if (page < 0 && chapterIndex > 0) {
                openChapter(chapterIndex - 1);
            }
        }

        @Override
        public void onMenuItemSelected(int id, MenuItem item) {
            switch (id) {
                case android.R.id.home:
                    finish();
                    break;
                case R.id.menuitem_favourite:
                case R.id.menuitem_unfavourite:
                    showFavourite(new FavouriteChecker(getMyApp().getDbManager(), manga).toggle());
                    break;
                case R.id.menuitem_rotation:
                    // 0 to 3 turn the page by 0, 90, 180 and 270 degrees.
                    scaleType = (scaleType + 1) % 4;
                    reattach();
                    break;
                case R.id.read_fit_width:
                    item.setChecked(!item.isChecked());
                    fitWidth = item.isChecked();
                    reattach();
                    break;
                case R.id.save_chapters:
                    // The manga's detail screen reads result 1 as a download request.
                    setResult(1);
                    showToastById(R.string.reader_download_requested, Gravity.CENTER, Toast.LENGTH_LONG);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        cancelLoads();
        super.onDestroy();
    }
}
