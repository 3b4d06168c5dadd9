package com.telroza.manga_fans.source;

import android.net.Uri;
import android.util.SparseArray;

import com.telroza.manga_fans.parser.ChapterPageParser;
import com.telroza.manga_fans.parser.MangaDetailParser;
import com.telroza.manga_fans.parser.MangaListParser;
import com.telroza.manga_fans.parser.MangaSearchParser;
import com.telroza.manga_fans.parser.PageListParser;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import org.xutils.common.Callback;

/**
 * Scraper for the directory listing and the title search. The directory path is built from the
 * genre and status fragments, then the page file, then the sort query, e.g.
 * "/directory/action/completed/2.html?rating".
 */
public class FanfoxParser extends BaseScraper {

    // Filters: fragments taken as they are from the selected options
    private String genreFilter = "";
    private String statusFilter = "";
    private String sortFilter = "";

    public FanfoxParser() {
        hasMore = false;
        pageSelector = "#image";
    }

    @Override
    public PageLoader newPageRequest(int type, int pageIndex) {
        this.pageIndex = pageIndex;
        switch (type) {
            case 3: {
                int nextPage = pageIndex + 1;
                // Page 1 is the directory itself; pageIndex 1 gives ".../2.html".
                String fullUrl = mangaSource.getBaseURL() + "/directory/" + genreFilter + statusFilter
                        + ((nextPage >= 2) ? nextPage + ".html" : "") + sortFilter;
                return newRequest(fullUrl, 2 * 60 * 60 * 1000, 856);
            }
            default: return new PageLoader();
        }
    }

    @Override
    public void onUrlsLoaded(String body, String url, int type) {
        switch (type) {
            case 720: new MangaDetailParser(this).execute(new String[]{body, url}); break;
            case 856: new MangaSearchParser(this).execute(new String[]{body}); break;
            case 834: tasks.add(new MangaListParser(this).execute(new String[]{body})); break;
            case 799: new PageListParser(this, true).execute(new String[]{body, url}); break;
            case 893: new PageListParser(this, false).execute(new String[]{body, url}); break;
        }
    }

    @Override
    public void onPagesLoaded(String body, String url, int type, MangaInfo manga, Chapter chapter) {
        new ChapterPageParser(this, manga, chapter).execute(new String[]{body});
    }

    @Override
    public PageLoader newSearchRequest(String query, int pageIndex) {
        // Encoded, so spaces, "&" and "#" in the search text stay part of it.
        query = Uri.encode(query);
        int nextPage = pageIndex + 1;
        String fullUrl = mangaSource.getBaseURL() + "/search?title=" + query;
        fullUrl += (nextPage > 1) ? ("&page=" + nextPage) : "";
        return newRequest(fullUrl, 2 * 60 * 60 * 1000, 834);
    }

    /**
     * In each group, only the first selected option is applied. Option 0 is the group default, so it
     * adds nothing to the description.
     */
    @Override
    public void applyFilters() {
        String filterDesc = "";
        for (int i = 0; i < getFilters().size(); i++) {
            FilterGroup group = getFilters().get(i);
            for (int j = 0; j < group.getOptions().size(); j++) {
                SparseArray<String> option = group.getOptions().get(j);
                if (!option.get(2).equals("1")) {
                    continue;
                }
                if (j != 0) {
                    filterDesc += option.get(0) + " ";
                }
                switch (group.getTitle()) {
                    case "Genres": genreFilter = option.get(1); break;
                    case "status": statusFilter = option.get(1); break;
                    case "Sort By": sortFilter = option.get(1); break;
                    default: break;
                }
                break;
            }
        }
        setFilterParams(filterDesc);
        newPageRequest(3, 0);
    }

    @Override
    public void onLoadError(Throwable ex, boolean isOnCallback) {
        if (getMangaListListener() != null) {
            getMangaListListener().onRequestError(ex);
        }
    }

    @Override
    public void onLoadCancelled(Callback.CancelledException cex) {

    }
}
