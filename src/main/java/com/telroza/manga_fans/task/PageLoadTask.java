package com.telroza.manga_fans.task;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.xutils.common.Callback;
import org.xutils.common.task.Priority;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Asynchronously loads manga page from site
 *
 * @see android.os.AsyncTask
 */
public class PageLoadTask extends AsyncTask<MangaPage, MangaPage, ArrayList<MangaPage>> {
    private ImageOptions imageOptions;
    private Boolean preload;
    private BaseScraper parser;
    private ArrayList<MangaPage> pages;

    public PageLoadTask(BaseScraper parser, Boolean preload, ImageOptions imageOptions) {
        this.parser = parser;
        this.preload = preload;
        this.imageOptions = imageOptions;
        pages = new ArrayList<>();
    }

    @Override
    protected ArrayList<MangaPage> doInBackground(MangaPage... urls) {
        return fetchImageSources(urls);
    }

    @Override
    protected void onPostExecute(ArrayList<MangaPage> result) {
        finishLoading(result);
    }

    @Override
    protected void onProgressUpdate(MangaPage... values) {
        publishPage(values);
    }

    /**
     * loads the image sources of the pages from their urls
     *
     * @param urls the pages that should be loaded from internet.
     * @return list of the pages whose image source is loaded.
     * @see #publishPage(MangaPage...)
     */
    protected ArrayList<MangaPage> fetchImageSources(MangaPage... urls) {
        // A task cancelled before the loop returns null; AsyncTask then hands that result to
        // onCancelled, not onPostExecute, so finishLoading never receives it.
        if (isCancelled()) //if task was cancelled
            return null;
        // Each queued request releases one permit when it has finished.
        final Semaphore finished = new Semaphore(0);
        int queued = 0;
        for (int i = 0; i < urls.length; i++) {
            // Skips null entries and pages that already carry an image source, such as the first
            // page, whose image comes with the chapter html.
            if (urls[i] != null && urls[i].getImgSrc() == null) {
                final MangaPage currentPage = urls[i];
                queued++;
                String pageURL = urls[i].getPageURL();
                RequestParams entity = new RequestParams(pageURL);
                // Foreground loads use UI_TOP so they run ahead of background preloads, which use
                // BG_LOW.
                if(!preload){
                    entity.setPriority(Priority.UI_TOP);
                }
                else{
                    entity.setPriority(Priority.BG_LOW);
                }
                // xUtils may answer from its cache while the stored copy is younger than this max
                // age.
                entity.setCacheMaxAge(259200L);

                // The request is asynchronous, so this loop only queues requests. Pages are added
                // to the list and published from the callbacks; the list is returned once all of
                // them have finished.
                x.http().get(entity, new Callback.CacheCallback<String>() {
                    String html;
                    // Returning true accepts the cached html, so xUtils does not fetch the page
                    // again from the network.
                    @Override
                    public boolean onCache(String html) {
                        return cacheHtml(html);
                    }

                    @Override
                    public void onSuccess(String html) {
                        storeHtml(html);
                    }

                    public boolean cacheHtml(String html) {
                        this.html = html;
                        return true;
                    }

                    // A null network body is ignored, so html keeps any copy already taken from
                    // the cache.
                    public void storeHtml(String html) {
                        if (html != null) {
                            this.html = html;
                        }
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    // Runs after success, error or cancellation alike, and parses whichever html
                    // copy was stored. With none (a failed request and no cached copy) the page
                    // keeps no image source.
                    @Override
                    public void onFinished() {
                        if (html == null) {
                            finished.release();
                            return;
                        }
                        Document document = Jsoup.parse(html);
                        // Jsoup's attr gives "" when the selector matches nothing, so the page
                        // then gets an empty image source rather than null.
                        String imgSrc = document.select(parser.pageSelector).attr("src");
                        currentPage.setImgSrc(imgSrc);
                        pages.add(currentPage);
                        publishProgress(currentPage);
                        finished.release();
                    }
                });
            }
        }
        try {
            finished.acquire(queued);
        } catch (InterruptedException e) {
            // Cancelled with interruption: AsyncTask hands the result to onCancelled.
        }
        return pages;
    }

    /**
     * reports to the item listener that a page is loaded or preloaded.
     *
     * @param pages loaded pages
     */
    protected void publishPage(MangaPage... pages) {
        // Each publishProgress call passes exactly one page, so only the first element is used.
        super.onProgressUpdate(pages[0]);
        if (parser.getItemListener() != null) {
            // The preload flag decides which listener callback is used, here and in finishLoading.
            // It must be set before the task runs, because unboxing a null Boolean throws.
            if (!preload)
                parser.getItemListener().onPageLoaded(pages[0]);
            else
                parser.getItemListener().onPageCached(pages[0]);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Downloads the images of the pages from the fourth one on and reports
     * that loading or preloading is finished.
     *
     * @param pages loaded pages
     */
    protected void finishLoading(ArrayList<MangaPage> pages) {
        super.onPostExecute(pages);
        if (parser.getItemListener() != null) {
            if (!preload) {
                // Index 3 is the fourth page in the order the pages finished loading. The first
                // three are not prefetched here; with 2 pages the loop does not run.
                for (int i = 3; i < pages.size(); i++) {
                    final MangaPage page = pages.get(i);
                    // This only warms the xUtils image cache, and the loaded drawable is
                    // discarded.
                    x.image().loadDrawable(page.getImgSrc(), imageOptions, new Callback.CommonCallback<Drawable>() {
                        @Override
                        public void onSuccess(Drawable result) {
                            onDrawableLoaded(result);
                        }

                        public void onDrawableLoaded(Drawable file) {

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {
                            System.out.println(page.getPageNumber() + ":::perload");
                        }


                    });
                }
                // Called right after the downloads are queued, without waiting for them to finish.
                parser.getItemListener().onLoadFinished();
            } else
                parser.getItemListener().onPreloadFinished();
        }
    }
}
