/*
 * Requests listing pages for one manga site through newRequest, tagging each request with a type
 * that onUrlsLoaded uses to pick a parser task. Searches are sent as a direct form POST, and the
 * reply goes straight to MangaGridTask. applyFilters stores the selected genre's URL in
 * selectedGenre, which newPageRequest then pages with "/N" suffixes; with no genre it falls back
 * to the popular list. Searches are always reported as a single page.
 */
package com.telroza.manga_fans.source;

import android.net.Uri;
import android.util.SparseArray;

import com.telroza.manga_fans.parsers.first.ChapterPagesTask;
import com.telroza.manga_fans.parsers.first.MangaGridTask;
import com.telroza.manga_fans.parsers.first.MangaInfoTask;
import com.telroza.manga_fans.parsers.first.MangaListTask;
import com.telroza.manga_fans.parsers.first.PagesTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FunMangaSource extends BaseScraper {
    private String selectedGenre;
    protected int page = 0;
    protected int defaultPage = 1;
    
    public FunMangaSource() {
        this.hasMore = false;
        pageSelector = ".inner-page>img";
    }

    @Override
    public PageLoader newPageRequest(int requestType, int start) {
        // Paging is kept in the page field. start is zero-based, so start 1 requests
        // "/popular-manga/2", or the genre URL + "/2".
        page = start;
        int pageNumber = page + 1;
        PageLoader pageLoader = new PageLoader();

        // Only type 3 sends a request; other types return an empty PageLoader.
        switch (requestType) {
            case 0: {
                break;
            }

            case 3: {
                String url;
                // A null or empty genre falls back to the popular list.
                if (selectedGenre != null && !selectedGenre.equals("")) {
                    url = selectedGenre;
                    if (pageNumber >= 2) url = url + "/" + pageNumber;
                } else {
                    if (pageNumber == 1) url = mangaSource.getBaseURL() + "/popular-manga";
                    else url = mangaSource.getBaseURL() + "/popular-manga/" + pageNumber;
                }

                pageLoader = newRequest(url, 300000, 856);
                break;
            }
        }
        return pageLoader;
    }

    @Override
    public void onUrlsLoaded(String body, String url, int requestType) {
        switch (requestType) {
            case 856: {
                (new MangaListTask(this)).execute(body);
                break;
            }

            case 720: {
                (new MangaInfoTask(this)).execute(body, url);
                break;
            }

            case 834: {
                // Only search results are added to tasks.
                tasks.add((new MangaGridTask(this)).execute(body));
                break;
            }

            case 893:
                (new PagesTask(this, false)).execute(body, url);
                break;

            case 799:
                (new PagesTask(this, true)).execute(body, url);
                break;
        }
    }

    @Override
    public void onLoadCancelled(Callback.CancelledException ex) {

    }

    @Override
    public void onLoadError(Throwable ex, boolean isOnCallback) {
        if(getMangaListListener() != null)
            getMangaListListener().onRequestError(ex);
    }

    @Override
    public void onPagesLoaded(String body, String url, int type, MangaInfo info, Chapter chapter) {
        (new ChapterPagesTask(this, info, chapter)).execute(body);
    }

    @Override
    public PageLoader newSearchRequest(String key, int start) {
        // Encoded, so spaces, "&" and "#" in the search text stay part of it.
        key = Uri.encode(key);
        // start is not read, and the total page count is set to 1 before the POST.
        setTotalPages(1);
        RequestParams params = new RequestParams("http://www.funmanga.com/service/advanced_search");
        // The whole encoded form is sent as one body part with an empty name and a form-urlencoded
        // content type; only the manga name varies.
        params.addBodyParameter("", "type=all&manga-name=" + key + "&author-name=&artist-name=&status=both",
                "application/x-www-form-urlencoded");

        String[] rawParams = ("authority:www.readmng.com\n" +
                "scheme:https\n" +
                "accept:*/*\n" +
                "x-requested-with:XMLHttpRequest").split("\n");

        for (int idx = 0; idx < rawParams.length; idx++) {
            // The limit of 2 splits at the first colon only, so a value may itself contain colons.
            String[] headerPairs = rawParams[idx].split(":", 2);
            params.addHeader(headerPairs[0], headerPairs[1]);
        }

        // The POST runs asynchronously: its reply is parsed in onSuccess, while this method
        // returns an empty PageLoader at once.
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                onSearchResponse(result);
            }

            public void onSearchResponse(String result) {
                (new MangaGridTask(FunMangaSource.this)).execute(result);
            }

            // Errors are printed and passed to the list listener, as onLoadError does.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Handle error
                System.out.println(ex.getMessage());
                onLoadError(ex, isOnCallback);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {}
        });

        return new PageLoader();
    }

    @Override
    public void applyFilters() {
        // Only the first filter group is read, and the first selected option in it wins.
        FilterGroup filterGroup = this.getFilters().get(0);
        for(int optionIdx = 0; optionIdx < filterGroup.getOptions().size(); optionIdx++) {
            SparseArray<String> option = filterGroup.getOptions().get(optionIdx);
            if(option.get(2).equals("1")) {
                // The option's key 1 value becomes the listing URL; setFilterParams is not called
                // when option 0 is the selected one.
                selectedGenre = option.get(1);
                if(optionIdx != 0) this.setFilterParams(option.get(0));
                break;
            }
        }
        // The returned PageLoader is dropped.
        this.newPageRequest(3, 0);
    }

    @Override
    public void setSearchState(ArrayList<SparseArray<String>> data, String sort, String status) {
    }
}
