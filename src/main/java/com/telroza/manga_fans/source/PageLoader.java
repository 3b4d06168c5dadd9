/*
 * Wraps xUtils HTTP requests for the scrapers and passes each response body, with a caller-chosen
 * type code, to a LoadListener. setListener must be called before a load, because every callback
 * drops its result while listener is null. loadHtml, loadHtmlNoCache and queryChapter report
 * through onUrlsLoaded. loadPages and queryChapterPages report through onPagesLoaded, carrying the
 * MangaInfo and Chapter they were given. task keeps the handle of the latest loadPages, loadHtml,
 * loadHtmlNoCache or queryChapterPages request so that cancel can stop it.
 */
package com.telroza.manga_fans.source;

import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.regex.Pattern;

import org.xutils.common.Callback;
import org.xutils.common.task.Priority;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

public class PageLoader {


    /**
     * Receives every result; while it is null, results, errors and cancellations are all dropped.
     */
    private LoadListener listener;
    /**
     * Echoed back unchanged in every result callback so one listener can tell its requests apart,
     * such as 856 for a listing or 893 for a chapter.
     */
    private int type;

    /**
     * Handle of the most recent request that stores one; cancel acts on this one alone.
     */
    private Callback.Cancelable task;

    private String url;

    /** The ten threads that every loadHtml request shares. */
    private static final PriorityExecutor HTML_EXECUTOR = new PriorityExecutor(10, false);


    /**
     * Error and cancel callbacks carry no type code, so a listener shared by several requests
     * cannot tell which one they came from.
     */
    public interface LoadListener{
        void onUrlsLoaded(String body, String url, int type);
        void onPagesLoaded(String body, String url, int type, MangaInfo info, Chapter chapter);
        void onLoadError(Throwable ex, boolean isOnCallback);
        void onLoadCancelled(Callback.CancelledException cex);
    }

    /**
     * Replaces any earlier listener and type. Callbacks read these fields when they fire, so
     * requests already started report to the new values.
     */
    public void setListener(LoadListener listener,int type){
        this.listener =listener;
        this.type=type;

    }






    /**
     * Fetches at BG_LOW priority with a cache age of time, and delivers the body through
     * onPagesLoaded together with info and chapter.
     */
    public void loadPages(String url, int time,final MangaInfo info,final Chapter chapter){
        this.url=url;
        RequestParams params = new RequestParams(url);
        params.setCacheMaxAge(time);
        params.setPriority(Priority.BG_LOW);
        Callback.Cancelable cancelable = x.http().get(params, new Callback.CacheCallback<String>() {
            private String body;

            // Returning true accepts the cached copy, so xUtils skips the network request when a
            // fresh copy exists.
            @Override
            public boolean onCache(String result) {
                body=result;
                return true;
            }

            @Override
            public void onSuccess(String result) {
                // A null result keeps any body already taken from the cache.
                if (result!=null){
                    body=result;
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (listener!=null){
                    listener.onLoadError(ex,isOnCallback);
                }

            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (listener!=null) {
                    listener.onLoadCancelled(cex);
                }
            }

            // Runs after success, error and cancel alike, so onPagesLoaded can follow onLoadError
            // or onLoadCancelled with a null body when no cached copy was seen.
            @Override
            public void onFinished() {
                if (listener!=null) listener.onPagesLoaded(body,url,type,info,chapter);
            }
        });
        task=cancelable;
    }


    /**
     * Runs at top UI priority on a ten-thread executor of its own, so these requests do not queue
     * behind the BG_LOW page loads.
     */
    public void loadHtml(String url, int time){
        this.url=url;
        RequestParams params = new RequestParams(url);
        params.setCacheMaxAge(time);
        params.setPriority(Priority.UI_TOP);
        params.setExecutor(HTML_EXECUTOR);
        //组建MangaFox的http请求cookie
        if(Pattern.matches(".*fanfox.*",url)){
            try {
                DbCookieStore cookieManager= DbCookieStore.INSTANCE;

                HttpCookie httpCookie = new  HttpCookie("isAdult","1");
                // Without a domain and path the store matches the cookie to this exact URL only.
                httpCookie.setDomain("." + new URI(url).getHost());
                httpCookie.setPath("/");
                cookieManager.add(new URI(url),httpCookie);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        Callback.Cancelable cancelable = x.http().get(params, new Callback.CacheCallback<String>() {
            private String body;
            private boolean wasCancelled=false;

            @Override
            public boolean onCache(String result) {
                body=result;
                return true;
            }

            @Override
            public void onSuccess(String result) {
                if (result!=null){
                    body=result;
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (listener!=null){
                    listener.onLoadError(ex,isOnCallback);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // Set before the listener is told, so onFinished, which runs after this, skips
                // onUrlsLoaded.
                wasCancelled=true;
                if (listener!=null) {
                    listener.onLoadCancelled(cex);
                }
            }

            // A failed request still hands on its body (null without a cached copy), which the
            // parsing task reports as the load error; a cancelled one hands on nothing.
            @Override
            public void onFinished() {
                if (listener !=null&&!wasCancelled){
                    listener.onUrlsLoaded(body,url,type);
                }

            }
        });
        task=cancelable;
    }


    /**
     * Cache age is forced to 0 and the time argument is ignored. A cached copy is not trusted: the
     * page is always fetched again.
     */
    public void loadHtmlNoCache(String url, int time){
        // Runs at BG_LOW on the default executor, unlike loadHtml, and does not update this.url.
        RequestParams params = new RequestParams(url);
        params.setCacheMaxAge(0);
        params.setPriority(Priority.BG_LOW);
        Callback.Cancelable cancelable = x.http().get(params, new Callback.CacheCallback<String>() {
            private String body;
            private boolean wasCancelled=false;

            // Keeps the cached body as a fallback for onFinished, even though the request still
            // goes to the network.
            @Override
            public boolean onCache(String result) {
                body=result;
                return false;
            }

            @Override
            public void onSuccess(String result) {
                if (result!=null){
                    body=result;
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (listener!=null){
                    listener.onLoadError(ex,isOnCallback);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                wasCancelled=true;
                if (listener!=null) {
                    listener.onLoadCancelled(cex);
                }
            }

            // A failed request still hands on its body (null without a cached copy), which the
            // parsing task reports as the load error; a cancelled one hands on nothing.
            @Override
            public void onFinished() {
                if (listener !=null&&!wasCancelled){
                    listener.onUrlsLoaded(body,url,type);
                }

            }
        });
        task=cancelable;
    }


    /**
     * Does nothing before any stored request, or once the stored one is already cancelled.
     * queryChapter does not store its request, so that request is outside cancel's reach.
     */
    public void cancel(){
        if (task!=null&&!task.isCancelled()){
            task.cancel();
        }
    }

    /**
     * Posts a GraphQL chapter query built from the chapter URL's path and reports the answer
     * through onUrlsLoaded with the current type.
     */
    public void queryChapter(String url,int time){
        try {
            URL chapterUrl = new URL(url);    //创建url对象
            // Splitting a path such as /chapter/some-slug/chapter-12 gives "", "chapter",
            // "some-slug", "chapter-12". parts[2] is then the slug, and parts[3] without
            // "chapter-" is the number 12.
            String[] parts = chapterUrl.getPath().split("/");  //拆分成为多个参数组成的数组
            System.out.println( parts);

            // A path with fewer than four segments throws ArrayIndexOutOfBoundsException here; the
            // catch below does not handle it, so it reaches the caller.
            String query = "{chapter(x:m01,slug:\""+parts[2]+"\",number:"+parts[3].replace("chapter-","")+"){id,title,mangaID,number,slug,date,pages,manga{id,title,slug,mainSlug,author,isWebtoon,isYaoi,isPorn,isSoftPorn,unauthFile,isLicensed}}}";
            RequestParams params = new RequestParams("https://api.mangahub.io/graphql");
            params.setCacheMaxAge(time);
            params.setPriority(Priority.UI_TOP);
            params.addHeader("referer","https://mangahub.io/chapter/princess-wei-yang/chapter-1.4");
            params.addHeader("accept","application/json");
            params.addHeader("content-type","application/json");
            // The same query text is sent both as a header and as a body parameter.
            params.addHeader("query",query);
            params.addBodyParameter("query",query);

        // CommonCallback has no cache hook, so body is set only by onSuccess and stays null after
        // an error.
        x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    setResult(result);
                }

                private String body;

                public void setResult(String result) {
                    body = result;
                }


                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (listener!=null){
                        listener.onLoadError(ex,isOnCallback);
                    }
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    if (listener!=null) {
                        listener.onLoadCancelled(cex);
                    }
                }

                // A failed query still hands on its null body, which the parsing task reports as
                // the load error.
                @Override
                public void onFinished() {
                    if (listener !=null){
                        listener.onUrlsLoaded(body,url,type);
                    }
                }
            });

        } catch (MalformedURLException e) {
            // A malformed URL is only printed; no request is made, and the listener hears nothing.
            e.printStackTrace();
        }
    }

    /**
     * Sends the same chapter query as queryChapter, but as a cacheable get whose result goes to
     * onPagesLoaded with info and chapter, and keeps its handle in task.
     */
    public void queryChapterPages(String url, int time,final MangaInfo info,final Chapter chapter){
        this.url=url;

        try {
            URL chapterUrl = new URL(url);    //创建url对象
            String[] parts = chapterUrl.getPath().split("/");  //拆分成为多个参数组成的数组
            System.out.println( parts);

            String query = "{chapter(x:m01,slug:\""+parts[2]+"\",number:"+parts[3].replace("chapter-","")+"){id,title,mangaID,number,slug,date,pages,manga{id,title,slug,mainSlug,author,isWebtoon,isYaoi,isPorn,isSoftPorn,unauthFile,isLicensed}}}";
            RequestParams params = new RequestParams("https://api.mangahub.io/graphql");
            params.setCacheMaxAge(time);
            params.setPriority(Priority.UI_TOP);
            params.addHeader("referer","https://mangahub.io/chapter/princess-wei-yang/chapter-1.4");
            params.addHeader("accept","application/json");
            params.addHeader("content-type","application/json");
            params.addHeader("query",query);
            params.addBodyParameter("query",query);

            Callback.Cancelable cancelable = x.http().get(params, new Callback.CacheCallback<String>() {
                private String body;

                @Override
                public boolean onCache(String result) {
                    body=result;
                    return true;
                }

                @Override
                public void onSuccess(String result) {
                    if (result!=null){
                        body=result;
                    }
                }


                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (listener!=null){
                        listener.onLoadError(ex,isOnCallback);
                    }
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    if (listener!=null) {
                        listener.onLoadCancelled(cex);
                    }
                }

                // As in loadPages, this fires even after an error or cancel, passing a null body
                // if nothing was cached.
                @Override
                public void onFinished() {
                    if (listener!=null) listener.onPagesLoaded(body,url,type,info,chapter);
                }
            });
            task=cancelable;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }



}
