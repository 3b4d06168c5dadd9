/*
 * Shared base for site scrapers. It keeps the listeners, the filter and search state and the
 * running work a subclass uses, and it starts PageLoader requests for manga, chapters and pages.
 * Each new*Request method registers this object with a numeric flag, so the loaded HTML comes back
 * through the PageLoader.LoadListener methods a subclass implements. downloadPages reads a
 * chapter's pages from the database and finds each image URL in the page HTML with pageSelector
 * when needed. It saves each image to disk and reports it to cacheListener. Started downloads and
 * AsyncTasks go into lists that cancelAll stops together.
 */
package com.telroza.manga_fans.source;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.telroza.manga_fans.debug.CrashLogger;
import com.telroza.manga_fans.debug.NetworkUtils;
import com.telroza.manga_fans.listener.CacheListener;
import com.telroza.manga_fans.listener.InfoListener;
import com.telroza.manga_fans.listener.MangaInfoListener;
import com.telroza.manga_fans.listener.MangaListListener;
import com.telroza.manga_fans.listener.MangaListener;
import com.telroza.manga_fans.listener.PageListener;
import com.telroza.manga_fans.listener.PageLoadListener;
import com.telroza.manga_fans.listener.SourceHandler;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;
import com.telroza.manga_fans.sqlEntrity.MangaSource;

import java.io.File;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.task.Priority;
import org.xutils.common.util.MD5;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Subclasses supply applyFilters, newSearchRequest, newPageRequest and the PageLoader.LoadListener
 * callbacks.
 */
public abstract class BaseScraper implements PageLoader.LoadListener {
    protected CacheListener cacheListener;
    /**
     * Handles of the page and image requests started by the latest downloadPages call; each call
     * replaces the list, and cancelAll cancels its entries.
     */
    private ArrayList<Callback.Cancelable> cancelables;
    /**
     * Zero-based page of results; subclasses multiply it by pageSize to get the item offset sent
     * to the site.
     */
    protected  int pageIndex = 0;
    private android.content.Context   context;
    protected MangaInfoListener mangaInfoListener;
    protected MangaListListener mangaListListener;
    protected InfoListener infoListener;
    protected PageListener pageListener;
    protected PageLoadListener itemListener;
    /**
     * Filter choices given to setSearchState. SiteScraper reads key 0 of each SparseArray as the
     * name and key 2 as the selected flag.
     */
    protected ArrayList<SparseArray<String>> filterGroups;
    protected ArrayList<FilterGroup> filters;
    protected String filterParams;
    protected String status;
    protected String sort;
    protected String query;
    /**
     * CSS selector for the page image; downloadPages takes the src attribute of the match from
     * each page's HTML.
     */
    public String pageSelector;
    /**
     * AsyncTasks started by subclasses to parse loaded HTML; cancelAll interrupts them and then
     * starts a new list.
     */
    protected ArrayList<AsyncTask> tasks;
    protected ArrayList<MangaInfo> mangaList;
    protected int pageSize;
    protected MangaSource mangaSource;
    protected ArrayList<SparseArray<String>> categories;
    protected SourceHandler sourceHandler;
    protected int totalPages=1;
    protected MangaListener mangaListener;
    Observer observer;
    public boolean hasMore;

    public String getFilterParams() {
        return filterParams;
    }

    public void setFilterParams(String filterParams) {
        this.filterParams = filterParams;
    }

    public void setObserver(Observer observer) {
        this.observer = observer;
    }

    public ArrayList<FilterGroup> getFilters() {
        return filters;
    }

    /**
     * Creates the list if it is missing and keeps duplicates. Subclasses may read groups by
     * position, so the order of calls fixes each group's index.
     */
    public void addFilter(FilterGroup filterGroup){
        if(filters==null){
            filters = new ArrayList<FilterGroup>();
        }
        filters.add(filterGroup);
    }

    /**
     * Page size 30, and every list and string here starts non-null, so cancelAll and the getters
     * find values before any setter runs.
     */
    public BaseScraper(){
        pageSize = 30;
        filters = new ArrayList<>();
        filterParams="";
        mangaList  = new ArrayList<>();
        tasks  = new ArrayList<>();
        categories = new ArrayList<SparseArray<String>>();
        query="";
    }

    public SourceHandler getSourceHandler() {
        return sourceHandler;
    }

    public void setSourceHandler(SourceHandler sourceHandler) {
        this.sourceHandler = sourceHandler;
    }

    public void setContext(Context ctx){
        this.context=ctx;
    }

    public MangaInfoListener getMangaInfoListener() {
        return mangaInfoListener;
    }

    public void setMangaInfoListener(MangaInfoListener mangaInfoListener) {
        this.mangaInfoListener = mangaInfoListener;
    }
    public  abstract void applyFilters();
    public MangaListListener getMangaListListener() {
        return mangaListListener;
    }

    public MangaSource getMangaSource() {
        return mangaSource;
    }

    public void setMangaSource(MangaSource mangaSource) {
        this.mangaSource = mangaSource;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setMangaListListener(MangaListListener mangaListListener) {
        this.mangaListListener = mangaListListener;
    }

    public InfoListener getInfoListener() {
        return infoListener;
    }

    public void setInfoListener(InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    public PageListener getPageListener() {
        return pageListener;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    public PageLoadListener getItemListener() {
        return itemListener;
    }

    public void setItemListener(PageLoadListener itemListener) {
        this.itemListener = itemListener;
    }

    public ArrayList<MangaInfo> getMangaList() {
        return mangaList;
    }

    public void setMangaList(ArrayList<MangaInfo> mangaList) {
        this.mangaList = mangaList;
    }

    public CacheListener getCacheListener() {
        return cacheListener;
    }

    public void setCacheListener(CacheListener cacheListener) {
        this.cacheListener = cacheListener;
    }

    /**
     * Records one image download on its page and reports it to cacheListener: willCache becomes 1
     * with the file size on success, 2 after an error and 0 after cancellation.
     */
    private class ImageDownloadCallback implements Callback.ProgressCallback<File> {
        private final String localPath;
        private final Chapter chapter;
        private final MangaPage page;
        private final MangaInfo mangaInfo;

        public ImageDownloadCallback(MangaPage page, String localPath,MangaInfo mangaInfo,Chapter chapter){
            this.page=page;
            this.localPath=localPath;
            this.mangaInfo=mangaInfo;
            this.chapter=chapter;
        }
        /**
         * Set by onError or onCancelled; onFinished uses it to pick the cached or the failed
         * callback.
         */
        private boolean failed=false;

        public void markDownloaded(File localFile){
            page.setWillCache(1);
            page.setRemoteSize((int)localFile.length());
        }


        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            CrashLogger.getInstance().writeLog("Download Image error" + ex.getLocalizedMessage());
            // The listener hears about the failure here with the exception, and onFinished reports
            // it again with a null exception.
            failed = true;
            page.setWillCache(2);
            cacheListener.onImageFailed(mangaInfo,chapter,page,ex);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            failed = true;
            page.setWillCache(0);
        }

        @Override
        public void onSuccess(File result) {
            markDownloaded(result);
        }

        @Override
        public void onFinished() {
            // The local path is recorded only when a cache listener is set, and it is recorded
            // even when the download failed.
            if (cacheListener != null)
                page.setLocal_path(localPath);
            if(!failed) {
                cacheListener.onImageCached(mangaInfo, chapter, page, false);
            }else{
                cacheListener.onImageFailed(mangaInfo, chapter, page, null);
            }
        }

        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
        }
    }


    /**
     * Queues a download for each page of the chapter in page-number order and returns the handles.
     * The returned list gains image downloads later, as page HTML arrives. Files go to
     * dir/mangaId/chapterId/ under the MD5 of the page id plus a fixed suffix, with .jpg. If the
     * query fails, nothing is queued and an empty list is returned.
     */
    public ArrayList<Callback.Cancelable> downloadPages(final DbManager dbManager,final MangaInfo mangaInfo,final Chapter chapter,final String dir,final Context context){
        // Replacing the list means a later cancelAll reaches only the requests from this call.
        cancelables = new ArrayList<>();
        ArrayList<MangaPage> pages=null;
        try {
            pages = (ArrayList<MangaPage>) dbManager.selector(MangaPage.class)
                    .where("chapter_id", "=", chapter.getId())
                    .orderBy("pangeNumber")
                    .findAll();


        } catch (DbException e) {
            e.printStackTrace();
        }
        if(pages!=null){
            for(int i=0;i<pages.size();i++){
                final MangaPage page = pages.get(i);
                final String localPath=dir+File.separator+mangaInfo.getId()+File.separator+chapter.getId()+File.separator+MD5.md5(page.getId()+"reader-site.example")+".jpg";
                final File localFile = new File(localPath);

                // A page counts as done only when it is marked downloaded, its path is stored and
                // its file exists with more than 5000 bytes; smaller files are fetched again. The
                // listener gets true for these pages.
                if (page.getWillCache()==1 && !TextUtils.isEmpty(page.getLocal_path()) && localFile.exists() && localFile.length() > 5000) {
                    cacheListener.onImageCached(mangaInfo, chapter, page,true);
                    System.out.println(" =========已经缓存===== " + localPath);
                    continue;
                }
                // Without a network, the loop stops and cancels what this call has already queued;
                // later pages are not tried.
                if(!NetworkUtils.isNetworkAvailable(context)){
                    cancelAll();
                    break;
                }
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // Wi-Fi-only downloading stays on unless the preference is set to false, so on
                // mobile data the whole batch is cancelled.
                boolean overWifiOnly = preferences.getBoolean("over_wifi_only_download", true);
                if(!NetworkUtils.isWifiConnected(context) && overWifiOnly){
                    cancelAll();
                    break;
                }
                // A page with a page URL needs its HTML first, to find the image address;
                // otherwise the stored imgSrc is downloaded directly.
                if (page.getPageURL()!=null) {
                    String pageUrl = page.getPageURL();
                    RequestParams pageParams = new RequestParams(pageUrl);
                    pageParams.setPriority(Priority.BG_LOW);
                    pageParams.setCacheMaxAge(86400l);
                    Callback.Cancelable cancelable = x.http().get(pageParams, new Callback.CacheCallback<String>() {
                        String html;

                        @Override
                        public boolean onCache(String result) {
                            // Keeps the cached body; returning true accepts it as the result.
                            return  storeHtml(result);

                        }

                        @Override
                        public void onSuccess(String result) {
                            storeResponse(result);


                        }

                        public boolean storeHtml(String result) {
                            html = result;

                            return true;
                        }

                        public void storeResponse(String result) {
                            if (result != null) {
                                html = result;
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {
                            // Runs after success, error or cancellation alike. With no HTML, the
                            // empty document gives an empty src, which is still saved and
                            // requested.
                            Document doc = Jsoup.parse(html == null ? "" : html);
                            String imageURL = doc.select(pageSelector).attr("src");
                            page.setImgSrc(imageURL);
                            try {
                                // Saves the page with its new imgSrc; a database error is only
                                // printed, and the download goes on.
                                dbManager.saveOrUpdate(page);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            RequestParams imageParams = new RequestParams(imageURL);
                            String saveFilePath=dir+File.separator+mangaInfo.getId()+File.separator+chapter.getId()+File.separator+MD5.md5(page.getId()+"reader-site.example")+".jpg";
                            imageParams.setSaveFilePath(saveFilePath);
                            imageParams.setPriority(Priority.BG_LOW);
                            // Auto-resume lets an interrupted download continue from the partial
                            // file at the same path.
                            imageParams.setAutoResume(true);

                            Callback.Cancelable cancelable = x.http().get(imageParams, new ImageDownloadCallback(page, saveFilePath,mangaInfo,chapter));
                            // Added to the same list as the page requests, so cancelAll can also
                            // stop image downloads started here.
                            cancelables.add(cancelable);
                        }
                    });
                    cancelables.add(cancelable);
                }else{
                    String imageURL = page.getImgSrc();
                    RequestParams imageParams = new RequestParams(imageURL);
                    String saveFilePath=dir+File.separator+mangaInfo.getId()+File.separator+chapter.getId()+File.separator+MD5.md5(page.getId()+"reader-site.example")+".jpg";
                    // saveFilePath and localPath are built the same way, so the file written and
                    // the path recorded on the page match.
                    imageParams.setSaveFilePath(localPath);
                    imageParams.setPriority(Priority.BG_LOW);
                    imageParams.setAutoResume(true);
                    Callback.Cancelable cancelable = x.http().get(imageParams, new ImageDownloadCallback(page, saveFilePath,mangaInfo,chapter));
                    cancelables.add(cancelable);
                }

            }
        }
        return cancelables;
    }


    /**
     * Cancels each queued download and each AsyncTask not yet cancelled, interrupting running
     * tasks. It then starts an empty task list but keeps the download list.
     */
    public void cancelAll(){
        if(cancelables!=null){
            for(int i=0;i<cancelables.size();i++){
                if(cancelables.get(i).isCancelled()){
                    continue;
                }else{
                    cancelables.get(i).cancel();
                }
            }
        }
        for(int i=0;i<tasks.size();i++){
            if(tasks.get(i).isCancelled()){
                continue;
            }else{
                tasks.get(i).cancel(true);
            }
        }
        tasks = new ArrayList<>();
    }

    /**
     * Only stores the values; subclasses override it to turn them into request parameters.
     */
    public void setSearchState(ArrayList<SparseArray<String>> filters, String sort,String status){
        this.filterGroups=filters;
        this.sort=sort;
        this.status=status;
    }
    public abstract PageLoader newSearchRequest(String searchKey,int page);

    public abstract PageLoader  newPageRequest(int filter,int page);

    public ArrayList<AsyncTask> getTasks() {
        return tasks;
    }

    public interface Observer{
    }


    /**
     * The flag returns with the loaded body, so the listener can tell which parser to run; time is
     * passed to loadHtml unchanged.
     */
    public PageLoader newRequest(String url, int time,int flag) {
        PageLoader loader = new PageLoader();
        loader.loadHtml(url, time);
        loader.setListener(this, flag);
        return loader;
    }
    /**
     * Uses the cached load. newMangaRefreshRequest loads the same URL without the cache under the
     * same flag 720, so both results are parsed alike.
     */
    public PageLoader newMangaRequest(MangaInfo mangaInfo){
        String url = mangaInfo.getMangaURL();
        PageLoader loader = new PageLoader();
        loader.loadHtml(url, 3600000);
        loader.setListener(this, 720);
        return loader;
    }
    public PageLoader newMangaRefreshRequest(MangaInfo mangaInfo){
        String url = mangaInfo.getMangaURL();
        PageLoader loader = new PageLoader();
        loader.loadHtmlNoCache(url, 0);
        loader.setListener(this, 720);
        return loader;
    }
    public PageLoader newChapterRequest(MangaInfo mangaInfo,Chapter chapter){
        String url = chapter.getChapterURL();
        PageLoader loader = new PageLoader();
        loader.setListener(this,893);
        loader.loadHtml(url, 7200000);
        return loader;
    }
    /**
     * Uses loadPages, which also hands the manga and chapter to the loader, under flag 468.
     */
    public PageLoader newChapterPagesRequest(MangaInfo mangaInfo,Chapter chapter){
        String url = chapter.getChapterURL();
        PageLoader loader = new PageLoader();
        loader.setListener(this,468);
        loader.loadPages(url,86400000,mangaInfo,chapter);

        return loader;
    }
    /**
     * Same chapter URL as newChapterRequest but with flag 799, so the subclass can parse it
     * differently.
     */
    public PageLoader newChapterImageRequest(MangaInfo mangaInfo,Chapter chapter){
        String url = chapter.getChapterURL();
        PageLoader loader = new PageLoader();
        loader.loadHtml(url,86000000);
        loader.setListener(this,799);
        return loader;
    }

    public MangaListener getMangaListener() {
        return mangaListener;
    }

    public void setMangaListener(MangaListener mangaListener) {
        this.mangaListener = mangaListener;
    }
}
