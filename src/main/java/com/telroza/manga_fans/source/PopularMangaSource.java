/*
 * Serves one manga site through newRequest, tagging each request with a type that onUrlsLoaded
 * maps to a Series parser task; chapter pages go to SeriesChapterPagesTask. Listing URLs come from
 * selectedGenre, which applyFilters sets from the first filter group. Searches page with a key
 * query and "&page=N". Type 0 runs SearchPageTask on the "/popular" page directly instead of going
 * through newRequest.
 */
package com.telroza.manga_fans.source;

import android.net.Uri;
import android.util.SparseArray;

import com.telroza.manga_fans.parse.SearchPageTask;
import com.telroza.manga_fans.parsers.second.SeriesChapterPagesTask;
import com.telroza.manga_fans.parsers.second.SeriesGridTask;
import com.telroza.manga_fans.parsers.second.SeriesInfoTask;
import com.telroza.manga_fans.parsers.second.SeriesListTask;
import com.telroza.manga_fans.parsers.second.SeriesPagesTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.xutils.common.Callback;

public class PopularMangaSource extends BaseScraper {
    private String selectedGenre;
    
    public PopularMangaSource() {
        this.hasMore = false;
        pageSelector = "#manga_viewer>a>img";
    }

    @Override
    public PageLoader newPageRequest(int requestType, int start) {
        pageIndex = start;
        int pageNumber = pageIndex + 1;
        PageLoader pageLoader = new PageLoader();

        switch (requestType) {
            case 0: {
                // Type 0 still returns the empty PageLoader; its task is tracked in tasks.
                tasks.add((new SearchPageTask(this)).execute(mangaSource.getBaseURL() + "/popular"));
                break;
            }

            case 3: {
                String url;
                // A set genre is a full URL paged with "/N", so start 1 gives that URL + "/2";
                // otherwise the popular-manga list is used.
                if (selectedGenre != null && !selectedGenre.equals("")) {
                    url = selectedGenre;
                    if (pageNumber >= 2) url = url + "/" + pageNumber;
                } else {
                    if (pageNumber == 1) url = mangaSource.getBaseURL() + "/popular-manga";
                    else url = mangaSource.getBaseURL() + "/popular-manga/" + pageNumber;
                }

                pageLoader = newRequest(url, 8600000, 856);
                break;
            }
        }
        return pageLoader;
    }

    @Override
    public void onUrlsLoaded(String body, String url, int requestType) {
        switch (requestType) {
            case 856: {
                (new SeriesListTask(this)).execute(body);
                break;
            }

            case 720: {
                (new SeriesInfoTask(this)).execute(body, url);
                break;
            }

            case 834: {
                // Search and chapter page tasks are kept in tasks; the list, info and page tasks
                // are not.
                tasks.add((new SeriesGridTask(this)).execute(body));
                break;
            }

            case 893:
                (new SeriesPagesTask(this, false)).execute(body, url);
                break;

            case 799:
                (new SeriesPagesTask(this, true)).execute(body, url);
                break;
        }
    }

    @Override
    public void onLoadCancelled(Callback.CancelledException ex) {

    }

    /**
     * Errors are dropped here, and getMangaListListener is never consulted.
     */
    @Override
    public void onLoadError(Throwable ex, boolean isOnCallback) {
    }

    @Override
    public PageLoader newSearchRequest(String key, int start) {
        // Encoded, so spaces, "&" and "#" in the search text stay part of it.
        key = Uri.encode(key);
        int pageNumber = start + 1;
        String url;

        // Page 1 omits the page parameter, start 1 adds "&page=2", and type 834 sends the result
        // to SeriesGridTask.
        if(pageNumber == 1) url = mangaSource.getBaseURL() + "/manga-search?key=" + key;
        else url = mangaSource.getBaseURL() + "/manga-search?key=" + key + "&page=" + pageNumber;
        return newRequest(url, 7200000, 834);
    }

    @Override
    public void applyFilters() {
        FilterGroup filterGroup = this.getFilters().get(0);
        // Only the first selected option of the first group is used; setFilterParams is skipped
        // for option 0.
        for(int optionIdx = 0; optionIdx < filterGroup.getOptions().size(); optionIdx++) {
            SparseArray<String> option = filterGroup.getOptions().get(optionIdx);
            if(option.get(2).equals("1")) {
                selectedGenre = option.get(1);
                if(optionIdx != 0) this.setFilterParams(option.get(0));
                break;
            }
        }

        // The PageLoader returned here is not kept.
        this.newPageRequest(3, 0);
    }

    @Override
    public void setSearchState(ArrayList<SparseArray<String>> data, String sort, String status) {
    }

    @Override
    public void onPagesLoaded(String body, String url, int type, MangaInfo info, Chapter chapter) {
        tasks.add((new SeriesChapterPagesTask(this, info, chapter)).execute(body));
    }
}
